/*
 * Shows a floating picker and returns one tapped index to the caller through setResult. onCreate
 * reads the launch extras and fills a shared header in one of two modes: a grid of question cells
 * driven by MapAdapter, or a list of option rows driven by OptionsAdapter. Both adapters report
 * taps through OnRowClickListener to a lambda in onCreate. That lambda packs the result Bundle,
 * sets RESULT_OK and finishes, so one tap ends the activity. Without extras it cancels at once.
 */
package com.lorrolio.apps.igub2.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.card.MaterialCardView;
import com.lorrolio.apps.igub2.R;
import com.lorrolio.apps.igub2.objects.Question;
import com.lorrolio.apps.igub2.objects.Test;
import com.lorrolio.apps.igub2.objects.TestOptions;
import com.lorrolio.apps.igub2.utils.LocaleHelper;

import java.util.ArrayList;

/**
 * Floating picker with two uses.
 * From 36 (TestActivity): the question map; a tap returns the question's index as "position".
 * Otherwise (FRAG_LIST): the rows of "test_options" under the module and topic; a tap returns the
 * options' "type" and "only" with the row's "position".
 */
public class TestOptionsFloatingActivity extends AppCompatActivity {

    private static final String TAG = "TestOptionsFloatingActivity";
    /**
     * Cells per row of the question map grid; with 5 columns, index 6 (label "7") sits in the
     * second row, second column.
     */
    private static final int MAP_COLUMNS = 5;

    /**
     * Shared by both adapters; position is the adapter index of the tapped row, which onCreate
     * returns as "position".
     */
    private interface OnRowClickListener {
        void onRowClick(int position);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context goes through LocaleHelper before anything is inflated, so strings and
        // layouts resolve through the context it returns.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_floating_options);

        ImageView image = findViewById(R.id.image);
        TextView module_title = findViewById(R.id.module_title);
        TextView topic_title = findViewById(R.id.topic_title);
        TextView description = findViewById(R.id.text_description);
        TextView title = findViewById(R.id.title);
        TextView subtitle = findViewById(R.id.subtitle);
        RecyclerView list = findViewById(R.id.list);

        Bundle bundle = getIntent().getExtras();
        // Without extras there is nothing to show, so the caller gets RESULT_CANCELED and the
        // return skips all setup that reads the bundle.
        if (bundle == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // getInt gives 0 when "from" is absent, so a missing value takes the options branch.
        if (bundle.getInt("from") == 36) {
            Test test = (Test) bundle.getSerializable("test");
            // Index of the question now on screen; MapAdapter outlines that cell, and a missing
            // value gives 0, outlining the first.
            int my_position = bundle.getInt("my_position");
            // Map mode fills none of the image, description or subtitle views, so they are removed
            // from the layout.
            image.setVisibility(View.GONE);
            description.setVisibility(View.GONE);
            subtitle.setVisibility(View.GONE);
            module_title.setText(test.module_title);
            topic_title.setText(test.topic_title);
            title.setText(getString(R.string.test_map));
            list.setLayoutManager(new GridLayoutManager(this, MAP_COLUMNS));
            // The returned position indexes test.getQuestions(), so the caller can jump straight
            // to that question.
            list.setAdapter(new MapAdapter(test.getQuestions(), my_position, position -> {
                Intent intent = new Intent();
                Bundle result = new Bundle();
                result.putInt("position", position);
                intent.putExtras(result);
                setResult(RESULT_OK, intent);
                finish();
            }));
        } else {
            TestOptions testOptions = (TestOptions) bundle.getSerializable("test_options");
            String module_image = bundle.getString("module_image");
            // A null or empty URL hides the image rather than handing Glide nothing to load.
            if (TextUtils.isEmpty(module_image)) {
                image.setVisibility(View.GONE);
            } else {
                Glide.with(this).load(module_image).into(image);
            }
            module_title.setText(bundle.getString("module_title"));
            topic_title.setText(bundle.getString("topic_title"));
            String topic_description = bundle.getString("topic_description");
            // A null or empty description hides its view instead of leaving a blank gap.
            if (TextUtils.isEmpty(topic_description)) {
                description.setVisibility(View.GONE);
            } else {
                description.setText(topic_description);
            }
            title.setText(testOptions.title);
            subtitle.setText(testOptions.text);
            list.setAdapter(new OptionsAdapter(testOptions.options, position -> {
                Intent intent = new Intent();
                Bundle result = new Bundle();
                // type and only are the same for every row; they come back beside the row index so
                // the caller knows how to read it.
                result.putInt("type", testOptions.type);
                result.putBoolean("only", testOptions.only);
                result.putInt("position", position);
                intent.putExtras(result);
                setResult(RESULT_OK, intent);
                finish();
            }));
        }
    }

    /**
     * Option rows: with an icon (row_test_option) when the option has one, else row_test_option_noicon.
     */
    private static class OptionsAdapter extends RecyclerView.Adapter<OptionsAdapter.ViewHolder> {

        private static final int TYPE_ICON = 1;
        private static final int TYPE_NO_ICON = 0;

        private final ArrayList<TestOptions.Option> mValues;
        private final OnRowClickListener mListener;

        private OptionsAdapter(ArrayList<TestOptions.Option> items, OnRowClickListener listener) {
            mValues = items;
            mListener = listener;
        }

        @Override
        public int getItemViewType(int position) {
            // Options with a null or empty icon get TYPE_NO_ICON, so the RecyclerView never
            // recycles a holder from one layout into the other.
            return TextUtils.isEmpty(mValues.get(position).icon) ? TYPE_NO_ICON : TYPE_ICON;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            int layout = viewType == TYPE_ICON ? R.layout.row_test_option : R.layout.row_test_option_noicon;
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            TestOptions.Option option = mValues.get(position);
            holder.name.setText(option.title);
            if (TextUtils.isEmpty(option.description)) {
                // Visibility is set in both branches because holders are recycled; a row without a
                // description may reuse a view that showed one.
                holder.obs.setVisibility(View.GONE);
            } else {
                holder.obs.setVisibility(View.VISIBLE);
                holder.obs.setText(option.description);
            }
            // icon is null in holders whose layout has no R.id.icon view, so this also skips the
            // no-icon rows.
            if (holder.icon != null) {
                Glide.with(holder.icon).load(option.icon).into(holder.icon);
            }
            // The position is read when the click happens, not captured at bind time, so the index
            // stays right if rows shifted since binding.
            holder.itemView.setOnClickListener(v -> mListener.onRowClick(holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return mValues.size();
        }

        private static class ViewHolder extends RecyclerView.ViewHolder {
            private final TextView name;
            private final TextView obs;
            private final ImageView icon;

            private ViewHolder(View view) {
                super(view);
                name = view.findViewById(R.id.name);
                obs = view.findViewById(R.id.obs);
                icon = view.findViewById(R.id.icon);
            }
        }
    }

    /**
     * One numbered cell per question: filled when answered, outlined for the current one.
     */
    private static class MapAdapter extends RecyclerView.Adapter<MapAdapter.ViewHolder> {

        private final ArrayList<Question> mValues;
        /**
         * Index of the cell that gets the accent stroke; every other cell gets width 0.
         */
        private final int mCurrent;
        private final OnRowClickListener mListener;

        private MapAdapter(ArrayList<Question> items, int current, OnRowClickListener listener) {
            mValues = items;
            mCurrent = current;
            mListener = listener;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_question_map, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            Context context = holder.itemView.getContext();
            // A question counts as answered when getSelected() is anything but 0.
            boolean answered = mValues.get(position).getSelected() != 0;
            // Labels are 1-based: index 0 shows "1".
            holder.name.setText(String.valueOf(position + 1));
            // Answered cells are filled with the primary color and white text, others are white
            // with black text; both are set on every bind so recycled cells lose old colors.
            holder.card.setCardBackgroundColor(ContextCompat.getColor(context, answered ? R.color.colorPrimary : R.color.white));
            holder.name.setTextColor(ContextCompat.getColor(context, answered ? R.color.white : R.color.black));
            holder.card.setStrokeColor(ContextCompat.getColor(context, R.color.colorAccent));
            // 3 dp converted to pixels: density 2.0 gives 6 px. Other cells get 0, which clears a
            // stroke left on a recycled cell.
            holder.card.setStrokeWidth(position == mCurrent ? Math.round(context.getResources().getDisplayMetrics().density * 3) : 0);
            holder.itemView.setOnClickListener(v -> mListener.onRowClick(holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return mValues.size();
        }

        private static class ViewHolder extends RecyclerView.ViewHolder {
            private final MaterialCardView card;
            private final TextView name;

            private ViewHolder(View view) {
                super(view);
                // The root view of row_question_map is cast directly, so it must be a
                // MaterialCardView or this throws ClassCastException.
                card = (MaterialCardView) view;
                name = view.findViewById(R.id.name);
            }
        }
    }
}
