/*
 * Binds the views of the row_user_top_dash layout to typed fields. The inflate methods build the
 * view tree and pass its root to bind, which looks up every child by id and then calls the private
 * constructor. All seven child views are required. The first one that is not found stops the
 * lookups, and bind throws a NullPointerException naming it, so a binding that is returned never
 * has null fields.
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

public final class RowUserTopDashBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView avatar;

  @NonNull
  public final RelativeLayout contentIcon;

  @NonNull
  public final RelativeLayout lateral;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView obs;

  @NonNull
  public final TextView p;

  @NonNull
  public final RelativeLayout superContent;

  /**
   * Only called from bind, once every lookup has succeeded.
   */
  private RowUserTopDashBinding(@NonNull RelativeLayout rootView, @NonNull ImageView avatar,
      @NonNull RelativeLayout contentIcon, @NonNull RelativeLayout lateral, @NonNull TextView name,
      @NonNull TextView obs, @NonNull TextView p, @NonNull RelativeLayout superContent) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.contentIcon = contentIcon;
    this.lateral = lateral;
    this.name = name;
    this.obs = obs;
    this.p = p;
    this.superContent = superContent;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowUserTopDashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowUserTopDashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is kept false here and addView is done below, so that the row's own root, not the
    // parent, reaches bind.
    View root = inflater.inflate(R.layout.row_user_top_dash, parent, false);
    // Passing true requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowUserTopDashBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Lookups run in a fixed order, so when several views are missing the error names the
    // earliest, for example avatar ahead of name.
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

      id = R.id.lateral;
      RelativeLayout lateral = ViewBindings.findChildViewById(rootView, id);
      if (lateral == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.obs;
      TextView obs = ViewBindings.findChildViewById(rootView, id);
      if (obs == null) {
        break missingId;
      }

      id = R.id.p;
      TextView p = ViewBindings.findChildViewById(rootView, id);
      if (p == null) {
        break missingId;
      }

      id = R.id.super_content;
      RelativeLayout superContent = ViewBindings.findChildViewById(rootView, id);
      if (superContent == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout; any other root type throws ClassCastException.
      return new RowUserTopDashBinding((RelativeLayout) rootView, avatar, contentIcon, lateral,
          name, obs, p, superContent);
    }
    // id still holds the id whose lookup failed, so its resource name is the one reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
