/*
 * Wraps the LinearLayout root of R.layout.savequeue and its two TextViews, txtname and txtstatus.
 * inflate builds the tree and delegates to bind. bind resolves both views by id and fails with the
 * resource name of whichever is absent first.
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

public final class SavequeueBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView txtname;

  @NonNull
  public final TextView txtstatus;

  private SavequeueBinding(@NonNull LinearLayout rootView, @NonNull TextView txtname,
      @NonNull TextView txtstatus) {
    this.rootView = rootView;
    this.txtname = txtname;
    this.txtstatus = txtstatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SavequeueBinding inflate(@NonNull LayoutInflater inflater) {
    // The single-argument form passes a null parent and false, so nothing is attached and no
    // parent layout params apply.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SavequeueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.savequeue, parent, false);
    // The view is added only after inflating with attachToRoot false, which keeps root pointing at
    // the layout's own top view. parent must be non-null on this path.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SavequeueBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // txtname is looked up first, so a missing txtname stops the block before txtstatus is tried.
    missingId: {
      id = R.id.txtname;
      TextView txtname = rootView.findViewById(id);
      if (txtname == null) {
        break missingId;
      }

      id = R.id.txtstatus;
      TextView txtstatus = rootView.findViewById(id);
      if (txtstatus == null) {
        break missingId;
      }

      return new SavequeueBinding((LinearLayout) rootView, txtname, txtstatus);
    }
    // Reached only through a break, so id names the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
