/*
 * Gives typed access to the views of the row_friend layout, whose root is a MaterialCardView
 * holding an avatar, a name, two icon-and-text pairs and three RelativeLayout containers. Both
 * inflate overloads create the tree and finish in bind. bind looks up all nine children in a fixed
 * order and builds the binding only if every one exists. The fields are final and set once in the
 * private constructor, so a binding keeps pointing at the views of the tree it was built from.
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

public final class RowFriendBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView avatar;

  @NonNull
  public final RelativeLayout contentIcon;

  @NonNull
  public final ImageView frienshipIcon;

  @NonNull
  public final TextView frienshipText;

  @NonNull
  public final ImageView lastConIcon;

  @NonNull
  public final TextView lastConText;

  @NonNull
  public final RelativeLayout live;

  @NonNull
  public final TextView name;

  @NonNull
  public final RelativeLayout superContent;

  private RowFriendBinding(@NonNull MaterialCardView rootView, @NonNull ImageView avatar,
      @NonNull RelativeLayout contentIcon, @NonNull ImageView frienshipIcon,
      @NonNull TextView frienshipText, @NonNull ImageView lastConIcon,
      @NonNull TextView lastConText, @NonNull RelativeLayout live, @NonNull TextView name,
      @NonNull RelativeLayout superContent) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.contentIcon = contentIcon;
    this.frienshipIcon = frienshipIcon;
    this.frienshipText = frienshipText;
    this.lastConIcon = lastConIcon;
    this.lastConText = lastConText;
    this.live = live;
    this.name = name;
    this.superContent = superContent;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static RowFriendBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowFriendBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root layout parameters suited to that
    // parent; the addView below then attaches it, and needs parent to be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.row_friend, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowFriendBinding bind(@NonNull View rootView) {
    int id;
    // id is overwritten before every lookup, so on a break it holds the ID that failed. The order
    // of the nine lookups decides which view is reported when several are missing: with both live
    // and name absent, live is named because it is checked first, and the lookups after it never
    // run.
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

      id = R.id.super_content;
      RelativeLayout superContent = ViewBindings.findChildViewById(rootView, id);
      if (superContent == null) {
        break missingId;
      }

      // The root is cast only here, after all nine views are found, so a root of another type
      // fails with ClassCastException instead of the missing-view exception.
      return new RowFriendBinding((MaterialCardView) rootView, avatar, contentIcon, frienshipIcon,
          frienshipText, lastConIcon, lastConText, live, name, superContent);
    }
    // getResourceName turns the integer ID into its full resource name, so the message ends in
    // something like id/super_content rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
