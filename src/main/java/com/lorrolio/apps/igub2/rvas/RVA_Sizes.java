/*
 * Shows a list of ExtraSize items by their T text and reports taps with from and the tapped
 * adapter position. Two lists are kept: mAll with every loaded item, and mValues with the rows
 * shown. A YourFilterClass pass replaces mValues with the matches for a query. update and clear
 * change both lists and post a ranged notify. The filter matches off the main thread and swaps
 * mValues in publishResults.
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
import com.lorrolio.apps.igub2.objects.ExtraSize;

import java.util.ArrayList;

/**
 * Adapter for ExtraSize rows with a text filter on T. Rows alternate colours by position parity.
 */
public class RVA_Sizes extends RecyclerView.Adapter<RVA_Sizes.ViewHolder> {

    private static final String TAG = "RVA_Sizes";
    /**
     * The rows shown: every loaded item, or the last filter result.
     */
    private ArrayList<ExtraSize> mValues;
    /**
     * Every loaded item. update and clear keep it in step, and the filter always searches it.
     */
    private final ArrayList<ExtraSize> mAll;
    /**
     * Taps are ignored while this is null.
     */
    private OnListFragmentInteractionListener mListener;
    /**
     * Handed back unchanged to the listener with each tap.
     */
    private int from;
    /**
     * Holds mAll by reference, so it always searches the current full list.
     */
    private YourFilterClass filter;

    /**
     * Size of the last published filter result; 0 until a pass completes, whatever mValues holds.
     */
    public int getFilterCount() {
        return filter.getFiteretItemCount();
    }

    /**
     * mValues keeps the caller's list, so update and clear change it until a filter result
     * replaces it. mAll starts as a separate copy.
     */
    public RVA_Sizes(ArrayList<ExtraSize> items, int from, OnListFragmentInteractionListener listener) {
        mValues = items;
        mAll = new ArrayList<>(items);
        mListener = listener;
        this.from = from;
        this.filter = new YourFilterClass(mAll, this);
    }

    /**
     * No notify here; publishResults calls notifyDataSetChanged right after.
     */
    public void setList(ArrayList<ExtraSize> list) {
        mValues = list;
    }

    /**
     * filterText must not be null. The matching runs off the main thread, and the shown list only
     * changes when publishResults runs.
     */
    public void filterList(String filterText) {
        filter.filter(filterText);
    }

    public void update(ArrayList<ExtraSize> items) {
        // The old size is read before adding, so the inserted range starts there.
        int end = getItemCount();
        mAll.addAll(items);
        mValues.addAll(items);
        notifyItemRangeInserted(end, items.size());
        Log.e(TAG, "Updated");
    }

    public void clear() {
        // Counted before clearing, so the removed range is every old row.
        int end = getItemCount();
        mAll.clear();
        mValues.clear();
        notifyItemRangeRemoved(0, end);
        Log.e(TAG, "Cleared");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One layout serves both parity types.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_sizes_1, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Even positions give 0 and odd give 1, so a holder is only recycled into a row of the
        // same parity.
        return position % 2;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Reads the row at the holder's current binding position.
        holder.mItem = mValues.get(holder.getBindingAdapterPosition());

        // Even rows: circle row_2_color and side strip row_1_color; odd rows swap the colours.
        if (position % 2 == 0) {
            holder.mCircleView.getBackground()
                    .setColorFilter(ContextCompat.getColor(holder.mCircleView.getContext(), R.color.row_2_color),
                            PorterDuff.Mode.SRC_ATOP);
            holder.mLateral.setBackgroundColor(ContextCompat.getColor(holder.mLateral.getContext(), R.color.row_1_color));
        } else {
            holder.mCircleView.getBackground()
                    .setColorFilter(ContextCompat.getColor(holder.mCircleView.getContext(), R.color.row_1_color),
                            PorterDuff.Mode.SRC_ATOP);
            holder.mLateral.setBackgroundColor(ContextCompat.getColor(holder.mLateral.getContext(), R.color.row_2_color));
        }

        // T must be set; it is the only text bound to the row.
        holder.mNameView.setText(holder.mItem.T);

        holder.mView.setOnClickListener(v -> {
            if (null != mListener) {
                // The position is read at tap time and indexes mValues. While a filter result is
                // shown, it is the place in the filtered rows, not in mAll.
                mListener.onListFragmentInteraction(holder.mItem, from, holder.getBindingAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // Null and empty both give 0.
        if (mValues != null && mValues.size() != 0) {
            return mValues.size();
        } else {
            return 0;
        }
    }

    public interface OnListFragmentInteractionListener {
        /**
         * adapterPosition indexes the shown rows, which may be a filter result.
         */
        void onListFragmentInteraction(ExtraSize item, int from, int adapterPosition);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView mLetterView;
        public final RelativeLayout mCircleView;
        public final RelativeLayout mLateral;
        public final ImageView mArrow;
        public final TextView mCreatedView;
        public final TextView mNameView;
        public final TextView mObsView;
        public final TextView mGradeView;

        public ExtraSize mItem;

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

            // Tints are fixed once per holder and not redone on bind.
            mLetterView.setColorFilter(ContextCompat.getColor(mLetterView.getContext(), R.color.white));
            mArrow.setColorFilter(ContextCompat.getColor(mArrow.getContext(), R.color.gray_light));
        }
    }

    /**
     * Case-insensitive substring match on T. Each pass fills a new list, so the rows on screen are
     * never changed from the worker thread; an empty query matches every item.
     */
    static class YourFilterClass extends Filter {

        private final ArrayList<ExtraSize> elements;
        private ArrayList<ExtraSize> filteredElements;
        private final RVA_Sizes adapter;

        YourFilterClass(ArrayList<ExtraSize> elements, RVA_Sizes adapter) {
            this.adapter = adapter;
            this.elements = elements;
            filteredElements = new ArrayList<>();
        }

        public int getFiteretItemCount() {
            return filteredElements.size();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            ArrayList<ExtraSize> found = new ArrayList<>();
            final FilterResults results = new FilterResults();
            Log.e(TAG, "filter: " + constraint);
            // Only the query is lowercased; the item text is also trimmed. So "ab" matches " Cab
            // ", but a query with a trailing space needs that space inside the trimmed text.
            String query = constraint.toString().toLowerCase();
            // Walks a copy of mAll taken when the pass starts. Each item's T must be non-null.
            for (ExtraSize item : new ArrayList<>(elements)) {
                if (item.T.toLowerCase().trim().contains(query)) {
                    found.add(item);
                }
            }

            results.values = found;
            results.count = found.size();
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the main thread. The adapter gets a copy, so later update calls that grow
            // mValues leave getFiteretItemCount at the filtered count.
            filteredElements = (ArrayList<ExtraSize>) results.values;
            adapter.setList(new ArrayList<>(filteredElements));
            adapter.notifyDataSetChanged();
        }
    }
}
