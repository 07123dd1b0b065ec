/*
 * Keeps three parallel views of a media list. mAll holds every loaded item, mStates holds one
 * player state per mAll index, and mValues holds the rows shown, which a YourFilterClass pass
 * replaces with the title matches. update and clear change all three together and post the
 * matching insert or remove notice. The setAllStop methods rewrite mStates and redraw every row.
 * onBindViewHolder maps each shown row back to its mAll index to choose icon, spinner and caption,
 * and a tap reports that same index along with from.
 */
package com.lorrolio.apps.igub2.rvas;

import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.text.format.DateUtils;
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
import com.lorrolio.apps.igub2.objects.MyMedia;

import java.util.ArrayList;

/**
 * Adapter for the MyMedia list of a media module, with a text filter on title. Each row shows the
 * player state of its item: stopped, buffering, playing or paused. The player numbers its items
 * as they were loaded, so the states and the positions passed to the listener follow the full
 * list, not the filtered rows.
 */
public class RVA_Medias extends RecyclerView.Adapter<RVA_Medias.ViewHolder> {

    private static final String TAG = "RVA_Medias";

    /**
     * State codes stored in mStates; any value not matched by a case below binds as stopped.
     */
    private static final int STATE_STOPPED = 0;
    private static final int STATE_BUFFERING = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSED = 3;

    /**
     * Built once over mAll itself, so items that update adds or clear removes are seen by the next
     * pass.
     */
    private YourFilterClass filter;
    /**
     * Passed back unchanged to the listener with every tap.
     */
    private int from;
    /**
     * The rows shown: every loaded item, or the last filter result.
     */
    private ArrayList<MyMedia> mValues;
    /**
     * Every loaded item, in the order the player received them.
     */
    private final ArrayList<MyMedia> mAll;
    /**
     * The player state of each item of mAll, by the same index.
     */
    private final ArrayList<Integer> mStates;
    private final OnListFragmentInteractionListener mListener;

    /**
     * Size of the last published filter result; 0 until a filter pass has completed, whatever
     * mValues holds.
     */
    public int getFilterCount() {
        return filter.getFiteretItemCount();
    }

    /**
     * mValues keeps the caller's list, not a copy, so update and clear also change it until a
     * filter result replaces it. mAll is a separate copy, and the player's indexes refer to it.
     */
    public RVA_Medias(ArrayList<MyMedia> items, int from, OnListFragmentInteractionListener listener) {
        mValues = items;
        mAll = new ArrayList<>(items);
        // One STATE_STOPPED per item keeps mStates the same length as mAll.
        mStates = new ArrayList<>();
        for (int i = 0; i < mAll.size(); i++) {
            mStates.add(STATE_STOPPED);
        }
        mListener = listener;
        this.from = from;
        this.filter = new YourFilterClass(mAll, this);
    }

    /**
     * Swaps the shown rows without any notify call; publishResults notifies right after calling
     * it.
     */
    public void setList(ArrayList<MyMedia> values) {
        mValues = values;
    }

    /**
     * Runs asynchronously: mValues changes only once the result is published on the main thread.
     */
    public void filterList(String nameToFilter) {
        filter.filter(nameToFilter);
    }

    /**
     * The insert starts at the old shown count. With 5 rows shown and 3 new items, rows 5 to 7 are
     * announced, and mAll and mStates each grow by 3 so their indexes stay aligned.
     */
    public void update(ArrayList<MyMedia> list) {
        int oldSize = getItemCount();
        mAll.addAll(list);
        for (int i = 0; i < list.size(); i++) {
            mStates.add(STATE_STOPPED);
        }
        mValues.addAll(list);
        notifyItemRangeInserted(oldSize, list.size());
        Log.e(TAG, "Updated");
    }

    /**
     * Empties mAll, mStates and mValues, then reports the old shown count as removed from position
     * 0.
     */
    public void clear() {
        int oldSize = getItemCount();
        mAll.clear();
        mStates.clear();
        mValues.clear();
        notifyItemRangeRemoved(0, oldSize);
        Log.e(TAG, "Cleared");
    }

    /**
     * Marks the item at position (in the player's list) as buffering and every other as stopped.
     */
    public void setAllStopAndBuffer(int position) {
        setAllStopAnd(position, STATE_BUFFERING);
    }

    public void setAllStopAndPlay(int position) {
        setAllStopAnd(position, STATE_PLAYING);
    }

    public void setAllStopAndPause(int position) {
        setAllStopAnd(position, STATE_PAUSED);
    }

    /**
     * -1 matches no index, so every state becomes stopped.
     */
    public void setAllStop() {
        setAllStopAnd(-1, STATE_STOPPED);
    }

    /**
     * position is an mAll index, and an out-of-range value leaves every item stopped. The full
     * redraw is needed because the affected item may sit at any shown row, or at none, while a
     * filter is active.
     */
    private void setAllStopAnd(int position, int state) {
        for (int i = 0; i < mStates.size(); i++) {
            mStates.set(i, i == position ? state : STATE_STOPPED);
        }
        notifyDataSetChanged();
    }

    /**
     * The state of the item at position in the player's list; STATE_STOPPED when out of range.
     */
    private int getState(int position) {
        // indexOf gives -1 for an item not in mAll, which this range check turns into stopped.
        if (position >= 0 && position < mStates.size()) {
            return mStates.get(position);
        }
        return STATE_STOPPED;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both view types use this one layout; only the colours bound later differ.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_play_1, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Even rows give type 0 and odd rows type 1, so RecyclerView reuses a holder only at a
        // position of the same parity.
        return position % 2;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The row is read at the holder's current binding position.
        holder.mItem = mValues.get(holder.getBindingAdapterPosition());

        // Even rows tint the circle row_2_color and the side strip row_1_color; odd rows swap the
        // two.
        if (position % 2 == 0) {
            holder.mCircleView.getBackground().setColorFilter(ContextCompat.getColor(holder.mCircleView.getContext(), R.color.row_2_color), PorterDuff.Mode.SRC_ATOP);
            holder.mLateral.setBackgroundColor(ContextCompat.getColor(holder.mLateral.getContext(), R.color.row_1_color));
        } else {
            holder.mCircleView.getBackground().setColorFilter(ContextCompat.getColor(holder.mCircleView.getContext(), R.color.row_1_color), PorterDuff.Mode.SRC_ATOP);
            holder.mLateral.setBackgroundColor(ContextCompat.getColor(holder.mLateral.getContext(), R.color.row_2_color));
        }

        holder.mNameView.setText(holder.mItem.title);

        // duration is in seconds; it shows as MM:SS.
        if (!TextUtils.isEmpty(holder.mItem.duration)) {
            // duration must be digits, since parseLong throws on anything else; for example 125
            // shows as 02:05.
            holder.mCreatedView.setText(DateUtils.formatElapsedTime(Long.parseLong(holder.mItem.duration)));
            holder.mCreatedView.setVisibility(View.VISIBLE);
        } else {
            holder.mCreatedView.setVisibility(View.GONE);
        }

        // Every property a state changes is set in each branch, so a recycled row never keeps the
        // state of the previous item.
        switch (getState(mAll.indexOf(holder.mItem))) {
            // The state comes from mAll.indexOf, which finds the item by equals and maps a
            // filtered row back to the player's index. For example, shown row 0 may be mAll index
            // 4 and so reads mStates[4].
            case STATE_BUFFERING:
                // INVISIBLE rather than GONE keeps the icon's space in the layout while the
                // spinner shows.
                holder.mLetterView.setVisibility(View.INVISIBLE);
                holder.mSpin.setVisibility(View.VISIBLE);
                holder.mObsView.setText(R.string.media_loading);
                holder.mObsView.setVisibility(View.VISIBLE);
                break;
            case STATE_PLAYING:
                holder.mLetterView.setImageResource(R.drawable.pause_icon);
                holder.mLetterView.setVisibility(View.VISIBLE);
                holder.mSpin.setVisibility(View.GONE);
                holder.mObsView.setText(R.string.media_playing);
                holder.mObsView.setVisibility(View.VISIBLE);
                break;
            case STATE_PAUSED:
                holder.mLetterView.setImageResource(R.drawable.play_icon);
                holder.mLetterView.setVisibility(View.VISIBLE);
                holder.mSpin.setVisibility(View.GONE);
                holder.mObsView.setText(R.string.media_paused);
                holder.mObsView.setVisibility(View.VISIBLE);
                break;
            default:
                holder.mLetterView.setImageResource(R.drawable.play_icon);
                holder.mLetterView.setVisibility(View.VISIBLE);
                holder.mSpin.setVisibility(View.GONE);
                // The text is cleared as well as hidden, so no caption carries over from a
                // recycled row.
                holder.mObsView.setText(null);
                holder.mObsView.setVisibility(View.GONE);
                break;
        }

        // The position passed on is the item's place in the player's list.
        holder.mView.setOnClickListener(v -> {
            // mAll.indexOf is evaluated at tap time, so the index reflects items added or cleared
            // since binding. It is -1 if the item is no longer in mAll.
            if (null != mListener) {
                mListener.onListFragmentInteraction(holder.mItem, from, mAll.indexOf(holder.mItem));
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both count as 0 rows.
        if (mValues == null || mValues.size() == 0)
            return 0;
        return mValues.size();
    }

    /**
     * Views are looked up once per holder and reused across binds.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView mLetterView;
        public final ProgressBar mSpin;
        public final RelativeLayout mLateral;
        public final RelativeLayout mCircleView;
        public final TextView mCreatedView;
        public final TextView mNameView;
        public final TextView mObsView;
        public MyMedia mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mLateral = view.findViewById(R.id.lateral);
            mLetterView = view.findViewById(R.id.icon_item);
            mSpin = view.findViewById(R.id.spin_kit);
            mCircleView = view.findViewById(R.id.content_icon);
            mCreatedView = view.findViewById(R.id.created_at);
            mNameView = view.findViewById(R.id.name);
            mObsView = view.findViewById(R.id.obs);
            // The icon tint is set once here, not per bind, because every state draws it white.
            mLetterView.setColorFilter(ContextCompat.getColor(mLetterView.getContext(), R.color.white));
        }
    }

    /**
     * Case-insensitive substring match on title. Each pass fills a new list; an empty query
     * matches every element.
     */
    static class YourFilterClass extends Filter {

        private final RVA_Medias adapter;
        /**
         * The adapter's mAll itself, so the filter sees every later update and clear.
         */
        private final ArrayList<MyMedia> elements;
        /**
         * The last published result. The adapter shows a copy of it, so adding to the shown rows
         * does not change this count.
         */
        private ArrayList<MyMedia> filteredElements;

        YourFilterClass(ArrayList<MyMedia> elements, RVA_Medias adapter) {
            this.adapter = adapter;
            this.elements = elements;
            this.filteredElements = new ArrayList<>();
        }

        public int getFiteretItemCount() {
            return filteredElements.size();
        }

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            ArrayList<MyMedia> found = new ArrayList<>();
            final FilterResults results = new FilterResults();
            Log.e(TAG, "filter: " + charSequence);
            // charSequence must not be null. Only the query is lowercased here; titles are
            // lowercased and also trimmed below. Any spaces in the query must therefore appear
            // inside the trimmed title, while "ab" matches " Abc ".
            String query = charSequence.toString().toLowerCase();
            // The loop walks a copy taken at the start of the pass rather than mAll itself. Each
            // item's title must be non-null.
            for (final MyMedia item : new ArrayList<>(elements)) {
                if (item.title.toLowerCase().trim().contains(query)) {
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
            // Runs on the main thread, so the shown list is replaced and the rows redrawn there,
            // not on the worker thread.
            filteredElements = (ArrayList<MyMedia>) filterResults.values;
            adapter.setList(new ArrayList<>(filteredElements));
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * pos is an mAll index, or -1 if the tapped item is not there.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(MyMedia item, int from, int pos);
    }
}
