/*
 * Drives the app's messaging service directly with data maps and checks what each push produces:
 * the notification posted on channel ch_1, the EventBus purchase events, the screen a tapped
 * notification opens, the friendship a notification action creates, and the preference saved after
 * a new token. setUp starts the services for uid-ana, signs the device in, builds the service
 * through Robolectric and keeps a shadow of the NotificationManager that the assertions read.
 * deliver is the common path: it builds the map, calls onMessageReceived, drains the main looper
 * and returns whichever notification was not there before. push finds a server-side push record by
 * campaign id, so its opened and clicked reports can be awaited.
 */
package com.lorrolio.apps.igub2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.RemoteMessage;
import com.lorrolio.apps.igub2.activities.FriendshipNotificationActivity;
import com.lorrolio.apps.igub2.services.MyFirebaseMessagingService;
import com.lorrolio.apps.igub2.services.NotificationReceiver;
import com.lorrolio.apps.igub2.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubs.host.Host;
import stubs.host.State;
import stubs.host.WebServiceReplacement;

/**
 * Pushes delivered through the messaging stand-in: a data map handed to the app's
 * MyFirebaseMessagingService.onMessageReceived, with Ana (id 1) signed in on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Tests that check friendships or push reports read this instance's state().
     */
    private WebServiceReplacement ws;
    private Context app;
    private MyFirebaseMessagingService service;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws IOException {
        ws = Host.startServices("uid-ana", "ana@example.com");
        // The device's signed-in session, as SignInActivity leaves it.
        FirebaseAuth.getInstance().signInWithDeviceAccount();
        app = RuntimeEnvironment.getApplication();
        // setupService takes the service through onCreate, so onMessageReceived and onNewToken can
        // be called on it directly.
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // The shadow's getAllNotifications lists what is currently posted, so a cancel shows up as
        // a smaller count and deliver can spot a new notification by comparing snapshots.
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Counts MessageEventPurchase posts. */
    public static class PurchaseListener {
        /**
         * Raised once per MessageEventPurchase the bus hands this listener; the purchase test
         * expects exactly 3.
         */
        int count;

        /**
         * EventBus finds subscriber methods by reflection, so the class and the method are public.
         */
        @Subscribe
        public void onEvent(Utils.MessageEventPurchase event) {
            count++;
        }
    }

    @Test
    public void eachTypeMakesItsNotificationOnCh1() {
        // Welcome takes its title and text from string resources, while link and info show the
        // pushed title and message; an info push's big_message and button never reach EXTRA_TEXT.
        assertShows(deliver("type", "welcome"),
                app.getString(R.string.welcome_app_noti_title), app.getString(R.string.welcome_app_noti_body));
        assertShows(deliver("type", "link", "title", "Oferta", "message", "Mira esto", "url", "https://example.com/o"),
                "Oferta", "Mira esto");
        assertShows(deliver("type", "info", "title", "Aviso", "message", "Corto", "big_message", "Largo", "button", "Vale"),
                "Aviso", "Corto");
        assertShows(deliver("type", "friendship-request-received", "user_id", "4"),
                app.getString(R.string.friendship_request_received_noti_title), app.getString(R.string.friendship_request_received_noti_body));
        assertShows(deliver("type", "friendship-request-approved"),
                app.getString(R.string.friendship_request_approved_noti_title), app.getString(R.string.friendship_request_approved_noti_body));

        // The cancel push removes all five notifications posted above, and deliver returns null
        // for it because nothing new appears.
        deliver("type", "cancel");
        assertEquals(0, notifications.getAllNotifications().size());
    }

    @Test
    public void purchaseAndPlainMessagesNotifyAndReloadTheModules() {
        PurchaseListener purchases = new PurchaseListener();
        // Registered on the default bus for this test only; the finally block unregisters it so
        // later tests never see a leftover listener.
        EventBus.getDefault().register(purchases);
        try {
            assertShows(deliver("type", "purchase", "title", "Compra", "body", "Gracias"), "Compra", "Gracias");
            // expiration arrives in seconds; the expected text formats 1700000000 × 1000 =
            // 1700000000000 ms with Utils.format, so the service must convert seconds to
            // milliseconds before formatting.
            assertShows(deliver("type", "purchase", "module", "Legislació", "expiration", "1700000000"),
                    String.format(Locale.getDefault(), app.getString(R.string.noti_title_purchased), "Legislació"),
                    String.format(Locale.getDefault(), app.getString(R.string.noti_message_purchased), Utils.format.format(1700000000000L)));
            // A map with no type is still shown as a plain message, and it also posts a purchase
            // event: three deliveries here give a count of 3.
            assertShows(deliver("title", "Hola", "message", "Sin tipo"), "Hola", "Sin tipo");
            assertEquals(3, purchases.count);
        } finally {
            EventBus.getDefault().unregister(purchases);
        }
    }

    @Test
    public void messagesMissingTheirFieldsMakeNoNotification() {
        // Each push lacks one field its type needs: link has no url, info no button,
        // friendship-request-received no user_id, and purchase has a module but no expiration.
        // None of them may post anything.
        deliver("type", "link", "title", "Oferta", "message", "Mira esto");
        deliver("type", "info", "title", "Aviso", "message", "Corto", "big_message", "Largo");
        deliver("type", "friendship-request-received");
        deliver("type", "purchase", "module", "Legislació");
        assertEquals(0, notifications.getAllNotifications().size());
    }

    @Test
    public void anAnimatedImageStillMakesItsNotification() throws IOException {
        // The bytes decoded from the Base64 literal are written to a.gif in the cache dir, and
        // that path is sent as vertical_image.
        File gif = new File(app.getCacheDir(), "a.gif");
        Files.write(gif.toPath(), Base64.getDecoder().decode(
                "R0lGODlhAQABAPAAAAAAAP///yH/C05FVFNDQVBFMi4wAwEAAAAh+QQACgAAACwAAAAAAQABAAACAkQBACH5BAAKAAAALAAAAAABAAEAAAICTAEAOw=="));
        // Called directly instead of through deliver, because the notification can appear after a
        // single looper idle; waitUntil polls for it for up to 5000 ms.
        service.onMessageReceived(new RemoteMessage(Map.of("type", "info", "title", "Aviso", "message", "Corto",
                "big_message", "Largo", "button", "Vale", "vertical_image", gif.getPath())));
        assertTrue(Host.waitUntil(() -> notifications.getAllNotifications().size() == 1, 5000));
        assertShows(notifications.getAllNotifications().get(0), "Aviso", "Corto");
    }

    @Test
    public void tappingAnInfoNotificationShowsItsOwnContentAndReportsTheCampaign() {
        // campaign 701 ties this push to the push record with id 701 that push() later looks up.
        Notification n = deliver("type", "info", "campaign", "701", "title", "Aviso", "message", "Corto",
                "big_message", "Texto largo", "button", "Abrir", "url", "https://example.com/p");
        // A later push keeps its content to itself.
        Notification later = deliver("type", "link", "title", "Oferta", "message", "Mira esto", "url", "https://example.com/o");
        // The later link push carries its own url; checking it before opening the first
        // notification shows that the two content intents keep their extras apart.
        assertEquals("https://example.com/o", shadowOf(later.contentIntent).getSavedIntent().getStringExtra("url"));
        // Opening the info notification's saved intent shows its title and its big_message (not
        // its short message) as the subtitle.
        Activity screen = Host.launch(shadowOf(n.contentIntent).getSavedIntent());
        assertTrue(screen instanceof FriendshipNotificationActivity);
        assertFalse(screen.isFinishing());
        assertEquals("Aviso", ((TextView) screen.findViewById(R.id.title_text)).getText().toString());
        assertEquals("Texto largo", ((TextView) screen.findViewById(R.id.subtitle)).getText().toString());
        State.Push push = push(701);
        // opened containing 1 means the open was reported for user 1 on campaign 701.
        assertTrue(Host.waitUntil(() -> push.opened.contains(1), 5000));

        // The enter button reports a click for the same campaign and starts ACTION_VIEW on the
        // push's url.
        screen.findViewById(R.id.enter).performClick();
        assertTrue(Host.waitUntil(() -> push.clicked.contains(1), 5000));
        Intent link = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse("https://example.com/p"), link.getData());
    }

    @Test
    public void acceptingFromTheNotificationMakesTheUsersFriends() {
        Notification n = deliver("type", "friendship-request-received", "user_id", "4");
        // The notification's screen is opened first and must stay open before the action is fired.
        Activity screen = Host.launch(shadowOf(n.contentIntent).getSavedIntent());
        assertFalse(screen.isFinishing());

        // actions[0] is the accept action; its saved intent goes straight to a new
        // NotificationReceiver rather than through a broadcast.
        Intent accept = shadowOf(n.actions[0].actionIntent).getSavedIntent();
        new NotificationReceiver().onReceive(app, accept);
        // Success means the server now holds a friendship between users 1 and 4, and the
        // notification has been cancelled.
        assertTrue(Host.waitUntil(() -> ws.state().friendship(1, 4) != null, 5000));
        assertEquals(0, notifications.getAllNotifications().size());
    }

    @Test
    public void aNewTokenRegistersThroughGetUser() {
        // The new token leads to a getUser call; the only visible result is the id_points
        // preference becoming "120", polled for up to 5 s.
        service.onNewToken("fcm-new");
        assertTrue(Host.waitUntil(() -> "120".equals(
                PreferenceManager.getDefaultSharedPreferences(app).getString("id_points", null)), 5000));
    }

    /** Delivers a data message and returns the notification it made (null if none). */
    private Notification deliver(String... keyValues) {
        // keyValues are read as key, value pairs: an odd count throws on the last key, and a
        // repeated key keeps its last value.
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            data.put(keyValues[i], keyValues[i + 1]);
        }
        // The snapshot is copied because the shadow's list changes as notifications are posted.
        List<Notification> before = new ArrayList<>(notifications.getAllNotifications());
        service.onMessageReceived(new RemoteMessage(data));
        // Idling the main looper runs work the service posted there, so its notification exists
        // before the scan.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the first notification not in the snapshot, or null when the push posted nothing
        // new.
        for (Notification n : notifications.getAllNotifications()) {
            if (!before.contains(n)) {
                return n;
            }
        }
        return null;
    }

    private static void assertShows(Notification n, String title, String text) {
        // The null check comes first, so a push that posted nothing fails here with a clear
        // message.
        assertNotNull(n);
        assertEquals("ch_1", n.getChannelId());
        // String.valueOf turns a missing extra into "null", so a missing title fails the equality
        // check instead of throwing.
        assertEquals(title, String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals(text, String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
    }

    private State.Push push(int id) {
        // Linear search by id; a missing record throws AssertionError and fails the test.
        for (State.Push p : ws.state().pushes) {
            if (p.id == id) {
                return p;
            }
        }
        throw new AssertionError("no push " + id);
    }
}
