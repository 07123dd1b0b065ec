// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig.FirebaseRemoteConfig),
// compiled into the app because the real library needs Google's servers. The host or a test
// sets the values with setValue; fetchAndActivate succeeds (true when values were set since the
// last activation) and getString returns them ("" for a key never set).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private static final Map<String, String> values = new HashMap<>();
    private static boolean changed;

    private FirebaseRemoteConfigSettings settings;

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public static void setValue(String key, String value) {
        synchronized (values) {
            values.put(key, value);
            changed = true;
        }
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    public Task<Boolean> fetchAndActivate() {
        synchronized (values) {
            boolean activated = changed;
            changed = false;
            return Tasks.forResult(activated);
        }
    }

    public String getString(String key) {
        synchronized (values) {
            String value = values.get(key);
            return value == null ? "" : value;
        }
    }
}
