/*
 * Gives typed, final references to the fourteen views of the row_friend_test layout, rooted at a
 * MaterialCardView: a content container, a LinearLayout with three icon-and-text pairs, date and
 * grade texts, two images and two texts. Creating a binding always runs through bind, either
 * directly on an existing tree or from inflate after the tree is built. bind accepts the tree only
 * if every listed ID is found under the root, and otherwise throws a NullPointerException naming
 * the first one it could not find.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.lorrolio.apps.igub2.R;

public final class RowFriendTestBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final RelativeLayout content;

  @NonNull
  public final LinearLayout contentResume;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final TextView gradeText;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ImageView iconResume1;

  @NonNull
  public final ImageView iconResume2;

  @NonNull
  public final ImageView iconResume3;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView text1;

  @NonNull
  public final TextView text2;

  @NonNull
  public final TextView textResume1;

  @NonNull
  public final TextView textResume2;

  @NonNull
  public final TextView textResume3;

  /**
   * Only bind calls this constructor, after confirming each view exists, which is why all fields
   * can be marked non-null.
   */
  private RowFriendTestBinding(@NonNull MaterialCardView rootView, @NonNull RelativeLayout content,
      @NonNull LinearLayout contentResume, @NonNull TextView dateText, @NonNull TextView gradeText,
      @NonNull ImageView icon, @NonNull ImageView iconResume1, @NonNull ImageView iconResume2,
      @NonNull ImageView iconResume3, @NonNull ImageView image, @NonNull TextView text1,
      @NonNull TextView text2, @NonNull TextView textResume1, @NonNull TextView textResume2,
      @NonNull TextView textResume3) {
    this.rootView = rootView;
    this.content = content;
    this.contentResume = contentResume;
    this.dateText = dateText;
    this.gradeText = gradeText;
    this.icon = icon;
    this.iconResume1 = iconResume1;
    this.iconResume2 = iconResume2;
    this.iconResume3 = iconResume3;
    this.image = image;
    this.text1 = text1;
    this.text2 = text2;
    this.textResume1 = textResume1;
    this.textResume2 = textResume2;
    this.textResume3 = textResume3;
  }

  /**
   * Returns the card root with its concrete type, so callers need no cast to use MaterialCardView
   * methods.
   */
  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static RowFriendTestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowFriendTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with parent but without attaching lets the root get layout parameters from that
    // parent; attachment follows explicitly and needs parent to be non-null if attachToParent is
    // true.
    View root = inflater.inflate(R.layout.row_friend_test, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowFriendTestBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the ID being looked up, so breaking out of this block passes the failed one
    // to the message below. Lookups stop at the first gap: with icon and image both absent, icon
    // is reported because it comes earlier, and image is never searched.
    missingId: {
      id = R.id.content;
      RelativeLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.content_resume;
      LinearLayout contentResume = ViewBindings.findChildViewById(rootView, id);
      if (contentResume == null) {
        break missingId;
      }

      id = R.id.date_text;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.grade_text;
      TextView gradeText = ViewBindings.findChildViewById(rootView, id);
      if (gradeText == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.icon_resume_1;
      ImageView iconResume1 = ViewBindings.findChildViewById(rootView, id);
      if (iconResume1 == null) {
        break missingId;
      }

      id = R.id.icon_resume_2;
      ImageView iconResume2 = ViewBindings.findChildViewById(rootView, id);
      if (iconResume2 == null) {
        break missingId;
      }

      id = R.id.icon_resume_3;
      ImageView iconResume3 = ViewBindings.findChildViewById(rootView, id);
      if (iconResume3 == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.text_1;
      TextView text1 = ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      id = R.id.text_2;
      TextView text2 = ViewBindings.findChildViewById(rootView, id);
      if (text2 == null) {
        break missingId;
      }

      id = R.id.text_resume_1;
      TextView textResume1 = ViewBindings.findChildViewById(rootView, id);
      if (textResume1 == null) {
        break missingId;
      }

      id = R.id.text_resume_2;
      TextView textResume2 = ViewBindings.findChildViewById(rootView, id);
      if (textResume2 == null) {
        break missingId;
      }

      id = R.id.text_resume_3;
      TextView textResume3 = ViewBindings.findChildViewById(rootView, id);
      if (textResume3 == null) {
        break missingId;
      }

      // The cast happens only after all fourteen lookups succeed, so a root that is not a
      // MaterialCardView fails with ClassCastException instead of the missing-view error.
      return new RowFriendTestBinding((MaterialCardView) rootView, content, contentResume,
          dateText, gradeText, icon, iconResume1, iconResume2, iconResume3, image, text1, text2,
          textResume1, textResume2, textResume3);
    }
    // getResourceName converts the integer ID to its resource name, so the message ends in
    // something like id/date_text rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
