/*
 * Binds the long_code_warning_dialog layout, a LinearLayout root with five TextViews. inflate
 * creates the tree, and bind resolves all five children by id before building the holder, whose
 * fields never change. A missing id stops binding with a NullPointerException that names it.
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

/**
 * <strong>Wrapper for LinearLayout layout file:
 * <em>long_code_warning_dialog</em></strong>
 */
public final class LongCodeWarningDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnNo;

  @NonNull
  public final TextView btnReRegister;

  @NonNull
  public final TextView txtDia;

  @NonNull
  public final TextView txtExtraInfo;

  @NonNull
  public final TextView txtInfo;

  /**
   * Reached only from bind, after all five views were found non-null.
   */
  private LongCodeWarningDialogBinding(@NonNull LinearLayout rootView, @NonNull TextView btnNo,
      @NonNull TextView btnReRegister, @NonNull TextView txtDia, @NonNull TextView txtExtraInfo,
      @NonNull TextView txtInfo) {
    this.rootView = rootView;
    this.btnNo = btnNo;
    this.btnReRegister = btnReRegister;
    this.txtDia = txtDia;
    this.txtExtraInfo = txtExtraInfo;
    this.txtInfo = txtInfo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LongCodeWarningDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root is neither attached nor given parent layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LongCodeWarningDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false, attaching is left to the explicit addView below while parent still supplies
    // layout parameters; attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.long_code_warning_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LongCodeWarningDialogBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view id so the exception can name the missing view.
    int id;
    // Lookup order is btn_no, btn_re_register, txt_dia, txtExtraInfo, txt_info. A tree missing
    // both txt_dia and txt_info reports txt_dia, because the first failure breaks out.
    missingId: {
      id = R.id.btn_no;
      TextView btnNo = rootView.findViewById(id);
      if (btnNo == null) {
        break missingId;
      }

      id = R.id.btn_re_register;
      TextView btnReRegister = rootView.findViewById(id);
      if (btnReRegister == null) {
        break missingId;
      }

      id = R.id.txt_dia;
      TextView txtDia = rootView.findViewById(id);
      if (txtDia == null) {
        break missingId;
      }

      id = R.id.txtExtraInfo;
      TextView txtExtraInfo = rootView.findViewById(id);
      if (txtExtraInfo == null) {
        break missingId;
      }

      id = R.id.txt_info;
      TextView txtInfo = rootView.findViewById(id);
      if (txtInfo == null) {
        break missingId;
      }

      // The root is cast only here, so a wrong root type shows up as ClassCastException after all
      // lookups succeed.
      return new LongCodeWarningDialogBinding((LinearLayout) rootView, btnNo, btnReRegister, txtDia,
          txtExtraInfo, txtInfo);
    }
    // id still holds the failed lookup, and getResourceName turns it into the package-qualified
    // resource name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
