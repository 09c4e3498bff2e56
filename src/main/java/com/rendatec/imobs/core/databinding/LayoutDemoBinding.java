/*
 * Wraps the layout_demo layout, whose FrameLayout root is exposed both through getRoot and as the
 * frame field. inflate builds the tree and passes it to bind, which does no id lookups at all.
 */
package com.rendatec.imobs.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.rendatec.imobs.core.R;

/**
 * <strong>Wrapper for FrameLayout layout file:
 * <em>layout_demo</em></strong>
 */
public final class LayoutDemoBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout frame;

  private LayoutDemoBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout frame) {
    this.rootView = rootView;
    this.frame = frame;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDemoBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root is neither attached nor given parent layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDemoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_demo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDemoBinding bind(@NonNull View rootView) {
    // An explicit null guard is needed because this bind makes no findViewById call that would
    // fail first on a null root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // frame and rootView end up as the same object; a root that is not a FrameLayout throws
    // ClassCastException.
    FrameLayout frame = (FrameLayout) rootView;

    return new LayoutDemoBinding((FrameLayout) rootView, frame);
  }
}
