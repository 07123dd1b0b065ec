package com.lorrolio.apps.igub2;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.lorrolio.apps.igub2.services.FriendshipRequestSubscriber;
import com.lorrolio.apps.igub2.utils.JSON;
import com.lorrolio.apps.igub2.utils.LocaleHelper;
import com.lorrolio.apps.igub2.utils.SoundPlayer;
import com.lorrolio.apps.igub2.utils.XML;

import org.greenrobot.eventbus.EventBus;

import java.util.UUID;

import io.paperdb.Paper;

/**
 * The Application. It keeps the app-wide objects the screens reach through static getters: the
 * context, the web-service client, the JSON lists, the install's device id and the screen sizes
 * the lists use.
 */
public class App extends Application {

    private static final String PREF_DEVICE_UUID = "id_device_uuid";

    private static App instance;
    private static XML xml;
    private static JSON json;
    private static String device_uuid;
    private static int total_height;
    private static int row_height;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        Paper.init(this);

        // The screen height in px; a list row is at least a tenth of it.
        total_height = getResources().getDisplayMetrics().heightPixels;
        row_height = total_height / 10;

        // Generated once per install and kept in the default preferences.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        device_uuid = settings.getString(PREF_DEVICE_UUID, null);
        if (device_uuid == null) {
            device_uuid = UUID.randomUUID().toString();
            settings.edit().putString(PREF_DEVICE_UUID, device_uuid).apply();
        }

        xml = new XML();

        // Live as long as the app: the answer and grade sounds, and the friend-request notification's buttons.
        EventBus.getDefault().register(new SoundPlayer(this));
        EventBus.getDefault().register(new FriendshipRequestSubscriber(this));
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public static App getApplication() {
        return instance;
    }

    public static XML getXML() {
        return xml;
    }

    public static synchronized JSON getJSON() {
        if (json == null) {
            json = new JSON();
        }
        return json;
    }

    public static String getDevice_uuid() {
        return device_uuid;
    }

    public static int getRowHeight() {
        return row_height;
    }

    public static int getTotal_height() {
        return total_height;
    }
}
