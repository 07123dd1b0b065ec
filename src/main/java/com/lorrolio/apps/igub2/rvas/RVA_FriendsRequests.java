/*
 * Adapter that shows friend requests in a RecyclerView, one row per UserFriendRequest, with the
 * requester's alias, a fixed prompt, how long ago the request was made and a circular avatar
 * loaded through Glide. It keeps the ArrayList the caller passes in rather than a copy, so update,
 * clear, addElemento, setElemento and deleteElemento also change the caller's list. Each of them
 * changes the list first and then makes the matching fine-grained notify call, so RecyclerView can
 * animate the change. Row taps go to the OnListFragmentInteractionListener with the tapped request
 * and its current adapter position.
 */
package com.lorrolio.apps.igub2.rvas;

import android.annotation.SuppressLint;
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.lorrolio.apps.igub2.objects.UserFriendRequest;
import com.lorrolio.apps.igub2.ui.MyCircleTransform;

import java.util.ArrayList;

public class RVA_FriendsRequests extends RecyclerView.Adapter<RVA_FriendsRequests.ViewHolder> {

    /**
     * The same list object the caller passed in; every mutator edits it before notifying, because
     * the layout that the notify call triggers reads the new contents.
     */
    private final ArrayList<UserFriendRequest> mValues;
    private final OnListFragmentInteractionListener mListener;
    private static final String TAG = "RVA_FriendsRequests";

    public RVA_FriendsRequests(ArrayList<UserFriendRequest> items, OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void update (ArrayList<UserFriendRequest> data){
        // The count is read before adding, so it is the index of the first new row: with 5 rows
        // and 3 new requests, rows 5 to 7 are reported inserted. The new data is appended and
        // nothing is replaced.
        int num = getItemCount();
        mValues.addAll(data);
        notifyItemRangeInserted(num, data.size());
        Log.e(TAG, "Updated");
    }

    @SuppressLint("NotifyDataSetChanged")
    public void clear(){
        // The count must be read before clear(), otherwise it would be 0 and no removal would be
        // reported.
        int num = getItemCount();
        mValues.clear();
        notifyItemRangeRemoved(0, num);
        Log.e(TAG, "Cleared");
    }

    @SuppressLint("NotifyDataSetChanged")
    public void addElemento(UserFriendRequest item) {
        // New requests go on top. Inserting at 0 pushes every older row down one, so with 3 rows
        // before the call, the 3 rows now at 1 to 3 are marked changed and rebind.
        mValues.add(0, item);
        notifyItemInserted(0);
        notifyItemRangeChanged(1, getItemCount()-1);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setElemento(int pos, UserFriendRequest item) {
        // pos must be in 0..size-1, otherwise ArrayList.set throws IndexOutOfBoundsException and
        // nothing is notified.
        mValues.set(pos, item);
        notifyItemChanged(pos);
    }

    // Removes the first request whose id matches the given one
    @SuppressLint("NotifyDataSetChanged")
    public void deleteElemento(int id) {
        // ok stops the loop at the first match. pos stays -1 when no id matches, and then the
        // method does nothing. Each stored id is a string parsed as an int, so a non-numeric id
        // throws NumberFormatException.
        boolean ok = false;
        int pos = -1;
        for (int i = 0; i < mValues.size() && !ok; i++) {
            if (id == Integer.parseInt(mValues.get(i).id)) {
                ok = true;
                pos = i;
            }
        }
        if (pos >= 0) {
            mValues.remove(pos);
            notifyItemRemoved(pos);
            // Rows after the removed one moved up by one, so from pos on they are marked changed
            // to rebind with their new positions.
            notifyItemRangeChanged(pos, mValues.size());
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_friend_request, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {

        holder.mItem = mValues.get(position);
        holder.mNameView.setText(holder.mItem.alias);
        holder.mFriendshipText.setText("¿Quieres ser mi compañero?");
        // requested_at holds seconds since the epoch; it is multiplied by 1000 into milliseconds,
        // which getRelativeTimeSpanString expects, and shown relative to now.
        holder.mLastConn.setText(DateUtils.getRelativeTimeSpanString(Long.parseLong(holder.mItem.requested_at)*1000));

        // The row background is tinted with bg_row_1 on every bind; SRC_ATOP keeps the drawable's
        // shape and replaces its colour.
        holder.mView.getBackground().setColorFilter(ContextCompat.getColor(holder.mView.getContext(), R.color.bg_row_1), PorterDuff.Mode.SRC_ATOP);

        // With an avatar URL the user's own image is loaded; otherwise a default avatar is fetched
        // from a fixed remote address. Both branches use the same circular options and show the
        // local avatar drawable if loading fails.
        if (!TextUtils.isEmpty(holder.mItem.avatar)) {

            RequestOptions requestOptions = new RequestOptions()
                    .transform(new MyCircleTransform())
                    .error(R.drawable.avatar)
                    .circleCrop();

            Glide.with(holder.mAvatar.getContext())
                    .load(holder.mItem.avatar)
                    .transition(DrawableTransitionOptions.withCrossFade(500))
                    .apply(requestOptions)
                    .listener(new RequestListener<Drawable>() {
                        // Both callbacks return false so that Glide still does its own handling:
                        // it sets the error drawable on failure and shows the loaded image with
                        // the 500 ms cross-fade on success.
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(holder.mAvatar);
        } else {
            RequestOptions requestOptions = new RequestOptions()
                    .transform(new MyCircleTransform())
                    .error(R.drawable.avatar)
                    .circleCrop();

            Glide.with(holder.mAvatar.getContext())
                    .load(Uri.parse("https://cdn.example/cms/resources/images/avatar.png"))
                    .transition(DrawableTransitionOptions.withCrossFade(500))
                    .apply(requestOptions)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(holder.mAvatar);
        }

        // The position is looked up at click time with getBindingAdapterPosition, because rows can
        // shift after binding through addElemento or deleteElemento. It is
        // RecyclerView.NO_POSITION while a change is still pending.
        holder.mView.setOnClickListener(v -> {
            if (null != mListener) {
                mListener.onListFragmentInteraction(holder.mItem, holder.getBindingAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        if (mValues != null) {
            if (mValues.size() == 0) return 0;
            return mValues.size();
        } else
            return 0;
    }

    /**
     * Caches the row's views once per inflated layout so binding avoids repeated findViewById
     * calls. mItem is reassigned on each bind and read by the click listener.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public UserFriendRequest mItem;
        public final TextView mNameView;
        public final TextView mCreatedView;
        public final TextView mFriendshipText;
        public final TextView mPrimaryText;
        public final ImageView mAvatar;
        public final TextView mLastConn;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mAvatar = view.findViewById(R.id.avatar);
            mPrimaryText = view.findViewById(R.id.p);
            mCreatedView = view.findViewById(R.id.created_at);
            mNameView = view.findViewById(R.id.name);
            mFriendshipText = view.findViewById(R.id.frienship_text);
            mLastConn = view.findViewById(R.id.last_con_text);
        }

    }

    /**
     * Implemented by the host screen to react to a tapped request; pos is the adapter position at
     * tap time.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(UserFriendRequest item, int pos);
    }


}
