/*
 * Binds the row_friend_of_friend layout, a RelativeLayout root with an avatar image, a live
 * container and a name text. inflate builds the tree and passes it to bind. bind requires all
 * three children and returns a binding holding them as final fields; otherwise it throws a
 * NullPointerException naming the ID of the first absent view.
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

import com.lorrolio.apps.igub2.R;

public final class RowFriendOfFriendBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView avatar;

  @NonNull
  public final RelativeLayout live;

  @NonNull
  public final TextView name;

  private RowFriendOfFriendBinding(@NonNull RelativeLayout rootView, @NonNull ImageView avatar,
      @NonNull RelativeLayout live, @NonNull TextView name) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.live = live;
    this.name = name;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowFriendOfFriendBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowFriendOfFriendBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only for layout parameters; attaching happens next, and a true
    // attachToParent with a null parent cannot succeed.
    View root = inflater.inflate(R.layout.row_friend_of_friend, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowFriendOfFriendBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order avatar, live, name, with id updated before each; if avatar is
    // missing, live and name are never searched and the message names avatar.
    missingId: {
      id = R.id.avatar;
      ImageView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.live;
      RelativeLayout live = ViewBindings.findChildViewById(rootView, id);
      if (live == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      return new RowFriendOfFriendBinding((RelativeLayout) rootView, avatar, live, name);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
