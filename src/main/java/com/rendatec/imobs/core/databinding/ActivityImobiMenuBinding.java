/*
 * Gives typed access to the activity_imobi_menu layout: a RelativeLayout root with one ImageView
 * and two TextViews. inflate creates the root and passes it to bind. bind checks the three IDs in
 * order, throws a NullPointerException naming the first one that is missing, and otherwise returns
 * direct references to all three views.
 */
package com.rendatec.imobs.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.rendatec.imobs.core.R;

public final class ActivityImobiMenuBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imgMenu;

  @NonNull
  public final TextView txtmenusub;

  @NonNull
  public final TextView txtname;

  /**
   * Private, so bind is the only source of instances, and it passes only views it has found.
   */
  private ActivityImobiMenuBinding(@NonNull RelativeLayout rootView, @NonNull ImageView imgMenu,
      @NonNull TextView txtmenusub, @NonNull TextView txtname) {
    this.rootView = rootView;
    this.imgMenu = imgMenu;
    this.txtmenusub = txtmenusub;
    this.txtname = txtname;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityImobiMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityImobiMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; addView below does the attaching. A null parent with
    // attachToParent true fails there.
    View root = inflater.inflate(R.layout.activity_imobi_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityImobiMenuBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // id is assigned before each lookup so that a break leaves it on the view that was not
      // found; for example, if imgMenu is found but txtmenusub is not, the message names
      // txtmenusub.
      id = R.id.imgMenu;
      ImageView imgMenu = rootView.findViewById(id);
      if (imgMenu == null) {
        break missingId;
      }

      id = R.id.txtmenusub;
      TextView txtmenusub = rootView.findViewById(id);
      if (txtmenusub == null) {
        break missingId;
      }

      id = R.id.txtname;
      TextView txtname = rootView.findViewById(id);
      if (txtname == null) {
        break missingId;
      }

      // ClassCastException if the root is not a RelativeLayout.
      return new ActivityImobiMenuBinding((RelativeLayout) rootView, imgMenu, txtmenusub, txtname);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
