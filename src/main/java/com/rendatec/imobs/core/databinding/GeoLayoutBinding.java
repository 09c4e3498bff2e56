/*
 * Wraps the geo_layout tree in a holder of typed view references: a RelativeLayout root, an
 * ImageView and a TextView. Both inflate overloads end in bind, which finds the children by ID and
 * throws on the first one missing.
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

public final class GeoLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView geoImage;

  @NonNull
  public final TextView geoLabel;

  /**
   * Set from the root itself rather than by an ID lookup, so it is the same object getRoot()
   * returns.
   */
  @NonNull
  public final RelativeLayout iconContainer;

  private GeoLayoutBinding(@NonNull RelativeLayout rootView, @NonNull ImageView geoImage,
      @NonNull TextView geoLabel, @NonNull RelativeLayout iconContainer) {
    this.rootView = rootView;
    this.geoImage = geoImage;
    this.geoLabel = geoLabel;
    this.iconContainer = iconContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GeoLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GeoLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach the view, so it returns the layout root that bind needs, while
    // parent still supplies layout params. With attachToParent true, parent must be non-null.
    View root = inflater.inflate(R.layout.geo_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GeoLayoutBinding bind(@NonNull View rootView) {
    // Each lookup stores its ID first, so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.geo_image;
      ImageView geoImage = rootView.findViewById(id);
      if (geoImage == null) {
        break missingId;
      }

      id = R.id.geo_label;
      TextView geoLabel = rootView.findViewById(id);
      if (geoLabel == null) {
        break missingId;
      }

      // This is a cast, not a lookup: a root that is not a RelativeLayout throws
      // ClassCastException here.
      RelativeLayout iconContainer = (RelativeLayout) rootView;

      return new GeoLayoutBinding((RelativeLayout) rootView, geoImage, geoLabel, iconContainer);
    }
    // Reached only by a break, so id names the lookup that failed. With geo_image present and
    // geo_label absent, the message names geo_label.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
