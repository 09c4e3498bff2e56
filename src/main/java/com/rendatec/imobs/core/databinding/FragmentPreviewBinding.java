/*
 * Binds a layout whose root is a FrameLayout and whose single required child is a ViewPager,
 * exposing that pager as a final field. inflate inflates the layout and then calls bind. bind
 * finds the pager by id and throws with the id's resource name if it is absent.
 */
package com.rendatec.imobs.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.rendatec.imobs.core.R;

public final class FragmentPreviewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ViewPager imgPreviews;

  private FragmentPreviewBinding(@NonNull FrameLayout rootView, @NonNull ViewPager imgPreviews) {
    this.rootView = rootView;
    this.imgPreviews = imgPreviews;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching; the view is added to parent only when attachToParent is true,
    // which then requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPreviewBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block with one lookup: a null result breaks out to the throw below, otherwise the
    // binding is returned from inside.
    missingId: {
      id = R.id.img_previews;
      ViewPager imgPreviews = (ViewPager) rootView.findViewById(id);
      if (imgPreviews == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout's root is not a FrameLayout.
      return new FragmentPreviewBinding((FrameLayout) rootView, imgPreviews);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
