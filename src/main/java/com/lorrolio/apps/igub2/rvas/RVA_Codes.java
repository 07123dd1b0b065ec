/*
 * Shows ExtraCode items in row_codes_1 rows and lets the list be narrowed by a text filter. Rows
 * are bound from mValues, and the nested filter searches its own list; filterList starts a pass
 * whose result replaces mValues with the matching items and redraws every row. update, clear,
 * addElemento and setElemento change both lists, so later passes see new items. Taps report the
 * item, the from value given at construction and the current position to the listener.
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
import com.lorrolio.apps.igub2.objects.ExtraCode;

import java.util.ArrayList;
import java.util.Collections;

public class RVA_Codes extends RecyclerView.Adapter<RVA_Codes.ViewHolder> {

    private static final String TAG = "RVA_Codes";

    /**
     * Not final: each published filter result is swapped in through setList, so this can be the
     * filtered list rather than the constructor's list.
     */
    private ArrayList<ExtraCode> mValues;
    private OnListFragmentInteractionListener mListener;

    /**
     * Stored once and never interpreted here; it is handed back on every tap.
     */
    private int from;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView mLetterView;
        public final RelativeLayout mLateral;
        public final TextView mNameView, mCreatedView, mObsView, mGradeView;
        public final ImageView mArrow;
        public final RelativeLayout mCircleView;

        public ExtraCode mItem;

        public ViewHolder(View view) {
            super(view);
            mView           = view;
            mLateral        = view.findViewById(R.id.lateral);
            mLetterView     = view.findViewById(R.id.icon_item);
            mCircleView 	= view.findViewById(R.id.content_icon);
            mArrow          = view.findViewById(R.id.arrow);
            mCreatedView    = view.findViewById(R.id.created_at);
            mNameView       = view.findViewById(R.id.name);
            mObsView        = view.findViewById(R.id.obs);
            mGradeView      = view.findViewById(R.id.grade);

            // These tints do not vary by row, so they are set once per holder.
            mLetterView.setColorFilter(ContextCompat.getColor(mLetterView.getContext(), R.color.white));
            mArrow.setColorFilter(ContextCompat.getColor(mArrow.getContext(), R.color.gray_light));
        }
    }

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(ExtraCode item, int from, int pos);
    }

    /**
     * Counts the last published filter result; it is 0 until the first pass publishes.
     */
    public int getFilterCount() {
        return filter.getFiteretItemCount();
    }

    public RVA_Codes(ArrayList<ExtraCode> items, int from, OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;

        this.from = from;
        // The filter keeps its own copy of the list given here, which update, clear, addElemento
        // and setElemento keep in step, so every filter pass searches all loaded items.
        filter = new YourFilterClass(new ArrayList<>(mValues), this);
    }

    /**
     * Swaps the reference with no notify call; publishResults follows it with
     * notifyDataSetChanged.
     */
    public void setList(ArrayList<ExtraCode> elementos) {
        mValues = elementos;
    }

    /**
     * Filter.filter runs performFiltering on a worker thread and returns at once; rows change only
     * when publishResults runs later on the main thread.
     */
    public void filterList(String filterText) {
        filter.filter(filterText);
    }

    /**
     * Appends to both lists; the inserted range starts at the count before adding, so 4 shown rows
     * plus 3 new announce rows 4 to 6.
     */
    public void update(ArrayList<ExtraCode> elementos) {
        int pos = getItemCount();
        filter.elements.addAll(elementos);
        mValues.addAll(elementos);
        notifyItemRangeInserted(pos, elementos.size());
        Log.e(TAG, "Updated");
    }

    /**
     * The size is captured first because getItemCount returns 0 after clearing.
     */
    public void clear() {
        int sizeInitial = getItemCount();
        filter.elements.clear();
        mValues.clear();
        notifyItemRangeRemoved(0, sizeInitial);
        Log.e(TAG, "Cleared");
    }

    /**
     * Adds the item at the top of both lists, then rebinds the shifted rows, whose alternating
     * colours depend on position.
     */
    public void addElemento(ExtraCode elemento) {
        filter.elements.add(0, elemento);
        mValues.add(0, elemento);
        notifyItemInserted(0);
        notifyItemRangeChanged(1, getItemCount()- 1);
    }

    public void setElemento(int pos, ExtraCode elemento) {
        // After filtering, the filter's list can hold the item at another index than mValues, so
        // the old item is matched by equals and every equal entry is replaced rather than using
        // pos.
        Collections.replaceAll(filter.elements, mValues.get(pos), elemento);
        mValues.set(pos, elemento);
        notifyItemChanged(pos);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_codes_1, parent, false));
    }

    /**
     * Returns 0 for even and 1 for odd positions, so RecyclerView keeps separate holder pools per
     * parity; onCreateViewHolder ignores the type and inflates the same layout for both.
     */
    @Override
    public int getItemViewType(int position) {
        return position % 2;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int pos) {
        holder.mItem = mValues.get(holder.getBindingAdapterPosition());

        // Even rows pair a row_2_color circle with a row_1_color strip, and odd rows swap the two
        // colours.
        if (pos % 2 == 0) {
            holder.mCircleView.getBackground().setColorFilter(ContextCompat.getColor(holder.mCircleView.getContext(), R.color.row_2_color), PorterDuff.Mode.SRC_ATOP);
            holder.mLateral.setBackgroundColor(ContextCompat.getColor(holder.mCircleView.getContext(), R.color.row_1_color));

        } else {
            holder.mCircleView.getBackground().setColorFilter(ContextCompat.getColor(holder.mCircleView.getContext(), R.color.row_1_color), PorterDuff.Mode.SRC_ATOP);
            holder.mLateral.setBackgroundColor(ContextCompat.getColor(holder.mCircleView.getContext(), R.color.row_2_color));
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
        if (mValues != null && mValues.size() != 0) {
            return mValues.size();

        } else {
            return 0;
        }
    }

    private YourFilterClass filter;

    /**
     * Does the matching: elements is the list searched on every pass, and filteredElements is the
     * last published result.
     */
    static class YourFilterClass extends Filter {

        private RVA_Codes adapter;
        private ArrayList<ExtraCode> elements, filteredElements;

        YourFilterClass(ArrayList<ExtraCode> elements, RVA_Codes adapter) {
            this.adapter = adapter;
            this.elements = elements;
            this.filteredElements = new ArrayList<>();
        }

        public int getFiteretItemCount() {
            return filteredElements.size();
        }

        //INVOKED IN A WORKER THREAD TO FILTER THE DATA ACCORDING TO THE CONSTRAINT.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            ArrayList<ExtraCode> found = new ArrayList<>();
            final FilterResults results = new FilterResults();

            Log.e(TAG, "filter: " + constraint);
            // A match lowercases and trims T, then checks that it contains the lowercased
            // constraint, so "ab" matches " xABc ". An empty constraint matches every item, since
            // every string contains the empty string.
            for (ExtraCode e : elements) {
                if (e.T.toLowerCase().trim().contains(constraint.toString().toLowerCase()))
                    found.add(e);
            }

            // A new list each pass, so the rows on screen are never changed from this thread.
            results.values = found;
            results.count = found.size();
            return results;
        }

        //INVOKED IN THE UI THREAD TO PUBLISH THE FILTERING RESULTS IN THE USER INTERFACE.
        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence contraint, FilterResults results) {
            // The set of matches can change in any way, so the whole list is redrawn with
            // notifyDataSetChanged rather than range notifications.
            filteredElements = (ArrayList<ExtraCode>) results.values;
            adapter.setList(filteredElements);
            adapter.notifyDataSetChanged();
        }
    }
}
