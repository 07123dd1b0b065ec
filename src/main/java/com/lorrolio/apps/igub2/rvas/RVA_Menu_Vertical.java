/*
 * Binds each Course in the list to a row_vertical_data card and reports taps to the listener. On
 * each bind the row's texts are set, the price styling is chosen from price_promo, and the cover
 * is loaded with Glide. The adapter keeps the caller's list itself, not a copy, and has no method
 * that changes it. Whoever changes that list must also notify the adapter.
 */
package com.lorrolio.apps.igub2.rvas;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.lorrolio.apps.igub2.R;
import com.lorrolio.apps.igub2.objects.Course;

import java.util.ArrayList;

/**
 * Adapter for the course cards of a horizontal strip: cover, title, type and price. A promotional
 * price, when there is one, shows beside the normal price, which is then struck through.
 */
public class RVA_Menu_Vertical extends RecyclerView.Adapter<RVA_Menu_Vertical.ViewHolder> {

    private final ArrayList<Course> mValues;
    private final OnListFragmentInteractionListener mListener;

    /**
     * Shared by every bind: center-crop fills the card, and Glide is asked to decode in RGB_565
     * where it can, which needs half the memory of ARGB_8888 but gives up alpha.
     */
    RequestOptions options = new RequestOptions()
            .centerCrop()
            .format(DecodeFormat.PREFER_RGB_565);

    public RVA_Menu_Vertical(ArrayList<Course> items, OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_vertical_data, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // The position argument is used only during this bind; the click handler reads the
        // position again when the tap happens.
        holder.mItem = mValues.get(position);

        holder.mTitleView.setText(holder.mItem.title);
        holder.mSubtitleView.setText(holder.mItem.type);
        holder.mPriceView.setText(holder.mItem.price);

        // Both branches set the promo view's visibility and the strike flag, so a recycled card
        // never keeps the previous course's promo styling.
        if (!TextUtils.isEmpty(holder.mItem.price_promo)) {
            holder.mPricePromoView.setText(holder.mItem.price_promo);
            holder.mPricePromoView.setVisibility(View.VISIBLE);
            // OR adds strike-through and keeps every other paint flag already on the view, such as
            // anti-aliasing.
            holder.mPriceView.setPaintFlags(holder.mPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.mPricePromoView.setVisibility(View.GONE);
            // AND with the inverted flag clears only the strike bit. A card that had a promo and
            // is rebound for a course without one loses its line this way.
            holder.mPriceView.setPaintFlags(holder.mPriceView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }

        if (!TextUtils.isEmpty(holder.mItem.image)) {
            Glide.with(holder.mImageView.getContext())
                    .load(holder.mItem.image)
                    .transition(DrawableTransitionOptions.withCrossFade(500))
                    .apply(options)
                    .into(holder.mImageView);
        } else {
            // Resource 0 clears the image, so a recycled card with no cover does not show the
            // previous course's picture.
            holder.mImageView.setImageResource(0);
        }

        // The position is read at click time, so it reflects inserts made after binding.
        holder.mView.setOnClickListener(v -> {
            if (null != mListener) {
                // This position is RecyclerView.NO_POSITION when the item was removed between
                // binding and the tap.
                mListener.onListFragmentInteraction(holder.mItem, holder.getBindingAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before any data arrives.
        if (mValues == null || mValues.size() == 0)
            return 0;
        return mValues.size();
    }

    /**
     * Finds each view once per inflated row. mItem is replaced on every bind and is what the click
     * handler sends.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView mImageView;
        public final TextView mTitleView;
        public final TextView mSubtitleView;
        public final TextView mPriceView;
        public final TextView mPricePromoView;
        public Course mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mImageView = view.findViewById(R.id.image);
            mTitleView = view.findViewById(R.id.text_title);
            mSubtitleView = view.findViewById(R.id.text_subtitle);
            mPriceView = view.findViewById(R.id.text_price);
            mPricePromoView = view.findViewById(R.id.text_price_promo);
        }
    }

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(Course item, int position);
    }
}
