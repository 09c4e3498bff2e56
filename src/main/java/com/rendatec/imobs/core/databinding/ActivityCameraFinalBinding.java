/*
 * Binds the views of activity_camera_final, a layout built around a CameraView, into typed fields
 * on a RelativeLayout root. The inflate overloads inflate the layout and pass its root to bind,
 * which can also be used on an existing root. bind looks up thirteen required children in a fixed
 * order and treats the root itself as rootlayout. It returns an instance only when every lookup
 * succeeds. Otherwise it throws a NullPointerException naming the first missing id.
 */
package com.rendatec.imobs.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.cameraview.CameraView;
import com.rendatec.imobs.core.R;

public final class ActivityCameraFinalBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final ImageView btnFlash;

  @NonNull
  public final Button btnRotate;

  @NonNull
  public final Button btnSave;

  @NonNull
  public final ImageView btnSwitch;

  /**
   * The CameraView found under R.id.camera.
   */
  @NonNull
  public final CameraView camera;

  @NonNull
  public final ImageView imgPreview;

  @NonNull
  public final ImageView imgbtnclick;

  /**
   * A nested RelativeLayout found under R.id.preview_root, distinct from rootlayout.
   */
  @NonNull
  public final RelativeLayout previewRoot;

  /**
   * rootlayout is the root view itself, so rootlayout, rootView and getRoot all refer to one
   * object.
   */
  @NonNull
  public final RelativeLayout rootlayout;

  @NonNull
  public final TextView tv;

  @NonNull
  public final TextView txtInfo;

  @NonNull
  public final TextView txtZoom;

  @NonNull
  public final ViewSwitcher vSwitcher;

  private ActivityCameraFinalBinding(@NonNull RelativeLayout rootView, @NonNull Button btnCancel,
      @NonNull ImageView btnFlash, @NonNull Button btnRotate, @NonNull Button btnSave,
      @NonNull ImageView btnSwitch, @NonNull CameraView camera, @NonNull ImageView imgPreview,
      @NonNull ImageView imgbtnclick, @NonNull RelativeLayout previewRoot,
      @NonNull RelativeLayout rootlayout, @NonNull TextView tv, @NonNull TextView txtInfo,
      @NonNull TextView txtZoom, @NonNull ViewSwitcher vSwitcher) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnFlash = btnFlash;
    this.btnRotate = btnRotate;
    this.btnSave = btnSave;
    this.btnSwitch = btnSwitch;
    this.camera = camera;
    this.imgPreview = imgPreview;
    this.imgbtnclick = imgbtnclick;
    this.previewRoot = previewRoot;
    this.rootlayout = rootlayout;
    this.tv = tv;
    this.txtInfo = txtInfo;
    this.txtZoom = txtZoom;
    this.vSwitcher = vSwitcher;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCameraFinalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCameraFinalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the layout's root for bind. A non-null parent
    // still determines the root's layout params.
    View root = inflater.inflate(R.layout.activity_camera_final, parent, false);
    // Precondition: parent must not be null when attachToParent is true, since addView is invoked
    // on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCameraFinalBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // Each id is assigned just before its lookup, so the first null found decides the reported
      // name. For example, a layout missing both btnFlash and txtZoom reports only btnFlash.
      id = R.id.btnCancel;
      Button btnCancel = rootView.findViewById(id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnFlash;
      ImageView btnFlash = rootView.findViewById(id);
      if (btnFlash == null) {
        break missingId;
      }

      // Several ids differ from their field names: btnRotate uses R.id.btn_rotate, previewRoot
      // R.id.preview_root, txtInfo R.id.txt_info and vSwitcher R.id.v_switcher. txtZoom keeps
      // R.id.txtZoom.
      id = R.id.btn_rotate;
      Button btnRotate = rootView.findViewById(id);
      if (btnRotate == null) {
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

      id = R.id.camera;
      CameraView camera = rootView.findViewById(id);
      if (camera == null) {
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

      id = R.id.preview_root;
      RelativeLayout previewRoot = rootView.findViewById(id);
      if (previewRoot == null) {
        break missingId;
      }

      // No lookup happens here, so rootlayout can never be reported missing and id is left at
      // R.id.preview_root until the next assignment. The cast throws ClassCastException for a root
      // that is not a RelativeLayout.
      RelativeLayout rootlayout = (RelativeLayout) rootView;

      id = R.id.tv;
      TextView tv = rootView.findViewById(id);
      if (tv == null) {
        break missingId;
      }

      id = R.id.txt_info;
      TextView txtInfo = rootView.findViewById(id);
      if (txtInfo == null) {
        break missingId;
      }

      id = R.id.txtZoom;
      TextView txtZoom = rootView.findViewById(id);
      if (txtZoom == null) {
        break missingId;
      }

      id = R.id.v_switcher;
      ViewSwitcher vSwitcher = rootView.findViewById(id);
      if (vSwitcher == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups returned views. The root is passed twice, once as
      // rootView and once as rootlayout.
      return new ActivityCameraFinalBinding((RelativeLayout) rootView, btnCancel, btnFlash, btnRotate,
          btnSave, btnSwitch, camera, imgPreview, imgbtnclick, previewRoot, rootlayout, tv, txtInfo,
          txtZoom, vSwitcher);
    }
    // The id is the one whose lookup returned null, converted to its resource name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
