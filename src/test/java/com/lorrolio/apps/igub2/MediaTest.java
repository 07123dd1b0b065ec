/*
 * Checks the audio and video modules end to end. setUp starts the replacement and registers every
 * seeded media URL with Robolectric's MediaPlayer. Each test marks Ana as paid for a module, signs
 * in, picks a home tab, taps its only module and reads the media list in CollapsingTopicsActivity.
 * Audio tests build MusicService by hand from the intent the app asked to start, drive it through
 * rows or its notification's actions, and check each row's label and the notification title. The
 * video test checks the activity's VideoView URI and title. Waits go through waitFor, which
 * advances the main looper while Host.waitUntil polls.
 */
package com.lorrolio.apps.igub2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lorrolio.apps.igub2.activities.CollapsingTopicsActivity;
import com.lorrolio.apps.igub2.fragments.FRAG_LIST;
import com.lorrolio.apps.igub2.services.MusicService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.host.Host;
import stubs.host.State;
import stubs.host.WebServiceReplacement;

/**
 * Media modules. Ana (seeded unpaid) is made paid for the audio module 4 or the video
 * module 5 here; the app opens the module from its home tab (audiobooks, podcast), lists its media from the
 * replacement and plays them in MusicService or the activity's video player.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    /**
     * Tests add module ids to Ana's paid set here before the home tab loads, so that the module is
     * listed.
     */
    private WebServiceReplacement ws;

    @Before
    public void setUp() throws Exception {
        ws = Host.startServices("uid-ana", "ana@example.com");
        // The player's MediaPlayer (Robolectric's) needs to know each item's URL.
        Context context = RuntimeEnvironment.getApplication();
        for (State.Media media : ws.state().medias) {
            // Each item gets 60000 ms of duration and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(media.url)),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
    }

    @Test
    public void tapOnAudioRowPlaysThatItemInMusicService() {
        RecyclerView list = openAudioModule();
        MusicService service = startMusicService(list);

        // Row 1 plays the second item. Its label must turn to media_playing while row 0 shows no
        // label.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        assertTrue(waitFor(() -> rowState(list, 1).equals(string(R.string.media_playing)), 5000));
        assertEquals("", rowState(list, 0));
        // The notification's title follows the item now playing.
        assertEquals(ws.state().medias.get(1).title, notificationTitle(service));
    }

    @Test
    public void notificationNextAndExitSkipAndStopTheService() throws Exception {
        RecyclerView list = openAudioModule();
        MusicService service = startMusicService(list);

        notificationAction(service, 1).send();   // play: the first item
        assertTrue(waitFor(() -> rowState(list, 0).equals(string(R.string.media_playing)), 5000));

        notificationAction(service, 2).send();   // next
        assertTrue(waitFor(() -> rowState(list, 1).equals(string(R.string.media_playing)), 5000));
        assertEquals("", rowState(list, 0));
        assertEquals(ws.state().medias.get(1).title, notificationTitle(service));

        notificationAction(service, 3).send();   // exit
        // isStoppedBySelf turns true once the service stops itself, after which row 1's label
        // clears too.
        assertTrue(waitFor(() -> shadowOf(service).isStoppedBySelf(), 5000));
        assertTrue(waitFor(() -> rowState(list, 1).isEmpty(), 5000));
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp") // a phone's height: the list keeps rows below the player
    public void videoTapPlaysThatItemInTheActivityPlayer() {
        // Ana is paid for module 5 only in this test; the podcast tab lists it in FRAG_LIST 54.
        ws.state().user(1).paid.add(5);
        CollapsingTopicsActivity activity = (CollapsingTopicsActivity) openModuleInTab(R.id.menu_bottom_podcast, 54);
        RecyclerView list = mediaList(activity);

        VideoView player = activity.findViewById(R.id.youtube_player_view);
        // Waiting for isShown gives the layout time to show the VideoView before a row is tapped.
        assertTrue(waitFor(() -> player.isShown(), 5000));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        // Row 1 of this module's list is expected to carry the fifth seeded media (index 4), whose
        // URL the VideoView receives.
        assertTrue(waitFor(() -> ws.state().medias.get(4).url.equals(shadowOf(player).getVideoURIString()), 5000));
        assertEquals(ws.state().medias.get(4).title, ((TextView) activity.findViewById(R.id.title_video)).getText().toString());
    }

    // --- helpers

    /** Signs in, taps the audio module in the home's audiobook tab and returns its media list. */
    private RecyclerView openAudioModule() {
        ws.state().user(1).paid.add(4);
        return mediaList(openModuleInTab(R.id.menu_bottom_audiobooks, 53));
    }

    /** Signs in, picks a home tab in the bottom menu and taps the one module its list (from) shows. */
    private Activity openModuleInTab(int menuItem, int from) {
        Activity main = Host.signInToMain(20000);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(menuItem);
        FRAG_LIST home = findList(((FragmentActivity) main).getSupportFragmentManager(), from);
        assertNotNull(home);
        RecyclerView modules = home.requireView().findViewById(R.id.list);
        // Exactly one module is expected in the tab, and its row must be bound before it can be
        // clicked.
        assertTrue(waitFor(() -> modules.getAdapter() != null && modules.getAdapter().getItemCount() == 1
                && modules.findViewHolderForAdapterPosition(0) != null, 10000));
        modules.findViewHolderForAdapterPosition(0).itemView.performClick();
        return launchNext(main);
    }

    private Activity launchNext(Activity from) {
        Intent[] next = new Intent[1];
        assertTrue(waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, 5000));
        assertEquals(CollapsingTopicsActivity.class.getName(), next[0].getComponent().getClassName());
        // The module screen is expected with from 33, the same value mediaList looks up.
        assertEquals(33, next[0].getIntExtra("from", 0));
        return Host.launch(next[0]);
    }

    /** The media list (FRAG_LIST 33) of the module's screen, once filled from the replacement. */
    private RecyclerView mediaList(Activity activity) {
        FRAG_LIST media = findList(((FragmentActivity) activity).getSupportFragmentManager(), 33);
        assertNotNull(media);
        RecyclerView list = media.requireView().findViewById(R.id.list);
        // More than one item and a bound row 1 are needed, because the tests tap row 1.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1
                && list.findViewHolderForAdapterPosition(1) != null, 10000));
        return list;
    }

    /** The service FRAG_LIST starts 600 ms after the list shows, created with the app's intent. */
    private MusicService startMusicService(RecyclerView list) {
        Intent[] intent = new Intent[1];
        // Robolectric records startService calls without creating the service, so the intent is
        // taken from the application's shadow.
        assertTrue(waitFor(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null, 5000));
        assertEquals(MusicService.class.getName(), intent[0].getComponent().getClassName());
        assertEquals("temari-audio", intent[0].getStringExtra("identifier"));
        // Builds the service from that intent, runs onCreate and one onStartCommand (flags 0,
        // startId 1), and returns the instance whose notification the tests read.
        return Robolectric.buildService(MusicService.class, intent[0]).create().startCommand(0, 1).get();
    }

    private static Notification notification(MusicService service) {
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification that the service posted with id 1.
        return shadowOf(nm).getNotification(1);
    }

    private static String notificationTitle(MusicService service) {
        return notification(service).extras.getString(Notification.EXTRA_TITLE);
    }

    private static android.app.PendingIntent notificationAction(MusicService service, int index) {
        // The index picks one of the notification's actions; sending its PendingIntent does what a
        // tap on that action would.
        return notification(service).actions[index].actionIntent;
    }

    /** What a media row says of its player state ("" when stopped). */
    private static String rowState(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        TextView obs = holder.itemView.findViewById(R.id.obs);
        // The label counts only when visible, so a hidden label reads as stopped even if it still
        // holds text.
        return obs.getVisibility() == View.VISIBLE ? obs.getText().toString() : "";
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static FRAG_LIST findList(FragmentManager fm, int from) {
        // Depth-first over each manager's fragments and their child managers; returns the first
        // FRAG_LIST with a matching from argument, or null.
        for (Fragment f : fm.getFragments()) {
            if (f instanceof FRAG_LIST && f.getArguments() != null && f.getArguments().getInt("from") == from) {
                return (FRAG_LIST) f;
            }
            FRAG_LIST child = findList(f.getChildFragmentManager(), from);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** Lets the main looper's clock run (delayed posts included) and background work finish. */
    private static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        // Each poll advances the main looper's clock by 50 ms before checking, so the delayed
        // posts the tests rely on, such as the service start 600 ms after the list shows, get to
        // run.
        return Host.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        }, timeoutMs);
    }
}
