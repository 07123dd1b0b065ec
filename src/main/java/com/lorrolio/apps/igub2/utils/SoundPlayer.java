package com.lorrolio.apps.igub2.utils;

import android.content.Context;
import android.media.MediaPlayer;

import com.lorrolio.apps.igub2.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Plays the sound effects that FRAG_QUESTION and FRAG_C_RESULT ask for through the MessagePlay*
 * events. App registers one instance on EventBus, so it lives as long as the app.
 */
public class SoundPlayer {

    private final Context context;

    public SoundPlayer(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Each sound gets its own MediaPlayer, released when it completes, so sounds may overlap.
     */
    private void play(int resId) {
        MediaPlayer player = MediaPlayer.create(context, resId);
        if (player != null) {
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Utils.MessagePlaySelected event) {
        play(R.raw.select_answer);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Utils.MessagePlayUnselected event) {
        play(R.raw.unselect_answer);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Utils.MessagePlayCorrect event) {
        play(R.raw.correct_answer);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Utils.MessagePlayWrong event) {
        play(R.raw.wrong_answer);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Utils.MessagePlaySuspendido event) {
        play(R.raw.suspendido);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Utils.MessagePlayAprobado event) {
        play(R.raw.aprobado);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Utils.MessagePlayNotable event) {
        play(R.raw.notable);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Utils.MessagePlayExcelente event) {
        play(R.raw.excelente);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Utils.MessagePlayMaximo event) {
        play(R.raw.maximo);
    }
}
