// Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase.messaging),
// compiled into the app because the real library needs Google's servers. A message is built
// from its data map and handed to the app's FirebaseMessagingService.onMessageReceived.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class RemoteMessage {

    /**
     * The sender every stand-in message reports.
     */
    public static final String FROM = "igub2-stand-in";

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(new LinkedHashMap<>(data));
    }

    public String getFrom() {
        return FROM;
    }

    public Map<String, String> getData() {
        return data;
    }
}
