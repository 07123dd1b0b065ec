/*
 * Binds R.layout.fragment_dash_block_1, whose root is exposed both through getRoot and as the
 * block field, alongside a title row, a MaterialCardView, a RecyclerView and two TextViews.
 * inflate builds the layout and passes it to bind. bind takes block straight from the root, looks
 * up the other five children in order, and throws with the name of the first one missing.
 */
package com.lorrolio.apps.igub2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.lorrolio.apps.igub2.R;

public final class FragmentDashBlock1Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Same object as rootView and getRoot(), since bind assigns it from the root with no lookup.
   */
  @NonNull
  public final RelativeLayout block;

  @NonNull
  public final RelativeLayout contentTitle1;

  @NonNull
  public final MaterialCardView contentZone1;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final TextView title;

  /**
   * Comes from R.id.title_1, a different id from the R.id.title behind the field above.
   */
  @NonNull
  public final TextView title1;

  private FragmentDashBlock1Binding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout block,
      @NonNull RelativeLayout contentTitle1, @NonNull MaterialCardView contentZone1,
      @NonNull RecyclerView list, @NonNull TextView title, @NonNull TextView title1) {
    this.rootView = rootView;
    this.block = block;
    this.contentTitle1 = contentTitle1;
    this.contentZone1 = contentZone1;
    this.list = list;
    this.title = title;
    this.title1 = title1;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDashBlock1Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDashBlock1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_dash_block_1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDashBlock1Binding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      // Cast before any lookup, so a root that is not a RelativeLayout fails with
      // ClassCastException even when every child exists; no null check is needed because the block
      // is the root itself.
      RelativeLayout block = (RelativeLayout) rootView;

      id = R.id.content_title_1;
      RelativeLayout contentTitle1 = ViewBindings.findChildViewById(rootView, id);
      if (contentTitle1 == null) {
        break missingId;
      }

      id = R.id.content_zone_1;
      MaterialCardView contentZone1 = ViewBindings.findChildViewById(rootView, id);
      if (contentZone1 == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.title_1;
      TextView title1 = ViewBindings.findChildViewById(rootView, id);
      if (title1 == null) {
        break missingId;
      }

      // rootView and block are passed as the same reference, so changing the view through either
      // field changes the one view.
      return new FragmentDashBlock1Binding((RelativeLayout) rootView, block, contentTitle1,
          contentZone1, list, title, title1);
    }
    // Reached only after a break, with id naming one of the five looked-up children; block itself
    // can never be the view reported missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
