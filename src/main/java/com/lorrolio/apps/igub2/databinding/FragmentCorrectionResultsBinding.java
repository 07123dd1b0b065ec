/*
 * Holds typed references to the views of the correction results layout so calling code reaches
 * them as fields instead of looking each one up by id. An instance comes from inflate, which
 * builds R.layout.fragment_correction_results and hands the new view to bind, or from bind
 * directly with a view that already exists. bind looks up every required child in a fixed order,
 * stops at the first one that is absent and throws with its resource name; otherwise it passes all
 * of them to the private constructor. The object keeps no state beyond these final references,
 * which are set once and never change.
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
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.lorrolio.apps.igub2.R;

/**
 * Declared final with only a private constructor, which bind alone calls, so every instance has
 * already passed bind's checks.
 */
public final class FragmentCorrectionResultsBinding implements ViewBinding {
  /**
   * Kept private so the root is reached only through getRoot; it is the same view object that bind
   * was given, cast to RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Each public field holds the child registered under the id of matching name, with underscores
   * turned into camel case, so R.id.button_1 becomes button1 and R.id.card_content_3 becomes
   * cardContent3; the NonNull mark holds because bind throws before construction when any of these
   * ids is absent.
   */
  @NonNull
  public final View alpha;

  @NonNull
  public final ImageView banner;

  @NonNull
  public final MaterialButton button1;

  @NonNull
  public final TextView c1;

  @NonNull
  public final TextView c1Grade;

  @NonNull
  public final TextView c2;

  @NonNull
  public final TextView c2Grade;

  @NonNull
  public final TextView c3;

  @NonNull
  public final TextView c3Grade;

  @NonNull
  public final MaterialCardView cardContent3;

  @NonNull
  public final RelativeLayout cont;

  /**
   * content3 is a framework LinearLayout while contentButtons below is the AndroidX
   * LinearLayoutCompat; the two are distinct classes, so changing either tag in the layout means
   * changing the field type here and the local type in bind.
   */
  @NonNull
  public final LinearLayout content3;

  @NonNull
  public final RelativeLayout contentBanner;

  @NonNull
  public final RelativeLayout contentBannerHack;

  @NonNull
  public final LinearLayoutCompat contentButtons;

  @NonNull
  public final RelativeLayout contentMinutes;

  @NonNull
  public final RelativeLayout contentMode;

  @NonNull
  public final RelativeLayout contentModuleTitle;

  @NonNull
  public final RelativeLayout contentPoints;

  @NonNull
  public final RelativeLayout contentPuntos;

  @NonNull
  public final RelativeLayout contentQuestionsBlank;

  @NonNull
  public final RelativeLayout contentQuestionsCorrect;

  @NonNull
  public final RelativeLayout contentQuestionsIncorrect;

  @NonNull
  public final RelativeLayout contentQuestionsNumber;

  @NonNull
  public final RelativeLayout contentTimer;

  @NonNull
  public final RelativeLayout contentTopicTitle;

  /**
   * bind only finds this RecyclerView; setting its adapter and layout manager is left to the
   * caller.
   */
  @NonNull
  public final RecyclerView list;

  @NonNull
  public final RelativeLayout minutesContent;

  @NonNull
  public final TextView minutesText;

  @NonNull
  public final TextView mode;

  @NonNull
  public final RelativeLayout modeContent;

  @NonNull
  public final TextView moduleTitle;

  @NonNull
  public final RelativeLayout pointsContent;

  @NonNull
  public final TextView pointsText;

  @NonNull
  public final TextView puntosTitle;

  @NonNull
  public final TextView questionsBlank;

  @NonNull
  public final RelativeLayout questionsBlankContent;

  @NonNull
  public final TextView questionsCorrect;

  @NonNull
  public final RelativeLayout questionsCorrectContent;

  @NonNull
  public final TextView questionsIncorrect;

  @NonNull
  public final RelativeLayout questionsIncorrectContent;

  @NonNull
  public final TextView questionsNumber;

  @NonNull
  public final RelativeLayout questionsNumberContent;

  /**
   * The only progress view in this binding, a CircularProgressIndicator from the Material library.
   */
  @NonNull
  public final CircularProgressIndicator timerResult;

  @NonNull
  public final TextView title;

  @NonNull
  public final RelativeLayout titleRecom;

  @NonNull
  public final TextView topicGrade;

  @NonNull
  public final TextView topicTitle;

  /**
   * Takes the root and then every child in the same order as the fields, which is also the order
   * bind passes them; many neighbouring parameters share a type, such as the long runs of
   * RelativeLayout and TextView, so swapping two arguments would still compile and would silently
   * attach a field to the wrong view.
   */
  private FragmentCorrectionResultsBinding(@NonNull RelativeLayout rootView, @NonNull View alpha,
      @NonNull ImageView banner, @NonNull MaterialButton button1, @NonNull TextView c1,
      @NonNull TextView c1Grade, @NonNull TextView c2, @NonNull TextView c2Grade,
      @NonNull TextView c3, @NonNull TextView c3Grade, @NonNull MaterialCardView cardContent3,
      @NonNull RelativeLayout cont, @NonNull LinearLayout content3,
      @NonNull RelativeLayout contentBanner, @NonNull RelativeLayout contentBannerHack,
      @NonNull LinearLayoutCompat contentButtons, @NonNull RelativeLayout contentMinutes,
      @NonNull RelativeLayout contentMode, @NonNull RelativeLayout contentModuleTitle,
      @NonNull RelativeLayout contentPoints, @NonNull RelativeLayout contentPuntos,
      @NonNull RelativeLayout contentQuestionsBlank,
      @NonNull RelativeLayout contentQuestionsCorrect,
      @NonNull RelativeLayout contentQuestionsIncorrect,
      @NonNull RelativeLayout contentQuestionsNumber, @NonNull RelativeLayout contentTimer,
      @NonNull RelativeLayout contentTopicTitle, @NonNull RecyclerView list,
      @NonNull RelativeLayout minutesContent, @NonNull TextView minutesText, @NonNull TextView mode,
      @NonNull RelativeLayout modeContent, @NonNull TextView moduleTitle,
      @NonNull RelativeLayout pointsContent, @NonNull TextView pointsText,
      @NonNull TextView puntosTitle, @NonNull TextView questionsBlank,
      @NonNull RelativeLayout questionsBlankContent, @NonNull TextView questionsCorrect,
      @NonNull RelativeLayout questionsCorrectContent, @NonNull TextView questionsIncorrect,
      @NonNull RelativeLayout questionsIncorrectContent, @NonNull TextView questionsNumber,
      @NonNull RelativeLayout questionsNumberContent, @NonNull CircularProgressIndicator timerResult,
      @NonNull TextView title, @NonNull RelativeLayout titleRecom, @NonNull TextView topicGrade,
      @NonNull TextView topicTitle) {
    // Plain assignments with no checks; the non-null guarantee comes from bind, not from here.
    this.rootView = rootView;
    this.alpha = alpha;
    this.banner = banner;
    this.button1 = button1;
    this.c1 = c1;
    this.c1Grade = c1Grade;
    this.c2 = c2;
    this.c2Grade = c2Grade;
    this.c3 = c3;
    this.c3Grade = c3Grade;
    this.cardContent3 = cardContent3;
    this.cont = cont;
    this.content3 = content3;
    this.contentBanner = contentBanner;
    this.contentBannerHack = contentBannerHack;
    this.contentButtons = contentButtons;
    this.contentMinutes = contentMinutes;
    this.contentMode = contentMode;
    this.contentModuleTitle = contentModuleTitle;
    this.contentPoints = contentPoints;
    this.contentPuntos = contentPuntos;
    this.contentQuestionsBlank = contentQuestionsBlank;
    this.contentQuestionsCorrect = contentQuestionsCorrect;
    this.contentQuestionsIncorrect = contentQuestionsIncorrect;
    this.contentQuestionsNumber = contentQuestionsNumber;
    this.contentTimer = contentTimer;
    this.contentTopicTitle = contentTopicTitle;
    this.list = list;
    this.minutesContent = minutesContent;
    this.minutesText = minutesText;
    this.mode = mode;
    this.modeContent = modeContent;
    this.moduleTitle = moduleTitle;
    this.pointsContent = pointsContent;
    this.pointsText = pointsText;
    this.puntosTitle = puntosTitle;
    this.questionsBlank = questionsBlank;
    this.questionsBlankContent = questionsBlankContent;
    this.questionsCorrect = questionsCorrect;
    this.questionsCorrectContent = questionsCorrectContent;
    this.questionsIncorrect = questionsIncorrect;
    this.questionsIncorrectContent = questionsIncorrectContent;
    this.questionsNumber = questionsNumber;
    this.questionsNumberContent = questionsNumberContent;
    this.timerResult = timerResult;
    this.title = title;
    this.titleRecom = titleRecom;
    this.topicGrade = topicGrade;
    this.topicTitle = topicTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCorrectionResultsBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no parent to build layout params from, so layout
    // attributes on the root take effect only once the view is added to some container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCorrectionResultsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is forced to false here so the parent only supplies layout params; attaching
    // is done separately below, which keeps the returned root the inflated view rather than the
    // parent.
    View root = inflater.inflate(R.layout.fragment_correction_results, parent, false);
    if (attachToParent) {
      // A true flag needs a non-null parent, because addView is called on it directly and a null
      // parent throws NullPointerException.
      parent.addView(root);
    }
    // bind runs after any attaching, so when a required view is missing the exception is thrown
    // with the root already added to the parent.
    return bind(root);
  }

  @NonNull
  public static FragmentCorrectionResultsBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // The successful path returns from inside this block, so the code after it runs only after a
    // break and the throw there needs no condition.
    missingId: {
      // Lookups follow the field order: with alpha present and banner absent, the break leaves id
      // at R.id.banner, the message names banner, and later ids are never checked.
      id = R.id.alpha;
      // findChildViewById searches below rootView and returns null when nothing carries the id;
      // its generic result is assigned to the declared local type, so a view of another class
      // under this id fails with ClassCastException rather than producing null.
      View alpha = ViewBindings.findChildViewById(rootView, id);
      if (alpha == null) {
        break missingId;
      }

      id = R.id.banner;
      ImageView banner = ViewBindings.findChildViewById(rootView, id);
      if (banner == null) {
        break missingId;
      }

      // The resource id keeps its underscore, button_1, while the local and field are button1;
      // renaming one side alone breaks the lookup or the compile.
      id = R.id.button_1;
      MaterialButton button1 = ViewBindings.findChildViewById(rootView, id);
      if (button1 == null) {
        break missingId;
      }

      id = R.id.c1;
      TextView c1 = ViewBindings.findChildViewById(rootView, id);
      if (c1 == null) {
        break missingId;
      }

      id = R.id.c1_grade;
      TextView c1Grade = ViewBindings.findChildViewById(rootView, id);
      if (c1Grade == null) {
        break missingId;
      }

      id = R.id.c2;
      TextView c2 = ViewBindings.findChildViewById(rootView, id);
      if (c2 == null) {
        break missingId;
      }

      id = R.id.c2_grade;
      TextView c2Grade = ViewBindings.findChildViewById(rootView, id);
      if (c2Grade == null) {
        break missingId;
      }

      id = R.id.c3;
      TextView c3 = ViewBindings.findChildViewById(rootView, id);
      if (c3 == null) {
        break missingId;
      }

      id = R.id.c3_grade;
      TextView c3Grade = ViewBindings.findChildViewById(rootView, id);
      if (c3Grade == null) {
        break missingId;
      }

      id = R.id.card_content_3;
      MaterialCardView cardContent3 = ViewBindings.findChildViewById(rootView, id);
      if (cardContent3 == null) {
        break missingId;
      }

      id = R.id.cont;
      RelativeLayout cont = ViewBindings.findChildViewById(rootView, id);
      if (cont == null) {
        break missingId;
      }

      id = R.id.content_3;
      // content_3 and card_content_3 are separate ids with separate lookups; content3 is expected
      // to be a LinearLayout and cardContent3 a MaterialCardView.
      LinearLayout content3 = ViewBindings.findChildViewById(rootView, id);
      if (content3 == null) {
        break missingId;
      }

      id = R.id.content_banner;
      RelativeLayout contentBanner = ViewBindings.findChildViewById(rootView, id);
      if (contentBanner == null) {
        break missingId;
      }

      id = R.id.content_banner_hack;
      RelativeLayout contentBannerHack = ViewBindings.findChildViewById(rootView, id);
      if (contentBannerHack == null) {
        break missingId;
      }

      id = R.id.content_buttons;
      LinearLayoutCompat contentButtons = ViewBindings.findChildViewById(rootView, id);
      if (contentButtons == null) {
        break missingId;
      }

      id = R.id.content_minutes;
      RelativeLayout contentMinutes = ViewBindings.findChildViewById(rootView, id);
      if (contentMinutes == null) {
        break missingId;
      }

      id = R.id.content_mode;
      RelativeLayout contentMode = ViewBindings.findChildViewById(rootView, id);
      if (contentMode == null) {
        break missingId;
      }

      id = R.id.content_module_title;
      RelativeLayout contentModuleTitle = ViewBindings.findChildViewById(rootView, id);
      if (contentModuleTitle == null) {
        break missingId;
      }

      id = R.id.content_points;
      RelativeLayout contentPoints = ViewBindings.findChildViewById(rootView, id);
      if (contentPoints == null) {
        break missingId;
      }

      id = R.id.content_puntos;
      RelativeLayout contentPuntos = ViewBindings.findChildViewById(rootView, id);
      if (contentPuntos == null) {
        break missingId;
      }

      id = R.id.content_questions_blank;
      RelativeLayout contentQuestionsBlank = ViewBindings.findChildViewById(rootView, id);
      if (contentQuestionsBlank == null) {
        break missingId;
      }

      id = R.id.content_questions_correct;
      RelativeLayout contentQuestionsCorrect = ViewBindings.findChildViewById(rootView, id);
      if (contentQuestionsCorrect == null) {
        break missingId;
      }

      id = R.id.content_questions_incorrect;
      RelativeLayout contentQuestionsIncorrect = ViewBindings.findChildViewById(rootView, id);
      if (contentQuestionsIncorrect == null) {
        break missingId;
      }

      id = R.id.content_questions_number;
      RelativeLayout contentQuestionsNumber = ViewBindings.findChildViewById(rootView, id);
      if (contentQuestionsNumber == null) {
        break missingId;
      }

      id = R.id.content_timer;
      RelativeLayout contentTimer = ViewBindings.findChildViewById(rootView, id);
      if (contentTimer == null) {
        break missingId;
      }

      id = R.id.content_topic_title;
      RelativeLayout contentTopicTitle = ViewBindings.findChildViewById(rootView, id);
      if (contentTopicTitle == null) {
        break missingId;
      }

      id = R.id.list;
      // R.id.list is also looked up by FragmentDashBlock1Binding; ids are shared across the app,
      // and each binding finds its own view because the search starts at its own root.
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.minutes_content;
      RelativeLayout minutesContent = ViewBindings.findChildViewById(rootView, id);
      if (minutesContent == null) {
        break missingId;
      }

      id = R.id.minutes_text;
      TextView minutesText = ViewBindings.findChildViewById(rootView, id);
      if (minutesText == null) {
        break missingId;
      }

      id = R.id.mode;
      TextView mode = ViewBindings.findChildViewById(rootView, id);
      if (mode == null) {
        break missingId;
      }

      id = R.id.mode_content;
      RelativeLayout modeContent = ViewBindings.findChildViewById(rootView, id);
      if (modeContent == null) {
        break missingId;
      }

      id = R.id.module_title;
      TextView moduleTitle = ViewBindings.findChildViewById(rootView, id);
      if (moduleTitle == null) {
        break missingId;
      }

      id = R.id.points_content;
      RelativeLayout pointsContent = ViewBindings.findChildViewById(rootView, id);
      if (pointsContent == null) {
        break missingId;
      }

      id = R.id.points_text;
      TextView pointsText = ViewBindings.findChildViewById(rootView, id);
      if (pointsText == null) {
        break missingId;
      }

      id = R.id.puntos_title;
      TextView puntosTitle = ViewBindings.findChildViewById(rootView, id);
      if (puntosTitle == null) {
        break missingId;
      }

      id = R.id.questions_blank;
      TextView questionsBlank = ViewBindings.findChildViewById(rootView, id);
      if (questionsBlank == null) {
        break missingId;
      }

      id = R.id.questions_blank_content;
      RelativeLayout questionsBlankContent = ViewBindings.findChildViewById(rootView, id);
      if (questionsBlankContent == null) {
        break missingId;
      }

      id = R.id.questions_correct;
      TextView questionsCorrect = ViewBindings.findChildViewById(rootView, id);
      if (questionsCorrect == null) {
        break missingId;
      }

      id = R.id.questions_correct_content;
      RelativeLayout questionsCorrectContent = ViewBindings.findChildViewById(rootView, id);
      if (questionsCorrectContent == null) {
        break missingId;
      }

      id = R.id.questions_incorrect;
      TextView questionsIncorrect = ViewBindings.findChildViewById(rootView, id);
      if (questionsIncorrect == null) {
        break missingId;
      }

      id = R.id.questions_incorrect_content;
      RelativeLayout questionsIncorrectContent = ViewBindings.findChildViewById(rootView, id);
      if (questionsIncorrectContent == null) {
        break missingId;
      }

      id = R.id.questions_number;
      TextView questionsNumber = ViewBindings.findChildViewById(rootView, id);
      if (questionsNumber == null) {
        break missingId;
      }

      id = R.id.questions_number_content;
      RelativeLayout questionsNumberContent = ViewBindings.findChildViewById(rootView, id);
      if (questionsNumberContent == null) {
        break missingId;
      }

      id = R.id.timer_result;
      // The declared type here must match the layout's tag exactly or be a superclass of it,
      // otherwise the assignment throws before the null check is reached.
      CircularProgressIndicator timerResult = ViewBindings.findChildViewById(rootView, id);
      if (timerResult == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.title_recom;
      RelativeLayout titleRecom = ViewBindings.findChildViewById(rootView, id);
      if (titleRecom == null) {
        break missingId;
      }

      id = R.id.topic_grade;
      TextView topicGrade = ViewBindings.findChildViewById(rootView, id);
      if (topicGrade == null) {
        break missingId;
      }

      id = R.id.topic_title;
      // Last lookup; control reaches the constructor call only when this one and all forty-seven
      // before it have found a view.
      TextView topicTitle = ViewBindings.findChildViewById(rootView, id);
      if (topicTitle == null) {
        break missingId;
      }

      // This cast is the only check of the root's type, and the argument order must match the
      // constructor's parameter list one for one.
      return new FragmentCorrectionResultsBinding((RelativeLayout) rootView, alpha, banner,
          button1, c1, c1Grade, c2, c2Grade, c3, c3Grade, cardContent3, cont, content3,
          contentBanner, contentBannerHack, contentButtons, contentMinutes, contentMode,
          contentModuleTitle, contentPoints, contentPuntos, contentQuestionsBlank,
          contentQuestionsCorrect, contentQuestionsIncorrect, contentQuestionsNumber,
          contentTimer, contentTopicTitle, list, minutesContent, minutesText, mode,
          modeContent, moduleTitle, pointsContent, pointsText, puntosTitle, questionsBlank,
          questionsBlankContent, questionsCorrect, questionsCorrectContent, questionsIncorrect,
          questionsIncorrectContent, questionsNumber, questionsNumberContent, timerResult, title,
          titleRecom, topicGrade, topicTitle);
    }
    // getResourceName turns the numeric id into its full name in the form package:id/entry, so a
    // missing banner yields a message ending in id/banner.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout edited to drop or rename one of these ids fails here at bind time rather than later
    // when the field is first used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
