/*
 * Gives typed access to the views of the searchctrlex layout: a search EditText, a TextView named
 * imgsynreset, a RelativeLayout llstatus and a status TextView under a LinearLayout root. inflate
 * creates the layout and passes its root to bind, and bind can also be called on an existing root.
 * bind resolves every child once, so callers read the final fields instead of repeating
 * findViewById.
 */
package com.rendatec.imobs.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.rendatec.imobs.core.R;

public final class SearchctrlexBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText editsrch;

  @NonNull
  public final TextView imgsynreset;

  @NonNull
  public final LinearLayout llSearch;

  @NonNull
  public final RelativeLayout llstatus;

  @NonNull
  public final TextView txtStatus;

  private SearchctrlexBinding(@NonNull LinearLayout rootView, @NonNull EditText editsrch,
      @NonNull TextView imgsynreset, @NonNull LinearLayout llSearch,
      @NonNull RelativeLayout llstatus, @NonNull TextView txtStatus) {
    this.rootView = rootView;
    this.editsrch = editsrch;
    this.imgsynreset = imgsynreset;
    this.llSearch = llSearch;
    this.llstatus = llstatus;
    this.txtStatus = txtStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchctrlexBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchctrlexBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets layout parameters that fit it. Attaching happens
    // separately below, so a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.searchctrlex, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchctrlexBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before searching. Breaking out of this block therefore leaves the id
    // of the first missing view for the error message below.
    missingId: {
      id = R.id.editsrch;
      EditText editsrch = (EditText) rootView.findViewById(id);
      if (editsrch == null) {
        break missingId;
      }

      id = R.id.imgsynreset;
      TextView imgsynreset = (TextView) rootView.findViewById(id);
      if (imgsynreset == null) {
        break missingId;
      }

      // llSearch is the root itself, so it and getRoot() are the same LinearLayout. A root of
      // another type fails this cast with ClassCastException.
      LinearLayout llSearch = (LinearLayout) rootView;

      id = R.id.llstatus;
      RelativeLayout llstatus = (RelativeLayout) rootView.findViewById(id);
      if (llstatus == null) {
        break missingId;
      }

      id = R.id.txtStatus;
      TextView txtStatus = (TextView) rootView.findViewById(id);
      if (txtStatus == null) {
        break missingId;
      }

      return new SearchctrlexBinding((LinearLayout) rootView, editsrch, imgsynreset, llSearch,
          llstatus, txtStatus);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
