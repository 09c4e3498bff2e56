/*
 * Binds the camera-preview layout's views to typed fields. These are a preview surface, an image
 * button, a capture button, a text view and two guidelines. Callers either call inflate, which
 * inflates the layout and then calls bind, or pass an already inflated root straight to bind. bind
 * looks up each required child by id and builds one instance whose final fields keep those views,
 * so a binding it returns never holds a null view.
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

public final class FragmentCamxVideoCaptureLongPressBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton cameraButton;

  @NonNull
  public final Button captureButton;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final Guideline horizontalGuideline;

  @NonNull
  public final PreviewView previewView;

  @NonNull
  public final TextView text;

  @NonNull
  public final Guideline verticalGuideline;

  private FragmentCamxVideoCaptureLongPressBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton cameraButton, @NonNull Button captureButton,
      @NonNull ConstraintLayout container, @NonNull Guideline horizontalGuideline,
      @NonNull PreviewView previewView, @NonNull TextView text,
      @NonNull Guideline verticalGuideline) {
    this.rootView = rootView;
    this.cameraButton = cameraButton;
    this.captureButton = captureButton;
    this.container = container;
    this.horizontalGuideline = horizontalGuideline;
    this.previewView = previewView;
    this.text = text;
    this.verticalGuideline = verticalGuideline;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCamxVideoCaptureLongPressBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent means the root's layout parameters are not checked against any container,
    // and the returned view is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCamxVideoCaptureLongPressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached and adds the view itself only when asked. With attachToParent true,
    // parent must be non-null, because addView is called on it.
    View root = inflater.inflate(R.layout.fragment_camx_video_capture_long_press, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCamxVideoCaptureLongPressBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id to report it.
    int id;
    // The lookups run in field order, so for a layout missing several views, the first one in this
    // order is reported.
    missingId: {
      id = R.id.camera_button;
      ImageButton cameraButton = (ImageButton) rootView.findViewById(id);
      if (cameraButton == null) {
        break missingId;
      }

      id = R.id.capture_button;
      Button captureButton = (Button) rootView.findViewById(id);
      if (captureButton == null) {
        break missingId;
      }

      // Reuses the root with no lookup. This cast, like the one in the constructor call, throws
      // ClassCastException if the layout's root is not a ConstraintLayout.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.horizontal_guideline;
      Guideline horizontalGuideline = (Guideline) rootView.findViewById(id);
      if (horizontalGuideline == null) {
        break missingId;
      }

      id = R.id.previewView;
      PreviewView previewView = (PreviewView) rootView.findViewById(id);
      if (previewView == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = (TextView) rootView.findViewById(id);
      if (text == null) {
        break missingId;
      }

      id = R.id.vertical_guideline;
      Guideline verticalGuideline = (Guideline) rootView.findViewById(id);
      if (verticalGuideline == null) {
        break missingId;
      }

      return new FragmentCamxVideoCaptureLongPressBinding((ConstraintLayout) rootView, cameraButton,
          captureButton, container, horizontalGuideline, previewView, text, verticalGuideline);
    }
    // id still holds the value that failed, so getResourceName turns it into its full resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
