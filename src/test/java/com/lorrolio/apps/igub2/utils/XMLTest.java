/*
 * Calls the app's XML client, from App.getXML(), against WebServiceReplacement and checks the
 * parsed objects, the error flag and the messages it returns for seeded users. The replacement is
 * created once per class before XML is first used, and reset() before each test restores the seed,
 * so paid modules, friendships and stored tests changed by one test do not reach the next.
 * Failures come back in two forms: calls that return lists give null and set getError() and
 * getMessage(), while calls that return a ResponseObject carry isError() and getMessage(). Some
 * results are read through the default SharedPreferences, which getUser fills.
 */
package com.lorrolio.apps.igub2.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.net.Uri;

import androidx.preference.PreferenceManager;

import com.lorrolio.apps.igub2.App;
import com.lorrolio.apps.igub2.objects.ArrayPlayModesItems;
import com.lorrolio.apps.igub2.objects.FriendshipStatus;
import com.lorrolio.apps.igub2.objects.InfoApp;
import com.lorrolio.apps.igub2.objects.Module;
import com.lorrolio.apps.igub2.objects.New;
import com.lorrolio.apps.igub2.objects.PlayMode;
import com.lorrolio.apps.igub2.objects.Question;
import com.lorrolio.apps.igub2.objects.ResponseObject;
import com.lorrolio.apps.igub2.objects.Results;
import com.lorrolio.apps.igub2.objects.Test;
import com.lorrolio.apps.igub2.objects.Topic;
import com.lorrolio.apps.igub2.objects.UserClassification;
import com.lorrolio.apps.igub2.objects.UserFriend;
import com.lorrolio.apps.igub2.objects.UserFriendInfo;
import com.lorrolio.apps.igub2.objects.UserFriendRequest;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import stubs.host.WebServiceReplacement;

/**
 * Each group of XML calls goes App.getXML() → the web-service replacement → the call's handler,
 * against the replacement's seed (stubs/host/seed.json): Ana (id 1) is the signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class XMLTest {

    /**
     * Each token is "idtoken-" plus a seeded uid; a token such as idtoken-nobody is refused as an
     * invalid session.
     */
    private static final String ANA = "idtoken-uid-ana";
    private static final String BERNAT = "idtoken-uid-bernat";
    private static final String PUSH = "fcm-test";
    private static final String LANG = "es";

    /**
     * Static so that one replacement serves every test in the class; xml is fetched again for each
     * test.
     */
    private static WebServiceReplacement ws;
    private XML xml;

    @BeforeClass
    public static void startServer() throws IOException {
        // Sets igub2.webservice before the app's XML class reads it.
        ws = WebServiceReplacement.shared();
    }

    @Before
    public void setUp() throws IOException {
        // Resetting comes before getXML, so every test starts from the seed.
        ws.reset();
        xml = App.getXML();
    }

    @org.junit.Test
    public void modulesTopicsAndMediaFollowWhatTheUserPaid() {
        ArrayList<Module> modules = xml.getModules(ANA, PUSH, LANG);
        assertEquals(5, modules.size());
        for (Module m : modules) {
            // Before any payment, all five modules come back with enabled set to 0.
            assertEquals(0, m.enabled);
        }
        assertEquals("audio", modules.get(3).content);

        // Even unpaid, the preview call returns 3 topics, first 330, while getTopics returns null
        // and sets the error and message.
        ArrayList<Topic> pre = xml.getTopicsPre("coneixements", ANA, PUSH, LANG);
        assertEquals("330", pre.get(0).id);
        assertEquals(3, pre.size());
        assertNull(xml.getTopics("coneixements", ANA, PUSH, LANG));
        assertTrue(xml.getError());
        assertEquals("Módulo no adquirido", xml.getMessage());
        assertEquals(1, xml.getMediasPre("4", ANA, PUSH, LANG).size());

        // Only a test makes a user paid.
        ws.state().user(1).paid.add(1);
        // Adding module 1 to user 1's paid set gives the full 4 topics and turns enabled to 1.
        assertEquals(4, xml.getTopics("coneixements", ANA, PUSH, LANG).size());
        assertEquals(1, xml.getModules(ANA, PUSH, LANG).get(0).enabled);
    }

    @org.junit.Test
    public void testsAreGeneratedGradedStoredAndRepeated() {
        // Asks for 10 questions of topic 330, which has 13.
        Test test = xml.generateTest("330", "1", "10", LANG, ANA, PUSH);
        List<Question> questions = test.getQuestions();
        assertEquals(10, questions.size());
        // 7 right, 1 wrong, 2 blank.
        for (int i = 0; i < 8; i++) {
            Question q = questions.get(i);
            assertTrue(q.getAnswersSize() >= 2);
            // A wrong pick is correct % size + 1, which never equals the correct answer: with four
            // answers, 3 gives 4 and 4 gives 1.
            q.setSelected(i < 7 ? q.getCorrectAnswer() : q.getCorrectAnswer() % q.getAnswersSize() + 1);
        }
        // The answers string from checkAnswers is what the replacement grades, and its result
        // gives 7 right, 1 wrong and 2 blank.
        Results results = xml.setTest("1", "330", "1", "10", "600", "321", test.checkAnswers(), LANG, ANA, PUSH);
        assertEquals(7f, Float.parseFloat(results.grade), 0.001f);
        assertEquals("6", results.points);
        assertEquals("7", results.corrects);
        assertEquals("1", results.wrongs);
        assertEquals("2", results.blanks);

        ArrayList<Test> history = xml.getTests(ANA, PUSH, LANG);
        // The newest stored test comes first in the history.
        assertEquals(results.id, history.get(0).id);
        assertEquals("Tema 1. La Constitución Española", history.get(0).topic_title);

        Test stored = xml.getTest(results.id, ANA, PUSH, LANG);
        // The stored per-question results follow the picks: index 0 is right, 7 is wrong and 9 was
        // left blank.
        assertEquals("correct", stored.getQuestions().get(0).result);
        assertEquals("wrong", stored.getQuestions().get(7).result);
        assertEquals("blank", stored.getQuestions().get(9).result);

        // Repeating a stored test gives the same questions in the same order.
        Test again = xml.repeatTest(results.id, LANG, ANA, PUSH);
        for (int i = 0; i < 10; i++) {
            assertEquals(questions.get(i).id, again.getQuestions().get(i).id);
        }

        // The points reach the user that getUser stores.
        assertFalse(xml.getUser(ANA, PUSH, LANG).isError());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        // getUser writes the user's points under id_points, and the value must already include
        // this test.
        assertEquals("126", prefs.getString("id_points", null));

        // A topic without questions gives an empty test (FRAG_LIST then shows dialog 600).
        assertEquals(0, xml.generateTest("332", "1", "10", LANG, ANA, PUSH).getQuestions().size());
    }

    @org.junit.Test
    public void classificationRanksStoredResultsByInterval() {
        ArrayList<UserClassification> weekly = xml.getClassificationByModuleInterval("1", "0", ANA, PUSH, LANG);
        assertEquals("Bernat", weekly.get(0).alias);
        assertEquals("Ana", weekly.get(1).alias);
        assertEquals("1", weekly.get(1).me);
        assertEquals(4, weekly.size());
        // Interval "0" ranks 4 users, with the caller marked by me = "1"; interval "3" ranks 5.
        assertEquals(5, xml.getClassificationByModuleInterval("1", "3", ANA, PUSH, LANG).size());

        // A perfect test of the whole topic (13 questions) puts Ana first this week.
        Test test = xml.generateTest("330", "1", "25", LANG, ANA, PUSH);
        assertEquals(13, test.getQuestions().size());
        for (Question q : test.getQuestions()) {
            q.setSelected(q.getCorrectAnswer());
        }
        xml.setTest("1", "330", "1", "13", "600", "200", test.checkAnswers(), LANG, ANA, PUSH);
        weekly = xml.getClassificationByModuleInterval("1", "0", ANA, PUSH, LANG);
        assertEquals("Ana", weekly.get(0).alias);
        // The new perfect test moves user 1 to first place, with its tests this interval now
        // counted as 2.
        assertEquals("2", weekly.get(0).number_of_tests);
    }

    @org.junit.Test
    public void friendshipsChangeWithApproveRejectRemove() {
        ArrayList<UserFriendRequest> requests = xml.getFriendshipRequests(ANA, PUSH, LANG);
        assertEquals(2, requests.size());
        assertEquals("David", requests.get(0).alias);

        assertFalse(xml.approveFriend(4, ANA, PUSH, LANG).isError());
        // Approving the same request again is an error, since that request is already gone.
        assertTrue(xml.approveFriend(4, ANA, PUSH, LANG).isError());
        assertEquals(1, ((FriendshipStatus) xml.getFriendshipStatus("4", ANA, PUSH, LANG).getResponse()).is_friend);
        assertFalse(xml.rejectFriend(6, ANA, PUSH, LANG).isError());
        // After one approval and one rejection, no requests are left.
        assertEquals(0, xml.getFriendshipRequests(ANA, PUSH, LANG).size());
        assertEquals(1, ((FriendshipStatus) xml.getFriendshipStatus("5", ANA, PUSH, LANG).getResponse()).is_requested_by_me);

        assertFalse(xml.removeFriend(3, ANA, PUSH, LANG).isError());
        // Removing the same friend twice fails the second time.
        assertTrue(xml.removeFriend(3, ANA, PUSH, LANG).isError());
        List<String> friends = new ArrayList<>();
        for (UserFriend f : xml.getFriends(ANA, PUSH, LANG)) {
            friends.add(f.alias);
        }
        assertEquals(List.of("Bernat", "David"), friends);

        // The search matches aliases that contain "er"; a user who is not yet a friend comes back
        // with an empty friendship_at.
        ArrayList<UserFriend> found = xml.searchNewFriendships("er", ANA, PUSH, LANG);
        assertEquals("Bernat", found.get(0).alias);
        assertEquals("Ferran", found.get(1).alias);
        assertEquals("", found.get(1).friendship_at);

        UserFriendInfo bernat = xml.getFriendHistorical(2, ANA, PUSH, LANG);
        assertEquals("Bernat", bernat.alias);
        assertEquals("4", bernat.number_of_tests);
        assertEquals(4, bernat.tests.size());
        assertEquals(3, bernat.friends.size());
        // Asking for the history of a user who is not a friend returns null and sets the message.
        assertNull(xml.getFriendHistorical(5, ANA, PUSH, LANG));
        assertEquals("No sois amigos", xml.getMessage());
    }

    @org.junit.Test
    public void userSettingsChangeTheUser() {
        assertTrue(xml.setAlias("Anita", ANA, PUSH, LANG));
        assertTrue(xml.setAvatar(Uri.parse("content://avatars/ana.png"), ANA, PUSH, LANG));
        assertTrue(xml.setStealthMode("true", ANA, PUSH, LANG));
        assertTrue(xml.setMailingMode("false", ANA, PUSH, LANG));

        assertFalse(xml.getUser(ANA, PUSH, LANG).isError());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        assertTrue(prefs.getBoolean("id_stealth", false));
        // getUser writes the user's stealth and mailing settings into the preferences, so the two
        // setters show up here.
        assertFalse(prefs.getBoolean("id_inTouch", true));
        assertFalse(prefs.getBoolean("id_plus", true));

        // Another user's friend list shows the new alias and avatar, so the changes reached the
        // server state.
        UserFriend ana = xml.getFriends(BERNAT, PUSH, LANG).get(0);
        assertEquals("Anita", ana.alias);
        assertEquals("content://avatars/ana.png", ana.avatar);

        // An alias that differs from a seeded one only in case is still refused as in use.
        assertFalse(xml.setAlias("bernat", ANA, PUSH, LANG));
        assertEquals("Alias ya en uso", xml.getMessage());
    }

    @org.junit.Test
    public void appAndPlayModes() {
        ResponseObject app = xml.getApp();
        assertFalse(app.isError());
        assertEquals(3, ((InfoApp) app.getResponse()).getBgs().size());

        List<String> ids = new ArrayList<>();
        for (PlayMode pm : ((ArrayPlayModesItems) xml.getPlayModes(ANA, PUSH, LANG).getResponse()).getItems()) {
            ids.add(pm.id);
        }
        // Play mode ids come back in this order; 3 and 5 are not among them.
        assertEquals(List.of("1", "2", "4", "6", "7", "8", "9"), ids);
    }

    @org.junit.Test
    public void newsAndPushes() {
        ArrayList<New> news = xml.getNews(ANA, PUSH, LANG);
        assertEquals(3, news.size());
        assertEquals("https://news.example/convocatoria-500-plazas", news.get(0).link);
        // Each view returns the news item's raised view count, 13 and then 14.
        assertEquals(13, xml.addViewNews(news.get(0).id, ANA, PUSH, LANG).getResponse());
        assertEquals(14, xml.addViewNews(news.get(0).id, ANA, PUSH, LANG).getResponse());

        assertEquals("701", xml.getPushs(ANA, PUSH, LANG).get(0).id);
        assertEquals(3, xml.getPushs(ANA, PUSH, LANG).size());
        // Each user gets only the pushes meant for them: 3 for user 1 and 1 for the other user.
        assertEquals(1, xml.getPushs("idtoken-uid-carla", PUSH, LANG).size());
        assertEquals(200, xml.notificationSetOpen("701", ANA, PUSH, LANG));
        assertEquals(200, xml.notificationSetClick("701", ANA, PUSH, LANG));
        assertTrue(ws.state().pushes.get(0).clicked.contains(1));
        // The calls return a status code: 200 when the push belongs to the caller, 404 when it
        // does not.
        assertEquals(404, xml.notificationSetOpen("701", "idtoken-uid-carla", PUSH, LANG));
    }

    @org.junit.Test
    public void refusedRequestsReachTheCallerAsErrors() {
        String bad = "idtoken-nobody";
        // A token that matches no seeded user makes list calls return null with "Sesión no
        // válida".
        assertNull(xml.getModules(bad, PUSH, LANG));
        assertTrue(xml.getError());
        assertEquals("Sesión no válida", xml.getMessage());

        ResponseObject user = xml.getUser(bad, PUSH, LANG);
        assertTrue(user.isError());
        assertEquals("Sesión no válida", user.getMessage());

        assertTrue(xml.getFriendshipStatus("2", bad, PUSH, LANG).isError());
        assertTrue(xml.removeFriend(2, bad, PUSH, LANG).isError());
        // The boolean setters report the refusal as false and also set the error flag.
        assertFalse(xml.setAlias("Nadie", bad, PUSH, LANG));
        assertTrue(xml.getError());
    }
}
