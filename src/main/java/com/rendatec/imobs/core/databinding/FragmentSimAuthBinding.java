/*
 * Binds an authentication screen layout whose root is a ScrollView to typed fields. These are a
 * button, an image, five text views and a contact LinearLayout. inflate builds the view tree and
 * hands its root to bind. bind looks up the eight required children by id, in field order, and
 * returns a binding only when all of them are found. Otherwise it throws with the resource name of
 * the first id missing.
 */
package com.rendatec.imobs.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.rendatec.imobs.core.R;

public final class FragmentSimAuthBinding implements ViewBinding {
  /**
   * Because the root is a ScrollView, it can hold only one direct child, so the bound views sit
   * deeper in the tree. findViewById still reaches them.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button authButton;

  @NonNull
  public final TextView authContactInfo;

  @NonNull
  public final TextView authContent;

  @NonNull
  public final TextView authHtmlInfo;

  @NonNull
  public final ImageView authImage;

  @NonNull
  public final TextView authInfo;

  @NonNull
  public final TextView authTitle;

  @NonNull
  public final LinearLayout llContact;

  private FragmentSimAuthBinding(@NonNull ScrollView rootView, @NonNull Button authButton,
      @NonNull TextView authContactInfo, @NonNull TextView authContent,
      @NonNull TextView authHtmlInfo, @NonNull ImageView authImage, @NonNull TextView authInfo,
      @NonNull TextView authTitle, @NonNull LinearLayout llContact) {
    this.rootView = rootView;
    this.authButton = authButton;
    this.authContactInfo = authContactInfo;
    this.authContent = authContent;
    this.authHtmlInfo = authHtmlInfo;
    this.authImage = authImage;
    this.authInfo = authInfo;
    this.authTitle = authTitle;
    this.llContact = llContact;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSimAuthBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSimAuthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true adds the view only after inflation and needs a non-null parent for that
    // addView call.
    View root = inflater.inflate(R.layout.fragment_sim_auth, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSimAuthBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id to report it.
    int id;
    missingId: {
      // Order matters only for which id is reported when more than one is missing: the first one
      // here that fails ends the block.
      id = R.id.authButton;
      // An id found on a view of another type makes this cast throw ClassCastException instead of
      // the missing-view exception.
      Button authButton = (Button) rootView.findViewById(id);
      if (authButton == null) {
        break missingId;
      }

      id = R.id.authContactInfo;
      TextView authContactInfo = (TextView) rootView.findViewById(id);
      if (authContactInfo == null) {
        break missingId;
      }

      id = R.id.authContent;
      TextView authContent = (TextView) rootView.findViewById(id);
      if (authContent == null) {
        break missingId;
      }

      id = R.id.authHtmlInfo;
      TextView authHtmlInfo = (TextView) rootView.findViewById(id);
      if (authHtmlInfo == null) {
        break missingId;
      }

      id = R.id.authImage;
      ImageView authImage = (ImageView) rootView.findViewById(id);
      if (authImage == null) {
        break missingId;
      }

      id = R.id.authInfo;
      TextView authInfo = (TextView) rootView.findViewById(id);
      if (authInfo == null) {
        break missingId;
      }

      id = R.id.authTitle;
      TextView authTitle = (TextView) rootView.findViewById(id);
      if (authTitle == null) {
        break missingId;
      }

      id = R.id.llContact;
      LinearLayout llContact = (LinearLayout) rootView.findViewById(id);
      if (llContact == null) {
        break missingId;
      }

      // All eight lookups succeeded here; the root cast fails if the layout's root is not a
      // ScrollView.
      return new FragmentSimAuthBinding((ScrollView) rootView, authButton, authContactInfo,
          authContent, authHtmlInfo, authImage, authInfo, authTitle, llContact);
    }
    // id is left at the value whose lookup returned null, which names the missing view in the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
