/*
 * Binds a ranking list of UserClassification rows into row_classification views for a
 * RecyclerView. The adapter works on the list passed to its constructor; update, clear,
 * addElemento and setElemento change that list and then send the matching RecyclerView
 * notification, so only the affected rows rebind. Each bind fills the position, alias and
 * formatted points and tints the row by whether its me value is "1". It then loads the avatar with
 * Glide, gives the first three rows a gold, silver or bronze medal and alternates the side strip
 * colour. Taps reach the listener with the row's current adapter position.
 */
package com.lorrolio.apps.igub2.rvas;

import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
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
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.lorrolio.apps.igub2.App;
import com.lorrolio.apps.igub2.R;
import com.lorrolio.apps.igub2.objects.UserClassification;
import com.lorrolio.apps.igub2.ui.MyCircleTransform;
import com.lorrolio.apps.igub2.utils.Utils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class RVA_Classification extends RecyclerView.Adapter<RVA_Classification.ViewHolder> {

    private final static String TAG = "RVA_Classification";

    /**
     * The caller's own list, not a copy; changing it outside the methods below without a notify
     * call leaves the RecyclerView out of step with it.
     */
    private final ArrayList<UserClassification> mValues;
    private final OnListFragmentInteractionListener mListener;

    SharedPreferences preferences;
    private boolean isStealth;

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(UserClassification item, int pos);
    }

    public RVA_Classification(ArrayList<UserClassification> items, OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;

        preferences = PreferenceManager.getDefaultSharedPreferences(App.getContext());

        isStealth = preferences.getBoolean("id_stealth", false);
    }

    /**
     * Appends at the end: pos is the count before addAll, so 10 rows plus 5 new ones announce rows
     * 10 to 14 as inserted.
     */
    public void update(ArrayList<UserClassification> elementos) {
        int pos = getItemCount();
        mValues.addAll(elementos);
        notifyItemRangeInserted(pos, elementos.size());
        Log.e(TAG, "Updated");
    }

    /**
     * The count is taken before clearing because getItemCount returns 0 once the list is empty; 8
     * rows yield notifyItemRangeRemoved(0, 8).
     */
    public void clear() {
        int sizeInitial = getItemCount();
        mValues.clear();
        notifyItemRangeRemoved(0, sizeInitial);
        Log.e(TAG, "Cleared");
    }

    /**
     * Inserting at the top moves every other row down one place, and medals and strip colours
     * depend on position, so rows 1 to count-1 are rebound as well; with 3 rows before, rows 1 to
     * 3 change.
     */
    public void addElemento(UserClassification elemento) {
        mValues.add(0, elemento);
        notifyItemInserted(0);
        notifyItemRangeChanged(1, getItemCount()- 1);
    }

    /**
     * Replaces in place; pos must lie in 0..size-1 or ArrayList.set throws
     * IndexOutOfBoundsException.
     */
    public void setElemento(int pos, UserClassification elemento) {
        mValues.set(pos, elemento);
        notifyItemChanged(pos);
    }

    /**
     * Child views are looked up once when the holder is made, and every later bind reuses them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final RelativeLayout mLateral;
        public final ImageView mAvatar, mMedal;
        public final TextView mNameView, mCreatedView, mObsView, p;
        public UserClassification mItem;

        public ViewHolder(View view) {
            super(view);
            mView           = view;
            mLateral        = view.findViewById(R.id.lateral);
            mAvatar         = view.findViewById(R.id.avatar);
            p               = view.findViewById(R.id.p);
            mMedal          = view.findViewById(R.id.medal);
            mCreatedView    = view.findViewById(R.id.created_at);
            mNameView       = view.findViewById(R.id.name);
            mObsView        = view.findViewById(R.id.obs);

        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_classification, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int pos) {
        // The item is kept on the holder so the click listener reports whatever is bound at tap
        // time, not what was bound when the listener was set.
        holder.mItem = mValues.get(pos);

        holder.mLateral.setBackgroundColor(Utils.getGreen2RedColor(holder.getBindingAdapterPosition(), getItemCount()));

        holder.p.setText(holder.mItem.position);

        holder.mNameView.setText(holder.mItem.alias);

        // When the mode_snapshots resource is 1, 999 is added before formatting, so points "120"
        // shows as 1,119 in an English locale; otherwise the value is shown unchanged. A null or
        // non-numeric points string throws NumberFormatException in both branches.
        int mode_snapshots = holder.mObsView.getResources().getInteger(R.integer.mode_snapshots);
        if (mode_snapshots == 1) {
            holder.mObsView.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(Integer.parseInt(holder.mItem.points) + 999));
        } else {
            holder.mObsView.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(Integer.valueOf(holder.mItem.points)));
        }

        // me must be non-null. A "1" row gets the colorPrimaryLight1 tint and always uses the
        // circular avatar options, whatever the stealth settings; both branches set a tint so a
        // recycled row never keeps the other one.
        if (holder.mItem.me.equals("1")) {
            holder.mView.getBackground().setColorFilter(ContextCompat.getColor(holder.mView.getContext(), R.color.colorPrimaryLight1), PorterDuff.Mode.SRC_ATOP);

            // A null or empty avatar falls back to the fixed default image address.
            if (!TextUtils.isEmpty(holder.mItem.avatar)) {
                RequestOptions op = new RequestOptions()
                        .transform(new MyCircleTransform())
                        .error(R.drawable.avatar)
                        .circleCrop();

                Glide.with(holder.mAvatar.getContext())
                        .load(holder.mItem.avatar)
                        .transition(DrawableTransitionOptions.withCrossFade(500))
                        .apply(op)
                        .into(holder.mAvatar);

            } else {

                // This fallback sets no error drawable, unlike the other three loads.
                RequestOptions op = new RequestOptions()
                        .transform(new MyCircleTransform());

                Glide.with(holder.mAvatar.getContext())
                        .load(Uri.parse("https://app.example/cms/resources/images/avatar.png"))
                        .transition(DrawableTransitionOptions.withCrossFade(500))
                        .apply(op)
                        .into(holder.mAvatar);
            }

        } else {
            holder.mView.getBackground().setColorFilter(ContextCompat.getColor(holder.mView.getContext(), R.color.bg_row_1), PorterDuff.Mode.SRC_ATOP);

            if (!TextUtils.isEmpty(holder.mItem.avatar)) {
                // If this row's stealth is "1" or the id_stealth preference is on, only the error
                // placeholder is set and the circular transform and crop are left out. stealth
                // must be non-null. The preference is read on every bind, so a changed setting
                // applies to rows bound afterwards.
                RequestOptions op = !holder.mItem.stealth.equals("1") && !preferences.getBoolean("id_stealth", false) ? new RequestOptions()
                        .transform(new MyCircleTransform())
                        .error(R.drawable.avatar)
                        .circleCrop()
                        :
                        new RequestOptions()
                                .error(R.drawable.avatar);

                Glide.with(holder.mAvatar.getContext())
                        .load(holder.mItem.avatar)
                        .transition(DrawableTransitionOptions.withCrossFade(500))
                        .apply(op)
                        .listener(new RequestListener<Drawable>() {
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

                // Same stealth rule as the branch above.
                RequestOptions op = !holder.mItem.stealth.equals("1") && !preferences.getBoolean("id_stealth", false) ? new RequestOptions()
                        .transform(new MyCircleTransform())
                        .error(R.drawable.avatar)
                        .circleCrop()
                        :
                        new RequestOptions()
                                .error(R.drawable.avatar);

                Glide.with(holder.mAvatar.getContext())
                        .load(Uri.parse("https://app.example/cms/resources/images/avatar.png"))
                        .transition(DrawableTransitionOptions.withCrossFade(500))
                        .apply(op)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                                // Only this fallback branch passes whether the row's stealth
                                // equals "1" to Utils.setBW, once the image has loaded.
                                Utils.setBW(holder.mAvatar, holder.mItem.stealth.equals("1"));
                                return false;
                            }
                        })
                        .into(holder.mAvatar);
            }
        }


        // Medals follow the bind position: 0 gold, 1 silver, 2 bronze.
        if (pos == 0) {
            holder.mMedal.setColorFilter(ContextCompat.getColor(holder.mMedal.getContext(), R.color.gold));
            holder.mMedal.setVisibility(View.VISIBLE);

        } else if (pos == 1) {
            holder.mMedal.setColorFilter(ContextCompat.getColor(holder.mMedal.getContext(), R.color.silver));
            holder.mMedal.setVisibility(View.VISIBLE);

        } else if (pos == 2) {
            holder.mMedal.setColorFilter(ContextCompat.getColor(holder.mMedal.getContext(), R.color.bronze));
            holder.mMedal.setVisibility(View.VISIBLE);

        } else {
            // Holders are recycled, so a holder that showed row 0's gold medal would keep it when
            // rebound to row 7 without this. INVISIBLE keeps the medal's space so the row layout
            // does not shift.
            holder.mMedal.setVisibility(View.INVISIBLE);
        }

        // This replaces the colour set on mLateral earlier in this method.
        if (pos % 2 == 0) {
            holder.mLateral.setBackgroundColor(ContextCompat.getColor(holder.mLateral.getContext(), R.color.row_1_color));

        } else {
            holder.mLateral.setBackgroundColor(ContextCompat.getColor(holder.mLateral.getContext(), R.color.row_2_color));
        }

        // The position is read when tapped, not taken from the bind-time pos, so it stays right
        // after rows are inserted above; getBindingAdapterPosition gives NO_POSITION (-1) once the
        // row has been removed from the adapter.
        holder.mView.setOnClickListener(v -> {
            if (null != mListener) {
                mListener.onListFragmentInteraction(holder.mItem, holder.getBindingAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both count as 0 rows.
        if (mValues != null && mValues.size() != 0) {
            return mValues.size();

        } else {
            return 0;
        }
    }
}
