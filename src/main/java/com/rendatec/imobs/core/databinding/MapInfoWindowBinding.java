/*
 * Binds the map_info_window layout, a LinearLayout root with one TextView, snippet. inflate
 * creates the tree and bind looks up snippet by id. bind returns a holder, or throws a
 * NullPointerException naming the id when it is absent.
 */
package com.rendatec.imobs.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.rendatec.imobs.core.R;

/**
 * <strong>Wrapper for LinearLayout layout file:
 * <em>map_info_window</em></strong>
 */
public final class MapInfoWindowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView snippet;

  /**
   * Private; bind is the only caller.
   */
  private MapInfoWindowBinding(@NonNull LinearLayout rootView, @NonNull TextView snippet) {
    this.rootView = rootView;
    this.snippet = snippet;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MapInfoWindowBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapInfoWindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used for layout parameters; attaching is the explicit step below, which requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.map_info_window, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapInfoWindowBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view id so the exception can name the missing view.
    int id;
    // With a single lookup, snippet is the only id the failure message can name.
    missingId: {
      id = R.id.snippet;
      TextView snippet = rootView.findViewById(id);
      if (snippet == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here.
      return new MapInfoWindowBinding((LinearLayout) rootView, snippet);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
