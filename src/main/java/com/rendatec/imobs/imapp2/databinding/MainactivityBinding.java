/*
 * Holds typed references to the views of the mainactivity layout, so callers avoid repeated id
 * lookups. Callers get an instance from inflate, which inflates the layout and hands its root to
 * bind, or they call bind directly on an existing view tree. bind looks up each of the eleven
 * child views by id and fails fast if any of them is absent. The root view is kept private and
 * returned by getRoot, while the children are exposed as final public fields.
 */
package com.rendatec.imobs.imapp2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.rendatec.imobs.imapp2.R;

public final class MainactivityBinding implements ViewBinding {
  /**
   * Root of the inflated layout. bind casts the passed view to this type, so the layout's root
   * must be a RelativeLayout or a ClassCastException is thrown.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView allowSettings;

  @NonNull
  public final Button btnRetry;

  @NonNull
  public final ImageView imageView1;

  @NonNull
  public final ImageView mainBg;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final FrameLayout rootContainer;

  @NonNull
  public final RelativeLayout rootLoading;

  @NonNull
  public final TextView tvVersion;

  @NonNull
  public final TextView txtImapp;

  @NonNull
  public final TextView txtMessage;

  @NonNull
  public final TextView txtPowered;

  private MainactivityBinding(@NonNull RelativeLayout rootView, @NonNull TextView allowSettings,
      @NonNull Button btnRetry, @NonNull ImageView imageView1, @NonNull ImageView mainBg,
      @NonNull ProgressBar progressBar, @NonNull FrameLayout rootContainer,
      @NonNull RelativeLayout rootLoading, @NonNull TextView tvVersion, @NonNull TextView txtImapp,
      @NonNull TextView txtMessage, @NonNull TextView txtPowered) {
    this.rootView = rootView;
    this.allowSettings = allowSettings;
    this.btnRetry = btnRetry;
    this.imageView1 = imageView1;
    this.mainBg = mainBg;
    this.progressBar = progressBar;
    this.rootContainer = rootContainer;
    this.rootLoading = rootLoading;
    this.tvVersion = tvVersion;
    this.txtImapp = txtImapp;
    this.txtMessage = txtMessage;
    this.txtPowered = txtPowered;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainactivityBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root is created detached, and the caller must add getRoot() to a view
    // hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainactivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached and then added by hand, so passing attachToParent
    // true needs a non-null parent or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.mainactivity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainactivityBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its id.
    int id;
    // Each lookup first stores its id in id, so breaking out of this block leaves id naming the
    // first missing view. Lookups run in field order and stop at the first miss; for example, if
    // btnRetry is absent, the later ids are never searched.
    missingId: {
      id = R.id.allow_settings;
      TextView allowSettings = rootView.findViewById(id);
      if (allowSettings == null) {
        break missingId;
      }

      id = R.id.btnRetry;
      Button btnRetry = rootView.findViewById(id);
      if (btnRetry == null) {
        break missingId;
      }

      id = R.id.imageView1;
      ImageView imageView1 = rootView.findViewById(id);
      if (imageView1 == null) {
        break missingId;
      }

      id = R.id.main_bg;
      ImageView mainBg = rootView.findViewById(id);
      if (mainBg == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.root_container;
      FrameLayout rootContainer = rootView.findViewById(id);
      if (rootContainer == null) {
        break missingId;
      }

      id = R.id.root_loading;
      RelativeLayout rootLoading = rootView.findViewById(id);
      if (rootLoading == null) {
        break missingId;
      }

      id = R.id.tvVersion;
      TextView tvVersion = rootView.findViewById(id);
      if (tvVersion == null) {
        break missingId;
      }

      id = R.id.txt_imapp;
      TextView txtImapp = rootView.findViewById(id);
      if (txtImapp == null) {
        break missingId;
      }

      id = R.id.txtMessage;
      TextView txtMessage = rootView.findViewById(id);
      if (txtMessage == null) {
        break missingId;
      }

      id = R.id.txt_Powered;
      TextView txtPowered = rootView.findViewById(id);
      if (txtPowered == null) {
        break missingId;
      }

      // This line is reached only when all eleven lookups succeeded, so every field of the binding
      // is non-null.
      return new MainactivityBinding((RelativeLayout) rootView, allowSettings, btnRetry, imageView1,
          mainBg, progressBar, rootContainer, rootLoading, tvVersion, txtImapp, txtMessage,
          txtPowered);
    }
    // getResourceName turns the numeric id into its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
