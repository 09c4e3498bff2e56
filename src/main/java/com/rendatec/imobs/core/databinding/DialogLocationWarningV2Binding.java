/*
 * Inflates dialog_location_warning_v2 and keeps its RelativeLayout root, two map image views and
 * eight text views in final fields. Both inflate paths end in bind, which finds the children by id
 * one at a time and throws at the first one missing, so an instance exists only when all are
 * present. mainLayoutDialog is the root view itself rather than a looked-up child.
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

public final class DialogLocationWarningV2Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivMap;

  @NonNull
  public final ImageView ivMapPin;

  @NonNull
  public final RelativeLayout mainLayoutDialog;

  @NonNull
  public final TextView tvAccept;

  @NonNull
  public final TextView tvDeny;

  @NonNull
  public final TextView tvFeature;

  @NonNull
  public final TextView tvFeature1;

  @NonNull
  public final TextView tvFeature2;

  @NonNull
  public final TextView tvFeature3;

  @NonNull
  public final TextView tvPermissionDetails;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, so instances come only from bind after every lookup has succeeded; mainLayoutDialog
   * receives the same reference as rootView.
   */
  private DialogLocationWarningV2Binding(@NonNull RelativeLayout rootView,
      @NonNull ImageView ivMap, @NonNull ImageView ivMapPin,
      @NonNull RelativeLayout mainLayoutDialog, @NonNull TextView tvAccept,
      @NonNull TextView tvDeny, @NonNull TextView tvFeature, @NonNull TextView tvFeature1,
      @NonNull TextView tvFeature2, @NonNull TextView tvFeature3,
      @NonNull TextView tvPermissionDetails, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.ivMap = ivMap;
    this.ivMapPin = ivMapPin;
    this.mainLayoutDialog = mainLayoutDialog;
    this.tvAccept = tvAccept;
    this.tvDeny = tvDeny;
    this.tvFeature = tvFeature;
    this.tvFeature1 = tvFeature1;
    this.tvFeature2 = tvFeature2;
    this.tvFeature3 = tvFeature3;
    this.tvPermissionDetails = tvPermissionDetails;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLocationWarningV2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLocationWarningV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching during inflation makes the call return the RelativeLayout root that bind
    // expects, instead of parent.
    View root = inflater.inflate(R.layout.dialog_location_warning_v2, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null; the one-argument inflate passes null
      // with false, so it never reaches this line.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLocationWarningV2Binding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    // Order matters only for the error. If ivMapPin and tvTitle are both absent, ivMap resolves,
    // the ivMapPin check breaks first, and the message names ivMapPin.
    missingId: {
      id = R.id.ivMap;
      ImageView ivMap = rootView.findViewById(id);
      if (ivMap == null) {
        break missingId;
      }

      id = R.id.ivMapPin;
      ImageView ivMapPin = rootView.findViewById(id);
      if (ivMapPin == null) {
        break missingId;
      }

      // Taken from the root by cast, not by id, so a root that is not a RelativeLayout throws
      // ClassCastException rather than the missing-view exception.
      RelativeLayout mainLayoutDialog = (RelativeLayout) rootView;

      id = R.id.tvAccept;
      TextView tvAccept = rootView.findViewById(id);
      if (tvAccept == null) {
        break missingId;
      }

      id = R.id.tvDeny;
      TextView tvDeny = rootView.findViewById(id);
      if (tvDeny == null) {
        break missingId;
      }

      id = R.id.tvFeature;
      TextView tvFeature = rootView.findViewById(id);
      if (tvFeature == null) {
        break missingId;
      }

      id = R.id.tvFeature1;
      TextView tvFeature1 = rootView.findViewById(id);
      if (tvFeature1 == null) {
        break missingId;
      }

      id = R.id.tvFeature2;
      TextView tvFeature2 = rootView.findViewById(id);
      if (tvFeature2 == null) {
        break missingId;
      }

      id = R.id.tvFeature3;
      TextView tvFeature3 = rootView.findViewById(id);
      if (tvFeature3 == null) {
        break missingId;
      }

      id = R.id.tvPermissionDetails;
      TextView tvPermissionDetails = rootView.findViewById(id);
      if (tvPermissionDetails == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // All twelve arguments are non-null at this point, because each lookup above breaks out on
      // null.
      return new DialogLocationWarningV2Binding((RelativeLayout) rootView, ivMap, ivMapPin,
          mainLayoutDialog, tvAccept, tvDeny, tvFeature, tvFeature1, tvFeature2, tvFeature3,
          tvPermissionDetails, tvTitle);
    }
    // id is the one whose lookup returned null; getResourceName throws Resources.NotFoundException
    // if the id is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
