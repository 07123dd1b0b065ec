/*
 * Displays a list of documents in a RecyclerView, with name search, download state and alternating
 * row colours. The adapter shows whatever list mValues points at, while the nested filter keeps a
 * separate full copy of the documents. A search builds a new matching list off the UI thread and
 * hands it to the adapter through setList. The add, clear and replace methods write to both lists
 * so later searches see the change. The download-state methods scan only the shown rows, change
 * the first match in place and rebind that single row.
 */
package com.lorrolio.apps.igub2.rvas;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrolio.apps.igub2.R;
import com.lorrolio.apps.igub2.objects.ExtraDoc;
import com.lorrolio.apps.igub2.utils.Utils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class RVA_Documents extends RecyclerView.Adapter<RVA_Documents.ViewHolder> {

    /**
     * This field is not final because setList swaps it. After a filter publishes, it points at the
     * filter's result list; update, clear, addElemento and setElemento change it and the filter's
     * own copy of every loaded document alike.
     */
    private ArrayList<ExtraDoc> mValues;
    private final OnListFragmentInteractionListener mListener;
    private static final String TAG = "RVA_Documents";
    /**
     * Passed back unchanged to the listener on each click; onCreateViewHolder branches on 0, 1 or
     * any other value, and each branch inflates row_docs_1.
     */
    private int from;
    private YourFilterClass filter;

    /**
     * Size of the most recently published search result; it is 0 until a search has published,
     * because the filter starts with an empty result list.
     */
    public int getFilterCount() {
        return filter.getFiteretItemCount();
    }

    public RVA_Documents(ArrayList<ExtraDoc> items, int from, OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
        this.from = from;
        // The filter keeps its own copy of the constructor list, so every search runs over the full
        // set even after mValues has been replaced by a result.
        filter = new YourFilterClass(new ArrayList<>(mValues), this);
    }

    /**
     * Swaps the shown list without notifying; publishResults calls notifyDataSetChanged right
     * after it.
     */
    public void setList(ArrayList<ExtraDoc> list) {
        this.mValues = list;
    }

    /**
     * Filter.filter runs the search on a worker thread and publishes later on the UI thread, so
     * getFilterCount called right after this still reports the previous search.
     */
    public void filterList(String query) {
        filter.filter(query);
    }

    public void update(ArrayList<ExtraDoc> update_items) {
        // The old count is read first so the insert range starts at the old end: with 5 rows and 3
        // new items, rows 5 to 7 are reported as inserted.
        int count = this.getItemCount();
        filter.elements.addAll(update_items);
        mValues.addAll(update_items);
        notifyItemRangeInserted(count, update_items.size());
        Log.e(TAG, "Updated");
    }

    public void clear() {
        // The count must be taken before clearing, because afterwards getItemCount returns 0 and
        // the removal range would be empty.
        int count = this.getItemCount();
        filter.elements.clear();
        mValues.clear();
        notifyItemRangeRemoved(0, count);
        Log.e(TAG, "Cleared");
    }

    public void addElemento(ExtraDoc elemento) {
        filter.elements.add(0, elemento);
        mValues.add(0, elemento);
        notifyItemInserted(0);
        // Every row below the new first row moves down one place and so changes parity, which
        // picks its colours in onBindViewHolder. With 4 rows before, the count is 5 after and rows
        // 1 to 4 are rebound.
        notifyItemRangeChanged(1, this.getItemCount() - 1);
    }

    public void setElemento(int index, ExtraDoc elemento) {
        // Runs before mValues.set because it reads the old element at index; replaceAll swaps
        // every equal occurrence in the filter's full copy, so later searches return the new
        // element.
        Collections.replaceAll(filter.elements, mValues.get(index), elemento);
        mValues.set(index, elemento);
        notifyItemChanged(index);
    }

    /**
     * Marks the first shown row with this download id as downloaded and resets its id to 0, which
     * hides its progress bar on rebind; with no match nothing changes.
     */
    public void searchAndChangeToDownloaded(long downloadId) {
        boolean finished = false;
        int size = mValues.size();
        for (int i = 0; i < size && !finished; i++) {
            if (mValues.get(i).downloadId == downloadId) {
                mValues.get(i).downloaded = true;
                mValues.get(i).downloadId = 0;
                notifyItemChanged(i);
                finished = true;
            }
        }
    }

    /**
     * Changes no data: it only rebinds the first row with this id, and since that id is not 0 the
     * bind shows the progress bar.
     */
    public void searchAndChangeToDownloading(long downloadId) {
        boolean finished = false;
        int size = mValues.size();
        for (int i = 0; i < size && !finished; i++) {
            if (mValues.get(i).downloadId == downloadId) {
                notifyItemChanged(i);
                finished = true;
            }
        }
    }

    /**
     * Matches the exact full file name, extension included, and clears both the downloaded flag
     * and the download id, so the row loses the downloaded label and the progress bar.
     */
    public void searchAndChangeToDeleted(String name) {
        boolean finished = false;
        int size = mValues.size();
        for (int i = 0; i < size && !finished; i++) {
            if (mValues.get(i).name.equals(name)) {
                mValues.get(i).downloaded = false;
                mValues.get(i).downloadId = 0;
                notifyItemChanged(i);
                finished = true;
            }
        }
    }

    public void searchAndChangeToDeleted(long downloadID) {
        boolean finished = false;
        int size = mValues.size();
        for (int i = 0; i < size && !finished; i++) {
            if (mValues.get(i).downloadId == downloadID) {
                mValues.get(i).downloaded = false;
                mValues.get(i).downloadId = 0;
                notifyItemChanged(i);
                finished = true;
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (from == 0) {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_docs_1, parent, false);
                return new ViewHolder(view);

        } else if (from == 1) {
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.row_docs_1, parent, false);
            return new ViewHolder(view);
        } else {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_docs_1, parent, false);
            return new ViewHolder(view);
        }

    }

    /**
     * Rows alternate between type 0 and type 1. onCreateViewHolder ignores the type, but
     * RecyclerView pools holders per type, so a recycled holder is reused only for rows of the
     * same parity.
     */
    @Override
    public int getItemViewType(int position) {
        return position % 2;
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        holder.mItem = mValues.get(holder.getBindingAdapterPosition());

        // Even rows tint the circle with row_2_color and the side strip with row_1_color, and odd
        // rows swap the two. SRC_ATOP recolours the drawable's visible pixels and keeps its shape.
        if (position % 2 == 0) {
            Drawable coloredCircle = holder.mCircleView.getBackground();
            coloredCircle.setColorFilter(ContextCompat.getColor(holder.mCircleView.getContext(), R.color.row_2_color), PorterDuff.Mode.SRC_ATOP);
            holder.mLateral.setBackgroundColor(ContextCompat.getColor(holder.mCircleView.getContext(), R.color.row_1_color));
        } else {
            Drawable coloredCircle = holder.mCircleView.getBackground();
            coloredCircle.setColorFilter(ContextCompat.getColor(holder.mCircleView.getContext(), R.color.row_1_color), PorterDuff.Mode.SRC_ATOP);
            holder.mLateral.setBackgroundColor(ContextCompat.getColor(holder.mCircleView.getContext(), R.color.row_2_color));

        }

        try {
            // Shows the name up to the first dot, so "report.v2.pdf" becomes "report". With no
            // dot, indexOf gives -1, substring throws, and the catch shows the whole name.
            holder.mNameView.setText(holder.mItem.name.substring(0, holder.mItem.name.indexOf(".")));
        } catch (Exception e) {
            holder.mNameView.setText(holder.mItem.name);
        }
        holder.mObsView.setText(String.format(Locale.getDefault(), holder.mObsView.getContext().getString(R.string.file), holder.mItem.type));

        holder.mCreatedView.setText(Utils.format_docs.format(holder.mItem.timestamp_creation));

        // The size is divided by 1000 and grouped per locale: 2500000 shows as "2,500 Kb" in an
        // English locale.
        holder.mSizeView.setText(NumberFormat.getInstance(Locale.getDefault()).format(holder.mItem.size / 1000) + " Kb");

        // INVISIBLE keeps the label's space so the row layout does not shift, unlike the GONE used
        // for the progress bar below.
        if (holder.mItem.downloaded) {
            holder.mDownloadedView.setVisibility(View.VISIBLE);
        } else {
            holder.mDownloadedView.setVisibility(View.INVISIBLE);
        }

        // A download id of 0 is what the search methods set after a download ends or a file is
        // deleted, so only rows with a pending id show progress.
        if (holder.mItem.downloadId == 0) {
            holder.mProgress.setVisibility(View.GONE);
        } else {
            holder.mProgress.setVisibility(View.VISIBLE);
        }


        // The item and position are read when the click happens, so a row moved by addElemento
        // reports its current position.
        holder.mView.setOnClickListener(view -> {
            if (null != mListener) {
                // Notify the listener that an item has been selected.
                mListener.onListFragmentInteraction(holder.mItem, from, holder.getBindingAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        int number = 0;
        if (mValues != null && mValues.size() != 0) {
            number = mValues.size();
        }
        return number;
    }

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(ExtraDoc item, int from, int pos);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public final View mView;
        public final RelativeLayout mCircleView;
        public final ImageView mLetterView;
        public final TextView mNameView;
        public final TextView mObsView;
        public final TextView mCreatedView;
        public final TextView mSizeView;
        public final TextView mDownloadedView;
        public final ProgressBar mProgress;
        public final ImageView mArrow;
        public final RelativeLayout mLateral;
        public ExtraDoc mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mLateral = view.findViewById(R.id.lateral);
            mLetterView = view.findViewById(R.id.icon_item);
            mCircleView = view.findViewById(R.id.content_icon);
            mArrow = view.findViewById(R.id.arrow);
            mNameView = view.findViewById(R.id.name);
            mObsView = view.findViewById(R.id.obs);
            mSizeView = view.findViewById(R.id.obs_size);
            mProgress = view.findViewById(R.id.progress);
            mCreatedView = view.findViewById(R.id.obs_createdat);
            mDownloadedView = view.findViewById(R.id.obs_downloaded);
            mLetterView.setColorFilter(ContextCompat.getColor(mLetterView.getContext(), R.color.white));
            mArrow.setColorFilter(ContextCompat.getColor(mArrow.getContext(), R.color.gray_light));
        }
    }

    /**
     * elements is the full document set that each search scans; elementsFiltered is the last
     * published result, which the adapter then also uses as mValues.
     */
    static class YourFilterClass extends Filter {

        private ArrayList<ExtraDoc> elements;
        private ArrayList<ExtraDoc> elementsFiltered;
        private RVA_Documents adapter;

        YourFilterClass(ArrayList<ExtraDoc> elements, RVA_Documents adapter) {
            this.adapter = adapter;
            this.elements = elements;
            this.elementsFiltered = new ArrayList<>();
        }


        public int getFiteretItemCount() {
            return elementsFiltered.size();
        }

        @Override
        protected FilterResults performFiltering(CharSequence filterPattern) {
            ArrayList<ExtraDoc> found = new ArrayList<>();
            final FilterResults results = new FilterResults();
            // Matching is a case-insensitive substring test on the trimmed name, so "Rep" finds
            // "Annual Report.pdf" and an empty query keeps every document.
            String filter = filterPattern.toString().toLowerCase();
            Log.e(TAG, "filter: " + filterPattern);
            for (ExtraDoc e : elements) {
                if (e.name.toLowerCase().trim().contains(filter.toLowerCase())) {
                    found.add(e);
                }
            }
            results.values = found;
            results.count = found.size();

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Hands the adapter the new list each filtering run builds, so the shown rows never
            // change off the UI thread. The whole list changes, hence notifyDataSetChanged.
            elementsFiltered = (ArrayList<ExtraDoc>) results.values;
            adapter.setList(elementsFiltered);
            adapter.notifyDataSetChanged();
        }
    }


}
