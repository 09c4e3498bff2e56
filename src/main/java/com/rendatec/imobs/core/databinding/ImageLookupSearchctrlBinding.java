/*
 * Inflates or binds image_lookup_searchctrl and keeps typed references to its LinearLayout root,
 * an EditText and a ListView. Both inflate overloads end in bind, which looks up editsrch and
 * srhresultList by ID, stops at the first one absent and reports it by resource name.
 */
package com.rendatec.imobs.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.rendatec.imobs.core.R;

public final class ImageLookupSearchctrlBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText editsrch;

  /**
   * Not looked up by ID: bind sets it to the root view, so it matches getRoot().
   */
  @NonNull
  public final LinearLayout llSearch;

  @NonNull
  public final ListView srhresultList;

  private ImageLookupSearchctrlBinding(@NonNull LinearLayout rootView, @NonNull EditText editsrch,
      @NonNull LinearLayout llSearch, @NonNull ListView srhresultList) {
    this.rootView = rootView;
    this.editsrch = editsrch;
    this.llSearch = llSearch;
    this.srhresultList = srhresultList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageLookupSearchctrlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageLookupSearchctrlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params. Attaching inside inflate would return the parent
    // instead of the layout root that bind needs.
    View root = inflater.inflate(R.layout.image_lookup_searchctrl, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageLookupSearchctrlBinding bind(@NonNull View rootView) {
    // Each lookup stores its ID first, so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.editsrch;
      EditText editsrch = rootView.findViewById(id);
      if (editsrch == null) {
        break missingId;
      }

      // The cast sits between the two lookups. A missing editsrch is reported before a wrong root
      // type, while a wrong root type throws before srhresultList is checked.
      LinearLayout llSearch = (LinearLayout) rootView;

      id = R.id.srhresultList;
      ListView srhresultList = rootView.findViewById(id);
      if (srhresultList == null) {
        break missingId;
      }

      return new ImageLookupSearchctrlBinding((LinearLayout) rootView, editsrch, llSearch,
          srhresultList);
    }
    // A break leaves id at the failed lookup, for example R.id.srhresultList when only the list is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
