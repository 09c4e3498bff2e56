/*
 * Binds the activity_settings_downloader layout, which exposes only its RelativeLayout root.
 * inflate builds the view tree, optionally adds it to a parent, and hands it to bind, which wraps
 * the root without looking up any child views.
 */
package com.rendatec.imobs.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.rendatec.imobs.core.R;

import java.util.Objects;

public final class ActivitySettingsDownloaderBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private ActivitySettingsDownloaderBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsDownloaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsDownloaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false so the parent only supplies layout parameters. Attaching
    // is done explicitly below, so a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_settings_downloader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsDownloaderBinding bind(@NonNull View rootView) {
    // Fails at once with a NullPointerException whose message is rootView. The cast below throws
    // ClassCastException if the root is not a RelativeLayout.
    Objects.requireNonNull(rootView, "rootView");
    return new ActivitySettingsDownloaderBinding((RelativeLayout) rootView);
  }
}
