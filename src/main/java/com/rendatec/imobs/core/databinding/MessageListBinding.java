/*
 * Binds the views of the R.layout.message_list layout to typed fields, so callers can reach them
 * without doing their own lookups. Both inflate overloads create the view tree and hand it to
 * bind. bind can also be called on a tree that already exists. It finds each required child by id
 * and builds the instance. Every field is set once in the private constructor and never changes,
 * so one instance stays tied to one inflated tree.
 */
package com.rendatec.imobs.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.rendatec.imobs.core.R;

public final class MessageListBinding implements ViewBinding {
  /**
   * Root of the tree: the view passed to bind, cast to RelativeLayout. getRoot returns it
   * unchanged.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView iconMessage;

  @NonNull
  public final ImageView iconMessageRead;

  @NonNull
  public final TextView txtDate;

  @NonNull
  public final TextView txtHeader;

  @NonNull
  public final TextView txtMsg;

  @NonNull
  public final RelativeLayout viewDate;

  @NonNull
  public final RelativeLayout viewIcons;

  private MessageListBinding(@NonNull RelativeLayout rootView, @NonNull ImageView iconMessage,
      @NonNull ImageView iconMessageRead, @NonNull TextView txtDate, @NonNull TextView txtHeader,
      @NonNull TextView txtMsg, @NonNull RelativeLayout viewDate,
      @NonNull RelativeLayout viewIcons) {
    this.rootView = rootView;
    this.iconMessage = iconMessage;
    this.iconMessageRead = iconMessageRead;
    this.txtDate = txtDate;
    this.txtHeader = txtHeader;
    this.txtMsg = txtMsg;
    this.viewDate = viewDate;
    this.viewIcons = viewIcons;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is not
   * attached. The caller adds getRoot() to a view itself.
   */
  @NonNull
  public static MessageListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MessageListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params from the parent
    // without attaching. Attaching is done separately below, so bind always receives the layout's
    // own root rather than the parent. When attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.message_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessageListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labelled block is left by break at the first lookup that returns null, and id keeps that
    // view's id. The return inside runs only if all seven lookups succeed. For example, if
    // txt_date is absent, the two icon lookups succeed and id is left at R.id.txt_date.
    missingId: {
      id = R.id.icon_message;
      ImageView iconMessage = rootView.findViewById(id);
      if (iconMessage == null) {
        break missingId;
      }

      id = R.id.icon_message_read;
      ImageView iconMessageRead = rootView.findViewById(id);
      if (iconMessageRead == null) {
        break missingId;
      }

      id = R.id.txt_date;
      TextView txtDate = rootView.findViewById(id);
      if (txtDate == null) {
        break missingId;
      }

      id = R.id.txt_header;
      TextView txtHeader = rootView.findViewById(id);
      if (txtHeader == null) {
        break missingId;
      }

      id = R.id.txt_msg;
      TextView txtMsg = rootView.findViewById(id);
      if (txtMsg == null) {
        break missingId;
      }

      id = R.id.view_date;
      RelativeLayout viewDate = rootView.findViewById(id);
      if (viewDate == null) {
        break missingId;
      }

      id = R.id.view_icons;
      RelativeLayout viewIcons = rootView.findViewById(id);
      if (viewIcons == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the tree's root is not a RelativeLayout, even when
      // all seven children were found.
      return new MessageListBinding((RelativeLayout) rootView, iconMessage, iconMessageRead,
          txtDate, txtHeader, txtMsg, viewDate, viewIcons);
    }
    // Turns the failing id into its resource name for the message. This line is reached only
    // through a break, so id is always the one whose lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
