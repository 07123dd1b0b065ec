/*
 * Shows a floating card for the Course passed in the "course" extra, filling its image, title,
 * type, description and prices. Its button opens the course's URL in whatever app handles
 * ACTION_VIEW, then closes the card.
 */
package com.lorrolio.apps.igub2.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.button.MaterialButton;
import com.lorrolio.apps.igub2.R;
import com.lorrolio.apps.igub2.objects.Course;
import com.lorrolio.apps.igub2.utils.LocaleHelper;

/**
 * Floating card of a recommended course (extra "course"): image, title, type, description and
 * price, struck through when a promotional price is given. The button opens the course's page.
 */
public class PreviewFloatingActivity extends AppCompatActivity {

    private static final String TAG = "PreviewFloatingActivity";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_floating_preview);

        Course course = (Course) getIntent().getSerializableExtra("course");

        ImageView image = findViewById(R.id.image);
        TextView title = findViewById(R.id.title);
        TextView type = findViewById(R.id.subtitle);
        TextView desc = findViewById(R.id.desc);
        TextView text_price = findViewById(R.id.text_price);
        TextView text_price_promo = findViewById(R.id.text_price_promo);
        MaterialButton interesa_button = findViewById(R.id.interesa_button);

        Glide.with(this).load(course.image).apply(RequestOptions.centerCropTransform()).into(image);
        title.setText(course.title);
        type.setText(course.type);
        desc.setText(course.desc);
        text_price.setText(course.price);
        // With no promo price, the promo view is hidden and the regular price stays plain.
        // Otherwise the regular price is struck through beside the promo, for example "50" crossed
        // out next to "35".
        if (TextUtils.isEmpty(course.price_promo)) {
            text_price_promo.setVisibility(View.GONE);
        } else {
            text_price_promo.setText(course.price_promo);
            // OR-ing keeps the paint flags the view already has and only adds the strike-through.
            text_price.setPaintFlags(text_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        // Without a URL, the button is hidden and the card has no action.
        if (TextUtils.isEmpty(course.url)) {
            interesa_button.setVisibility(View.GONE);
        } else {
            interesa_button.setOnClickListener(v -> {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(course.url)));
                // Closing after the launch means Back from the browser returns to the screen
                // beneath the card, not to the card.
                finish();
            });
        }
    }
}
