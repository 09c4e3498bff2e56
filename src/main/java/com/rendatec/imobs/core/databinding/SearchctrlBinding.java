/*
 * Binds the LinearLayout root of R.layout.searchctrl, which also serves as llSearch, to an
 * EditText, a Button and a ListView. inflate creates the tree and passes it to bind. bind finds
 * editsrch, okButton and srhresultList by id and takes llSearch from the root. It either returns
 * the full binding or throws naming the first id not found.
 */
package com.rendatec.imobs.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.rendatec.imobs.core.R;

public final class SearchctrlBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText editsrch;

  /**
   * Same object as the root returned by getRoot.
   */
  @NonNull
  public final LinearLayout llSearch;

  @NonNull
  public final Button okButton;

  @NonNull
  public final ListView srhresultList;

  private SearchctrlBinding(@NonNull LinearLayout rootView, @NonNull EditText editsrch,
      @NonNull LinearLayout llSearch, @NonNull Button okButton, @NonNull ListView srhresultList) {
    this.rootView = rootView;
    this.editsrch = editsrch;
    this.llSearch = llSearch;
    this.okButton = okButton;
    this.srhresultList = srhresultList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchctrlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchctrlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When parent is given and attachToParent is false, root gets parent's layout params but stays
    // detached until the caller adds it.
    View root = inflater.inflate(R.layout.searchctrl, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchctrlBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.editsrch;
      EditText editsrch = rootView.findViewById(id);
      if (editsrch == null) {
        break missingId;
      }

      // This cast runs before okButton and srhresultList are checked, so a non-LinearLayout root
      // throws ClassCastException even if those views are also missing. id is not changed here.
      LinearLayout llSearch = (LinearLayout) rootView;

      id = R.id.okButton;
      Button okButton = rootView.findViewById(id);
      if (okButton == null) {
        break missingId;
      }

      id = R.id.srhresultList;
      ListView srhresultList = rootView.findViewById(id);
      if (srhresultList == null) {
        break missingId;
      }

      // Reached only after all three lookups returned views.
      return new SearchctrlBinding((LinearLayout) rootView, editsrch, llSearch, okButton,
          srhresultList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
