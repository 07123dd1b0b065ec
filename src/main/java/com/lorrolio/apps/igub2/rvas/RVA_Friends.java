/*
 * Lists the user's friends with alias, friendship date, last connection, a live badge and a round
 * avatar. Each bind resets every text and visibility, so a recycled row never shows the previous
 * friend's values. Avatars load through Glide with circle transforms. A friend with no avatar gets
 * a fixed default image URL, and a failed load shows the bundled avatar drawable. deleteElemento
 * finds a row by numeric id and removes it with matching change notifications.
 */
package com.lorrolio.apps.igub2.rvas;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.lorrolio.apps.igub2.R;
import com.lorrolio.apps.igub2.objects.UserFriend;
import com.lorrolio.apps.igub2.ui.MyCircleTransform;
import com.lorrolio.apps.igub2.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

public class RVA_Friends extends RecyclerView.Adapter<RVA_Friends.ViewHolder> {

    private final ArrayList<UserFriend> mValues;
    private final OnListFragmentInteractionListener mListener;
    private static final String TAG = "RVA_Friends";

    public RVA_Friends(ArrayList<UserFriend> items, OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    public void update(ArrayList<UserFriend> update_items) {
        // Reading the count first makes the insert range start at the old end.
        int count = this.getItemCount();
        mValues.addAll(update_items);
        notifyItemRangeInserted(count, update_items.size());
        Log.e(TAG, "Updated");
    }

    public void clear() {
        int count = this.getItemCount();
        mValues.clear();
        notifyItemRangeRemoved(0, count);
        Log.e(TAG, "Cleared");
    }

    public void addElemento(UserFriend elemento) {
        mValues.add(0, elemento);
        notifyItemInserted(0);
        // The range change rebinds the rows pushed down by the new first row.
        notifyItemRangeChanged(1, this.getItemCount() - 1);
    }

    public void setElemento(int index, UserFriend elemento) {
        mValues.set(index, elemento);
        notifyItemChanged(index);
    }

    public void deleteElemento(int id) {
        // Stays -1 until a match is found, and a match ends the loop, so only the first friend
        // with this id is removed. Each string id is parsed as an int, and a non-numeric one
        // throws NumberFormatException.
        int position = -1;

        for (int i = 0; i < mValues.size() && position == -1; i++) {
            if (id == Integer.parseInt(mValues.get(i).id)) {
                position = i;
            }
        }

        // With no match, the list and the view stay unchanged; otherwise the removal is reported
        // and the rows from that position on are rebound.
        if (position >= 0) {
            mValues.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, mValues.size());
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_friend, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        holder.mItem = mValues.get(position);

        holder.mNameView.setText(holder.mItem.alias);
        if (!TextUtils.isEmpty(holder.mItem.friendship_at)) {
            // friendship_at is in seconds, is multiplied by 1000 for the formatter, and is shown
            // after the fixed prefix "Desde".
            holder.mFriendshipText.setText(String.format(Locale.getDefault(), "Desde %s", Utils.format_friendship.format(Long.parseLong(holder.mItem.friendship_at) * 1000)));
        } else {
            // The text is set to empty explicitly so a recycled holder does not keep the previous
            // friend's date.
            holder.mFriendshipText.setText("");
        }

        if (!TextUtils.isEmpty(holder.mItem.last_connected_at)) {
            // last_connected_at is also in seconds; DateUtils turns the milliseconds into relative
            // text.
            holder.mLastConn.setText(DateUtils.getRelativeTimeSpanString(Long.parseLong(holder.mItem.last_connected_at) * 1000));
        } else {
            holder.mLastConn.setText("");
        }

        // Every row gets the same bg_row_1 tint on its background drawable.
        Drawable background = holder.mView.getBackground();
        background.setColorFilter(ContextCompat.getColor(holder.mView.getContext(), R.color.bg_row_1), PorterDuff.Mode.SRC_ATOP);

        // Only the exact string "1" shows the live badge; null, empty or any other value hides it,
        // and GONE frees its space.
        if (!TextUtils.isEmpty(holder.mItem.live)) {
            if (holder.mItem.live.equals("1")) {
                holder.mLive.setVisibility(View.VISIBLE);
            } else {
                holder.mLive.setVisibility(View.GONE);
            }
        } else {
            holder.mLive.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(holder.mItem.avatar)) {
            // Both MyCircleTransform and circleCrop apply, and the error drawable replaces the
            // image when the load fails.
            RequestOptions options = new RequestOptions()
                    .transform(new MyCircleTransform()).error(R.drawable.avatar).circleCrop();

            Glide.with(holder.mAvatar.getContext())
                    .load(holder.mItem.avatar)
                    .transition(DrawableTransitionOptions.withCrossFade(500))
                    .apply(options)
                    .listener(new RequestListener<Drawable>() {
                        // Both callbacks return false, which lets Glide go on to set the loaded
                        // image or the error drawable on the target as usual.
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(holder.mAvatar);
        } else {
            // With no avatar, the same round options load a fixed default image URL, so the error
            // drawable still covers a failed download.
            RequestOptions options = new RequestOptions()
                    .transform(new MyCircleTransform()).error(R.drawable.avatar).circleCrop();
            Glide.with(holder.mAvatar.getContext()).load(Uri.parse("https://cdn.example/cms/resources/images/avatar.png"))
                    .transition(DrawableTransitionOptions.withCrossFade(500))
                    .apply(options).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    }).into(holder.mAvatar);
        }

        // holder.mItem and the position are read when the row is clicked, so the listener gets the
        // row's current item and place.
        holder.mView.setOnClickListener(view -> {
            if (null != mListener) {
                mListener.onListFragmentInteraction(holder.mItem, holder.getBindingAdapterPosition());
            }
        });

    }

    @Override
    public int getItemCount() {
        int number = 0;
        // A null or empty list gives 0 rows.
        if (mValues != null && mValues.size() != 0) {
            number = mValues.size();
        }
        return number;
    }


    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(UserFriend item, int position);
    }

    /**
     * Views are looked up once per holder; onBindViewHolder only fills them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public final View mView;
        public final TextView mCreatedView;
        public final TextView mNameView;
        public final TextView p;
        public final TextView mLastConn;
        public final TextView mFriendshipText;
        public final ImageView mAvatar;
        public final RelativeLayout mLive;
        public UserFriend mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mAvatar = view.findViewById(R.id.avatar);
            p = view.findViewById(R.id.p);
            mCreatedView = view.findViewById(R.id.created_at);
            mNameView = view.findViewById(R.id.name);
            mFriendshipText = view.findViewById(R.id.frienship_text);
            mLastConn = view.findViewById(R.id.last_con_text);
            mLive = view.findViewById(R.id.live);

        }
    }
}
