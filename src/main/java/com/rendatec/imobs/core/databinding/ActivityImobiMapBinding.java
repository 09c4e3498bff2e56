/*
 * Gives typed access to the activity_imobi_map layout: two Buttons, an ImageButton, two
 * RelativeLayouts, a LinearLayout and a TextView. inflate creates the view tree and passes its
 * root to bind. bind looks up the seven children in a fixed order and throws at the first one that
 * is absent. Here the root is kept as a plain View and never cast, so bind accepts a root of any
 * view type.
 */
package com.rendatec.imobs.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.rendatec.imobs.core.R;

public final class ActivityImobiMapBinding implements ViewBinding {
  /**
   * Typed as View, not as a layout class, so getRoot returns a View and callers that need
   * ViewGroup methods must cast it themselves.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final Button btnAction;

  @NonNull
  public final ImageButton imgbtnInfo;

  @NonNull
  public final RelativeLayout rlInfo;

  @NonNull
  public final RelativeLayout rlInfobtn;

  @NonNull
  public final LinearLayout rlmap;

  @NonNull
  public final TextView tvInfo;

  /**
   * Holds a Button, and bind looks this ID up as a Button, whatever the name suggests.
   */
  @NonNull
  public final Button tvShowDirection;

  private ActivityImobiMapBinding(@NonNull View rootView, @NonNull Button btnAction,
      @NonNull ImageButton imgbtnInfo, @NonNull RelativeLayout rlInfo,
      @NonNull RelativeLayout rlInfobtn, @NonNull LinearLayout rlmap, @NonNull TextView tvInfo,
      @NonNull Button tvShowDirection) {
    this.rootView = rootView;
    this.btnAction = btnAction;
    this.imgbtnInfo = imgbtnInfo;
    this.rlInfo = rlInfo;
    this.rlInfobtn = rlInfobtn;
    this.rlmap = rlmap;
    this.tvInfo = tvInfo;
    this.tvShowDirection = tvShowDirection;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityImobiMapBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root gets no layout params from a container and stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityImobiMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here, and addView below attaches the root. A true
    // attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_imobi_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityImobiMapBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // id is set before every lookup so that after a break it holds the first missing ID in this
      // order; for example, if rlInfo is absent, the message names rlInfo even if later views are
      // also absent.
      id = R.id.btnAction;
      // findViewById is generic, so a view with this ID but of another type throws
      // ClassCastException at this assignment instead of reaching the null check.
      Button btnAction = rootView.findViewById(id);
      if (btnAction == null) {
        break missingId;
      }

      id = R.id.imgbtnInfo;
      ImageButton imgbtnInfo = rootView.findViewById(id);
      if (imgbtnInfo == null) {
        break missingId;
      }

      id = R.id.rlInfo;
      RelativeLayout rlInfo = rootView.findViewById(id);
      if (rlInfo == null) {
        break missingId;
      }

      id = R.id.rlInfobtn;
      RelativeLayout rlInfobtn = rootView.findViewById(id);
      if (rlInfobtn == null) {
        break missingId;
      }

      id = R.id.rlmap;
      LinearLayout rlmap = rootView.findViewById(id);
      if (rlmap == null) {
        break missingId;
      }

      id = R.id.tvInfo;
      TextView tvInfo = rootView.findViewById(id);
      if (tvInfo == null) {
        break missingId;
      }

      id = R.id.tvShowDirection;
      Button tvShowDirection = rootView.findViewById(id);
      if (tvShowDirection == null) {
        break missingId;
      }

      // rootView is stored exactly as given, without a cast.
      return new ActivityImobiMapBinding(rootView, btnAction, imgbtnInfo, rlInfo, rlInfobtn, rlmap,
          tvInfo, tvShowDirection);
    }
    // Converts the int ID into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
