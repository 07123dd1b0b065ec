/*
 * Wraps an inflated fragment_dash_block_2 view tree so callers reach its title, card and list
 * views through typed final fields instead of repeated lookups. Either inflate overload builds the
 * tree and passes it to bind. bind finds each required child by ID and calls the private
 * constructor only when every one is present. bind can also be used on a tree inflated elsewhere.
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

public final class FragmentDashBlock2Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Holds the same object as rootView: bind casts the root itself into this field rather than
   * looking it up by ID.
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
  public final TextView title1;

  private FragmentDashBlock2Binding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout block,
      @NonNull RelativeLayout contentTitle1, @NonNull MaterialCardView contentZone1,
      @NonNull RecyclerView list, @NonNull TextView title1) {
    this.rootView = rootView;
    this.block = block;
    this.contentTitle1 = contentTitle1;
    this.contentZone1 = contentZone1;
    this.list = list;
    this.title1 = title1;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDashBlock2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDashBlock2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while keeping attach false lets the inflater build layout parameters from the
    // parent but leaves attaching to the next step; parent must be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_dash_block_2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDashBlock2Binding bind(@NonNull View rootView) {
    int id;
    // Each step stores its ID in id before the null check, so breaking out leaves id naming the
    // first missing view; if title_1 is absent, the three earlier lookups succeed and the
    // exception names title_1.
    missingId: {
      // This cast runs before any lookup, so a root that is not a RelativeLayout fails with
      // ClassCastException rather than the missing-view exception.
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

      id = R.id.title_1;
      TextView title1 = ViewBindings.findChildViewById(rootView, id);
      if (title1 == null) {
        break missingId;
      }

      return new FragmentDashBlock2Binding((RelativeLayout) rootView, block, contentTitle1,
          contentZone1, list, title1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
