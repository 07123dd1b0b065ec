/*
 * Adapter listing a friend's friends, one row per UserFriend, with the alias, a live badge and a
 * circular avatar loaded through Glide. It keeps the caller's ArrayList itself. update swaps the
 * whole contents, while clear, addElemento and setElemento make single changes, and each follows
 * its edit with the matching notify call. Taps reach the OnListFragmentInteractionListener with
 * the UserFriend and its current position.
 */
package com.lorrolio.apps.igub2.rvas;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.lorrolio.apps.igub2.R;
import com.lorrolio.apps.igub2.objects.UserFriend;
import com.lorrolio.apps.igub2.ui.MyCircleTransform;

import java.util.ArrayList;

public class RVA_Friends_of_Friend extends RecyclerView.Adapter<RVA_Friends_of_Friend.ViewHolder> {

    private final ArrayList<UserFriend> mValues;
    private final OnListFragmentInteractionListener mListener;
    private static final String TAG = "RVA_Friends_of_Friend";

    public RVA_Friends_of_Friend(ArrayList<UserFriend> items, OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    // Replaces the whole list with the given data
    @SuppressLint("NotifyDataSetChanged")
    public void update (ArrayList<UserFriend> data){
        // The old count is read before clearing so the removal covers every former row. With 4 old
        // rows and 6 new ones, rows 0..3 are reported removed and then rows 0..5 are reported
        // inserted.
        int num = getItemCount();
        mValues.clear();
        mValues.addAll(data);
        notifyItemRangeRemoved(0, num);
        notifyItemRangeInserted(0, data.size());

        Log.e(TAG, "Updated");
    }

    @SuppressLint("NotifyDataSetChanged")
    public void clear(){
        // The count is taken first, since after clear() it would be 0 and no removal would be
        // reported.
        int num = getItemCount();
        mValues.clear();
        notifyItemRangeRemoved(0, num);
        Log.e(TAG, "Cleared");
    }

    @SuppressLint("NotifyDataSetChanged")
    public void addElemento(UserFriend item) {
        // Rows shift down by one, so rows 1 to the end are rebound.
        mValues.add(0, item);
        notifyItemInserted(0);
        notifyItemRangeChanged(1, getItemCount()-1);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setElemento(int pos, UserFriend item) {
        // pos must be in 0..size-1, otherwise ArrayList.set throws IndexOutOfBoundsException
        // before any notify call.
        mValues.set(pos, item);
        notifyItemChanged(pos);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_friend_of_friend, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {

        holder.mItem = mValues.get(position);
        holder.mNameView.setText(holder.mItem.alias);

        // Only the exact string "1" shows the live badge. Both branches set the visibility because
        // a recycled holder keeps whatever the previous row left.
        if (holder.mItem.live.equals("1")) {
            holder.mLive.setVisibility(View.VISIBLE);
        }
        else {
            holder.mLive.setVisibility(View.GONE);
        }

        Log.e(TAG, holder.mItem.alias);

        // An item with an avatar URL loads that image; otherwise a default avatar is fetched from
        // a fixed remote address. Either way the local avatar drawable appears if loading fails.
        if (!TextUtils.isEmpty(holder.mItem.avatar)) {

            RequestOptions requestOptions = new RequestOptions()
                    .transform(new MyCircleTransform())
                    .error(R.drawable.avatar)
                    .circleCrop();

            Glide.with(holder.mAvatar.getContext())
                    .load(holder.mItem.avatar)
                    .transition(DrawableTransitionOptions.withCrossFade(500))
                    .apply(requestOptions)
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
                    .into(holder.mAvatar);
        }

        // The position is read when the row is tapped, since addElemento can shift rows after they
        // were bound.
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
     * Holds the row's views, looked up once per inflated layout. mItem is set on each bind so the
     * click listener passes the current UserFriend.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public UserFriend mItem;
        public final TextView mNameView;
        public final ImageView mAvatar;
        public final RelativeLayout mLive;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mAvatar = view.findViewById(R.id.avatar);
            mNameView = view.findViewById(R.id.name);
            mLive = view.findViewById(R.id.live);
        }

    }

    /**
     * Implemented by the host screen to handle a tapped friend; pos is the adapter position at tap
     * time.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(UserFriend item, int pos);
    }


}
