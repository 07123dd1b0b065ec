/*
 * Binds each module of the caller's list to a row: its title and an access text derived from its
 * expiry time. Type 1 modules with beta 0 also show a renewal hint and an arrow. update appends to
 * the same list the caller passed in, and clear empties it, each with a ranged notify. Every tap,
 * whatever the module, goes to the listener with the module and its current adapter position.
 */
package com.lorrolio.apps.igub2.rvas;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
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
import com.lorrolio.apps.igub2.objects.Module;
import com.lorrolio.apps.igub2.utils.Utils;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Adapter for the user's own modules (the shop's first tab): title, how long the access lasts and,
 * on the modules that can be renewed from here, the renewal hint.
 */
public class RVA_Modules extends RecyclerView.Adapter<RVA_Modules.ViewHolder> {

    /**
     * The caller's list, not a copy; update and clear change it in place.
     */
    private final ArrayList<Module> mValues;
    private final OnListFragmentInteractionListener mListener;
    private static final String TAG = "RVA_Modules";

    public RVA_Modules(ArrayList<Module> items, OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    /**
     * The access text of an enabled module from its expired_at (ms): expired, hours or days left
     * when under 4 days (the window of the "expires soon" dialogs), else the last valid day.
     */
    static String getExpiryText(Context context, Module module) {
        // A value of zero or below means expired. Worked cases: 90 minutes left gives 1 hour, 20
        // minutes gives 0 hours, and 30 hours gives 1 day because toDays truncates. Exactly 4 days
        // falls through to the date text.
        long left = module.getExpired_at() - System.currentTimeMillis();
        if (left <= 0) {
            return context.getString(R.string.expirado);
        } else if (left < TimeUnit.DAYS.toMillis(1)) {
            return context.getString(R.string.caduca_hora, TimeUnit.MILLISECONDS.toHours(left));
        } else if (left < TimeUnit.DAYS.toMillis(4)) {
            return context.getString(R.string.caduca_dias, TimeUnit.MILLISECONDS.toDays(left));
        } else {
            return context.getString(R.string.valido, Utils.format_3.format(module.getExpired_at()));
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void update(ArrayList<Module> data) {
        // Appends at the end; the old count marks where the new rows start.
        int num = getItemCount();
        mValues.addAll(data);
        notifyItemRangeInserted(num, data.size());
        Log.e(TAG, "Updated");
    }

    @SuppressLint("NotifyDataSetChanged")
    public void clear() {
        // The count is read before clearing, so the removed range covers every old row.
        int num = getItemCount();
        mValues.clear();
        notifyItemRangeRemoved(0, num);
        Log.e(TAG, "Cleared");
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both parity types use this one layout.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_module_1, parent, false);
        return new ViewHolder(view);
    }

    // Alternating row types for even and odd positions
    @Override
    public int getItemViewType(int position) {
        return position % 2;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {

        // Read at the bind position; the click below reads the position again at tap time.
        holder.mItem = mValues.get(position);

        // Even rows tint the circle row_2_color and the side strip row_1_color; odd rows swap
        // them.
        if (position % 2 == 0) {
            holder.mCircleView.getBackground().setColorFilter(ContextCompat.getColor(holder.mCircleView.getContext(), R.color.row_2_color), PorterDuff.Mode.SRC_ATOP);
            holder.mLateral.setBackgroundColor(ContextCompat.getColor(holder.mLateral.getContext(), R.color.row_1_color));
        } else {
            holder.mCircleView.getBackground().setColorFilter(ContextCompat.getColor(holder.mCircleView.getContext(), R.color.row_1_color), PorterDuff.Mode.SRC_ATOP);
            holder.mLateral.setBackgroundColor(ContextCompat.getColor(holder.mLateral.getContext(), R.color.row_2_color));
        }

        holder.mNameView.setText(holder.mItem.title);
        // Recomputed on each bind, so the hours or days left follow the clock only when the row is
        // rebound.
        holder.mObsView.setText(getExpiryText(holder.mObsView.getContext(), holder.mItem));

        // Only type 1 modules out of beta react to a tap, with the renewal dialogs; those rows say
        // so, with the offer's title when there is one.
        if (holder.mItem.type == 1 && holder.mItem.beta == 0) {
            // offer 1 shows the module's offer title in place of the generic renew text.
            if (holder.mItem.offer == 1) {
                holder.mSubscribeView.setText(holder.mItem.getOffer_title());
            } else {
                holder.mSubscribeView.setText(R.string.alert_module_error_renew_ok);
            }
            holder.mSubscribeView.setVisibility(View.VISIBLE);
            holder.mArrow.setVisibility(View.VISIBLE);
        } else {
            holder.mSubscribeView.setVisibility(View.GONE);
            // INVISIBLE keeps the arrow's space in the layout, while GONE removes the hint
            // entirely.
            holder.mArrow.setVisibility(View.INVISIBLE);
        }

        holder.mView.setOnClickListener(v -> {
            if (null != mListener) {
                // getBindingAdapterPosition is read at tap time, so rows inserted or removed since
                // binding are accounted for.
                mListener.onListFragmentInteraction(holder.mItem, holder.getBindingAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as 0 rows.
        if (mValues != null) {
            return mValues.size();
        } else
            return 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public Module mItem;
        public final RelativeLayout mLateral;

        public final RelativeLayout mCircleView;
        public final ImageView mLetterView;

        public final TextView mNameView;
        public final TextView mObsView;
        public final TextView mSubscribeView;

        public final ImageView mArrow;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mLateral = view.findViewById(R.id.lateral);
            mCircleView = view.findViewById(R.id.content_icon);
            mLetterView = view.findViewById(R.id.icon_item);
            mNameView = view.findViewById(R.id.name);
            mObsView = view.findViewById(R.id.obs);
            mSubscribeView = view.findViewById(R.id.subscribe);
            mArrow = view.findViewById(R.id.arrow);
            // Tints and minimum height are set once per holder, since they do not depend on the
            // row.
            mLetterView.setColorFilter(ContextCompat.getColor(mLetterView.getContext(), R.color.white));
            mArrow.setColorFilter(ContextCompat.getColor(mArrow.getContext(), R.color.gray_light));
            mView.setMinimumHeight(App.getRowHeight());
        }

    }

    public interface OnListFragmentInteractionListener {
        /**
         * pos is the adapter position at tap time.
         */
        void onListFragmentInteraction(Module item, int pos);
    }

}
