package com.lorrolio.apps.igub2.services;

import android.content.Context;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lorrolio.apps.igub2.App;
import com.lorrolio.apps.igub2.objects.ResponseObject;
import com.lorrolio.apps.igub2.utils.LocaleHelper;
import com.lorrolio.apps.igub2.utils.Utils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Answers a friend request from the buttons of its notification: NotificationReceiver posts
 * FriendshipRequestAccepted / Declined with the requesting user's id and the notification id.
 * App registers one instance on EventBus, so it lives as long as the app.
 */
public class FriendshipRequestSubscriber {

    private static final String TAG = "FriendshipRequestSub";

    private final Context context;

    public FriendshipRequestSubscriber(Context context) {
        this.context = context.getApplicationContext();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Utils.FriendshipRequestAccepted event) {
        answerRequest(event.user_id, event.notification_id, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Utils.FriendshipRequestDeclined event) {
        answerRequest(event.user_id, event.notification_id, false);
    }

    /**
     * The notification goes at once; the request is approved or rejected off the main thread
     * with fresh Firebase tokens.
     */
    private void answerRequest(String user_id, int notification_id, boolean accept) {
        NotificationManagerCompat.from(context).cancel(notification_id);

        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnSuccessListener(result ->
                FirebaseMessaging.getInstance().getToken().addOnSuccessListener(push_token -> {
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    executor.execute(() -> {
                        ResponseObject response;
                        if (accept) {
                            response = App.getXML().approveFriend(Integer.parseInt(user_id), result.getToken(), push_token, LocaleHelper.getLanguage(context));
                        } else {
                            response = App.getXML().rejectFriend(Integer.parseInt(user_id), result.getToken(), push_token, LocaleHelper.getLanguage(context));
                        }
                        Log.e(TAG, (accept ? "approveFriend " : "rejectFriend ") + user_id + " error: " + response.isError());
                    });
                }).addOnFailureListener(e -> Log.e(TAG, "error"))).addOnFailureListener(e -> Log.e(TAG, "error"));
        }
    }
}
