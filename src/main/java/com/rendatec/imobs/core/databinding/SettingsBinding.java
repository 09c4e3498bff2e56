/*
 * Gives typed access to the settings layout: two buttons, a checkbox, two EditText fields and
 * three TextViews under a RelativeLayout root. inflate creates the layout and passes its root to
 * bind. bind finds all eight child views by id and builds the binding only when every one exists,
 * so a layout lacking any of them fails at bind time rather than on first use. Code holding a
 * SettingsBinding can read the public fields without null checks.
 */
package com.rendatec.imobs.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.rendatec.imobs.core.R;

public final class SettingsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button BtnCancel;

  @NonNull
  public final Button BtnSave;

  @NonNull
  public final TextView TextView01;

  @NonNull
  public final CheckBox chkEmulator;

  @NonNull
  public final EditText edithost;

  @NonNull
  public final EditText editsim;

  @NonNull
  public final TextView textView1;

  @NonNull
  public final TextView txtHost;

  private SettingsBinding(@NonNull RelativeLayout rootView, @NonNull Button BtnCancel,
      @NonNull Button BtnSave, @NonNull TextView TextView01, @NonNull CheckBox chkEmulator,
      @NonNull EditText edithost, @NonNull EditText editsim, @NonNull TextView textView1,
      @NonNull TextView txtHost) {
    this.rootView = rootView;
    this.BtnCancel = BtnCancel;
    this.BtnSave = BtnSave;
    this.TextView01 = TextView01;
    this.chkEmulator = chkEmulator;
    this.edithost = edithost;
    this.editsim = editsim;
    this.textView1 = textView1;
    this.txtHost = txtHost;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false gives the root layout parameters that fit the parent without
    // adding it. Adding happens only when attachToParent is true, which then needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsBinding bind(@NonNull View rootView) {
    int id;
    // Views are looked up in field order. For example, if BtnSave and editsim were both absent, id
    // would hold R.id.BtnSave at the break, and the exception would name only that one.
    missingId: {
      id = R.id.BtnCancel;
      Button BtnCancel = (Button) rootView.findViewById(id);
      if (BtnCancel == null) {
        break missingId;
      }

      id = R.id.BtnSave;
      Button BtnSave = (Button) rootView.findViewById(id);
      if (BtnSave == null) {
        break missingId;
      }

      id = R.id.TextView01;
      TextView TextView01 = (TextView) rootView.findViewById(id);
      if (TextView01 == null) {
        break missingId;
      }

      id = R.id.chkEmulator;
      CheckBox chkEmulator = (CheckBox) rootView.findViewById(id);
      if (chkEmulator == null) {
        break missingId;
      }

      id = R.id.edithost;
      EditText edithost = (EditText) rootView.findViewById(id);
      if (edithost == null) {
        break missingId;
      }

      id = R.id.editsim;
      EditText editsim = (EditText) rootView.findViewById(id);
      if (editsim == null) {
        break missingId;
      }

      id = R.id.textView1;
      TextView textView1 = (TextView) rootView.findViewById(id);
      if (textView1 == null) {
        break missingId;
      }

      id = R.id.txtHost;
      TextView txtHost = (TextView) rootView.findViewById(id);
      if (txtHost == null) {
        break missingId;
      }

      return new SettingsBinding((RelativeLayout) rootView, BtnCancel, BtnSave, TextView01,
          chkEmulator, edithost, editsim, textView1, txtHost);
    }
    // getResourceName turns the numeric id into its package:type/name string, so the message names
    // the missing view in readable form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
