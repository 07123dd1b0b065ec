/*
 * Binds the collapsing_app_bar_friend layout, whose root is a CoordinatorLayout, to twelve typed
 * child fields. These cover an app bar with a collapsing toolbar, a toolbar, a title, three
 * images, a nested scroll container, linear and relative containers and a plain View. Instances
 * come only from bind, which the inflate overloads call after building the tree. bind looks each
 * child up by id in a fixed order and throws at the first one absent; callers then read the fields
 * directly or take the CoordinatorLayout from getRoot.
 */
package com.lorrolio.apps.igub2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.lorrolio.apps.igub2.R;
import com.lorrolio.apps.igub2.ui.CoordinatedLinearLayout;

public final class CollapsingAppBarFriendBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Typed only as View, so any view class in the layout satisfies this lookup; callers needing a
   * subtype must cast it themselves.
   */
  @NonNull
  public final View alpha;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final ImageView avatar;

  @NonNull
  public final CoordinatedLinearLayout c;

  @NonNull
  public final CollapsingToolbarLayout collapsingToolbar;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final ImageView image;

  @NonNull
  public final ImageView imageBg;

  @NonNull
  public final NestedScrollView nested;

  @NonNull
  public final RelativeLayout photoContainerX;

  @NonNull
  public final TextView title;

  @NonNull
  public final Toolbar toolbar;

  private CollapsingAppBarFriendBinding(@NonNull CoordinatorLayout rootView, @NonNull View alpha,
      @NonNull AppBarLayout appBarLayout, @NonNull ImageView avatar,
      @NonNull CoordinatedLinearLayout c, @NonNull CollapsingToolbarLayout collapsingToolbar,
      @NonNull LinearLayout content, @NonNull ImageView image, @NonNull ImageView imageBg,
      @NonNull NestedScrollView nested, @NonNull RelativeLayout photoContainerX,
      @NonNull TextView title, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.alpha = alpha;
    this.appBarLayout = appBarLayout;
    this.avatar = avatar;
    this.c = c;
    this.collapsingToolbar = collapsingToolbar;
    this.content = content;
    this.image = image;
    this.imageBg = imageBg;
    this.nested = nested;
    this.photoContainerX = photoContainerX;
    this.title = title;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CollapsingAppBarFriendBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the inflated root without layout params from a container; use the
    // three-argument form when it will be placed in a known parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CollapsingAppBarFriendBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params. Attachment happens
    // through addView below, so parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.collapsing_app_bar_friend, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CollapsingAppBarFriendBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so the error can name the missing one.
    int id;
    // Each lookup result is cast to the declared type of its variable, so an element of another
    // class under one of these ids throws a ClassCastException instead of the missing-view error.
    // For example, if every view up to content resolves but image is missing, id holds R.id.image,
    // and image_bg through toolbar are never checked.
    missingId: {
      id = R.id.alpha;
      View alpha = ViewBindings.findChildViewById(rootView, id);
      if (alpha == null) {
        break missingId;
      }

      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.avatar;
      ImageView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.c;
      CoordinatedLinearLayout c = ViewBindings.findChildViewById(rootView, id);
      if (c == null) {
        break missingId;
      }

      id = R.id.collapsing_toolbar;
      CollapsingToolbarLayout collapsingToolbar = ViewBindings.findChildViewById(rootView, id);
      if (collapsingToolbar == null) {
        break missingId;
      }

      id = R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.image_bg;
      ImageView imageBg = ViewBindings.findChildViewById(rootView, id);
      if (imageBg == null) {
        break missingId;
      }

      id = R.id.nested;
      NestedScrollView nested = ViewBindings.findChildViewById(rootView, id);
      if (nested == null) {
        break missingId;
      }

      id = R.id.photo_container_x;
      RelativeLayout photoContainerX = ViewBindings.findChildViewById(rootView, id);
      if (photoContainerX == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast to CoordinatorLayout only after all twelve lookups succeed, so a root of
      // another type fails here rather than earlier.
      return new CollapsingAppBarFriendBinding((CoordinatorLayout) rootView, alpha, appBarLayout,
          avatar, c, collapsingToolbar, content, image, imageBg, nested, photoContainerX, title,
          toolbar);
    }
    // getResourceName turns the integer id into its readable package:type/entry name for the
    // message. A NullPointerException signals that the layout lacks a required view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
