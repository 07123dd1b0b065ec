/*
 * Shared helpers and constants for the app: integer codes and string keys for results, screens,
 * dialogs and tracking, shared date formatters, and classes posted over EventBus whose type alone,
 * or a few public fields, carry the message. Standalone static helpers format times, scores and
 * colors, check the network and installed packages, round, trim and compose email intents. GetApp
 * fetches app info on a background thread, caches it with Paper for twelve hours and can post it
 * over EventBus. The Firebase helper fetches remote config and then calls back into a
 * SignInActivity. No state is held apart from constants and the shared formatters.
 */
package com.lorrolio.apps.igub2.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.lorrolio.apps.igub2.App;
import com.lorrolio.apps.igub2.activities.SignInActivity;
import com.lorrolio.apps.igub2.objects.ArrayMediaItems;
import com.lorrolio.apps.igub2.objects.InfoApp;
import com.lorrolio.apps.igub2.objects.MyMedia;
import com.lorrolio.apps.igub2.objects.ResponseObject;
import com.lorrolio.apps.igub2.objects.Test;

import io.paperdb.Paper;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

@SuppressWarnings({"WeakerAccess", "unused", "deprecation"})
public final class Utils {

    @SuppressWarnings("ALL")
    private static final String TAG = "Utils";


    /************************************************
     *   APP
     ************************************************/

    public static final String OS = "android";

    // String keys naming each app variant.
    public static final class APP {

        public static final String app_igub2 = "igub2";
        public static final String app_icorreos = "icorreos";
        public static final String app_ibcn = "ibarcelona";
        public static final String app_icnp = "icnp";
        public static final String app_ipol = "ipol";
        public static final String app_imossos = "imossos";
        public static final String app_igc = "igc";

    }

    // TAG and screen labels for tracking; the labels keep their accented spelling, so any code
    // comparing them needs the exact text.
    public static final class TRACKING {

        public static final String TAG = "tracking";
        public static final String MENU_INIT = "Menú inicial";
        public static final String MENU_CORRECTIONS = "Menu user corrections";
        public static final String MENU_TOPICS = "Menú topics";
        public static final String MENU_STATISTICS = "Menú user statistics";
        public static final String MENU_TEST = "Menú test";

    }

    // Outcome codes, from 0 for success up to 4 for an unknown error, plus the TAG key name.
    public static final class RESULT {

        public static final String TAG = "result";
        public static final int SUCCESS = 0;
        public static final int INTERNET_ERROR = 1;
        public static final int SERVER_ERROR = 2;
        public static final int GPS_ERROR = 3;
        public static final int UNKNOW_ERROR = 4;

    }

    // Integer codes for screens, numbered from SPLASH at 0.
    public static final class FRAGMENTS {

        public static final String TAG = "fragment";

        public static final int SPLASH = 0;
        public static final int LICENSE = 1;
        public static final int MENU = 2;
        public static final int TOPICS = 3;
        public static final int GRADE = 3;
        public static final int CORRECTIONS = 4;
        public static final int STATISTICS = 5;

    }

    public static final class ACTIONS {

        public static final int NEW_TRAMP_LOCALIZATION = 1;

    }

    // Dialog identifiers grouped by feature: file states in the 85xx range, friend actions in the
    // 900x range, transfers in the 40x range.
    public static final class DIALOG {

        public static final int ERROR_USER = 1000;
        public static final int AUTH_ERROR = 1;
        public static final int NO_NET = 2;
        public static final int MODULE_ERROR = 3;
        public static final int MODULE_ERROR_RENEW = 12;
        public static final int MODULE_ERROR_SHOW_PREVIEW = 15;
        public static final int MODULE_ERROR_OFFER = 13;
        public static final int MODULE_ERROR_RENEW_OFFER = 14;
        //Error usuario sin pro
        public static final int PRO_ERROR = 4;

        public static final int IMPUGN = 82;
        public static final int TEST_Q = 9;
        public static final int TEST_T = 10;
        public static final int TEST_M = 11;
        public static final int TEST_COMPLETED = 20;
        public static final int TEST_TIME_OUT = 21;
        public static final int TEST_FINISHED = 22;

        //Dialog files
        public static final int FILE_DOWNLOADED = 8500;
        public static final int FILE_NOT_DOWNLOADED = 8510;
        public static final int FILE_DOWNLOADING = 8520;

        public static final int FILTER = 40;
        public static final int LANGUAGE = 60;
        public static final int NOTIFICATION = 70;
        public static final int DEBUG = 50;
        public static final int WORKING = 999;
        public static final int WORKING_MODULE = 998;
        public static final int LIBRO_O_AUDIOLIBRO_EXISTE = 89;
        public static final int NEW_VERSION = 80;
        public static final int NEW_VERSION_EXPRESS = 90;
        public static final int BONOS = 91;
        public static final int EXPIRE_SOON = 81;
        public static final int EXPERIMENTAL_CAN = 84;
        public static final int EXPERIMENTAL_CANT = 85;
        public static final int EXPIRE_SOON_OFFER = 86;
        public static final int LIBROS = 87;
        public static final int NO_BONOS = 90;
        public static final int TOPIC_BETA = 6000;
        public static final int SIGN_OUT = 83;
        public static final int TRANSFER_IMOSSOS = 401;
        public static final int TRANSFER_IGUB = 402;
        public static final int TRANSFER_IPOL = 403;
        public static final int TRANSFER_ICNP = 405;
        public static final int FRIEND_CONNECT = 9001;
        public static final int FRIEND_CANCEL = 9002;
        public static final int FRIEND_APPROVE = 9003;
        public static final int FRIEND_REJECT = 9004;
        public static final int FRIEND_REMOVE = 9005;
        public static final int FRIEND_HISTORY = 9006;
        public static final int NOTIFICATION_PERM_ALERT = 696969;
        //OTROS
        public static final int NEWSLETTER_DIALOG = 500;
        public static final int LEGAL_DIALOG = 501;
        public static final int TEST_0 = 600;
        public static final int TEST_10 = 601;
        public static final int QUESTION_INFO_DIALOG = 700;
        public static final int REPEAT_TEST = 701;

    }


    /************************************************
     *   GLOBAL VALUES
     ************************************************/

    public static final int DELAY = 500;
    public static final int DELAY_BG = 750;
    public static final int MAX_INTENTS_SETTEST = 4;
    // Action strings for media control and for friendship replies.
    public static final String PLAY = "play";
    public static final String EXIT = "exit";
    public static final String LOAD = "load";
    public static final String PAUSE = "pause";
    public static final String NEXT = "next";
    public static final String PREVIOUS = "previous";
    public static final String FRIENDSHIP_ACCEPT = "friendship-accept";
    public static final String FRIENDSHIP_DECLINE = "friendship-decline";
    public static final String null_avatar = "https://media.example/cms/resources/images/avatar.png";

    //Date formats
    public static final SimpleDateFormat format = new SimpleDateFormat("dd/MM/yy, HH:mm", Locale.getDefault());
    // Formatters built once with the device locale at class load; SimpleDateFormat keeps mutable
    // state, so one instance must not be used from several threads at once.
    public static final SimpleDateFormat format_2 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
    public static final SimpleDateFormat format_3 = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    public static final SimpleDateFormat format_4 = new SimpleDateFormat("dd/MM/yy", Locale.getDefault());
    public static final SimpleDateFormat format_5 = new SimpleDateFormat("dd/MM/yy HH:mm", Locale.getDefault());
    public static final SimpleDateFormat format_hour = new SimpleDateFormat("HH:mm", Locale.getDefault());
    public static final SimpleDateFormat format_docs = new SimpleDateFormat("dd/MM, HH:mm", Locale.getDefault());
    public static final SimpleDateFormat format_friendship = new SimpleDateFormat("dd/MM/yy", Locale.getDefault());


    /************************************************
     *   EVENTOBUS
     ************************************************/

    public static class MessagePlayMaximo {

    }

    // Empty event classes like this one carry no data: subscribers choose a handler by the posted
    // class alone.
    public static class MessagePlayExcelente {

    }

    public static class MessagePlayNotable {

    }

    public static class MessagePlayAprobado {

    }

    public static class MessagePlaySuspendido {

    }

    public static class MessagePlayWrong {

    }

    public static class MessagePlayCorrect {

    }

    public static class MessagePlayUnselected {

    }

    public static class MessagePlaySelected {

    }

    //DIALOGOS
    public static class MessageCountFriendRequest {

        /**
         * Number of friend requests carried to subscribers; set by the constructor but public and
         * mutable.
         */
        public int count;

        public MessageCountFriendRequest(int count) {
            this.count = count;
        }

    }

    public static class MessageCancelNext {

    }

    public static class MessageNewFriendRequest {

    }

    public static class MessageDebugSelectCorrect {

        public int position;

        public MessageDebugSelectCorrect(int position) {
            this.position = position;
        }

    }

    public static class MessageEventStealth {

    }

    public static class MessageEventNormal {

    }

    public static class MessageEventPurchase {

    }

    public static class MessageEventLanguage {

    }

    public static class MessageEventPoints {

    }

    public static class MessageEventImmersive {

    }

    public static class MessageEventAvatar {

    }

    public static class MessageEventAlias {

    }

    public static class MessageRenewHistorical {

    }

    public static class SendModulesReady {

    }

    public static class SendAllVideos {

        /**
         * Whole media list handed to subscribers; the constructor stores the reference it is
         * given.
         */
        public ArrayMediaItems mediaItems;

        public SendAllVideos(ArrayMediaItems mediaItems) {
            this.mediaItems = mediaItems;
        }

    }

    public static class SendClicVideoItemPosition {

        /**
         * The item and its list position travel together, so a subscriber gets both without a
         * lookup.
         */
        public MyMedia mediaItem;
        public int position;

        public SendClicVideoItemPosition(MyMedia mediaItem, int position) {
            this.mediaItem = mediaItem;
            this.position = position;
        }

    }

    public static class SendClicAudioItemPosition {

        public MyMedia mediaItem;
        public int position;

        public SendClicAudioItemPosition(MyMedia mediaItem, int position) {
            this.mediaItem = mediaItem;
            this.position = position;
        }

    }

    // Playing, paused and buffering are separate classes with the same fields, so each subscriber
    // method receives only the state it subscribes to.
    public static class SendNewMediaIsPlaying {

        public MyMedia mediaItem;
        public int position;

        public SendNewMediaIsPlaying(MyMedia mediaItem, int position) {
            this.mediaItem = mediaItem;
            this.position = position;
        }

    }

    public static class SendNewMediaIsPaused {

        public MyMedia mediaItem;
        public int position;

        public SendNewMediaIsPaused(MyMedia mediaItem, int position) {
            this.mediaItem = mediaItem;
            this.position = position;
        }

    }

    public static class SendNewMediaIsBuffering {

        public MyMedia mediaItem;
        public int position;

        public SendNewMediaIsBuffering(MyMedia mediaItem, int position) {
            this.mediaItem = mediaItem;
            this.position = position;
        }

    }

    public static class SendMediaKilled {

    }

    public static class SendAllMediaIsStopped {

    }

    public static class SendRefreshPlayer {

    }

    public static class MyDate {

        public static String getDate(String date) {
            // Parses day/month/year hour:minute:second text and returns just its day/month/year
            // part; unreadable text gives the literal "error" instead of an exception. New
            // formatters are made per call, so the shared static ones are not touched.
            SimpleDateFormat formatPos = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            try {
                Date dateForm = formatPos.parse(date);
                return format.format(dateForm);
            } catch (ParseException e) {
                return "error";
            }
        }

    }

    public static class SetAudioSession {

        public int id;

        public SetAudioSession(int id) {
            this.id = id;
        }

    }

    public static class SendKillServiceNotCloseActivity {

    }

    public static class SendKillService {

    }

    //MEDIA CONTROL SERVICE (NOTIFICATION / LOCKSCREEN)
    public static class NextAudio {

    }

    public static class PrevAudio {

    }

    public static class PlayAudio {

    }

    public static class GetWhatService {

    }

    public static class ResponseWhatService {

        public String identifier;

        public ResponseWhatService(String identifier) {
            this.identifier = identifier;
        }

    }

    //MEDIA CONTROL ACTIONS
    public static class ExitAudio {

    }

    public static class FriendshipRequestAccepted {

        /**
         * Pairs the user id with the notification id, both set by the constructor.
         */
        public String user_id;
        public int notification_id;

        public FriendshipRequestAccepted(String user_id, int notification_id) {
            this.user_id = user_id;
            this.notification_id = notification_id;
        }

    }

    public static class FriendshipRequestDeclined {

        public String user_id;
        public int notification_id;

        public FriendshipRequestDeclined(String user_id, int notification_id) {
            this.user_id = user_id;
            this.notification_id = notification_id;
        }

    }

    public static class RepeatTest {

        public Test test;

        public RepeatTest(Test test) {
            this.test = test;
        }

    }


    /**
     * Random token
     *
     * @return: the bits of a random double as a decimal string
     */
    public static String getToken() {
        // nextDouble lies in [0, 1), so its bit pattern has the sign bit clear and Long.toString
        // gives a non-negative decimal of at most 19 digits; zero gives "0".
        return Long.toString(Double.doubleToLongBits(new SecureRandom().nextDouble()));
    }

    /**
     * Walk the view tree, recursing into nested view groups;
     * no font is applied to the text views found
     *
     * @param viewTree: root of the views to walk
     * @param fontName: font name
     */
    public static void changeFontInViewGroup(final ViewGroup viewTree, final String fontName) {
        // Depth-first walk: TextView children are passed over, any other child that is a ViewGroup
        // is walked with the same fontName, and plain views end the branch; an empty group does
        // nothing.
        for (int i = 0; i < viewTree.getChildCount(); i++) {
            if (!TextView.class.isAssignableFrom(viewTree.getChildAt(i).getClass())) {
                if (ViewGroup.class.isAssignableFrom(viewTree.getChildAt(i).getClass())) {
                    changeFontInViewGroup((ViewGroup) viewTree.getChildAt(i), fontName);
                }
            }
        }
    }

    /**
     * Get time from long
     *
     * @param millis
     * @return
     */
    public static String getTime(long millis) {
        // Integer division drops leftover milliseconds: 3,725,000 gives 3725 s, 1 hour, 62 % 60 =
        // 2 minutes and 3725 % 60 = 5 seconds, so "01:02:05". Hours don't wrap at 24, so
        // 90,000,000 gives "25:00:00".
        long seconds = (millis / 1000);
        long hours = (millis / 1000) / 3600;
        long minutes = (((millis / 1000) / 60) % 60);
        seconds %= 60;
        // Locale.US keeps ASCII digits whatever the device locale.
        return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
    }

    public static int getGreenToRedGradientByValue(int value, int maxValue) {

        int b = 0;

        //Red grows and green falls as value approaches maxValue
        int r = value * 255 / maxValue;
        // Linear split of 255 between red and green with integer division: value 0 gives red 0 and
        // green 255; value 5 of 10 gives 127 and 127; value equal to maxValue gives 255 and 0. A
        // maxValue of 0 throws ArithmeticException.
        int g = (maxValue - value) * 255 / maxValue;

        //Constrain
        g &= 0xff;
        // Masking keeps each channel to its low 8 bits, so a value above maxValue or below zero
        // wraps instead of spilling into a neighbouring channel.
        b &= 0xff;
        r &= 0xff;

        // Packs as 0xRRGGBB with the top alpha byte left at zero; value 5 of 10 gives 0x7F7F00.
        return g << 8 | r << 16 | b;
    }

    /**
     * Devuelve un entero con un degradado de color de
     * verde a naranja y a rojo
     *
     * @param value
     * @param max
     * @return
     */
    public static int getGreen2RedColor(float value, int max) {

        // Logs both inputs at error level on every call.
        Log.e(TAG, value + ", " + max);

        // Any value at or above max returns pure red before any division runs.
        if (value >= max) return Color.rgb(255, 0, 0);

        // 100 / max is integer division done before widening to float; with max 10 this is 10,
        // halfValue is 10 and half below is 5.
        float placeInTwoValues = (100 / max);
        float halfValue = (100 / placeInTwoValues);

        if (value == halfValue) {
            value -= 1;
        }

        double red;
        double green;
        double blue = 0;

        float half = 50 / placeInTwoValues;

        // Below half, red climbs from 0 while green stays 255; from half up, red stays 255 and
        // green falls, restarting every half units because of the modulo. With max 10, value 3
        // gives red floor(3 / 5 * 255) = 153 and green 255; value 7 gives red 255 and green
        // floor((5 - 2) / 5 * 255) = 153.
        if (value < half) {
            red = Math.floor((value / half) * 255);
            green = 255;
        } else {
            red = 255;
            green = Math.floor((half - (value % half)) / half * 255);
        }

        // Channels are rounded to ints; blue stays 0, and Color.rgb makes the color fully opaque.
        return Color.rgb((int) Math.round(red), (int) Math.round(green), (int) Math.round(blue));
    }

    /**
     * Devuelve true cuando la app está instalada en el teléfono
     *
     * @param ctx
     * @param uri
     * @return
     */
    public static boolean isAppInstalled(Context ctx, String uri) {
        // The argument is looked up as a package name with no extra flags; only a missing package,
        // signalled by NameNotFoundException, gives false.
        PackageManager pm = ctx.getPackageManager();
        try {
            pm.getApplicationInfo(uri, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Format score with three decimals
     *
     * @param value: value to change format
     * @return string with new format
     */
    public static String getScoreFormat(Double value) {
        // At most three fraction digits with trailing zeros dropped and no grouping, using the
        // default locale's symbols and half-even rounding: 7.5 gives "7.5" and 7.12345 gives
        // "7.123".
        return new DecimalFormat("##.###").format(value);
    }


    /************************************************
     *   METRICS
     ************************************************/

    public static float dipToPx(final Context context, final float dpValue) {
        // Multiplies by the display density of the context's resources: 16 dp at a density of 2.0
        // gives 32.0 px; the result is not rounded.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpValue, context.getResources().getDisplayMetrics());
    }


    /************************************************
     *   NETWORK
     ************************************************/

    public static boolean checkInternetConnection(Context context) {
        // Needs the ACCESS_NETWORK_STATE permission. Returns true only when an active network
        // exists and reports itself both available and connected; the short-circuit stops before
        // dereferencing a null result.
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return conMgr.getActiveNetworkInfo() != null
                && conMgr.getActiveNetworkInfo().isAvailable()
                && conMgr.getActiveNetworkInfo().isConnected();
    }


    /************************************************
     *   MATH
     ************************************************/

    /**
     * Round a float value
     *
     * @param d:         value to round
     * @param decimalPs: number of decimals
     * @return value rounded
     */
    public static float RoundDecimal(float d, int decimalPs) {
        // The float is widened to its exact binary value before rounding half up, so 1.25f to one
        // decimal gives 1.3, while numbers a float stores just below a half can round down; a
        // negative decimalPs rounds to tens, hundreds and so on.
        BigDecimal bi = new BigDecimal(d);
        return bi.setScale(decimalPs, BigDecimal.ROUND_HALF_UP).floatValue();

    }


    /************************************************
     *   STRINGS
     ************************************************/

    /**
     * Remove leading and trailing space
     *
     * @param input: input string
     * @return replaced string
     */
    public static String realTrim(String input) {
        // \s matches spaces, tabs and line breaks; the trailing run is removed first, then the
        // leading one, so "  a b \n" becomes "a b" with inner spacing kept. A null input throws
        // NullPointerException.
        return input.replaceAll("\\s+$", "").replaceAll("^\\s+", "");
    }


    /************************************************
     *   APP
     ************************************************/

    /**
     * Email
     *
     * @param context
     * @param emailAddress
     * @param emailSubject
     * @param emailBody
     * @throws ActivityNotFoundException
     */
    public static void email(Activity context, String emailAddress, String emailSubject, String emailBody) throws ActivityNotFoundException {

        // Address, subject and body each go through Uri.encode, so spaces, '&' and '?' in them are
        // percent-encoded and cannot break the mailto query.
        StringBuilder sb = new StringBuilder("mailto:" + Uri.encode(emailAddress));

        //If subject is not null, add parameter to intent
        if (emailSubject != null) {
            sb.append("?subject=");
            sb.append(Uri.encode(emailSubject));

            //If body is not null, add parameter to intent
            if (emailBody != null) {
                // A body is appended only when a subject is present, and it uses '&' because the
                // subject's '?' already opened the query.
                sb.append("&body=");
                sb.append(Uri.encode(emailBody));
            }
        }

        String mailto = sb.toString();

        // ACTION_SENDTO with a mailto URI offers only apps that handle mailto; when none is
        // installed, startActivity throws ActivityNotFoundException to the caller.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(mailto));

        context.startActivity(intent);
    }

    /************************************************
     * ASYNC TASK
     ************************************************/

    public static class GetApp extends AsyncTask<Void, Void, ResponseObject> {

        /**
         * Held weakly, so the task does not keep the activity alive.
         */
        private WeakReference<AppCompatActivity> activity;
        /**
         * Whether onPostExecute posts the resulting InfoApp on EventBus.
         */
        private boolean event;

        public GetApp(AppCompatActivity activity, boolean event) {
            this.activity = new WeakReference<>(activity);
            this.event = event;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(ResponseObject result) {
            super.onPostExecute(result);
            // A null or error response ends the task quietly: nothing is stored and no event is
            // posted. Otherwise the response body is cast to InfoApp.
            if (result != null && !result.isError()) {
                InfoApp infoApp = (InfoApp) result.getResponse();
                InfoApp infoPaper = Paper.book().read("InfoApp");
                // A cached copy counts only if it exists and has at least one background;
                // otherwise the fresh response is stamped and stored.
                if (infoPaper != null && infoPaper.getBgs().size() > 0) {
                    long diff = System.currentTimeMillis() - infoPaper.getTimestamp();
                    // Twelve-hour cache: a cached copy older than 12 h is replaced by the fresh
                    // one with a new timestamp, while a younger one is used and the fresh data is
                    // dropped. For example, a copy cached 5 h ago is posted as is; one cached 13 h
                    // ago is overwritten and the fresh one posted.
                    if (diff > (android.text.format.DateUtils.HOUR_IN_MILLIS * 12)) {
                        infoApp.setTimestamp(System.currentTimeMillis());
                        Paper.book().write("InfoApp", infoApp);
                    } else {
                        infoApp = infoPaper;
                    }
                } else {
                    infoApp.setTimestamp(System.currentTimeMillis());
                    Paper.book().write("InfoApp", infoApp);
                }
                // Subscribers receive the InfoApp object itself, whether fresh or cached.
                if (event) EventBus.getDefault().post(infoApp);
            }
        }

        @Override
        protected ResponseObject doInBackground(Void... params) {
            // Runs on a background thread; its result, which may be null or an error, goes to
            // onPostExecute on the main thread.
            return App.getXML().getApp();
        }

    }

    public static void setBW(ImageView imageView, boolean conBn) {
    }

    public static void checkVersionIsReviewingFromFirebase(WeakReference<AppCompatActivity> activity) {

        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

        // A minimum fetch interval of 1 second makes nearly every call go to the network instead
        // of the cached config.
        final FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(1)
                .build();

        remoteConfig.setConfigSettingsAsync(configSettings);

        // The complete listener is tied to the activity and dropped once it stops; on success it
        // hides the progress dialog, and on failure startApp runs. Both cast activity.get() to
        // SignInActivity, so the reference must point at a live SignInActivity.
        remoteConfig.fetchAndActivate().addOnCompleteListener(activity.get(), task -> {
            if (task.isSuccessful()) {
                ((SignInActivity) activity.get()).hideProgressDialog();
            }
        }).addOnFailureListener(e -> ((SignInActivity) activity.get()).startApp());

    }

}
