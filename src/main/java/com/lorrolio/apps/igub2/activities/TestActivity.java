/*
 * Runs a timed quiz screen. It takes a serialized Test from the launch extras, shows one question
 * fragment per ViewPager2 page, and counts the remaining time down on a CountDownTimer that drives
 * a clock text and a donut progress bar. The Test, its current position and its remaining millis
 * live in a TestViewModel. Progress flags live in the static DATA holder, are saved in
 * onSaveInstanceState and are read back in onCreate, so dialogs missed while the screen was hidden
 * can be shown in onResume. Completion and time-out dialogs end the screen, returning the Test
 * with RESULT_OK or returning RESULT_CANCELED.
 */
package com.lorrolio.apps.igub2.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.lorrolio.apps.igub2.App;
import com.lorrolio.apps.igub2.R;
import com.lorrolio.apps.igub2.fragments.FRAG_DIALOG;
import com.lorrolio.apps.igub2.fragments.FRAG_DIALOG_2;
import com.lorrolio.apps.igub2.fragments.FRAG_QUESTION;
import com.lorrolio.apps.igub2.objects.InfoApp;
import com.lorrolio.apps.igub2.objects.Test;
import com.lorrolio.apps.igub2.transformers.ZoomOutPageTransformer;
import com.lorrolio.apps.igub2.utils.LocaleHelper;
import com.lorrolio.apps.igub2.utils.Utils;
import com.lorrolio.apps.igub2.viewmodels.TestViewModel;

import io.paperdb.Paper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TestActivity extends AppCompatActivity implements FRAG_DIALOG_2.OnFragmentDialogInteractionListener, FRAG_QUESTION.OnQuestionFragmentInteractionListener, FRAG_DIALOG.OnFragmentDialogInteractionListener {
    private static final String TAG = "TestActivity";

    /**
     * Obtained only when the launch intent has extras; the pager adapter and every timer callback
     * read the Test through it, so it must be set before any page or tick is created.
     */
    private TestViewModel testModel;

    RelativeLayout bg_transp;
    private MediaPlayer player;
    private SurfaceHolder holder;
    private ImageView logo;
    private DonutProgress progressBar;
    private TextView timer, n_question;
    private ViewPager2 mViewPager;
    private SurfaceView video_bg;
    private ImageView image_bg;
    /**
     * Rebuilt from the saved remaining millis whenever the configuration changes, because a
     * cancelled CountDownTimer cannot be resumed.
     */
    private MyCountDownTimer countDownTimer;

    private static final int DELAY_DEBUG_NEXT = 250;
    private static final int DELAY_DEBUG_SELECT = 500;
    private static final boolean IA = false;
    /**
     * Main-looper handler for the delayed auto-advance; it is created at the end of onCreate and
     * is not created on the early-finish paths.
     */
    private Handler handlerNext;
    /**
     * Counts taps on the current question since the last advance; next() resets it.
     */
    private int question_click;

    /**
     * Result of the options screen. A RESULT_OK with extras scrolls the pager to the returned
     * "position", which is 0 when that key is missing.
     */
    ActivityResultLauncher<Intent> MapTestResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result != null && result.getResultCode() == RESULT_OK) {
                    if (result.getData() != null) {
                        if (result.getData().getExtras() != null) {
                            final int position = result.getData().getExtras().getInt("position");
                            mViewPager.setCurrentItem(position, true);
                        }
                    }
                }
            });

    public static String POSITION = "POSITION";
    /**
     * Posts next() again onto the same handler, so removeCallbacks(taskNext) only drops an advance
     * still waiting in its 500 ms delay; once taskNext has run, the next() it posted is not
     * removed by it.
     */
    private final Runnable taskNext = () -> handlerNext.post(this::next);

    /**
     * Delivers app info on the main thread and loads a random background from it; null events are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(InfoApp app) {
        if (app != null) {
            loadBg(app);
        }
    }

    /**
     * Reapplies the system UI flags whenever an immersive-mode message is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Utils.MessageEventImmersive event) {
        FullScreenCall();
    }

    /**
     * Lets other components cancel a pending auto-advance.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Utils.MessageCancelNext event) {
        removeGoToNext();
    }

    private void removeGoToNext() {
        handlerNext.removeCallbacks(taskNext);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Restores the DATA flags, then validates the Test. Every flag is false on a fresh start,
     * because the flags are static and would otherwise keep values from an earlier instance. A
     * missing bundle, missing Test or empty topic_title ends the screen with RESULT_CANCELED
     * before the background or the handler is set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FullScreenCall();
        EventBus.getDefault().register(this);
        setContentView(R.layout.test);
        DATA.isTestStarted =  null != savedInstanceState && savedInstanceState.getBoolean(DATA.STATE_isTestStarted, false);
        DATA.isTestFinished = null != savedInstanceState && savedInstanceState.getBoolean(DATA.STATE_isTestFinished, false);
        DATA.isPendingShowTimeOutAlert = null != savedInstanceState && savedInstanceState.getBoolean(DATA.STATE_isPendingShowTimeOutAlert, false);
        DATA.isPendingCloseTimeOutAlert = null != savedInstanceState && savedInstanceState.getBoolean(DATA.STATE_isPendingCloseTimeOutAlert, false);
        DATA.isPendingCloseTestFinish = null != savedInstanceState && savedInstanceState.getBoolean(DATA.STATE_isPendingCloseTestFinish, false);
        DATA.isPaused = null != savedInstanceState && savedInstanceState.getBoolean(DATA.STATE_isPaused, false);
        setSupportActionBar(findViewById(R.id.toolbar));
        bg_transp = findViewById(R.id.bg_transp);
        TextView title = findViewById(R.id.title);
        logo = findViewById(R.id.logo_image);
        progressBar = findViewById(R.id.progressbar);
        n_question = findViewById(R.id.n_question);
        timer = findViewById(R.id.timer);
        timer.setVisibility(View.GONE);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            testModel = new ViewModelProvider(this).get(TestViewModel.class);
            testModel.setTest((Test) bundle.getSerializable("test"));
            if (testModel.getTest() != null) {
                if (!TextUtils.isEmpty(testModel.getTest().topic_title)) {
                    title.setText(testModel.getTest().topic_title);
                    // Shows the counter as "1 / N" before any page callback fires, where N is the
                    // number of questions.
                    n_question.setText(String.format(Locale.getDefault(), "%d / %d ", 1, testModel.getTest().getQuestions().size()));
                    MyPagerAdapter mSectionsPagerAdapter = new MyPagerAdapter(this, testModel);
                    mViewPager = findViewById(R.id.container);
                    mViewPager.setAdapter(mSectionsPagerAdapter);
                    // Keeps two pages on each side alive, so neighbouring question fragments keep
                    // their state while the user swipes.
                    mViewPager.setOffscreenPageLimit(2);
                    mViewPager.setPageTransformer(new ZoomOutPageTransformer());
                    mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {

                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                            // Any manual or programmatic scroll cancels a pending auto-advance, so
                            // a swipe during the 500 ms delay is not followed by an extra jump.
                            removeGoToNext();
                        }

                        @Override
                        public void onPageSelected(int position) {
                            super.onPageSelected(position);
                            Log.e(TAG, "onPageSelected" );
                            // Keeps the model position in step with the visible page. The counter
                            // shows it 1-based, so page index 2 of 10 reads "3 / 10".
                            testModel.getTest().setPosition(position);
                            n_question.setText(String.format(Locale.getDefault(), "%d / %d", testModel.getTest().getPosition() + 1, testModel.getTest().getQuestions().size()));
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {
                            super.onPageScrollStateChanged(state);
                        }
                    });

                    // Starts from the Test's remaining millis rather than the full time, so a
                    // restored test continues where it stopped; ticks come once per second.
                    countDownTimer = new MyCountDownTimer(testModel.getTest().getMillisUntilFinished(), 1000);
                    Log.e(TAG, "MILLIS TOTAL : " + Integer.parseInt(testModel.getTest().total_time) * 1000);
                    Log.e(TAG, "MILLIS UNITIL: " + testModel.getTest().getMillisUntilFinished());
                    progressBar.setPrefixText("");
                    progressBar.setSuffixText("");
                    // Max is total_time in seconds and progress is the remaining seconds. For
                    // example, total_time "600" with 450000 ms left gives a max of 600 and a
                    // progress of 450.
                    progressBar.setMax(Integer.parseInt(testModel.getTest().total_time));
                    progressBar.setProgress((int) (testModel.getTest().getMillisUntilFinished() / 1000F));
                    Glide.with(this).load(R.drawable.ic_launcher_round_ok).into(logo);
                    // A test restored as already finished keeps its timer stopped.
                    if (!DATA.isTestFinished)
                        startTest();
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                    return;
                }
            } else {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
        } else {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        video_bg = findViewById(R.id.video_bg);
        image_bg = findViewById(R.id.image_bg);
        // Needs testModel, so it must run after the Test has been validated above.
        starVideoOrImage();
        handlerNext = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void onResume() {
        // Set before super.onResume so a timer finishing during resume sees the screen as visible.
        DATA.isVisible = true;
        super.onResume();
        FullScreenCall();
        // A time-out that happened while the screen was hidden leaves the completion dialog open;
        // it is dismissed here. The flag stays set if that dialog is not found yet, and is cleared
        // if the lookup throws.
        if (DATA.isPendingCloseTestFinish) {
            try {
                FRAG_DIALOG_2 dialog = (FRAG_DIALOG_2) getSupportFragmentManager().findFragmentByTag(String.valueOf(Utils.DIALOG.TEST_COMPLETED));
                if (dialog != null) {
                    dialog.dismiss();
                    DATA.isPendingCloseTestFinish = false;
                }
            } catch (Exception e) {
                DATA.isPendingCloseTestFinish = false;
            }
        }
        // Shows the deferred time-out dialog once and records that it is now open, so that
        // answering it clears isPendingCloseTimeOutAlert.
        if (DATA.isPendingShowTimeOutAlert) {
            showMyDialog(Utils.DIALOG.TEST_TIME_OUT);
            DATA.isPendingShowTimeOutAlert = false;
            DATA.isPendingCloseTimeOutAlert = true;
        }
    }

    @Override
    protected void onPause() {
        // While false, a time-out defers its dialog to onResume instead of showing it on a paused
        // activity.
        DATA.isVisible = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Unregistering and cancelling the timer keeps events and ticks from reaching views after
        // destruction; the background video player is released.
        EventBus.getDefault().unregister(this);
        stopTimer();
        if (player != null)
            player.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back only leaves directly once the test is finished; otherwise it asks for confirmation
        // through the completion dialog.
        if (DATA.isTestFinished) {
            super.onBackPressed();
        } else {
            onFinish();
        }
    }

    private void onFinish() {
        showMyDialog(Utils.DIALOG.TEST_COMPLETED);
    }

    /**
     * Formats the remaining time as minutes and seconds, each taken modulo 60, so hours are
     * dropped. For example, 3725000 ms gives 62 − 60 = 2 minutes and 3725 − 3720 = 5 seconds,
     * which reads "02:05".
     */
    public String getTime(long millis) {
        return String.format(Locale.getDefault(),"%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    /**
     * Marks the test as running and starts the countdown unless the play mode has no time limit.
     */
    public void startTest() {
        DATA.isTestStarted = true;
        DATA.isTestFinished = false;
        startTimer();
    }

    /**
     * Records used_time as total_time minus the whole remaining seconds. For example, "600" with
     * 150400 ms left gives 600 − 150 = "150".
     */
    public void finishTest() {
        DATA.isTestStarted = false;
        DATA.isTestFinished = true;
        stopTimer();
        testModel.getTest().used_time = String.valueOf(Integer.parseInt(testModel.getTest().total_time) - (testModel.getTest().getMillisUntilFinished() / 1000));
    }

    /**
     * Called when the countdown reaches zero; used_time is then the full total_time.
     */
    public void finishTestTimeOut() {
        DATA.isTestStarted = false;
        DATA.isTestFinished = true;
        timer.setText(getText(R.string.zero));
        testModel.getTest().used_time = String.valueOf(Integer.valueOf(testModel.getTest().total_time));
        // The time-out dialog replaces an open completion dialog only when the activity is visible
        // and resumed. Otherwise both actions are flagged and carried out in onResume.
        if (DATA.isVisible) {
            try {
                Lifecycle.State currentState = getLifecycle().getCurrentState();
                if (currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                    FRAG_DIALOG_2 dialog = (FRAG_DIALOG_2) getSupportFragmentManager().findFragmentByTag(String.valueOf(Utils.DIALOG.TEST_COMPLETED));
                    if (dialog != null) {
                        dialog.dismiss();
                        DATA.isPendingCloseTestFinish = false;
                    }
                    DATA.isPendingShowTimeOutAlert = false;
                    showMyDialog(Utils.DIALOG.TEST_TIME_OUT);
                } else {
                    // Visible but not yet resumed: only the dialog is deferred, and any completion
                    // dialog is left for the user.
                    DATA.isPendingShowTimeOutAlert = true;
                }
            } catch (Exception e) {
                DATA.isPendingCloseTestFinish = true;
                DATA.isPendingShowTimeOutAlert = true;
            }
        } else {
            // Hidden: onResume will both dismiss the completion dialog and show the time-out
            // dialog.
            DATA.isPendingCloseTestFinish = true;
            DATA.isPendingShowTimeOutAlert = true;
        }
    }

    /**
     * In NO_TIME mode the timer is never started, so neither the clock text nor the progress bar
     * changes.
     */
    public void startTimer() {
        if (Integer.parseInt(testModel.getTest().playmode_id) != Test.MODE.NO_TIME)
        {
            countDownTimer.start();
        }
    }

    /**
     * playmode_id is parsed here too, so it must hold an integer whenever this runs, including
     * from onDestroy.
     */
    public void stopTimer() {
        if (countDownTimer != null && Integer.parseInt(testModel.getTest().playmode_id) != Test.MODE.NO_TIME)
        {
            if (countDownTimer !=null)
                countDownTimer.cancel();
        }
    }

    /**
     * Called by a question fragment after an answer. The last question opens the completion
     * dialog; otherwise, if advancing is allowed, the next page is shown after 500 ms unless a
     * scroll, an event or the options menu cancels it.
     */
    @Override
    public void onQuestionFragmentInteraction(boolean canGoNext, boolean isLast) {
        if (isLast) {
            onFinish();
        } else if (canGoNext) {
            // The delay is cancelled by removeGoToNext, by onPageScrolled, or by the options menu.
            handlerNext.postDelayed(taskNext, 500);
        }
    }

    /**
     * Advances the model first, then scrolls the pager to match; onPageSelected writes the same
     * position back.
     */
    public void next() {
        testModel.getTest().setPosition(testModel.getTest().getPosition() + 1);
        mViewPager.setCurrentItem(testModel.getTest().getPosition(), true);
        question_click = 0;
    }

    /**
     * The info dialog opens on the eleventh tap on the same question. Taps 1 to 10 raise the
     * counter to 10, the next tap sees 10, resets it and shows the question's created_at and
     * updated_at.
     */
    @Override
    public void onQuestionClick() {
        if (question_click == 10) {
            question_click = 0;
            showMyDialog(700, getText(R.string.alert_question_info_title).toString(),
                    String.format(Locale.getDefault(), getText(R.string.alert_question_info_text).toString(),
                            testModel.getTest().getQuestions().get(mViewPager.getCurrentItem()).created_at,
                            testModel.getTest().getQuestions().get(mViewPager.getCurrentItem()).updated_at), true,
                    null,
                    getText(R.string.alert_question_info_ok).toString(), null);
        } else {
            question_click++;
        }
    }

    /**
     * Saves every DATA flag except isVisible, under the short keys that onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(DATA.STATE_isTestStarted, DATA.isTestStarted);
        outState.putBoolean(DATA.STATE_isTestFinished, DATA.isTestFinished);
        outState.putBoolean(DATA.STATE_isPendingShowTimeOutAlert, DATA.isPendingShowTimeOutAlert);
        outState.putBoolean(DATA.STATE_isPendingCloseTimeOutAlert, DATA.isPendingCloseTimeOutAlert);
        outState.putBoolean(DATA.STATE_isPendingCloseTestFinish, DATA.isPendingCloseTestFinish);
        outState.putBoolean(DATA.STATE_isPaused, DATA.isPaused);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Static flags shared by the activity, its timer and its dialogs. They outlive a single
     * instance, which is why onCreate always reassigns them from the saved bundle.
     */
    private static class DATA {
        public final static String STATE_isTestGet = "aa";
        public final static String STATE_isTestStarted = "bb";
        public final static String STATE_isTestFinished = "cc";
        public final static String STATE_isPendingShowTimeOutAlert = "kk";
        public final static String STATE_isPendingCloseTimeOutAlert = "ll";
        public final static String STATE_isPendingCloseTestFinish = "zz";
        public final static String STATE_isPaused = "ww";
        public static boolean isTestStarted;
        public static boolean isTestFinished;
        public static boolean isPendingShowTimeOutAlert;
        public static boolean isPendingCloseTimeOutAlert;
        public static boolean isPendingCloseTestFinish;
        public static boolean isVisible;
        public static boolean isPaused;
    }

    /**
     * Builds one question fragment per Test question. getItemCount reads the list size from the
     * model each time.
     */
    public static class MyPagerAdapter extends FragmentStateAdapter {
        TestViewModel model;

        private MyPagerAdapter(FragmentActivity fa, TestViewModel model) {
            super(fa);
            this.model = model;
        }

        @Override
        public int getItemCount() {
            return model.getTest().getQuestions().size();
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // The last-question flag is true when position is the final index. For example, with
            // 10 questions only position 9 passes true.
            return FRAG_QUESTION.newInstance(Integer.parseInt(model.getTest().module_id), model.getTest().getQuestions().get(position), position, position >= model.getTest().getQuestions().size() - 1, Integer.parseInt(model.getTest().playmode_id));
        }
    }

    /**
     * Inner rather than static so each tick can update the model, the clock text and the progress
     * bar of this activity.
     */
    public class MyCountDownTimer extends CountDownTimer {

        private MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            Log.e(TAG, "MyCountDownTimer creator" );
        }

        @Override
        public void onFinish() {
            progressBar.setProgress(0);
            finishTestTimeOut();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Stores the remaining millis in the model so a configuration change, a finish or a
            // restore continues from the latest tick.
            testModel.getTest().setMillisUntilFinished(millisUntilFinished);
            Log.e(TAG, testModel.getTest().getMillisUntilFinished() + " millis" );
            timer.setText(getTime(testModel.getTest().getMillisUntilFinished()));
            // Moves the bar down one step per tick instead of recomputing it from millis, so it
            // assumes one tick per second; onFinish sets it to 0 at the end.
            progressBar.setProgress(progressBar.getProgress() - 1);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_test, menu);
        return true;
    }

    /**
     * Home behaves like back; the options entry opens the options screen with the Test and current
     * position, and the finish entry asks for confirmation.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (id == R.id.action_search) {
            // A pending auto-advance is cancelled so the pager does not move while the options
            // screen decides the position.
            handlerNext.removeCallbacks(taskNext);
            Intent intent = new Intent(this, TestOptionsFloatingActivity.class);
            Bundle mBundle = new Bundle();
            mBundle.putInt("from", 36);
            mBundle.putSerializable("test", testModel.getTest());
            mBundle.putInt("my_position", testModel.getTest().getPosition());
            intent.putExtras(mBundle);
            MapTestResultLauncher.launch(intent);
            return true;
        }
        if (id == R.id.action_finish) {
            showMyDialog(Utils.DIALOG.TEST_COMPLETED);
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Landscape always lays out under the status bar. Portrait uses full sticky immersive mode
     * when the "id_immersive" preference is on. Any other orientation leaves the flags untouched.
     */
    public void FullScreenCall() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("id_immersive", false)) {
                int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }
    }

    /**
     * Each dialog cannot be cancelled and is tagged with its type as text, which is how the
     * TEST_COMPLETED dialog is found later for dismissal.
     */
    public void showMyDialog(int type) {
        FRAG_DIALOG_2 dialog = FRAG_DIALOG_2.newInstance(type);
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), String.valueOf(type));
    }

    /**
     * Generic dialog with optional input and items that reports back to this activity; it is used
     * here for the question info popup.
     */
    public void showMyDialog(int type, String title, String message, boolean hasInputText, ArrayList<String> items, String positive, String negative) {
        //Show Dialog Fragment//
        FRAG_DIALOG dialog = FRAG_DIALOG.newInstance(type, title, message, hasInputText, items, positive, negative);
        dialog.setCancelable(false);
        dialog.setListener(this);
        dialog.show(getSupportFragmentManager(), String.valueOf(type));
    }

    /**
     * A confirmed completion stops the clock, records the used time and shows the finished dialog.
     * Confirming the time-out or finished dialog returns the Test with RESULT_OK and closes the
     * screen.
     */
    @Override
    public void onDialogPositiveClick(int type) {
        Log.e("Positive", type + ",");
        FullScreenCall();
        switch (type) {
            case Utils.DIALOG.TEST_COMPLETED: {
                finishTest();
                showInterstitial();
                showMyDialog(Utils.DIALOG.TEST_FINISHED);
                break;
            }
            case Utils.DIALOG.TEST_TIME_OUT: {
                DATA.isPendingCloseTimeOutAlert = false;
                Intent mIntent = new Intent();
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("test", testModel.getTest());
                mIntent.putExtras(mBundle);
                setResult(RESULT_OK, mIntent);
                finish();
                break;
            }
            case Utils.DIALOG.TEST_FINISHED: {
                Intent mIntent = new Intent();
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("test", testModel.getTest());
                mIntent.putExtras(mBundle);
                setResult(RESULT_OK, mIntent);
                finish();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Declining the time-out or finished dialog closes the screen with RESULT_CANCELED, so the
     * caller gets no Test.
     */
    @Override
    public void onDialogNegativeClick(int type) {
        Log.e("Negative", type + ",");
        FullScreenCall();
        switch (type) {
            case Utils.DIALOG.TEST_TIME_OUT: {
                DATA.isPendingCloseTimeOutAlert = false;
                setResult(RESULT_CANCELED);
                finish();
                break;
            }
            case Utils.DIALOG.TEST_FINISHED: {
                setResult(RESULT_CANCELED);
                finish();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onDialogNeutralClick(int type) {
        FullScreenCall();
    }

    @Override
    public void onDialogItemClick(int type, int selecteditem) {
        FullScreenCall();
    }

    @Override
    public void onDialogInputClick(int type, String title, String feedback) {
        FullScreenCall();
    }

    /**
     * Attaches the player to the video surface once the surface exists, since a MediaPlayer cannot
     * draw before that.
     */
    private class MyCallBack implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            player.setDisplay(surfaceHolder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

        }
    }

    /**
     * Chooses the background. Every module except "96" gets a random image from the cached
     * InfoApp, or starts Utils.GetApp when nothing is cached. Module "96" plays a looping raw
     * video on the SurfaceView.
     */
    private void starVideoOrImage() {
        if (!testModel.getTest().module_id.equals("96")) {
            InfoApp app = Paper.book().read("InfoApp", null);
            if (app == null) {
                (new Utils.GetApp(this, true)).execute();
            } else {
                loadBg(app);
            }
        } else {
            player = new MediaPlayer();
            try {
                player.setDataSource(this, Uri.parse("android.resource://com.lorrolio.apps.iopos.igc/raw/2131886082"));
                holder = video_bg.getHolder();
                holder.addCallback(new MyCallBack());
                player.prepare();
                player.setOnPreparedListener(mp -> {
                    // aspect ratio = videoRatio / screenRatio
                    float aspectRatio = ((float) player.getVideoWidth() / (float) player.getVideoHeight()) / ((float) video_bg.getWidth() / (float) video_bg.getHeight());
                    // The ratio compares the video's shape with the view's. For example, a
                    // 1920×1080 video (1.78) in a 1080×1920 view (0.5625) gives about 3.16, so the
                    // view is stretched by 3.16 in X to fill it while cropping the sides; a ratio
                    // below 1 scales Y by 1 / ratio instead.
                    if (aspectRatio >= 1) {
                        video_bg.setScaleX(aspectRatio);
                    } else {
                        try {
                            video_bg.setScaleY(1 / aspectRatio);
                        } catch (Exception e) {
                            Log.e(TAG, e.getLocalizedMessage());
                        }
                    }
                    player.start();
                    player.setLooping(true);
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancels the running timer and, if the test is running, starts a new one from the last saved
     * remaining millis, so no time is lost or counted twice.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        stopTimer();
        super.onConfigurationChanged(newConfig);
        if (DATA.isTestStarted) {
            countDownTimer = new MyCountDownTimer(testModel.getTest().getMillisUntilFinished(), 1000);
            startTimer();
        }
    }

    /**
     * Picks one background at random, cross-fades it in over 750 ms and center-crops it; an empty
     * or null list leaves the current background.
     */
    private void loadBg(InfoApp app) {
        if (app.getBgs() != null && app.getBgs().size() > 0) {
            Glide.with(this).load(app.getBgs().get(new Random().nextInt(app.getBgs().size())))
                    .transition(DrawableTransitionOptions.withCrossFade(750))
                    .apply(RequestOptions.centerCropTransform())
                    .listener(new RequestListener<Drawable>() {
                        // Both listener methods return false, so Glide still handles failure and
                        // display itself.
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    }).into(image_bg);
        }
    }

    private void loadInterstitial() {
        boolean isReview = Paper.book().read("reviewing_version").equals("1.1.0");
        if (!isReview) {
            boolean premium = PreferenceManager.getDefaultSharedPreferences(App.getContext()).getBoolean("id_plus", false);
        }
    }

    private void showBanner() {

    }

    private void showInterstitial() {

    }
}
