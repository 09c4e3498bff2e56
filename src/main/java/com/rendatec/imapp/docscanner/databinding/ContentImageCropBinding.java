/*
 * Holds the root ConstraintLayout of the content_image_crop layout. The binding is made either by
 * inflating that layout or by wrapping an existing view with bind.
 */
package com.rendatec.imapp.docscanner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.rendatec.imapp.docscanner.R;

public final class ContentImageCropBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private ContentImageCropBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentImageCropBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentImageCropBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated without attaching, so it is added to parent only when attachToParent is
    // true; parent must then be non-null.
    View root = inflater.inflate(R.layout.content_image_crop, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentImageCropBinding bind(@NonNull View rootView) {
    // Annotations are not enforced at runtime, so a null view is rejected explicitly here. A root
    // that is not a ConstraintLayout fails the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ContentImageCropBinding((ConstraintLayout) rootView);
  }
}
