/*
 * Gives typed access to the activity_multi_qractivity layout, a ConstraintLayout root with one
 * required FrameLayout; inflate passes the root to bind, which throws a NullPointerException
 * naming camera_container if that view is absent and otherwise returns the binding.
 */
package com.rendatec.imobs.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.rendatec.imobs.core.R;

public final class ActivityMultiQractivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Found by ID camera_container anywhere below the root, since findViewById searches all
   * descendants.
   */
  @NonNull
  public final FrameLayout cameraContainer;

  private ActivityMultiQractivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout cameraContainer) {
    this.rootView = rootView;
    this.cameraContainer = cameraContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMultiQractivityBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the root has no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMultiQractivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; addView below attaches, and needs a non-null parent
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_multi_qractivity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMultiQractivityBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // This is the only lookup, so if the block breaks, id always holds R.id.camera_container.
      id = R.id.camera_container;
      FrameLayout cameraContainer = rootView.findViewById(id);
      if (cameraContainer == null) {
        break missingId;
      }

      // ClassCastException if the root is not a ConstraintLayout.
      return new ActivityMultiQractivityBinding((ConstraintLayout) rootView, cameraContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
