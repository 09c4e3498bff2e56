/*
 * Inflates the console_view layout and holds typed references to its ScrollView root, the clear
 * button and the console text view. Both inflate overloads end in bind. bind looks each child up
 * by id under the root and throws, naming the first id it cannot find, so a built instance has
 * every field set.
 */
package com.rendatec.imobs.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.rendatec.imobs.core.R;

public final class ConsoleViewBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnClear;

  @NonNull
  public final TextView consoleText;

  private ConsoleViewBinding(@NonNull ScrollView rootView, @NonNull Button btnClear,
      @NonNull TextView consoleText) {
    this.rootView = rootView;
    this.btnClear = btnClear;
    this.consoleText = consoleText;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ConsoleViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConsoleViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, so it returns the layout's own root rather
    // than parent, which bind needs; parent still supplies layout params.
    View root = inflater.inflate(R.layout.console_view, parent, false);
    if (attachToParent) {
      // A non-null parent is required whenever attachToParent is true, or addView throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConsoleViewBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    missingId: {
      id = R.id.btn_clear;
      Button btnClear = rootView.findViewById(id);
      if (btnClear == null) {
        break missingId;
      }

      id = R.id.consoleText;
      TextView consoleText = rootView.findViewById(id);
      if (consoleText == null) {
        break missingId;
      }

      // The cast assumes the view passed in is the layout's ScrollView root; any other type throws
      // ClassCastException.
      return new ConsoleViewBinding((ScrollView) rootView, btnClear, consoleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
