/*
 * Binds a layout that holds a quadrilateral-selection image view, rotate and expand image buttons,
 * a plain button and nested RelativeLayouts, with a RelativeLayout at the root. inflate inflates
 * the layout and forwards its root to bind. bind resolves each of the seven required children by
 * id in field order. It then either returns a binding with all of them set or throws naming the
 * first id not found.
 */
package com.rendatec.imobs.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.rendatec.imapp.docscanner.Views.QuadrilateralSelectionImageView;
import com.rendatec.imobs.core.R;

public final class FragmentScanBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout bottomLayout;

  @NonNull
  public final ImageView btnexpand;

  @NonNull
  public final ImageView btnrotate;

  @NonNull
  public final Button button;

  /**
   * A custom view type from another package; bind casts the found view to it, so the layout must
   * declare this exact class or a subclass.
   */
  @NonNull
  public final QuadrilateralSelectionImageView polygonView;

  @NonNull
  public final RelativeLayout previewframe;

  @NonNull
  public final RelativeLayout topLayout;

  private FragmentScanBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout bottomLayout, @NonNull ImageView btnexpand,
      @NonNull ImageView btnrotate, @NonNull Button button,
      @NonNull QuadrilateralSelectionImageView polygonView, @NonNull RelativeLayout previewframe,
      @NonNull RelativeLayout topLayout) {
    this.rootView = rootView;
    this.bottomLayout = bottomLayout;
    this.btnexpand = btnexpand;
    this.btnrotate = btnrotate;
    this.button = button;
    this.polygonView = polygonView;
    this.previewframe = previewframe;
    this.topLayout = topLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentScanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflate followed by an explicit addView, so attachToParent true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.fragment_scan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentScanBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id to report it.
    int id;
    missingId: {
      // Lookups go in this order: bottom, expand, rotate, button, polygon, preview frame, top.
      // With several views missing, only the first in this order is reported.
      id = R.id.bottom_layout;
      RelativeLayout bottomLayout = (RelativeLayout) rootView.findViewById(id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.btnexpand;
      ImageView btnexpand = (ImageView) rootView.findViewById(id);
      if (btnexpand == null) {
        break missingId;
      }

      id = R.id.btnrotate;
      ImageView btnrotate = (ImageView) rootView.findViewById(id);
      if (btnrotate == null) {
        break missingId;
      }

      id = R.id.button;
      Button button = (Button) rootView.findViewById(id);
      if (button == null) {
        break missingId;
      }

      id = R.id.polygonView;
      // If a view with this id exists but is not this custom type, the cast throws
      // ClassCastException rather than reaching the missing-view path.
      QuadrilateralSelectionImageView polygonView =
          (QuadrilateralSelectionImageView) rootView.findViewById(id);
      if (polygonView == null) {
        break missingId;
      }

      id = R.id.previewframe;
      RelativeLayout previewframe = (RelativeLayout) rootView.findViewById(id);
      if (previewframe == null) {
        break missingId;
      }

      id = R.id.top_layout;
      RelativeLayout topLayout = (RelativeLayout) rootView.findViewById(id);
      if (topLayout == null) {
        break missingId;
      }

      // Every child is known non-null here; only the root cast to RelativeLayout can still fail.
      return new FragmentScanBinding((RelativeLayout) rootView, bottomLayout, btnexpand, btnrotate,
          button, polygonView, previewframe, topLayout);
    }
    // getResourceName turns the failed id into its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
