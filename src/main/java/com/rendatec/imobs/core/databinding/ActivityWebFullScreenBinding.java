/*
 * Binds the activity_web_full_screen layout, whose ConstraintLayout root is also exposed as the
 * public rootlayout field. bind performs no child lookups, so it cannot fail because of a missing
 * ID.
 */
package com.rendatec.imobs.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.rendatec.imobs.core.R;

public final class ActivityWebFullScreenBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView, because bind passes the root for both constructor arguments.
   */
  @NonNull
  public final ConstraintLayout rootlayout;

  private ActivityWebFullScreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout rootlayout) {
    this.rootView = rootView;
    this.rootlayout = rootlayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWebFullScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWebFullScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_web_full_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWebFullScreenBinding bind(@NonNull View rootView) {
    // The explicit null check gives a NullPointerException with the message rootView before either
    // cast runs.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    ConstraintLayout rootlayout = (ConstraintLayout) rootView;

    return new ActivityWebFullScreenBinding((ConstraintLayout) rootView, rootlayout);
  }
}
