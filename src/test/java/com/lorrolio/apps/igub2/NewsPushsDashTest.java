/*
 * Checks three screens against the replacement. Sign-in leads to MenuActivity, whose drawer puts a
 * FRAG_LIST into content_frame for news or pushes, while the dashboard test places FRAG_DASH there
 * directly. Assertions read the visible texts under content_frame and, for news, the started view
 * intent and the replacement's view counter. Every wait uses Host.waitUntil with the shared
 * timeout.
 */
package com.lorrolio.apps.igub2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.lorrolio.apps.igub2.activities.MenuActivity;
import com.lorrolio.apps.igub2.fragments.FRAG_DASH;
import com.lorrolio.apps.igub2.fragments.FRAG_LIST;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.host.Host;
import stubs.host.State;
import stubs.host.WebServiceReplacement;

/**
 * The news and pushes sections of the main screen against the web-service replacement,
 * and the dashboard hosted in the main activity.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsPushsDashTest {

    /**
     * Milliseconds, used for every wait and for sign-in.
     */
    private static final long TIMEOUT = 15000;

    private WebServiceReplacement ws;

    @Before
    public void setUp() throws Exception {
        // Ana is the device account by default; a test may switch it before signing in.
        ws = Host.startServices("uid-ana", "ana@example.com");
    }

    @Test
    public void newsShowsTheReplacementsNewsAndATapOpensTheLinkAndCountsTheView() {
        MenuActivity main = openSection(R.id.nav_news);
        RecyclerView list = main.findViewById(R.id.content_frame).findViewById(R.id.list);
        // Both the count and a known title must appear, so the wait also covers the rows being
        // bound.
        assertTrue(Host.waitUntil(() -> list.getAdapter().getItemCount() == 3
                && texts(main).contains("Convocadas 500 plazas de auxiliar administrativo"), TIMEOUT));

        // The newest first: 601.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent[] view = new Intent[1];
        assertTrue(Host.waitUntil(() -> (view[0] = shadowOf(main).getNextStartedActivity()) != null, TIMEOUT));
        assertEquals(Intent.ACTION_VIEW, view[0].getAction());
        assertEquals("https://news.example/convocatoria-500-plazas", view[0].getDataString());
        State.News news = ws.state().news.stream().filter(n -> n.id == 601).findFirst().get();
        // The tap also reports a view to the replacement; waiting for news 601's counter to read
        // 13 checks that it was counted.
        assertTrue(Host.waitUntil(() -> news.views == 13, TIMEOUT));
    }

    @Test
    public void pushesShowWhatWasSentToTheUser() {
        // 702 went to everyone, 703 to Ana and Bernat, 701 to Ana only.
        FirebaseAuth.setDeviceAccount("uid-bernat", "bernat@example.com");
        // The account is switched to Bernat before sign-in, so the list shows Bernat's pushes: 702
        // and 703, two items.
        MenuActivity main = openSection(R.id.nav_pushs);
        RecyclerView list = main.findViewById(R.id.content_frame).findViewById(R.id.list);
        assertTrue(Host.waitUntil(() -> list.getAdapter().getItemCount() == 2
                && texts(main).contains("Nuevo simulacro disponible") && texts(main).contains("Recuerda tu racha"), TIMEOUT));
        // The push sent to Ana only must not appear.
        assertFalse(texts(main).contains("¡Tienes una solicitud de amistad!"));
    }

    @Test
    public void dashboardOpensInTheMainActivityWithItsBlocksFilled() {
        MenuActivity main = (MenuActivity) Host.signInToMain(TIMEOUT);
        main.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, FRAG_DASH.newInstance())
                .commitNow();
        // commitNow in the step above attaches the fragment at once, so findFragmentById already
        // returns FRAG_DASH here.
        Fragment dash = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(Host.waitUntil(() -> texts(main).containsAll(List.of("Alice Example", "Bob Example", "Carol Example")), TIMEOUT));
        // The podium's avatars get the image or, offline, the error drawable.
        for (int id : new int[]{R.id.avatar_1, R.id.avatar_2, R.id.avatar_3}) {
            ImageView avatar = dash.requireView().findViewById(id);
            // Either the loaded image or the error drawable satisfies the wait, so the check
            // passes offline too.
            assertTrue(Host.waitUntil(() -> avatar.getDrawable() != null, TIMEOUT));
        }
        RecyclerView top = dash.requireView().findViewById(R.id.list);
        assertNotNull(top.getAdapter());
        // The top list holds three entries.
        assertEquals(3, top.getAdapter().getItemCount());
    }

    /** Signs in from SignInActivity and opens a drawer section of the main activity. */
    private static MenuActivity openSection(int item) {
        MenuActivity main = (MenuActivity) Host.signInToMain(TIMEOUT);
        NavigationView nav = main.findViewById(R.id.nav_view);
        // performIdentifierAction returns false when nothing handled the id, so the assertion also
        // checks the drawer item.
        assertTrue(nav.getMenu().performIdentifierAction(item, 0));
        // Waits until the drawer's choice has put a FRAG_LIST in content_frame.
        assertTrue(Host.waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FRAG_LIST, TIMEOUT));
        return main;
    }

    private static List<String> texts(MenuActivity main) {
        // Limited to content_frame, so toolbar and drawer texts are not counted.
        return Host.visibleTexts(main.findViewById(R.id.content_frame));
    }
}
