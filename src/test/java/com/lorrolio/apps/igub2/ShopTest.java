/*
 * Covers the shop and the checks on a module tap from sign-in onward, against the replacement web
 * service's state. FRAG_LIST instances are found by their "from" argument (51 the home modules, 6
 * my modules, 7 my payments), searching recursively through child fragment managers. Rows are
 * tapped by their visible text, and AlertDialog fragments tagged with numbers are confirmed by
 * their positive button. Started activities are read from the main activity's shadow, and payment
 * pages are compared with url_pagos formatted with the module id and the account email. Most tests
 * set server state before signing in, while purchasePushReloadsShop changes it after the shop has
 * loaded and then delivers a purchase push.
 */
package com.lorrolio.apps.igub2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.RemoteMessage;

import com.lorrolio.apps.igub2.activities.CollapsingTopicsActivity;
import com.lorrolio.apps.igub2.activities.MenuActivity;
import com.lorrolio.apps.igub2.fragments.FRAG_LIST;
import com.lorrolio.apps.igub2.services.MyFirebaseMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stubs.host.Host;
import stubs.host.State;
import stubs.host.WebServiceReplacement;

/**
 * The shop (my modules, payments), the gates on a module tap, the preview and the
 * payment page, from the app's start against the web-service replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    private WebServiceReplacement ws;

    @Before
    public void setUp() throws Exception {
        ws = Host.startServices("uid-ana", "ana@example.com");
    }

    /** A disabled module: dialog 15 → preview with the replacement's preview topics → subscribe → payment page. */
    @Test
    public void disabledModuleLeadsToPreviewAndPaymentPage() {
        MenuActivity main = (MenuActivity) Host.signInToMain(20000);
        FRAG_LIST home = waitForList(main, 51);
        RecyclerView list = listOf(home);
        // Tapping a row by its text needs the module rows loaded, so the test waits until there is
        // at least one.
        assertTrue(Host.waitUntil(() -> list.getAdapter().getItemCount() > 0, 10000));

        clickRowWithText(list, ws.state().module(1).title);
        clickPositive(home.getChildFragmentManager(), "15");

        // Robolectric records started activities without launching them, so the preview is built
        // by hand from the same intent; from 25 selects the preview mode.
        Intent preview = shadowOf(main).getNextStartedActivity();
        assertEquals(CollapsingTopicsActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(25, preview.getIntExtra("from", 0));
        ActivityController<CollapsingTopicsActivity> topics = Robolectric.buildActivity(CollapsingTopicsActivity.class, preview).setup();
        RecyclerView topicList = topics.get().findViewById(R.id.list);
        // The expected rows are the titles of topics in module "coneixements" whose preview flag
        // is 1.
        List<String> expected = new ArrayList<>();
        for (State.Topic t : ws.state().topics) {
            if (t.module.equals("coneixements") && t.preview == 1) {
                expected.add(t.title);
            }
        }
        assertTrue(Host.waitUntil(() -> topicList.getAdapter() != null && topicList.getAdapter().getItemCount() == expected.size(), 10000));
        List<String> shown = Host.visibleTexts(topicList);
        for (String title : expected) {
            assertTrue(title + " in " + shown, shown.contains(title));
        }

        // subscribe finishes the preview with RESULT_OK. receiveResult passes that result back to
        // the main activity, which then starts the payment page.
        topics.get().findViewById(R.id.subscribe).performClick();
        assertTrue(topics.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(topics.get()).getResultCode());
        shadowOf(main).receiveResult(preview, Activity.RESULT_OK, shadowOf(topics.get()).getResultIntent());

        Intent[] pay = new Intent[1];
        assertTrue(Host.waitUntil(() -> (pay[0] = shadowOf(main).getNextStartedActivity()) != null, 10000));
        assertEquals(Intent.ACTION_VIEW, pay[0].getAction());
        assertEquals(paymentUrl(main, 1), pay[0].getData().toString());
    }

    /** The shop's tabs: my modules (the enabled ones only) and my payments, from the replacement. */
    @Test
    public void shopListsEnabledModulesAndPayments() {
        // Marked paid before the shop opens, so module 1 is the only enabled module and my modules
        // shows one row.
        ws.state().user(1).paid.add(1);
        MenuActivity main = openShop();

        RecyclerView mine = listOf(waitForList(main, 6));
        assertTrue(Host.waitUntil(() -> mine.getAdapter().getItemCount() == 1, 10000));
        // A row's first visible text is its module title.
        assertEquals(Host.visibleTexts(mine).toString(), ws.state().module(1).title, Host.visibleTexts(mine.getChildAt(0)).get(0));

        RecyclerView payments = listOf(waitForList(main, 7));
        List<State.Payment> expected = new ArrayList<>();
        // Only user 1's payments are expected, and each must show its module title and its amount.
        for (State.Payment p : ws.state().payments) {
            if (p.user == 1) {
                expected.add(p);
            }
        }
        assertTrue(Host.waitUntil(() -> payments.getAdapter().getItemCount() == expected.size(), 10000));
        List<String> shown = Host.visibleTexts(payments);
        for (State.Payment p : expected) {
            assertTrue(shown.toString(), shown.contains(ws.state().module(p.module_id).title));
            assertTrue(shown.toString(), shown.contains(p.amount));
        }
    }

    /** A paid module in the shop offers its renewal (dialog 14 with the offer), whose positive opens the payment page. */
    @Test
    public void paidModuleOffersRenewalToPaymentPage() {
        // With module 2 paid, the single row in my modules is module 2, and its renewal dialog 14
        // leads to module 2's payment page.
        ws.state().user(1).paid.add(2);
        MenuActivity main = openShop();
        FRAG_LIST shop = waitForList(main, 6);
        RecyclerView mine = listOf(shop);
        assertTrue(Host.waitUntil(() -> mine.getChildCount() == 1, 10000));

        mine.getChildAt(0).performClick();
        clickPositive(shop.getChildFragmentManager(), "14");

        Intent[] pay = new Intent[1];
        assertTrue(Host.waitUntil(() -> (pay[0] = shadowOf(main).getNextStartedActivity()) != null, 10000));
        assertEquals(Intent.ACTION_VIEW, pay[0].getAction());
        assertEquals(paymentUrl(main, 2), pay[0].getData().toString());
    }

    /** The gates on a home module tap: beta and not paid → 85, paid and expiring with an offer → 86, type 2 without plus → 4. */
    @Test
    public void moduleGatesShowTheirDialogs() {
        ws.state().module(1).type = 2;
        ws.state().user(1).paid.add(2);
        // Two days ahead is now plus 172,800,000 ms, which puts module 2 in the expiring state
        // that leads to dialog 86.
        ws.state().module(2).expired_at = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(2);
        MenuActivity main = (MenuActivity) Host.signInToMain(20000);
        FRAG_LIST home = waitForList(main, 51);
        RecyclerView list = listOf(home);
        assertTrue(Host.waitUntil(() -> list.getAdapter().getItemCount() == 3, 10000));

        clickRowWithText(list, ws.state().module(3).title);
        clickRowWithText(list, ws.state().module(2).title);
        clickRowWithText(list, ws.state().module(1).title);
        // All three taps come before any check; the pause lets the three dialogs commit, and no
        // activity may have been started.
        Host.waitUntil(() -> false, 300);
        FragmentManager fm = home.getChildFragmentManager();
        assertNotNull("85", fm.findFragmentByTag("85"));
        assertNotNull("86", fm.findFragmentByTag("86"));
        assertNotNull("4", fm.findFragmentByTag("4"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** A purchase push (bought on the payment page: paid plus a payment record) reloads my modules and the payments. */
    @Test
    public void purchasePushReloadsShop() {
        MenuActivity main = openShop();
        FRAG_LIST shop = waitForList(main, 6);
        RecyclerView mine = listOf(shop);
        RecyclerView payments = listOf(waitForList(main, 7));
        View loading = shop.getView().findViewById(R.id.shimmer_view_container);
        View empty = shop.getView().findViewById(R.id.empty_content);
        // Before the push: loading is finished, there is one existing payment, my modules is
        // empty, and the empty view shows no_modules.
        assertTrue(Host.waitUntil(() -> loading.getVisibility() == View.GONE && payments.getAdapter().getItemCount() == 1, 10000));
        assertEquals(0, mine.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(main.getString(R.string.no_modules), ((TextView) empty.findViewById(R.id.empty_text)).getText().toString());

        // Mirrors a purchase on the server side: module 1 becomes paid, and a payment record for
        // user 1 is added that expires with the module.
        ws.state().user(1).paid.add(1);
        State.Payment bought = new State.Payment();
        bought.id = 303;
        bought.user = 1;
        bought.module_id = 1;
        bought.amount = "19.99";
        bought.created_at = System.currentTimeMillis();
        bought.expired_at = ws.state().module(1).expired_at;
        ws.state().payments.add(bought);
        Map<String, String> data = new HashMap<>();
        data.put("type", "purchase");
        data.put("module", ws.state().module(1).title);
        // The push carries expiration in seconds, so expired_at in milliseconds is divided by
        // 1000.
        data.put("expiration", String.valueOf(bought.expired_at / 1000));
        // A fresh service is built and created just to receive the push; the shop fragments react
        // to what it posts.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));

        assertTrue(Host.waitUntil(() -> mine.getAdapter().getItemCount() == 1 && payments.getAdapter().getItemCount() == 2, 10000));
        // After both lists update, a further 500 ms passes and payments must still hold 2 rows, so
        // a late second load that adds rows fails the test.
        Host.waitUntil(() -> false, 500);
        assertEquals(2, payments.getAdapter().getItemCount());
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(ws.state().module(1).title, Host.visibleTexts(mine.getChildAt(0)).get(0));
    }

    // --- helpers

    private static MenuActivity openShop() {
        MenuActivity main = (MenuActivity) Host.signInToMain(20000);
        NavigationView nav = main.findViewById(R.id.nav_view);
        // performIdentifierAction returns true only when the drawer handled the shop item.
        assertTrue(nav.getMenu().performIdentifierAction(R.id.nav_shop, 0));
        return main;
    }

    private static RecyclerView listOf(FRAG_LIST fragment) {
        RecyclerView list = fragment.getView().findViewById(R.id.list);
        assertNotNull(list.getAdapter());
        return list;
    }

    private static String paymentUrl(Activity activity, int moduleId) {
        // The url_pagos format receives "igc", the module id and the signed-in account's email, in
        // that order.
        return String.format(Locale.getDefault(), activity.getString(R.string.url_pagos), "igc", moduleId, "ana@example.com");
    }

    private static FRAG_LIST waitForList(FragmentActivity activity, int from) {
        FRAG_LIST[] found = new FRAG_LIST[1];
        // The result of the wait is ignored; the assertNotNull below fails with the from value in
        // its message.
        Host.waitUntil(() -> (found[0] = findList(activity.getSupportFragmentManager(), from)) != null, 10000);
        assertNotNull("FRAG_LIST " + from, found[0]);
        return found[0];
    }

    private static FRAG_LIST findList(FragmentManager fm, int from) {
        for (Fragment f : fm.getFragments()) {
            // A match needs a created view as well as the matching argument; otherwise the search
            // goes depth-first into each added fragment's child manager and returns the first
            // match.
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

    private static void clickRowWithText(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each position is scrolled into view and given 50 ms to bind before its holder is
            // read, since a position that was never laid out has no holder.
            list.scrollToPosition(i);
            Host.waitUntil(() -> false, 50);
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // Matches a row when any of its visible texts equals the given text; if no row
            // matches, an AssertionError names the missing text.
            if (Host.visibleTexts(row).contains(text)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError(text + " not in the list");
    }

    private static void clickPositive(FragmentManager fm, String tag) {
        // Waits up to 5 s for the tagged dialog, casts it to the appcompat AlertDialog and presses
        // positive, then gives the resulting work 200 ms.
        Host.waitUntil(() -> fm.findFragmentByTag(tag) != null, 5000);
        DialogFragment dialog = (DialogFragment) fm.findFragmentByTag(tag);
        assertNotNull("dialog " + tag, dialog);
        Button positive = ((androidx.appcompat.app.AlertDialog) dialog.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE);
        positive.performClick();
        Host.waitUntil(() -> false, 200);
    }
}
