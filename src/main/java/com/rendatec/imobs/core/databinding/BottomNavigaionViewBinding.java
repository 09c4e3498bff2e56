/*
 * Binds the bottom_navigaion_view layout, a LinearLayout root holding one Material
 * BottomNavigationView with the ID navigation. inflate builds and optionally attaches the tree,
 * then bind finds the navigation view. If that view is absent, bind fails with its resource name.
 */
package com.rendatec.imobs.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.rendatec.imobs.core.R;

public final class BottomNavigaionViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BottomNavigationView navigation;

  private BottomNavigaionViewBinding(@NonNull LinearLayout rootView,
      @NonNull BottomNavigationView navigation) {
    this.rootView = rootView;
    this.navigation = navigation;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomNavigaionViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomNavigaionViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false, so parameters from the parent are applied without
    // attaching. The addView call below needs a non-null parent.
    View root = inflater.inflate(R.layout.bottom_navigaion_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomNavigaionViewBinding bind(@NonNull View rootView) {
    int id;
    // A break skips the constructor and falls through to the error path, with id still set to
    // R.id.navigation.
    missingId: {
      id = R.id.navigation;
      BottomNavigationView navigation = (BottomNavigationView) rootView.findViewById(id);
      if (navigation == null) {
        break missingId;
      }

      return new BottomNavigaionViewBinding((LinearLayout) rootView, navigation);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
