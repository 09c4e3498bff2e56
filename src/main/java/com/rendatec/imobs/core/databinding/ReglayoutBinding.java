/*
 * Binds the root RelativeLayout of R.layout.reglayout and three of its children, imgLogo,
 * imglayout and rlreg, to final fields. The inflate overloads create the tree and pass it to bind.
 * bind looks each child up by id and throws with the resource name of the first one missing.
 */
package com.rendatec.imobs.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.rendatec.imobs.core.R;

public final class ReglayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imgLogo;

  @NonNull
  public final RelativeLayout imglayout;

  @NonNull
  public final ConstraintLayout rlreg;

  private ReglayoutBinding(@NonNull RelativeLayout rootView, @NonNull ImageView imgLogo,
      @NonNull RelativeLayout imglayout, @NonNull ConstraintLayout rlreg) {
    this.rootView = rootView;
    this.imgLogo = imgLogo;
    this.imglayout = imglayout;
    this.rlreg = rlreg;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReglayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReglayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is used only for layout params here. Attaching happens in the next step, so bind gets
    // the inflated root itself. When attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.reglayout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReglayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in field order, and a null result breaks out with id still set to the failed
    // lookup. For example, a missing rlreg after the other two succeed leaves id at R.id.rlreg.
    missingId: {
      id = R.id.imgLogo;
      ImageView imgLogo = rootView.findViewById(id);
      if (imgLogo == null) {
        break missingId;
      }

      id = R.id.imglayout;
      RelativeLayout imglayout = rootView.findViewById(id);
      if (imglayout == null) {
        break missingId;
      }

      id = R.id.rlreg;
      ConstraintLayout rlreg = rootView.findViewById(id);
      if (rlreg == null) {
        break missingId;
      }

      // rlreg is typed as ConstraintLayout, so the view carrying that id must be one or the
      // assignment above throws ClassCastException. The root cast here requires a RelativeLayout.
      return new ReglayoutBinding((RelativeLayout) rootView, imgLogo, imglayout, rlreg);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
