/*
 * Binds the RelativeLayout root of R.layout.search_imobi_iconmenu to seven children: imgMenu,
 * rlicon, the four TextViews tvbl, tvbr, tvtl and tvtr, and txtname. The two inflate overloads
 * inflate the layout and hand the result to bind, the single place where views are resolved. bind
 * looks each child up by id in the order the fields are declared. It either returns a fully
 * populated instance or throws, so no instance ever has a null field.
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

public final class SearchImobiIconmenuBinding implements ViewBinding {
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

  private SearchImobiIconmenuBinding(@NonNull RelativeLayout rootView, @NonNull ImageView imgMenu,
      @NonNull RelativeLayout rlicon, @NonNull TextView tvbl, @NonNull TextView tvbr,
      @NonNull TextView tvtl, @NonNull TextView tvtr, @NonNull TextView txtname) {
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
  public static SearchImobiIconmenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchImobiIconmenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params during inflation. Attaching is done on the next line, so
    // root stays the layout's top view. When attachToParent is true, parent cannot be null.
    View root = inflater.inflate(R.layout.search_imobi_iconmenu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchImobiIconmenuBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Seven lookups run in sequence, and each null breaks out with id set to the missing view. For
    // example, if tvtl is absent, imgMenu, rlicon, tvbl and tvbr succeed, the fifth lookup fails
    // and the message names tvtl.
    missingId: {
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

      // All seven views were found at this point, but the root must still be a RelativeLayout for
      // the cast to succeed.
      return new SearchImobiIconmenuBinding((RelativeLayout) rootView, imgMenu, rlicon, tvbl, tvbr,
          tvtl, tvtr, txtname);
    }
    // getResourceName gives the full resource name of id for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
