/*
 * Wraps the imobi_menu layout, whose root is a single TextView with no bound children. inflate
 * delegates to bind, which checks and casts that root.
 */
package com.rendatec.imobs.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.rendatec.imobs.core.R;

public final class ImobiMenuBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private ImobiMenuBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ImobiMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImobiMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Unattached inflation returns the TextView itself. addView attaches it when asked and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.imobi_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImobiMenuBinding bind(@NonNull View rootView) {
    // Casting null would pass, so this check keeps the holder from storing a null root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the layout root is not a TextView.
    return new ImobiMenuBinding((TextView) rootView);
  }
}
