/*
 * Holds typed references to the views of the imobidatetime layout, whose ScrollView root carries a
 * date picker, a time picker, three buttons and table rows. The two inflate overloads turn the
 * layout resource into a view tree and hand it to bind, which looks up each required child by id
 * and builds the instance. bind can also be called directly on a tree inflated elsewhere. Every
 * field is final and set once, so an instance stays tied to one view tree.
 */
package com.rendatec.imobs.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.rendatec.imobs.core.R;

/**
 * <strong>Wrapper for ScrollView layout file:
 * <em>imobidatetime</em></strong>
 */
public final class ImobidatetimeBinding implements ViewBinding {
  /**
   * The root of the tree, returned by getRoot; it is the same object as scrollView1.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnCancelDateTime;

  @NonNull
  public final Button btnClear;

  @NonNull
  public final Button btnSetDateTime;

  @NonNull
  public final DatePicker datePicker;

  @NonNull
  public final View firstDivider;

  @NonNull
  public final LinearLayout linearLayout1;

  /**
   * Not looked up by id: bind fills it with the root view itself, cast to ScrollView.
   */
  @NonNull
  public final ScrollView scrollView1;

  @NonNull
  public final TableRow tableRow1;

  @NonNull
  public final TableRow tableRow2;

  @NonNull
  public final TimePicker timePicker;

  /**
   * Private, so instances come only from bind, which has already checked every looked-up argument
   * for null.
   */
  private ImobidatetimeBinding(@NonNull ScrollView rootView,
      @NonNull Button btnCancelDateTime, @NonNull Button btnClear,
      @NonNull Button btnSetDateTime, @NonNull DatePicker datePicker,
      @NonNull View firstDivider, @NonNull LinearLayout linearLayout1,
      @NonNull ScrollView scrollView1, @NonNull TableRow tableRow1,
      @NonNull TableRow tableRow2, @NonNull TimePicker timePicker) {
    this.rootView = rootView;
    this.btnCancelDateTime = btnCancelDateTime;
    this.btnClear = btnClear;
    this.btnSetDateTime = btnSetDateTime;
    this.datePicker = datePicker;
    this.firstDivider = firstDivider;
    this.linearLayout1 = linearLayout1;
    this.scrollView1 = scrollView1;
    this.tableRow1 = tableRow1;
    this.tableRow2 = tableRow2;
    this.timePicker = timePicker;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ImobidatetimeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is not attached anywhere and gets no layout
    // parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImobidatetimeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout parameters from the parent and
    // leaves attaching to the next line; attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.imobidatetime, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImobidatetimeBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view id so the exception can name the missing view.
    int id;
    // Each failed lookup breaks out of this labeled block, skipping the return and reaching the
    // exception below. Only a tree in which all nine ids resolve reaches the constructor.
    missingId: {
      id = R.id.btnCancelDateTime;
      Button btnCancelDateTime = rootView.findViewById(id);
      if (btnCancelDateTime == null) {
        break missingId;
      }

      id = R.id.btnClear;
      Button btnClear = rootView.findViewById(id);
      if (btnClear == null) {
        break missingId;
      }

      id = R.id.btnSetDateTime;
      Button btnSetDateTime = rootView.findViewById(id);
      if (btnSetDateTime == null) {
        break missingId;
      }

      id = R.id.datePicker;
      DatePicker datePicker = rootView.findViewById(id);
      if (datePicker == null) {
        break missingId;
      }

      id = R.id.firstDivider;
      View firstDivider = rootView.findViewById(id);
      if (firstDivider == null) {
        break missingId;
      }

      id = R.id.linearLayout1;
      LinearLayout linearLayout1 = rootView.findViewById(id);
      if (linearLayout1 == null) {
        break missingId;
      }

      // The root itself becomes scrollView1 without an id check; a root that is not a ScrollView
      // fails here with ClassCastException, after six lookups have succeeded.
      ScrollView scrollView = (ScrollView) rootView;

      id = R.id.tableRow1;
      TableRow tableRow1 = rootView.findViewById(id);
      if (tableRow1 == null) {
        break missingId;
      }

      id = R.id.tableRow2;
      TableRow tableRow2 = rootView.findViewById(id);
      if (tableRow2 == null) {
        break missingId;
      }

      id = R.id.timePicker;
      TimePicker timePicker = rootView.findViewById(id);
      if (timePicker == null) {
        break missingId;
      }

      return new ImobidatetimeBinding((ScrollView) rootView, btnCancelDateTime, btnClear,
          btnSetDateTime, datePicker, firstDivider, linearLayout1, scrollView, tableRow1, tableRow2,
          timePicker);
    }
    // Reached only through a break, with id still holding the lookup that failed; for example, a
    // tree lacking timePicker reports that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
