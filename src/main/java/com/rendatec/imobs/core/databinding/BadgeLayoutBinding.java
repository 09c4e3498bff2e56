/*
 * Binds the badge_layout, a RelativeLayout whose only child lookup is badge_label. The root itself
 * serves as the badge container, so the binding holds the same view in two fields. Only the label
 * can be reported as missing.
 */
package com.rendatec.imobs.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.rendatec.imobs.core.R;

public final class BadgeLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Always the same instance as rootView; it is set from the root rather than found by ID.
   */
  @NonNull
  public final RelativeLayout badgeContainer;

  @NonNull
  public final TextView badgeLabel;

  private BadgeLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout badgeContainer, @NonNull TextView badgeLabel) {
    this.rootView = rootView;
    this.badgeContainer = badgeContainer;
    this.badgeLabel = badgeLabel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BadgeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BadgeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.badge_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BadgeLayoutBinding bind(@NonNull View rootView) {
    // The root view doubles as the badge container.
    RelativeLayout badgeContainer = (RelativeLayout) rootView;
    // The root was cast before this block, so a root that is not a RelativeLayout throws
    // ClassCastException before badge_label is searched.
    int id;
    missingId: {
      id = R.id.badge_label;
      TextView badgeLabel = (TextView) rootView.findViewById(id);
      if (badgeLabel == null) {
        break missingId;
      }

      return new BadgeLayoutBinding(badgeContainer, badgeContainer, badgeLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
