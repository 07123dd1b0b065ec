/*
 * Lists ExtraSigla entries by their T text in rows with alternating colors, and narrows the list
 * by a case-insensitive substring search. The adapter draws mValues, while the nested filter keeps
 * its own source list. A filter pass builds a new list of matches from that source, and
 * publishResults installs it as mValues, so after a search the adapter shows that result list
 * itself. update, clear, addElemento and setElemento edit both lists so later searches see the
 * same entries. Taps report the entry, the from value given at construction and the row's current
 * position.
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
import com.lorrolio.apps.igub2.objects.ExtraSigla;

import java.util.ArrayList;
import java.util.Collections;

public class RVA_Siglas extends RecyclerView.Adapter<RVA_Siglas.ViewHolder> {

    private static final String TAG = "RVA_Terms";
    /**
     * The list being drawn: the constructor's list, or after a search the filter's result list.
     */
    private ArrayList<ExtraSigla> mValues;
    private OnListFragmentInteractionListener mListener;
    /**
     * A value supplied by the caller and passed back unchanged with every tap.
     */
    private int from;
    private YourFilterClass filter;

    /**
     * Size of the last published search result. It is 0 until a search has finished, and it then
     * follows later edits, because the result list becomes mValues.
     */
    public int getFilterCount() {
        return filter.getFiteretItemCount();
    }

    public RVA_Siglas(ArrayList<ExtraSigla> items, int from, OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
        this.from = from;
        // The filter keeps its own copy of this list as its source. update, clear, addElemento and
        // setElemento keep it in step, and setList only changes what the adapter shows.
        this.filter = new YourFilterClass(new ArrayList<>(mValues), this);
    }

    /**
     * Swaps the drawn list without notifying the RecyclerView. publishResults follows it with
     * notifyDataSetChanged.
     */
    public void setList(ArrayList<ExtraSigla> list) {
        mValues = list;
    }

    /**
     * Filter.filter runs the search asynchronously, so the rows change only once publishResults
     * runs.
     */
    public void filterList(String filterText) {
        filter.filter(filterText);
    }

    /**
     * end is read before adding, so the inserted range starts at the old size. Example: 5 rows
     * plus 3 items notifies positions 5 to 7.
     */
    public void update(ArrayList<ExtraSigla> items) {
        int end = getItemCount();
        filter.elements.addAll(items);
        mValues.addAll(items);
        notifyItemRangeInserted(end, items.size());
        Log.e(TAG, "Updated");
    }

    /**
     * The old count is read before clearing, so the removal covers every row that was drawn.
     */
    public void clear() {
        int end = getItemCount();
        filter.elements.clear();
        mValues.clear();
        notifyItemRangeRemoved(0, end);
        Log.e(TAG, "Cleared");
    }

    /**
     * New entries go to the top of both lists. Every later row moves down one place and flips its
     * parity, so those rows are rebound to update their colors. Example: with 4 rows, the insert
     * makes 5, and rows 1 to 4 are marked changed.
     */
    public void addElemento(ExtraSigla e) {
        filter.elements.add(0, e);
        mValues.add(0, e);
        notifyItemInserted(0);
        notifyItemRangeChanged(1, getItemCount() - 1);
    }

    /**
     * position indexes the drawn list, which may be a search result, so the source list is updated
     * by replacing every element equal to the old entry rather than by index.
     */
    public void setElemento(int position, ExtraSigla e) {
        Collections.replaceAll(filter.elements, mValues.get(position), e);
        mValues.set(position, e);
        notifyItemChanged(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_siglas_1, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Returns 0 for even and 1 for odd positions. Both codes inflate the same layout.
     */
    @Override
    public int getItemViewType(int position) {
        return position % 2;
    }

    /**
     * Even rows get a row_2_color circle beside a row_1_color side strip, and odd rows get the
     * reverse. The circle's own background drawable is tinted.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(holder.getBindingAdapterPosition());

        if (position % 2 == 0) {
            holder.mCircleView.getBackground()
                    .setColorFilter(
                            ContextCompat.getColor(holder.mCircleView.getContext(),
                                    R.color.row_2_color),
                            PorterDuff.Mode.SRC_ATOP);
            holder.mLateral
                    .setBackgroundColor(
                            ContextCompat.getColor(holder.mCircleView.getContext(),
                                    R.color.row_1_color));
        } else {
            holder.mCircleView.getBackground()
                    .setColorFilter(ContextCompat.getColor(holder.mCircleView.getContext(), R.color.row_1_color),
                            PorterDuff.Mode.SRC_ATOP);
            holder.mLateral
                    .setBackgroundColor(
                            ContextCompat.getColor(holder.mCircleView.getContext(), R.color.row_2_color));
        }

        holder.mNameView.setText(holder.mItem.T);

        // CLICK
        holder.mView.setOnClickListener(v -> {
            // The position is read at tap time, so it is still correct after rows are inserted
            // above this one without a rebind.
            if (null != mListener) {
                mListener.onListFragmentInteraction(holder.mItem, from, holder.getBindingAdapterPosition());
            }
        });
    }

    /**
     * A null list and an empty list both count as no rows.
     */
    @Override
    public int getItemCount() {
        if (mValues != null && mValues.size() != 0) {
            return mValues.size();
        } else {
            return 0;
        }
    }

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(ExtraSigla item, int from, int adapterPosition);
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

        public ExtraSigla mItem;

        /**
         * The icon and arrow tints do not depend on the entry, so they are set once when the
         * holder is created.
         */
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
     * A Filter whose elements list is the search source and whose filteredElements list is the
     * last result handed to the adapter.
     */
    static class YourFilterClass extends Filter {

        private ArrayList<ExtraSigla> elements;
        private ArrayList<ExtraSigla> filteredElements;
        private RVA_Siglas adapter;

        YourFilterClass(ArrayList<ExtraSigla> elements, RVA_Siglas adapter) {
            this.adapter = adapter;
            this.elements = elements;
            filteredElements = new ArrayList<>();
        }

        public int getFiteretItemCount() {
            return filteredElements.size();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Each pass fills a new list, so the rows on screen are never changed from this
            // thread; publishResults hands that list to the adapter.
            ArrayList<ExtraSigla> found = new ArrayList<>();
            final FilterResults results = new FilterResults();
            Log.e(TAG, "filter: " + constraint);
            for (ExtraSigla item : elements) {
                // Matching lowercases both sides but trims only the entry text, not the query, and
                // an empty query matches every entry. Example: the query "Ab" becomes "ab" and
                // matches "  ABC ".
                if (item.T.toLowerCase().trim().contains(constraint.toString().toLowerCase())) {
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
            // The result list itself becomes the adapter's drawn list, so later adapter edits also
            // change filteredElements and getFilterCount.
            filteredElements = (ArrayList<ExtraSigla>) results.values;
            adapter.setList(filteredElements);
            adapter.notifyDataSetChanged();
        }
    }
}
