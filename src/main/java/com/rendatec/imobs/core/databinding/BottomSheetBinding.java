/*
 * Binds the bottom_sheet layout: a ConstraintLayout root with a nested bottom_sheet container, a
 * swipe image and label, title, body, positive and negative text views, and a plain View used as
 * the title line. inflate creates the tree and defers to bind, which resolves the eight children
 * in a fixed order. bind returns a binding only when all of them are present. A missing ID ends
 * the search at that point and raises a NullPointerException naming it.
 */
package com.rendatec.imobs.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.rendatec.imobs.core.R;

public final class BottomSheetBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Looked up by the bottom_sheet ID under the root, not taken from the root itself.
   */
  @NonNull
  public final ConstraintLayout bottomSheet;

  @NonNull
  public final ImageView imgSwipe;

  @NonNull
  public final TextView textBody;

  @NonNull
  public final TextView textNegativeText;

  @NonNull
  public final TextView textPositiveText;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final TextView txtSwipe;

  /**
   * Typed as a plain View, so any widget with the v_title_line ID satisfies the binding.
   */
  @NonNull
  public final View vTitleLine;

  private BottomSheetBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout bottomSheet, @NonNull ImageView imgSwipe,
      @NonNull TextView textBody, @NonNull TextView textNegativeText,
      @NonNull TextView textPositiveText, @NonNull TextView textTitle, @NonNull TextView txtSwipe,
      @NonNull View vTitleLine) {
    this.rootView = rootView;
    this.bottomSheet = bottomSheet;
    this.imgSwipe = imgSwipe;
    this.textBody = textBody;
    this.textNegativeText = textNegativeText;
    this.textPositiveText = textPositiveText;
    this.textTitle = textTitle;
    this.txtSwipe = txtSwipe;
    this.vTitleLine = vTitleLine;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached. With attachToParent true, parent must be non-null, since it receives
    // addView directly.
    View root = inflater.inflate(R.layout.bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its ID.
    int id;
    // The order is bottom_sheet, img_swipe, text_body, text_negativeText, text_positiveText,
    // text_title, txt_swipe, then v_title_line. If text_body and txt_swipe are both missing, the
    // message names text_body.
    missingId: {
      id = R.id.bottom_sheet;
      ConstraintLayout bottomSheet = (ConstraintLayout) rootView.findViewById(id);
      if (bottomSheet == null) {
        break missingId;
      }

      id = R.id.img_swipe;
      ImageView imgSwipe = (ImageView) rootView.findViewById(id);
      if (imgSwipe == null) {
        break missingId;
      }

      id = R.id.text_body;
      TextView textBody = (TextView) rootView.findViewById(id);
      if (textBody == null) {
        break missingId;
      }

      id = R.id.text_negativeText;
      TextView textNegativeText = (TextView) rootView.findViewById(id);
      if (textNegativeText == null) {
        break missingId;
      }

      id = R.id.text_positiveText;
      TextView textPositiveText = (TextView) rootView.findViewById(id);
      if (textPositiveText == null) {
        break missingId;
      }

      id = R.id.text_title;
      TextView textTitle = (TextView) rootView.findViewById(id);
      if (textTitle == null) {
        break missingId;
      }

      id = R.id.txt_swipe;
      TextView txtSwipe = (TextView) rootView.findViewById(id);
      if (txtSwipe == null) {
        break missingId;
      }

      id = R.id.v_title_line;
      // There is no cast here, matching the View field type, so this lookup can fail only by
      // returning null.
      View vTitleLine = rootView.findViewById(id);
      if (vTitleLine == null) {
        break missingId;
      }

      return new BottomSheetBinding((ConstraintLayout) rootView, bottomSheet, imgSwipe, textBody,
          textNegativeText, textPositiveText, textTitle, txtSwipe, vTitleLine);
    }
    // getResourceName converts id into the package:type/name form used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
