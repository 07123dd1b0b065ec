/*
 * Drives the ranking and friends screens end to end under Robolectric. Each test starts the
 * replacement services, signs Ana in to the main activity and opens a drawer section or tab. It
 * then reads the rows' names, opens a row's card and hands the card's result back by hand, because
 * Robolectric only records started activities. Assertions then read the replacement's state
 * (requests, friendships) to check what the app sent. The helpers share one pattern: await
 * advances the main looper while polling, and the other helpers wrap their waits in it, so a stuck
 * screen ends in a failed assertion instead of a hang.
 */
package com.lorrolio.apps.igub2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.lorrolio.apps.igub2.activities.CollapsingFriendActivity;
import com.lorrolio.apps.igub2.activities.FriendInfoDialogActivity;
import com.lorrolio.apps.igub2.fragments.FRAG_DIALOG;
import com.lorrolio.apps.igub2.fragments.FRAG_LIST;
import com.lorrolio.apps.igub2.objects.UserClassification;
import com.lorrolio.apps.igub2.objects.UserFriend;
import com.lorrolio.apps.igub2.objects.UserFriendInfo;
import com.lorrolio.apps.igub2.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.host.Host;
import stubs.host.State;
import stubs.host.WebServiceReplacement;

/**
 * Ranking and friends, from the app's start: MenuActivity's drawer opens FRAG_TAB(4) and
 * FRAG_TAB(56), whose FRAG_LIST pages load from the web-service replacement; a row opens
 * FriendInfoDialogActivity, whose result comes back to the list (dialogs 9001-9005 or the
 * friend's history in CollapsingFriendActivity, whose friends' cards hand their result back the
 * same way). Seed: Ana (1) is friends with Bernat (2) and
 * Carla (3); David (4) and Ferran (6) asked Ana; Ana asked Elena (5).
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    /**
     * Started in setUp. Its state() is read and edited directly by the tests: before sign-in to
     * change seed data, and after actions to check what the app wrote.
     */
    private WebServiceReplacement ws;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every test starts from the same seed and Ana's device account;
        // signInToMain needs these services up.
        ws = Host.startServices("uid-ana", "ana@example.com");
    }

    @Test
    public void rankingOrdersUsersByStoredPointsAndOpensTheirCard() {
        // Gives Carla's graded module-1 tests 40 points each before the app loads. The default
        // ranking ends with Carla (see the next test), so she must now come first.
        for (State.TestRecord r : ws.state().tests) {
            if (r.user == 3 && r.module_id == 1 && r.graded) {
                r.points = 40;
            }
        }
        FragmentActivity main = (FragmentActivity) Host.signInToMain(20000);
        // The ranking is the FRAG_LIST whose from argument is 4; openSection returns once it has
        // rows.
        RecyclerView list = openSection(main, R.id.nav_rank, 4);
        assertEquals(Arrays.asList("Carla", "Bernat", "Ana", "Ferran"), names(list));

        // The card's intent carries the tapped row's UserClassification. Its alias proves row 0
        // was passed on, and the visible texts prove the card shows it.
        Activity card = openCard(main, list, 0);
        UserClassification user = (UserClassification) card.getIntent().getSerializableExtra("classification_user");
        assertEquals("Carla", user.alias);
        assertTrue(Host.visibleTexts(card.getWindow().getDecorView()).contains("Carla"));
    }

    @Test
    public void rankingFilterReloadsTheChosenInterval() {
        FragmentActivity main = (FragmentActivity) Host.signInToMain(20000);
        RecyclerView list = openSection(main, R.id.nav_rank, 4);
        // Default interval order, against which the filtered result below is compared.
        assertEquals(Arrays.asList("Bernat", "Ana", "Ferran", "Carla"), names(list));

        // Index 0 is the first toolbar action the list's menu provider adds; tapping it shows the
        // FILTER dialog among FRAG_LIST 4's child fragments.
        clickAction(main, 0);
        FRAG_DIALOG filter = dialog(list(main, 4), Utils.DIALOG.FILTER);
        AlertDialog d = (AlertDialog) filter.getDialog();
        // Picks the fourth entry of the filter's list (position and id 3). The list then reloads
        // from the replacement; the wait on five rows marks the end of the reload, since the
        // default list has four.
        d.getListView().performItemClick(null, 3, 3);
        assertTrue(await(() -> list.getAdapter().getItemCount() == 5, 10000));
        assertEquals(Arrays.asList("Bernat", "Carla", "Ana", "Ferran", "David"), names(list));
    }

    @Test
    public void searchFindsAUserByPartOfTheAliasAndTheCardAsksTheStatus() {
        FragmentActivity main = (FragmentActivity) Host.signInToMain(20000);
        // The friends list is the FRAG_LIST with from 57 and shows only Ana's accepted friends.
        RecyclerView list = openSection(main, R.id.nav_friends, 57);
        assertEquals(Arrays.asList("Bernat", "Carla"), names(list));

        Toolbar toolbar = main.findViewById(R.id.toolbar);
        MenuItem search = toolbar.getMenu().findItem(R.id.action_search);
        // Expands the action so its SearchView is shown, then submits "LEN". Elena is expected to
        // match by part of her alias, whatever the case, even though she is not a friend.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("LEN", true);
        assertTrue(await(() -> names(list).equals(Arrays.asList("Elena")), 10000));
        // Elena was last seen a month ago: no live badge, even at row 0.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.live).getVisibility());

        Activity card = openCard(main, list, 0);
        TextView button1 = card.findViewById(R.id.button_1);
        // Waiting for button_1 to be enabled lets the card finish asking for the relation. Its
        // text, friend_cancel, matches Ana's pending request to Elena.
        assertTrue(await(button1::isEnabled, 10000));
        assertEquals(card.getString(R.string.friend_cancel), button1.getText().toString());

        // Cancelling Ana's request to Elena, then sending it again, from Elena's card.
        confirm(main, list(main, 57), card, R.id.button_1, Utils.DIALOG.FRIEND_CANCEL);
        // request(1, 5) is the replacement's pending request from user 1 to user 5; null means the
        // cancel reached it.
        assertTrue(await(() -> ws.state().request(1, 5) == null, 10000));
        // A new card is opened because the first one finished when it returned. Row 0 is tapped
        // again, and this time its button_1 leads to FRIEND_CONNECT.
        confirm(main, list(main, 57), openCard(main, list, 0), R.id.button_1, Utils.DIALOG.FRIEND_CONNECT);
        assertTrue(await(() -> ws.state().request(1, 5) != null, 10000));
    }

    @Test
    public void acceptingARequestMakesTheUserAFriendOnTheReplacement() {
        FragmentActivity main = (FragmentActivity) Host.signInToMain(20000);
        openSection(main, R.id.nav_friends, 57);
        // Requests to Ana are on the second tab, a FRAG_LIST with from 58; the section is opened
        // first so that the tabs exist.
        RecyclerView requests = openTab(main, 1, 58);
        assertEquals(Arrays.asList("David", "Ferran"), names(requests));
        // Tab 1's badge counts the pending requests: 2, for David and Ferran.
        BadgeDrawable badge = ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).getBadge();
        assertTrue(badge.isVisible());
        assertEquals(2, badge.getNumber());

        // Accepts David at row 0. Afterwards the badge drops from 2 to 1, and the replacement
        // holds friendship 1-4 and no request 4-1.
        confirm(main, list(main, 58), openCard(main, requests, 0), R.id.button_1, Utils.DIALOG.FRIEND_APPROVE);
        assertTrue(await(() -> names(requests).equals(Arrays.asList("Ferran")), 10000));
        assertEquals(1, badge.getNumber());
        assertNotNull(ws.state().friendship(1, 4));
        assertNull(ws.state().request(4, 1));
    }

    @Test
    public void disconnectingRemovesTheFriendOnTheReplacement() {
        FragmentActivity main = (FragmentActivity) Host.signInToMain(20000);
        RecyclerView friends = openSection(main, R.id.nav_friends, 57);

        // Row 0 of the friends list is Bernat, and button_2 leads to FRIEND_REMOVE. After it only
        // Carla is left and friendship(1, 2) is gone.
        confirm(main, list(main, 57), openCard(main, friends, 0), R.id.button_2, Utils.DIALOG.FRIEND_REMOVE);
        assertTrue(await(() -> names(friends).equals(Arrays.asList("Carla")), 10000));
        assertNull(ws.state().friendship(1, 2));
    }

    @Test
    public void historyOpensTheFriendsProfileWithItsTestsAndFriends() {
        FragmentActivity main = (FragmentActivity) Host.signInToMain(20000);
        RecyclerView friends = openSection(main, R.id.nav_friends, 57);

        Activity card = openCard(main, friends, 0);
        // One-slot array so the await lambda can store the profile's intent; it is reused later as
        // the request when the profile's result goes back to main.
        Intent[] next = new Intent[1];
        // On a friend's card, button_1 returns a result that makes the list start
        // CollapsingFriendActivity instead of showing a dialog.
        returnFromCard(main, card, R.id.button_1);
        // getNextStartedActivity removes the intent from the queue. returnFromCard already removed
        // the card's intent, so the next one is the profile.
        assertTrue(await(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null, 10000));
        assertEquals(CollapsingFriendActivity.class.getName(), next[0].getComponent().getClassName());
        // Host.launch creates the activity from the recorded intent; Robolectric never starts it
        // on its own.
        Activity profile = Host.launch(next[0]);
        UserFriendInfo info = (UserFriendInfo) next[0].getSerializableExtra("friend_info");
        assertEquals("Bernat", info.alias);
        RecyclerView tests = profile.findViewById(R.id.list);
        // Bernat's profile is expected to show four tests and his friends Ana, Carla and David, in
        // that order.
        assertEquals(4, tests.getAdapter().getItemCount());
        RecyclerView ofFriend = profile.findViewById(R.id.friends_list);
        assertEquals(Arrays.asList("Ana", "Carla", "David"), names(ofFriend));
        // David, at row 2, was last seen days ago, so he shows no live badge.
        assertEquals(View.GONE, ofFriend.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.live).getVisibility());

        ofFriend.findViewHolderForAdapterPosition(2).itemView.performClick();
        // peek leaves the intent queued, so that returnFromCard(profile, ...) can take it as the
        // request it answers.
        Intent i = shadowOf(profile).peekNextStartedActivity();
        assertEquals("David", ((UserFriend) i.getSerializableExtra("friend_of_friend_user")).alias);
        Activity davidCard = Host.launch(i);
        TextView button1 = davidCard.findViewById(R.id.button_1);
        assertTrue(await(button1::isEnabled, 10000));
        // friend_accept, because David has asked Ana.
        assertEquals(davidCard.getString(R.string.friend_accept), button1.getText().toString());

        // The card's accept goes back through the profile to the list, which confirms it.
        returnFromCard(profile, davidCard, R.id.button_1);
        // The profile finishes after passing the card's result on. Its own result is then given to
        // main with next[0] as the request, and FRAG_LIST 57 shows FRIEND_APPROVE.
        assertTrue(profile.isFinishing());
        shadowOf(main).receiveResult(next[0], shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
        ((AlertDialog) dialog(list(main, 57), Utils.DIALOG.FRIEND_APPROVE).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // friendship(1, 4) appears once the dialog's confirmation reaches the replacement.
        assertTrue(await(() -> ws.state().friendship(1, 4) != null, 10000));
    }

    // --- helpers

    /** Like Host.waitUntil, but also moves the main looper's clock (delayed posts, animations). */
    private static boolean await(BooleanSupplier condition, long timeoutMs) {
        // Runs on wall-clock time. Each round advances the paused main looper's clock by 50 ms,
        // checks the condition, then sleeps 20 ms so background threads can answer.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and gives up, reporting false as a timeout would.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Picks a drawer item and waits for the FRAG_LIST page `from` to show its first rows. */
    private static RecyclerView openSection(FragmentActivity main, int item, int from) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Acts like choosing the drawer item, which swaps the content fragment.
        nav.getMenu().performIdentifierAction(item, 0);
        return loaded(main, from);
    }

    private static RecyclerView openTab(FragmentActivity main, int tab, int from) {
        TabLayout tabs = main.findViewById(R.id.tabs);
        tabs.getTabAt(tab).select();
        return loaded(main, from);
    }

    private static RecyclerView loaded(FragmentActivity main, int from) {
        RecyclerView[] list = new RecyclerView[1];
        // list[0] is set inside the condition so the RecyclerView found on success is kept. The
        // parts are checked in order because the fragment and its view appear later than the
        // drawer tap.
        assertTrue(await(() -> list(main, from) != null && list(main, from).getView() != null
                && (list[0] = list(main, from).getView().findViewById(R.id.list)).getAdapter().getItemCount() > 0, 15000));
        // A condition that is never true makes await a fixed 500 ms pause that still runs the
        // looper, so later rows can bind and animations end.
        await(() -> false, 500);
        return list[0];
    }

    private static FRAG_LIST list(FragmentActivity main, int from) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Searches only the activity's top-level fragments. The first FRAG_LIST whose from
            // argument matches is returned, or null if none has been added yet.
            if (f instanceof FRAG_LIST && f.getArguments() != null && f.getArguments().getInt("from") == from) {
                return (FRAG_LIST) f;
            }
        }
        return null;
    }

    private static List<String> names(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            int position = i;
            RecyclerView.ViewHolder[] h = new RecyclerView.ViewHolder[1];
            // Rows outside the viewport have no holder, so the list scrolls to bind them before
            // the name is read.
            if (list.findViewHolderForAdapterPosition(i) == null) {
                list.scrollToPosition(i);
            }
            // Waits up to 2 s for the row to bind. If it never does, a null name is added, and the
            // caller's list comparison fails.
            await(() -> (h[0] = list.findViewHolderForAdapterPosition(position)) != null, 2000);
            out.add(h[0] == null ? null : ((TextView) h[0].itemView.findViewById(R.id.name)).getText().toString());
        }
        return out;
    }

    /** Taps a row and starts the FriendInfoDialogActivity it asks for. */
    private static Activity openCard(FragmentActivity main, RecyclerView list, int position) {
        // The row click starts FriendInfoDialogActivity; peek keeps that intent queued for
        // returnFromCard.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent intent = shadowOf(main).peekNextStartedActivity();
        assertEquals(FriendInfoDialogActivity.class.getName(), intent.getComponent().getClassName());
        return Host.launch(intent);
    }

    /** Taps a card button once it is enabled and hands the card's result back to the list. */
    private static void returnFromCard(Activity opener, Activity card, int button) {
        View b = card.findViewById(button);
        // A disabled view ignores taps, so the tap waits for the card to enable the button.
        assertTrue(await(b::isEnabled, 10000));
        tap(card, b);
        assertTrue(card.isFinishing());
        // The intent that started the card is the request; receiveResult delivers the card's
        // result code and intent to the opener as its answer.
        Intent request = shadowOf(opener).getNextStartedActivity();
        shadowOf(opener).receiveResult(request, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
    }

    /** A finger's tap on the view's centre, dispatched through the window as the system would. */
    private static void tap(Activity activity, View target) {
        int[] at = new int[2];
        target.getLocationInWindow(at);
        // Centre in window coordinates: a 200 by 80 view at (40, 600) gives (140, 640).
        float x = at[0] + target.getWidth() / 2f;
        float y = at[1] + target.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View root = activity.getWindow().getDecorView();
        // DOWN and UP at the same spot, 50 ms apart, make one tap; idle() then runs the click that
        // the view posts to the looper.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Returns from the card with a button, then confirms the list's dialog. */
    private static void confirm(FragmentActivity main, FRAG_LIST list, Activity card, int button, int dialogId) {
        // The card's result makes the list show a confirmation, which the positive button accepts.
        returnFromCard(main, card, button);
        ((AlertDialog) dialog(list, dialogId).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The list's FRAG_DIALOG with that id, once shown (FRAG_LIST shows it 250 ms after a card's result). */
    private static FRAG_DIALOG dialog(FRAG_LIST list, int id) {
        FRAG_DIALOG[] d = new FRAG_DIALOG[1];
        // The list adds its dialogs to its child fragment manager, tagged with their id.
        assertTrue(await(() -> (d[0] = (FRAG_DIALOG) list.getChildFragmentManager().findFragmentByTag(String.valueOf(id))) != null, 5000));
        // Another 100 ms so that the dialog fragment's getDialog() and buttons exist when the
        // caller uses them.
        await(() -> false, 100);
        return d[0];
    }

    /** Taps the toolbar action at the index the list's menu provider added it. */
    private static void clickAction(FragmentActivity main, int index) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The menu provider adds its items after the list is ready, hence the wait on the menu's
        // size.
        assertTrue(await(() -> toolbar.getMenu().size() > index, 5000));
        MenuItem item = toolbar.getMenu().getItem(index);
        View[] button = new View[1];
        // The item's button view is laid out after the item exists, so it is looked up until
        // found.
        assertTrue(await(() -> (button[0] = actionView(toolbar, item)) != null, 5000));
        button[0].performClick();
    }

    private static View actionView(View v, MenuItem item) {
        // Depth-first search of the toolbar's views for the ActionMenuItemView bound to this
        // MenuItem; returns the first match, or null.
        if (v instanceof ActionMenuItemView && ((ActionMenuItemView) v).getItemData() == item) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = actionView(((ViewGroup) v).getChildAt(i), item);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
