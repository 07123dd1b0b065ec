// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging.FirebaseMessaging),
// compiled into the app because the real library needs Google's servers. getToken hands out a
// device token "fcm-<random>" made once per install and kept in the app's SharedPreferences.
package com.google.firebase.messaging;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private static final String PREFS = "firebase_messaging_stand_in";
    private static final String KEY_TOKEN = "token";

    /**
     * Used only when no application is running (plain JVM), so the token lasts for the process.
     */
    private String processToken;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        return Tasks.forResult(token());
    }

    private synchronized String token() {
        Application application = currentApplication();
        if (application == null) {
            if (processToken == null) {
                processToken = newToken();
            }
            return processToken;
        }
        SharedPreferences prefs = application.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = newToken();
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }

    private static String newToken() {
        return "fcm-" + UUID.randomUUID();
    }

    /**
     * The real library finds the application through its own content provider; this stand-in
     * asks the framework for the running application instead.
     */
    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
