/*
 * Binds each Module in the list to a row_menu card and reports taps along with the card's image
 * view. For each row, bind works out a locked state and a subtitle from type, the id_plus
 * preference and the enabled and offer flags, then loads the image with Glide. The list is the
 * caller's own, held by reference. update appends to it and clear empties it, and each announces
 * the exact changed range to the RecyclerView. Changes made to the list any other way are not
 * announced.
 */
package com.lorrolio.apps.igub2.rvas;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.lorrolio.apps.igub2.App;
import com.lorrolio.apps.igub2.R;
import com.lorrolio.apps.igub2.objects.Module;

import java.util.ArrayList;

/**
 * Adapter for the module catalogue cards: image, title, and the state that decides what a tap
 * does. A module the user cannot open yet (not enabled, or type 2 without id_plus) is drawn
 * locked.
 */
public class RVA_ModuleMenu extends RecyclerView.Adapter<RVA_ModuleMenu.ViewHolder> {

    private final ArrayList<Module> mValues;
    private final OnListFragmentInteractionListener mListener;
    private static final String TAG = "RVA_ModuleMenu";

    /**
     * Shared by every bind: center-crop fills the card, and Glide is asked to decode in RGB_565
     * where it can, which needs half the memory of ARGB_8888 but gives up alpha.
     */
    RequestOptions options = new RequestOptions()
            .centerCrop()
            .format(DecodeFormat.PREFER_RGB_565);

    public RVA_ModuleMenu(ArrayList<Module> items, OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    public void update(ArrayList<Module> update_items) {
        // The count is read before addAll, so the inserted range starts at the old end.
        int count = this.getItemCount();
        mValues.addAll(update_items);
        // Example: with 3 rows and 2 new modules, positions 3 and 4 are announced as inserted.
        notifyItemRangeInserted(count, update_items.size());
        Log.e(TAG, "Updated");
    }

    public void clear() {
        // The count must be taken before clearing; read afterwards it would be 0, and the removal
        // would announce no rows.
        int count = this.getItemCount();
        mValues.clear();
        notifyItemRangeRemoved(0, count);
        Log.e(TAG, "Cleared");
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_menu, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {

        // mItem is stored on the holder so the click handler sends the module bound here, not one
        // looked up later.
        holder.mItem = mValues.get(holder.getBindingAdapterPosition());
        holder.mTitleView.setText(holder.mItem.title);

        // The preference is read on every bind, so a change to id_plus appears only when the rows
        // are bound again; nothing here listens for it.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(App.getContext());

        // The same gates as the tap: type 2 modules depend on id_plus alone, the others on enabled.
        boolean locked;
        // Example: a type 2 module with enabled 0 is still drawn open when id_plus is true,
        // because enabled is not checked for this type.
        if (holder.mItem.type == 2) {
            locked = !settings.getBoolean("id_plus", false);
            holder.mSubtitleView.setText(locked ? R.string.off_module : R.string.normal_module);
        } else if (holder.mItem.enabled != 1) {
            locked = true;
            // A disabled module on offer shows its offer title instead of the off text, but it is
            // still drawn locked.
            if (holder.mItem.offer == 1) {
                holder.mSubtitleView.setText(holder.mItem.getOffer_title());
            } else {
                holder.mSubtitleView.setText(R.string.off_module);
            }
        } else {
            locked = false;
            // Open modules of other types show the text that RVA_Modules.getExpiryText builds from
            // this module.
            holder.mSubtitleView.setText(RVA_Modules.getExpiryText(holder.mSubtitleView.getContext(), holder.mItem));
        }

        // The lock icon and gradient are set in both states, so a recycled card never keeps the
        // previous module's lock.
        holder.mLockedView.setVisibility(locked ? View.VISIBLE : View.GONE);
        holder.mLockedGradient.setVisibility(locked ? View.VISIBLE : View.GONE);

        if (!TextUtils.isEmpty(holder.mItem.getImage())) {
            Glide.with(holder.mImageView.getContext())
                    .load(holder.mItem.getImage())
                    .transition(DrawableTransitionOptions.withCrossFade(500))
                    .apply(options)
                    .into(holder.mImageView);
        } else {
            // Resource 0 clears the image, so a recycled holder does not keep the previous card's
            // picture.
            holder.mImageView.setImageResource(0);
        }

        holder.mView.setOnClickListener(view -> {
            if (null != mListener) {
                // The card's image goes along, for a shared-element transition.
                mListener.onListFragmentInteraction(holder.mItem, holder.getBindingAdapterPosition(), holder.mImageView);
            }
        });
    }

    /**
     * A null or empty list gives 0, so the adapter can exist before any modules load.
     */
    @Override
    public int getItemCount() {
        int number = 0;
        if (mValues != null && mValues.size() > 0) {
            number = mValues.size();
        }
        return number;
    }

    /**
     * Receives the tapped module, its adapter position at tap time, and the card's ImageView.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(Module item, int position, View view);
    }

    /**
     * Finds each view once per inflated card. mItem is replaced on every bind and is what the
     * click handler sends.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public final View mView;
        public final ImageView mImageView;
        public final ImageView mLockedView;
        public final View mLockedGradient;
        public final TextView mTitleView;
        public final TextView mSubtitleView;

        public Module mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mImageView = view.findViewById(R.id.image);
            mLockedView = view.findViewById(R.id.locked);
            mLockedGradient = view.findViewById(R.id.locked_gradient);
            mTitleView = view.findViewById(R.id.title);
            mSubtitleView = view.findViewById(R.id.subtitle);
        }
    }
}
