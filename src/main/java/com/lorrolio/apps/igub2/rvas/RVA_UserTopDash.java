/*
 * Shows a weekly ranking of DashTopUser rows, each with rank number, alias, points and avatar, and
 * passes row clicks to a listener with the item and position. The list is held by reference and
 * changed in place through update, clear, addElemento and setElemento, each sending the matching
 * RecyclerView notification. Rank text and its color come from the row position, not from the
 * item.
 */
package com.lorrolio.apps.igub2.rvas;

import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.lorrolio.apps.igub2.App;
import com.lorrolio.apps.igub2.R;
import com.lorrolio.apps.igub2.objects.DashTopUser;
import com.lorrolio.apps.igub2.ui.MyCircleTransform;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class RVA_UserTopDash extends RecyclerView.Adapter<RVA_UserTopDash.ViewHolder> {

    private static final String TAG = "RVA_UserTopDash";
    SharedPreferences preferences;
    private boolean isStealth;
    private final ArrayList<DashTopUser> mValues;
    private final OnListFragmentInteractionListener mListener;

    public RVA_UserTopDash(ArrayList<DashTopUser> items, OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
        // The stealth flag is read once here, so a later change to that preference is not seen by
        // an existing adapter.
        preferences = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        isStealth = preferences.getBoolean("id_stealth", false);
    }

    public void update(ArrayList<DashTopUser> list) {
        // The size before adding is where the new rows start.
        int oldSize = getItemCount();
        mValues.addAll(list);
        notifyItemRangeInserted(oldSize, list.size());
        Log.e(TAG, "Updated");
    }
    public void clear() {
        int oldSize = getItemCount();
        mValues.clear();
        notifyItemRangeRemoved(0, oldSize);
        Log.e(TAG, "Cleared");
    }
    public void addElemento(DashTopUser elemento) {
        mValues.add(0, elemento);
        notifyItemInserted(0);
        // Rebinds the shifted rows so their rank numbers and colors follow their new positions;
        // e.g. the old first row becomes rank 2 and turns from gold to silver.
        notifyItemRangeChanged(1,getItemCount()-1);
    }
    public void setElemento(int pos, DashTopUser elemento) {
        mValues.set(pos, elemento);
        notifyItemChanged(pos);
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_user_top_dash, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        // Rank is position plus one, so the first row shows 1.
        holder.p.setText(String.valueOf(position+1));
        holder.mNameView.setText(holder.mItem.alias);
        // Points get grouping separators for the device locale and a fixed suffix; e.g. 12345 in
        // an English locale shows as "12,345 puntos".
        holder.mObsView.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(Integer.valueOf(holder.mItem.points_this_week))+" puntos");
        // A given avatar URL loads as a circle with a 500 ms cross-fade and the avatar drawable on
        // error; with no URL, a fixed default image address loads with the same options.
        if(!TextUtils.isEmpty(holder.mItem.avatar)){
            RequestOptions requestOptions = new RequestOptions()
                    .transform(new MyCircleTransform())
                    .error(R.drawable.avatar)
                    .circleCrop();
            Glide.with(holder.mAvatar.getContext()).load(holder.mItem.avatar).transition(DrawableTransitionOptions.withCrossFade(500)).apply(requestOptions).into(holder.mAvatar);
        }else{
            RequestOptions requestOptions = new RequestOptions()
                    .transform(new MyCircleTransform())
                    .error(R.drawable.avatar)
                    .circleCrop();
            final String avatar_url = "https://app.example/cms/resources/images/avatar.png";
            Glide.with(holder.mAvatar.getContext()).load(Uri.parse(avatar_url)).transition(DrawableTransitionOptions.withCrossFade(500)).apply(requestOptions).into(holder.mAvatar);
        }
        // Gold for the first row, silver for the second, bronze for every later row, set on each
        // bind so recycled holders get the right color.
        if (position == 0) {
            holder.p.setTextColor(ContextCompat.getColor(holder.p.getContext(), R.color.gold));
        }else if (position == 1) {
            holder.p.setTextColor(ContextCompat.getColor(holder.p.getContext(), R.color.silver));
        }else{
            holder.p.setTextColor(ContextCompat.getColor(holder.p.getContext(), R.color.bronze));
        }
        holder.mView.setOnClickListener(v -> {
            if (null != mListener) {
                // Position is read at click time, not at bind time.
                mListener.onListFragmentInteraction(holder.mItem, holder.getBindingAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null or empty list both report 0 rows.
        if (mValues == null || mValues.size() == 0)
            return 0;
        return mValues.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final RelativeLayout mLateral;
        public final ImageView mAvatar;
        public final ImageView mMedal;
        public final TextView p;
        public final TextView mCreatedView;
        public final TextView mNameView;
        public final TextView mObsView;
        public DashTopUser mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mLateral = view.findViewById(R.id.lateral);
            mAvatar = view.findViewById(R.id.avatar);
            p = view.findViewById(R.id.p);
            mMedal = view.findViewById(R.id.medal);
            mCreatedView = view.findViewById(R.id.created_at);
            mNameView = view.findViewById(R.id.name);
            mObsView = view.findViewById(R.id.obs);
        }
    }

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(DashTopUser item, int pos);
    }
}
