/*
 * Wraps the block_list_friend_tests layout, a RelativeLayout root holding one RecyclerView, and
 * exposes both through fields and getRoot. The inflate overloads build the tree and pass it to
 * bind, which resolves the single list child or throws naming its id.
 */
package com.lorrolio.apps.igub2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorrolio.apps.igub2.R;

public final class BlockListFriendTestsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout block;

  @NonNull
  public final RecyclerView list;

  private BlockListFriendTestsBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout block, @NonNull RecyclerView list) {
    this.rootView = rootView;
    this.block = block;
    this.list = list;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BlockListFriendTestsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BlockListFriendTestsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params during inflation; attaching is done by addView below,
    // so parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.block_list_friend_tests, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BlockListFriendTestsBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so the error can name the missing one.
    int id;
    missingId: {
      // block is the root cast directly, so a non-RelativeLayout root fails with a
      // ClassCastException before the list lookup.
      RelativeLayout block = (RelativeLayout) rootView;

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      // The same root object fills both rootView and block.
      return new BlockListFriendTestsBinding((RelativeLayout) rootView, block, list);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
