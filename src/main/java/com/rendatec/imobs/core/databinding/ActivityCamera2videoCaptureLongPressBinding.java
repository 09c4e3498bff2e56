/*
 * Binds the four required views of activity_camera2video_capture_long_press, a layout rooted in a
 * FrameLayout, into typed fields. inflate creates the layout and forwards its root to bind. bind
 * checks each id in turn and returns an instance only when all four are present. Otherwise it
 * throws a NullPointerException carrying the missing id's resource name.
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

public final class ActivityCamera2videoCaptureLongPressBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView cameraRotate;

  @NonNull
  public final AutoFitTextureVideoView texture;

  @NonNull
  public final TextView timer;

  /**
   * The layout's single Button, found under R.id.video.
   */
  @NonNull
  public final Button video;

  private ActivityCamera2videoCaptureLongPressBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView cameraRotate, @NonNull AutoFitTextureVideoView texture,
      @NonNull TextView timer, @NonNull Button video) {
    this.rootView = rootView;
    this.cameraRotate = cameraRotate;
    this.texture = texture;
    this.timer = timer;
    this.video = video;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCamera2videoCaptureLongPressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCamera2videoCaptureLongPressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used here only for layout params, and attaching happens below if requested. This
    // keeps the view passed to bind the layout's own root.
    View root = inflater.inflate(R.layout.activity_camera2video_capture_long_press, parent, false);
    // Precondition: a non-null parent is required when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCamera2videoCaptureLongPressBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // id is updated before every lookup, so the code after the block reports the view that
      // actually failed. For example, it reports R.id.timer when cameraRotate and texture were
      // found but timer was not.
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

      id = R.id.video;
      Button video = rootView.findViewById(id);
      if (video == null) {
        break missingId;
      }

      // The FrameLayout cast throws ClassCastException if the root is of another type.
      return new ActivityCamera2videoCaptureLongPressBinding((FrameLayout) rootView, cameraRotate,
          texture, timer, video);
    }
    // Converts the id into its resource name, in the form package:id/entry, for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
