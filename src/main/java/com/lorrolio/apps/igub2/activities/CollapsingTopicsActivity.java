package com.lorrolio.apps.igub2.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.button.MaterialButton;
import com.lorrolio.apps.igub2.R;
import com.lorrolio.apps.igub2.fragments.FRAG_LIST;
import com.lorrolio.apps.igub2.fragments.FRAG_TAB;
import com.lorrolio.apps.igub2.objects.Module;
import com.lorrolio.apps.igub2.objects.MyMedia;
import com.lorrolio.apps.igub2.utils.LocaleHelper;
import com.lorrolio.apps.igub2.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A module's content: its topics (from 24, or 25 for the preview) in a FRAG_LIST, or its media and
 * topics (from 33, or 34 for the preview) in a FRAG_TAB. A test finished from a topic comes back
 * as this activity's result, set by the hosted FRAG_LIST. The preview offers a subscribe button
 * that returns RESULT_OK so the caller opens the payment page. A video module's list posts its
 * videos (SendAllVideos) and the tapped one (SendClicVideoItemPosition), which play here in a
 * VideoView.
 */
public class CollapsingTopicsActivity extends AppCompatActivity {

    private static final String TAG = "CollapsingTopicsActivity";

    private Module module;
    private int from;

    private VideoView videoView;
    private ImageButton playPauseButton;
    private TextView titleVideo;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collapsing_app_bar_menu);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Bundle bundle = getIntent().getExtras();
        module = (Module) bundle.getSerializable("module");
        from = bundle.getInt("from");

        CollapsingToolbarLayout collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle(module.title);
        ImageView image = findViewById(R.id.image);
        Glide.with(this).load(module.getImage()).apply(RequestOptions.centerCropTransform()).into(image);

        if (savedInstanceState == null) {
            Fragment fragment;
            if (from == 33 || from == 34) {
                fragment = FRAG_TAB.newInstance(from, module);
            } else {
                fragment = FRAG_LIST.newInstance(from, module);
            }
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, fragment)
                    .commit();
        }

        videoView = findViewById(R.id.youtube_player_view);
        playPauseButton = findViewById(R.id.playPauseButton);
        titleVideo = findViewById(R.id.title_video);
        videoView.setOnCompletionListener(mp -> playPauseButton.setImageResource(R.drawable.play_icon));
        playPauseButton.setOnClickListener(v -> {
            if (videoView.isPlaying()) {
                videoView.pause();
                playPauseButton.setImageResource(R.drawable.play_icon);
            } else {
                videoView.start();
                playPauseButton.setImageResource(R.drawable.pause_icon);
            }
        });
        EventBus.getDefault().register(this);

        MaterialButton subscribe = findViewById(R.id.subscribe);
        if (from == 25 || from == 34) {
            subscribe.setVisibility(View.VISIBLE);
            subscribe.setOnClickListener(v -> subscribe());
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        videoView.stopPlayback();
        super.onDestroy();
    }

    /**
     * The list holds videos: the player shows, ready with the first one. A reload of the list
     * posts again and leaves the player as it is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Utils.SendAllVideos event) {
        if (findViewById(R.id.contentControls).getVisibility() != View.VISIBLE && !event.mediaItems.getItems().isEmpty()) {
            findViewById(R.id.contentControls).setVisibility(View.VISIBLE);
            setVideo(event.mediaItems.getItems().get(0));
        }
    }

    /**
     * A tapped video plays from the start.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Utils.SendClicVideoItemPosition event) {
        findViewById(R.id.contentControls).setVisibility(View.VISIBLE);
        setVideo(event.mediaItem);
        videoView.start();
        playPauseButton.setImageResource(R.drawable.pause_icon);
    }

    private void setVideo(MyMedia media) {
        titleVideo.setText(media.title);
        videoView.setVideoURI(Uri.parse(media.url));
        playPauseButton.setImageResource(R.drawable.play_icon);
    }

    /**
     * Hands the module back with RESULT_OK; FRAG_LIST's PaymentResultLauncher then opens the
     * payment page for it.
     */
    private void subscribe() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("module", module);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
