/*
 * Adapter that shows past tests as rows with the topic, module, date and a grade coloured by
 * score. Rows alternate between two colour schemes by position parity, and getItemViewType reports
 * that parity so even and odd holders are kept in separate recycle pools. It keeps the caller's
 * ArrayList itself: update appends, clear empties, addElemento prepends and setElemento replaces,
 * each followed by the matching notify call. Taps go to the OnListFragmentInteractionListener with
 * the Test and its current position.
 */
package com.lorrolio.apps.igub2.rvas;

import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrolio.apps.igub2.App;
import com.lorrolio.apps.igub2.R;
import com.lorrolio.apps.igub2.objects.Test;
import com.lorrolio.apps.igub2.utils.Utils;

import java.util.ArrayList;

public class RVA_Historico extends RecyclerView.Adapter<RVA_Historico.ViewHolder> {

    private final ArrayList<Test> mValues;
    private final OnListFragmentInteractionListener mListener;
    private static final String TAG = "RVA_Historico";

    public RVA_Historico(ArrayList<Test> items, OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void update (ArrayList<Test> data){
        // The count before adding is where the new rows start: with 10 tests and 5 new ones, rows
        // 10 to 14 are reported inserted.
        int num = getItemCount();
        mValues.addAll(data);
        notifyItemRangeInserted(num, data.size());
        Log.e(TAG, "Updated");
    }

    @SuppressLint("NotifyDataSetChanged")
    public void clear(){
        // The count must be captured before clear(), otherwise the removed range would be empty.
        int num = getItemCount();
        mValues.clear();
        notifyItemRangeRemoved(0, num);
        Log.e(TAG, "Cleared");
    }

    @SuppressLint("NotifyDataSetChanged")
    public void addElemento(Test item) {
        // Prepending moves every existing row down one, so the rows from 1 to the end are marked
        // changed. That also rebinds them with their new parity colours.
        mValues.add(0, item);
        notifyItemInserted(0);
        notifyItemRangeChanged(1, getItemCount()-1);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setElemento(int pos, Test item) {
        mValues.set(pos, item);
        notifyItemChanged(pos);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The same layout is inflated for both view types; even and odd rows differ only in the
        // colours applied in onBindViewHolder.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_historico_1, parent, false);
        return new ViewHolder(view);
    }

    // Alternating row types for even and odd positions
    @Override
    public int getItemViewType(int position) {
        // Returns 0 for even positions and 1 for odd ones; for example, position 3 gives type 1.
        return position%2;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {

        holder.mItem = mValues.get(position);

        // Even rows tint the circle row_2_color and the side strip row_1_color, and odd rows swap
        // the two, so neighbouring rows contrast. Both branches set both colours, which clears a
        // recycled holder's old scheme.
        if (position%2 == 0) {
            holder.mCircleView.getBackground().setColorFilter(ContextCompat.getColor(holder.mCircleView.getContext(), R.color.row_2_color), PorterDuff.Mode.SRC_ATOP);
            holder.mLateral.setBackgroundColor(ContextCompat.getColor(holder.mLateral.getContext(), R.color.row_1_color));
        }
        else {
            holder.mCircleView.getBackground().setColorFilter(ContextCompat.getColor(holder.mCircleView.getContext(), R.color.row_1_color), PorterDuff.Mode.SRC_ATOP);
            holder.mLateral.setBackgroundColor(ContextCompat.getColor(holder.mLateral.getContext(), R.color.row_2_color));
        }

        holder.mNameView.setText(holder.mItem.topic_title);
        holder.mObsView.setText(holder.mItem.module_title);
        holder.mCreatedView.setText(Utils.MyDate.getDate(holder.mItem.created_at));

        // grade is a string parsed as a float, so a non-numeric value throws
        // NumberFormatException. A whole number drops its decimal part, so "7.0" shows as 7, while
        // any other value goes through Utils.RoundDecimal with 1 decimal place.
        float num = Float.parseFloat(holder.mItem.grade);
        if (num == Math.round(num)) {
            holder.mGradeView.setText(String.valueOf((int) num));
        } else {
            holder.mGradeView.setText(String.valueOf(Utils.RoundDecimal(num, 1)));
        }

        // Colour bands: below 5 is red, 5 up to but not including 8 is orange, and 8 and above is
        // green. For example, 4.9 is red, 7.5 is orange and 8 is green. The thresholds test the
        // parsed value, not the rounded text.
        if (num < 5) {
            holder.mGradeView.setTextColor(ContextCompat.getColor(holder.mGradeView.getContext(), R.color.red));
        }
        else if (num < 8) {
            holder.mGradeView.setTextColor(ContextCompat.getColor(holder.mGradeView.getContext(), R.color.orange));
        } else {
            holder.mGradeView.setTextColor(ContextCompat.getColor(holder.mGradeView.getContext(), R.color.green));
        }

        // The position is read at tap time with getBindingAdapterPosition, since prepends can
        // shift rows after they were bound.
        holder.mView.setOnClickListener(v -> {
            if (null != mListener) {
                mListener.onListFragmentInteraction(holder.mItem, holder.getBindingAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        if (mValues != null) {
            if (mValues.size() == 0) return 0;
            return mValues.size();
        } else
            return 0;
    }

    /**
     * Holds the row's views, found once per inflated layout; mItem is replaced on each bind and
     * read by the click listener.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public Test mItem;
        public final RelativeLayout mLateral;

        public final RelativeLayout mCircleView;
        public final ImageView mLetterView;

        public final TextView mNameView;
        public final TextView mCreatedView;
        public final TextView mObsView;
        public final TextView mGradeView;

        public final ImageView mArrow;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mLateral = view.findViewById(R.id.lateral);
            mCircleView = view.findViewById(R.id.content_icon);
            mLetterView = view.findViewById(R.id.icon_item);
            mCreatedView = view.findViewById(R.id.created_at);
            mNameView = view.findViewById(R.id.name);
            mObsView = view.findViewById(R.id.obs);
            mGradeView = view.findViewById(R.id.grade);
            mArrow = view.findViewById(R.id.arrow);
            // The icon tints and the minimum row height do not depend on the item, so they are
            // applied once here instead of on every bind.
            mLetterView.setColorFilter(ContextCompat.getColor(mLetterView.getContext(), R.color.white));
            mArrow.setColorFilter(ContextCompat.getColor(mArrow.getContext(), R.color.gray_light));
            mView.setMinimumHeight(App.getRowHeight());
        }

    }

    /**
     * Implemented by the host screen to open a tapped test; pos is the adapter position at tap
     * time.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(Test item, int pos);
    }


}
