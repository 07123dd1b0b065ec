/*
 * Turns incoming Firebase Cloud Messaging data messages into system notifications, and re-sends
 * the user's registration when the push token changes. onMessageReceived reads the payload's
 * "type" key, checks that each kind has its required keys, and hands the values to one send*
 * method. Each send* method builds a NotificationCompat notification on channel "ch_1" and posts
 * it through getNotificationManagerService, which creates the manager and, on API 26+, the channel
 * on first use. Notification ids come from getRequestCode and also serve as PendingIntent request
 * codes. The title, message and type fields are shared state: handlers overwrite them, and the
 * friendship-request builder reads the type stored by onMessageReceived.
 */
package com.lorrolio.apps.igub2.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lorrolio.apps.igub2.App;
import com.lorrolio.apps.igub2.R;
import com.lorrolio.apps.igub2.activities.FriendshipNotificationActivity;
import com.lorrolio.apps.igub2.utils.LocaleHelper;
import com.lorrolio.apps.igub2.utils.Utils;

import java.util.Locale;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

/**
 * The messaging framework creates this service and invokes its callbacks. The instance fields
 * below keep their values between callbacks for as long as this instance lives.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFMS";

    /**
     * Several builders overwrite these before using them as notification text, so they hold the
     * last text shown. In sendInfoNotification and sendLinkNotification, parameters with the same
     * names shadow them, and those paths leave the fields untouched.
     */
    String title = "";
    String message = "";

    /**
     * Written by onMessageReceived from the payload's "type" value and read later by
     * sendFriendshipRequestReceivedNotification for its activity extra. A message without a "type"
     * key leaves the previous value in place.
     */
    String type = "";

    /**
     * Acts only while a Firebase user is signed in; otherwise the new token is not sent anywhere
     * from here. The work is a chain of three async steps, and a failure in any of them stops the
     * chain silently.
     */
    @Override
    public void onNewToken(String token) {
        // Update push notification token
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            // The ID token is force-refreshed (true), so the server receives a current one. The
            // FCM token sent is then fetched from FirebaseMessaging in the nested listener.
            FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnSuccessListener(result ->
                FirebaseMessaging.getInstance().getToken().addOnSuccessListener(fcmToken -> Executors.newSingleThreadExecutor().execute(() -> {
                    try {
                        // This runs on a fresh single-thread executor because Play services Task
                        // success listeners run on the main thread by default. Exceptions are
                        // printed and dropped, so a failed update is not retried here.
                        App.getXML().getUser(result.getToken(), fcmToken, LocaleHelper.getLanguage(this));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                })));
        }
    }

    /**
     * The Notification Manager
     */
    protected NotificationManager mNotificationManager;

    /**
     * The Notification Handler
     */
    protected NotificationManager getNotificationManagerService() {

        // Lazy setup: the first call fetches the system service and registers the channel, and
        // later calls return the cached manager. Every builder posts through this method, so the
        // channel exists before any notification using "ch_1" is shown.
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Notification channels exist only from API 26. Below that, NotificationCompat ignores
            // the channel id. Registering an id that already exists does not reset the channel's
            // importance the user may have changed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel("ch_1",
                        getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
        }

        return mNotificationManager;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Logs at error level so payloads show in logcat under any filter.
        Log.e(TAG, "From: " + remoteMessage.getFrom());
        Log.e(TAG, "Message: " + remoteMessage.getFrom());
        Log.e(TAG, remoteMessage.getData().toString());

        // An empty data map, such as a notification-only message, produces no notification from
        // this method.
        if (remoteMessage.getData().size() > 0) {
            Log.e(TAG, "Message data payload: " + remoteMessage.getData());
            if (remoteMessage.getData().containsKey("type")) {
                // Stored in the field rather than a local, because the friendship-request builder
                // reads it later.
                type = remoteMessage.getData().get("type");

                // An empty or unrecognised type value falls through every branch below and shows
                // nothing.
                if (!TextUtils.isEmpty(type)) {
                    if (Objects.equals(type, "welcome")) {
                        sendWelcomeNotification();
                    } else if (Objects.equals(type, "cancel")) {
                        cancelNotifications();
                    } else if (Objects.equals(type, "purchase")) {

                        // The middle test requires a non-empty title, which implies the first
                        // test's key is present, so in effect the old-style path runs when a
                        // "title" key exists or "body" is non-empty. Example: {type: purchase,
                        // module: Pro, expiration: 1700000000} has neither, so it reaches the
                        // module/expiration branch.
                        if (remoteMessage.getData().containsKey("title")
                                || (!TextUtils.isEmpty(remoteMessage.getData().get("title")) && remoteMessage.getData().containsKey("body"))
                                || !TextUtils.isEmpty(remoteMessage.getData().get("body"))) {
                            sendPurchaseNotificationOld(remoteMessage.getData().get("title"), remoteMessage.getData().get("body"));
                        } else if (remoteMessage.getData().containsKey("module") && !TextUtils.isEmpty(remoteMessage.getData().get("module")) &&
                                remoteMessage.getData().containsKey("expiration") && !TextUtils.isEmpty(remoteMessage.getData().get("expiration"))) {
                            // Both values are already checked non-empty here, but expiration must
                            // also parse as a long in sendPurchaseNotification.
                            sendPurchaseNotification(remoteMessage.getData().get("module"), remoteMessage.getData().get("expiration"));
                        }
                    } else if (Objects.equals(type, "link")) {

                        // Title, message and url are required; campaign and image are optional and
                        // may be passed as null.
                        if (remoteMessage.getData().containsKey("title") && !TextUtils.isEmpty(remoteMessage.getData().get("title"))
                                && remoteMessage.getData().containsKey("message") && !TextUtils.isEmpty(remoteMessage.getData().get("message"))
                                && remoteMessage.getData().containsKey("url") && !TextUtils.isEmpty(remoteMessage.getData().get("url"))) {
                            sendLinkNotification(remoteMessage.getData().get("campaign"), remoteMessage.getData().get("title"),
                                    remoteMessage.getData().get("message"), remoteMessage.getData().get("url"),
                                    remoteMessage.getData().get("image"));
                        }
                    } else if (Objects.equals(type, "info")) {

                        // Only title, message, big_message and button are required; the media
                        // fields, campaign and url may be null.
                        if (remoteMessage.getData().containsKey("title") && !TextUtils.isEmpty(remoteMessage.getData().get("title"))
                                && remoteMessage.getData().containsKey("message") && !TextUtils.isEmpty(remoteMessage.getData().get("message"))
                                && remoteMessage.getData().containsKey("big_message") && !TextUtils.isEmpty(remoteMessage.getData().get("big_message"))
                                && remoteMessage.getData().containsKey("button") && !TextUtils.isEmpty(remoteMessage.getData().get("button"))) {
                            sendInfoNotification(remoteMessage.getData().get("campaign"), remoteMessage.getData().get("title"),
                                    remoteMessage.getData().get("message"), remoteMessage.getData().get("big_message"),
                                    remoteMessage.getData().get("button"), remoteMessage.getData().get("horizontal_image"),
                                    remoteMessage.getData().get("vertical_image"), remoteMessage.getData().get("horizontal_video"),
                                    remoteMessage.getData().get("vertical_video"), remoteMessage.getData().get("audio"),
                                    remoteMessage.getData().get("url"));
                        }
                    } else if (Objects.equals(type, "friendship-request-received") && !TextUtils.isEmpty(remoteMessage.getData().get("user_id"))) {
                        // Reached only with a non-empty user_id. Without one, the chain continues
                        // to the approved test, which cannot match this type, so nothing is shown.
                        sendFriendshipRequestReceivedNotification(remoteMessage.getData().get("user_id"));
                    } else if (Objects.equals(type, "friendship-request-approved")) {
                        // Needs no extra payload keys.
                        sendFriendshipRequestApprovedNotification();
                    }
                }
            } else {

                // Messages with no "type" key use the legacy layout: only "message" is required,
                // so the title may be null.
                if (remoteMessage.getData().containsKey("message")) {
                    sendPurchaseNotificationOld(remoteMessage.getData().get("title"), remoteMessage.getData().get("message"));
                }
            }
        }
    }

    /**
     * Builds a notification that opens FriendshipNotificationActivity with the info fields as
     * extras. The short message is shown in the notification but not passed as an extra. If a
     * picture URL is available, the image is loaded with Glide and the notification is posted from
     * its callback, so this method returns before posting. Either way the same id and
     * PendingIntent are used.
     */
    private void sendInfoNotification(String campaign, String title, String message, String big_message, String button,
                                      String horizontal_image, String vertical_image, String horizontal_video,
                                      String vertical_video, String audio, String url) {

        // From API 31 every PendingIntent must declare its mutability, so FLAG_IMMUTABLE is added
        // there. FLAG_UPDATE_CURRENT refreshes extras when a matching PendingIntent already
        // exists.
        int pendingIntentFlag = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? (PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE) : PendingIntent.FLAG_UPDATE_CURRENT;

        // On API 26+ the channel's sound is used; setSound only affects older releases.
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Intent intent = new Intent(MyFirebaseMessagingService.this, FriendshipNotificationActivity.class);
        // Starting an activity from a service context requires NEW_TASK, and CLEAR_TASK (which
        // only works with NEW_TASK) makes the opened activity the task's root.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("type", "info");
        intent.putExtra("campaign", campaign);
        intent.putExtra("title", title);
        intent.putExtra("big_message", big_message);
        intent.putExtra("button", button);
        intent.putExtra("horizontal_image", horizontal_image);
        intent.putExtra("vertical_image", vertical_image);
        intent.putExtra("horizontal_video", horizontal_video);
        intent.putExtra("vertical_video", vertical_video);
        intent.putExtra("audio", audio);
        intent.putExtra("url", url);
        // Extras do not count when intents are matched, so each notification's own id is the
        // request code: with FLAG_UPDATE_CURRENT a shared code would let a newer notification
        // replace the extras behind an older one.
        int notification_id = getRequestCode();
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notification_id, intent, pendingIntentFlag);

        String tempUrl = "";

        // The vertical image wins when both are present. Example: vertical empty, horizontal
        // "h.jpg" gives tempUrl "h.jpg"; vertical "v.jpg" and horizontal "h.jpg" give "v.jpg".
        if (TextUtils.isEmpty(vertical_image)) {
            if (!TextUtils.isEmpty(horizontal_image)) {
                tempUrl = horizontal_image;
            }
        } else {
            tempUrl = vertical_image;
        }

        // With no picture the notification is posted right away with the launcher icon as the
        // large icon.
        if (TextUtils.isEmpty(tempUrl)) {
            Notification notification = new NotificationCompat.Builder(MyFirebaseMessagingService.this, "ch_1")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setVibrate(new long[] { 500 })
                    .setContentIntent(pendingIntent)
                    .build();

            getNotificationManagerService().notify(notification_id, notification);
        } else {

            // Glide loads asynchronously and calls this target back on the main thread. The
            // callbacks capture notification_id, pendingIntent, title, message and the sound URI,
            // so all outcomes post under the same id.
            Glide.with(MyFirebaseMessagingService.this).asBitmap().load(tempUrl)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {

                            // asBitmap decodes any image, an animated one included, to a Bitmap.
                            Bitmap largeIconBitmap = resource;

                            Notification notification;

                            // Only API 31+ gets showBigPictureWhenCollapsed, so the picture also
                            // appears in the collapsed view there. Otherwise the two builds are
                            // the same.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                notification = new NotificationCompat.Builder(MyFirebaseMessagingService.this, "ch_1")
                                        .setSmallIcon(R.mipmap.ic_launcher)
                                        .setLargeIcon(largeIconBitmap)
                                        .setContentTitle(title)
                                        .setContentText(message)
                                        .setAutoCancel(true)
                                        .setSound(defaultSoundUri)
                                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                                        .setVibrate(new long[]{500})
                                        .setStyle(new NotificationCompat.BigPictureStyle()
                                                .showBigPictureWhenCollapsed(true)
                                                .bigPicture(largeIconBitmap)
                                                .bigLargeIcon(largeIconBitmap))
                                        .setContentIntent(pendingIntent)
                                        .build();

                            } else {
                                notification = new NotificationCompat.Builder(MyFirebaseMessagingService.this, "ch_1")
                                        .setSmallIcon(R.mipmap.ic_launcher)
                                        .setLargeIcon(largeIconBitmap)
                                        .setContentTitle(title)
                                        .setContentText(message)
                                        .setAutoCancel(true)
                                        .setSound(defaultSoundUri)
                                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                                        .setVibrate(new long[]{500})
                                        .setStyle(new NotificationCompat.BigPictureStyle()
                                                .bigPicture(largeIconBitmap)
                                                .bigLargeIcon(largeIconBitmap))
                                        .setContentIntent(pendingIntent)
                                        .build();
                            }

                            // Posted only after the image arrives; until then the user sees
                            // nothing for this message.
                            getNotificationManagerService().notify(notification_id, notification);
                        }

                        // No view displays the bitmap, so there is nothing to clear.
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }

                        // If the image fails to load, a notification is still posted, using the
                        // same text, id and tap action as the no-image path.
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);

                            Notification notification = new NotificationCompat.Builder(MyFirebaseMessagingService.this, "ch_1")
                                    .setSmallIcon(R.mipmap.ic_launcher)
                                    .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                                            R.mipmap.ic_launcher))
                                    .setContentTitle(title)
                                    .setContentText(message)
                                    .setAutoCancel(true)
                                    .setSound(defaultSoundUri)
                                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                                    .setVibrate(new long[] { 500 })
                                    .setContentIntent(pendingIntent)
                                    .build();

                            getNotificationManagerService().notify(notification_id, notification);
                        }
                    });
        }
    }

    /**
     * Same pattern as sendInfoNotification, but the activity receives only type, campaign and url.
     * The single optional image serves as both the large icon and the big picture.
     */
    private void sendLinkNotification(String campaign, String title, String message, String url, String image) {

        int pendingIntentFlag = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? (PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE) : PendingIntent.FLAG_UPDATE_CURRENT;

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Intent intent = new Intent(MyFirebaseMessagingService.this, FriendshipNotificationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("type", "link");
        intent.putExtra("campaign", campaign);
        intent.putExtra("url", url);
        // Its own id as request code, as in sendInfoNotification.
        int notification_id = getRequestCode();
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notification_id, intent, pendingIntentFlag);

        // No image: post at once with the launcher icon.
        if (TextUtils.isEmpty(image)) {
            Notification notification = new NotificationCompat.Builder(MyFirebaseMessagingService.this, "ch_1")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                            R.mipmap.ic_launcher))
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setVibrate(new long[] { 500 })
                    .setContentIntent(pendingIntent)
                    .build();

            getNotificationManagerService().notify(notification_id, notification);
        } else {

            // Asynchronous load; the notification appears only from one of the callbacks below.
            Glide.with(MyFirebaseMessagingService.this).asBitmap().load(image)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {

                            Bitmap largeIconBitmap = resource;

                            Notification notification;

                            // Collapsed-view picture only on API 31+, as in the info path.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                notification = new NotificationCompat.Builder(MyFirebaseMessagingService.this, "ch_1")
                                        .setSmallIcon(R.mipmap.ic_launcher)
                                        .setLargeIcon(largeIconBitmap)
                                        .setContentTitle(title)
                                        .setContentText(message)
                                        .setAutoCancel(true)
                                        .setSound(defaultSoundUri)
                                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                                        .setVibrate(new long[]{500})
                                        .setStyle(new NotificationCompat.BigPictureStyle()
                                                .showBigPictureWhenCollapsed(true)
                                                .bigPicture(largeIconBitmap)
                                                .bigLargeIcon(largeIconBitmap))
                                        .setContentIntent(pendingIntent)
                                        .build();
                            } else {
                                notification = new NotificationCompat.Builder(MyFirebaseMessagingService.this, "ch_1")
                                        .setSmallIcon(R.mipmap.ic_launcher)
                                        .setLargeIcon(largeIconBitmap)
                                        .setContentTitle(title)
                                        .setContentText(message)
                                        .setAutoCancel(true)
                                        .setSound(defaultSoundUri)
                                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                                        .setVibrate(new long[]{500})
                                        .setStyle(new NotificationCompat.BigPictureStyle()
                                                .bigPicture(largeIconBitmap)
                                                .bigLargeIcon(largeIconBitmap))
                                        .setContentIntent(pendingIntent)
                                        .build();
                            }
                            // Uses the id chosen before the load, matching the PendingIntent's
                            // request code.
                            getNotificationManagerService().notify(notification_id, notification);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }

                        // Falls back to a plain notification so a bad image URL does not suppress
                        // the message.
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);

                            Notification notification = new NotificationCompat.Builder(MyFirebaseMessagingService.this, "ch_1")
                                    .setSmallIcon(R.mipmap.ic_launcher)
                                    .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                                            R.mipmap.ic_launcher))
                                    .setContentTitle(title)
                                    .setContentText(message)
                                    .setAutoCancel(true)
                                    .setSound(defaultSoundUri)
                                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                                    .setVibrate(new long[] { 500 })
                                    .setContentIntent(pendingIntent)
                                    .build();

                            getNotificationManagerService().notify(notification_id, notification);
                        }
                    });
        }
    }

    /**
     * Expiration is read as seconds since the epoch and scaled to milliseconds before formatting.
     * Example: "1700000000" becomes 1700000000000 handed to Utils.format. The notification has no
     * content intent, so tapping it only dismisses it because of auto-cancel.
     */
    private void sendPurchaseNotification(String module, String expiration) {

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Fills the module name into the localized title pattern.
        title = String.format(Locale.getDefault(), getString(R.string.noti_title_purchased), module);
        // Long.parseLong throws NumberFormatException for non-numeric text. That is not caught
        // here, so neither the notification nor the purchase event is produced for such a message.
        message = String.format(Locale.getDefault(), getString(R.string.noti_message_purchased),
                Utils.format.format(Long.parseLong(expiration) * 1000L));

        Notification notification = new NotificationCompat.Builder(MyFirebaseMessagingService.this, "ch_1")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                        R.mipmap.ic_launcher))
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVibrate(new long[] { 500 })
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .build();

        // A fresh random id each time, so purchase notifications stack instead of replacing each
        // other.
        getNotificationManagerService().notify(getRequestCode(), notification);

        // Posted after notify on the default EventBus so any registered subscriber can react to
        // the purchase.
        EventBus.getDefault().post(new Utils.MessageEventPurchase());
    }

    /**
     * Shows the given text as-is; either value may be null, as on the legacy no-type path. It also
     * posts the purchase event, even when it is called for a legacy message.
     */
    private void sendPurchaseNotificationOld(String new_title, String new_message) {

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        title = new_title;
        message = new_message;

        Notification notification = new NotificationCompat.Builder(MyFirebaseMessagingService.this, "ch_1")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                        R.mipmap.ic_launcher))
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVibrate(new long[] { 500 })
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .build();

        getNotificationManagerService().notify(getRequestCode(), notification);

        EventBus.getDefault().post(new Utils.MessageEventPurchase());
    }

    /**
     * Text comes from string resources. There is no content intent, so tapping only dismisses it.
     */
    private void sendWelcomeNotification() {

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        title = getString(R.string.welcome_app_noti_title);
        message = getString(R.string.welcome_app_noti_body);

        Notification notification = new NotificationCompat.Builder(MyFirebaseMessagingService.this, "ch_1")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                        R.mipmap.ic_launcher))
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVibrate(new long[] { 500 })
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .build();

        getNotificationManagerService().notify(getRequestCode(), notification);
    }

    /**
     * Adds two action buttons that broadcast to NotificationReceiver with the sender's user_id and
     * this notification's id, so the receiver can identify both. Tapping the body opens
     * FriendshipNotificationActivity with the message as big_message and an OK button label.
     */
    private void sendFriendshipRequestReceivedNotification(String user_id) {

        int pendingIntentFlag = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? (PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE) : PendingIntent.FLAG_UPDATE_CURRENT;

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        title = getString(R.string.friendship_request_received_noti_title);
        message = getString(R.string.friendship_request_received_noti_body);
        // One id serves as the notify id and as the request code of all three PendingIntents.
        int notification_id = getRequestCode();

        Intent acceptFriendshipReceivedIntent = new Intent(this, NotificationReceiver.class).setAction("friendship-accept").putExtra("user_id", user_id).putExtra("notification_id", notification_id);
        // Accept and decline both use the notification id as request code but remain separate PendingIntents because
        // their actions differ. Giving them the same action would make the second call overwrite
        // the first.
        PendingIntent pendingAcceptFriendshipIntent = PendingIntent.getBroadcast(this, notification_id, acceptFriendshipReceivedIntent, pendingIntentFlag);

        // Differs from the accept intent only in its action, which keeps the two broadcasts
        // distinct.
        Intent declineFriendshipReceivedIntent = new Intent(this, NotificationReceiver.class).setAction("friendship-decline").putExtra("user_id", user_id).putExtra("notification_id", notification_id);
        PendingIntent pendingDeclineFriendshipIntent = PendingIntent.getBroadcast(this, notification_id, declineFriendshipReceivedIntent, pendingIntentFlag);

        Intent intent = new Intent(MyFirebaseMessagingService.this, FriendshipNotificationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Type is the field set by onMessageReceived, which holds "friendship-request-received"
        // when this method runs.
        intent.putExtra("type", type).putExtra("title", title).putExtra("big_message", message).putExtra("button", getString(R.string.ok));
        // It shares the request code with the two broadcasts but is an activity PendingIntent,
        // which is never matched against broadcast ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notification_id, intent, pendingIntentFlag);

        Notification notification = new NotificationCompat.Builder(MyFirebaseMessagingService.this, "ch_1")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                        R.mipmap.ic_launcher))
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVibrate(new long[] { 500 })
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .addAction(R.drawable.ic_connect, getString(R.string.friend_connect), pendingAcceptFriendshipIntent)
                .addAction(R.drawable.ic_disconnect, getString(R.string.friend_disconnect), pendingDeclineFriendshipIntent)
                .setContentIntent(pendingIntent)
                .build();

        // Posted under the same id carried in the action extras.
        getNotificationManagerService().notify(notification_id, notification);
    }

    /**
     * Fixed resource text and no content intent; the payload carries no details for this kind.
     */
    private void sendFriendshipRequestApprovedNotification() {

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        title = getString(R.string.friendship_request_approved_noti_title);
        message = getString(R.string.friendship_request_approved_noti_body);

        Notification notification = new NotificationCompat.Builder(MyFirebaseMessagingService.this, "ch_1")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                        R.mipmap.ic_launcher))
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVibrate(new long[] { 500 })
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .build();

        getNotificationManagerService().notify(getRequestCode(), notification);
    }

    private void cancelNotifications() {
        // Removes every notification this app currently shows, including those posted by code
        // outside this class.
        getNotificationManagerService().cancelAll();
    }

    /**
     * Returns a value from 100 to 900099: nextInt(900000) yields 0 to 899999, plus 100. Ids are
     * not tracked, so two calls can return the same value, and the later notify then replaces the
     * earlier notification.
     */
    private static int getRequestCode() {
        Random rnd = new Random();
        return 100 + rnd.nextInt(900000);
    }
}
