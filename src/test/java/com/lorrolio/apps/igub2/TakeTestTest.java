/*
 * Drives the app end to end under Robolectric, from the home module list through the topic list
 * and the option screens into TestActivity and back. Robolectric records started activities
 * without launching them, so next() pulls each started intent, the test builds the target activity
 * itself, and receiveResult hands that activity's result back to the starter. Because of this, the
 * calls to choose() must follow the order in which the app asks: play mode, then question count,
 * then time. Dialogs are found by tag, either in the activity's fragment manager or in the child
 * manager of the topic-list fragment, and confirmed with clickPositive.
 */
package com.lorrolio.apps.igub2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;
import com.lorrolio.apps.igub2.activities.CollapsingTopicsActivity;
import com.lorrolio.apps.igub2.activities.TestActivity;
import com.lorrolio.apps.igub2.activities.TestOptionsFloatingActivity;
import com.lorrolio.apps.igub2.fragments.FRAG_QUESTION;
import com.lorrolio.apps.igub2.objects.Module;
import com.lorrolio.apps.igub2.objects.Question;
import com.lorrolio.apps.igub2.objects.Test;
import com.lorrolio.apps.igub2.objects.TestOptions;
import com.lorrolio.apps.igub2.objects.Topic;
import com.lorrolio.apps.igub2.rvas.RVA_ModuleMenu;
import com.lorrolio.apps.igub2.rvas.RVA_Topics;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.host.Host;
import stubs.host.State;
import stubs.host.WebServiceReplacement;

/**
 * Take a test, from the home module list to TestActivity's result, as Ana with module 1
 * (coneixements) paid. Topic 330 has 13 questions, 811 has 3, 332 none.
 */
@RunWith(RobolectricTestRunner.class)
public class TakeTestTest {

    /**
     * The bound passed to every Host.waitUntil and Host.signInToMain call. Most waits are followed
     * by an assertNotNull or assertTrue, so a wait that runs out fails there with a named message.
     */
    private static final long TIMEOUT = 20000;
    /**
     * Answer buttons in order: a 1-based answer number n maps to ANSWER_IDS[n - 1], so every
     * answer number used to index this array must stay in 1..4.
     */
    private static final int[] ANSWER_IDS = {R.id.t1, R.id.t2, R.id.t3, R.id.t4};

    /**
     * Runs before each test so that every test signs in as user 1 with module 1 paid.
     */
    @Before
    public void setUp() throws IOException {
        Host.startServices("uid-ana", "ana@example.com");
        // Without module 1 in user 1's paid set, the full topic list is refused; XMLTest checks
        // that getTopics then returns null with the message "Módulo no adquirido".
        WebServiceReplacement.shared().state().user(1).paid.add(1);
    }

    @org.junit.Test
    public void homeModuleOpensItsTopicsAndSearchFiltersThem() {
        Activity topics = openModule1();
        RecyclerView list = waitForList(topics, RVA_Topics.class);
        // Module 1 shows 4 topics once it is paid, the same count XMLTest gets from getTopics.
        assertEquals(4, list.getAdapter().getItemCount());

        Toolbar toolbar = topics.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("Unión", false);
        // The filtered count is polled rather than read at once, so the filter may apply after
        // setQuery returns.
        assertTrue(Host.waitUntil(() -> list.getAdapter().getItemCount() == 1, TIMEOUT));
        assertTrue(Host.visibleTexts(list).contains("Tema 3. La Unión Europea"));

        // A topic added after that search is searched by the next one.
        Topic added = new Topic();
        added.title = "Tema 9. Zeta";
        ((RVA_Topics) list.getAdapter()).update(new ArrayList<>(Arrays.asList(added)));
        search.setQuery("zeta", false);
        // The query is lowercase and the title is capitalised, so a match here also shows that the
        // filter ignores case.
        assertTrue(Host.waitUntil(() -> Host.visibleTexts(list).contains("Tema 9. Zeta") && list.getAdapter().getItemCount() == 1, TIMEOUT));
    }

    @org.junit.Test
    public void testTakenFromTopicListComesBackWithItsAnswersAndUsedTime() {
        Activity topics = openModule1();
        tapTopic(topics, "Tema 1. La Constitución Española");
        // Every play mode stored at sign-in is offered (topic 330 is neither exam nor simulation).
        assertEquals(7, choose(topics, 0).options.size());      // mode 1 "Normal": select answers
        choose(topics, 0);                                      // 10 questions
        choose(topics, 0);                                      // 5 minutes
        Intent start = next(topics);
        // setup() runs the activity up to resumed, so the pager and its first page exist before
        // the loop reads them.
        ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class, start).setup();
        TestActivity test = controller.get();

        ViewPager2 pager = test.findViewById(R.id.container);
        TextView counter = test.findViewById(R.id.n_question);
        // The page count follows the chosen count of 10, not the 13 questions of topic 330.
        assertEquals(10, pager.getAdapter().getItemCount());
        StringBuilder expected = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            // In mode 1 each answer moves the pager to the next page after a delay, so at
            // iteration i the pager must already be on page i.
            assertEquals(i, pager.getCurrentItem());
            assertEquals(String.format("%d / 10", i + 1), counter.getText().toString().trim());
            FRAG_QUESTION page = page(test, i);
            Question q = (Question) page.requireArguments().getSerializable("question");
            // Cycles the chosen answer over the answers the question has, always in 1..size. For
            // example, i = 5 gives 5 % 4 + 1 = 2 with four answers and 5 % 3 + 1 = 3 with three.
            int chosen = i % q.getAnswersSize() + 1;
            page.requireView().findViewById(ANSWER_IDS[chosen - 1]).performClick();
            // Builds the string that checkAnswers must return: one entry per page, joined by '#',
            // each entry being "id,0,chosen,order". For example, a first question with id 17,
            // answer 1 chosen and order 3 adds "17,0,1,3".
            expected.append(i == 0 ? "" : "#").append(q.id).append(",0,").append(chosen).append(",").append(q.getOrder());
            // Moves the main looper clock 600 ms so that the delayed move to the next page runs
            // before the next iteration checks getCurrentItem.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
        // The last answer asks to finish (20), then says the test is finished (22).
        clickPositive(test.getSupportFragmentManager(), "20");
        clickPositive(test.getSupportFragmentManager(), "22");

        assertEquals(Activity.RESULT_OK, shadowOf(test).getResultCode());
        Test result = (Test) shadowOf(test).getResultIntent().getSerializableExtra("test");
        assertEquals(expected.toString(), result.checkAnswers());
        // total_time is the chosen 5 minutes in seconds. The loop advanced the clock 10 × 600 ms =
        // 6 s, so used_time must land in 5..7 seconds, which allows one second of rounding either
        // way.
        assertEquals("300", result.total_time);
        int used = Integer.parseInt(result.used_time);
        assertTrue("used " + used, used >= 5 && used <= 7);

        // The topic list hands the finished test on as its own result.
        shadowOf(topics).receiveResult(start, Activity.RESULT_OK, shadowOf(test).getResultIntent());
        assertTrue(topics.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(topics).getResultCode());
        assertEquals(expected.toString(), ((Test) shadowOf(topics).getResultIntent().getSerializableExtra("test")).checkAnswers());
    }

    @org.junit.Test
    public void timeRunningOutReturnsTheTestWithTheWholeTime() {
        Activity topics = openModule1();
        tapTopic(topics, "Tema 1. La Constitución Española");
        choose(topics, 0);
        choose(topics, 0);
        choose(topics, 0);                                      // 5 minutes
        TestActivity test = Robolectric.buildActivity(TestActivity.class, next(topics)).setup().get();
        // Only the first question is answered, with button t2, which is answer 2.
        page(test, 0).requireView().findViewById(R.id.t2).performClick();

        // Moves the clock 2 s past the 300 s limit so that the countdown's end surely fires and
        // shows dialog 21.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5).plusSeconds(2));
        clickPositive(test.getSupportFragmentManager(), "21");

        assertEquals(Activity.RESULT_OK, shadowOf(test).getResultCode());
        Test result = (Test) shadowOf(test).getResultIntent().getSerializableExtra("test");
        // Running out of time reports the whole 300 s as used, however little time passed before
        // the first answer.
        assertEquals("300", result.used_time);
        // The answer given before time ran out is kept in the returned test.
        assertEquals(2, result.getQuestions().get(0).getSelected());
    }

    @org.junit.Test
    public void theClockGoesOnAfterAnInPlaceChangeAndStaysStoppedAfterARotationOnceFinished() {
        Activity topics = openModule1();
        tapTopic(topics, "Tema 1. La Constitución Española");
        choose(topics, 0);
        choose(topics, 0);
        choose(topics, 0);                                      // 5 minutes
        Intent start = next(topics);
        ((Test) start.getSerializableExtra("test")).module_id = "96";   // the module with a background video
        Uri video = Uri.parse("android.resource://" + topics.getPackageName() + "/raw/" + R.raw.bg_animated_test_psicos);
        // Registers a 60000 ms clip with no preparation delay for this raw resource URI, so
        // ShadowMediaPlayer can prepare it instead of failing on an unknown source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(topics, video), new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects the shadow of every player as it is created, so the player of the first
        // activity instance can still be checked after recreate().
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class, start).setup();
        TestActivity test = controller.get();
        TextView timer = test.findViewById(R.id.timer);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String before = timer.getText().toString();
        // Passes a copy of the current configuration with no changed-config bits, which is treated
        // as an in-place change: the same activity keeps running and is not rebuilt.
        controller.configurationChange(new Configuration(test.getResources().getConfiguration()), test.getResources().getDisplayMetrics(), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three more seconds must change the timer text, which shows that the in-place change did
        // not stop the countdown.
        assertNotEquals(before, timer.getText().toString());

        // Finished, then rotated: no timeout comes later, and the first screen's video player is released.
        shadowOf(test).clickMenuItem(R.id.action_finish);
        clickPositive(test.getSupportFragmentManager(), "20");
        // Rebuilds the activity after the test is finished. Six minutes is longer than the
        // 5-minute limit, so a countdown still running in the new instance would show dialog 21.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("21"));
        // players.get(0) is the player created for the first screen, and State.END means it was
        // released.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @org.junit.Test
    public void fewQuestionsAskFirstAndTheRevealModeShowsRightOrWrongAndTheMapJumps() {
        Activity topics = openModule1();
        tapTopic(topics, "Repaso general");
        // Row 1 is play mode 2, in which a chosen answer is marked right or wrong on the spot.
        choose(topics, 1);                                      // mode 2 "Entrenamiento": reveal
        choose(topics, 0);
        choose(topics, 0);
        // 3 questions (< 10): dialog 601 asks before starting.
        clickPositive(topicList(topics).getChildFragmentManager(), "601");
        Intent start = next(topics);
        // After 601 is confirmed, the next start is TestActivity itself and not a further option
        // screen.
        assertEquals(TestActivity.class.getName(), start.getComponent().getClassName());
        TestActivity test = Robolectric.buildActivity(TestActivity.class, start).setup().get();
        ViewPager2 pager = test.findViewById(R.id.container);
        assertEquals(3, pager.getAdapter().getItemCount());

        FRAG_QUESTION first = page(test, 0);
        Question q = (Question) first.requireArguments().getSerializable("question");
        // Picks an answer that differs from the correct one and stays in 1..4: a correct answer of
        // 4 gives 1, and 2 gives 3.
        int wrong = q.getCorrectAnswer() % 4 + 1;
        MaterialButton picked = first.requireView().findViewById(ANSWER_IDS[wrong - 1]);
        MaterialButton right = first.requireView().findViewById(ANSWER_IDS[q.getCorrectAnswer() - 1]);
        picked.performClick();
        assertEquals(ContextCompat.getColor(test, R.color.answer_incorrect), picked.getBackgroundTintList().getDefaultColor());
        assertEquals(ContextCompat.getColor(test, R.color.answer_correct), right.getBackgroundTintList().getDefaultColor());
        // Once an answer is revealed, the correct button stops taking clicks.
        assertFalse(right.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The 600 ms that moves the pager after an answer in mode 1 does not move it after a wrong
        // answer here.
        assertEquals("a wrong answer does not move on", 0, pager.getCurrentItem());

        // The question map: its third cell brings the third page.
        shadowOf(test).clickMenuItem(R.id.action_search);
        Intent map = shadowOf(test).getNextStartedActivity();
        assertEquals(36, map.getIntExtra("from", 0));
        TestOptionsFloatingActivity options = Robolectric.buildActivity(TestOptionsFloatingActivity.class, map).setup().get();
        RecyclerView cells = options.findViewById(R.id.list);
        // The map needs one cell per question, 3 here, before the third cell can be tapped.
        Host.waitUntil(() -> cells.getChildCount() == 3, TIMEOUT);
        cells.getChildAt(2).performClick();
        // Hands the map's result back so that TestActivity moves the pager to the tapped question.
        shadowOf(test).receiveResult(map, shadowOf(options).getResultCode(), shadowOf(options).getResultIntent());
        Host.waitUntil(() -> pager.getCurrentItem() == 2, TIMEOUT);
        assertEquals(2, pager.getCurrentItem());

        // The finish action ends the test too.
        shadowOf(test).clickMenuItem(R.id.action_finish);
        clickPositive(test.getSupportFragmentManager(), "20");
        clickPositive(test.getSupportFragmentManager(), "22");
        assertEquals(Activity.RESULT_OK, shadowOf(test).getResultCode());
        Test result = (Test) shadowOf(test).getResultIntent().getSerializableExtra("test");
        assertEquals(wrong, result.getQuestions().get(0).getSelected());
        // The play mode chosen at row 1 travels into the result as "2".
        assertEquals("2", result.playmode_id);
    }

    @org.junit.Test
    public void simulationTopicOfModule96StartsAtOnceWithItsTwentyMinutes() throws IOException {
        State s = WebServiceReplacement.shared().state();
        // The seed state is changed before signing in, so the first module takes id 96, is paid
        // for user 1, and its first topic is marked as a simulation.
        s.modules.get(0).id = 96;
        s.user(1).paid.add(96);
        s.topics.get(0).simulation = 1;
        Activity main = Host.signInToMain(TIMEOUT);
        tapRow(waitForList(main, RVA_ModuleMenu.class), "Conocimientos generales");
        Activity topics = Host.launch(next(main));
        tapTopic(topics, "Tema 1. La Constitución Española");
        // A simulation topic skips every option screen: the first intent started from the topic
        // list already carries the test.
        Test test = (Test) next(topics).getSerializableExtra("test");
        assertEquals("1200", test.total_time);
        // 1200 s is the twenty minutes, and getMillisUntilFinished gives 1200 × 1000 ms before any
        // time runs.
        assertEquals(1200000L, test.getMillisUntilFinished());
    }

    @org.junit.Test
    public void topicWithoutQuestionsShowsDialog600AndStartsNothing() {
        Activity topics = openModule1();
        // This topic has no questions, so going through all three option screens ends at dialog
        // 600 instead of starting a test.
        tapTopic(topics, "Tema 3. La Unión Europea");
        choose(topics, 0);
        choose(topics, 0);
        choose(topics, 0);
        FragmentManager fm = topicList(topics).getChildFragmentManager();
        assertTrue(Host.waitUntil(() -> fm.findFragmentByTag("600") != null, TIMEOUT));
        // The assertion holds only if nothing at all was started after the last option screen.
        assertNull(shadowOf(topics).getNextStartedActivity());
    }

    @org.junit.Test
    public void testActivityWithoutATestIsCancelled() {
        // The intent has no "test" extra, and TestActivity must finish at once with
        // RESULT_CANCELED.
        TestActivity test = Robolectric.buildActivity(TestActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TestActivity.class)).setup().get();
        assertTrue(test.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(test).getResultCode());
    }

    // ------------------------------------------------------------------ helpers

    /** Signs in, taps module 1 in the home list and opens the activity the app starts for it. */
    private static Activity openModule1() {
        Activity main = Host.signInToMain(TIMEOUT);
        RecyclerView modules = waitForList(main, RVA_ModuleMenu.class);
        tapRow(modules, "Conocimientos generales");
        Intent intent = next(main);
        assertEquals(CollapsingTopicsActivity.class.getName(), intent.getComponent().getClassName());
        // The module intent must carry from = 24 and module id 1, which the later steps rely on.
        assertEquals(24, intent.getIntExtra("from", 0));
        assertEquals(1, ((Module) intent.getSerializableExtra("module")).id);
        return Host.launch(intent);
    }

    /**
     * Waits for the topic list to fill, then taps the row whose visible text holds the title.
     */
    private static void tapTopic(Activity topics, String title) {
        tapRow(waitForList(topics, RVA_Topics.class), title);
    }

    /**
     * Returns the fragment in content_frame, whose child fragment manager holds dialogs 600 and
     * 601.
     */
    private static Fragment topicList(Activity topics) {
        return ((FragmentActivity) topics).getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Opens the option screen the host started, taps a row and hands the screen's result back;
     * returns the options the screen offered.
     */
    private static TestOptions choose(Activity host, int row) {
        Intent intent = next(host);
        assertEquals(TestOptionsFloatingActivity.class.getName(), intent.getComponent().getClassName());
        TestOptionsFloatingActivity options = Robolectric.buildActivity(TestOptionsFloatingActivity.class, intent).setup().get();
        RecyclerView list = options.findViewById(R.id.list);
        // row must be below the number of rows laid out, or getChildAt on the next line returns
        // null.
        Host.waitUntil(() -> list.getChildCount() > row, TIMEOUT);
        list.getChildAt(row).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(options).getResultCode());
        // Gives the host the options screen's result under the same intent, so the host moves on
        // to its next screen or starts the test.
        shadowOf(host).receiveResult(intent, Activity.RESULT_OK, shadowOf(options).getResultIntent());
        // Returns the options the screen was given in its intent, not the choice it returned.
        return (TestOptions) intent.getSerializableExtra("test_options");
    }

    /**
     * Finds the live page fragment for a position, since several pages may exist at once. The page
     * must have a view, so that requireView works, and a "position" argument equal to the one
     * asked for.
     */
    private static FRAG_QUESTION page(TestActivity test, int position) {
        // A one-element array lets the lambda store the match, because a lambda cannot assign a
        // local variable.
        FRAG_QUESTION[] found = new FRAG_QUESTION[1];
        Host.waitUntil(() -> {
            for (Fragment f : test.getSupportFragmentManager().getFragments()) {
                if (f instanceof FRAG_QUESTION && f.getView() != null && f.requireArguments().getInt("position") == position) {
                    found[0] = (FRAG_QUESTION) f;
                    return true;
                }
            }
            return false;
        }, TIMEOUT);
        assertNotNull("no page " + position, found[0]);
        return found[0];
    }

    /**
     * Waits for the fragment with the tag and for its dialog to exist, clicks the dialog's
     * positive button, then idles the looper so the work posted by the click, such as the next
     * dialog or the finish, runs before returning.
     */
    private static void clickPositive(FragmentManager fm, String tag) {
        DialogFragment[] dialog = new DialogFragment[1];
        Host.waitUntil(() -> (dialog[0] = (DialogFragment) fm.findFragmentByTag(tag)) != null && dialog[0].getDialog() != null, TIMEOUT);
        assertNotNull("no dialog " + tag, dialog[0]);
        ((AlertDialog) dialog[0].getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Finds, in the activity's view tree, the RecyclerView whose adapter is of the given class. It
     * waits until that list has items and laid-out children, because tapRow only looks at
     * children.
     */
    private static RecyclerView waitForList(Activity activity, Class<?> adapter) {
        RecyclerView[] found = new RecyclerView[1];
        Host.waitUntil(() -> {
            found[0] = find(activity.getWindow().getDecorView(), adapter);
            return found[0] != null && found[0].getAdapter().getItemCount() > 0 && found[0].getChildCount() > 0;
        }, TIMEOUT);
        assertNotNull("no filled " + adapter.getSimpleName(), found[0]);
        return found[0];
    }

    /**
     * Searches depth first and returns the first match in child order, or null when no
     * RecyclerView in the tree has a matching adapter.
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
     * Only rows laid out as children are searched, so a row scrolled off screen cannot be tapped.
     * The failure message lists the texts that were visible.
     */
    private static void tapRow(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (Host.visibleTexts(row).contains(text)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + Host.visibleTexts(list));
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call to next yields the next
     * start after the one before.
     */
    private static Intent next(Activity activity) {
        Intent[] next = new Intent[1];
        Host.waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, TIMEOUT);
        assertNotNull("nothing started from " + activity.getClass().getSimpleName(), next[0]);
        return next[0];
    }
}
