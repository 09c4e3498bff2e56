/*
 * Binds the lottie_error layout, a LinearLayout root holding a Button, a LottieAnimationView from
 * the Lottie library and a TextView. inflate creates the tree, and bind resolves the three
 * children by id, in order, before building the holder. The first id not found makes bind throw a
 * NullPointerException naming that id.
 */
package com.rendatec.imobs.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.rendatec.imobs.core.R;

/**
 * <strong>Wrapper for LinearLayout layout file:
 * <em>lottie_error</em></strong>
 */
public final class LottieErrorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonBack;

  /**
   * findViewById is generic, so the assignment in bind casts to LottieAnimationView; a view with
   * this id but of another class throws ClassCastException.
   */
  @NonNull
  public final LottieAnimationView errorAnimationview;

  @NonNull
  public final TextView errorMessage;

  /**
   * Private; bind supplies all four arguments after its checks.
   */
  private LottieErrorBinding(@NonNull LinearLayout rootView, @NonNull Button buttonBack,
      @NonNull LottieAnimationView errorAnimationview, @NonNull TextView errorMessage) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.errorAnimationview = errorAnimationview;
    this.errorMessage = errorMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LottieErrorBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, so the result is a detached root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LottieErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent shapes layout parameters only; attaching happens below and requires a non-null parent
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.lottie_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LottieErrorBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view id so the exception can name the missing view.
    int id;
    // Order is button_back, error_animationview, error_message; for example, a tree with only
    // button_back present reports error_animationview.
    missingId: {
      id = R.id.button_back;
      Button buttonBack = rootView.findViewById(id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.error_animationview;
      LottieAnimationView errorAnimationview = rootView.findViewById(id);
      if (errorAnimationview == null) {
        break missingId;
      }

      id = R.id.error_message;
      TextView errorMessage = rootView.findViewById(id);
      if (errorMessage == null) {
        break missingId;
      }

      return new LottieErrorBinding((LinearLayout) rootView, buttonBack, errorAnimationview,
          errorMessage);
    }
    // id holds the failing lookup's id when this line runs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
