/*
 * Robolectric tests of the path from sign-in to the menu. A successful start reaches MenuActivity,
 * whose first home tab lists three modules and sits below the app bar. A missing device account,
 * or a user the server refuses, leaves SignInActivity showing a specific dialog and starting
 * nothing. Each drawer item shows its expected text in the content frame. setUp starts Ana's
 * services; the failure tests then replace the device account before assertSignInStopsAt presses
 * the sign-in button, and moduleList and shows read the screens while Host.waitUntil polls.
 */
package com.lorrolio.apps.igub2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.lorrolio.apps.igub2.activities.MenuActivity;
import com.lorrolio.apps.igub2.activities.SignInActivity;
import com.lorrolio.apps.igub2.fragments.FRAG_DIALOG;
import com.lorrolio.apps.igub2.fragments.FRAG_LIST;
import com.lorrolio.apps.igub2.fragments.FRAG_TAB_NAV;
import com.lorrolio.apps.igub2.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

import stubs.host.Host;

/**
 * The start from SignInActivity to MenuActivity against the web-service replacement, the
 * sign-in and user errors, and the drawer's sections.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The wait limit handed to Host.signInToMain and to every Host.waitUntil call in this class.
     */
    private static final long TIMEOUT = 15000;

    @Before
    public void setUp() throws Exception {
        Host.startServices("uid-ana", "ana@example.com");
    }

    @Test
    public void startReachesMenuWithTheReplacementsModules() {
        Activity main = Host.signInToMain(TIMEOUT);
        assertTrue(main instanceof MenuActivity);
        // The first home tab, FRAG_LIST(51), lists the seeded test modules (not audio or media).
        Fragment home = ((MenuActivity) main).getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(home instanceof FRAG_TAB_NAV);
        RecyclerView[] list = new RecyclerView[1];
        // Polls until the module page's view exists and its adapter holds exactly 3 items; the
        // array carries the found list out of the lambda.
        assertTrue(Host.waitUntil(() -> (list[0] = moduleList(home)) != null && list[0].getAdapter().getItemCount() == 3, TIMEOUT));
        assertTrue(Host.waitUntil(() -> shows(main, "Conocimientos generales", "Legislación administrativa"), TIMEOUT));
        // The sections sit below the app bar, not under it.
        View bar = main.findViewById(R.id.appbar_layout);
        int[] barAt = new int[2];
        int[] frameAt = new int[2];
        // getLocationInWindow writes x to index 0 and y to index 1, so the check compares tops.
        // For example, a bar at y 0 that is 56 high requires the frame's top to be at 56 or lower.
        bar.getLocationInWindow(barAt);
        main.findViewById(R.id.content_frame).getLocationInWindow(frameAt);
        assertTrue(frameAt[1] >= barAt[1] + bar.getHeight());
    }

    @Test
    public void signInWithoutDeviceAccountShowsItsErrorAndStays() {
        // Clears the device account that setUp set for Ana, so the sign-in click finds no account.
        FirebaseAuth.setDeviceAccount(null, null);
        assertSignInStopsAt(Utils.DIALOG.AUTH_ERROR);
    }

    @Test
    public void userTheServerRefusesShowsItsErrorAndStays() {
        // Switches to an account other than the one setUp started; the expected result is the
        // ERROR_USER dialog.
        FirebaseAuth.setDeviceAccount("uid-nobody", "nobody@example.com");
        assertSignInStopsAt(Utils.DIALOG.ERROR_USER);
    }

    @Test
    public void eachDrawerSectionOpensWithItsContent() {
        MenuActivity main = (MenuActivity) Host.signInToMain(TIMEOUT);
        NavigationView nav = main.findViewById(R.id.nav_view);
        // A LinkedHashMap keeps insertion order, so the sections open in this sequence, and a
        // failure stops at the first section that does not show its text.
        Map<Integer, String> sections = new LinkedHashMap<>();
        sections.put(R.id.nav_rank, "Bernat");
        sections.put(R.id.nav_shop, "29.99");
        sections.put(R.id.nav_friends, "Carla");
        sections.put(R.id.nav_history, "Tema 2. Las comunidades autónomas");
        sections.put(R.id.nav_news, "Convocadas 500 plazas de auxiliar administrativo");
        sections.put(R.id.nav_pushs, "Nuevo simulacro disponible");
        sections.put(R.id.nav_terms, "Habeas corpus");
        sections.put(R.id.nav_codes, "QTH");
        sections.put(R.id.nav_docs, "Guia_de_estudio");
        sections.put(R.id.nav_siglas, "SEPRONA");
        sections.put(R.id.nav_sizes, "Merluza");
        sections.put(R.id.nav_weights, "Turismo");
        for (Map.Entry<Integer, String> section : sections.entrySet()) {
            // performIdentifierAction returns true only when the menu handled the item.
            assertTrue(nav.getMenu().performIdentifierAction(section.getKey(), 0));
            // The id's resource entry name becomes the assertion message, so a failure names the
            // section.
            String name = main.getResources().getResourceEntryName(section.getKey());
            assertTrue(name, Host.waitUntil(() -> shows(main, section.getValue()), TIMEOUT));
        }
    }

    private void assertSignInStopsAt(int dialogId) {
        // Waits for the button to become visible before clicking it, then waits for a FRAG_DIALOG
        // tagged with the dialog id written as a decimal string. It finally checks that no
        // activity was started and that sign-in is not finishing.
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        View button = signIn.findViewById(R.id.sign_in_button);
        assertTrue(Host.waitUntil(() -> button.getVisibility() == View.VISIBLE, TIMEOUT));
        button.performClick();
        FragmentManager fm = signIn.getSupportFragmentManager();
        assertTrue(Host.waitUntil(() -> fm.findFragmentByTag(String.valueOf(dialogId)) instanceof FRAG_DIALOG, TIMEOUT));
        assertNull(shadowOf(signIn).getNextStartedActivity());
        assertFalse(signIn.isFinishing());
    }

    /** The RecyclerView of the home pager's FRAG_LIST(51), once its view exists. */
    private static RecyclerView moduleList(Fragment home) {
        // Looks only through the home fragment's child pages and returns null until the page whose
        // "from" argument is 51 has a view, so callers have to poll it.
        for (Fragment page : home.getChildFragmentManager().getFragments()) {
            if (page instanceof FRAG_LIST && page.requireArguments().getInt("from") == 51 && page.getView() != null) {
                return page.getView().findViewById(R.id.list);
            }
        }
        return null;
    }

    /**
     * Returns true only when every given text is among the content frame's visible texts; with no
     * texts given it returns true.
     */
    private static boolean shows(Activity activity, String... texts) {
        java.util.List<String> shown = Host.visibleTexts(activity.findViewById(R.id.content_frame));
        for (String text : texts) {
            if (!shown.contains(text)) {
                return false;
            }
        }
        return true;
    }
}
