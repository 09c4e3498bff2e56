/*
 * Binds the activity_cameraxvideo layout, whose only view is a FragmentContainerView at the root.
 * bind performs no child lookups, so it can fail only on a null root or a root of another type.
 */
package com.rendatec.imobs.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import com.rendatec.imobs.core.R;

public final class ActivityCameraxvideoBinding implements ViewBinding {
  @NonNull
  private final FragmentContainerView rootView;

  /**
   * The root view itself, exposed under a second name; it is the same object getRoot returns.
   */
  @NonNull
  public final FragmentContainerView fragmentContainer;

  private ActivityCameraxvideoBinding(@NonNull FragmentContainerView rootView,
      @NonNull FragmentContainerView fragmentContainer) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
  }

  @Override
  @NonNull
  public FragmentContainerView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCameraxvideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCameraxvideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_cameraxvideo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCameraxvideoBinding bind(@NonNull View rootView) {
    // No findViewById call runs here, so without this check a null root would pass the casts and
    // yield a binding whose fields are null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the inflated root is not a FragmentContainerView.
    FragmentContainerView fragmentContainer = (FragmentContainerView) rootView;

    return new ActivityCameraxvideoBinding((FragmentContainerView) rootView, fragmentContainer);
  }
}
