/*
 * Feeds a RecyclerView from a list of New items, one row_news_1 row per item. The constructor
 * keeps the caller's list itself, so update and clear change that same list and report the exact
 * inserted or removed range. Binding sets the alternating colours, the title, the summary and a
 * day from created_at. When image is non-empty, binding loads the picture through Glide with the
 * shared options; otherwise it empties the image view and removes it from the layout. Taps pass
 * the item bound at that moment to an optional listener.
 */
package com.lorrolio.apps.igub2.rvas;

import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.text.TextUtils;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.lorrolio.apps.igub2.R;
import com.lorrolio.apps.igub2.objects.New;
import com.lorrolio.apps.igub2.utils.Utils;

import java.util.ArrayList;

/**
 * Adapter for the news list: the item's picture when it has one, its day, title and summary. A tap
 * hands the item to the listener, which opens its link.
 */
public class RVA_News extends RecyclerView.Adapter<RVA_News.ViewHolder> {

    /**
     * The same list object the caller passed in; update adds to it and clear empties it.
     */
    private final ArrayList<New> mValues;
    private final OnListFragmentInteractionListener mListener;
    private static final String TAG = "RVA_News";

    /**
     * One options object reused for every load: pictures are centre-cropped to fill the view and
     * decoded as RGB_565, which takes two bytes per pixel instead of four.
     */
    RequestOptions options = new RequestOptions()
            .centerCrop()
            .format(DecodeFormat.PREFER_RGB_565);

    /**
     * listener may be null, in which case taps are ignored.
     */
    public RVA_News(ArrayList<New> items, OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void update(ArrayList<New> data) {
        // Appends at the end; the old count marks where the new rows start.
        int num = getItemCount();
        mValues.addAll(data);
        notifyItemRangeInserted(num, data.size());
        Log.e(TAG, "Updated");
    }

    @SuppressLint("NotifyDataSetChanged")
    public void clear() {
        // The count must be read before clearing, or the removal range would be empty.
        int num = getItemCount();
        mValues.clear();
        notifyItemRangeRemoved(0, num);
        Log.e(TAG, "Cleared");
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_news_1, parent, false);
        return new ViewHolder(view);
    }

    // Alternating row types for even and odd positions
    @Override
    public int getItemViewType(int position) {
        // Both types inflate the same layout; the type only keeps even and odd holders in separate
        // recycle pools, and the colours are still set on every bind.
        return position % 2;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {

        holder.mItem = mValues.get(position);

        // Even rows get a row_2_color circle and a row_1_color side bar; odd rows swap them. Both
        // branches set both views, so a recycled holder never keeps the other parity's colours.
        if (position % 2 == 0) {
            holder.mCircleView.getBackground().setColorFilter(ContextCompat.getColor(holder.mCircleView.getContext(), R.color.row_2_color), PorterDuff.Mode.SRC_ATOP);
            holder.mLateral.setBackgroundColor(ContextCompat.getColor(holder.mLateral.getContext(), R.color.row_1_color));
        } else {
            holder.mCircleView.getBackground().setColorFilter(ContextCompat.getColor(holder.mCircleView.getContext(), R.color.row_1_color), PorterDuff.Mode.SRC_ATOP);
            holder.mLateral.setBackgroundColor(ContextCompat.getColor(holder.mLateral.getContext(), R.color.row_2_color));
        }

        holder.mNameView.setText(holder.mItem.title);
        holder.mObsView.setText(holder.mItem.description);

        // created_at is epoch seconds.
        if (!TextUtils.isEmpty(holder.mItem.created_at)) {
            // Seconds times 1000 gives the milliseconds format_3 needs, e.g. "1700000000" becomes
            // 1700000000000; a non-numeric string makes Long.parseLong throw
            // NumberFormatException.
            holder.mCreatedView.setText(Utils.format_3.format(Long.parseLong(holder.mItem.created_at) * 1000));
        } else {
            // Clearing matters because the holder may come from a row that showed a day.
            holder.mCreatedView.setText(null);
        }

        if (!TextUtils.isEmpty(holder.mItem.image)) {
            // Shown again because a recycled holder may have hidden it for a row with no picture.
            holder.mImageView.setVisibility(View.VISIBLE);
            // The load fades in over 500 ms and is centre-cropped by options.
            Glide.with(holder.mImageView.getContext())
                    .load(holder.mItem.image)
                    .transition(DrawableTransitionOptions.withCrossFade(500))
                    .apply(options)
                    .into(holder.mImageView);
        } else {
            // Drops the picture a recycled holder may still show; GONE, not INVISIBLE, so the row
            // keeps no space for it.
            holder.mImageView.setImageResource(0);
            holder.mImageView.setVisibility(View.GONE);
        }

        // holder.mItem and the position are read when the tap happens, so they match the current
        // binding; the position is RecyclerView.NO_POSITION if the row was removed and not laid
        // out again.
        holder.mView.setOnClickListener(v -> {
            if (null != mListener) {
                mListener.onListFragmentInteraction(holder.mItem, holder.getBindingAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView can still lay out the adapter.
        if (mValues != null) {
            return mValues.size();
        } else
            return 0;
    }

    /**
     * Finds the row's views once per inflated row so binding does no lookups; mItem is the only
     * field that changes after construction.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public New mItem;
        public final RelativeLayout mLateral;

        public final RelativeLayout mCircleView;
        public final ImageView mLetterView;
        public final ImageView mImageView;

        public final TextView mNameView;
        public final TextView mCreatedView;
        public final TextView mObsView;

        public final ImageView mArrow;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mLateral = view.findViewById(R.id.lateral);
            mCircleView = view.findViewById(R.id.content_icon);
            mLetterView = view.findViewById(R.id.icon_item);
            mImageView = view.findViewById(R.id.image);
            mCreatedView = view.findViewById(R.id.created_at);
            mNameView = view.findViewById(R.id.name);
            mObsView = view.findViewById(R.id.obs);
            mArrow = view.findViewById(R.id.arrow);
            // Tints that never change per row are set here once, not on each bind.
            mLetterView.setColorFilter(ContextCompat.getColor(mLetterView.getContext(), R.color.white));
            mArrow.setColorFilter(ContextCompat.getColor(mArrow.getContext(), R.color.gray_light));
        }

    }

    /**
     * Receives the tapped item and the binding position of its row.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(New item, int pos);
    }

}
