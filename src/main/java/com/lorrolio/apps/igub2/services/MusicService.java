/*
 * Plays a module's audio list in a foreground service that is driven by EventBus events, and keeps
 * a media notification and the list rows in step with its state. onStartCommand takes the module
 * identifier, cover and item list. Row clicks and notification buttons then call play, playPause
 * or stopAll, which all change the shared fields player, position and isBuffering. play creates a
 * fresh MediaPlayer and prepares it asynchronously; onPrepared starts it, and onCompletion moves
 * on to the next item until the list ends. Each change posts a state event and rebuilds the
 * notification from those same fields, so the fields are updated before either happens. Audio
 * focus is requested before each start and is abandoned only in onDestroy.
 */
package com.lorrolio.apps.igub2.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lorrolio.apps.igub2.R;
import com.lorrolio.apps.igub2.objects.ArrayMediaItems;
import com.lorrolio.apps.igub2.objects.MyMedia;
import com.lorrolio.apps.igub2.utils.PlatformApi;
import com.lorrolio.apps.igub2.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

/**
 * Reproductor de los audios de un módulo. FRAG_LIST lo arranca con "identifier", "cover" e
 * "items" cuando la lista de medias es de audio; un clic en una fila (SendClicAudioItemPosition)
 * reproduce ese audio. Los botones de la notificación van a NotificationReceiver, que los
 * devuelve como PrevAudio / PlayAudio / NextAudio / ExitAudio. Cada cambio de estado se publica
 * (SendNewMediaIsBuffering / IsPlaying / IsPaused, SendAllMediaIsStopped) para que las filas lo
 * sigan.
 */
public class MusicService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, AudioManager.OnAudioFocusChangeListener {

    private static final String TAG = "MusicService";

    /**
     * Canal propio de la notificación del reproductor
     */
    private static final String CHANNEL_ID = "ch_2";
    /**
     * startForeground and updateNotification both use this id, so each update replaces the
     * foreground notification in place.
     */
    private static final int NOTIFICATION_ID = 1;

    /**
     * Módulo cuyos audios se están reproduciendo
     */
    private String identifier;
    /**
     * Each start intent that carries "items" replaces this list, while position is kept when the
     * identifier is unchanged.
     */
    private ArrayList<MyMedia> items = new ArrayList<>();
    /**
     * This stays null until Glide delivers the cover; while it is null, buildNotification uses the
     * launcher icon.
     */
    private Bitmap coverBitmap;

    /**
     * This is null when nothing is loaded. play always releases the previous player before
     * creating a new one, so at most one exists.
     */
    private MediaPlayer player;
    /**
     * Posición del audio actual en items, -1 si no hay ninguno
     */
    private int position = -1;
    /**
     * This is true from prepareAsync until onPrepared. While it is true, playPause ignores
     * toggles, focus loss does not pause, and the notification shows the loading text.
     */
    private boolean isBuffering = false;

    /**
     * The request is built once, on API 26 and above, and then reused, so abandonAudioFocus
     * releases the same request that was granted.
     */
    private AudioFocusRequest audioFocusRequest;

    @Override
    public void onCreate() {
        super.onCreate();
        // Registration here pairs with unregistration in onDestroy, so events reach the service
        // only while it exists.
        EventBus.getDefault().register(this);

        // Notification channels exist only from API 26. Creating one again with the same id does
        // not duplicate it, and low importance keeps the frequent updates silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = PlatformApi.createNotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            getNotificationManager().createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Every start call, including repeats for the same module, posts the foreground notification
     * again and then republishes the state, so newly shown rows can reflect it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // startForegroundService requires startForeground in a few seconds
        startForeground(NOTIFICATION_ID, buildNotification());

        // A start without extras only refreshes the notification and the state.
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            String new_identifier = bundle.getString("identifier");
            // Otro módulo: lo que sonaba se para
            if (!TextUtils.equals(identifier, new_identifier)) {
                // The old player is released before position is reset, so no stale callback refers
                // to the new module. TextUtils.equals treats two nulls as equal.
                stopPlayer();
                position = -1;
                identifier = new_identifier;
                // The previous module's cover is dropped so that it is not shown while the new one
                // loads.
                coverBitmap = null;
                loadCover(bundle.getString("cover"));
            }
            // If "items" is missing, the previous list is kept.
            ArrayMediaItems mediaItems = (ArrayMediaItems) bundle.getSerializable("items");
            if (mediaItems != null) {
                items = mediaItems.getItems();
            }
        }

        // The notification is rebuilt only after items is set, so the title reads from the new
        // list.
        updateNotification();
        sendState();
        // If the system kills the service, it is not recreated.
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is controlled only through start intents and
        // events.
        return null;
    }

    @Override
    public void onDestroy() {
        // Unregistering first means no event can reach the player after it has been released
        // below.
        EventBus.getDefault().unregister(this);
        stopPlayer();
        abandonAudioFocus();
        super.onDestroy();
    }

    /************************************************
     *   EVENTOS
     ************************************************/

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Utils.SendClicAudioItemPosition event) {
        // Un clic en la fila que ya suena la pausa o la reanuda
        if (event.position == position && player != null) {
            // For example, if row 3 is playing, a click on row 3 pauses it and a click on row 5
            // calls play(5).
            playPause();
        } else {
            play(event.position);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Utils.PlayAudio event) {
        playPause();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Utils.NextAudio event) {
        // At the last item this does nothing. With nothing loaded (position -1), it plays item 0
        // if the list is not empty.
        if (position + 1 < items.size()) {
            play(position + 1);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Utils.PrevAudio event) {
        // At the first item, or with nothing loaded, this does nothing.
        if (position > 0) {
            play(position - 1);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Utils.ExitAudio event) {
        // Unlike stopAll, this removes the notification and ends the service, which then leads to
        // onDestroy.
        stopPlayer();
        position = -1;
        EventBus.getDefault().post(new Utils.SendAllMediaIsStopped());
        stopForeground(true);
        stopSelf();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Utils.SendRefreshPlayer event) {
        // This republishes the current state on demand, without changing it.
        sendState();
    }

    /************************************************
     *   REPRODUCCIÓN
     ************************************************/

    /**
     * Reproduce el audio de la posición pos desde el principio
     */
    private void play(int pos) {
        // An empty list or an out-of-range row is ignored.
        if (pos < 0 || pos >= items.size()) {
            return;
        }
        stopPlayer();
        position = pos;
        MyMedia media = items.get(pos);

        // Each item gets a new MediaPlayer with media/music attributes rather than resetting the
        // old one.
        player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            player.setDataSource(this, Uri.parse(media.url));
            // The buffering flag and event are set before prepareAsync, so the rows and
            // notification show loading until onPrepared fires.
            isBuffering = true;
            EventBus.getDefault().post(new Utils.SendNewMediaIsBuffering(media, pos));
            updateNotification();
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // A bad URL or data source ends in the stopped state, with position set to -1.
            stopAll();
        }
    }

    /**
     * Pausa o reanuda el audio actual; sin audio empieza por el primero
     */
    private void playPause() {
        if (player == null) {
            // With no player, position is normally -1, so Math.max turns it into 0 and playback
            // starts at the first item.
            play(Math.max(position, 0));
        } else if (!isBuffering) {
            if (player.isPlaying()) {
                player.pause();
                EventBus.getDefault().post(new Utils.SendNewMediaIsPaused(items.get(position), position));
            } else {
                // Focus is requested again on every resume.
                requestAudioFocus();
                player.start();
                EventBus.getDefault().post(new Utils.SendNewMediaIsPlaying(items.get(position), position));
            }
            updateNotification();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Buffering is cleared before the notification is rebuilt, so it shows the playing text
        // and the pause button.
        isBuffering = false;
        requestAudioFocus();
        mp.start();
        EventBus.getDefault().post(new Utils.SendNewMediaIsPlaying(items.get(position), position));
        updateNotification();
    }

    /**
     * Al acabar un audio sigue el siguiente; tras el último todo se para
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // For example, with 3 items, finishing item 1 calls play(2), and finishing item 2 calls
        // stopAll.
        if (position + 1 < items.size()) {
            play(position + 1);
        } else {
            stopAll();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "MediaPlayer error " + what + " " + extra);
        stopAll();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Both permanent and transient loss pause the audio; loss that only allows ducking is
        // ignored. Gaining focus back does not resume, so the user must press play.
        if ((focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
                && player != null && !isBuffering && player.isPlaying()) {
            player.pause();
            EventBus.getDefault().post(new Utils.SendNewMediaIsPaused(items.get(position), position));
            updateNotification();
        }
    }

    /**
     * This keeps the service and its notification. With position -1, the notification shows the
     * app name and the paused text.
     */
    private void stopAll() {
        stopPlayer();
        position = -1;
        EventBus.getDefault().post(new Utils.SendAllMediaIsStopped());
        updateNotification();
    }

    /**
     * position is left unchanged here; each caller resets it as needed.
     */
    private void stopPlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        isBuffering = false;
    }

    /**
     * Publica el estado actual para las filas de la lista
     */
    private void sendState() {
        // The checks run in this order so that isPlaying is asked only of a player that exists and
        // is not preparing.
        if (player == null || position < 0) {
            EventBus.getDefault().post(new Utils.SendAllMediaIsStopped());
        } else if (isBuffering) {
            EventBus.getDefault().post(new Utils.SendNewMediaIsBuffering(items.get(position), position));
        } else if (player.isPlaying()) {
            EventBus.getDefault().post(new Utils.SendNewMediaIsPlaying(items.get(position), position));
        } else {
            EventBus.getDefault().post(new Utils.SendNewMediaIsPaused(items.get(position), position));
        }
    }

    private void requestAudioFocus() {
        // API 26 and above use AudioFocusRequest; older versions use the listener-based call with
        // STREAM_MUSIC.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (audioFocusRequest == null) {
                audioFocusRequest = PlatformApi.audioFocusRequestBuilder(AudioManager.AUDIOFOCUS_GAIN)
                        .setOnAudioFocusChangeListener(this)
                        .build();
            }
            ((AudioManager) PlatformApi.getSystemService(this, AudioManager.class)).requestAudioFocus(audioFocusRequest);
        } else {
            ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    private void abandonAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // If focus was never requested on API 26 and above, there is nothing to abandon.
            if (audioFocusRequest != null) {
                ((AudioManager) PlatformApi.getSystemService(this, AudioManager.class)).abandonAudioFocusRequest(audioFocusRequest);
            }
        } else {
            ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(this);
        }
    }

    /************************************************
     *   NOTIFICACIÓN
     ************************************************/

    private NotificationManager getNotificationManager() {
        return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * La portada del módulo es el icono grande de la notificación
     */
    private void loadCover(String cover) {
        // With no cover, the launcher icon remains the large icon.
        if (TextUtils.isEmpty(cover)) {
            return;
        }
        // Glide loads asynchronously; when the bitmap arrives, it is stored and the notification
        // is rebuilt.
        Glide.with(MusicService.this).asBitmap().load(cover)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        coverBitmap = resource;
                        updateNotification();
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }

    private void updateNotification() {
        // notify with the foreground id updates the shown notification without calling
        // startForeground again.
        getNotificationManager().notify(NOTIFICATION_ID, buildNotification());
    }

    private Notification buildNotification() {

        // Android 12 and above require a mutability flag on each PendingIntent.
        int pendingIntentFlag = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? (PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE) : PendingIntent.FLAG_UPDATE_CURRENT;

        // Los botones son broadcasts a NotificationReceiver, que los pasa a EventBus
        PendingIntent previousIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, NotificationReceiver.class).setAction(Utils.PREVIOUS), pendingIntentFlag);
        // All four use request code 0 but stay distinct, because their intents differ by action.
        PendingIntent playIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, NotificationReceiver.class).setAction(Utils.PLAY), pendingIntentFlag);
        PendingIntent nextIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, NotificationReceiver.class).setAction(Utils.NEXT), pendingIntentFlag);
        PendingIntent exitIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, NotificationReceiver.class).setAction(Utils.EXIT), pendingIntentFlag);

        // The buffering check comes first so that isPlaying is never asked of a player that is
        // still preparing.
        boolean playing = player != null && !isBuffering && player.isPlaying();

        String text;
        // Buffering takes precedence over playing, and both the paused and stopped states show the
        // paused text.
        if (isBuffering) {
            text = getString(R.string.media_loading);
        } else if (playing) {
            text = getString(R.string.media_playing);
        } else {
            text = getString(R.string.media_paused);
        }

        // The title is the current item's title, or the app name when position is -1. Only the
        // first post alerts, and the notification cannot be swiped away.
        return new NotificationCompat.Builder(MusicService.this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(coverBitmap != null ? coverBitmap : BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setContentTitle(position >= 0 ? items.get(position).title : getString(R.string.app_name))
                .setContentText(text)
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .addAction(R.drawable.ic_previous, getString(R.string.label_previous), previousIntent)
                .addAction(playing ? R.drawable.ic_pause : R.drawable.ic_play, getString(playing ? R.string.label_pause : R.string.label_play), playIntent)
                .addAction(R.drawable.ic_next, getString(R.string.label_next), nextIntent)
                .addAction(R.drawable.exit_icon, getString(R.string.cancel), exitIntent)
                .build();
    }
}
