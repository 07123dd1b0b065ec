/*
 * Landing screen for a push notification, driven by intent extras for type, campaign, title,
 * message, button text and URL. A "link" type opens the URL in another app at once and finishes.
 * Any other type shows the texts with entry animations. When the campaign is non-empty, the open
 * is reported to the backend when the screen starts, and every tap on the main button reports a
 * click. Each report fetches a refreshed Firebase ID token and then the messaging token, calls the
 * backend on a one-off background thread, and logs the result code on the main thread. The main
 * button then opens the URL, or just closes the screen when there is none.
 */
package com.lorrolio.apps.igub2.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lorrolio.apps.igub2.App;
import com.lorrolio.apps.igub2.R;
import com.lorrolio.apps.igub2.utils.LocaleHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FriendshipNotificationActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "FriendNotiAct";
    private MaterialTextView title_text, subtitle;
    private MaterialButton button_enter;
    private RelativeLayout content_close;
    /**
     * Four state sets for the button ripple; ColorStateList picks the first set that matches the
     * view state.
     */
    private static final int[][] states = new int[][]{
            new int[]{android.R.attr.state_enabled},
            new int[]{-android.R.attr.state_enabled},
            new int[]{-android.R.attr.state_checked},
            new int[]{android.R.attr.state_pressed}
    };
    /**
     * Filled from the launching intent's extras in onCreate; campaign and link_url are read again
     * by setClick and onClick.
     */
    private String type, title, big_message, button_text, link_url, campaign;
    /**
     * Set true in onResume and false in onPause.
     */
    private boolean isVisible = false;


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FullScreenCall();
        setContentView(R.layout.activity_friendship_notification);

        title_text = findViewById(R.id.title_text);
        subtitle = findViewById(R.id.subtitle);
        button_enter = findViewById(R.id.enter);
        content_close = findViewById(R.id.content_close);

        button_enter.setOnClickListener(this);
        content_close.setOnClickListener(this);


        // The same accent color for every state, so the ripple looks identical whatever state
        // matches.
        final int[] colors = new int[]{
                ContextCompat.getColor(this, R.color.colorAccent),
                ContextCompat.getColor(this, R.color.colorAccent),
                ContextCompat.getColor(this, R.color.colorAccent),
                ContextCompat.getColor(this, R.color.colorAccent)
        };

        button_enter.setRippleColor(new ColorStateList(states, colors));

        try{
            Bundle bundle = getIntent().getExtras();
            if(bundle!=null){
                type = bundle.getString("type");
                campaign = bundle.getString("campaign");
                title = bundle.getString("title");
                big_message = bundle.getString("big_message");
                button_text = bundle.getString("button");
                link_url = bundle.getString("url");

                // An open is reported only for notifications that carry a campaign id.
                if(!TextUtils.isEmpty(campaign)){
                    setOpen();
                }

                // A missing "type" extra throws here, and the catch below finishes the activity.
                if (type.equals("link")) {

                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link_url)));
                    finish();
                }

                // Reached for any type other than "link"; missing extras show as empty text.
                title_text.setText(title);
                subtitle.setText(big_message);
                button_enter.setText(button_text);

                animateElements();

                title_text.setOnClickListener(v -> {


                });

            }else{
                // Without extras there is nothing to show, so the screen closes at once.
                finish();
            }
        }catch (Exception e){
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Reports that the campaign notification was opened. The chain waits for a force-refreshed ID
     * token, then the messaging token, then makes the blocking backend call off the main thread. A
     * failure at either token step is only logged and nothing is sent.
     */
    private void setOpen(){
        if(FirebaseAuth.getInstance().getCurrentUser()!=null){
            FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnSuccessListener(
                    data -> FirebaseMessaging.getInstance().getToken().addOnSuccessListener(fcm -> {

                        // A new single-thread executor per call runs the network request. shutdown
                        // after execute still lets that queued task finish and then ends the
                        // thread.
                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        Handler handler = new Handler(Looper.getMainLooper());
                        executor.execute(() -> {
                            int result_code = App.getXML().notificationSetOpen(campaign,data.getToken(),fcm, LocaleHelper.getLanguage(this));
                            // The result code is posted back to the main looper and only logged.
                            handler.post(() -> Log.e(TAG,"result_code: "+result_code));
                        });
                        executor.shutdown();

                    }).addOnFailureListener(e -> Log.e(TAG,"result_code: "+"error"))).addOnFailureListener(e -> Log.e(TAG,"result_code: "+"error"));

        }
    }

    /**
     * Same token chain as setOpen, but it reports a click on the campaign through
     * notificationSetClick.
     */
    private void setClick(){
        if(FirebaseAuth.getInstance().getCurrentUser()!=null){
            FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnSuccessListener(
                    data -> FirebaseMessaging.getInstance().getToken().addOnSuccessListener(fcm -> {

                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        Handler handler = new Handler(Looper.getMainLooper());
                        executor.execute(() -> {
                            int result_code = App.getXML().notificationSetClick(campaign,data.getToken(),fcm, LocaleHelper.getLanguage(this));
                            handler.post(() -> Log.e(TAG,"result_code: "+result_code));
                        });
                        executor.shutdown();

                    }).addOnFailureListener(e -> Log.e(TAG,"result_code: "+"error"))).addOnFailureListener(e -> Log.e(TAG,"result_code: "+"error"));

        }
    }

    /**
     * The title and message slide in from the left, the button from the bottom and the close area
     * from the top.
     */
    private void animateElements(){

        Animation enter_from_left_animation = AnimationUtils.loadAnimation(App.getContext(), R.anim.enter_from_left_fade);
        Animation enter_from_bottom_animation = AnimationUtils.loadAnimation(App.getContext(), R.anim.enter_from_bottom_fade);
        Animation enter_from_top_animation = AnimationUtils.loadAnimation(App.getContext(), R.anim.enter_from_top_fade);

        title_text.startAnimation(enter_from_left_animation);
        subtitle.startAnimation(enter_from_left_animation);
        button_enter.startAnimation(enter_from_bottom_animation);
        content_close.startAnimation(enter_from_top_animation);

    }

    /**
     * Shows the progress overlay with a fade-in; hideProgressDialog removes it without animation.
     */
    public void showProgressDialog() {
        Animation fade_in_animation = AnimationUtils.loadAnimation(App.getContext(), R.anim.fade_in);
        findViewById(R.id.progress_overlay).setVisibility(View.VISIBLE);
        findViewById(R.id.progress_overlay).startAnimation(fade_in_animation);
    }

    public void hideProgressDialog() {
        findViewById(R.id.progress_overlay).setVisibility(View.GONE);

    }


    @Override
    protected void onResume() {
        super.onResume();
        FullScreenCall();
        this.isVisible = true;
    }

    /**
     * Called when the activity is going into the background.
     */
    @Override
    protected void onPause() {
        this.isVisible = false;
        super.onPause();
    }

    /**
     * The final call you receive before your activity is destroyed.
     * This can happen either because the activity is finishing (someone
     * called Activity.finish() on it, or because the system is temporarily destroying this instance
     * of the activity to save space. You can distinguish between these two scenarios with the
     * isFinishing() method.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.enter) {
            // The click is reported before leaving, whether or not there is a URL to open.
            setClick();
            if(TextUtils.isEmpty(link_url)){
                finish();
            }else {

                // If no app can open the URL, startActivity throws, and the catch still closes the
                // screen.
                try{
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link_url)));

                    finish();
                }catch (Exception e){
                    e.printStackTrace();
                    finish();
                }
            }

        } else if (i == R.id.content_close) {
            finish();
        }
    }

    /**
     * Android calls this only for configuration changes the activity handles itself; it shows a
     * short toast naming the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Toast.makeText(this, "landscape", Toast.LENGTH_SHORT).show();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Toast.makeText(this, "portrait", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Same system-bar rule as the corrections screen: full immersive mode when "id_immersive" is
     * on, otherwise layout-fullscreen only.
     */
    public void FullScreenCall() {
        // Hide the nav bar and status bar when immersive mode is enabled
        if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("id_immersive",false)){
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

    }

}
