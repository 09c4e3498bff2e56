/*
 * Binds the child_lookup layout, a LinearLayout root holding one TextView with the ID lblListItem.
 * bind finds that label and wraps both views, throwing with the resource name when the label is
 * missing.
 */
package com.rendatec.imobs.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.rendatec.imobs.core.R;

public final class ChildLookupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView lblListItem;

  private ChildLookupBinding(@NonNull LinearLayout rootView, @NonNull TextView lblListItem) {
    this.rootView = rootView;
    this.lblListItem = lblListItem;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChildLookupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChildLookupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied manually below, so the inflater only borrows layout parameters
    // from parent.
    View root = inflater.inflate(R.layout.child_lookup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChildLookupBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.lblListItem;
      TextView lblListItem = (TextView) rootView.findViewById(id);
      if (lblListItem == null) {
        break missingId;
      }

      // The root cast happens only after the label is found, so a missing label is reported before
      // a wrong root type.
      return new ChildLookupBinding((LinearLayout) rootView, lblListItem);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
