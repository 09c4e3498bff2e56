/*
 * Wraps the views of the activity_camera_land layout: a RelativeLayout root holding two buttons,
 * three image views, a frame layout and a text view. Each view is reached through a final field.
 * Both inflate overloads end in bind, which resolves every child once by ID and stops at the first
 * one it cannot find. After that, callers read fields instead of repeating lookups. An instance
 * holds no other state, and its references never change after construction.
 */
package com.rendatec.imobs.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.rendatec.imobs.core.R;

public final class ActivityCameraLandBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnSave;

  @NonNull
  public final ImageView btnSwitch;

  @NonNull
  public final ImageView imgPreview;

  @NonNull
  public final ImageView imgbtnclick;

  /**
   * Holds the root layout itself, not a child; bind stores the same object here and in rootView.
   */
  @NonNull
  public final RelativeLayout layout_2;

  @NonNull
  public final FrameLayout preview;

  @NonNull
  public final TextView tv;

  /**
   * Private, so the only way to get an instance is through bind, after every lookup has succeeded.
   */
  private ActivityCameraLandBinding(@NonNull RelativeLayout rootView, @NonNull Button btnCancel,
      @NonNull Button btnSave, @NonNull ImageView btnSwitch, @NonNull ImageView imgPreview,
      @NonNull ImageView imgbtnclick, @NonNull RelativeLayout layout2,
      @NonNull FrameLayout preview, @NonNull TextView tv) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnSave = btnSave;
    this.btnSwitch = btnSwitch;
    this.imgPreview = imgPreview;
    this.imgbtnclick = imgbtnclick;
    this.layout_2 = layout2;
    this.preview = preview;
    this.tv = tv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCameraLandBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is passed to the inflater only so the root gets layout params that suit that parent
   * type. Attaching is done separately with addView, so when attachToParent is true the parent
   * must not be null.
   */
  @NonNull
  public static ActivityCameraLandBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_camera_land, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root is cast to RelativeLayout for both rootView and layout_2, so a root of any other type
   * raises ClassCastException.
   */
  @NonNull
  public static ActivityCameraLandBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing ID is reported.
    int id;
    missingId: {
      id = R.id.btnCancel;
      Button btnCancel = rootView.findViewById(id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnSave;
      Button btnSave = rootView.findViewById(id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.btnSwitch;
      ImageView btnSwitch = rootView.findViewById(id);
      if (btnSwitch == null) {
        break missingId;
      }

      id = R.id.imgPreview;
      ImageView imgPreview = rootView.findViewById(id);
      if (imgPreview == null) {
        break missingId;
      }

      id = R.id.imgbtnclick;
      ImageView imgbtnclick = rootView.findViewById(id);
      if (imgbtnclick == null) {
        break missingId;
      }

      RelativeLayout layout2 = (RelativeLayout) rootView;

      id = R.id.preview;
      FrameLayout preview = rootView.findViewById(id);
      if (preview == null) {
        break missingId;
      }

      id = R.id.tv;
      TextView tv = rootView.findViewById(id);
      if (tv == null) {
        break missingId;
      }

      return new ActivityCameraLandBinding((RelativeLayout) rootView, btnCancel, btnSave, btnSwitch,
          imgPreview, imgbtnclick, layout2, preview, tv);
    }
    // id still holds the last ID assigned, which is the one whose lookup returned null. For
    // example, if btnCancel and btnSave resolve but btnSwitch does not, the message ends with
    // btnSwitch's resource name in package:id/btnSwitch form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
