/*
 * Inflates file_chooser_grid_item and holds its LinearLayout root, two image views and two text
 * views. inflate delegates to bind, which finds imgDelete, imgPreview, txtExtension and
 * txtFileName by id in that order and throws, naming the first one missing. layout_2 is the root
 * itself, obtained by cast.
 */
package com.rendatec.imobs.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.rendatec.imobs.core.R;

public final class FileChooserGridItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgDelete;

  @NonNull
  public final ImageView imgPreview;

  @NonNull
  public final LinearLayout layout_2;

  @NonNull
  public final TextView txtExtension;

  @NonNull
  public final TextView txtFileName;

  /**
   * layout_2 and rootView receive the same LinearLayout reference from bind.
   */
  private FileChooserGridItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imgDelete, @NonNull ImageView imgPreview,
      @NonNull LinearLayout layout_2, @NonNull TextView txtExtension,
      @NonNull TextView txtFileName) {
    this.rootView = rootView;
    this.imgDelete = imgDelete;
    this.imgPreview = imgPreview;
    this.layout_2 = layout_2;
    this.txtExtension = txtExtension;
    this.txtFileName = txtFileName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FileChooserGridItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FileChooserGridItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching returns the grid item's own root for bind; parent, if given,
    // still sets its layout params.
    View root = inflater.inflate(R.layout.file_chooser_grid_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FileChooserGridItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    // For example, a layout lacking txtExtension passes both image lookups and the cast, then
    // breaks with id set to R.id.txtExtension, so txtFileName is never checked.
    missingId: {
      id = R.id.imgDelete;
      ImageView imgDelete = rootView.findViewById(id);
      if (imgDelete == null) {
        break missingId;
      }

      id = R.id.imgPreview;
      ImageView imgPreview = rootView.findViewById(id);
      if (imgPreview == null) {
        break missingId;
      }

      // Stored in a local named layout2 and passed to the layout_2 field. Unlike the other views
      // it cannot be missing, only of the wrong type, which throws ClassCastException.
      LinearLayout layout2 = (LinearLayout) rootView;

      id = R.id.txtExtension;
      TextView txtExtension = rootView.findViewById(id);
      if (txtExtension == null) {
        break missingId;
      }

      id = R.id.txtFileName;
      TextView txtFileName = rootView.findViewById(id);
      if (txtFileName == null) {
        break missingId;
      }

      return new FileChooserGridItemBinding((LinearLayout) rootView, imgDelete, imgPreview, layout2,
          txtExtension, txtFileName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
