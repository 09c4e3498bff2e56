/*
 * Binds the layout_thumbnails layout, a RelativeLayout holding a thumbnail image and a remove
 * image. inflate creates the tree and bind resolves both images by id. bind returns a holder whose
 * fields never change, or throws a NullPointerException naming the first id it could not find.
 */
package com.rendatec.imobs.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.rendatec.imobs.core.R;

/**
 * <strong>Wrapper for RelativeLayout layout file:
 * <em>layout_thumbnails</em></strong>
 */
public final class LayoutThumbnailsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imgRemove;

  @NonNull
  public final ImageView imgThumbnail;

  /**
   * Private; bind is the only caller and passes views it has already checked.
   */
  private LayoutThumbnailsBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView imgRemove, @NonNull ImageView imgThumbnail) {
    this.rootView = rootView;
    this.imgRemove = imgRemove;
    this.imgThumbnail = imgThumbnail;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutThumbnailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutThumbnailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False here lets the inflater derive layout parameters from parent without adding the view.
    // The flag is honoured on the next line and requires a non-null parent when true.
    View root = inflater.inflate(R.layout.layout_thumbnails, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutThumbnailsBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view id so the exception can name the missing view.
    int id;
    // Lookups run in a fixed order, img_remove then img_thumbnail, so when both are missing the
    // exception names img_remove.
    missingId: {
      id = R.id.img_remove;
      ImageView imgRemove = rootView.findViewById(id);
      if (imgRemove == null) {
        break missingId;
      }

      id = R.id.img_thumbnail;
      ImageView imgThumbnail = rootView.findViewById(id);
      if (imgThumbnail == null) {
        break missingId;
      }

      // The cast comes after the lookups, so a root of the wrong type fails with
      // ClassCastException only once both ids are found.
      return new LayoutThumbnailsBinding((RelativeLayout) rootView, imgRemove, imgThumbnail);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
