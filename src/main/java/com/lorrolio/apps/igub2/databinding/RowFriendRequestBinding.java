/*
 * Exposes the views of the row_friend_request layout: a MaterialCardView root with an avatar, a
 * name, two text views and two RelativeLayout containers. The inflate overloads build the tree and
 * always end in bind. bind checks the six required children one after another and constructs the
 * binding only when none is missing. Callers then read the views from final fields and get the
 * card itself from getRoot.
 */
package com.lorrolio.apps.igub2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.lorrolio.apps.igub2.R;

public final class RowFriendRequestBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView avatar;

  @NonNull
  public final RelativeLayout contentIcon;

  @NonNull
  public final TextView frienshipText;

  @NonNull
  public final TextView lastConText;

  @NonNull
  public final TextView name;

  @NonNull
  public final RelativeLayout superContent;

  private RowFriendRequestBinding(@NonNull MaterialCardView rootView, @NonNull ImageView avatar,
      @NonNull RelativeLayout contentIcon, @NonNull TextView frienshipText,
      @NonNull TextView lastConText, @NonNull TextView name,
      @NonNull RelativeLayout superContent) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.contentIcon = contentIcon;
    this.frienshipText = frienshipText;
    this.lastConText = lastConText;
    this.name = name;
    this.superContent = superContent;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static RowFriendRequestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowFriendRequestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent lets the inflater resolve the root's layout parameters, while attach stays false
    // so the explicit addView decides attachment; that call needs a non-null parent.
    View root = inflater.inflate(R.layout.row_friend_request, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowFriendRequestBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this labelled block skips the return and lands on the exception, with id
    // still holding the failed lookup; if frienship_text is absent, avatar and content_icon are
    // found first and the message names frienship_text.
    missingId: {
      id = R.id.avatar;
      ImageView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.content_icon;
      RelativeLayout contentIcon = ViewBindings.findChildViewById(rootView, id);
      if (contentIcon == null) {
        break missingId;
      }

      id = R.id.frienship_text;
      TextView frienshipText = ViewBindings.findChildViewById(rootView, id);
      if (frienshipText == null) {
        break missingId;
      }

      id = R.id.last_con_text;
      TextView lastConText = ViewBindings.findChildViewById(rootView, id);
      if (lastConText == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.super_content;
      RelativeLayout superContent = ViewBindings.findChildViewById(rootView, id);
      if (superContent == null) {
        break missingId;
      }

      // The MaterialCardView cast comes after every lookup, so a root of another type reports
      // ClassCastException instead of a missing ID.
      return new RowFriendRequestBinding((MaterialCardView) rootView, avatar, contentIcon,
          frienshipText, lastConText, name, superContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
