/*
 * Inflates or binds the imalertdialog layout and holds typed references to its LinearLayout root,
 * two TextViews, a Button and a LinearLayout found by ID. The inflate overloads delegate to bind,
 * which resolves the four IDs in a fixed order, builds a holder that does not change and throws on
 * the first ID absent.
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

import com.rendatec.imobs.core.R;

public final class ImalertdialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView AlertText;

  @NonNull
  public final TextView AlertTitle;

  @NonNull
  public final Button btnOk;

  /**
   * Found by the layout_root ID, not taken from the root. findViewById checks the view itself
   * before its descendants, so this may or may not be the same object as getRoot().
   */
  @NonNull
  public final LinearLayout layoutRoot;

  private ImalertdialogBinding(@NonNull LinearLayout rootView, @NonNull TextView AlertText,
      @NonNull TextView AlertTitle, @NonNull Button btnOk, @NonNull LinearLayout layoutRoot) {
    this.rootView = rootView;
    this.AlertText = AlertText;
    this.AlertTitle = AlertTitle;
    this.btnOk = btnOk;
    this.layoutRoot = layoutRoot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImalertdialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImalertdialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that bind receives the layout root. addView below attaches it and
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.imalertdialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImalertdialogBinding bind(@NonNull View rootView) {
    // Each lookup stores its ID first, so a missing view can be named in the exception.
    int id;
    // The order is AlertText, AlertTitle, btnOk, layout_root. When several are missing, only the
    // first in this order is named.
    missingId: {
      id = R.id.AlertText;
      TextView AlertText = rootView.findViewById(id);
      if (AlertText == null) {
        break missingId;
      }

      id = R.id.AlertTitle;
      TextView AlertTitle = rootView.findViewById(id);
      if (AlertTitle == null) {
        break missingId;
      }

      id = R.id.btnOk;
      Button btnOk = rootView.findViewById(id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.layout_root;
      LinearLayout layoutRoot = rootView.findViewById(id);
      if (layoutRoot == null) {
        break missingId;
      }

      return new ImalertdialogBinding((LinearLayout) rootView, AlertText, AlertTitle, btnOk,
          layoutRoot);
    }
    // id still holds the lookup that broke out, so the message names the exact missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
