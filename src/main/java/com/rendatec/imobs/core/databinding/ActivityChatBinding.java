/*
 * Binds the activity_chat layout, a ConstraintLayout root containing one RecyclerView. inflate
 * creates the tree and passes it to bind. bind finds the RecyclerView by ID and fails fast if it
 * is absent, so the field is filled whenever construction succeeds.
 */
package com.rendatec.imobs.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.rendatec.imobs.core.R;

public final class ActivityChatBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView chatHome;

  /**
   * Private, so chatHome has always passed the null check in bind before it reaches this
   * constructor.
   */
  private ActivityChatBinding(@NonNull ConstraintLayout rootView, @NonNull RecyclerView chatHome) {
    this.rootView = rootView;
    this.chatHome = chatHome;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; addView attaches separately and needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChatBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing ID is reported.
    int id;
    missingId: {
      id = R.id.chatHome;
      RecyclerView chatHome = rootView.findViewById(id);
      if (chatHome == null) {
        break missingId;
      }

      // The root cast comes after the lookup, so a non-ConstraintLayout root is reported as
      // ClassCastException, not as a missing view.
      return new ActivityChatBinding((ConstraintLayout) rootView, chatHome);
    }
    // With a single lookup, this message can only name the chatHome ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
