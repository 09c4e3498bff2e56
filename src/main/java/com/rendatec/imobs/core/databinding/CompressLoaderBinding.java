/*
 * Binds the compress_loader layout, a CardView root holding a Lottie animation view plus message
 * and progress TextViews. inflate produces the tree and delegates to bind, which resolves the
 * three children in order. bind builds the binding only when each child is found; otherwise it
 * throws with the name of the first missing ID.
 */
package com.rendatec.imobs.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.rendatec.imobs.core.R;

public final class CompressLoaderBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final LottieAnimationView progressLottie;

  @NonNull
  public final TextView tvMessage;

  @NonNull
  public final TextView tvProgress;

  private CompressLoaderBinding(@NonNull CardView rootView,
      @NonNull LottieAnimationView progressLottie, @NonNull TextView tvMessage,
      @NonNull TextView tvProgress) {
    this.rootView = rootView;
    this.progressLottie = progressLottie;
    this.tvMessage = tvMessage;
    this.tvProgress = tvProgress;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CompressLoaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CompressLoaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation. When attachToParent is true, the parent must be non-null for the addView
    // call.
    View root = inflater.inflate(R.layout.compress_loader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CompressLoaderBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its ID.
    int id;
    // progressLottie is searched first, so when it and tvProgress are both absent, only
    // progressLottie is reported.
    missingId: {
      id = R.id.progressLottie;
      LottieAnimationView progressLottie = (LottieAnimationView) rootView.findViewById(id);
      if (progressLottie == null) {
        break missingId;
      }

      id = R.id.tvMessage;
      TextView tvMessage = (TextView) rootView.findViewById(id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.tvProgress;
      TextView tvProgress = (TextView) rootView.findViewById(id);
      if (tvProgress == null) {
        break missingId;
      }

      // The CardView cast is the last check, so a root of another type throws ClassCastException
      // only after all three children resolve.
      return new CompressLoaderBinding((CardView) rootView, progressLottie, tvMessage, tvProgress);
    }
    // getResourceName maps id to its resource name so the exception identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
