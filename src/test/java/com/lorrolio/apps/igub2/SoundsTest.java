/*
 * Robolectric tests that check which raw sounds the app starts, first when an answer is selected
 * and unselected in a test and then when a stored test's result page opens. setUp gives every raw
 * sound URI a media info so that MediaPlayer.create can prepare it, and it hooks a create listener
 * that collects each shadow player into players. played() turns that list into the distinct sounds
 * that actually started, in creation order. The tests move through the screens with helpers that
 * wait for a filled list, tap a row by its visible text and take the next started intent. Each
 * step therefore depends on the activity that the step before it started.
 */
package com.lorrolio.apps.igub2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.lorrolio.apps.igub2.activities.CorrectionsActivity;
import com.lorrolio.apps.igub2.activities.TestActivity;
import com.lorrolio.apps.igub2.activities.TestOptionsFloatingActivity;
import com.lorrolio.apps.igub2.fragments.FRAG_QUESTION;
import com.lorrolio.apps.igub2.rvas.RVA_Historico;
import com.lorrolio.apps.igub2.rvas.RVA_ModuleMenu;
import com.lorrolio.apps.igub2.rvas.RVA_Topics;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.host.Host;
import stubs.host.WebServiceReplacement;

/**
 * The MessagePlay* events reach App's SoundPlayer, which plays the matching raw sound.
 * Robolectric's media player records each player's raw resource and state; the raw URIs get a
 * media info here so that MediaPlayer.create can prepare them.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundsTest {

    /**
     * The wait limit handed to Host.signInToMain and to every Host.waitUntil call in this class.
     */
    private static final long TIMEOUT = 20000;
    /**
     * Every raw sound that gets a media info in setUp; a sound left out of this array has no
     * registered data source, so a player created for it could not be prepared.
     */
    private static final int[] SOUNDS = {R.raw.select_answer, R.raw.unselect_answer, R.raw.correct_answer,
            R.raw.wrong_answer, R.raw.suspendido, R.raw.aprobado, R.raw.notable, R.raw.excelente, R.raw.maximo};

    /**
     * Shadows of every MediaPlayer created during one test, in creation order, appended by the
     * create listener set in setUp; JUnit builds a new test instance per test, so the list starts
     * empty each time.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        // Starts the host services for Ana before any screen is built, so the later sign-in runs
        // as her.
        Host.startServices("uid-ana", "ana@example.com");
        Context context = RuntimeEnvironment.getApplication();
        for (int sound : SOUNDS) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + sound),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        // Registered after the media infos, so each player the app creates from now on, including
        // its sound players, lands in players.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @org.junit.Test
    public void answeringAQuestionPlaysSelectAndUnselect() throws IOException {
        // Records module 1 as paid for user 1 in the replacement's state, before the sign-in reads
        // it.
        WebServiceReplacement.shared().state().user(1).paid.add(1);
        Activity main = Host.signInToMain(TIMEOUT);
        tapRow(waitForList(main, RVA_ModuleMenu.class), "Conocimientos generales");
        Activity topics = Host.launch(next(main));
        tapRow(waitForList(topics, RVA_Topics.class), "Tema 1. La Constitución Española");
        choose(topics, 0);                                      // mode 1: answers are selected
        // The next two option screens also take their first row; each choose call waits for the
        // screen that the previous result started, so the three calls must run in this order.
        choose(topics, 0);
        choose(topics, 0);
        // The test screen is built from the intent that the last option result started on the
        // topics screen.
        TestActivity test = Robolectric.buildActivity(TestActivity.class, next(topics)).setup().get();
        View answer = firstPage(test).findViewById(R.id.t1);

        answer.performClick();
        assertEquals(Arrays.asList(R.raw.select_answer), played());
        // A second click on the same answer unselects it; because played() keeps first-seen order,
        // the expected list is the select sound followed by the unselect sound.
        answer.performClick();
        assertEquals(Arrays.asList(R.raw.select_answer, R.raw.unselect_answer), played());
    }

    @org.junit.Test
    public void aResultPagePlaysItsGradeBand() {
        Activity main = Host.signInToMain(TIMEOUT);
        NavigationView drawer = main.findViewById(R.id.nav_view);
        // Opens the history section through the drawer menu, as a user tap on that item would.
        drawer.getMenu().performIdentifierAction(R.id.nav_history, 0);
        // Ana's newest stored test: 9 of 10 right, grade 9.
        waitForList(main, RVA_Historico.class).getChildAt(0).performClick();
        // The row click has to start CorrectionsActivity, so the component is checked before the
        // activity is launched.
        Intent result = next(main);
        assertEquals(CorrectionsActivity.class.getName(), result.getComponent().getClassName());
        Host.launch(result);
        // The grade sound starts after the result page is shown, so the test waits for at least
        // one started player before it compares.
        Host.waitUntil(() -> !played().isEmpty(), TIMEOUT);
        assertEquals(Arrays.asList(R.raw.excelente), played());
    }

    // ------------------------------------------------------------------ helpers

    /**
     * The raw sounds started so far, each once, in order. (Every test's App registers its own
     * SoundPlayer on the process-wide EventBus, so an event may start one player per test run.)
     */
    private List<Integer> played() {
        // A player counts only once its state is STARTED or PLAYBACK_COMPLETED, so players that
        // were created but never started are skipped. A resource id is added only the first time
        // it appears, so two players starting the same sound count once. For example, select,
        // select, unselect yields [select_answer, unselect_answer].
        List<Integer> out = new ArrayList<>();
        for (ShadowMediaPlayer p : players) {
            if ((p.getState() == ShadowMediaPlayer.State.STARTED || p.getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED)
                    && !out.contains(p.getSourceResId())) {
                out.add(p.getSourceResId());
            }
        }
        return out;
    }

    /**
     * Polls the fragments for the FRAG_QUESTION whose "position" argument is 0 and whose view
     * exists, and returns that view. The one-element array carries the match out of the lambda,
     * because a lambda can only capture effectively final locals. If no such page appears in time,
     * assertNotNull fails.
     */
    private static View firstPage(TestActivity test) {
        View[] found = new View[1];
        Host.waitUntil(() -> {
            for (Fragment f : test.getSupportFragmentManager().getFragments()) {
                if (f instanceof FRAG_QUESTION && f.getView() != null && f.requireArguments().getInt("position") == 0) {
                    found[0] = f.getView();
                    return true;
                }
            }
            return false;
        }, TIMEOUT);
        assertNotNull(found[0]);
        return found[0];
    }

    /** Opens the option screen the host started, taps a row and hands its result back. */
    private static void choose(Activity host, int row) {
        // Builds the options activity from the intent the host started and waits until its list
        // has more than row children. It clicks that row, then feeds the options activity's result
        // code and intent back to the host as if the activity had returned. The result is read
        // only after the click, which is what sets it.
        Intent intent = next(host);
        TestOptionsFloatingActivity options = Robolectric.buildActivity(TestOptionsFloatingActivity.class, intent).setup().get();
        RecyclerView list = options.findViewById(R.id.list);
        Host.waitUntil(() -> list.getChildCount() > row, TIMEOUT);
        list.getChildAt(row).performClick();
        shadowOf(host).receiveResult(intent, shadowOf(options).getResultCode(), shadowOf(options).getResultIntent());
    }

    /**
     * Searches the whole window view tree for a RecyclerView whose adapter is an instance of the
     * given class, and waits until that list has at least one laid-out child. The assignment
     * inside the condition keeps the last search result for the assertion.
     */
    private static RecyclerView waitForList(Activity activity, Class<?> adapter) {
        RecyclerView[] found = new RecyclerView[1];
        Host.waitUntil(() -> (found[0] = find(activity.getWindow().getDecorView(), adapter)) != null
                && found[0].getChildCount() > 0, TIMEOUT);
        assertNotNull("no filled " + adapter.getSimpleName(), found[0]);
        return found[0];
    }

    /**
     * Depth-first search in child order that returns the first matching RecyclerView, or null when
     * the tree holds none.
     */
    private static RecyclerView find(View v, Class<?> adapter) {
        if (v instanceof RecyclerView && adapter.isInstance(((RecyclerView) v).getAdapter())) {
            return (RecyclerView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = find(((ViewGroup) v).getChildAt(i), adapter);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    /**
     * Only laid-out children are checked, so a row that is not currently bound cannot be tapped.
     * The error message lists the texts that were visible instead.
     */
    private static void tapRow(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Host.visibleTexts(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + Host.visibleTexts(list));
    }

    /**
     * getNextStartedActivity removes the intent from the shadow's queue, so each call returns a
     * different started intent, and calls have to follow the order in which activities were
     * started.
     */
    private static Intent next(Activity activity) {
        Intent[] next = new Intent[1];
        Host.waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, TIMEOUT);
        assertNotNull("nothing started from " + activity.getClass().getSimpleName(), next[0]);
        return next[0];
    }
}
