/*
 * Gives typed access to the activity_imobi_iconmenu layout: a RelativeLayout root holding an
 * ImageView, a nested RelativeLayout called rlicon and five TextViews. inflate produces the view
 * tree and delegates to bind. bind finds each of the seven children by ID, throws a
 * NullPointerException naming the first one that is absent, and otherwise returns an object whose
 * public fields point straight at them. Because findViewById searches the root and all its
 * descendants, each child may sit at any depth below the root.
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

public final class ActivityImobiIconmenuBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imgMenu;

  @NonNull
  public final RelativeLayout rlicon;

  @NonNull
  public final TextView tvbl;

  @NonNull
  public final TextView tvbr;

  @NonNull
  public final TextView tvtl;

  @NonNull
  public final TextView tvtr;

  @NonNull
  public final TextView txtname;

  /**
   * Private, so only bind creates instances, and every argument it passes has already passed a
   * null check.
   */
  private ActivityImobiIconmenuBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView imgMenu, @NonNull RelativeLayout rlicon, @NonNull TextView tvbl,
      @NonNull TextView tvbr, @NonNull TextView tvtl, @NonNull TextView tvtr,
      @NonNull TextView txtname) {
    this.rootView = rootView;
    this.imgMenu = imgMenu;
    this.rlicon = rlicon;
    this.tvbl = tvbl;
    this.tvbr = tvbr;
    this.tvtl = tvtl;
    this.tvtr = tvtr;
    this.txtname = txtname;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityImobiIconmenuBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityImobiIconmenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only supplies layout params during inflation. The separate addView
    // call does the attaching, so a null parent with attachToParent true throws there.
    View root = inflater.inflate(R.layout.activity_imobi_iconmenu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityImobiIconmenuBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Lookups run in a fixed order, and id is updated before each one, so the error reports only
      // the first missing view. For example, a layout lacking both tvbr and txtname is reported as
      // missing tvbr.
      id = R.id.imgMenu;
      ImageView imgMenu = rootView.findViewById(id);
      if (imgMenu == null) {
        break missingId;
      }

      id = R.id.rlicon;
      RelativeLayout rlicon = rootView.findViewById(id);
      if (rlicon == null) {
        break missingId;
      }

      id = R.id.tvbl;
      TextView tvbl = rootView.findViewById(id);
      if (tvbl == null) {
        break missingId;
      }

      id = R.id.tvbr;
      TextView tvbr = rootView.findViewById(id);
      if (tvbr == null) {
        break missingId;
      }

      id = R.id.tvtl;
      TextView tvtl = rootView.findViewById(id);
      if (tvtl == null) {
        break missingId;
      }

      id = R.id.tvtr;
      TextView tvtr = rootView.findViewById(id);
      if (tvtr == null) {
        break missingId;
      }

      id = R.id.txtname;
      TextView txtname = rootView.findViewById(id);
      if (txtname == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a RelativeLayout.
      return new ActivityImobiIconmenuBinding((RelativeLayout) rootView, imgMenu, rlicon, tvbl,
          tvbr, tvtl, tvtr, txtname);
    }
    // The int ID is resolved to its resource name so the exception message names the view rather
    // than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
