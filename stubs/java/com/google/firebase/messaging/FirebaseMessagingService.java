// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService
// (com.google.firebase.messaging), compiled into the app because the real library needs
// Google's servers. Nothing arrives by itself: a message is delivered by calling the app's
// service, onMessageReceived(new RemoteMessage(dataMap)), and a new token by onNewToken(token).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
