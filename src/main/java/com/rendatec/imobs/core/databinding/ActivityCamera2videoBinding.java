/*
 * Binds the views of the activity_camera2video layout, whose root is a FrameLayout, into typed
 * fields. The inflate overloads create the layout and pass its root to bind, and bind can also be
 * called on a root inflated elsewhere. bind looks up all seven required children in a fixed order.
 * It either returns a fully populated instance or throws a NullPointerException naming the first
 * id that was absent.
 */
package com.rendatec.imobs.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.ui.AutoFitTextureVideoView;

public final class ActivityCamera2videoBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * CameraPause and CameraPlay keep the capitalisation of their layout ids, R.id.CameraPause and
   * R.id.CameraPlay.
   */
  @NonNull
  public final ImageView CameraPause;

  @NonNull
  public final ImageView CameraPlay;

  @NonNull
  public final ImageView cameraRotate;

  /**
   * Video preview surface of type AutoFitTextureVideoView, found under R.id.texture.
   */
  @NonNull
  public final AutoFitTextureVideoView texture;

  @NonNull
  public final TextView timer;

  @NonNull
  public final Button videoCapture;

  @NonNull
  public final Button videoStop;

  private ActivityCamera2videoBinding(@NonNull FrameLayout rootView, @NonNull ImageView CameraPause,
      @NonNull ImageView CameraPlay, @NonNull ImageView cameraRotate,
      @NonNull AutoFitTextureVideoView texture, @NonNull TextView timer,
      @NonNull Button videoCapture, @NonNull Button videoStop) {
    this.rootView = rootView;
    this.CameraPause = CameraPause;
    this.CameraPlay = CameraPlay;
    this.cameraRotate = cameraRotate;
    this.texture = texture;
    this.timer = timer;
    this.videoCapture = videoCapture;
    this.videoStop = videoStop;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCamera2videoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCamera2videoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the explicit addView below, so inflate returns the layout root rather
    // than the parent. A non-null parent still provides layout params.
    View root = inflater.inflate(R.layout.activity_camera2video, parent, false);
    // When this is true, parent must be non-null or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCamera2videoBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // Lookup order decides which id is reported when several are absent. With both CameraPlay
      // and timer missing, the break fires at CameraPlay, so only that name appears in the
      // message.
      id = R.id.CameraPause;
      ImageView CameraPause = rootView.findViewById(id);
      if (CameraPause == null) {
        break missingId;
      }

      id = R.id.CameraPlay;
      ImageView CameraPlay = rootView.findViewById(id);
      if (CameraPlay == null) {
        break missingId;
      }

      id = R.id.cameraRotate;
      ImageView cameraRotate = rootView.findViewById(id);
      if (cameraRotate == null) {
        break missingId;
      }

      id = R.id.texture;
      AutoFitTextureVideoView texture = rootView.findViewById(id);
      if (texture == null) {
        break missingId;
      }

      id = R.id.timer;
      TextView timer = rootView.findViewById(id);
      if (timer == null) {
        break missingId;
      }

      id = R.id.videoCapture;
      Button videoCapture = rootView.findViewById(id);
      if (videoCapture == null) {
        break missingId;
      }

      id = R.id.videoStop;
      Button videoStop = rootView.findViewById(id);
      if (videoStop == null) {
        break missingId;
      }

      // Casts the root to FrameLayout, so a root of another type fails here with
      // ClassCastException even though every child was found.
      return new ActivityCamera2videoBinding((FrameLayout) rootView, CameraPause, CameraPlay,
          cameraRotate, texture, timer, videoCapture, videoStop);
    }
    // The id still holds the last lookup attempted, which is the one that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
