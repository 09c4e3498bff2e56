/*
 * Binds a layout whose root is a CoordinatorLayout and whose one required child is a LinearLayout,
 * exposing that child as a final field. inflate inflates the layout and calls bind on the result.
 * bind finds the child by id and throws with its resource name if it is missing.
 */
package com.rendatec.imobs.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.rendatec.imobs.core.R;

public final class FragmentTwoFactorAuthBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout layoutWeb;

  private FragmentTwoFactorAuthBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout layoutWeb) {
    this.rootView = rootView;
    this.layoutWeb = layoutWeb;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTwoFactorAuthBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTwoFactorAuthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, then added to parent only when attachToParent is true; that case needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_two_factor_auth, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTwoFactorAuthBinding bind(@NonNull View rootView) {
    int id;
    // A single lookup: a null result breaks out to the throw, and success returns from inside the
    // block.
    missingId: {
      id = R.id.layout_web;
      LinearLayout layoutWeb = (LinearLayout) rootView.findViewById(id);
      if (layoutWeb == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout's root is not a CoordinatorLayout.
      return new FragmentTwoFactorAuthBinding((CoordinatorLayout) rootView, layoutWeb);
    }
    // getResourceName turns the failed id into its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
