/*
 * Binds the activity_imapp_mock layout: a RelativeLayout root with a close button and two text
 * views. inflate produces the tree and passes it to bind. bind looks up the three children in
 * order and throws on the first one missing. Otherwise it returns an object holding fixed
 * references to them.
 */
package com.rendatec.imobs.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.rendatec.imobs.core.R;

public final class ActivityImappMockBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnClose;

  @NonNull
  public final TextView mTitle;

  @NonNull
  public final TextView minfo;

  /**
   * Private, so instances come only from bind, where all three children have passed their null
   * checks.
   */
  private ActivityImappMockBinding(@NonNull RelativeLayout rootView, @NonNull Button btnClose,
      @NonNull TextView mTitle, @NonNull TextView minfo) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.mTitle = mTitle;
    this.minfo = minfo;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityImappMockBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityImappMockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; addView attaches later and requires a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_imapp_mock, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityImappMockBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing ID is reported.
    int id;
    missingId: {
      // The ID name uses an underscore while the field is btnClose; both names must change
      // together if the layout ID is renamed.
      id = R.id.btn_close;
      Button btnClose = rootView.findViewById(id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.mTitle;
      TextView mTitle = rootView.findViewById(id);
      if (mTitle == null) {
        break missingId;
      }

      id = R.id.minfo;
      TextView minfo = rootView.findViewById(id);
      if (minfo == null) {
        break missingId;
      }

      // The root is cast last, so a wrong root type raises ClassCastException only after all three
      // children are found.
      return new ActivityImappMockBinding((RelativeLayout) rootView, btnClose, mTitle, minfo);
    }
    // id names the lookup that returned null; for example, a layout lacking only minfo yields a
    // message ending in id/minfo.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
