/*
 * Binds the listviewctrlex layout, a LinearLayout root containing an EditText, an inner
 * LinearLayout and two TextViews. inflate creates the tree and hands it to bind. bind checks four
 * ids and reuses the root as llSearch, so llSearch and getRoot return the same LinearLayout. If an
 * id is not found, bind throws a NullPointerException that names it.
 */
package com.rendatec.imobs.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.rendatec.imobs.core.R;

/**
 * <strong>Wrapper for LinearLayout layout file:
 * <em>listviewctrlex</em></strong>
 */
public final class ListviewctrlexBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText editsrch;

  @NonNull
  public final LinearLayout listViewLayout;

  /**
   * Filled with the root itself, not with a child found by id.
   */
  @NonNull
  public final LinearLayout llSearch;

  @NonNull
  public final TextView tvEmpty;

  @NonNull
  public final TextView txtsyncStatus;

  /**
   * Argument order matters here: bind passes the root, cast to LinearLayout, in the llSearch
   * position.
   */
  private ListviewctrlexBinding(@NonNull LinearLayout rootView, @NonNull EditText editsrch,
      @NonNull LinearLayout listViewLayout, @NonNull LinearLayout llSearch, @NonNull TextView tvEmpty,
      @NonNull TextView txtsyncStatus) {
    this.rootView = rootView;
    this.editsrch = editsrch;
    this.listViewLayout = listViewLayout;
    this.llSearch = llSearch;
    this.tvEmpty = tvEmpty;
    this.txtsyncStatus = txtsyncStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListviewctrlexBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListviewctrlexBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only to shape layout parameters; the explicit addView below attaches when
    // attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.listviewctrlex, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListviewctrlexBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view id so the exception can name the missing view.
    int id;
    // Lookups run editsrch, listViewLayout, tvEmpty, txtsyncStatus. The first null breaks out, so
    // the message names the earliest missing id in that order.
    missingId: {
      id = R.id.editsrch;
      EditText editsrch = rootView.findViewById(id);
      if (editsrch == null) {
        break missingId;
      }

      id = R.id.listViewLayout;
      LinearLayout listViewLayout = rootView.findViewById(id);
      if (listViewLayout == null) {
        break missingId;
      }

      // The cast sits between lookups, so a root that is not a LinearLayout throws
      // ClassCastException only if editsrch and listViewLayout were both found.
      LinearLayout linearLayout = (LinearLayout) rootView;

      id = R.id.tvEmpty;
      TextView tvEmpty = rootView.findViewById(id);
      if (tvEmpty == null) {
        break missingId;
      }

      id = R.id.txtsyncStatus;
      TextView txtsyncStatus = rootView.findViewById(id);
      if (txtsyncStatus == null) {
        break missingId;
      }

      return new ListviewctrlexBinding((LinearLayout) rootView, editsrch, listViewLayout,
          linearLayout, tvEmpty, txtsyncStatus);
    }
    // Reached only through a break, with id set to the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
