/*
 * Binds the mapview_layout layout, whose RelativeLayout root is exposed both through getRoot and
 * as container, plus one ImageView found by the id imageMap. inflate creates the tree and bind
 * resolves imageMap, throwing a NullPointerException that names the id when it is absent.
 */
package com.rendatec.imobs.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.rendatec.imobs.core.R;

/**
 * <strong>Wrapper for RelativeLayout layout file:
 * <em>mapview_layout</em></strong>
 */
public final class MapviewLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The same object as rootView; bind sets it from the root, not from an id lookup.
   */
  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final ImageView imageMap;

  private MapviewLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout container, @NonNull ImageView imageMap) {
    this.rootView = rootView;
    this.container = container;
    this.imageMap = imageMap;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MapviewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapviewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout parameters only; the explicit addView below requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.mapview_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapviewLayoutBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view id so the exception can name the missing view.
    int id;
    missingId: {
      // The cast comes first, so a root that is not a RelativeLayout throws ClassCastException
      // before imageMap is looked up.
      RelativeLayout relativeLayout = (RelativeLayout) rootView;

      id = R.id.imageMap;
      ImageView imageMap = rootView.findViewById(id);
      if (imageMap == null) {
        break missingId;
      }

      return new MapviewLayoutBinding((RelativeLayout) rootView, relativeLayout, imageMap);
    }
    // imageMap is the only lookup that can fail, so id here is always R.id.imageMap.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
