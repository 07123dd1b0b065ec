/*
 * Static pass-through helpers, each forwarding straight to one Android framework call: building a
 * notification channel, starting a foreground service from an activity, creating an audio focus
 * request builder and looking up a system service from MusicService.
 */
package com.lorrolio.apps.igub2.utils;

import android.app.NotificationChannel;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioFocusRequest;

import androidx.fragment.app.FragmentActivity;

import com.lorrolio.apps.igub2.services.MusicService;

/**
 * Thin static wrappers around newer platform API calls.
 */
public final class PlatformApi {

    public static NotificationChannel createNotificationChannel(
            String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    public static ComponentName startForegroundService(FragmentActivity fragmentActivity, Intent serviceIntent) {
        // Returns the component of the started service, or null when no such service exists.
        return fragmentActivity.startForegroundService(serviceIntent);
    }

    /**
     * Audio focus
     *
     * @param focusGain
     * @return
     */
    public static AudioFocusRequest.Builder audioFocusRequestBuilder(int focusGain) {
        return new AudioFocusRequest.Builder(focusGain);
    }

    public static Object getSystemService(MusicService service, Class serviceClass) {
        // serviceClass is a raw Class, so the caller must cast the returned object to the manager
        // type it expects.
        return service.getSystemService(serviceClass);
    }

    public static void noOp() {
    }

}
