/*
 * Binds the activity_file_chooser layout: a CoordinatorLayout root with two floating action
 * buttons, four linear layouts, a grid view, a back image and two text views. Each inflate
 * overload inflates the layout and hands the root to bind. bind resolves ten required IDs in a
 * fixed order and constructs the binding only when every one is found. Otherwise it throws, naming
 * the first missing ID. Callers then work with these fixed references; the class keeps no other
 * state.
 */
package com.rendatec.imobs.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.rendatec.imobs.core.R;

public final class ActivityFileChooserBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FloatingActionButton fabAdd;

  /**
   * Declared as a LinearLayout, not a button, so code using it gets LinearLayout methods and the
   * layout must use a LinearLayout under this ID.
   */
  @NonNull
  public final LinearLayout fabCamera;

  @NonNull
  public final FloatingActionButton fabDone;

  @NonNull
  public final LinearLayout fabGallery;

  @NonNull
  public final GridView gridView;

  @NonNull
  public final ImageView icBack;

  @NonNull
  public final LinearLayout llRecyclerView;

  @NonNull
  public final TextView txtCount;

  /**
   * Declared as a LinearLayout despite its name; bind casts to LinearLayout, so a TextView with
   * this ID would throw ClassCastException.
   */
  @NonNull
  public final LinearLayout txtNoAttachment;

  @NonNull
  public final TextView txtTitle;

  /**
   * Private, so every instance comes from bind after all ten children have been confirmed
   * non-null.
   */
  private ActivityFileChooserBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FloatingActionButton fabAdd, @NonNull LinearLayout fabCamera,
      @NonNull FloatingActionButton fabDone, @NonNull LinearLayout fabGallery,
      @NonNull GridView gridView, @NonNull ImageView icBack, @NonNull LinearLayout llRecyclerView,
      @NonNull TextView txtCount, @NonNull LinearLayout txtNoAttachment,
      @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.fabAdd = fabAdd;
    this.fabCamera = fabCamera;
    this.fabDone = fabDone;
    this.fabGallery = fabGallery;
    this.gridView = gridView;
    this.icBack = icBack;
    this.llRecyclerView = llRecyclerView;
    this.txtCount = txtCount;
    this.txtNoAttachment = txtNoAttachment;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFileChooserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing the parent gives the inflated root matching layout params. Attaching is done with
   * addView, so attachToParent true with a null parent fails there.
   */
  @NonNull
  public static ActivityFileChooserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_file_chooser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must be a CoordinatorLayout, because the final construction casts it.
   */
  @NonNull
  public static ActivityFileChooserBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing ID is reported.
    int id;
    missingId: {
      // The R.id names here use underscores while the fields are camelCase, so renaming an ID in
      // the layout means updating the matching R.id reference.
      id = R.id.fab_add;
      FloatingActionButton fabAdd = rootView.findViewById(id);
      if (fabAdd == null) {
        break missingId;
      }

      id = R.id.fab_camera;
      LinearLayout fabCamera = rootView.findViewById(id);
      if (fabCamera == null) {
        break missingId;
      }

      id = R.id.fab_done;
      FloatingActionButton fabDone = rootView.findViewById(id);
      if (fabDone == null) {
        break missingId;
      }

      id = R.id.fab_gallery;
      LinearLayout fabGallery = rootView.findViewById(id);
      if (fabGallery == null) {
        break missingId;
      }

      id = R.id.gridView;
      GridView gridView = rootView.findViewById(id);
      if (gridView == null) {
        break missingId;
      }

      id = R.id.ic_back;
      ImageView icBack = rootView.findViewById(id);
      if (icBack == null) {
        break missingId;
      }

      id = R.id.llRecyclerView;
      LinearLayout llRecyclerView = rootView.findViewById(id);
      if (llRecyclerView == null) {
        break missingId;
      }

      id = R.id.txtCount;
      TextView txtCount = rootView.findViewById(id);
      if (txtCount == null) {
        break missingId;
      }

      id = R.id.txtNoAttachment;
      // The generic findViewById casts at assignment, so a view of a different type under this ID
      // throws ClassCastException instead of returning null.
      LinearLayout txtNoAttachment = rootView.findViewById(id);
      if (txtNoAttachment == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = rootView.findViewById(id);
      if (txtTitle == null) {
        break missingId;
      }

      // The root is cast only after all lookups, so a missing child is reported before a wrong
      // root type.
      return new ActivityFileChooserBinding((CoordinatorLayout) rootView, fabAdd, fabCamera,
          fabDone, fabGallery, gridView, icBack, llRecyclerView, txtCount, txtNoAttachment,
          txtTitle);
    }
    // id holds the failed lookup's ID. For example, if the first eight children resolve but
    // txtNoAttachment does not, the message ends with that resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
