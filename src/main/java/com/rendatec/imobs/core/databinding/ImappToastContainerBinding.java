/*
 * Inflates or binds imapp_toast_container into a holder of typed references: the LinearLayout
 * root, a TextView and an ImageView. The inflate overloads feed bind, which casts the root first,
 * then resolves text and ticon by ID and throws on the first one absent.
 */
package com.rendatec.imobs.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.rendatec.imobs.core.R;

public final class ImappToastContainerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds the root itself rather than a looked-up child, so it is the object getRoot() returns.
   */
  @NonNull
  public final LinearLayout customToastContainer;

  @NonNull
  public final TextView text;

  @NonNull
  public final ImageView ticon;

  private ImappToastContainerBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout customToastContainer, @NonNull TextView text,
      @NonNull ImageView ticon) {
    this.rootView = rootView;
    this.customToastContainer = customToastContainer;
    this.text = text;
    this.ticon = ticon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImappToastContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImappToastContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching in the inflater keeps the return value the layout root. addView does the
    // attaching and needs a non-null parent.
    View root = inflater.inflate(R.layout.imapp_toast_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImappToastContainerBinding bind(@NonNull View rootView) {
    // Each lookup stores its ID first, so a missing view can be named in the exception.
    int id;
    missingId: {
      // The cast comes before both lookups, so a root that is not a LinearLayout throws
      // ClassCastException before any missing child is reported.
      LinearLayout customToastContainer = (LinearLayout) rootView;

      id = R.id.text;
      TextView text = rootView.findViewById(id);
      if (text == null) {
        break missingId;
      }

      id = R.id.ticon;
      ImageView ticon = rootView.findViewById(id);
      if (ticon == null) {
        break missingId;
      }

      return new ImappToastContainerBinding((LinearLayout) rootView, customToastContainer, text,
          ticon);
    }
    // Reached only by a break. With text present and ticon absent, id is R.id.ticon and the
    // message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
