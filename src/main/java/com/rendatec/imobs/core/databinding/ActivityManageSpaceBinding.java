/*
 * Gives typed access to the activity_manage_space layout: a RelativeLayout root holding two
 * Buttons, six TextViews and a plain View called viewDivider. inflate builds the root and calls
 * bind. bind resolves the nine children in declaration order, stops at the first one that is
 * absent and throws with its resource name, and otherwise passes all nine to the private
 * constructor. The returned object only holds references; what the views show and how their clicks
 * are handled are set by whoever uses it.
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

public final class ActivityManageSpaceBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnClearAllData;

  @NonNull
  public final Button btnClearData;

  @NonNull
  public final TextView txtClr;

  @NonNull
  public final TextView txtClrAll;

  @NonNull
  public final TextView txtData;

  @NonNull
  public final TextView txtDataUsage;

  @NonNull
  public final TextView txtTotalData;

  @NonNull
  public final TextView txtTotalUsage;

  /**
   * Typed only as View, so any widget class with this ID satisfies the lookup, and only its
   * absence makes bind fail.
   */
  @NonNull
  public final View viewDivider;

  /**
   * Private, so instances exist only through bind, after all nine lookups have succeeded.
   */
  private ActivityManageSpaceBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btnClearAllData, @NonNull Button btnClearData, @NonNull TextView txtClr,
      @NonNull TextView txtClrAll, @NonNull TextView txtData, @NonNull TextView txtDataUsage,
      @NonNull TextView txtTotalData, @NonNull TextView txtTotalUsage, @NonNull View viewDivider) {
    this.rootView = rootView;
    this.btnClearAllData = btnClearAllData;
    this.btnClearData = btnClearData;
    this.txtClr = txtClr;
    this.txtClrAll = txtClrAll;
    this.txtData = txtData;
    this.txtDataUsage = txtDataUsage;
    this.txtTotalData = txtTotalData;
    this.txtTotalUsage = txtTotalUsage;
    this.viewDivider = viewDivider;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityManageSpaceBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the root carries no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityManageSpaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here; the parent only shapes layout params, and addView below
    // attaches when asked. attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.activity_manage_space, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityManageSpaceBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Layout IDs use underscores while the fields use camel case. id is set before each lookup
      // so that a break leaves it on the first missing view; for example, if only txt_total_usage
      // is absent, eight lookups succeed and the message names txt_total_usage.
      id = R.id.btn_clear_all_data;
      Button btnClearAllData = rootView.findViewById(id);
      if (btnClearAllData == null) {
        break missingId;
      }

      id = R.id.btn_clear_data;
      Button btnClearData = rootView.findViewById(id);
      if (btnClearData == null) {
        break missingId;
      }

      id = R.id.txt_clr;
      TextView txtClr = rootView.findViewById(id);
      if (txtClr == null) {
        break missingId;
      }

      id = R.id.txt_clr_all;
      TextView txtClrAll = rootView.findViewById(id);
      if (txtClrAll == null) {
        break missingId;
      }

      id = R.id.txt_data;
      TextView txtData = rootView.findViewById(id);
      if (txtData == null) {
        break missingId;
      }

      id = R.id.txt_data_usage;
      TextView txtDataUsage = rootView.findViewById(id);
      if (txtDataUsage == null) {
        break missingId;
      }

      id = R.id.txt_total_data;
      TextView txtTotalData = rootView.findViewById(id);
      if (txtTotalData == null) {
        break missingId;
      }

      id = R.id.txt_total_usage;
      TextView txtTotalUsage = rootView.findViewById(id);
      if (txtTotalUsage == null) {
        break missingId;
      }

      id = R.id.view_divider;
      // Because the requested type is View, the generic findViewById cannot fail with a
      // ClassCastException here, unlike the typed lookups above.
      View viewDivider = rootView.findViewById(id);
      if (viewDivider == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root passed in is not a RelativeLayout.
      return new ActivityManageSpaceBinding((RelativeLayout) rootView, btnClearAllData, btnClearData,
          txtClr, txtClrAll, txtData, txtDataUsage, txtTotalData, txtTotalUsage, viewDivider);
    }
    // The resource name, not the raw int, goes into the message so the missing view can be
    // identified.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
