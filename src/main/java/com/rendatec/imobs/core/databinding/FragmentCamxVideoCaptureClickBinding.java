/*
 * Inflates fragment_camx_video_capture_click and holds its ConstraintLayout root with a CameraX
 * PreviewView, camera, capture, pause, resume and stop buttons, a text view and two guidelines.
 * Both inflate overloads hand the inflated root to bind. bind resolves each child by id in field
 * order and throws at the first one missing, naming it. container is the root itself, so an
 * instance exists only when all nine looked-up views are present.
 */
package com.rendatec.imobs.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.rendatec.imobs.core.R;

public final class FragmentCamxVideoCaptureClickBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton cameraButton;

  @NonNull
  public final Button captureButton;

  @NonNull
  public final ConstraintLayout container;

  /**
   * Guidelines are looked up and required like the visible views; a layout without one fails bind.
   */
  @NonNull
  public final Guideline horizontalGuideline;

  @NonNull
  public final ImageButton pauseButton;

  @NonNull
  public final PreviewView previewView;

  @NonNull
  public final ImageButton resumeButton;

  @NonNull
  public final Button stopButton;

  @NonNull
  public final TextView text;

  @NonNull
  public final Guideline verticalGuideline;

  /**
   * Eleven references arrive in field order; container and rootView are the same ConstraintLayout.
   */
  private FragmentCamxVideoCaptureClickBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton cameraButton, @NonNull Button captureButton,
      @NonNull ConstraintLayout container, @NonNull Guideline horizontalGuideline,
      @NonNull ImageButton pauseButton, @NonNull PreviewView previewView,
      @NonNull ImageButton resumeButton, @NonNull Button stopButton, @NonNull TextView text,
      @NonNull Guideline verticalGuideline) {
    this.rootView = rootView;
    this.cameraButton = cameraButton;
    this.captureButton = captureButton;
    this.container = container;
    this.horizontalGuideline = horizontalGuideline;
    this.pauseButton = pauseButton;
    this.previewView = previewView;
    this.resumeButton = resumeButton;
    this.stopButton = stopButton;
    this.text = text;
    this.verticalGuideline = verticalGuideline;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCamxVideoCaptureClickBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCamxVideoCaptureClickBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so it returns this layout's ConstraintLayout root, not
    // parent; bind depends on that to cast it.
    View root = inflater.inflate(R.layout.fragment_camx_video_capture_click, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCamxVideoCaptureClickBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    missingId: {
      id = R.id.camera_button;
      ImageButton cameraButton = rootView.findViewById(id);
      if (cameraButton == null) {
        break missingId;
      }

      id = R.id.capture_button;
      Button captureButton = rootView.findViewById(id);
      if (captureButton == null) {
        break missingId;
      }

      // There is no lookup for container: the root is cast and reused, so only a root of another
      // type fails here, with ClassCastException.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.horizontal_guideline;
      Guideline horizontalGuideline = rootView.findViewById(id);
      if (horizontalGuideline == null) {
        break missingId;
      }

      id = R.id.pause_button;
      ImageButton pauseButton = rootView.findViewById(id);
      if (pauseButton == null) {
        break missingId;
      }

      // With previewView missing, the cameraButton, captureButton, horizontalGuideline and
      // pauseButton lookups succeed first, and the exception names previewView.
      id = R.id.previewView;
      PreviewView previewView = rootView.findViewById(id);
      if (previewView == null) {
        break missingId;
      }

      id = R.id.resume_button;
      ImageButton resumeButton = rootView.findViewById(id);
      if (resumeButton == null) {
        break missingId;
      }

      id = R.id.stop_button;
      Button stopButton = rootView.findViewById(id);
      if (stopButton == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = rootView.findViewById(id);
      if (text == null) {
        break missingId;
      }

      id = R.id.vertical_guideline;
      Guideline verticalGuideline = rootView.findViewById(id);
      if (verticalGuideline == null) {
        break missingId;
      }

      return new FragmentCamxVideoCaptureClickBinding((ConstraintLayout) rootView, cameraButton,
          captureButton, container, horizontalGuideline, pauseButton, previewView, resumeButton,
          stopButton, text, verticalGuideline);
    }
    // Runs only after a break, with id holding the first unresolved view, whose package:type/entry
    // name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
