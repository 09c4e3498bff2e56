/*
 * Binds the views of the activity_camera2 layout into one object that holds a typed, non-null
 * reference to each. Callers either use an inflate overload, which creates the layout and passes
 * its new root to bind, or hand an already inflated root straight to bind. bind looks up each
 * required child by id and builds the instance only when every lookup succeeds. Otherwise it
 * throws a NullPointerException naming the first id it could not find. The root must be a
 * RelativeLayout, because bind casts it without checking.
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

import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.ui.AutoFitTextureView;

public final class ActivityCamera2Binding implements ViewBinding {
  /**
   * Root of the inflated layout, returned by getRoot. It is the same view that was passed to bind,
   * cast to RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final ImageView btnInfo;

  @NonNull
  public final Button btnSave;

  @NonNull
  public final ImageView btnSwitch;

  @NonNull
  public final ImageView imgPreview;

  @NonNull
  public final ImageView imgbtnclick;

  /**
   * Found under R.id.preview, and typed as AutoFitTextureView rather than a plain TextureView.
   */
  @NonNull
  public final AutoFitTextureView preview;

  @NonNull
  public final TextView tv;

  /**
   * Looked up as R.id.txt_info, not txtInfo. vShutter and vSwitcher likewise come from
   * R.id.v_shutter and R.id.v_switcher.
   */
  @NonNull
  public final TextView txtInfo;

  @NonNull
  public final View vShutter;

  @NonNull
  public final ViewSwitcher vSwitcher;

  private ActivityCamera2Binding(@NonNull RelativeLayout rootView, @NonNull Button btnCancel,
      @NonNull ImageView btnInfo, @NonNull Button btnSave, @NonNull ImageView btnSwitch,
      @NonNull ImageView imgPreview, @NonNull ImageView imgbtnclick,
      @NonNull AutoFitTextureView preview, @NonNull TextView tv, @NonNull TextView txtInfo,
      @NonNull View vShutter, @NonNull ViewSwitcher vSwitcher) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnInfo = btnInfo;
    this.btnSave = btnSave;
    this.btnSwitch = btnSwitch;
    this.imgPreview = imgPreview;
    this.imgbtnclick = imgbtnclick;
    this.preview = preview;
    this.tv = tv;
    this.txtInfo = txtInfo;
    this.vShutter = vShutter;
    this.vSwitcher = vSwitcher;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCamera2Binding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is attached nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCamera2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, so a non-null parent still supplies layout
    // params. inflate then returns the layout's own root rather than the parent, which is what
    // bind needs.
    View root = inflater.inflate(R.layout.activity_camera2, parent, false);
    // Precondition: parent must be non-null whenever attachToParent is true, since addView is
    // called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCamera2Binding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // Setting id before each lookup keeps it equal to the view just searched, so a break leaves
      // the failing id in place. For example, if btnCancel is found but btnInfo is not, id ends as
      // R.id.btnInfo.
      id = R.id.btnCancel;
      Button btnCancel = rootView.findViewById(id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnInfo;
      ImageView btnInfo = rootView.findViewById(id);
      if (btnInfo == null) {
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
      AutoFitTextureView preview = rootView.findViewById(id);
      if (preview == null) {
        break missingId;
      }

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

      // Reached only when all eleven lookups returned views. The cast throws ClassCastException if
      // the root is not a RelativeLayout.
      return new ActivityCamera2Binding((RelativeLayout) rootView, btnCancel, btnInfo, btnSave,
          btnSwitch, imgPreview, imgbtnclick, preview, tv, txtInfo, vShutter, vSwitcher);
    }
    // Turns the numeric id into its full resource name so the exception message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
