/*
 * Binds the row_friend_test_2 layout, a MaterialCardView whose tree holds fourteen required views:
 * a content container, a LinearLayout of three icon-and-text pairs, date and grade texts, two
 * images and two more texts. inflate creates the tree and forwards it to bind. bind searches for
 * each view by ID in a fixed sequence and either returns a binding with every field set or throws
 * naming the first ID not found. No field changes after construction, so one binding serves the
 * tree for as long as callers keep it.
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

public final class RowFriendTest2Binding implements ViewBinding {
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
   * Private, so instances come only from bind, which has already checked every argument against
   * null.
   */
  private RowFriendTest2Binding(@NonNull MaterialCardView rootView, @NonNull RelativeLayout content,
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
   * Narrows the ViewBinding return type to MaterialCardView, so callers can use card methods on
   * the root without a cast.
   */
  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static RowFriendTest2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowFriendTest2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is handed to the inflater only so the root's layout parameters match it;
    // attaching is left to addView, which requires parent to be non-null when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.row_friend_test_2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowFriendTest2Binding bind(@NonNull View rootView) {
    int id;
    // Every lookup first writes its ID into id, so a break leaves the failed ID there for the
    // message below. With fourteen sequential checks, the first absent view stops the search: if
    // only text_resume_3 is missing, thirteen lookups succeed and the fourteenth breaks out naming
    // it.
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

      // The root is cast only once all fourteen views exist, so a root of another type fails with
      // ClassCastException, not with the missing-view message.
      return new RowFriendTest2Binding((MaterialCardView) rootView, content, contentResume,
          dateText, gradeText, icon, iconResume1, iconResume2, iconResume3, image, text1, text2,
          textResume1, textResume2, textResume3);
    }
    // getResourceName converts the numeric ID into its resource name, so a failure reads like
    // id/grade_text instead of an opaque integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
