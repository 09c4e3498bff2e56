/*
 * Binds the activity_welcome layout, giving typed access to a login button, an EditText and a
 * TextView inside a RelativeLayout root. inflate creates the tree and delegates to bind. bind
 * looks each view up by ID and builds the binding only when all three exist; otherwise it throws,
 * naming the first absent ID.
 */
package com.rendatec.imobs.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.rendatec.imobs.core.R;

public final class ActivityWelcomeBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnlogin;

  @NonNull
  public final EditText editText1;

  @NonNull
  public final TextView textView1;

  private ActivityWelcomeBinding(@NonNull RelativeLayout rootView, @NonNull Button btnlogin,
      @NonNull EditText editText1, @NonNull TextView textView1) {
    this.rootView = rootView;
    this.btnlogin = btnlogin;
    this.editText1 = editText1;
    this.textView1 = textView1;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWelcomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWelcomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, so the parent contributes only layout parameters. A true attachToParent
    // with a null parent fails on addView.
    View root = inflater.inflate(R.layout.activity_welcome, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWelcomeBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its ID.
    int id;
    // id is reassigned before each lookup, so after a break it names the view that failed. With
    // editText1 absent, the message uses the name of R.id.editText1 and textView1 is never
    // searched.
    missingId: {
      id = R.id.btnlogin;
      Button btnlogin = (Button) rootView.findViewById(id);
      if (btnlogin == null) {
        break missingId;
      }

      id = R.id.editText1;
      EditText editText1 = (EditText) rootView.findViewById(id);
      if (editText1 == null) {
        break missingId;
      }

      id = R.id.textView1;
      TextView textView1 = (TextView) rootView.findViewById(id);
      if (textView1 == null) {
        break missingId;
      }

      return new ActivityWelcomeBinding((RelativeLayout) rootView, btnlogin, editText1, textView1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
