/*
 * Inflates content_web_full_screen and wraps only its ConstraintLayout root, with no child views
 * to look up. inflate builds the tree and hands its root to bind, which checks it for null and
 * casts it.
 */
package com.rendatec.imobs.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.rendatec.imobs.core.R;

public final class ContentWebFullScreenBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private ContentWebFullScreenBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentWebFullScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentWebFullScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False here makes inflate return the layout root itself, not parent, so bind receives the
    // ConstraintLayout it casts.
    View root = inflater.inflate(R.layout.content_web_full_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentWebFullScreenBinding bind(@NonNull View rootView) {
    // Null fails fast with the parameter name as the message; a root that is not a
    // ConstraintLayout fails at the cast instead.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ContentWebFullScreenBinding((ConstraintLayout) rootView);
  }
}
