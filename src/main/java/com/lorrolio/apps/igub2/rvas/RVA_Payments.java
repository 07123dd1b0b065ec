/*
 * Shows a list of Payment items in row_payments_1 rows. The constructor keeps the caller's list
 * itself, and update and clear change it in place while reporting exact ranges, so RecyclerView
 * only animates the rows that changed. Binding fills the alternating colours, the module title and
 * the amount, plus two days taken from epoch-second strings: created_at as the payment day and
 * expired_at inside the valido string. An empty string blanks its view instead of being parsed.
 * Each row's minimum height comes from App.getRowHeight(), and taps pass the item and its position
 * to an optional listener.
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

import com.lorrolio.apps.igub2.App;
import com.lorrolio.apps.igub2.R;
import com.lorrolio.apps.igub2.objects.Payment;
import com.lorrolio.apps.igub2.utils.Utils;

import java.util.ArrayList;

/**
 * Adapter for the user's payments (the shop's second tab): the module paid for, the day of the
 * payment, the amount and until when it gives access.
 */
public class RVA_Payments extends RecyclerView.Adapter<RVA_Payments.ViewHolder> {

    /**
     * The caller's own list; this adapter adds to it and clears it in place.
     */
    private final ArrayList<Payment> mValues;
    private final OnListFragmentInteractionListener mListener;
    private static final String TAG = "RVA_Payments";

    /**
     * listener may be null, in which case taps are ignored.
     */
    public RVA_Payments(ArrayList<Payment> items, OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void update(ArrayList<Payment> data) {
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
                .inflate(R.layout.row_payments_1, parent, false);
        return new ViewHolder(view);
    }

    // Alternating row types for even and odd positions
    @Override
    public int getItemViewType(int position) {
        // Both types inflate the same layout; parity only splits the recycle pools, and colours
        // are still set on every bind.
        return position % 2;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {

        holder.mItem = mValues.get(position);

        // Both branches set both views, so a recycled holder never keeps the other parity's
        // colours.
        if (position % 2 == 0) {
            holder.mCircleView.getBackground().setColorFilter(ContextCompat.getColor(holder.mCircleView.getContext(), R.color.row_2_color), PorterDuff.Mode.SRC_ATOP);
            holder.mLateral.setBackgroundColor(ContextCompat.getColor(holder.mLateral.getContext(), R.color.row_1_color));
        } else {
            holder.mCircleView.getBackground().setColorFilter(ContextCompat.getColor(holder.mCircleView.getContext(), R.color.row_1_color), PorterDuff.Mode.SRC_ATOP);
            holder.mLateral.setBackgroundColor(ContextCompat.getColor(holder.mLateral.getContext(), R.color.row_2_color));
        }

        holder.mNameView.setText(holder.mItem.module_title);
        // amount goes to setText as it is, with no formatting here.
        holder.mPriceView.setText(holder.mItem.amount);

        // created_at and expired_at are epoch seconds; each shows as its day.
        if (!TextUtils.isEmpty(holder.mItem.created_at)) {
            // e.g. "1700000000" seconds becomes 1700000000000 ms for format_3; a non-numeric
            // string makes Long.parseLong throw NumberFormatException.
            holder.mCreatedView.setText(Utils.format_3.format(Long.parseLong(holder.mItem.created_at) * 1000));
        } else {
            // Blanked so a recycled holder does not show a previous payment's day.
            holder.mCreatedView.setText(null);
        }
        // Checked on its own, so a payment with a day but no expiry still shows its day.
        if (!TextUtils.isEmpty(holder.mItem.expired_at)) {
            // Same seconds-to-milliseconds step, with the formatted day put into the valido
            // string.
            holder.mObsView.setText(holder.mObsView.getContext().getString(R.string.valido, Utils.format_3.format(Long.parseLong(holder.mItem.expired_at) * 1000)));
        } else {
            holder.mObsView.setText(null);
        }

        // The item and the position are read at tap time; the position is RecyclerView.NO_POSITION
        // if the row was removed and not laid out again.
        holder.mView.setOnClickListener(v -> {
            if (null != mListener) {
                mListener.onListFragmentInteraction(holder.mItem, holder.getBindingAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (mValues != null) {
            return mValues.size();
        } else
            return 0;
    }

    /**
     * Looks up the row's views once per inflated row; only mItem changes per bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public Payment mItem;
        public final RelativeLayout mLateral;

        public final RelativeLayout mCircleView;
        public final ImageView mLetterView;

        public final TextView mNameView;
        public final TextView mObsView;
        public final TextView mCreatedView;
        public final TextView mPriceView;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mLateral = view.findViewById(R.id.lateral);
            mCircleView = view.findViewById(R.id.content_icon);
            mLetterView = view.findViewById(R.id.icon_item);
            mNameView = view.findViewById(R.id.name);
            mObsView = view.findViewById(R.id.obs);
            mCreatedView = view.findViewById(R.id.created_at);
            mPriceView = view.findViewById(R.id.price);
            mLetterView.setColorFilter(ContextCompat.getColor(mLetterView.getContext(), R.color.white));
            // Set once per inflated row, so every payment row is at least App.getRowHeight() tall
            // whatever its text.
            mView.setMinimumHeight(App.getRowHeight());
        }

    }

    /**
     * Receives the tapped payment and the binding position of its row.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(Payment item, int pos);
    }

}
