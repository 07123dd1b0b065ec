/*
 * Shows a list of Topic rows in a RecyclerView and narrows it by title through an inner Filter.
 * The adapter draws mValues, while the filter searches its own list of every loaded topic. update,
 * clear, addElemento and setElemento change both lists, so a later search still finds what they
 * added. filterList starts an asynchronous run whose result list becomes mValues, followed by a
 * full refresh. Clicks reach the listener with the topic, the from value given at construction and
 * the row position.
 */
package com.lorrolio.apps.igub2.rvas;

import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.lorrolio.apps.igub2.R;
import com.lorrolio.apps.igub2.objects.Topic;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.Collections;

public class RVA_Topics extends RecyclerView.Adapter<RVA_Topics.ViewHolder> {

    private static final String TAG = "RVA_Topics";
    private YourFilterClass filter;
    /**
     * Passed back on every click; when it is 25, ordinary rows are drawn disabled in
     * onBindViewHolder.
     */
    private int from;
    private ArrayList<Topic> mValues;
    private final OnListFragmentInteractionListener mListener;
    /**
     * Size of the last published filter result, so it is 0 until a filter run has completed,
     * whatever the full list holds.
     */
    public int getFilterCount(){
        return filter.getFiteretItemCount();
    }

    /**
     * The filter keeps its own copy of the list passed here as its search source, which update,
     * clear, addElemento and setElemento keep in step. setList only replaces what the adapter
     * shows, so later filters still search every loaded topic.
     */
    public RVA_Topics(ArrayList<Topic> items, int from, OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
        this.from = from;
        this.filter = new YourFilterClass(new ArrayList<>(mValues), this);
    }
    /**
     * Only swaps the reference, with no notification of its own; publishResults calls
     * notifyDataSetChanged right after. The list is kept rather than copied, so later update or
     * addElemento calls grow it.
     */
    public  void setList(ArrayList<Topic> values) {
        mValues = values;
    }
    /**
     * Returns at once: Filter runs performFiltering on a worker thread and publishResults later on
     * the main thread, so the shown rows change after this call.
     */
    public void filterList(String nameToFilter) {

        filter.filter(nameToFilter);
    }
    public void update(ArrayList<Topic> list) {
        // The size is read before adding, so the inserted range starts after the existing rows;
        // e.g. 10 rows plus 5 new notifies an insert of 5 at position 10.
        int oldSize = getItemCount();
        filter.elements.addAll(list);
        mValues.addAll(list);
        notifyItemRangeInserted(oldSize, list.size());
        Log.e(TAG, "Updated");
    }
    public void clear() {
        int oldSize = getItemCount();
        filter.elements.clear();
        mValues.clear();
        notifyItemRangeRemoved(0, oldSize);
        Log.e(TAG, "Cleared");
    }
    public void addElemento(Topic elemento) {
        filter.elements.add(0, elemento);
        mValues.add(0, elemento);
        notifyItemInserted(0);
        // Every later row moves by one and changes parity, so they are rebound to swap their
        // alternating colors; e.g. with 3 old rows, positions 1 to 3 are redrawn.
        notifyItemRangeChanged(1,getItemCount()-1);
    }
    public void setElemento(int pos, Topic elemento) {
        // Replaces every element equal to the old shown item in the search list; pos indexes the
        // shown list, which may be a filter result.
        Collections.replaceAll(filter.elements, mValues.get(pos), elemento);
        mValues.set(pos, elemento);
        notifyItemChanged(pos);
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_topic_1, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Two view types by parity keep even and odd rows in separate recycling pools, though both
        // inflate the same layout.
        return position % 2;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The item comes from the binding adapter position, while the colors below use the
        // position argument.
        holder.mItem = mValues.get(holder.getBindingAdapterPosition());

        // A description equal to either fixed text, ignoring case, gives a flat faded card, no
        // side strip and a tinted lock icon. Card color, elevation, strip visibility and arrow
        // icon and tint are set in both branches because a recycled holder keeps what its last
        // bind set.
        if(!TextUtils.isEmpty(holder.mItem.description) && (holder.mItem.description.equalsIgnoreCase("En breve...") || holder.mItem.description.equalsIgnoreCase("Molt aviat..."))) {
            MaterialCardView topicCard = (MaterialCardView) holder.mView;
            topicCard.setCardBackgroundColor(ContextCompat.getColor(holder.mView.getContext(), R.color.transparent_white2));
            topicCard.setCardElevation(0f);
            holder.mLateral.setVisibility(View.GONE);
            holder.mArrow.setImageResource(R.drawable.locked);
            holder.mArrow.setColorFilter(ContextCompat.getColor(holder.mArrow.getContext(), R.color.transparent_white), PorterDuff.Mode.SRC_ATOP);
            // Even rows get a row_2_color circle and a row_1_color strip; odd rows swap the two.
            if(position % 2==0){
                holder.mCircleView.getBackground().setColorFilter(ContextCompat.getColor(holder.mCircleView.getContext(), R.color.row_2_color), PorterDuff.Mode.SRC_ATOP);
                holder.mLateral.setBackgroundColor(ContextCompat.getColor(holder.mLateral.getContext(), R.color.row_1_color));
            }else{
                holder.mCircleView.getBackground().setColorFilter(ContextCompat.getColor(holder.mCircleView.getContext(), R.color.row_1_color), PorterDuff.Mode.SRC_ATOP);
                holder.mLateral.setBackgroundColor(ContextCompat.getColor(holder.mLateral.getContext(), R.color.row_2_color));
            }
        }else{
            // With from equal to 25 the row is disabled and shows the lock; any other value makes
            // it clickable with the arrow.
            if(from == 25){
                holder.mView.setClickable(false);
                holder.mView.setEnabled(false);
                holder.mArrow.setImageResource(R.drawable.locked);
            } else {
                holder.mView.setClickable(true);
                holder.mView.setEnabled(true);
                holder.mArrow.setImageResource(R.drawable.arrow);
            }
            // A stored reviewing_version entry equal to the fixed string re-enables the row
            // whatever from is, so this check has to come after the one above.
            if(((String) Paper.book().read("reviewing_version")).equals("1.1.0")) {
                holder.mView.setClickable(true);
                holder.mView.setEnabled(true);
                holder.mArrow.setImageResource(R.drawable.arrow);
            }
            // Resets the tint, since a recycled holder may still carry the lock branch's SRC_ATOP
            // tint.
            holder.mArrow.setColorFilter(ContextCompat.getColor(holder.mArrow.getContext(), R.color.gray_light));
            holder.mLateral.setVisibility(View.VISIBLE);
            MaterialCardView topicCard = (MaterialCardView) holder.mView;
            topicCard.setCardBackgroundColor(ContextCompat.getColor(holder.mView.getContext(), R.color.white));
            topicCard.setCardElevation(holder.mView.getResources().getDimension(R.dimen.fab_margin_4));
            if(position % 2==0){
                holder.mCircleView.getBackground().setColorFilter(ContextCompat.getColor(holder.mCircleView.getContext(), R.color.row_2_color), PorterDuff.Mode.SRC_ATOP);
                holder.mLateral.setBackgroundColor(ContextCompat.getColor(holder.mLateral.getContext(), R.color.row_1_color));
            }else{
                holder.mCircleView.getBackground().setColorFilter(ContextCompat.getColor(holder.mCircleView.getContext(), R.color.row_1_color), PorterDuff.Mode.SRC_ATOP);
                holder.mLateral.setBackgroundColor(ContextCompat.getColor(holder.mLateral.getContext(), R.color.row_2_color));
            }
        }
        holder.mNameView.setText(holder.mItem.title);
        // The subtitle falls back to the title when the description is null or empty.
        holder.mObsView.setText(!TextUtils.isEmpty(holder.mItem.description) ? holder.mItem.description : holder.mItem.title);
        // The extra label shows only when new_questions is exactly "1"; it is set both ways for
        // recycled holders.
        if(!TextUtils.isEmpty(holder.mItem.new_questions) && holder.mItem.new_questions.equals("1")) {
            holder.mObs2View.setVisibility(View.VISIBLE);
        }else {
            holder.mObs2View.setVisibility(View.GONE);
         }

        holder.mView.setOnClickListener(v -> {
            if (null != mListener) {
                // The position is read at click time, so it follows moves made after binding.
                mListener.onListFragmentInteraction(holder.mItem, from, holder.getBindingAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        if (mValues == null || mValues.size() == 0)
            return 0;
        return mValues.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView mLetterView;
        public final RelativeLayout mLateral;
        public final RelativeLayout mCircleView;
        public final ImageView mArrow;
        public final TextView mCreatedView;
        public final TextView mNameView;
        public final TextView mObsView;
        public final TextView mObs2View;
        public final TextView mGradeView;
        public Topic mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mLateral = view.findViewById(R.id.lateral);
            mLetterView = view.findViewById(R.id.icon_item);
            mCircleView = view.findViewById(R.id.content_icon);
            mArrow = view.findViewById(R.id.arrow);
            mCreatedView = view.findViewById(R.id.created_at);
            mNameView = view.findViewById(R.id.name);
            mObsView = view.findViewById(R.id.obs);
            mObs2View = view.findViewById(R.id.obs2);
            mGradeView = view.findViewById(R.id.grade);
            mLetterView.setColorFilter(ContextCompat.getColor(mLetterView.getContext(), R.color.white));
            mArrow.setColorFilter(ContextCompat.getColor(mArrow.getContext(), R.color.gray_light));
        }
    }

    /**
     * Searches elements, its own list of all loaded topics, and hands each result to the adapter
     * as the list to show; filteredElements keeps the last result for getFiteretItemCount.
     */
    static class YourFilterClass extends Filter {

        private RVA_Topics adapter;
        private ArrayList<Topic> elements;
        private ArrayList<Topic> filteredElements;

        YourFilterClass(ArrayList<Topic> elements, RVA_Topics adapter) {
            this.adapter = adapter;
            this.elements = elements;
            this.filteredElements = new ArrayList<>();
        }
        public int getFiteretItemCount() {
            return filteredElements.size();
        }
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {

            // A new list on every run, so the adapter's displayed list is never changed from this
            // thread.
            ArrayList<Topic> found = new ArrayList<>();
            final FilterResults results = new FilterResults();
            Log.e(TAG,"filter: "+charSequence);
            for (final Topic item : elements ) {
                // Case-insensitive substring match on the trimmed title; the query is not trimmed,
                // so " alg" misses "Algebra" while "alg" finds it, and an empty query matches
                // every topic.
                if (item.title.toLowerCase().trim().contains(charSequence.toString().toLowerCase())) {
                    found.add(item);
                }
            }

            results.values = found;
            results.count = found.size();
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Hands over the list stored in results.values.
            filteredElements = (ArrayList<Topic>) filterResults.values;
            // Runs on the main thread. The result list itself becomes mValues, so both fields then
            // point at one list.
            adapter.setList(filteredElements);
            adapter.notifyDataSetChanged();
        }

    }

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(Topic item, int from, int pos);
    }
}
