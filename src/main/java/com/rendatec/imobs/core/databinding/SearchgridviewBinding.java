/*
 * Wraps the searchgridview layout, whose root is itself the GridView, so the binding holds one
 * view under two names: rootView for getRoot and myGrid for callers. inflate builds the layout and
 * hands the root to bind, which only checks and casts it.
 */
package com.rendatec.imobs.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.rendatec.imobs.core.R;

public final class SearchgridviewBinding implements ViewBinding {
  @NonNull
  private final GridView rootView;

  @NonNull
  public final GridView myGrid;

  private SearchgridviewBinding(@NonNull GridView rootView, @NonNull GridView myGrid) {
    this.rootView = rootView;
    this.myGrid = myGrid;
  }

  @Override
  @NonNull
  public GridView getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchgridviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchgridviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.searchgridview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchgridviewBinding bind(@NonNull View rootView) {
    // No child ids are searched. The only failures are a null root, reported with the message
    // "rootView", or a root that is not a GridView failing the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    GridView gridView = (GridView) rootView;

    return new SearchgridviewBinding((GridView) rootView, gridView);
  }
}
