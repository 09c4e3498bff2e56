/*
 * Binds the views of the activity_camera layout into typed fields on a RelativeLayout root.
 * inflate creates the layout and hands its root to bind. bind finds seven required children by id
 * and reuses the root itself as layout_2. It returns an instance only when every lookup succeeds,
 * and otherwise throws with the first missing id's name.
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

public final class ActivityCameraBinding implements ViewBinding {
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
   * layout_2 is the root view itself, so it is the same object that getRoot returns.
   */
  @NonNull
  public final RelativeLayout layout_2;

  /**
   * Here preview is a FrameLayout container, not a texture view.
   */
  @NonNull
  public final FrameLayout preview;

  @NonNull
  public final TextView tv;

  private ActivityCameraBinding(@NonNull RelativeLayout rootView, @NonNull Button btnCancel,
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
  public static ActivityCameraBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done explicitly below, so the value passed to bind is the layout root and not
    // the parent.
    View root = inflater.inflate(R.layout.activity_camera, parent, false);
    // attachToParent true with a null parent fails at addView, so parent must be supplied whenever
    // attaching.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCameraBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id, which is reported below.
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

      // No lookup happens here, so layout_2 cannot be missing and id keeps the previous value. The
      // cast throws ClassCastException if the root is not a RelativeLayout.
      RelativeLayout layout2 = (RelativeLayout) rootView;

      // A missing preview is still reported correctly, because id is reassigned right before this
      // lookup.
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

      // Reached only after all seven lookups succeed, and the root appears twice: once as rootView
      // and once as layout2.
      return new ActivityCameraBinding((RelativeLayout) rootView, btnCancel, btnSave, btnSwitch,
          imgPreview, imgbtnclick, layout2, preview, tv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
