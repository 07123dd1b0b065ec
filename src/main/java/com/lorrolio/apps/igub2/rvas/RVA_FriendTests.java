/*
 * Lists a friend's completed tests as cards. Each card shows module and topic titles, question
 * count, time used, play mode, a relative date, a coloured grade and a module picture. Images come
 * from Glide with one shared set of options. A click hands the listener the item, its current
 * position and the card's image view. The update, clear and add methods change the backing list
 * and report the exact changed range to RecyclerView.
 */
package com.lorrolio.apps.igub2.rvas;

import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.lorrolio.apps.igub2.App;
import com.lorrolio.apps.igub2.R;
import com.lorrolio.apps.igub2.objects.Test;
import com.lorrolio.apps.igub2.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

public class RVA_FriendTests extends RecyclerView.Adapter<RVA_FriendTests.ViewHolder> {

    private final ArrayList<Test> mValues;
    private final OnListFragmentInteractionListener mListener;
    private static final String TAG = "RVA_FriendTests";
    /**
     * Shared by every load in this adapter: images are centre-cropped and decoded as RGB_565,
     * which uses two bytes per pixel instead of four and drops transparency.
     */
    RequestOptions options = new RequestOptions()
            .centerCrop()
            .format(DecodeFormat.PREFER_RGB_565);

    public RVA_FriendTests(ArrayList<Test> items, OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_friend_test_2, parent, false);
        return new ViewHolder(view);
    }

    public void update(ArrayList<Test> update_items) {
        // The count is read before adding so the insert range starts at the old end.
        int count = this.getItemCount();
        mValues.addAll(update_items);
        notifyItemRangeInserted(count, update_items.size());
        Log.e(TAG, "Updated");
    }

    public void clear() {
        int count = this.getItemCount();
        mValues.clear();
        notifyItemRangeRemoved(0, count);
        Log.e(TAG, "Cleared");
    }

    public void addElemento(Test elemento) {
        mValues.add(0, elemento);
        notifyItemInserted(0);
        // Rows after the new first row have shifted down one place and are rebound.
        notifyItemRangeChanged(1, this.getItemCount() - 1);
    }

    public void setElemento(int index, Test elemento) {
        mValues.set(index, elemento);
        notifyItemChanged(index);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        holder.mItem = mValues.get(holder.getBindingAdapterPosition());
        holder.mText1.setText(holder.mItem.module_title);
        holder.mText2.setText(holder.mItem.topic_title);

        holder.icon.setImageResource(R.drawable.pass);

        holder.text_resume_1.setText(holder.mItem.number_of_questions + " preguntes");
        // used_time is parsed as a whole number, and integer division by 60 truncates, so "150"
        // shows "2 minuts". A non-numeric value throws NumberFormatException.
        holder.text_resume_2.setText((Integer.parseInt(holder.mItem.used_time) / 60) + " minuts");
        holder.text_resume_3.setText(holder.mItem.playmode_text);

        Glide.with(holder.icon_resume_3.getContext())
                .load(holder.mItem.playmode_icon)
                .transition(DrawableTransitionOptions.withCrossFade(500))
                .apply(options)
                .into(holder.icon_resume_3);


        // created_at is in seconds and is multiplied by 1000 to give the milliseconds DateUtils
        // expects. The relative text is lowercased with Locale.ROOT so the casing rules do not
        // depend on the device language.
        holder.date_text.setText(DateUtils.getRelativeTimeSpanString(Long.parseLong(holder.mItem.created_at) * 1000).toString().toLowerCase(Locale.ROOT));

        float grade = Float.parseFloat(holder.mItem.grade);

        // Whole grades drop the decimal part, so 7.0 shows "7"; other grades go through
        // Utils.RoundDecimal with 1 as its second argument. Any negative grade shows "0".
        if (grade == Math.round(grade)) {    // a whole number
            holder.grade_text.setText(grade < 0 ? "0" : String.valueOf((int) grade));
        } else {    // a number with a decimal
            holder.grade_text.setText(grade < 0 ? "0" : String.valueOf(Utils.RoundDecimal(grade, 1)));
        }

        // Below 5 is red, 5 up to but not including 9 is orange, and 9 or more, 10 included, is
        // green_light. A negative grade shows "0" but is still coloured red.
        if (grade < 5) {
            holder.grade_text.setTextColor(ContextCompat.getColor(App.getContext(), R.color.red));
        } else if (grade < 7) {
            holder.grade_text.setTextColor(ContextCompat.getColor(App.getContext(), R.color.orange));
        } else if (grade < 9) {
            holder.grade_text.setTextColor(ContextCompat.getColor(App.getContext(), R.color.orange));
        } else if (grade < 10) {
            holder.grade_text.setTextColor(ContextCompat.getColor(App.getContext(), R.color.green_light));
        } else {
            holder.grade_text.setTextColor(ContextCompat.getColor(App.getContext(), R.color.green_light));
        }


        if (!TextUtils.isEmpty(holder.mItem.module_image)) {
            Glide.with(holder.mImageView.getContext())
                    .load(holder.mItem.module_image)
                    .transition(DrawableTransitionOptions.withCrossFade(500))
                    .apply(options)
                    .into(holder.mImageView);
        } else {
            // Cancels any load still pending for this holder, and resource 0 clears the image, so a
            // recycled holder does not keep or later get the previous row's picture.
            Glide.with(holder.mImageView.getContext()).clear(holder.mImageView);
            holder.mImageView.setImageResource(0);
        }
        // The position is read at click time, not bind time, so it stays correct after rows shift.
        holder.mView.setOnClickListener(view -> {
            if (null != mListener) {
                mListener.onListFragmentInteraction(holder.mItem, holder.getBindingAdapterPosition(), holder.mImageView);
            }
        });

    }

    @Override
    public int getItemCount() {
        int number = 0;
        if (mValues != null && mValues.size() > 0) {
            number = mValues.size();
        }
        return number;
    }


    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(Test item, int position, View view);
    }


    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    /**
     * Views are looked up once when the holder is created; onBindViewHolder then only fills them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public final View mView;
        public final ImageView mImageView;
        public final TextView mText1;
        public final TextView mText2;
        public final TextView mText3;
        public final ImageView icon;


        public final TextView date_text;
        public final TextView grade_text;


        public final ImageView icon_resume_1;
        public final ImageView icon_resume_2;
        public final ImageView icon_resume_3;

        public final TextView text_resume_1;
        public final TextView text_resume_2;
        public final TextView text_resume_3;

        public Test mItem;


        public ViewHolder(View view) {
            super(view);
            mView = view;
            icon = view.findViewById(R.id.icon);
            mImageView = view.findViewById(R.id.image);
            mText1 = view.findViewById(R.id.text_1);
            mText2 = view.findViewById(R.id.text_2);
            mText3 = view.findViewById(R.id.text_3);

            icon_resume_1 = view.findViewById(R.id.icon_resume_1);
            icon_resume_2 = view.findViewById(R.id.icon_resume_2);
            icon_resume_3 = view.findViewById(R.id.icon_resume_3);

            text_resume_1 = view.findViewById(R.id.text_resume_1);
            text_resume_2 = view.findViewById(R.id.text_resume_2);
            text_resume_3 = view.findViewById(R.id.text_resume_3);

            grade_text = view.findViewById(R.id.grade_text);
            date_text = view.findViewById(R.id.date_text);

            // The image height is set once per holder from App.getTotal_height(): a total of 2000
            // gives 2000 / 4.5 = 444.4, truncated to 444.
            mImageView.getLayoutParams().height = (int) (App.getTotal_height() / 4.5f);

        }

    }

}
