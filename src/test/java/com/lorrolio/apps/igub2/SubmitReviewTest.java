/*
 * Robolectric tests of what follows a finished test: sending it, grading it, reviewing it in
 * CorrectionsActivity, resending a failed send, repeating a test, the history list and the
 * snapshot. takeTestFromHome drives home, topics, three option results, TestActivity answers and
 * the finish dialogs. It then passes the results back to topics and home, and beforeSend runs just
 * before home gets its result. The fields ws and main are shared: waitForStarted(main),
 * openCorrections and openFirstRow read main, so takeTestFromHome or openHistory must run first.
 * Pending sends are read from the Paper book "pending_setTest".
 */
package com.lorrolio.apps.igub2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.lorrolio.apps.igub2.activities.CollapsingTopicsActivity;
import com.lorrolio.apps.igub2.activities.CorrectionsActivity;
import com.lorrolio.apps.igub2.activities.MenuActivity;
import com.lorrolio.apps.igub2.activities.TestActivity;
import com.lorrolio.apps.igub2.fragments.FRAG_C_QUESTIONS;
import com.lorrolio.apps.igub2.fragments.FRAG_C_RESULT;
import com.lorrolio.apps.igub2.fragments.FRAG_LIST;
import com.lorrolio.apps.igub2.objects.PENDING_SETTEST;
import com.lorrolio.apps.igub2.objects.Question;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import io.paperdb.Paper;
import stubs.host.Host;
import stubs.host.State;
import stubs.host.WebServiceReplacement;

/**
 * A finished test is submitted, graded by the web-service replacement and reviewed in
 * CorrectionsActivity; a failed send stays pending and goes out again; repeat; the history; the
 * snapshot.
 */
@RunWith(RobolectricTestRunner.class)
public class SubmitReviewTest {

    /**
     * The wait limit handed to Host.signInToMain and to most Host.waitUntil calls in this class.
     */
    private static final long TIMEOUT = 15000;
    /**
     * The topic row clicked in takeTestFromHome, and the title expected on a repeated test and on
     * a history row.
     */
    private static final String TOPIC = "Tema 1. La Constitución Española";

    /**
     * The web-service replacement returned by setUp; tests read its state and change it to steer
     * the server's answers.
     */
    private WebServiceReplacement ws;
    /**
     * The menu activity of the current sign-in, set by takeTestFromHome or openHistory.
     */
    private MenuActivity main;

    @Before
    public void setUp() throws Exception {
        ws = Host.startServices("uid-ana", "ana@example.com");
        // Paper keeps its books in statics that outlive a test's app: start with none pending.
        Paper.book("pending_setTest").destroy();
    }

    /** Sent, graded by the replacement, points added, and each tab lists its questions. */
    @Test
    public void submittedTestOpensCorrectionsWithTheReplacementsGrade() {
        // Must run before openCorrections, which waits on the intent that home starts once it has
        // sent this test.
        com.lorrolio.apps.igub2.objects.Test taken = takeTestFromHome();
        CorrectionsActivity corrections = openCorrections();
        State.TestRecord stored = lastGraded();
        // 3 right and 1 wrong follow from takeTestFromHome answering the first three questions
        // correctly and the fourth incorrectly.
        assertEquals(3, stored.corrects);
        assertEquals(1, stored.wrongs);

        // Pages are tagged "f" plus their position; page 0 is the result page.
        FRAG_C_RESULT result = (FRAG_C_RESULT) page(corrections, 0);
        assertEquals("3", text(result, R.id.topic_grade));
        assertEquals(corrections.getString(R.string.less_than_5), text(result, R.id.title));
        assertEquals("3", text(result, R.id.questions_correct));
        assertEquals("1", text(result, R.id.questions_incorrect));
        // 10 questions minus 3 right and 1 wrong leaves 6 blank.
        assertEquals("6", text(result, R.id.questions_blank));
        assertEquals("+" + stored.points, text(result, R.id.points_text));
        // Ana's points before (120 seeded) plus this test's, as the replacement now holds them.
        assertEquals(String.valueOf(ws.state().user(1).points),
                PreferenceManager.getDefaultSharedPreferences(main).getString("id_points", null));

        List<Question> q = taken.getQuestions();
        // Page 1 lists the wrong answer (the fourth question), page 2 the six blanks and page 3
        // the three right ones, each in test order.
        assertEquals(titles(q.get(3)), titlesOf(page(corrections, 1)));
        assertEquals(titles(q.get(4), q.get(5), q.get(6), q.get(7), q.get(8), q.get(9)), titlesOf(page(corrections, 2)));
        assertEquals(titles(q.get(0), q.get(1), q.get(2)), titlesOf(page(corrections, 3)));
        // A send that succeeds leaves no pending entry behind.
        assertTrue(Paper.book("pending_setTest").getAllKeys().isEmpty());

        // A result page made without a test still shows its card after the 350 ms delay.
        FRAG_C_RESULT bare = new FRAG_C_RESULT();
        // commitNow attaches the fragment synchronously, so its view exists before the looper is
        // advanced.
        corrections.getSupportFragmentManager().beginTransaction().add(android.R.id.content, bare).commitNow();
        // 400 ms passes the 350 ms delay with 50 ms to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.VISIBLE, bare.requireView().findViewById(R.id.card_content_3).getVisibility());
    }

    /** The server refuses the send: no corrections, the test stays pending with one try counted. */
    @Test
    public void failedSendStaysPendingAndCountsTheTry() throws Exception {
        // Changing user 1's uid just before the send makes the server refuse it.
        com.lorrolio.apps.igub2.objects.Test taken = takeTestFromHome(() -> ws.state().user(1).uid = "uid-revoked");

        PENDING_SETTEST pending = waitForOnePendingWithOneTry();
        // The pending entry holds the same question ids, in the same order, as the test that was
        // taken.
        assertEquals(ids(taken), ids(pending.getTest()));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** A test left pending goes out again with the next one sent: both graded, none pending. */
    @Test
    public void pendingTestGoesOutWithTheNextSend() throws Exception {
        com.lorrolio.apps.igub2.objects.Test first = takeTestFromHome(() -> ws.state().user(1).uid = "uid-revoked");
        waitForOnePendingWithOneTry();
        // Restores the uid so that the next send is accepted.
        ws.state().user(1).uid = "uid-ana";

        com.lorrolio.apps.igub2.objects.Test second = takeTestFromHome();
        List<List<String>> sent = new ArrayList<>();
        // Each graded test starts its own CorrectionsActivity; the order of the two is not
        // assumed, so the checks below use contains.
        for (int i = 0; i < 2; i++) {
            Intent open = waitForStarted(main);
            assertEquals(CorrectionsActivity.class.getName(), open.getComponent().getClassName());
            sent.add(ids((com.lorrolio.apps.igub2.objects.Test) open.getSerializableExtra("test")));
        }
        assertTrue(sent.contains(ids(first)));
        assertTrue(sent.contains(ids(second)));
        assertTrue(Host.waitUntil(() -> Paper.book("pending_setTest").getAllKeys().isEmpty(), TIMEOUT));
    }

    /**
     * Reads the private int field "intents" by reflection and polls until the book has exactly one
     * key whose entry has a count of 1. Zero keys, or two or more, count as not ready yet. An
     * IllegalAccessException becomes an AssertionError, because the lambda cannot throw a checked
     * exception.
     */
    private static PENDING_SETTEST waitForOnePendingWithOneTry() throws Exception {
        java.lang.reflect.Field intents = PENDING_SETTEST.class.getDeclaredField("intents");
        intents.setAccessible(true);
        PENDING_SETTEST[] pending = new PENDING_SETTEST[1];
        assertTrue(Host.waitUntil(() -> {
            List<String> keys = Paper.book("pending_setTest").getAllKeys();
            pending[0] = keys.size() == 1 ? Paper.book("pending_setTest").read(keys.get(0)) : null;
            try {
                return pending[0] != null && intents.getInt(pending[0]) == 1;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }, TIMEOUT));
        return pending[0];
    }

    /** Dialog 701 on the result page returns the test; home repeats it with the same questions. */
    @Test
    public void repeatStartsTestActivityWithTheStoredQuestions() {
        com.lorrolio.apps.igub2.objects.Test taken = takeTestFromHome();
        Intent correctionsIntent = waitForStarted(main);
        CorrectionsActivity corrections = (CorrectionsActivity) Host.launch(correctionsIntent);
        FRAG_C_RESULT result = (FRAG_C_RESULT) page(corrections, 0);
        // button_1 opens the dialog tagged "701"; its positive button finishes CorrectionsActivity
        // with a result.
        result.getView().findViewById(R.id.button_1).performClick();
        clickButton(result.getChildFragmentManager(), "701", DialogInterface.BUTTON_POSITIVE);
        assertTrue(corrections.isFinishing());
        // Robolectric does not deliver results between built activities, so the result of
        // CorrectionsActivity is handed to main here.
        shadowOf(main).receiveResult(correctionsIntent, Activity.RESULT_OK, shadowOf(corrections).getResultIntent());

        Intent again = waitForStarted(main);
        assertEquals(TestActivity.class.getName(), again.getComponent().getClassName());
        com.lorrolio.apps.igub2.objects.Test repeated = (com.lorrolio.apps.igub2.objects.Test) again.getSerializableExtra("test");
        assertTrue(repeated.wantToRepeat);
        assertEquals(ids(taken), ids(repeated));
        assertEquals(TOPIC, repeated.topic_title);
    }

    /** The history lists the stored tests, newest first; a row opens the corrections of that test, each row titled. */
    @Test
    public void historyRowOpensTheCorrectionsOfThatTest() {
        // Picks user 1's graded record with the largest created_at; the strict comparison keeps
        // the earlier of two records with equal times, whereas lastGraded keeps the later one.
        State.TestRecord newest = null;
        for (State.TestRecord r : ws.state().tests) {
            if (r.user == 1 && r.graded && (newest == null || r.created_at > newest.created_at)) {
                newest = r;
            }
        }
        // A question with an image on the question only: its row shows its title too.
        newest.questions.set(0, 3504);
        RecyclerView list = openHistory();
        List<String> row = Host.visibleTexts(list.getChildAt(0));
        assertTrue(row.toString(), row.contains(TOPIC));
        // The expected date is created_at formatted as day/month/year in the default time zone.
        assertTrue(row.toString(), row.contains(new SimpleDateFormat("dd/MM/yyyy").format(new Date(newest.created_at))));
        // The grade is compared with a tolerance of 0.05, because the row shows it as text.
        assertEquals(newest.grade, Float.parseFloat(((TextView) list.getChildAt(0).findViewById(R.id.grade)).getText().toString()), 0.05);

        CorrectionsActivity corrections = openFirstRow(list);
        assertEquals(newest.grade, Float.parseFloat(text(page(corrections, 0), R.id.topic_grade)), 0.05);
        // Bucket 0 collects wrong answers, bucket 1 blanks and bucket 2 right answers, matching
        // pages 1, 2 and 3.
        List<List<String>> expected = List.of(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        for (int i = 0; i < newest.questions.size(); i++) {
            State.Question q = ws.state().question(newest.questions.get(i));
            int selected = newest.selected.get(i);
            // A selected value of 0 is a blank; a value equal to q.correct is right; anything else
            // is wrong. For example, with correct 2, a selection of 3 lands in bucket 0, which is
            // page 1.
            expected.get(selected == 0 ? 1 : selected == q.correct ? 2 : 0).add(q.title);
        }
        assertEquals(expected.get(0), titlesOf(page(corrections, 1)));
        assertEquals(expected.get(1), titlesOf(page(corrections, 2)));
        assertEquals(expected.get(2), titlesOf(page(corrections, 3)));
    }

    /**
     * The snapshot action saves the result page as a JPEG under Pictures/igc. (Opening it goes
     * through the FileProvider's external-path, which the host roots elsewhere than Pictures.)
     */
    @Test
    public void snapshotSavesTheResultPageAsAnImage() {
        CorrectionsActivity corrections = openFirstRow(openHistory());
        // Waits for the result page's view before taking the snapshot.
        page(corrections, 0);
        // Grants external storage writing first, so the snap action can write the file.
        shadowOf(corrections.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(corrections).clickMenuItem(R.id.action_snap);

        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "igc");
        // Waits until the folder holds exactly one file; listFiles returns null while the folder
        // does not exist.
        assertTrue(Host.waitUntil(() -> folder.listFiles() != null && folder.listFiles().length == 1, TIMEOUT));
        File saved = folder.listFiles()[0];
        assertTrue(saved.getName().endsWith(".jpg"));
        assertTrue(saved.length() > 0);
        // After the snapshot, the watermark view is left hidden.
        assertEquals(View.GONE, corrections.findViewById(R.id.watermark).getVisibility());
    }

    /** Signs in and opens the history section, waiting until it lists Ana's stored tests. */
    private RecyclerView openHistory() {
        main = (MenuActivity) Host.signInToMain(TIMEOUT);
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Calls the activity's listener directly rather than going through the drawer menu.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_history));
        RecyclerView list = waitForList(main, 3).getView().findViewById(R.id.list);
        // Counts user 1's graded records; the history list has to reach this many items.
        int stored = 0;
        for (State.TestRecord r : ws.state().tests) {
            stored += r.user == 1 && r.graded ? 1 : 0;
        }
        // Copied into an effectively final local so the lambda can capture it.
        int count = stored;
        assertTrue(Host.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count && list.getChildCount() > 0, TIMEOUT));
        return list;
    }

    private CorrectionsActivity openFirstRow(RecyclerView list) {
        // Clicks the first laid-out row and expects it to start CorrectionsActivity from main.
        list.getChildAt(0).performClick();
        Intent open = waitForStarted(main);
        assertEquals(CorrectionsActivity.class.getName(), open.getComponent().getClassName());
        return (CorrectionsActivity) Host.launch(open);
    }

    // --- the path from home to a returned test

    private com.lorrolio.apps.igub2.objects.Test takeTestFromHome() {
        // Passes a Runnable that does nothing, for tests that want the send to succeed.
        return takeTestFromHome(() -> { });
    }

    /**
     * Ana (paid for module 1) opens its topics from home and takes a 10-question test of topic 330
     * in mode 1: the first three answers right, the fourth wrong, the rest blank. The test comes
     * back through the topic list to home, which sends it; beforeSend runs just before.
     */
    private com.lorrolio.apps.igub2.objects.Test takeTestFromHome(Runnable beforeSend) {
        ws.state().user(1).paid.add(1);
        main = (MenuActivity) Host.signInToMain(TIMEOUT);
        FRAG_LIST home = waitForList(main, 51);
        RecyclerView modules = home.getView().findViewById(R.id.list);
        assertTrue(Host.waitUntil(() -> modules.getAdapter() != null && modules.getAdapter().getItemCount() > 0, TIMEOUT));
        clickRowWithText(modules, "Conocimientos generales");
        Intent topicsIntent = waitForStarted(main);
        CollapsingTopicsActivity topics = Robolectric.buildActivity(CollapsingTopicsActivity.class, topicsIntent).setup().get();
        RecyclerView topicList = topics.findViewById(R.id.list);
        assertTrue(Host.waitUntil(() -> topicList.getChildCount() > 0, TIMEOUT));
        clickRowWithText(topicList, TOPIC);

        // The option screens: mode 1, 10 questions, 5 minutes.
        for (int type = 1; type <= 3; type++) {
            Intent options = waitForStarted(topics);
            Intent choice = new Intent().putExtra("type", type).putExtra("only", false).putExtra("position", 0);
            shadowOf(topics).receiveResult(options, Activity.RESULT_OK, choice);
        }
        Intent testIntent = waitForStarted(topics);
        TestActivity test = Robolectric.buildActivity(TestActivity.class, testIntent).setup().get();
        com.lorrolio.apps.igub2.objects.Test shown = (com.lorrolio.apps.igub2.objects.Test) testIntent.getSerializableExtra("test");
        assertEquals(10, shown.getQuestions().size());
        for (int i = 0; i < 4; i++) {
            Question q = shown.getQuestions().get(i);
            // For a wrong answer, correct % 4 + 1 maps 1 to 2, 2 to 3, 3 to 4 and 4 to 1, so it
            // always differs from a correct answer in the range 1 to 4.
            int answer = i < 3 ? q.getCorrectAnswer() : q.getCorrectAnswer() % 4 + 1;
            answer(test, i, answer);
        }
        shadowOf(test).clickMenuItem(R.id.action_finish);
        // After the finish action, dialog "20" and then dialog "22" are confirmed, in that order.
        clickButton(test.getSupportFragmentManager(), "20", DialogInterface.BUTTON_POSITIVE);
        clickButton(test.getSupportFragmentManager(), "22", DialogInterface.BUTTON_POSITIVE);
        // The test's result goes back to topics, which then has to be finishing with its own
        // result set.
        shadowOf(topics).receiveResult(testIntent, Activity.RESULT_OK, shadowOf(test).getResultIntent());
        assertTrue(topics.isFinishing());

        // Runs after the test is done but before home receives it, so a change made here affects
        // only the send.
        beforeSend.run();
        shadowOf(main).receiveResult(topicsIntent, Activity.RESULT_OK, shadowOf(topics).getResultIntent());
        // The returned Test is the one that topics passed back to home, which is the one that was
        // sent.
        return (com.lorrolio.apps.igub2.objects.Test) shadowOf(topics).getResultIntent().getSerializableExtra("test");
    }

    /** Taps answer 1-4 on page i of TestActivity (mode 1 moves on by itself after 500 ms). */
    private static void answer(TestActivity test, int page, int answer) {
        // Waits for the page fragment tagged "f" plus the page index to have a view. Answer 1 to 4
        // maps to t1 to t4, so a value outside that range goes out of the array's bounds. Idling
        // 600 ms lets the 500 ms automatic move to the next page happen.
        Host.waitUntil(() -> test.getSupportFragmentManager().findFragmentByTag("f" + page) != null
                && test.getSupportFragmentManager().findFragmentByTag("f" + page).getView() != null, TIMEOUT);
        View v = test.getSupportFragmentManager().findFragmentByTag("f" + page).getView();
        int[] buttons = {R.id.t1, R.id.t2, R.id.t3, R.id.t4};
        v.findViewById(buttons[answer - 1]).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private CorrectionsActivity openCorrections() {
        Intent open = waitForStarted(main);
        assertEquals(CorrectionsActivity.class.getName(), open.getComponent().getClassName());
        return (CorrectionsActivity) Host.launch(open);
    }

    private State.TestRecord lastGraded() {
        // The >= comparison lets a later record in the list win a tie in created_at.
        State.TestRecord last = null;
        for (State.TestRecord r : ws.state().tests) {
            if (r.user == 1 && r.graded && (last == null || r.created_at >= last.created_at)) {
                last = r;
            }
        }
        return last;
    }

    // --- reading screens

    private static Fragment page(FragmentActivity activity, int position) {
        // Polls for the fragment tagged "f" plus the position, until its view exists.
        Fragment[] f = new Fragment[1];
        Host.waitUntil(() -> (f[0] = activity.getSupportFragmentManager().findFragmentByTag("f" + position)) != null
                && f[0].getView() != null, TIMEOUT);
        assertNotNull("page " + position, f[0]);
        return f[0];
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    /** The question titles a FRAG_C_QUESTIONS shows, row by row. */
    private static List<String> titlesOf(Fragment page) {
        // Scrolls to each adapter position so that its view holder is bound, then reads that row's
        // name. This covers every item, not only the rows that were laid out at first.
        assertTrue(page instanceof FRAG_C_QUESTIONS);
        RecyclerView list = page.getView().findViewById(R.id.list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            int position = i;
            list.scrollToPosition(position);
            assertTrue(Host.waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null, TIMEOUT));
            out.add(((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.name)).getText().toString());
        }
        return out;
    }

    private static List<String> titles(Question... questions) {
        List<String> out = new ArrayList<>();
        for (Question q : questions) {
            out.add(q.title);
        }
        return out;
    }

    /**
     * Question ids in test order; comparing these lists checks both which questions were used and
     * their order.
     */
    private static List<String> ids(com.lorrolio.apps.igub2.objects.Test t) {
        List<String> out = new ArrayList<>();
        for (Question q : t.getQuestions()) {
            out.add(q.id);
        }
        return out;
    }

    // --- host helpers

    private static Intent waitForStarted(Activity activity) {
        // Takes and removes the next started intent from the activity's shadow queue, so each call
        // returns the next start.
        Intent[] next = new Intent[1];
        Host.waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, TIMEOUT);
        assertNotNull("nothing started from " + activity, next[0]);
        return next[0];
    }

    private static FRAG_LIST waitForList(FragmentActivity activity, int from) {
        FRAG_LIST[] found = new FRAG_LIST[1];
        // Polls findList until a matching list with a view is found.
        Host.waitUntil(() -> (found[0] = findList(activity.getSupportFragmentManager(), from)) != null, TIMEOUT);
        assertNotNull("FRAG_LIST " + from, found[0]);
        return found[0];
    }

    /**
     * Searches the given manager's fragments and then, for each added fragment, its child fragment
     * manager, recursively. It returns the first FRAG_LIST that has a view and whose "from"
     * argument equals from; a fragment without arguments never matches.
     */
    private static FRAG_LIST findList(FragmentManager fm, int from) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof FRAG_LIST && f.getView() != null && f.getArguments() != null && f.getArguments().getInt("from") == from) {
                return (FRAG_LIST) f;
            }
            if (f.isAdded()) {
                FRAG_LIST inner = findList(f.getChildFragmentManager(), from);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    /**
     * Checks only laid-out rows and clicks the first one that shows the text; otherwise it fails
     * and lists the visible texts.
     */
    private static void clickRowWithText(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (Host.visibleTexts(row).contains(text)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError(text + " not in " + Host.visibleTexts(list));
    }

    /**
     * Waits up to 5000 for the tagged dialog and clicks its AlertDialog button. The final wait has
     * a condition that can never hold, so it lasts until its 200 limit and lets the work triggered
     * by the click run.
     */
    private static void clickButton(FragmentManager fm, String tag, int which) {
        Host.waitUntil(() -> fm.findFragmentByTag(tag) != null, 5000);
        DialogFragment dialog = (DialogFragment) fm.findFragmentByTag(tag);
        assertNotNull("dialog " + tag, dialog);
        ((AlertDialog) dialog.getDialog()).getButton(which).performClick();
        Host.waitUntil(() -> false, 200);
    }
}
