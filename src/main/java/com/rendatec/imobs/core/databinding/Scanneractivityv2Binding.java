/*
 * Binds the RelativeLayout root of R.layout.scanneractivityv2 to its btnFlashModes image view and
 * its cameraPreview FrameLayout. Callers either inflate the layout through one of the inflate
 * overloads or hand an existing tree to bind. Both paths end in bind, which finds each child by id
 * and returns an instance whose fields stay fixed.
 */
package com.rendatec.imobs.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import com.rendatec.imobs.core.R;

public final class Scanneractivityv2Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed as AppCompatImageView, so the view with id btn_flash_modes must be that class or a
   * subclass of it. Otherwise the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final AppCompatImageView btnFlashModes;

  @NonNull
  public final FrameLayout cameraPreview;

  private Scanneractivityv2Binding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageView btnFlashModes, @NonNull FrameLayout cameraPreview) {
    this.rootView = rootView;
    this.btnFlashModes = btnFlashModes;
    this.cameraPreview = cameraPreview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Scanneractivityv2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Scanneractivityv2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.scanneractivityv2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Scanneractivityv2Binding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // btn_flash_modes is tried before cameraPreview. A null result from either leaves id at that
    // view's id and jumps to the throw after the block.
    missingId: {
      id = R.id.btn_flash_modes;
      AppCompatImageView btnFlashModes = rootView.findViewById(id);
      if (btnFlashModes == null) {
        break missingId;
      }

      id = R.id.cameraPreview;
      FrameLayout cameraPreview = rootView.findViewById(id);
      if (cameraPreview == null) {
        break missingId;
      }

      // Reached only when both lookups returned non-null views.
      return new Scanneractivityv2Binding((RelativeLayout) rootView, btnFlashModes, cameraPreview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
