/*
 * Binds the lookup layout, a RelativeLayout root with a CheckBox and a TextView. inflate creates
 * the tree, and bind finds both children by id and returns a holder whose fields never change. A
 * missing id ends in a NullPointerException naming it.
 */
package com.rendatec.imobs.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.rendatec.imobs.core.R;

/**
 * <strong>Wrapper for RelativeLayout layout file:
 * <em>lookup</em></strong>
 */
public final class LookupBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CheckBox checkAll;

  @NonNull
  public final TextView txtlookupname;

  /**
   * Private; only bind creates instances, after both lookups succeed.
   */
  private LookupBinding(@NonNull RelativeLayout rootView, @NonNull CheckBox checkAll,
      @NonNull TextView txtlookupname) {
    this.rootView = rootView;
    this.checkAll = checkAll;
    this.txtlookupname = txtlookupname;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LookupBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and a false flag give a detached root with no parent layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LookupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // parent supplies layout parameters only; the explicit addView below does the attaching and
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.lookup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LookupBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view id so the exception can name the missing view.
    int id;
    // check_all is tried first, so if both children are missing the message names check_all.
    missingId: {
      id = R.id.check_all;
      CheckBox checkAll = rootView.findViewById(id);
      if (checkAll == null) {
        break missingId;
      }

      id = R.id.txtlookupname;
      TextView txtlookupname = rootView.findViewById(id);
      if (txtlookupname == null) {
        break missingId;
      }

      // The root is cast after the lookups; a root that is not a RelativeLayout throws
      // ClassCastException here.
      return new LookupBinding((RelativeLayout) rootView, checkAll, txtlookupname);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
