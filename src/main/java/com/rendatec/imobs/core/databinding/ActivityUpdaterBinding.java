/*
 * Binds the activity_updater layout by resolving two buttons, a progress bar, a nested progress
 * container and two text views under a RelativeLayout root, and storing them in final fields.
 * inflate builds the tree and passes it to bind. Callers then reach the views through these fields
 * rather than through repeated lookups, and reach the whole tree through getRoot. If the layout
 * lacks any of the six IDs, bind throws rather than returning a partial binding.
 */
package com.rendatec.imobs.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.rendatec.imobs.core.R;

public final class ActivityUpdaterBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnUpdate;

  @NonNull
  public final Button btndownload;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RelativeLayout rlProgress;

  @NonNull
  public final TextView txtMessage;

  @NonNull
  public final TextView txtProgress;

  private ActivityUpdaterBinding(@NonNull RelativeLayout rootView, @NonNull Button btnUpdate,
      @NonNull Button btndownload, @NonNull ProgressBar progressBar,
      @NonNull RelativeLayout rlProgress, @NonNull TextView txtMessage,
      @NonNull TextView txtProgress) {
    this.rootView = rootView;
    this.btnUpdate = btnUpdate;
    this.btndownload = btndownload;
    this.progressBar = progressBar;
    this.rlProgress = rlProgress;
    this.txtMessage = txtMessage;
    this.txtProgress = txtProgress;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUpdaterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUpdaterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself. With attachToParent true the parent must be
    // non-null, since addView is called on it directly.
    View root = inflater.inflate(R.layout.activity_updater, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUpdaterBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its ID.
    int id;
    // Each lookup stores its ID in id before searching, so a break leaves id holding the ID that
    // was not found. For example, if btndownload is absent, id equals R.id.btndownload and the
    // btnUpdate already found is discarded.
    missingId: {
      id = R.id.btnUpdate;
      Button btnUpdate = (Button) rootView.findViewById(id);
      if (btnUpdate == null) {
        break missingId;
      }

      id = R.id.btndownload;
      Button btndownload = (Button) rootView.findViewById(id);
      if (btndownload == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = (ProgressBar) rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rlProgress;
      RelativeLayout rlProgress = (RelativeLayout) rootView.findViewById(id);
      if (rlProgress == null) {
        break missingId;
      }

      id = R.id.txtMessage;
      TextView txtMessage = (TextView) rootView.findViewById(id);
      if (txtMessage == null) {
        break missingId;
      }

      id = R.id.txtProgress;
      TextView txtProgress = (TextView) rootView.findViewById(id);
      if (txtProgress == null) {
        break missingId;
      }

      return new ActivityUpdaterBinding((RelativeLayout) rootView, btnUpdate, btndownload,
          progressBar, rlProgress, txtMessage, txtProgress);
    }
    // Turns the numeric ID into its resource name for the exception message, so the report names
    // the view rather than giving a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
