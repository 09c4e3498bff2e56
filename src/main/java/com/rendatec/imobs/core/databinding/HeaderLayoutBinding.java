/*
 * Inflates or binds header_layout and holds typed references to its RelativeLayout root, an
 * ImageView and a TextView. Control flows from either inflate overload into bind, which resolves
 * header_image and then header_label by ID and throws on the first one absent. The holder does not
 * change once built.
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

public final class HeaderLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Not found by ID: bind fills it with the root view, so it and getRoot() are one object.
   */
  @NonNull
  public final RelativeLayout iconContainer;

  @NonNull
  public final ImageView headerImage;

  @NonNull
  public final TextView headerLabel;

  private HeaderLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout iconContainer, @NonNull ImageView headerImage,
      @NonNull TextView headerLabel) {
    this.rootView = rootView;
    this.iconContainer = iconContainer;
    this.headerImage = headerImage;
    this.headerLabel = headerLabel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeaderLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HeaderLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching here keeps the return value the layout root rather than the parent. The
    // parent, when given, still supplies layout params.
    View root = inflater.inflate(R.layout.header_layout, parent, false);
    // Needs a non-null parent, since addView on null throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeaderLayoutBinding bind(@NonNull View rootView) {
    // Each lookup stores its ID first, so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.header_image;
      ImageView headerImage = rootView.findViewById(id);
      if (headerImage == null) {
        break missingId;
      }

      id = R.id.header_label;
      TextView headerLabel = rootView.findViewById(id);
      if (headerLabel == null) {
        break missingId;
      }

      RelativeLayout iconContainer = (RelativeLayout) rootView;

      return new HeaderLayoutBinding((RelativeLayout) rootView, iconContainer, headerImage,
          headerLabel);
    }
    // Only a break reaches here, leaving id at the lookup that failed. For example, it holds
    // R.id.header_label when only the label is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
