/*
 * Binds R.layout.search_menu to imgMenu, lltxt, txtdate, txtmenusub and txtname; its
 * RelativeLayout root also serves as the rlmenu field. The inflate overloads create the tree and
 * call bind. bind finds the five children by id in order and takes rlmenu from the root without a
 * lookup. It throws naming the first missing id.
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
import androidx.viewbinding.ViewBinding;

import com.rendatec.imobs.core.R;

public final class SearchMenuBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imgMenu;

  @NonNull
  public final LinearLayout lltxt;

  /**
   * Holds the same object as rootView, so changes made through rlmenu apply to the root returned
   * by getRoot.
   */
  @NonNull
  public final RelativeLayout rlmenu;

  @NonNull
  public final TextView txtdate;

  @NonNull
  public final TextView txtmenusub;

  @NonNull
  public final TextView txtname;

  private SearchMenuBinding(@NonNull RelativeLayout rootView, @NonNull ImageView imgMenu,
      @NonNull LinearLayout lltxt, @NonNull RelativeLayout rlmenu, @NonNull TextView txtdate,
      @NonNull TextView txtmenusub, @NonNull TextView txtname) {
    this.rootView = rootView;
    this.imgMenu = imgMenu;
    this.lltxt = lltxt;
    this.rlmenu = rlmenu;
    this.txtdate = txtdate;
    this.txtmenusub = txtmenusub;
    this.txtname = txtname;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.search_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchMenuBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A null from any lookup breaks out with id left at that view. For example, if lltxt is
    // missing, imgMenu succeeds and the exception names lltxt.
    missingId: {
      id = R.id.imgMenu;
      ImageView imgMenu = rootView.findViewById(id);
      if (imgMenu == null) {
        break missingId;
      }

      id = R.id.lltxt;
      LinearLayout lltxt = rootView.findViewById(id);
      if (lltxt == null) {
        break missingId;
      }

      // rlmenu needs no lookup because it is the root. This cast runs before the text views are
      // checked, so a root that is not a RelativeLayout fails with ClassCastException even if
      // later views are missing.
      RelativeLayout rlmenu = (RelativeLayout) rootView;

      id = R.id.txtdate;
      TextView txtdate = rootView.findViewById(id);
      if (txtdate == null) {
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

      return new SearchMenuBinding((RelativeLayout) rootView, imgMenu, lltxt, rlmenu, txtdate,
          txtmenusub, txtname);
    }
    // id still holds the value set just before the failing lookup, because the rlmenu step does
    // not change it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
