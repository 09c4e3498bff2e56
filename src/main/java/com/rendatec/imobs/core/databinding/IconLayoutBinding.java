/*
 * Inflates or binds icon_layout into a holder of typed references: a RelativeLayout root, an
 * ImageView and a TextView. The inflate overloads call bind, which casts the root and then
 * resolves icon_image and icon_label by ID, stopping at the first one that is absent.
 */
package com.rendatec.imobs.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.rendatec.imobs.core.R;

public final class IconLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Holds the root view itself, so it is the same object getRoot() returns.
   */
  @NonNull
  public final RelativeLayout iconContainer;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final TextView iconLabel;

  private IconLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout iconContainer, @NonNull ImageView iconImage,
      @NonNull TextView iconLabel) {
    this.rootView = rootView;
    this.iconContainer = iconContainer;
    this.iconImage = iconImage;
    this.iconLabel = iconLabel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IconLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IconLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view the layout root that bind expects. The parent, if any,
    // only supplies layout params.
    View root = inflater.inflate(R.layout.icon_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IconLayoutBinding bind(@NonNull View rootView) {
    // Each lookup stores its ID first, so a missing view can be named in the exception.
    int id;
    missingId: {
      // The cast comes before any lookup, so a root of the wrong type throws ClassCastException
      // even when both children exist.
      RelativeLayout iconContainer = (RelativeLayout) rootView;

      id = R.id.icon_image;
      ImageView iconImage = rootView.findViewById(id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.icon_label;
      TextView iconLabel = rootView.findViewById(id);
      if (iconLabel == null) {
        break missingId;
      }

      return new IconLayoutBinding((RelativeLayout) rootView, iconContainer, iconImage, iconLabel);
    }
    // Reached only through a break, and id still holds the last ID tried, which is the missing
    // one.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
