/*
 * Binds the activity_camera_new layout, whose RelativeLayout root holds buttons, image views, a
 * preview frame, two text views, a shutter view and a ViewSwitcher. inflate builds the view tree
 * and hands the root to bind. bind searches the tree for each required ID in a fixed order and
 * throws on the first absence. Otherwise it passes all references to the private constructor. The
 * resulting object only stores references and never updates them.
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
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.rendatec.imobs.core.R;

public final class ActivityCameraNewBinding implements ViewBinding {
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

  @NonNull
  public final FrameLayout preview;

  /**
   * Same object as rootView: bind fills it by casting the root, not through an ID lookup.
   */
  @NonNull
  public final RelativeLayout rootlayout;

  @NonNull
  public final TextView tv;

  @NonNull
  public final TextView txtZoom;

  /**
   * Typed as plain View, so whatever view carries the v_shutter ID is accepted without a narrower
   * cast.
   */
  @NonNull
  public final View vShutter;

  /**
   * Typed as ViewSwitcher; if the v_switcher ID belongs to another widget type, the assignment in
   * bind throws ClassCastException.
   */
  @NonNull
  public final ViewSwitcher vSwitcher;

  /**
   * Private, so instances exist only once bind has resolved all ten child lookups and the root.
   */
  private ActivityCameraNewBinding(@NonNull RelativeLayout rootView, @NonNull Button btnCancel,
      @NonNull Button btnSave, @NonNull ImageView btnSwitch, @NonNull ImageView imgPreview,
      @NonNull ImageView imgbtnclick, @NonNull FrameLayout preview,
      @NonNull RelativeLayout rootlayout, @NonNull TextView tv, @NonNull TextView txtZoom,
      @NonNull View vShutter, @NonNull ViewSwitcher vSwitcher) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnSave = btnSave;
    this.btnSwitch = btnSwitch;
    this.imgPreview = imgPreview;
    this.imgbtnclick = imgbtnclick;
    this.preview = preview;
    this.rootlayout = rootlayout;
    this.tv = tv;
    this.txtZoom = txtZoom;
    this.vShutter = vShutter;
    this.vSwitcher = vSwitcher;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCameraNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is used only to shape the root's layout params; attachment happens through addView,
   * which requires a non-null parent whenever attachToParent is true.
   */
  @NonNull
  public static ActivityCameraNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_camera_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCameraNewBinding bind(@NonNull View rootView) {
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

      id = R.id.preview;
      FrameLayout preview = rootView.findViewById(id);
      if (preview == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout fails here with ClassCastException, after six children
      // have been found.
      RelativeLayout rootlayout = (RelativeLayout) rootView;

      id = R.id.tv;
      TextView tv = rootView.findViewById(id);
      if (tv == null) {
        break missingId;
      }

      id = R.id.txtZoom;
      TextView txtZoom = rootView.findViewById(id);
      if (txtZoom == null) {
        break missingId;
      }

      // The layout IDs for these two views use underscores, while the fields are camelCase;
      // renaming either side means changing the R.id name used here.
      id = R.id.v_shutter;
      View vShutter = rootView.findViewById(id);
      if (vShutter == null) {
        break missingId;
      }

      id = R.id.v_switcher;
      ViewSwitcher vSwitcher = rootView.findViewById(id);
      if (vSwitcher == null) {
        break missingId;
      }

      return new ActivityCameraNewBinding((RelativeLayout) rootView, btnCancel, btnSave, btnSwitch,
          imgPreview, imgbtnclick, preview, rootlayout, tv, txtZoom, vShutter, vSwitcher);
    }
    // id names the lookup that failed. For example, if the first nine children resolve and
    // v_switcher does not, the message reports the resource name ending in id/v_switcher.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
