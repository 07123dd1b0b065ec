/*
 * Binds the block_friend_info layout: a RelativeLayout root holding three content containers, a
 * RecyclerView, two icon images and five text views, each resolved once and kept as a non-null
 * field. Instances come only from bind, which can be called on an already inflated view or reached
 * through either inflate overload. bind takes the root first and then looks up the eleven named
 * children in a fixed order, stopping at the first that is absent.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorrolio.apps.igub2.R;

public final class BlockFriendInfoBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * block is the root itself rather than a looked-up child, so it and getRoot return the same
   * RelativeLayout.
   */
  @NonNull
  public final RelativeLayout block;

  @NonNull
  public final RelativeLayout contentFriendship;

  @NonNull
  public final RelativeLayout contentInfo;

  @NonNull
  public final RelativeLayout contentLast;

  /**
   * Only the view is bound here; no adapter or layout manager is set, so the caller must attach
   * both before the list can show items.
   */
  @NonNull
  public final RecyclerView friendsList;

  @NonNull
  public final ImageView frienshipIcon;

  @NonNull
  public final TextView frienshipText;

  @NonNull
  public final ImageView lastConIcon;

  @NonNull
  public final TextView lastConText;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView points;

  @NonNull
  public final TextView titleFriendsList;

  private BlockFriendInfoBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout block,
      @NonNull RelativeLayout contentFriendship, @NonNull RelativeLayout contentInfo,
      @NonNull RelativeLayout contentLast, @NonNull RecyclerView friendsList,
      @NonNull ImageView frienshipIcon, @NonNull TextView frienshipText,
      @NonNull ImageView lastConIcon, @NonNull TextView lastConText, @NonNull TextView name,
      @NonNull TextView points, @NonNull TextView titleFriendsList) {
    this.rootView = rootView;
    this.block = block;
    this.contentFriendship = contentFriendship;
    this.contentInfo = contentInfo;
    this.contentLast = contentLast;
    this.friendsList = friendsList;
    this.frienshipIcon = frienshipIcon;
    this.frienshipText = frienshipText;
    this.lastConIcon = lastConIcon;
    this.lastConText = lastConText;
    this.name = name;
    this.points = points;
    this.titleFriendsList = titleFriendsList;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BlockFriendInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container, which suits a view
    // that is added elsewhere later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BlockFriendInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout params. Attachment
    // happens in addView below, so a null parent with attachToParent true cannot work.
    View root = inflater.inflate(R.layout.block_friend_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BlockFriendInfoBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so the error can name the missing one.
    int id;
    missingId: {
      // This cast comes before any lookup, so a root of the wrong type fails with a
      // ClassCastException before any missing child can be reported.
      RelativeLayout block = (RelativeLayout) rootView;

      id = R.id.content_friendship;
      RelativeLayout contentFriendship = ViewBindings.findChildViewById(rootView, id);
      if (contentFriendship == null) {
        break missingId;
      }

      id = R.id.content_info;
      RelativeLayout contentInfo = ViewBindings.findChildViewById(rootView, id);
      if (contentInfo == null) {
        break missingId;
      }

      id = R.id.content_last;
      RelativeLayout contentLast = ViewBindings.findChildViewById(rootView, id);
      if (contentLast == null) {
        break missingId;
      }

      id = R.id.friends_list;
      RecyclerView friendsList = ViewBindings.findChildViewById(rootView, id);
      if (friendsList == null) {
        break missingId;
      }

      id = R.id.frienship_icon;
      ImageView frienshipIcon = ViewBindings.findChildViewById(rootView, id);
      if (frienshipIcon == null) {
        break missingId;
      }

      id = R.id.frienship_text;
      TextView frienshipText = ViewBindings.findChildViewById(rootView, id);
      if (frienshipText == null) {
        break missingId;
      }

      id = R.id.last_con_icon;
      ImageView lastConIcon = ViewBindings.findChildViewById(rootView, id);
      if (lastConIcon == null) {
        break missingId;
      }

      id = R.id.last_con_text;
      TextView lastConText = ViewBindings.findChildViewById(rootView, id);
      if (lastConText == null) {
        break missingId;
      }

      // Trace of a failure here: if name is missing, content_friendship through last_con_text have
      // already been found, id holds R.id.name, and points and title_friends_list are never
      // checked.
      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.points;
      TextView points = ViewBindings.findChildViewById(rootView, id);
      if (points == null) {
        break missingId;
      }

      id = R.id.title_friends_list;
      TextView titleFriendsList = ViewBindings.findChildViewById(rootView, id);
      if (titleFriendsList == null) {
        break missingId;
      }

      // rootView and block are the same object, passed once for getRoot and once as the public
      // block field.
      return new BlockFriendInfoBinding((RelativeLayout) rootView, block, contentFriendship,
          contentInfo, contentLast, friendsList, frienshipIcon, frienshipText, lastConIcon,
          lastConText, name, points, titleFriendsList);
    }
    // getResourceName turns the integer id into its readable package:type/entry name, so the
    // message names the view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
