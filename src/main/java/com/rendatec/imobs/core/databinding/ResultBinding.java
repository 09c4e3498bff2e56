/*
 * Holds the LinearLayout root of R.layout.result together with its two TextViews, word and
 * definition. The inflate overloads inflate the layout and then call bind. bind finds both
 * TextViews by id beneath the given root and throws a NullPointerException naming the first absent
 * one.
 */
package com.rendatec.imobs.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.rendatec.imobs.core.R;

public final class ResultBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView definition;

  @NonNull
  public final TextView word;

  private ResultBinding(@NonNull LinearLayout rootView, @NonNull TextView definition,
      @NonNull TextView word) {
    this.rootView = rootView;
    this.definition = definition;
    this.word = word;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ResultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ResultBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // When attachToParent is false, the returned view is not added anywhere, and the caller must
    // add getRoot() itself.
    View root = inflater.inflate(R.layout.result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ResultBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // definition is checked before word, so when both are missing the message names definition.
    missingId: {
      id = R.id.definition;
      TextView definition = rootView.findViewById(id);
      if (definition == null) {
        break missingId;
      }

      id = R.id.word;
      TextView word = rootView.findViewById(id);
      if (word == null) {
        break missingId;
      }

      // The root must be a LinearLayout or this cast throws ClassCastException.
      return new ResultBinding((LinearLayout) rootView, definition, word);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
