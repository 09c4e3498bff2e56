/*
 * Binds the thirteen named views of a layout that has camera and gallery options, a thumbnail list
 * and several labels to typed final fields. inflate builds the view tree and hands the root to
 * bind. Callers holding an existing root can call bind directly. bind fetches each required child
 * by id in a fixed sequence and either returns a fully filled binding or throws naming the first
 * id it could not find. A binding is never returned with only some of its views found.
 */
package com.rendatec.imobs.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.rendatec.imobs.core.R;

public final class FragmentDefaultBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnDone;

  @NonNull
  public final TextView clearText;

  @NonNull
  public final ImageView ivCamera;

  @NonNull
  public final ImageView ivGallery;

  /**
   * Unlike the root field, this view is found by id under the root rather than being the root
   * itself.
   */
  @NonNull
  public final ConstraintLayout parentLayout;

  @NonNull
  public final RelativeLayout rlBtn;

  @NonNull
  public final TextView scanadonetext;

  @NonNull
  public final RecyclerView thumbNailsView;

  @NonNull
  public final LinearLayout thumbsContainer;

  @NonNull
  public final TextView tvChooseGallery;

  @NonNull
  public final TextView tvDocumentName;

  @NonNull
  public final TextView tvFlameApps;

  @NonNull
  public final TextView tvUseCamera;

  private FragmentDefaultBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView btnDone,
      @NonNull TextView clearText, @NonNull ImageView ivCamera, @NonNull ImageView ivGallery,
      @NonNull ConstraintLayout parentLayout, @NonNull RelativeLayout rlBtn,
      @NonNull TextView scanadonetext, @NonNull RecyclerView thumbNailsView,
      @NonNull LinearLayout thumbsContainer, @NonNull TextView tvChooseGallery,
      @NonNull TextView tvDocumentName, @NonNull TextView tvFlameApps,
      @NonNull TextView tvUseCamera) {
    this.rootView = rootView;
    this.btnDone = btnDone;
    this.clearText = clearText;
    this.ivCamera = ivCamera;
    this.ivGallery = ivGallery;
    this.parentLayout = parentLayout;
    this.rlBtn = rlBtn;
    this.scanadonetext = scanadonetext;
    this.thumbNailsView = thumbNailsView;
    this.thumbsContainer = thumbsContainer;
    this.tvChooseGallery = tvChooseGallery;
    this.tvDocumentName = tvDocumentName;
    this.tvFlameApps = tvFlameApps;
    this.tvUseCamera = tvUseCamera;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDefaultBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form that neither gives a parent nor attaches the view; the caller adds
    // getRoot() to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDefaultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout parameters here. Adding to it happens below and only when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_default, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDefaultBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id to report it.
    int id;
    missingId: {
      // Each findViewById searches the whole tree under rootView, rootView itself included, and
      // returns the first match. Duplicate ids in the layout therefore bind whichever view comes
      // first in that search.
      id = R.id.btnDone;
      // The cast is not checked against the layout. If the view with this id has another type, a
      // ClassCastException is thrown instead of the missing-view exception.
      ImageView btnDone = (ImageView) rootView.findViewById(id);
      if (btnDone == null) {
        break missingId;
      }

      id = R.id.clear_text;
      TextView clearText = (TextView) rootView.findViewById(id);
      if (clearText == null) {
        break missingId;
      }

      id = R.id.iv_camera;
      ImageView ivCamera = (ImageView) rootView.findViewById(id);
      if (ivCamera == null) {
        break missingId;
      }

      id = R.id.iv_gallery;
      ImageView ivGallery = (ImageView) rootView.findViewById(id);
      if (ivGallery == null) {
        break missingId;
      }

      id = R.id.parent_layout;
      ConstraintLayout parentLayout = (ConstraintLayout) rootView.findViewById(id);
      if (parentLayout == null) {
        break missingId;
      }

      id = R.id.rlBtn;
      RelativeLayout rlBtn = (RelativeLayout) rootView.findViewById(id);
      if (rlBtn == null) {
        break missingId;
      }

      id = R.id.scanadonetext;
      TextView scanadonetext = (TextView) rootView.findViewById(id);
      if (scanadonetext == null) {
        break missingId;
      }

      id = R.id.thumbNailsView;
      // The list view is bound as found; its adapter and layout manager are left for the caller to
      // set.
      RecyclerView thumbNailsView = (RecyclerView) rootView.findViewById(id);
      if (thumbNailsView == null) {
        break missingId;
      }

      id = R.id.thumbs_container;
      LinearLayout thumbsContainer = (LinearLayout) rootView.findViewById(id);
      if (thumbsContainer == null) {
        break missingId;
      }

      id = R.id.tvChooseGallery;
      TextView tvChooseGallery = (TextView) rootView.findViewById(id);
      if (tvChooseGallery == null) {
        break missingId;
      }

      id = R.id.tv_document_name;
      TextView tvDocumentName = (TextView) rootView.findViewById(id);
      if (tvDocumentName == null) {
        break missingId;
      }

      id = R.id.tvFlameApps;
      TextView tvFlameApps = (TextView) rootView.findViewById(id);
      if (tvFlameApps == null) {
        break missingId;
      }

      id = R.id.tvUseCamera;
      TextView tvUseCamera = (TextView) rootView.findViewById(id);
      if (tvUseCamera == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups returned non-null. The root is cast to
      // ConstraintLayout, and that cast fails if the layout's root has another type.
      return new FragmentDefaultBinding((ConstraintLayout) rootView, btnDone, clearText, ivCamera,
          ivGallery, parentLayout, rlBtn, scanadonetext, thumbNailsView, thumbsContainer,
          tvChooseGallery, tvDocumentName, tvFlameApps, tvUseCamera);
    }
    // id holds the id whose lookup failed, so the message names exactly that missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
