/*
 * Lists ExtraWeight items by their T text in a RecyclerView with alternating row colors, and
 * narrows the list by that text through an inner Filter. The adapter shows mValues while the
 * filter searches a separate list of all loaded items; update, clear, addElemento and setElemento
 * change both. A published filter result becomes the shown list, followed by a full refresh.
 * Clicks pass the item, the from value given at construction and the row position to the listener.
 */
package com.lorrolio.apps.igub2.rvas;

import android.graphics.PorterDuff;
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

import com.lorrolio.apps.igub2.R;
import com.lorrolio.apps.igub2.objects.ExtraWeight;

import java.util.ArrayList;
import java.util.Collections;

public class RVA_Weights extends RecyclerView.Adapter<RVA_Weights.ViewHolder> {

    private static final String TAG = "RVA_Weights";
    private YourFilterClass filter;
    /**
     * Not used for drawing; only passed back on each click.
     */
    private int from;
    private ArrayList<ExtraWeight> mValues;
    private final OnListFragmentInteractionListener mListener;
    /**
     * Size of the last published filter result; 0 until a filter run has completed.
     */
    public int getFilterCount(){
        return filter.getFiteretItemCount();
    }

    /**
     * The filter keeps its own copy of the list passed here as its search source. update, clear,
     * addElemento and setElemento keep it in step; setList does not change what later filters
     * search.
     */
    public RVA_Weights(ArrayList<ExtraWeight> items, int from, OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
        this.from = from;
        this.filter = new YourFilterClass(new ArrayList<>(mValues), this);
    }
    /**
     * Swaps the reference without notifying; publishResults calls notifyDataSetChanged right
     * after. The list is kept, not copied.
     */
    public  void setList(ArrayList<ExtraWeight> values) {
        mValues = values;
    }
    public void filterList(String nameToFilter) {

        // Returns at once; the filtering runs on a worker thread and the shown rows change later
        // on the main thread.
        filter.filter(nameToFilter);
    }
    public void update(ArrayList<ExtraWeight> list) {
        // The size is read before adding, so e.g. 4 rows plus 2 new notifies an insert of 2 at
        // position 4.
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
    public void addElemento(ExtraWeight elemento) {
        filter.elements.add(0, elemento);
        mValues.add(0, elemento);
        notifyItemInserted(0);
        // Every later row changes parity after the insert, so they are rebound to swap their
        // alternating colors.
        notifyItemRangeChanged(1,getItemCount()-1);
    }
    public void setElemento(int pos, ExtraWeight elemento) {
        // Replaces every element equal to the old shown item in the search list; pos indexes the
        // shown list, which may be a filter result.
        Collections.replaceAll(filter.elements, mValues.get(pos), elemento);
        mValues.set(pos, elemento);
        notifyItemChanged(pos);
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_weights_1, parent, false);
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
        holder.mItem = mValues.get(holder.getBindingAdapterPosition());

        // Even rows get a row_2_color circle and a row_1_color strip; odd rows swap the two.
        if(position % 2==0){
            holder.mCircleView.getBackground().setColorFilter(ContextCompat.getColor(holder.mCircleView.getContext(), R.color.row_2_color), PorterDuff.Mode.SRC_ATOP);
            holder.mLateral.setBackgroundColor(ContextCompat.getColor(holder.mCircleView.getContext(), R.color.row_1_color));
        }else{
            holder.mCircleView.getBackground().setColorFilter(ContextCompat.getColor(holder.mCircleView.getContext(), R.color.row_1_color), PorterDuff.Mode.SRC_ATOP);
            holder.mLateral.setBackgroundColor(ContextCompat.getColor(holder.mCircleView.getContext(),  R.color.row_2_color));
        }
        holder.mNameView.setText(holder.mItem.T);

        holder.mView.setOnClickListener(v -> {
            if (null != mListener) {
                mListener.onListFragmentInteraction(holder.mItem, from, holder.getBindingAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null or empty list both report 0 rows.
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
        public final TextView mGradeView;
        public ExtraWeight mItem;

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
            mGradeView = view.findViewById(R.id.grade);
            mLetterView.setColorFilter(ContextCompat.getColor(mLetterView.getContext(), R.color.white));
            mArrow.setColorFilter(ContextCompat.getColor(mArrow.getContext(), R.color.gray_light));
        }
    }

    /**
     * Searches elements, its own list of all loaded items, and hands each result to the adapter as
     * the list to show; filteredElements keeps the last result for getFiteretItemCount.
     */
    static class YourFilterClass extends Filter {

        private RVA_Weights adapter;
        private ArrayList<ExtraWeight> elements;
        private ArrayList<ExtraWeight> filteredElements;

        YourFilterClass(ArrayList<ExtraWeight> elements, RVA_Weights adapter) {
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
            ArrayList<ExtraWeight> found = new ArrayList<>();
            final FilterResults results = new FilterResults();
            Log.e(TAG,"filter: "+charSequence);
            for (final ExtraWeight item : elements ) {
                // Case-insensitive substring match on the trimmed T text; the query is not
                // trimmed, so " ab" misses "Abc" while "ab" finds it, and an empty query matches
                // every item.
                if (item.T.toLowerCase().trim().contains(charSequence.toString().toLowerCase())) {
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
            filteredElements = (ArrayList<ExtraWeight>) filterResults.values;
            // Runs on the main thread; the result list itself becomes mValues, so later update or
            // addElemento calls grow it too.
            adapter.setList(filteredElements);
            adapter.notifyDataSetChanged();
        }

    }

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(ExtraWeight item, int from, int pos);
    }
}
