/*
 * Wraps the gridview layout, whose root is itself a GridView, so nothing is looked up by ID. bind
 * only checks and casts the root.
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

public final class GridviewBinding implements ViewBinding {
  @NonNull
  private final GridView rootView;

  /**
   * Same object as the private root: bind assigns both from the one cast.
   */
  @NonNull
  public final GridView myGrid;

  private GridviewBinding(@NonNull GridView rootView, @NonNull GridView myGrid) {
    this.rootView = rootView;
    this.myGrid = myGrid;
  }

  @Override
  @NonNull
  public GridView getRoot() {
    return rootView;
  }

  @NonNull
  public static GridviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GridviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating without attaching makes the returned view the GridView itself. addView attaches it
    // afterwards and needs a non-null parent.
    View root = inflater.inflate(R.layout.gridview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GridviewBinding bind(@NonNull View rootView) {
    // Casting null would succeed, so this check is what keeps the non-null fields from holding
    // null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    GridView myGrid = (GridView) rootView;

    return new GridviewBinding((GridView) rootView, myGrid);
  }
}
