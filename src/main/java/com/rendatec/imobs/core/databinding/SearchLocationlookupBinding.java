/*
 * Wraps a tree inflated from R.layout.search_locationlookup whose top view is itself the
 * RelativeLayout exposed as layoutLookup. bind performs no child lookups: it only checks for null
 * and casts the root, so both fields refer to the same view.
 */
package com.rendatec.imobs.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.rendatec.imobs.core.R;

public final class SearchLocationlookupBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout layoutLookup;

  private SearchLocationlookupBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout layoutLookup) {
    this.rootView = rootView;
    this.layoutLookup = layoutLookup;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchLocationlookupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchLocationlookupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.search_locationlookup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchLocationlookupBinding bind(@NonNull View rootView) {
    // Unlike the lookup-based bind methods, this one rejects a null root with a
    // NullPointerException whose message is the parameter name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // layoutLookup is the root cast to RelativeLayout, not a child. A root of any other class
    // throws ClassCastException here.
    RelativeLayout layoutLookup = (RelativeLayout) rootView;

    return new SearchLocationlookupBinding((RelativeLayout) rootView, layoutLookup);
  }
}
