/*
 * Binds the activity_video_preview layout, resolving a controller ImageView, two TextViews and a
 * VideoView beneath a RelativeLayout root. Both inflate overloads end in bind, which can also be
 * used on a tree inflated elsewhere. bind returns a binding only when all four IDs are present.
 * The lookup order decides which missing view is reported when several are absent.
 */
package com.rendatec.imobs.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.rendatec.imobs.core.R;

public final class ActivityVideoPreviewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivVideoController;

  @NonNull
  public final TextView tvVideoResolution;

  @NonNull
  public final TextView tvVideoSize;

  @NonNull
  public final VideoView videoview;

  private ActivityVideoPreviewBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView ivVideoController, @NonNull TextView tvVideoResolution,
      @NonNull TextView tvVideoSize, @NonNull VideoView videoview) {
    this.rootView = rootView;
    this.ivVideoController = ivVideoController;
    this.tvVideoResolution = tvVideoResolution;
    this.tvVideoSize = tvVideoSize;
    this.videoview = videoview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVideoPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVideoPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false lets the parent provide layout parameters without attaching. Attachment
    // happens in the next step, and only when requested.
    View root = inflater.inflate(R.layout.activity_video_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVideoPreviewBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its ID.
    int id;
    // Lookups run in a fixed order: iv_video_controller, tvVideoResolution, tvVideoSize, then
    // videoview. If both tvVideoSize and videoview are missing, only tvVideoSize is reported,
    // because the block exits at the first null.
    missingId: {
      id = R.id.iv_video_controller;
      ImageView ivVideoController = (ImageView) rootView.findViewById(id);
      if (ivVideoController == null) {
        break missingId;
      }

      id = R.id.tvVideoResolution;
      TextView tvVideoResolution = (TextView) rootView.findViewById(id);
      if (tvVideoResolution == null) {
        break missingId;
      }

      id = R.id.tvVideoSize;
      TextView tvVideoSize = (TextView) rootView.findViewById(id);
      if (tvVideoSize == null) {
        break missingId;
      }

      id = R.id.videoview;
      VideoView videoview = (VideoView) rootView.findViewById(id);
      if (videoview == null) {
        break missingId;
      }

      // The root cast is unchecked until here, so a root that is not a RelativeLayout throws
      // ClassCastException only after all four children are found.
      return new ActivityVideoPreviewBinding((RelativeLayout) rootView, ivVideoController,
          tvVideoResolution, tvVideoSize, videoview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
