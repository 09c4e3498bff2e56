/*
 * Binds the viewpager_layout layout: a RelativeLayout root, exposed both through getRoot and as
 * recyclerviewContainer, and a ViewPager child found by id view_pager. inflate creates the views
 * and hands the root to bind, which builds the binding only after the ViewPager is found.
 */
package com.rendatec.imobs.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.rendatec.imobs.core.R;

public final class ViewpagerLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout recyclerviewContainer;

  @NonNull
  public final ViewPager viewPager;

  private ViewpagerLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout recyclerviewContainer, @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.recyclerviewContainer = recyclerviewContainer;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewpagerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewpagerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.viewpager_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewpagerLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Taken from the root cast rather than a lookup, so recyclerviewContainer can never be
      // missing and is the same object that getRoot returns.
      RelativeLayout recyclerviewContainer = (RelativeLayout) rootView;

      id = R.id.view_pager;
      ViewPager viewPager = (ViewPager) rootView.findViewById(id);
      // A null result means the layout has no view_pager view. The break sends control to the
      // exception below, which names that id.
      if (viewPager == null) {
        break missingId;
      }

      return new ViewpagerLayoutBinding((RelativeLayout) rootView, recyclerviewContainer, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
