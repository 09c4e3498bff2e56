/*
 * Wraps the image_lookup layout, whose only bound view is its LinearLayout root. bind checks and
 * casts that root without any lookup by ID.
 */
package com.rendatec.imobs.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.rendatec.imobs.core.R;

public final class ImageLookupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as the private root: both come from one cast in bind.
   */
  @NonNull
  public final LinearLayout parentLayout;

  private ImageLookupBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout parentLayout) {
    this.rootView = rootView;
    this.parentLayout = parentLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageLookupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageLookupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching makes the return value the layout root. addView attaches it only
    // when asked and then needs a non-null parent.
    View root = inflater.inflate(R.layout.image_lookup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageLookupBinding bind(@NonNull View rootView) {
    // Casting null would succeed, so this check is what stops both non-null fields from holding
    // null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    LinearLayout parentLayout = (LinearLayout) rootView;

    return new ImageLookupBinding((LinearLayout) rootView, parentLayout);
  }
}
