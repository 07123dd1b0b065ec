/*
 * Binds a list of answered quiz questions to RecyclerView rows, choosing one of three row layouts
 * for each question from its type and which of its image fields are filled. getItemViewType picks
 * a type code, onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder
 * casts the holder back using that same code, so the three switches must stay in step. Each row
 * shows the question and its answers as text or images, colors the correct answer green and a
 * wrongly chosen answer red, shows a justification when there is one, and alternates its
 * background by position. Taps are passed to the listener together with the bound question.
 */
package com.lorrolio.apps.igub2.rvas;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.lorrolio.apps.igub2.App;
import com.lorrolio.apps.igub2.R;
import com.lorrolio.apps.igub2.objects.Question;

import java.util.ArrayList;

public class RVA_Questions extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Questions shown, in list order. The caller's list is kept by reference, so a change the
     * caller makes to it reaches the screen only after the adapter is notified.
     */
    private final ArrayList<Question> mValues;
    /**
     * Receives row taps. It may be null, and taps then do nothing.
     */
    private final OnListFragmentInteractionListener mListener;

    /**
     * Type codes shared by getItemViewType, onCreateViewHolder and onBindViewHolder. Code 0 is
     * also the result for any question whose type is not "images".
     */
    private static final int TYPE_ALL_TEXT = 0;
    private static final int TYPE_ALL_IMAGES = 1;
    private static final int TYPE_ONLY_IMAGES_ON_QUESTION = 2;
    private static final int TYPE_ONLY_IMAGES_ON_ANSWERS = 3;

    public RVA_Questions(ArrayList<Question> items, OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    /**
     * Inflates one layout per type code, and any unknown code gets the plain text layout. The
     * image-on-question layout is wrapped in a ViewHolderAllText, so that layout has to provide
     * every id ViewHolderAllText looks up, because bind fills all of them.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View v;
        switch (viewType){
            case TYPE_ALL_IMAGES:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_question_images, parent, false);
                holder = new ViewHolderAllImages(v);
                break;
            case TYPE_ONLY_IMAGES_ON_QUESTION:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_question_image_only_on_question, parent, false);
                holder = new ViewHolderAllText(v);
                break;
            case TYPE_ONLY_IMAGES_ON_ANSWERS:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_question_image_only_on_answers, parent, false);
                holder = new ViewHolderImagesOnlyOnAnswers(v);
                break;
            default:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_question, parent, false);
                holder = new ViewHolderAllText(v);
                break;
        }
        return holder;
    }

    /**
     * Only questions of type "images" get an image layout. image0 and image1 both set gives
     * TYPE_ALL_IMAGES, image0 alone gives TYPE_ONLY_IMAGES_ON_QUESTION, and an empty image0 gives
     * TYPE_ONLY_IMAGES_ON_ANSWERS whatever image1 holds. Example: type "images", image0 "q.png",
     * image1 empty returns 2. Any other type returns 0.
     */
    @Override
    public int getItemViewType(int position) {
        int r = 0;
        Question q = mValues.get(position);
        if(q.getType().equals("images")){
            if(!TextUtils.isEmpty(q.getImage0())) {
                if(!TextUtils.isEmpty(q.getImage1())){
                    r = TYPE_ALL_IMAGES;
                }else{
                    r = TYPE_ONLY_IMAGES_ON_QUESTION;
                }
            }else{
                r = TYPE_ONLY_IMAGES_ON_ANSWERS;
            }
        }
        Log.e("COM ES????", r + "_");
        return r;
    }

    /**
     * Branches on the view type stored in the holder when it was created, not on a fresh look at
     * the question, so each cast matches the holder class built for that code.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder0, final int position) {
        switch (holder0.getItemViewType()) {
            // An image-on-question row has the text row's holder and is bound the same way.
            case TYPE_ONLY_IMAGES_ON_QUESTION:
            case TYPE_ALL_TEXT:
                ViewHolderAllText holder = (ViewHolderAllText) holder0;
                // The question is read at the holder's binding position and kept on the holder, so
                // the click handler below reports the same object that was drawn.
                holder.mItem = mValues.get(holder.getBindingAdapterPosition());
                holder.mLetterView.setText(String.valueOf(holder.mItem.n));
                holder.mNameView.setText(holder.mItem.title);

                // Holders are recycled, so all four answer views are first reset to visible,
                // tertiary color and no text. Otherwise a previous question's green, red, hidden
                // state or fourth answer could remain.
                TextView[] obs = new TextView[]{holder.mObsView, holder.mObsView2, holder.mObsView3,
                        holder.mObsView4};
                for (int i = 0; i < 4; i++) {
                    TextView obsv = obs[i];
                    obsv.setVisibility(View.VISIBLE);
                    obsv.setTextColor(ContextCompat.getColor(obsv.getContext(),
                            R.color.colorTextTerciary));
                    obsv.setText(null);
                }

                // The first two answers are always read, so every question shown here needs at
                // least two. The third and fourth views are hidden when there are fewer answers:
                // three answers hides only mObsView4, and two hides both.
                holder.mObsView.setText(holder.mItem.getAnswer(0).getTitle());
                holder.mObsView2.setText(holder.mItem.getAnswer(1).getTitle());
                if (holder.mItem.getAnswersSize() >= 3) {
                    holder.mObsView3.setText(holder.mItem.getAnswer(2).getTitle());
                    if (holder.mItem.getAnswersSize() >= 4) {
                        holder.mObsView4.setText(holder.mItem.getAnswer(3).getTitle());
                    } else {
                        holder.mObsView4.setVisibility(View.GONE);
                    }
                } else {
                    holder.mObsView3.setVisibility(View.GONE);
                    holder.mObsView4.setVisibility(View.GONE);
                }
                // Answer numbers are 1-based, so getCorrectAnswer must lie between 1 and 4.
                // Example: correct answer 2 colors obs[1] green.
                obs[holder.mItem.getCorrectAnswer() - 1].setTextColor(ContextCompat.getColor(
                        obs[holder.mItem.getCorrectAnswer() - 1].getContext(), R.color.green));
                // A selection of 0 means nothing was chosen. A chosen answer that differs from the
                // correct one is colored red. Example: correct 2 and selected 4 gives obs[1] green
                // and obs[3] red, while selected 2 leaves only the green.
                if (holder.mItem.getSelected() != 0 && holder.mItem.getSelected() !=
                        holder.mItem.getCorrectAnswer())
                    obs[holder.mItem.getSelected() - 1].setTextColor(
                            ContextCompat.getColor(
                                    obs[holder.mItem.getSelected() - 1].getContext(), R.color.red));

                // The justification label and its text are shown together only when there is
                // justification text. Otherwise both are set to GONE so they take no space in the
                // row.
                if (!TextUtils.isEmpty(holder.mItem.justification)) {
                    holder.mObsView5.setText(holder.mItem.justification);
                    holder.mObsView5.setTextColor(ContextCompat.getColor(holder.mObsView5.getContext(), R.color.black));
                    holder.just.setVisibility(View.VISIBLE);
                    holder.mObsView5.setVisibility(View.VISIBLE);
                } else {
                    holder.mObsView5.setVisibility(View.GONE);
                    holder.just.setVisibility(View.GONE);
                }

                // Even positions use bg_row_1 and odd ones bg_row_2, which gives striped rows. The
                // color follows the position passed to this bind call.
                if (position % 2 == 0) {
                    holder.mView.setBackgroundColor(ContextCompat.getColor(holder.mView.getContext(), R.color.bg_row_1));
                } else {
                    holder.mView.setBackgroundColor(ContextCompat.getColor(holder.mView.getContext(), R.color.bg_row_2));
                }


                // The tap reports the question stored on the holder together with the position
                // captured when this row was bound.
                holder.mView.setOnClickListener(v -> {
                    if (null != mListener)
                        mListener.onListFragmentInteraction(holder.mItem,
                                position);
                });
                break;
            case TYPE_ALL_IMAGES:
                // Marks answers the same way as the text case, but on pictures. image0 is the
                // question picture, and image1 to image4 are the pictures for answers 1 to 4.
                ViewHolderAllImages holder2 = (ViewHolderAllImages) holder0;
                holder2.mItem = mValues.get(holder2.getBindingAdapterPosition());
                holder2.mLetterView.setText(String.valueOf(holder2.mItem.n));
                holder2.mQuestionText.setText(holder2.mItem.title);

                // One centerInside option set is shared by the five loads. Each load fades in over
                // 500 ms and replaces whatever the recycled view was showing before.
                RequestOptions options = new RequestOptions().centerInside();

                Glide.with(holder2.mQuestionImage.getContext())
                        .load(holder2.mItem.getImage0())
                        .transition(DrawableTransitionOptions.withCrossFade(500))
                        .apply(options)
                        .into(holder2.mQuestionImage);

                Glide.with(holder2.ai1.getContext())
                        .load(holder2.mItem.getImage1())
                        .transition(DrawableTransitionOptions.withCrossFade(500))
                        .apply(options)
                        .into(holder2.ai1);
                Glide.with(holder2.ai2.getContext())
                        .load(holder2.mItem.getImage2())
                        .transition(DrawableTransitionOptions.withCrossFade(500))
                        .apply(options)
                        .into(holder2.ai2);
                Glide.with(holder2.ai3.getContext())
                        .load(holder2.mItem.getImage3())
                        .transition(DrawableTransitionOptions.withCrossFade(500))
                        .apply(options)
                        .into(holder2.ai3);
                Glide.with(holder2.ai4.getContext())
                        .load(holder2.mItem.getImage4())
                        .transition(DrawableTransitionOptions.withCrossFade(500))
                        .apply(options)
                        .into(holder2.ai4);

                // All four answer pictures are reset to the disabled background first, because a
                // recycled holder may still carry the green or red of another question. The
                // correct answer and any wrong chosen answer are then colored by their 1-based
                // number, as in the text case.
                ImageView[] obs1 = new ImageView[]{
                        holder2.ai1,
                        holder2.ai2,
                        holder2.ai3,
                        holder2.ai4};
                for (int i = 0; i < 4; i++) {
                    ImageView obsv = obs1[i];
                    obsv.setBackgroundColor(ContextCompat.getColor(obsv.getContext(), R.color.answer_disabled_g1));
                }
                obs1[holder2.mItem.getCorrectAnswer() - 1].setBackgroundColor(
                        ContextCompat.getColor(obs1[holder2.mItem.getCorrectAnswer() - 1].getContext(), R.color.green));
                if (holder2.mItem.getSelected() != 0 && holder2.mItem.getSelected() != holder2.mItem.getCorrectAnswer()) {
                    obs1[holder2.mItem.getSelected() - 1].setBackgroundColor(ContextCompat.getColor(
                            obs1[holder2.mItem.getSelected() - 1].getContext(), R.color.red));
                }

                //justification
                if (!TextUtils.isEmpty(holder2.mItem.justification)) {
                    holder2.just_text.setText(holder2.mItem.justification);
                    holder2.just_text.setTextColor(ContextCompat.getColor(holder2.just_text.getContext(), R.color.black));
                    holder2.just.setVisibility(View.VISIBLE);
                    holder2.just_text.setVisibility(View.VISIBLE);
                } else {
                    holder2.just_text.setVisibility(View.GONE);
                    holder2.just.setVisibility(View.GONE);
                }

                if (position % 2 == 0) {
                    holder2.mView.setBackgroundColor(ContextCompat.getColor(holder2.mView.getContext(), R.color.bg_row_1));
                } else {
                    holder2.mView.setBackgroundColor(ContextCompat.getColor(holder2.mView.getContext(), R.color.bg_row_2));
                }


                holder2.mView.setOnClickListener(v -> {
                    if (null != mListener)
                        mListener.onListFragmentInteraction(holder2.mItem,
                                position);
                });
                break;
            case TYPE_ONLY_IMAGES_ON_ANSWERS:
                // Works like the all-images case without a question picture. Only image1 to image4
                // are loaded, into the four answer views.
                ViewHolderImagesOnlyOnAnswers holder3 = (ViewHolderImagesOnlyOnAnswers) holder0;
                holder3.mItem = mValues.get(holder3.getBindingAdapterPosition());
                holder3.mLetterView.setText(String.valueOf(holder3.mItem.n));
                holder3.mQuestionText.setText(holder3.mItem.title);

                RequestOptions options_ = new RequestOptions().centerInside();

                Glide.with(holder3.ai1.getContext())
                        .load(holder3.mItem.getImage1())
                        .transition(DrawableTransitionOptions.withCrossFade(500))
                        .apply(options_)
                        .into(holder3.ai1);
                Glide.with(holder3.ai2.getContext())
                        .load(holder3.mItem.getImage2())
                        .transition(DrawableTransitionOptions.withCrossFade(500))
                        .apply(options_)
                        .into(holder3.ai2);
                Glide.with(holder3.ai3.getContext())
                        .load(holder3.mItem.getImage3())
                        .transition(DrawableTransitionOptions.withCrossFade(500))
                        .apply(options_)
                        .into(holder3.ai3);
                Glide.with(holder3.ai4.getContext())
                        .load(holder3.mItem.getImage4())
                        .transition(DrawableTransitionOptions.withCrossFade(500))
                        .apply(options_)
                        .into(holder3.ai4);

                // The same 1-based marking applies here: the background is reset, then the correct
                // answer turns green and a wrong selection turns red.
                ImageView[] obs11 = new ImageView[]{holder3.ai1, holder3.ai2,
                        holder3.ai3, holder3.ai4};
                for (int i = 0; i < 4; i++) {
                    ImageView obsv = obs11[i];
                    obsv.setBackgroundColor(ContextCompat.getColor(obsv.getContext(), R.color.answer_disabled_g1));
                }
                obs11[holder3.mItem.getCorrectAnswer() - 1].setBackgroundColor(
                        ContextCompat.getColor(obs11[holder3.mItem.getCorrectAnswer() - 1].getContext(), R.color.green));
                if (holder3.mItem.getSelected() != 0 && holder3.mItem.getSelected() != holder3.mItem.getCorrectAnswer()) {
                    obs11[holder3.mItem.getSelected() - 1].setBackgroundColor(ContextCompat.getColor(
                            obs11[holder3.mItem.getSelected() - 1].getContext(), R.color.red));
                }

                //justification
                if (!TextUtils.isEmpty(holder3.mItem.justification)) {
                    holder3.just_text.setText(holder3.mItem.justification);
                    holder3.just_text.setTextColor(ContextCompat.getColor(holder3.just_text.getContext(), R.color.black));
                    holder3.just.setVisibility(View.VISIBLE);
                    holder3.just_text.setVisibility(View.VISIBLE);
                } else {
                    holder3.just_text.setVisibility(View.GONE);
                    holder3.just.setVisibility(View.GONE);
                }

                if (position % 2 == 0) {
                    holder3.mView.setBackgroundColor(ContextCompat.getColor(holder3.mView.getContext(), R.color.bg_row_1));
                } else {
                    holder3.mView.setBackgroundColor(ContextCompat.getColor(holder3.mView.getContext(), R.color.bg_row_2));
                }

                holder3.mView.setOnClickListener(v -> {
                    if (null != mListener)
                        mListener.onListFragmentInteraction(holder3.mItem,
                                position);
                });
                break;
        }
    }

    /**
     * The row count is the size of the question list, which must not be null.
     */
    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Implemented by the host screen. It receives the tapped question and the position it was
     * bound at.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(Question item, int adapterPosition);
    }

    /**
     * Holder for both the text layout and the image-on-question layout. just is the justification
     * label and mObsView5 its text, and mObsView to mObsView4 hold answers 1 to 4.
     */
    public static class ViewHolderAllText extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mLetterView;
        public final TextView mNameView;
        public final TextView just;
        public final TextView mObsView;
        public final TextView mObsView2;
        public final TextView mObsView3;
        public final TextView mObsView4;
        public final TextView mObsView5;

        public Question mItem;

        public ViewHolderAllText(View view) {
            super(view);
            mView = view;
            mLetterView = view.findViewById(R.id.content_icon);
            mNameView = view.findViewById(R.id.name);
            mObsView = view.findViewById(R.id.obs);
            mObsView2 = view.findViewById(R.id.obs2);
            mObsView3 = view.findViewById(R.id.obs3);
            mObsView4 = view.findViewById(R.id.obs4);
            just = view.findViewById(R.id.just);
            mObsView5 = view.findViewById(R.id.obs5);

            // Every row kind gets the same minimum height from App, so rows of different layouts
            // line up.
            mView.setMinimumHeight(App.getRowHeight());
        }
    }

    /**
     * Holder for the all-images layout. ti1 to ti4 are the answer pictures, question_image is the
     * question picture, and just and just_text are the justification label and text.
     */
    public static class ViewHolderAllImages extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mLetterView;
        public final TextView mQuestionText;
        public final ImageView mQuestionImage;
        public final TextView just_text;
        public final ImageView ai1;
        public final ImageView ai2;
        public final ImageView ai3;
        public final ImageView ai4;
        public final TextView just;

        public Question mItem;

        public ViewHolderAllImages(View view) {
            super(view);
            mView = view;
            mLetterView = view.findViewById(R.id.content_icon);
            mQuestionText = view.findViewById(R.id.question_text);
            mQuestionImage = view.findViewById(R.id.question_image);
            ai1 = view.findViewById(R.id.ti1);
            ai2 = view.findViewById(R.id.ti2);
            ai3 = view.findViewById(R.id.ti3);
            ai4 = view.findViewById(R.id.ti4);
            just = view.findViewById(R.id.just);
            just_text = view.findViewById(R.id.just_text);

            mView.setMinimumHeight(App.getRowHeight());
        }
    }

    /**
     * Holder for the images-on-answers layout. It looks up the same ids as ViewHolderAllImages.
     */
    public static class ViewHolderImagesOnlyOnAnswers extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mLetterView;
        public final TextView mQuestionText;
        public final ImageView mQuestionImage;
        public final ImageView ai1;
        public final ImageView ai2;
        public final ImageView ai3;
        public final ImageView ai4;
        public final TextView just;
        public final TextView just_text;

        public Question mItem;

        public ViewHolderImagesOnlyOnAnswers(View view) {
            super(view);
            mView = view;
            mLetterView = view.findViewById(R.id.content_icon);
            mQuestionText = view.findViewById(R.id.question_text);
            mQuestionImage = view.findViewById(R.id.question_image);
            ai1 = view.findViewById(R.id.ti1);
            ai2 = view.findViewById(R.id.ti2);
            ai3 = view.findViewById(R.id.ti3);
            ai4 = view.findViewById(R.id.ti4);
            just = view.findViewById(R.id.just);
            just_text = view.findViewById(R.id.just_text);

            mView.setMinimumHeight(App.getRowHeight());
        }
    }
}
