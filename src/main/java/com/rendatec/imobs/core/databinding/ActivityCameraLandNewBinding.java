/*
 * Binds the activity_camera_land_new layout: a RelativeLayout root with the same eight child
 * references as the activity_camera_land binding, and the same lookup order. Either inflate
 * overload inflates the layout and passes its root to bind. bind checks the required IDs one after
 * another and builds the object only when all are present. The result is an immutable set of view
 * references for the screen to use; it tracks no state of its own.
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

public final class ActivityCameraLandNewBinding implements ViewBinding {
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
   * Holds the same object as rootView, because bind casts the root into it rather than looking up
   * a child.
   */
  @NonNull
  public final RelativeLayout layout_2;

  @NonNull
  public final FrameLayout preview;

  @NonNull
  public final TextView tv;

  /**
   * Reachable only from bind, so every field it receives has already passed a null check.
   */
  private ActivityCameraLandNewBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btnCancel, @NonNull Button btnSave, @NonNull ImageView btnSwitch,
      @NonNull ImageView imgPreview, @NonNull ImageView imgbtnclick,
      @NonNull RelativeLayout layout2, @NonNull FrameLayout preview, @NonNull TextView tv) {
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
  public static ActivityCameraLandNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflating against the parent with attachToRoot false gives the root layout params for that
   * parent without adding it. The later addView does the attaching, which fails if attachToParent
   * is true and parent is null.
   */
  @NonNull
  public static ActivityCameraLandNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_camera_land_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCameraLandNewBinding bind(@NonNull View rootView) {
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

      // The root cast sits between lookups, so a root that is not a RelativeLayout throws
      // ClassCastException here, after five children have already been found.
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

      return new ActivityCameraLandNewBinding((RelativeLayout) rootView, btnCancel, btnSave,
          btnSwitch, imgPreview, imgbtnclick, layout2, preview, tv);
    }
    // Because id is reassigned before each lookup, it names the first view that was missing. For
    // example, if only tv is absent, all earlier checks pass and the message reports tv's resource
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
