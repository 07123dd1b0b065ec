/*
 * Shows one multiple-choice question with up to four answers, picking one of four layouts from the
 * question's type and which of its images are set. newInstance packs the arguments, onCreate reads
 * them back and picks type_question, and onCreateView inflates the matching layout, builds the
 * button colour lists, restores any earlier selection and wires the click handlers. Text and
 * images are filled in later, on the answer container's first global layout, so the measured
 * height can size the buttons. Depending on mode, a tap either toggles a single selection or
 * grades the answer at once and locks the buttons. The host must implement
 * OnQuestionFragmentInteractionListener, and the fragment stays on the default EventBus from
 * onCreate to onDestroy to post sound and cancel messages and to receive a debug select message.
 */
package com.lorrolio.apps.igub2.fragments;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.button.MaterialButton;
import com.lorrolio.apps.igub2.App;
import com.lorrolio.apps.igub2.R;
import com.lorrolio.apps.igub2.objects.Answer;
import com.lorrolio.apps.igub2.objects.Question;
import com.lorrolio.apps.igub2.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The selected index stored on question is written by the click handlers and read back in
 * onCreateView, which repaints the buttons to match it.
 */
public class FRAG_QUESTION extends Fragment {

    private static final String TAG = "FRAG_QUESTION";

    /**
     * Compared with 96 to switch the question and answer text to the nexa_bold font; any other
     * value keeps the layout's font.
     */
    private int module_id;

    /**
     * Read from the arguments in onCreate. Its selected index is read and written by this
     * fragment, and the two image-answer types append empty answers to it.
     */
    private Question question;

    /**
     * Set in onAttach and cleared in onDetach; answer taps and question-title taps report through
     * it.
     */
    private OnQuestionFragmentInteractionListener mListener;

    private TextView tvquestion;

    private ImageView imagequestion;

    /**
     * Buttons 1 to 4 match answer indices 0 to 3 and selected values 1 to 4; every array built in
     * this class keeps that order.
     */
    private MaterialButton answerButton1;

    private MaterialButton answerButton2;

    private MaterialButton answerButton3;

    private MaterialButton answerButton4;

    /**
     * Filled only for the two image-answer types and hidden with their button when the matching
     * image URL is empty.
     */
    private ImageView answerImage1;

    private ImageView answerImage2;

    private ImageView answerImage3;

    private ImageView answerImage4;

    /**
     * Letter labels set to A to D in onCreateView; each is hidden together with its button when
     * that answer is absent.
     */
    private TextView answerLabel1;

    private TextView answerLabel2;

    private TextView answerLabel3;

    private TextView answerLabel4;

    /**
     * Parent of all answer views. Its measured height divided by 6 becomes each text answer
     * button's minimum height.
     */
    private LinearLayout content_answers;

    /**
     * Colour ints resolved in createColors and combined there into the four ColorStateList fields
     * below.
     */
    int selected_color;

    int correct_color;

    int incorrect_color;

    int normal_color;

    int disabled_color;

    /**
     * Built on states with five identical colours, so a graded button keeps its colour after
     * disableAllAnswers turns it disabled.
     */
    ColorStateList mode_correct;

    ColorStateList mode_incorrect;

    ColorStateList mode_normal;

    /**
     * Paints the selected colour in every enabled state, pressed or not, and the disabled colour
     * otherwise.
     */
    ColorStateList mode_normal_selected;

    /**
     * A ColorStateList returns the colour of the first matching row, and any view is either
     * enabled or not, so one of the first two rows always matches. Every list built on these rows
     * has all colours equal, so the result is one colour in every state.
     */
    private static final int[][] states = {
            new int[]{android.R.attr.state_enabled}, // enabled
            new int[]{-android.R.attr.state_enabled}, // disabled
            new int[]{android.R.attr.state_checked}, // checked
            new int[]{-android.R.attr.state_checked}, // unchecked
            new int[]{android.R.attr.state_pressed}  // pressed
    };

    /**
     * Row order decides the colour because the first match wins. An enabled, unpressed, selected
     * button matches the second row, an enabled pressed one matches the third, and a disabled one
     * falls to the fourth.
     */
    private static final int[][] states_normal = {
            new int[]{android.R.attr.state_enabled, -android.R.attr.state_pressed, -android.R.attr.state_selected}, // enabled, not selected
            new int[]{android.R.attr.state_enabled, -android.R.attr.state_pressed, android.R.attr.state_selected}, // enabled, selected
            new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed}, // pressed
            new int[]{-android.R.attr.state_enabled}  // disabled
    };

    /**
     * Compared with the position carried by MessageDebugSelectCorrect, so only the matching
     * fragment reacts to it.
     */
    private int position;

    /**
     * Passed back as the last argument of onQuestionFragmentInteraction.
     */
    private boolean last;
    /**
     * Selects the click behaviour: 1 and 5 toggle a selection, while 2, 4, 6, 7, 8 and 9 grade on
     * the first tap. Any other value matches neither group, so taps change nothing.
     */
    private int mode;

    /**
     * Set once in onCreate; it chooses both the layout in onCreateView and the fill branch in
     * inflateQuestions.
     */
    private int type_question;
    private static final int TYPE_ALL_TEXT = 0;
    private static final int TYPE_ALL_IMAGES = 1;
    private static final int TYPE_ONLY_IMAGES_ON_QUESTION = 2;
    private static final int TYPE_ONLY_IMAGES_ON_ANSWERS = 3;

    /**
     * Stores every value under a fixed key that onCreate reads back; the question goes in through
     * putSerializable, so it must be Serializable.
     */
    public static FRAG_QUESTION newInstance(int module_id, Question question, int position, boolean last, int mode) {
        FRAG_QUESTION fragment = new FRAG_QUESTION();
        Bundle args = new Bundle();
        args.putInt("module_id", module_id);
        args.putSerializable("question", question);
        args.putInt("position", position);
        args.putBoolean("last", last);
        args.putInt("mode", mode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through this no-argument constructor, so all state has to
     * come from the arguments set in newInstance.
     */
    public FRAG_QUESTION() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration here is paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
        this.module_id = getArguments().getInt("module_id");
        this.question = (Question) getArguments().getSerializable("question");
        this.position = getArguments().getInt("position");
        this.mode = getArguments().getInt("mode");
        this.last = getArguments().getBoolean("last");
        // Only the type "images" leads to an image layout. With image0 and image1 set the result
        // is TYPE_ALL_IMAGES, and with only image0 it is TYPE_ONLY_IMAGES_ON_QUESTION. With no
        // image0 the result is TYPE_ONLY_IMAGES_ON_ANSWERS whatever image1 holds, and any other
        // type gives TYPE_ALL_TEXT.
        if (question.getType().equals("images")) {
            if (!TextUtils.isEmpty(question.getImage0())) {
                type_question = TYPE_ONLY_IMAGES_ON_QUESTION;
                if (!TextUtils.isEmpty(question.getImage1())) {
                    type_question = TYPE_ALL_IMAGES;
                }
            } else {
                type_question = TYPE_ONLY_IMAGES_ON_ANSWERS;
            }
        } else {
            type_question = TYPE_ALL_TEXT;
        }
    }

    /**
     * Fills the question text and makes a tap on it call onQuestionClick on the listener.
     */
    private void setQuestion(final String title, TextView question) {
        if (this.module_id == 96) {
            question.setTypeface(ResourcesCompat.getFont(question.getContext(), R.font.nexa_bold));
        }
        question.setText(title);
        question.setOnClickListener(v -> {
            mListener.onQuestionClick();
        });
        Log.e(TAG, title);
    }

    /**
     * Sets the title, then loads url into i with Glide: fit-centre, ARGB_8888 decoding and a 500
     * ms cross-fade. The load waits for the first global layout so the image can be decoded at the
     * view's measured size; if the observer is no longer alive, it loads at once at the original
     * size.
     */
    private void setImageQuestion(final String title, final TextView t, final String url, final ImageView i) {
        if (this.module_id == 96) {
            t.setTypeface(ResourcesCompat.getFont(t.getContext(), R.font.nexa_bold));
        }
        t.setText(title);
        ViewTreeObserver vto = i.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first, so the image is loaded once and not on
                    // every later layout pass.
                    i.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // The decode size is the view's laid-out size; a 400 by 300 pixel view gets a
                    // bitmap fitted into 400 by 300.
                    RequestOptions r = new RequestOptions().fitCenter().format(DecodeFormat.PREFER_ARGB_8888).override(i.getWidth(), i.getHeight());
                    Log.e(TAG, "IMATGE QUESTION A " + i.getWidth() + "x" + i.getHeight());
                    Glide.with(FRAG_QUESTION.this).load(url).transition(DrawableTransitionOptions.withCrossFade(500)).apply(r).into(i);
                }
            });
        } else {
            // Without a live observer there is no laid-out size to use, so the image is requested
            // at its own full size.
            RequestOptions r = new RequestOptions().fitCenter().format(DecodeFormat.PREFER_ARGB_8888).override(Target.SIZE_ORIGINAL);
            Glide.with(this).load(url).transition(DrawableTransitionOptions.withCrossFade(500)).apply(r).into(i);
        }

        t.setOnClickListener(v -> {
            mListener.onQuestionClick();
        });
        // Swallow clicks on the question image
        i.setOnClickListener(v -> {
        });
    }

    /**
     * minHeight comes from the caller as the container height divided by 6; a container measured
     * at 1200 pixels gives each button at least 200.
     */
    private void setAnswer(final String title, final MaterialButton t, final int minHeight) {
        if (this.module_id == 96) {
            t.setTypeface(ResourcesCompat.getFont(t.getContext(), R.font.nexa_bold));
        }
        t.setText(title);
        t.setMinHeight(minHeight);

    }

    /**
     * Works like the image part of setImageQuestion, sizing the decode to the view on its first
     * layout, but sets no text and no click listener.
     */
    private void setImageAnswer(final String url, final ImageView i) {
        ViewTreeObserver vto = i.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    i.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    RequestOptions r = new RequestOptions().fitCenter().format(DecodeFormat.PREFER_ARGB_8888).override(i.getWidth(), i.getHeight());
                    Log.e(TAG, "IMATGE ANSWER A " + i.getWidth() + "x" + i.getHeight());
                    Glide.with(FRAG_QUESTION.this).load(url).transition(DrawableTransitionOptions.withCrossFade(500)).apply(r).into(i);
                }
            });
        } else {
            RequestOptions r = new RequestOptions().fitCenter().format(DecodeFormat.PREFER_ARGB_8888).override(Target.SIZE_ORIGINAL);
            Glide.with(this).load(url).transition(DrawableTransitionOptions.withCrossFade(500)).apply(r).into(i);
        }
    }

    private boolean isLastQuestion() {
        return this.last;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Steps run in a fixed order: find the views, build the colours, tint the buttons,
        // schedule inflateQuestions, mark snapshots, restore the selection and then attach the
        // click handlers.
        View view = null;
        switch (type_question) {
            case TYPE_ONLY_IMAGES_ON_ANSWERS:
                view = inflater.inflate(R.layout.question_images_only_on_answers, container, false);
                break;
            case TYPE_ONLY_IMAGES_ON_QUESTION:
                view = inflater.inflate(R.layout.question_image_only_on_question, container, false);
                break;
            case TYPE_ALL_IMAGES:
                view = inflater.inflate(R.layout.question_images, container, false);
                break;
            case TYPE_ALL_TEXT:
            default:
                view = inflater.inflate(R.layout.question, container, false);
                break;
        }
        tvquestion = view.findViewById(R.id.question);
        // imagequestion is used only by the two types that show a question image.
        imagequestion = view.findViewById(R.id.question_i);
        content_answers = view.findViewById(R.id.content_answers);
        answerButton1 = content_answers.findViewById(R.id.t1);
        answerButton2 = content_answers.findViewById(R.id.t2);
        answerButton3 = content_answers.findViewById(R.id.t3);
        answerButton4 = content_answers.findViewById(R.id.t4);
        answerImage1 = content_answers.findViewById(R.id.ti1);
        answerImage2 = content_answers.findViewById(R.id.ti2);
        answerImage3 = content_answers.findViewById(R.id.ti3);
        answerImage4 = content_answers.findViewById(R.id.ti4);
        answerLabel1 = content_answers.findViewById(R.id.l1);
        answerLabel2 = content_answers.findViewById(R.id.l2);
        answerLabel3 = content_answers.findViewById(R.id.l3);
        answerLabel4 = content_answers.findViewById(R.id.l4);

        // Must run before the tints below, which would otherwise receive null lists.
        createColors();

        answerButton1.setBackgroundTintList(mode_normal);
        answerButton2.setBackgroundTintList(mode_normal);
        answerButton3.setBackgroundTintList(mode_normal);
        answerButton4.setBackgroundTintList(mode_normal);

        answerLabel1.setText("A");
        answerLabel2.setText("B");
        answerLabel3.setText("C");
        answerLabel4.setText("D");

        // Only schedules the filling; text, images and hidden answers appear after the first
        // layout of content_answers.
        this.inflateQuestions();

        // When the integer resource mode_snapshots is 1, the letter of the correct answer gets
        // colorTextSecret. correct_answer is a 1-based string, so "2" gives index 1 and label B.
        if (getResources().getInteger(R.integer.mode_snapshots) == 1) {
            TextView[] buttons = {answerLabel1, answerLabel2, answerLabel3, answerLabel4};
            buttons[Integer.parseInt(this.question.correct_answer) - 1].setTextColor(ContextCompat.getColor(answerLabel1.getContext(),R.color.colorTextSecret));
        }

        // Restores the earlier choice from question.getSelected(); 0 matches no case and leaves
        // all buttons normal. In grading modes the chosen button is coloured correct or incorrect,
        // the correct one is coloured correct, and all are locked; with selected 3 and correct 1,
        // button 3 turns incorrect and button 1 correct. In mode 5 the tint stays mode_normal,
        // whose selected row already gives the selected colour; in mode 1 mode_normal_selected is
        // set.
        switch (question.getSelected()) {
            case 1:
                switch (this.mode) {
                    case 2:
                    case 4:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                        if (question.getCorrectAnswer() == 1) {
                            answerButton1.setBackgroundTintList(mode_correct);
                        } else {
                            answerButton1.setBackgroundTintList(mode_incorrect);
                            // getCorrectAnswer() is 1-based, so subtracting 1 indexes this array;
                            // a correct answer of 4 gives answerButton4.
                            MaterialButton[] b = {answerButton1, answerButton2, answerButton3, answerButton4};
                            b[question.getCorrectAnswer() - 1].setBackgroundTintList(mode_correct);
                        }
                        disableAllAnswers();
                        break;
                    case 5:
                        answerButton1.setSelected(true);
                        answerButton1.setClickable(true);
                        break;
                    case 1:
                        this.answerButton1.setBackgroundTintList(mode_normal_selected);
                        this.answerButton1.setSelected(true);
                        this.answerButton1.setClickable(true);
                        break;
                }

                break;
            // Same handling as case 1, applied to button 2.
            case 2:
                switch (this.mode) {
                    case 2:
                    case 4:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                        if (question.getCorrectAnswer() == 2) {
                            answerButton2.setBackgroundTintList(mode_correct);
                        } else {
                            answerButton2.setBackgroundTintList(mode_incorrect);
                            MaterialButton[] b = {answerButton1, answerButton2, answerButton3, answerButton4};
                            b[question.getCorrectAnswer() - 1].setBackgroundTintList(mode_correct);
                        }
                        disableAllAnswers();
                        break;
                    case 5:
                        answerButton2.setSelected(true);
                        answerButton2.setClickable(true);
                        break;
                    case 1:
                        this.answerButton2.setBackgroundTintList(mode_normal_selected);
                        this.answerButton2.setSelected(true);
                        this.answerButton2.setClickable(true);
                        break;
                }

                break;
            // Same handling as case 1, applied to button 3.
            case 3:
                switch (this.mode) {
                    case 2:
                    case 4:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                        if (question.getCorrectAnswer() == 3) {
                            answerButton3.setBackgroundTintList(mode_correct);
                        } else {
                            answerButton3.setBackgroundTintList(mode_incorrect);
                            MaterialButton[] b = {answerButton1, answerButton2, answerButton3, answerButton4};
                            b[question.getCorrectAnswer() - 1].setBackgroundTintList(mode_correct);
                        }
                        disableAllAnswers();
                        break;
                    case 5:
                        answerButton3.setSelected(true);
                        answerButton3.setClickable(true);
                        break;
                    case 1:
                        this.answerButton3.setBackgroundTintList(mode_normal_selected);
                        this.answerButton3.setSelected(true);
                        this.answerButton3.setClickable(true);
                        break;
                }

                break;
            // Same handling as case 1, applied to button 4.
            case 4:
                switch (this.mode) {
                    case 2:
                    case 4:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                        if (question.getCorrectAnswer() == 4) {
                            answerButton4.setBackgroundTintList(mode_correct);
                        } else {
                            answerButton4.setBackgroundTintList(mode_incorrect);
                            MaterialButton[] b = {answerButton1, answerButton2, answerButton3, answerButton4};
                            b[question.getCorrectAnswer() - 1].setBackgroundTintList(mode_correct);
                        }
                        disableAllAnswers();
                        break;
                    case 5:
                        answerButton4.setSelected(true);
                        answerButton4.setClickable(true);
                        break;
                    case 1:
                        this.answerButton4.setBackgroundTintList(mode_normal_selected);
                        this.answerButton4.setSelected(true);
                        this.answerButton4.setClickable(true);
                        break;
                }

                break;
        }

        // Buttons locked by disableAllAnswers above are disabled, so touches on an already graded
        // question do not reach these listeners.
        logicClicks();

        return view;
    }

    /**
     * getContext() is null when the fragment is not attached, so each colour lookup falls back to
     * App.getContext().
     */
    private void createColors() {
        this.normal_color = ContextCompat.getColor(getContext() != null ? getContext() : App.getContext(), R.color.answer_normal);
        this.disabled_color = ContextCompat.getColor(getContext() != null ? getContext() : App.getContext(), R.color.answer_disabled_g2);
        this.selected_color = ContextCompat.getColor(getContext() != null ? getContext() : App.getContext(), R.color.answer_selected);
        this.correct_color = ContextCompat.getColor(getContext() != null ? getContext() : App.getContext(), R.color.answer_correct);
        this.incorrect_color = ContextCompat.getColor(getContext() != null ? getContext() : App.getContext(), R.color.answer_incorrect);
        // Paired row by row with states_normal: enabled unselected gives normal, enabled selected
        // gives selected, pressed gives normal, and disabled gives the answer_disabled_g2 colour.
        final int[] myColorList_normal = new int[]{
                normal_color,
                selected_color,
                normal_color,
                disabled_color
        };

        final int[] myColorList_normal_selected = new int[]{
                selected_color,
                selected_color,
                selected_color,
                disabled_color
        };

        // Five entries, one per row of states, since a ColorStateList pairs its colours and state
        // rows by index.
        final int[] myColorList_correct = new int[]{
                correct_color,
                correct_color,
                correct_color,
                correct_color,
                correct_color
        };

        final int[] myColorList_incorrect = new int[]{
                incorrect_color,
                incorrect_color,
                incorrect_color,
                incorrect_color,
                incorrect_color
        };

        mode_normal = new ColorStateList(states_normal, myColorList_normal);
        mode_normal_selected = new ColorStateList(states_normal, myColorList_normal_selected);
        mode_correct = new ColorStateList(states, myColorList_correct);
        mode_incorrect = new ColorStateList(states, myColorList_incorrect);
    }

    /**
     * Fills the question and answers on the first global layout of content_answers, when
     * getMeasuredHeight is known and can size the buttons. If the observer is not alive, nothing
     * is filled. The listener removes itself first, so the work runs once per view.
     */
    private void inflateQuestions() {
        ViewTreeObserver vto = this.content_answers.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    content_answers.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    switch (type_question) {
                        // The text types always fill answers 0 and 1. A count of 2 hides C and D,
                        // a count of 3 hides only D, and 4 or more fills all four.
                        case TYPE_ALL_TEXT:
                            setQuestion(question.title, tvquestion);
                            setAnswer(question.getAnswer(0).getTitle(), answerButton1, content_answers.getMeasuredHeight() / 6);
                            setAnswer(question.getAnswer(1).getTitle(), answerButton2, content_answers.getMeasuredHeight() / 6);
                            if (question.getAnswersSize() > 2) {
                                setAnswer(question.getAnswer(2).getTitle(), answerButton3, content_answers.getMeasuredHeight() / 6);
                                if (question.getAnswersSize() > 3) {
                                    setAnswer(question.getAnswer(3).getTitle(), answerButton4, content_answers.getMeasuredHeight() / 6);
                                } else {
                                    answerLabel4.setVisibility(View.GONE);
                                    answerButton4.setVisibility(View.GONE);
                                }
                            } else {
                                answerLabel3.setVisibility(View.GONE);
                                answerButton3.setVisibility(View.GONE);
                                answerLabel4.setVisibility(View.GONE);
                                answerButton4.setVisibility(View.GONE);
                            }
                            break;
                        case TYPE_ONLY_IMAGES_ON_ANSWERS:
                            // Four answers with empty titles are appended while the question has
                            // fewer than four, so a recreated view adds none. The click handlers
                            // read getAnswer(selected - 1), so indices 0 to 3 are expected to
                            // exist for image answers.
                            if (question.getAnswersSize() < 4) {
                                question.addAnswer(new Answer(""));
                                question.addAnswer(new Answer(""));
                                question.addAnswer(new Answer(""));
                                question.addAnswer(new Answer(""));
                            }
                            // In the image-answer types the visible answers follow image3 and
                            // image4, not the answer count. With image3 set and image4 empty, only
                            // D is hidden.
                            setQuestion(question.title, tvquestion);
                            setImageAnswer(question.getImage1(), answerImage1);
                            setImageAnswer(question.getImage2(), answerImage2);
                            if (!TextUtils.isEmpty(question.getImage3())) {
                                setImageAnswer(question.getImage3(), answerImage3);
                                if (!TextUtils.isEmpty(question.getImage4())) {
                                    setImageAnswer(question.getImage4(), answerImage4);
                                } else {
                                    answerLabel4.setVisibility(View.GONE);
                                    answerButton4.setVisibility(View.GONE);
                                    answerImage4.setVisibility(View.GONE);
                                }
                            } else {
                                answerLabel3.setVisibility(View.GONE);
                                answerButton3.setVisibility(View.GONE);
                                answerImage3.setVisibility(View.GONE);
                                answerLabel4.setVisibility(View.GONE);
                                answerButton4.setVisibility(View.GONE);
                                answerImage4.setVisibility(View.GONE);
                            }
                            break;
                        case TYPE_ONLY_IMAGES_ON_QUESTION:
                            // String.valueOf turns a null title into the text "null" rather than
                            // failing.
                            setImageQuestion(String.valueOf(question.title), tvquestion, question.getImage0(), imagequestion);
                            setAnswer(question.getAnswer(0).getTitle(), answerButton1, content_answers.getMeasuredHeight() / 6);
                            setAnswer(question.getAnswer(1).getTitle(), answerButton2, content_answers.getMeasuredHeight() / 6);
                            if (question.getAnswersSize() > 2) {
                                setAnswer(question.getAnswer(2).getTitle(), answerButton3, content_answers.getMeasuredHeight() / 6);
                                if (question.getAnswersSize() > 3) {
                                    setAnswer(question.getAnswer(3).getTitle(), answerButton4, content_answers.getMeasuredHeight() / 6);
                                } else {
                                    answerLabel4.setVisibility(View.GONE);
                                    answerButton4.setVisibility(View.GONE);
                                }
                            } else {
                                answerLabel3.setVisibility(View.GONE);
                                answerButton3.setVisibility(View.GONE);
                                answerLabel4.setVisibility(View.GONE);
                                answerButton4.setVisibility(View.GONE);
                            }
                            break;
                        case TYPE_ALL_IMAGES:
                            // The same padding as in TYPE_ONLY_IMAGES_ON_ANSWERS, so that
                            // getAnswer(selected - 1) in the click handlers finds an entry for any
                            // of the four buttons.
                            if (question.getAnswersSize() < 4) {
                                question.addAnswer(new Answer(""));
                                question.addAnswer(new Answer(""));
                                question.addAnswer(new Answer(""));
                                question.addAnswer(new Answer(""));
                            }
                            setImageQuestion(String.valueOf(question.title), tvquestion, question.getImage0(), imagequestion);
                            setImageAnswer(question.getImage1(), answerImage1);
                            setImageAnswer(question.getImage2(), answerImage2);
                            if (!TextUtils.isEmpty(question.getImage3())) {
                                setImageAnswer(question.getImage3(), answerImage3);
                                if (!TextUtils.isEmpty(question.getImage4())) {
                                    setImageAnswer(question.getImage4(), answerImage4);
                                } else {
                                    answerLabel4.setVisibility(View.GONE);
                                    answerButton4.setVisibility(View.GONE);
                                    answerImage4.setVisibility(View.GONE);
                                }
                            } else {
                                answerLabel3.setVisibility(View.GONE);
                                answerButton3.setVisibility(View.GONE);
                                answerImage3.setVisibility(View.GONE);
                                answerLabel4.setVisibility(View.GONE);
                                answerButton4.setVisibility(View.GONE);
                                answerImage4.setVisibility(View.GONE);
                            }
                            break;
                    }
                }
            });
        }
    }

    /**
     * Sets one listener per button, and each branches on mode. In toggle mode a tap on the chosen
     * button clears the choice and posts MessageCancelNext and MessagePlayUnselected. A tap on
     * another button selects it, posts MessagePlaySelected and notifies the listener, and the
     * other three are always reset. In grading modes the tap records the choice, colours and
     * sounds the result, notifies only when correct, and locks all buttons.
     */
    private void logicClicks() {
        answerButton1.setOnClickListener(v -> {
            switch (mode) {
                case 1:
                case 5:
                    if (this.question.getSelected() == 1) {
                        answerButton1.setBackgroundTintList(mode_normal);
                        answerButton1.setSelected(false);
                        question.setSelected(0);
                        EventBus.getDefault().post(new Utils.MessageCancelNext());
                        EventBus.getDefault().post(new Utils.MessagePlayUnselected());
                    } else {
                        EventBus.getDefault().post(new Utils.MessagePlaySelected());
                        answerButton1.setBackgroundTintList(mode_normal_selected);
                        answerButton1.setSelected(true);
                        question.setSelected(1);
                        // good is computed before the other buttons are reset below. If B was
                        // selected and A is tapped, answerButton2.isSelected() is still true, so
                        // false is reported.
                        mListener.onQuestionFragmentInteraction(!answerButton2.isSelected() && !answerButton3.isSelected() && !answerButton4.isSelected(), isLastQuestion());
                    }
                    answerButton2.setBackgroundTintList(mode_normal);
                    answerButton2.setSelected(false);
                    answerButton3.setBackgroundTintList(mode_normal);
                    answerButton3.setSelected(false);
                    answerButton4.setBackgroundTintList(mode_normal);
                    answerButton4.setSelected(false);
                    break;
                case 2:
                case 4:
                case 6:
                case 7:
                case 8:
                case 9:
                    question.setSelected(1);
                    if (question.getCorrectAnswer() == 1) {
                        answerButton1.setBackgroundTintList(mode_correct);
                        EventBus.getDefault().post(new Utils.MessagePlayCorrect());
                    } else {
                        EventBus.getDefault().post(new Utils.MessagePlayWrong());
                        answerButton1.setBackgroundTintList(mode_incorrect);
                        MaterialButton[] b = {answerButton1, answerButton2, answerButton3, answerButton4};
                        b[question.getCorrectAnswer() - 1].setBackgroundTintList(mode_correct);
                    }
                    // The callback compares the chosen answer's own id with the correct answer,
                    // while the colouring above compares the button number; a wrong pick still
                    // gets coloured but sends no callback.
                    if (this.question.getAnswer(this.question.getSelected() - 1).getMyId() == this.question.getCorrectAnswer()) {
                        mListener.onQuestionFragmentInteraction(true, isLastQuestion());
                    }
                    disableAllAnswers();
                    break;
            }

        });
        // Same logic as answerButton1 with the choice value 2; the others are reset.
        answerButton2.setOnClickListener(v -> {
            switch (mode) {
                case 1:
                case 5:
                    if (this.question.getSelected() == 2) {
                        answerButton2.setBackgroundTintList(mode_normal);
                        answerButton2.setSelected(false);
                        question.setSelected(0);
                        EventBus.getDefault().post(new Utils.MessageCancelNext());
                        EventBus.getDefault().post(new Utils.MessagePlayUnselected());
                    } else {
                        EventBus.getDefault().post(new Utils.MessagePlaySelected());
                        answerButton2.setBackgroundTintList(mode_normal_selected);
                        answerButton2.setSelected(true);
                        question.setSelected(2);
                        mListener.onQuestionFragmentInteraction(!answerButton1.isSelected() && !answerButton3.isSelected() && !answerButton4.isSelected(), isLastQuestion());
                    }
                    answerButton1.setBackgroundTintList(mode_normal);
                    answerButton1.setSelected(false);
                    answerButton3.setBackgroundTintList(mode_normal);
                    answerButton3.setSelected(false);
                    answerButton4.setBackgroundTintList(mode_normal);
                    answerButton4.setSelected(false);
                    break;
                case 2:
                case 4:
                case 6:
                case 7:
                case 8:
                case 9:
                    question.setSelected(2);
                    if (question.getCorrectAnswer() == 2) {
                        answerButton2.setBackgroundTintList(mode_correct);
                        EventBus.getDefault().post(new Utils.MessagePlayCorrect());
                    } else {
                        EventBus.getDefault().post(new Utils.MessagePlayWrong());
                        answerButton2.setBackgroundTintList(mode_incorrect);
                        MaterialButton[] b = {answerButton1, answerButton2, answerButton3, answerButton4};
                        b[question.getCorrectAnswer() - 1].setBackgroundTintList(mode_correct);
                    }
                    if (this.question.getAnswer(this.question.getSelected() - 1).getMyId() == this.question.getCorrectAnswer()) {
                        mListener.onQuestionFragmentInteraction(true, isLastQuestion());
                    }
                    disableAllAnswers();
                    break;
            }
        });
        // Same logic as answerButton1 with the choice value 3.
        answerButton3.setOnClickListener(v -> {
            switch (mode) {
                case 1:
                case 5:
                    if (this.question.getSelected() == 3) {
                        answerButton3.setBackgroundTintList(mode_normal);
                        answerButton3.setSelected(false);
                        question.setSelected(0);
                        EventBus.getDefault().post(new Utils.MessageCancelNext());
                        EventBus.getDefault().post(new Utils.MessagePlayUnselected());
                    } else {
                        EventBus.getDefault().post(new Utils.MessagePlaySelected());
                        answerButton3.setBackgroundTintList(mode_normal_selected);
                        answerButton3.setSelected(true);
                        question.setSelected(3);
                        mListener.onQuestionFragmentInteraction(!answerButton1.isSelected() && !answerButton2.isSelected() && !answerButton4.isSelected(), isLastQuestion());
                    }
                    answerButton1.setBackgroundTintList(mode_normal);
                    answerButton1.setSelected(false);
                    answerButton2.setBackgroundTintList(mode_normal);
                    answerButton2.setSelected(false);
                    answerButton4.setBackgroundTintList(mode_normal);
                    answerButton4.setSelected(false);
                    break;
                case 2:
                case 4:
                case 6:
                case 7:
                case 8:
                case 9:
                    question.setSelected(3);
                    if (question.getCorrectAnswer() == 3) {
                        answerButton3.setBackgroundTintList(mode_correct);
                        EventBus.getDefault().post(new Utils.MessagePlayCorrect());
                    } else {
                        EventBus.getDefault().post(new Utils.MessagePlayWrong());
                        answerButton3.setBackgroundTintList(mode_incorrect);
                        MaterialButton[] b = {answerButton1, answerButton2, answerButton3, answerButton4};
                        b[question.getCorrectAnswer() - 1].setBackgroundTintList(mode_correct);
                    }
                    if (this.question.getAnswer(this.question.getSelected() - 1).getMyId() == this.question.getCorrectAnswer()) {
                        mListener.onQuestionFragmentInteraction(true, isLastQuestion());
                    }
                    disableAllAnswers();
                    break;
            }
        });
        // Same logic as answerButton1 with the choice value 4.
        answerButton4.setOnClickListener(v -> {
            switch (mode) {
                case 1:
                case 5:
                    if (this.question.getSelected() == 4) {
                        answerButton4.setBackgroundTintList(mode_normal);
                        answerButton4.setSelected(false);
                        question.setSelected(0);
                        EventBus.getDefault().post(new Utils.MessageCancelNext());
                        EventBus.getDefault().post(new Utils.MessagePlayUnselected());
                    } else {
                        EventBus.getDefault().post(new Utils.MessagePlaySelected());
                        answerButton4.setBackgroundTintList(mode_normal_selected);
                        answerButton4.setSelected(true);
                        question.setSelected(4);
                        mListener.onQuestionFragmentInteraction(!answerButton1.isSelected() && !answerButton2.isSelected() && !answerButton3.isSelected(), isLastQuestion());
                    }
                    answerButton1.setBackgroundTintList(mode_normal);
                    answerButton1.setSelected(false);
                    answerButton2.setBackgroundTintList(mode_normal);
                    answerButton2.setSelected(false);
                    answerButton3.setBackgroundTintList(mode_normal);
                    answerButton3.setSelected(false);
                    break;
                case 2:
                case 4:
                case 6:
                case 7:
                case 8:
                case 9:
                    question.setSelected(4);
                    if (question.getCorrectAnswer() == 4) {
                        answerButton4.setBackgroundTintList(mode_correct);
                        EventBus.getDefault().post(new Utils.MessagePlayCorrect());
                    } else {
                        EventBus.getDefault().post(new Utils.MessagePlayWrong());
                        answerButton4.setBackgroundTintList(mode_incorrect);
                        MaterialButton[] b = {answerButton1, answerButton2, answerButton3, answerButton4};
                        b[question.getCorrectAnswer() - 1].setBackgroundTintList(mode_correct);
                    }
                    if (this.question.getAnswer(this.question.getSelected() - 1).getMyId() == this.question.getCorrectAnswer()) {
                        mListener.onQuestionFragmentInteraction(true, isLastQuestion());
                    }
                    disableAllAnswers();
                    break;
            }
        });
    }

    /**
     * Runs on the main thread. Only the fragment whose position matches acts, and only when
     * mode_snapshots is 1. It runs the correct button's listener through callOnClick, so that path
     * is the same as a real tap; correct_answer "3" targets b[2].
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Utils.MessageDebugSelectCorrect event) {
        Log.e(TAG, "EEEEEIKKKK MARRIBA " + event.position + " PERO SOC " + position);
        if (event.position == this.position) {
            if (getResources().getInteger(R.integer.mode_snapshots) == 1) {
                MaterialButton[] b = {answerButton1, answerButton2, answerButton3, answerButton4};
                b[Integer.parseInt(this.question.correct_answer) - 1].callOnClick();
            }
        }
    }

    /**
     * Clearing clickable and enabled stops further taps, and disabling switches mode_normal
     * buttons to the disabled colour. Buttons tinted correct or incorrect keep their colour
     * because those lists use one colour for every state.
     */
    private void disableAllAnswers() {
        answerButton1.setClickable(false);
        answerButton2.setClickable(false);
        answerButton3.setClickable(false);
        answerButton4.setClickable(false);

        answerButton1.setSelected(false);
        answerButton2.setSelected(false);
        answerButton3.setSelected(false);
        answerButton4.setSelected(false);

        answerButton1.setEnabled(false);
        answerButton2.setEnabled(false);
        answerButton3.setEnabled(false);
        answerButton4.setEnabled(false);
    }

    /**
     * The host context must implement the listener; any other context makes attach fail with a
     * RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnQuestionFragmentInteractionListener) {
            mListener = (OnQuestionFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the host after detaching.
        mListener = null;
    }

    @Override
    public void onDestroy() {
        // Unregistering here matches the register call at the start of onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * good is true for a correct graded answer, and in toggle mode it is true when no other button
     * was selected at the moment of the tap. last echoes the flag given to newInstance.
     * onQuestionClick fires on taps on the question text.
     */
    public interface OnQuestionFragmentInteractionListener {
        void onQuestionFragmentInteraction(boolean good, boolean last);
        void onQuestionClick();
    }

}
