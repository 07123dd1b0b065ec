/*
 * Binds the views of the row_question_image_only_on_answers layout to typed fields so callers can
 * reach them without repeated lookups. Both inflate methods build the view tree and hand its root
 * to bind. bind finds each child by id and passes the results to the private constructor, and it
 * can also wrap a view inflated elsewhere. Only contentIcon and just are required: if either is
 * missing, bind throws. Every other field stays null when its id is absent from the inflated
 * layout, which is why those fields are nullable.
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
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorrolio.apps.igub2.R;

public final class RowQuestionImageOnlyOnAnswersBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Nullable because the inflated layout may not contain this id, so check it before use; the same
   * holds for every other nullable field here.
   */
  @Nullable
  public final RelativeLayout allContentQuestionImage;

  @Nullable
  public final LinearLayoutCompat contentAnswers;

  /**
   * One of only two views bind insists on; a binding is never built without it.
   */
  @NonNull
  public final TextView contentIcon;

  @NonNull
  public final TextView just;

  @Nullable
  public final TextView justText;

  @Nullable
  public final TextView name;

  @Nullable
  public final TextView obs;

  @Nullable
  public final TextView obs2;

  @Nullable
  public final TextView obs3;

  @Nullable
  public final TextView obs4;

  @Nullable
  public final TextView obs5;

  @Nullable
  public final TextView questionText;

  @Nullable
  public final ImageView ti1;

  @Nullable
  public final ImageView ti2;

  @Nullable
  public final ImageView ti3;

  @Nullable
  public final ImageView ti4;

  /**
   * Only reached from bind after both required views were found, so the two non-null fields are
   * always set.
   */
  private RowQuestionImageOnlyOnAnswersBinding(@NonNull RelativeLayout rootView,
      @Nullable RelativeLayout allContentQuestionImage, @Nullable LinearLayoutCompat contentAnswers,
      @NonNull TextView contentIcon, @NonNull TextView just, @Nullable TextView justText,
      @Nullable TextView name, @Nullable TextView obs, @Nullable TextView obs2,
      @Nullable TextView obs3, @Nullable TextView obs4, @Nullable TextView obs5,
      @Nullable TextView questionText, @Nullable ImageView ti1, @Nullable ImageView ti2,
      @Nullable ImageView ti3, @Nullable ImageView ti4) {
    this.rootView = rootView;
    this.allContentQuestionImage = allContentQuestionImage;
    this.contentAnswers = contentAnswers;
    this.contentIcon = contentIcon;
    this.just = just;
    this.justText = justText;
    this.name = name;
    this.obs = obs;
    this.obs2 = obs2;
    this.obs3 = obs3;
    this.obs4 = obs4;
    this.obs5 = obs5;
    this.questionText = questionText;
    this.ti1 = ti1;
    this.ti2 = ti2;
    this.ti3 = ti3;
    this.ti4 = ti4;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout params are not resolved against any container.
   */
  @NonNull
  public static RowQuestionImageOnlyOnAnswersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowQuestionImageOnlyOnAnswersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false and adds the view by hand afterwards, because inflating with
    // attach true would return the parent instead of the row's root, and bind needs the root.
    View root = inflater.inflate(R.layout.row_question_image_only_on_answers, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowQuestionImageOnlyOnAnswersBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The labelled block lets each failed required lookup jump straight to the shared error path
    // below, with id still holding the id that was not found.
    missingId: {
      // Optional lookups neither update id nor check for null; a missing one simply stays null.
      RelativeLayout allContentQuestionImage = ViewBindings.findChildViewById(rootView, R.id.all_content_question_image);

      LinearLayoutCompat contentAnswers = ViewBindings.findChildViewById(rootView, R.id.content_answers);

      // id is set before the lookup so that the error message can name this view if it is missing.
      id = R.id.content_icon;
      TextView contentIcon = ViewBindings.findChildViewById(rootView, id);
      if (contentIcon == null) {
        break missingId;
      }

      id = R.id.just;
      TextView just = ViewBindings.findChildViewById(rootView, id);
      if (just == null) {
        break missingId;
      }

      TextView justText = ViewBindings.findChildViewById(rootView, R.id.just_text);

      TextView name = ViewBindings.findChildViewById(rootView, R.id.name);

      TextView obs = ViewBindings.findChildViewById(rootView, R.id.obs);

      TextView obs2 = ViewBindings.findChildViewById(rootView, R.id.obs2);

      TextView obs3 = ViewBindings.findChildViewById(rootView, R.id.obs3);

      TextView obs4 = ViewBindings.findChildViewById(rootView, R.id.obs4);

      TextView obs5 = ViewBindings.findChildViewById(rootView, R.id.obs5);

      TextView questionText = ViewBindings.findChildViewById(rootView, R.id.question_text);

      ImageView ti1 = ViewBindings.findChildViewById(rootView, R.id.ti1);

      ImageView ti2 = ViewBindings.findChildViewById(rootView, R.id.ti2);

      ImageView ti3 = ViewBindings.findChildViewById(rootView, R.id.ti3);

      ImageView ti4 = ViewBindings.findChildViewById(rootView, R.id.ti4);

      // Casts the root to RelativeLayout; a root of any other type throws ClassCastException.
      return new RowQuestionImageOnlyOnAnswersBinding((RelativeLayout) rootView,
          allContentQuestionImage, contentAnswers, contentIcon, just, justText, name, obs, obs2,
          obs3, obs4, obs5, questionText, ti1, ti2, ti3, ti4);
    }
    // Reached only through a break; the resource name of the missing id is put into the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
