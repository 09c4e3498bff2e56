/*
 * Gives typed, direct access to the views of the activity_imobi_draw layout: a ConstraintLayout
 * root, a LinearLayout named canvas, an ImageView and two FloatingActionButtons. Callers get an
 * instance from inflate, which creates the view tree and hands its root to bind, or they call bind
 * on a root they already hold. bind looks up each required child by ID and either builds the
 * binding or throws, so a returned instance never has a null field.
 */
package com.rendatec.imobs.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.rendatec.imobs.core.R;

public final class ActivityImobiDrawBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout canvas;

  @NonNull
  public final ImageView fabBack;

  @NonNull
  public final FloatingActionButton fabDone;

  @NonNull
  public final FloatingActionButton fabReset;

  @NonNull
  public final TextView titile;

  /**
   * Private, so instances come only from bind, which passes views it has already checked for null.
   */
  private ActivityImobiDrawBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout canvas,
      @NonNull ImageView fabBack, @NonNull FloatingActionButton fabDone,
      @NonNull FloatingActionButton fabReset, @NonNull TextView titile) {
    this.rootView = rootView;
    this.canvas = canvas;
    this.fabBack = fabBack;
    this.fabDone = fabDone;
    this.fabReset = fabReset;
    this.titile = titile;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityImobiDrawBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root is inflated without layout params from any container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityImobiDrawBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation is asked not to attach even when attaching is wanted, so the parent here only
    // supplies layout params and the addView below does the attaching. A true attachToParent with
    // a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_imobi_draw, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityImobiDrawBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // id is set before each lookup so that after a break it still names the first missing view
      // in this order; for example, if canvas is found but fab_back is not, id stays
      // R.id.fab_back.
      id = R.id.canvas;
      LinearLayout canvas = rootView.findViewById(id);
      if (canvas == null) {
        break missingId;
      }

      id = R.id.fab_back;
      ImageView fabBack = rootView.findViewById(id);
      if (fabBack == null) {
        break missingId;
      }

      id = R.id.fab_done;
      FloatingActionButton fabDone = rootView.findViewById(id);
      if (fabDone == null) {
        break missingId;
      }

      id = R.id.fab_reset;
      FloatingActionButton fabReset = rootView.findViewById(id);
      if (fabReset == null) {
        break missingId;
      }

      id = R.id.titile;
      TextView titile = rootView.findViewById(id);
      if (titile == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root passed in is not a ConstraintLayout.
      return new ActivityImobiDrawBinding((ConstraintLayout) rootView, canvas, fabBack, fabDone,
          fabReset, titile);
    }
    // getResourceName turns the int ID into its full package:type/entry name so the message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
