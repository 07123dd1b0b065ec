/*
 * Talks to the app's web service endpoints over HttpURLConnection and turns their XML replies into
 * app objects. Each request method picks a base from getURL_BASE2 or getURL_BASE3, which apply
 * Paper-stored debug overrides on every call. It then opens a Firebase-instrumented connection and
 * applies timeouts and common headers through setConnection and setNewHeaders. It form-encodes any
 * parameters as the body and usually feeds the response to a fresh SAX handler. After a parse, the
 * handler's error, message and timeout are copied into static fields shared by all instances,
 * which getError and getMessage expose. Failures come back as null, false, 0 or a ResponseObject
 * with its error flag set, depending on the method.
 */
package com.lorrolio.apps.igub2.utils;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.lorrolio.apps.igub2.App;
import com.lorrolio.apps.igub2.handlers.AddViewHandler;
import com.lorrolio.apps.igub2.handlers.GenerateTestHandler;
import com.lorrolio.apps.igub2.handlers.GetAppHandler;
import com.lorrolio.apps.igub2.handlers.GetFriendHistoricalHandler;
import com.lorrolio.apps.igub2.handlers.GetFriendsHandler;
import com.lorrolio.apps.igub2.handlers.GetFriendsRequestsHandler;
import com.lorrolio.apps.igub2.handlers.GetFriendshipStatusHandler;
import com.lorrolio.apps.igub2.handlers.GetMediasPreHandler;
import com.lorrolio.apps.igub2.handlers.GetModulesHandler;
import com.lorrolio.apps.igub2.handlers.GetNewsHandler;
import com.lorrolio.apps.igub2.handlers.GetPaymentsHandler;
import com.lorrolio.apps.igub2.handlers.GetPlayModesHandler;
import com.lorrolio.apps.igub2.handlers.GetPushsHandler;
import com.lorrolio.apps.igub2.handlers.GetRankHandler;
import com.lorrolio.apps.igub2.handlers.GetTestHandler;
import com.lorrolio.apps.igub2.handlers.GetTestsHandler;
import com.lorrolio.apps.igub2.handlers.GetTopicsHandler;
import com.lorrolio.apps.igub2.handlers.GetTopicsPreHandler;
import com.lorrolio.apps.igub2.handlers.GetUserHandler;
import com.lorrolio.apps.igub2.handlers.SetAliasHandler;
import com.lorrolio.apps.igub2.handlers.SetAvatarHandler;
import com.lorrolio.apps.igub2.handlers.SetMailingHandler;
import com.lorrolio.apps.igub2.handlers.SetStealthModeHandler;
import com.lorrolio.apps.igub2.handlers.SetTestHandler;
import com.lorrolio.apps.igub2.objects.ArrayPlayModesItems;
import com.lorrolio.apps.igub2.objects.MyMedia;
import com.lorrolio.apps.igub2.objects.New;
import com.lorrolio.apps.igub2.objects.Payment;
import com.lorrolio.apps.igub2.objects.Push;
import com.lorrolio.apps.igub2.objects.ResponseObject;
import com.lorrolio.apps.igub2.objects.Results;
import com.lorrolio.apps.igub2.objects.Test;
import com.lorrolio.apps.igub2.objects.Topic;
import com.lorrolio.apps.igub2.objects.UserClassification;
import com.lorrolio.apps.igub2.objects.UserFriend;
import com.lorrolio.apps.igub2.objects.UserFriendInfo;
import com.lorrolio.apps.igub2.objects.UserFriendRequest;

import io.paperdb.Paper;

import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Wrapper for XML importation from the web service
 */

public final class XML {

    /**
     * Resolves to "XML", the simple class name, and tags many log lines; other calls log under
     * literal tags such as "PARAMS", "ERROR", "URL" or "XML" instead.
     */
    private static final String TAG = XML.class.getSimpleName();

    /**
     * Static, so one flag serves every XML instance. The constructor clears it and each parsing
     * call overwrites it from its handler. The list, Test, Results, UserFriendInfo and boolean
     * methods also set it to true on a parse or I/O exception. A caller has to read it before
     * another request through any instance replaces it.
     */
    private static boolean error;
    /**
     * Both are copied from the handler after a completed parse. The constructor never resets
     * message, so getMessage can return text from an earlier request until the next parsing call
     * assigns it. Within this class, timeout is only written to logs and trace attributes.
     */
    private static String message, timeout;

    /**
     * Milliseconds, used for both the connect and the read timeout. A stalled server can hold a
     * call for up to 50 seconds while connecting, and up to 50 seconds more for each blocking
     * read.
     */
    private static final int con_out = 50000; //Connection and read timeout

    /**
     * Assigned once in the static initializer, either from the igub2.webservice system property or
     * from built-in defaults. The getURL_BASE getters derive the per-request base from these
     * values instead of returning them directly.
     */
    private static final String URL_BASE2;
    private static final String URL_BASE3;
    private static final String URL_BASE4;

    /**
     * Each path is appended directly to a base URL, so it has to start with a slash: the BASE3
     * base followed by "/user_getUser" forms the user endpoint. The calling method decides which
     * base a path goes with; nothing in these constants ties a path to a base.
     */
    private static final String URL_APPROVEFRIEND = "/user_approveFriend";
    private static final String URL_CANCELFRIEND = "/user_cancelFriend";
    private static final String URL_GETCLASSIFICATION_BY_MODULE_INTERVAL = "/classification_getClassificationsByModuleInterval";
    private static final String URL_GETFRIENDINFO = "/user_getFriendHistorical";
    private static final String URL_GETFRIENDS = "/user_getFriends";
    private static final String URL_GETFRIENDSHIPSTATUS = "/user_getFriendshipStatus";
    private static final String URL_GETFRIENDSHIP_REQUESTS = "/user_getFriendshipRequests";
    private static final String URL_GETMODULES = "/module_getModules";
    private static final String URL_GETUSER = "/user_getUser";
    private static final String URL_GET_APP = "/app_getApp";
    private static final String URL_GET_MEDIA = "/media_getMedia2";
    private static final String URL_GET_MEDIA_FILES = "/media_getMediaFiles";
    private static final String URL_GET_MEDIA_FILES_PRE = "/media_getMediaFilesPre";
    private static final String URL_GET_PAYMENTS = "/user_getPayments";
    private static final String URL_GET_PLAYMODES = "/playmode_getPlayModes";
    private static final String URL_GET_TEST = "/test_getTest";
    private static final String URL_GET_TESTS = "/test_getTests";
    private static final String URL_GET_TOPICS = "/topic_getTopics";
    private static final String URL_GET_TOPICS_PRE = "/topic_getTopicsPre";
    private static final String URL_GENERATE_TEST = "/test_generateTest";
    private static final String URL_REMOVEFRIEND = "/user_removeFriend";
    private static final String URL_REJECTFRIEND = "/user_rejectFriend";
    private static final String URL_REPEAT_TEST = "/test_repeatTest";
    private static final String URL_REQUESTFRIEND = "/user_requestFriend";
    private static final String URL_SEARCHFRIEND = "/user_searchNewFriendships";
    private static final String URL_SETALIAS = "/user_setAlias";
    private static final String URL_SETTEST3 = "/test_setTest3";
    private static final String URL_NEWS_ADD_VIEW = "/news_addView";
    private static final String URL_GET_NEWS = "/news_getNews";
    private static final String URL_GET_PUSHS = "/notifications_getNotifications";
    private static final String URL_SETSTEALTH = "/user_setStealthMode";
    private static final String URL_SETMAILING = "/user_setMailingMode";
    private static final String URL_SETAVATAR = "/user_setAvatar";
    private static final String URL_NOTIFICATION_OPEN = "/notifications_setOpen";
    private static final String URL_NOTIFICATION_CLICK = "/notifications_setClick";


    /**
     * Reads two Paper keys on every call, so a change to them takes effect on the next request
     * without a restart. A non-empty url_debug wins over everything. Failing that, dev_debug set
     * to true rewrites the configured base. Otherwise the base set at class load is returned
     * unchanged.
     */
    public static String getURL_BASE4() {

        // The defaults make a missing key behave as no override: an empty string for the host
        // label and false for the dev switch.
        String url_debug = Paper.book().read("url_debug", "");
        // Read as a Boolean object; Boolean.TRUE.equals below treats a null the same as false
        // instead of throwing while unboxing.
        Boolean dev_debug = Paper.book().read("dev_debug", false);

        if(TextUtils.isEmpty(url_debug)) {
            //Check for dev server environment
            if(Boolean.TRUE.equals(dev_debug)) {
                // String.replace swaps every occurrence of "webservice/", so the default base
                // keeps its host and gains "webservice_dev/" in its path. A base taken from the
                // system property that lacks that segment comes back unchanged, and the dev switch
                // then has no effect.
                return URL_BASE4.replace("webservice/", "webservice_dev/");
            } else {
                return URL_BASE4;
            }
        } else {
            // The stored label is used without any check. A value "abc123" becomes the first label
            // of the host under the fixed debug domain, followed by "/WebService4.asmx".
            return "https://" + url_debug + ".ngrok.io/WebService4.asmx";
        }
    }

    /**
     * Same precedence as getURL_BASE4, applied to WebService3: url_debug first, then dev_debug,
     * then the configured base. The user, app, media, friend, payment, classification,
     * notification and settings calls build on this base.
     */
    public static String getURL_BASE3() {

        String url_debug = Paper.book().read("url_debug", "");
        Boolean dev_debug = Paper.book().read("dev_debug", false);

        // An empty url_debug means no override, so the dev switch is consulted next.
        if(TextUtils.isEmpty(url_debug)) {
            if(Boolean.TRUE.equals(dev_debug)) {
                return URL_BASE3.replace("webservice/", "webservice_dev/");
            } else {
                return URL_BASE3;
            }
        } else {
            return "https://" + url_debug + ".ngrok.io/WebService3.asmx";
        }
    }

    /**
     * Same rules for WebService2, which the news, play mode, topic and test calls build on.
     */
    public static String getURL_BASE2() {
        String url_debug = Paper.book().read("url_debug", "");
        Boolean dev_debug = Paper.book().read("dev_debug", false);

        if(TextUtils.isEmpty(url_debug)) {
            if(Boolean.TRUE.equals(dev_debug)) {
                return URL_BASE2.replace("webservice/", "webservice_dev/");
            } else {
                return URL_BASE2;
            }
        } else {
            return "https://" + url_debug + ".ngrok.io/WebService2.asmx";
        }
    }

    static {

        // Read once when the class loads; later changes to the property are not seen. An empty or
        // missing value falls back to the built-in defaults. The service file name is appended
        // with its own leading slash, so a value "X" gives "X/WebService2.asmx", and a trailing
        // slash in the property would produce a doubled slash.
        String webservice = System.getProperty("igub2.webservice");
        if (!TextUtils.isEmpty(webservice)) {
            URL_BASE2 = webservice + "/WebService2.asmx";
            URL_BASE3 = webservice + "/WebService3.asmx";
            URL_BASE4 = webservice + "/WebService4.asmx";
        } else {
            URL_BASE2 = "https://service.example/webservice/WebService2.asmx";
            URL_BASE3 = "https://service.example/webservice/WebService3.asmx";
            URL_BASE4 = "https://service.example/webservice/WebService4.asmx";
        }

    }

    /**
     * Clears the static error flag, which affects every instance, not only the new one; message
     * and timeout keep whatever the last parse left.
     */
    public XML() {
        error = false;
    }

    /**
     * Returns the static message from the most recent completed parse through any instance.
     * getMediaUrl, the notification calls and the friend actions never parse, so they leave it
     * unchanged.
     */
    public String getMessage() {
        return message;
    }

    /**
     * Set from the handler by every parsing call. The list, Test, Results, UserFriendInfo and
     * boolean methods also set it on parse or I/O failure. Methods returning a
     * status or a ResponseObject report failure in their return value.
     */
    public boolean getError() {
        return error;
    }


    /**
     * Applies timeouts, headers and connection options before the method and body are set. It has
     * to run before getOutputStream or getResponseCode, since request properties and options can
     * no longer be changed once the connection is made.
     */
    private void setConnection(HttpURLConnection conn, boolean byPassAuth, String token, String pushId, String lang) {
        conn.setReadTimeout(con_out);
        conn.setConnectTimeout(con_out);

        if(byPassAuth) {
            // Headers are added first so the map logged below already contains them.
            setNewHeaders(conn, token, pushId, lang);

            Log.e(TAG, "<--CONNECTION PARAMS-->");

            // Keep the authorization header out of the log
            Map<String, List<String>> loggedProperties = new HashMap<>(conn.getRequestProperties());
            // The copy exists because getRequestProperties returns a read-only view; removing the
            // key from the copy affects only the log line, and the connection still sends
            // Authorization.
            loggedProperties.remove("Authorization");
            Log.e(TAG, loggedProperties.toString());

            // doOutput must be true for getOutputStream to be allowed; the methods that write form
            // bodies depend on it.
            conn.setDoOutput(true);

            // A redirect is not followed: the response that carries it is what the caller reads,
            // whether as a status code or as parser input.
            conn.setInstanceFollowRedirects(false);

            // Keeps responses from being served from an HTTP cache, so a repeated call goes back
            // to the server.
            conn.setUseCaches(false);

        } else {
            setNewHeaders(conn, token, pushId, lang);

            Log.e(TAG, "<--CONNECTION PARAMS-->");

            // Keep the authorization header out of the log
            Map<String, List<String>> loggedProperties = new HashMap<>(conn.getRequestProperties());
            loggedProperties.remove("Authorization");
            Log.e(TAG, loggedProperties.toString());

            conn.setDoOutput(true);

            conn.setInstanceFollowRedirects(false);

            conn.setUseCaches(false);
        }
    }

    /**
     * Chooses the Authorization header value. An empty impersonate_debug key passes the caller's
     * token through unchanged, null included. Otherwise the token is dropped entirely: for a
     * stored value "42" the header becomes "Impersonate 42".
     */
    private String getAuth(String token){
        //Resolve impersonate objects
        String impersonate_debug = Paper.book().read("impersonate_debug", "");
        if(TextUtils.isEmpty(impersonate_debug)) {
            return token;
        } else {
            return "Impersonate " + impersonate_debug;
        }
    }

    /**
     * Sets the header set that every request carries. The token, push id and language vary per
     * call; the rest come from the device or from constants. All of these must be in place before
     * the connection opens, which setConnection ensures by calling this first.
     */
    private void setNewHeaders(HttpURLConnection conn, String token, String pushId, String lang) {

        // getFields returns the public fields of VERSION_CODES in no guaranteed order. Each field
        // is compared with the running SDK level to find the constant's name.
        Field[] fields = Build.VERSION_CODES.class.getFields();
        String codeName = "UNKNOWN";
        // The loop does not stop at the first match, so if two fields hold the running level, the
        // one visited last names it. No match leaves "UNKNOWN".
        for (Field field : fields) {
            try {
                // The argument to getInt is ignored for static fields. A public field that isn't
                // an int throws IllegalArgumentException, which the second catch absorbs.
                if (field.getInt(Build.VERSION_CODES.class) == Build.VERSION.SDK_INT) {
                    codeName = field.getName();

                }
            } catch (IllegalAccessException e) {
                // The stack trace is printed and the loop moves on to the next field, leaving
                // codeName as it was.
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                // A public field that is not an int (Robolectric adds one) is skipped.
            }
        }

        // The value is sent exactly as getAuth returns it; no scheme word is added, so any prefix
        // the server expects has to be part of the token already.
        conn.setRequestProperty ("Authorization", getAuth(token));
        // Matches the name=value pairs joined by '&' that each method builds from URLEncoder
        // output.
        conn.setRequestProperty ("Content-Type", "application/x-www-form-urlencoded");
        conn.setRequestProperty("AppName", "igc");
        conn.setRequestProperty("AppVersion", "1.1.0");
        conn.setRequestProperty("AppBuild", String.valueOf(2023090816));
        conn.setRequestProperty("System", "android");
        // A device on SDK level 33 with release "13" and codename "REL" gets "TIRAMISU 13 REL".
        // When no field matched, the first word is "UNKNOWN".
        conn.setRequestProperty("SystemVersion", codeName + " " + Build.VERSION.RELEASE + " " + Build.VERSION.CODENAME);
        // The device id comes from App and is the same for every call. The push id is whatever the
        // caller passes and may be null, as getApp shows.
        conn.setRequestProperty("DeviceUUID", App.getDevice_uuid());
        // capitalize upper-cases only the first character, so manufacturer "xyz" and model "Model
        // 1" give "Xyz Model 1".
        conn.setRequestProperty("DeviceModel",  StringUtils.capitalize(Build.MANUFACTURER) + " " + Build.MODEL);
        conn.setRequestProperty("DevicePushID", pushId);
        // Many calls also send the language as lng in the body; getApp sets only this header, with
        // the fixed value "ca".
        conn.setRequestProperty ("Lang", lang);
    }

    /**
     * Reports that a campaign was opened by posting campaign_id to the BASE3 open path, and
     * returns the raw HTTP status. The body is never read or parsed, so the shared error, message
     * and timeout stay untouched. An I/O failure returns 0, which no HTTP status can be. A
     * response that isn't valid HTTP makes getResponseCode return -1.
     */
    public int notificationSetOpen(String campaign_id, String token, String pushId, String lang){

        HttpURLConnection conn;
        try {

            // With only %s conversions the locale has no effect, so this is plain concatenation of
            // base and path: the whole endpoint URL. Parameters travel in the body.
            String endpointUrl = String.format(Locale.getDefault(), "%s%s", getURL_BASE3(), URL_NOTIFICATION_OPEN);

            URL myurl = new URL(endpointUrl);
            // instrument wraps the connection so Firebase Performance records this request. The
            // wrapped object is still an HttpURLConnection, which the cast relies on.
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(myurl.openConnection());
            setConnection(conn, false, token, pushId, lang);

            conn.setRequestMethod("POST");

            HashMap<String, String> params = new HashMap<>();

            params.put("campaign_id", campaign_id);

            Log.e(TAG, endpointUrl);
            Log.e("PARAMS", params.toString());

            // Builds an application/x-www-form-urlencoded body. Each key and value is encoded as
            // UTF-8, and '&' is added before a pair only once the builder already holds one. For
            // example, campaign_id "a b&c" becomes "campaign_id=a+b%26c".
            StringBuilder postData = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (postData.length() != 0) postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                // String.valueOf turns a null value into the text "null", so a missing argument is
                // sent as those four letters rather than being left out.
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }

            // After URL encoding the string is plain ASCII, so UTF-8 gives one byte per character
            // here.
            byte[] postDataBytes = postData.toString().getBytes("UTF-8");

            // Writing the body opens the connection, sending headers first. From this point the
            // timeout and header settings are fixed.
            conn.getOutputStream().write(postDataBytes);

            // Waits for the status line, bounded by the read timeout. Any status is returned as
            // is, including 4xx and 5xx; unlike getInputStream, this call does not throw for error
            // statuses.
            int responseCode = conn.getResponseCode();

            return responseCode;

        } catch (IOException e) {
            e.printStackTrace();
            // 0 marks a failure to connect, send or read, which callers can tell apart from a real
            // status.
            return 0;
        }

    }

    /**
     * Same exchange as notificationSetOpen against the click path. It returns the status code, or
     * 0 on an I/O failure, and leaves the shared fields alone.
     */
    public int notificationSetClick(String campaign_id, String token, String pushId, String lang){

        HttpURLConnection conn;
        try {

            String endpointUrl = String.format(Locale.getDefault(), "%s%s", getURL_BASE3(), URL_NOTIFICATION_CLICK);

            URL myurl = new URL(endpointUrl);
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(myurl.openConnection());
            setConnection(conn, false, token, pushId, lang);

            conn.setRequestMethod("POST");

            HashMap<String, String> params = new HashMap<>();

            params.put("campaign_id", campaign_id);

            Log.e(TAG, endpointUrl);
            Log.e("PARAMS", params.toString());

            StringBuilder postData = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (postData.length() != 0) postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }

            byte[] postDataBytes = postData.toString().getBytes("UTF-8");

            conn.getOutputStream().write(postDataBytes);

            int responseCode = conn.getResponseCode();

            return responseCode;

        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }

    }

    /**
     * Fetches notifications for lang from BASE3 and parses them with GetPushsHandler. The parse
     * outcome is copied into the shared fields before the trace is closed, so getError and
     * getMessage describe this call when it returns. null means either a server-reported error or
     * a parser or I/O exception; in both cases error is true.
     */
    public ArrayList<Push> getPushs(String token, String pushId, String lang) {

        ArrayList<Push> pushs;
        HttpURLConnection conn;

        try {

            // A new trace named "server_connection" times the whole exchange, from before the URL
            // is built until after parsing. Every traced method here reuses that name and tells
            // requests apart by the url attribute.
            Trace myTrace = FirebasePerformance.getInstance().newTrace("server_connection");
            myTrace.start();

            String endpointUrl = String.format(Locale.getDefault(), "%s%s", getURL_BASE3(), URL_GET_PUSHS);
            URL myurl = new URL(endpointUrl);
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(myurl.openConnection());
            setConnection(conn, false, token, pushId, lang);

            conn.setRequestMethod("GET");

            HashMap<String, String> params = new HashMap<>();

            // The language goes into the body as lng as well as into the Lang header.
            params.put("lng", lang);

            Log.e("PARAMS", params.toString());

            StringBuilder postData = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (postData.length() != 0) postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }

            byte[] postDataBytes = postData.toString().getBytes("UTF-8");

            conn.getOutputStream().write(postDataBytes);

            // A fresh parser is built for every call, so no reader is shared between calls.
            // newSAXParser throws ParserConfigurationException, caught below, if the platform
            // cannot build one.
            XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            GetPushsHandler getPushsHandler = new GetPushsHandler();
            reader.setContentHandler(getPushsHandler);

            // getInputStream throws an IOException for any status of 400 or above, so error
            // responses end in the IOException branch instead of reaching the handler. Parsing
            // reads straight from the network stream.
            reader.parse(new InputSource(conn.getInputStream()));

            // These three assignments replace whatever the previous call left, and the trace
            // attributes below read them, so they must come first.
            error = getPushsHandler.getError();
            message = getPushsHandler.getMessage();
            timeout = getPushsHandler.getTimeout();

            Log.e("ERROR", ":" + error);
            Log.e("MESSAGE", ":" + message);
            Log.e("TIMEOUT", ":" + timeout);

            // Released only after parsing has consumed the body; the trace attributes below need
            // only the copied values, not the connection.
            conn.disconnect();

            // Trace attributes take strings: error is converted, while message and timeout are
            // passed exactly as the handler returned them.
            myTrace.putAttribute("url", endpointUrl);
            myTrace.putAttribute("error", String.valueOf(error));
            myTrace.putAttribute("message", message);
            myTrace.putAttribute("timeout", timeout);

            myTrace.stop();

            // A server-reported error returns null; the reason is available through getMessage,
            // which now holds the handler's message.
            if (error) {
                return null;
            } else {
                pushs = getPushsHandler.getData();
            }

        } catch (ParserConfigurationException e) {
            // Each exception branch sets the flag itself, because the handler's values are never
            // copied when parsing does not finish; message keeps the previous call's text.
            Log.i("SAX XML", "sax parse error", e);
            error = true;
            return null;
        } catch (SAXException se) {
            Log.i("SAX XML", "sax error", se);
            error = true;
            return null;
        } catch (IOException ioe) {
            Log.i("SAX XML", "sax parse io error", ioe);
            error = true;
            return null;
        }
        // Reached only after a completed parse with error false, so the list is whatever the
        // handler built.
        return pushs;

    }

    /**
     * Fetches the response for media_id from BASE3 and returns it verbatim as a string. There is
     * no XML parsing and no trace, and the shared fields are not touched. Success means any status
     * below 400, since those come back through getInputStream. An I/O failure, including an error
     * status, returns null data with the error flag and the exception text.
     */
    public ResponseObject getMediaUrl(int media_id, String token, String pushId, String lang){

        HttpURLConnection conn;
        try {

            String endpointUrl = String.format(Locale.getDefault(), "%s%s", getURL_BASE3(), URL_GET_MEDIA);

            Log.e(TAG, endpointUrl);

            URL myurl = new URL(endpointUrl);
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(myurl.openConnection());
            setConnection(conn, false, token, pushId, lang);

            conn.setRequestMethod("GET");

            HashMap<String, String> params = new HashMap<>();

            // The int id is turned into decimal text, so 57 is sent as "media_id=57".
            params.put("media_id", String.valueOf(media_id));

            StringBuilder postData = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (postData.length() != 0) postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }

            byte[] postDataBytes = postData.toString().getBytes("UTF-8");

            conn.getOutputStream().write(postDataBytes);

            StringWriter writer = new StringWriter();
            String encoding = StandardCharsets.UTF_8.name();

            // copy drains the whole stream as UTF-8 into memory, so the full response is held in
            // the returned string.
            IOUtils.copy(conn.getInputStream(), writer, encoding);
            String responseString = writer.toString();

            // Data first, then error false and no message, the same argument order as every
            // ResponseObject built here.
            return new ResponseObject(responseString, false, null);

        } catch (IOException e) {
            e.printStackTrace();
            return new ResponseObject(null, true, e.getMessage());
        }
        
    }

    /**
     * Loads the current user's profile from BASE3. On success it stores selected fields in the
     * default SharedPreferences instead of returning them, so the ResponseObject carries only true
     * or false. No body is written: the request has no parameters beyond the headers.
     */
    public ResponseObject getUser(String token, String pushId, String lang) {

        // Fetched up front from the application context; only the success path uses it.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());

        HttpURLConnection conn;

        try {

            Trace myTrace = FirebasePerformance.getInstance().newTrace("server_connection");
            myTrace.start();

            String endpointUrl = String.format(Locale.getDefault(), "%s%s", getURL_BASE3(), URL_GETUSER);

            Log.e(TAG, endpointUrl);

            URL myurl = new URL(endpointUrl);
            conn = (HttpURLConnection)FirebasePerfUrlConnection.instrument(myurl.openConnection());
            setConnection(conn, false, token, pushId, lang);

            conn.setRequestMethod("GET");

            XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            GetUserHandler userHandler = new GetUserHandler();
            reader.setContentHandler(userHandler);

            // Parsing runs on the calling thread and blocks until the whole document arrives. Like
            // every network call here, this cannot run on Android's main thread, where network
            // access throws NetworkOnMainThreadException.
            reader.parse(new InputSource(conn.getInputStream()));

            error = userHandler.getError();
            message = userHandler.getMessage();
            timeout = userHandler.getTimeout();

            Log.e("ERROR", ":" + error);
            Log.e("MESSAGE", ":" + message);
            Log.e("TIMEOUT", ":" + timeout);

            myTrace.putAttribute("url", endpointUrl);
            myTrace.putAttribute("error", String.valueOf(error));
            myTrace.putAttribute("message", message);
            myTrace.putAttribute("timeout", timeout);

            // The trace stops before the preferences are written, so it times only the network
            // exchange and the parse.
            myTrace.stop();

            if (error) {
                // error is true on this branch, so the response's error flag is true and its data
                // is false.
                return new ResponseObject(false, error, message);
            } else {
                // Each flag maps the string "1" to true and anything else, such as "0", to false.
                // id_mask and id_points are stored as the handler's strings.
                try {
                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background, so readers of these keys see the new values as soon as this
                    // returns.
                    prefs.edit()
                            .putBoolean("id_stealth", userHandler.getStealth().equals("1"))
                            .putBoolean("id_inTouch", userHandler.getMailing_accept().equals("1"))
                            .putBoolean("id_plus", userHandler.getPlus().equals("1"))
                            .putBoolean("id_all", userHandler.getAll().equals("1"))
                            .putString("id_mask", userHandler.getFace_mask())
                            .putString("id_points", userHandler.getPoints())
                            .apply();

                } catch (Exception e) {
                    // A failure while storing, such as a null field, comes back with the error
                    // flag set, false as data, and the exception text as the message.
                    return new ResponseObject(false, true, e.getMessage());
                }
                // The server's message, which may be null, travels with the successful result.
                return new ResponseObject(true, false, message);
            }

        } catch (ParserConfigurationException | IOException | SAXException e) {
            // Transport and parser failures share one branch that returns false data with the
            // exception text. Unlike the list methods, this branch does not set the shared error
            // flag.
            return new ResponseObject(false, true, e.getMessage());
        }
    }

    /**
     * Loads app-level data from BASE3 with GetAppHandler and returns it as the ResponseObject
     * data. It passes no token or push id, uses the fixed language "ca", and writes no body. The
     * shared error, message and timeout are updated whenever parsing completes.
     */
    public ResponseObject getApp() {

        HttpURLConnection conn;

        try {

            Trace myTrace = FirebasePerformance.getInstance().newTrace("server_connection");
            myTrace.start();

            String endpointUrl = String.format(Locale.getDefault(), "%s%s", getURL_BASE3(), URL_GET_APP);
            URL myurl = new URL(endpointUrl);
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(myurl.openConnection());
            // With a null token, Authorization carries whatever getAuth returns, which is null
            // unless impersonation is set; DevicePushID is set to null as well.
            setConnection(conn, true, null, null, "ca");

            conn.setRequestMethod("GET");

            XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            GetAppHandler getAppHandler = new GetAppHandler();
            reader.setContentHandler(getAppHandler);

            reader.parse(new InputSource(conn.getInputStream()));

            error = getAppHandler.getError();
            message = getAppHandler.getMessage();
            timeout = getAppHandler.getTimeout();

            Log.e("ERROR", ":" + error);
            Log.e("MESSAGE", ":" + message);
            Log.e("TIMEOUT", ":" + timeout);

            conn.disconnect();

            myTrace.putAttribute("url", endpointUrl);
            myTrace.putAttribute("error", String.valueOf(error));
            myTrace.putAttribute("message", message);
            myTrace.putAttribute("timeout", timeout);

            myTrace.stop();

            if (error) {
                // On a server error the data is false, whereas getPlayModes and
                // getFriendshipStatus use null for the same case.
                return new ResponseObject(false, true, message);
            } else {
                return new ResponseObject(getAppHandler.getData(), false, null);
            }

        } catch (ParserConfigurationException | IOException | SAXException e) {
            // Exceptions return false data with the exception message and leave the shared flag as
            // the previous call set it.
            return new ResponseObject(false, true, e.getMessage());
        }
    }

    /**
     * Posts a view of one news item to BASE2 and returns the handler's data on success. A server
     * error and an exception both return 0 as data with the error flag set in the ResponseObject.
     */
    public ResponseObject addViewNews(String news_id, String token, String pushId, String lang) {

        HttpURLConnection conn;

        try {

            Trace myTrace = FirebasePerformance.getInstance().newTrace("server_connection");
            myTrace.start();

            String endpointUrl = String.format(Locale.getDefault(), "%s%s", getURL_BASE2(), URL_NEWS_ADD_VIEW);
            URL myurl = new URL(endpointUrl);
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(myurl.openConnection());
            setConnection(conn, false, token, pushId, lang);

            conn.setRequestMethod("POST");

            HashMap<String, String> params = new HashMap<>();

            // The news id is sent under the plain key id; for news_id "15" the body is "id=15".
            params.put("id", news_id);

            Log.e("PARAMS", params.toString());

            StringBuilder postData = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (postData.length() != 0) postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }

            byte[] postDataBytes = postData.toString().getBytes("UTF-8");

            conn.getOutputStream().write(postDataBytes);

            XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            AddViewHandler addViewHandler = new AddViewHandler();
            reader.setContentHandler(addViewHandler);

            reader.parse(new InputSource(conn.getInputStream()));

            // The handler's outcome is copied here too, so getError right after addViewNews
            // reflects this call as well as the returned flag.
            error = addViewHandler.getError();
            message = addViewHandler.getMessage();
            timeout = addViewHandler.getTimeout();

            Log.e("ERROR", ":" + error);
            Log.e("MESSAGE", ":" + message);
            Log.e("TIMEOUT", ":" + timeout);

            conn.disconnect();

            myTrace.putAttribute("url", endpointUrl);
            myTrace.putAttribute("error", String.valueOf(error));
            myTrace.putAttribute("message", message);
            myTrace.putAttribute("timeout", timeout);

            myTrace.stop();

            if (error) {
                // 0 is the data for every failure here, so the flag, not the number, is what marks
                // one.
                return new ResponseObject(0, true, message);
            } else {
                return new ResponseObject(addViewHandler.getData(), false, null);
            }

        } catch (ParserConfigurationException | IOException | SAXException e) {
            return new ResponseObject(0, true, e.getMessage());
        }
    }

    /**
     * Fetches news items for lang from BASE2 via GetNewsHandler. Any failure returns null with the
     * shared flag set; message comes from the server only when the parse completed.
     */
    public ArrayList<New> getNews(String token, String pushId, String lang) {

        ArrayList<New> news;
        HttpURLConnection conn;

        try {

            Trace myTrace = FirebasePerformance.getInstance().newTrace("server_connection");
            myTrace.start();

            String endpointUrl = String.format(Locale.getDefault(), "%s%s", getURL_BASE2(), URL_GET_NEWS);
            URL myurl = new URL(endpointUrl);
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(myurl.openConnection());
            setConnection(conn, false, token, pushId, lang);

            conn.setRequestMethod("GET");

            HashMap<String, String> params = new HashMap<>();

            // lng is the only body parameter; the token and device identity go in headers.
            params.put("lng", lang);

            Log.e("PARAMS", params.toString());

            StringBuilder postData = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (postData.length() != 0) postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }

            byte[] postDataBytes = postData.toString().getBytes("UTF-8");

            conn.getOutputStream().write(postDataBytes);

            XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            GetNewsHandler getNewsHandler = new GetNewsHandler();
            reader.setContentHandler(getNewsHandler);

            reader.parse(new InputSource(conn.getInputStream()));

            error = getNewsHandler.getError();
            message = getNewsHandler.getMessage();
            timeout = getNewsHandler.getTimeout();

            Log.e("ERROR", ":" + error);
            Log.e("MESSAGE", ":" + message);
            Log.e("TIMEOUT", ":" + timeout);

            conn.disconnect();

            myTrace.putAttribute("url", endpointUrl);
            myTrace.putAttribute("error", String.valueOf(error));
            myTrace.putAttribute("message", message);
            myTrace.putAttribute("timeout", timeout);

            myTrace.stop();

            if (error) {
                return null;
            } else {
                news = getNewsHandler.getData();
            }

        } catch (ParserConfigurationException e) {
            // A configuration failure happens after the body was sent, so the server has already
            // seen the request by the time null comes back.
            Log.i("SAX XML", "sax parse error", e);
            error = true;
            return null;
        } catch (SAXException se) {
            Log.i("SAX XML", "sax error", se);
            error = true;
            return null;
        } catch (IOException ioe) {
            Log.i("SAX XML", "sax parse io error", ioe);
            error = true;
            return null;
        }
        return news;

    }

    /**
     * Fetches play modes from BASE2 and, on success, wraps the handler's list in
     * ArrayPlayModesItems as the ResponseObject data. Failures carry null data with the error flag
     * set.
     */
    public ResponseObject getPlayModes(String token, String pushId, String lang) {

        HttpURLConnection conn;

        try {

            Trace myTrace = FirebasePerformance.getInstance().newTrace("server_connection");
            myTrace.start();

            String endpointUrl = String.format(Locale.getDefault(), "%s%s", getURL_BASE2(), URL_GET_PLAYMODES);
            URL myurl = new URL(endpointUrl);
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(myurl.openConnection());
            setConnection(conn, false, token, pushId, lang);

            conn.setRequestMethod("GET");

            HashMap<String, String> params = new HashMap<>();

            params.put("lng", lang);

            StringBuilder postData = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (postData.length() != 0) postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }

            byte[] postDataBytes = postData.toString().getBytes("UTF-8");

            conn.getOutputStream().write(postDataBytes);

            XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            GetPlayModesHandler myGetPlayModesHandler = new GetPlayModesHandler();
            reader.setContentHandler(myGetPlayModesHandler);

            reader.parse(new InputSource(conn.getInputStream()));

            error = myGetPlayModesHandler.getError();
            message = myGetPlayModesHandler.getMessage();
            timeout = myGetPlayModesHandler.getTimeout();

            Log.e("ERROR", ":" + error);
            Log.e("MESSAGE", ":" + message);
            Log.e("TIMEOUT", ":" + timeout);

            conn.disconnect();

            myTrace.putAttribute("url", endpointUrl);
            myTrace.putAttribute("error", String.valueOf(error));
            myTrace.putAttribute("message", message);
            myTrace.putAttribute("timeout", timeout);

            myTrace.stop();

            if (error) {
                return new ResponseObject(null, true, message);
            } else {
                // The wrapper is built only on success, from the list the handler produced.
                return new ResponseObject(new ArrayPlayModesItems(myGetPlayModesHandler.getData()), false, null);
            }

        } catch (ParserConfigurationException | IOException | SAXException e) {
            // Exceptions are reported only inside the ResponseObject; the shared flag keeps its
            // earlier value.
            return new ResponseObject(null, true, e.getMessage());
        }
    }

    /**
     * Asks BASE3 for the friendship status with user_id. The handler's data comes back unchanged
     * as the ResponseObject data, with null on a server error or an exception.
     */
    public ResponseObject getFriendshipStatus(String user_id, String token, String pushId, String lang) {

        HttpURLConnection conn;

        try {

            Trace myTrace = FirebasePerformance.getInstance().newTrace("server_connection");
            myTrace.start();

            String endpointUrl = String.format(Locale.getDefault(), "%s%s", getURL_BASE3(), URL_GETFRIENDSHIPSTATUS);
            URL myurl = new URL(endpointUrl);
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(myurl.openConnection());
            setConnection(conn, false, token, pushId, lang);

            conn.setRequestMethod("GET");

            HashMap<String, String> params = new HashMap<>();

            // user_id is a string here but an int in the friend actions; either way the body
            // carries its text, such as "user_id=42".
            params.put("user_id", user_id);

            StringBuilder postData = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (postData.length() != 0) postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }

            byte[] postDataBytes = postData.toString().getBytes("UTF-8");

            conn.getOutputStream().write(postDataBytes);

            XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            GetFriendshipStatusHandler myGetFriendshipStatusHandler = new GetFriendshipStatusHandler();
            reader.setContentHandler(myGetFriendshipStatusHandler);

            reader.parse(new InputSource(conn.getInputStream()));

            error = myGetFriendshipStatusHandler.getError();
            message = myGetFriendshipStatusHandler.getMessage();
            timeout = myGetFriendshipStatusHandler.getTimeout();

            Log.e("ERROR", ":" + error);
            Log.e("MESSAGE", ":" + message);
            Log.e("TIMEOUT", ":" + timeout);

            conn.disconnect();

            myTrace.putAttribute("url", endpointUrl);
            myTrace.putAttribute("error", String.valueOf(error));
            myTrace.putAttribute("message", message);
            myTrace.putAttribute("timeout", timeout);

            myTrace.stop();

            if (error) {
                return new ResponseObject(null, true, message);
            } else {
                return new ResponseObject(myGetFriendshipStatusHandler.getData(), false, null);
            }

        } catch (ParserConfigurationException | IOException | SAXException e) {
            return new ResponseObject(null, true, e.getMessage());
        }
    }

    /**
     * Fetches the module list for lang from BASE3 with GetModulesHandler. Any failure returns null
     * with the shared flag set, and the endpoint URL is logged before connecting.
     */
    public ArrayList<com.lorrolio.apps.igub2.objects.Module> getModules(String token, String pushId, String lang) {

        ArrayList<com.lorrolio.apps.igub2.objects.Module> modules;
        HttpURLConnection conn;

        try {
            Trace myTrace = FirebasePerformance.getInstance().newTrace("server_connection");
            myTrace.start();

            String endpointUrl = String.format(Locale.getDefault(), "%s%s", getURL_BASE3(), URL_GETMODULES);
            Log.e(TAG, endpointUrl);

            URL myurl = new URL(endpointUrl);
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(myurl.openConnection());
            setConnection(conn, false, token, pushId, lang);

            conn.setRequestMethod("GET");

            HashMap<String, String> params = new HashMap<>();

            params.put("lng", lang);

            StringBuilder postData = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (postData.length() != 0) postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }

            byte[] postDataBytes = postData.toString().getBytes("UTF-8");

            conn.getOutputStream().write(postDataBytes);

            XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            GetModulesHandler modulesHandler = new GetModulesHandler();
            reader.setContentHandler(modulesHandler);

            reader.parse(new InputSource(conn.getInputStream()));

            error = modulesHandler.getError();
            message = modulesHandler.getMessage();
            timeout = modulesHandler.getTimeout();

            Log.e("ERROR", ":" + error);
            Log.e("MESSAGE", ":" + message);
            Log.e("TIMEOUT", ":" + timeout);

            conn.disconnect();

            myTrace.putAttribute("url", endpointUrl);
            myTrace.putAttribute("error", String.valueOf(error));
            myTrace.putAttribute("message", message);
            myTrace.putAttribute("timeout", timeout);

            myTrace.stop();

            if (error) {
                return null;
            } else {
                modules = modulesHandler.getData();
            }

        } catch (ParserConfigurationException e) {
            // All three exception branches return the same null; only the log text shows which
            // kind of failure occurred.
            Log.i("SAX XML", "sax parse error", e);
            error = true;
            return null;
        } catch (SAXException se) {
            Log.i("SAX XML", "sax error", se);
            error = true;
            return null;
        } catch (IOException ioe) {
            Log.i("SAX XML", "sax parse io error", ioe);
            error = true;
            return null;
        }
        return modules;
    }

    /**
     * Fetches the topics of one module from BASE2, sending the module id and the language.
     * getTopicsPre takes the same arguments but calls another path with its own handler.
     */
    public ArrayList<Topic> getTopics(String moduleid, String token, String pushId, String lang) {

        ArrayList<Topic> topics;
        HttpURLConnection conn;

        try {

            Trace myTrace = FirebasePerformance.getInstance().newTrace("server_connection");
            myTrace.start();

            String endpointUrl = String.format(Locale.getDefault(), "%s%s", getURL_BASE2(), URL_GET_TOPICS);
            URL myurl = new URL(endpointUrl);
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(myurl.openConnection());
            setConnection(conn, false, token, pushId, lang);

            conn.setRequestMethod("GET");

            HashMap<String, String> params = new HashMap<>();

            // With two entries, the HashMap decides their order in the body, so it may read
            // "module=7&lng=en" or the reverse.
            params.put("module", moduleid);
            params.put("lng", lang);

            Log.e("PARAMS", params.toString());

            StringBuilder postData = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (postData.length() != 0) postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }

            byte[] postDataBytes = postData.toString().getBytes("UTF-8");

            conn.getOutputStream().write(postDataBytes);

            XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            GetTopicsHandler topicsHandler = new GetTopicsHandler();
            reader.setContentHandler(topicsHandler);

            reader.parse(new InputSource(conn.getInputStream()));

            error = topicsHandler.getError();
            message = topicsHandler.getMessage();
            timeout = topicsHandler.getTimeout();

            Log.e("ERROR", ":" + error);
            Log.e("MESSAGE", ":" + message);
            Log.e("TIMEOUT", ":" + timeout);

            conn.disconnect();

            myTrace.putAttribute("url", endpointUrl);
            myTrace.putAttribute("error", String.valueOf(error));
            myTrace.putAttribute("message", message);
            myTrace.putAttribute("timeout", timeout);

            myTrace.stop();

            if (error) {
                return null;
            } else {
                topics = topicsHandler.getData();
            }

        } catch (ParserConfigurationException e) {
            // SAXException also covers an empty or truncated body, which the parser reports as
            // malformed input.
            Log.i("SAX XML", "sax parse error", e);
            error = true;
            return null;
        } catch (SAXException se) {
            Log.i("SAX XML", "sax error", se);
            error = true;
            return null;
        } catch (IOException ioe) {
            // A timeout arrives as SocketTimeoutException, a subclass of IOException, after
            // con_out milliseconds without progress.
            Log.i("SAX XML", "sax parse io error", ioe);
            error = true;
            return null;
        }
        return topics;

    }

    /**
     * Same request shape as getTopics against the topicsPre path. The response is parsed by
     * GetTopicsPreHandler, which still yields Topic objects.
     */
    public ArrayList<Topic> getTopicsPre(String moduleid, String token, String pushId, String lang) {

        ArrayList<Topic> topics;
        HttpURLConnection conn;

        try {

            Trace myTrace = FirebasePerformance.getInstance().newTrace("server_connection");
            myTrace.start();

            String endpointUrl = String.format(Locale.getDefault(), "%s%s", getURL_BASE2(), URL_GET_TOPICS_PRE);
            URL myurl = new URL(endpointUrl);
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(myurl.openConnection());
            setConnection(conn, false, token, pushId, lang);

            conn.setRequestMethod("GET");

            HashMap<String, String> params = new HashMap<>();

            params.put("module", moduleid);
            params.put("lng", lang);

            Log.e("PARAMS", params.toString());

            StringBuilder postData = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (postData.length() != 0) postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }

            byte[] postDataBytes = postData.toString().getBytes("UTF-8");

            conn.getOutputStream().write(postDataBytes);

            XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            GetTopicsPreHandler topicsHandler = new GetTopicsPreHandler();
            reader.setContentHandler(topicsHandler);

            reader.parse(new InputSource(conn.getInputStream()));

            error = topicsHandler.getError();
            message = topicsHandler.getMessage();
            timeout = topicsHandler.getTimeout();

            Log.e("ERROR", ":" + error);
            Log.e("MESSAGE", ":" + message);
            Log.e("TIMEOUT", ":" + timeout);

            conn.disconnect();

            myTrace.putAttribute("url", endpointUrl);
            myTrace.putAttribute("error", String.valueOf(error));
            myTrace.putAttribute("message", message);
            myTrace.putAttribute("timeout", timeout);

            myTrace.stop();

            if (error) {
                return null;
            } else {
                topics = topicsHandler.getData();
            }

        } catch (ParserConfigurationException e) {
            Log.i("SAX XML", "sax parse error", e);
            error = true;
            return null;
        } catch (SAXException se) {
            Log.i("SAX XML", "sax error", se);
            error = true;
            return null;
        } catch (IOException ioe) {
            Log.i("SAX XML", "sax parse io error", ioe);
            error = true;
            return null;
        }
        return topics;

    }

    /**
     * Fetches media files for a module from BASE3, sending module_id and lng. It differs from
     * getMediasPre only in the endpoint path: both parse with GetMediasPreHandler and follow the
     * same failure rules.
     */
    public ArrayList<MyMedia> getMedias(String module_id, String token, String pushId, String lang) {

        ArrayList<MyMedia> mymedias;
        HttpURLConnection conn;

        try {

            Trace myTrace = FirebasePerformance.getInstance().newTrace("server_connection");
            myTrace.start();

            String endpointUrl = String.format(Locale.getDefault(), "%s%s", getURL_BASE3(), URL_GET_MEDIA_FILES);
            URL myurl = new URL(endpointUrl);
            Log.e(TAG, endpointUrl);
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(myurl.openConnection());
            setConnection(conn, false, token, pushId, lang);

            conn.setRequestMethod("GET");

            HashMap<String, String> params = new HashMap<>();

            // Both entries are encoded separately; a module_id "a/b" would be sent as
            // "module_id=a%2Fb".
            params.put("module_id", module_id);
            params.put("lng", lang);

            Log.e("PARAMS", params.toString());

            StringBuilder postData = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (postData.length() != 0) postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }

            byte[] postDataBytes = postData.toString().getBytes("UTF-8");

            conn.getOutputStream().write(postDataBytes);

            XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            GetMediasPreHandler mediasHandler = new GetMediasPreHandler();
            reader.setContentHandler(mediasHandler);

            reader.parse(new InputSource(conn.getInputStream()));

            error = mediasHandler.getError();
            message = mediasHandler.getMessage();
            timeout = mediasHandler.getTimeout();

            Log.e("ERROR", ":" + error);
            Log.e("MESSAGE", ":" + message);
            Log.e("TIMEOUT", ":" + timeout);

            conn.disconnect();

            myTrace.putAttribute("url", endpointUrl);
            myTrace.putAttribute("error", String.valueOf(error));
            myTrace.putAttribute("message", message);
            myTrace.putAttribute("timeout", timeout);

            myTrace.stop();

            if (error) {
                return null;
            } else {
                mymedias = mediasHandler.getData();
            }

        } catch (ParserConfigurationException e) {
            Log.i("SAX XML", "sax parse error", e);
            error = true;
            return null;
        } catch (SAXException se) {
            Log.i("SAX XML", "sax error", se);
            error = true;
            return null;
        } catch (IOException ioe) {
            Log.i("SAX XML", "sax parse io error", ioe);
            error = true;
            return null;
        }
        return mymedias;

    }

    /**
     * Same parameters, handler and null-on-failure rule as getMedias, sent to the mediaFilesPre
     * path on BASE3.
     */
    public ArrayList<MyMedia> getMediasPre(String module_id, String token, String pushId, String lang) {

        ArrayList<MyMedia> mymedias;
        HttpURLConnection conn;

        try {

            Trace myTrace = FirebasePerformance.getInstance().newTrace("server_connection");
            myTrace.start();

            String endpointUrl = String.format(Locale.getDefault(), "%s%s", getURL_BASE3(), URL_GET_MEDIA_FILES_PRE);
            URL myurl = new URL(endpointUrl);
            Log.e(TAG, endpointUrl);
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(myurl.openConnection());
            setConnection(conn, false, token, pushId, lang);

            conn.setRequestMethod("GET");

            HashMap<String, String> params = new HashMap<>();

            params.put("module_id", module_id);
            params.put("lng", lang);

            Log.e("PARAMS", params.toString());

            StringBuilder postData = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (postData.length() != 0) postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }

            byte[] postDataBytes = postData.toString().getBytes("UTF-8");

            conn.getOutputStream().write(postDataBytes);

            XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            GetMediasPreHandler mediasHandler = new GetMediasPreHandler();
            reader.setContentHandler(mediasHandler);

            reader.parse(new InputSource(conn.getInputStream()));

            error = mediasHandler.getError();
            message = mediasHandler.getMessage();
            timeout = mediasHandler.getTimeout();

            Log.e("ERROR", ":" + error);
            Log.e("MESSAGE", ":" + message);
            Log.e("TIMEOUT", ":" + timeout);

            conn.disconnect();

            myTrace.putAttribute("url", endpointUrl);
            myTrace.putAttribute("error", String.valueOf(error));
            myTrace.putAttribute("message", message);
            myTrace.putAttribute("timeout", timeout);

            myTrace.stop();

            if (error) {
                return null;
            } else {
                mymedias = mediasHandler.getData();
            }

        } catch (ParserConfigurationException e) {
            Log.i("SAX XML", "sax parse error", e);
            error = true;
            return null;
        } catch (SAXException se) {
            Log.i("SAX XML", "sax error", se);
            error = true;
            return null;
        } catch (IOException ioe) {
            Log.i("SAX XML", "sax parse io error", ioe);
            error = true;
            return null;
        }
        return mymedias;

    }

    /**
     * Like the other list calls, a parse or I/O failure returns null with the shared error flag
     * set.
     */
    public ArrayList<Payment> getPayments(String token, String pushId, String lang) {

        ArrayList<Payment> payments;
        HttpURLConnection conn;

        try {

            Trace myTrace = FirebasePerformance.getInstance().newTrace("server_connection");
            myTrace.start();

            String endpointUrl = String.format(Locale.getDefault(), "%s%s", getURL_BASE3(), URL_GET_PAYMENTS);
            URL myurl = new URL(endpointUrl);
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(myurl.openConnection());
            setConnection(conn, false, token, pushId, lang);

            conn.setRequestMethod("GET");

            HashMap<String, String> params = new HashMap<>();

            // lng is the only body parameter; the token and device identity come from the headers.
            params.put("lng", lang);

            StringBuilder postData = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (postData.length() != 0) postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }

            byte[] postDataBytes = postData.toString().getBytes("UTF-8");

            conn.getOutputStream().write(postDataBytes);

            XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            GetPaymentsHandler paymentsHandler = new GetPaymentsHandler();
            reader.setContentHandler(paymentsHandler);

            reader.parse(new InputSource(conn.getInputStream()));

            error = paymentsHandler.getError();
            message = paymentsHandler.getMessage();
            timeout = paymentsHandler.getTimeout();

            Log.e("ERROR", ":" + error);
            Log.e("MESSAGE", ":" + message);
            Log.e("TIMEOUT", ":" + timeout);

            conn.disconnect();

            myTrace.putAttribute("url", endpointUrl);
            myTrace.putAttribute("error", String.valueOf(error));
            myTrace.putAttribute("message", message);
            myTrace.putAttribute("timeout", timeout);

            myTrace.stop();

            if (error) {
                return null;
            } else {
                payments = paymentsHandler.getData();
            }

        } catch (ParserConfigurationException e) {
            Log.i("SAX XML", "sax parse error", e);
            error = true;
            return null;
        } catch (SAXException se) {
            Log.i("SAX XML", "sax error", se);
            error = true;
            return null;
        } catch (IOException ioe) {
            Log.i("SAX XML", "sax parse io error", ioe);
            error = true;
            return null;
        }
        return payments;

    }

    /**
     * Lists tests for lang from BASE2 via GetTestsHandler, logging the endpoint and parameters
     * first. Any failure returns null with the shared flag set.
     */
    public ArrayList<Test> getTests(String token, String pushId, String lang) {

        ArrayList<Test> tests;
        HttpURLConnection conn;

        try {

            Trace myTrace = FirebasePerformance.getInstance().newTrace("server_connection");
            myTrace.start();

            String endpointUrl = String.format(Locale.getDefault(), "%s%s", getURL_BASE2(), URL_GET_TESTS);
            URL myurl = new URL(endpointUrl);
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(myurl.openConnection());
            setConnection(conn, false, token, pushId, lang);

            conn.setRequestMethod("GET");

            HashMap<String, String> params = new HashMap<>();

            params.put("lng", lang);

            Log.e(TAG, endpointUrl);
            Log.e(TAG, params.toString());

            StringBuilder postData = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (postData.length() != 0) postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }

            byte[] postDataBytes = postData.toString().getBytes("UTF-8");

            conn.getOutputStream().write(postDataBytes);

            XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            GetTestsHandler testsHandler = new GetTestsHandler();
            reader.setContentHandler(testsHandler);

            reader.parse(new InputSource(conn.getInputStream()));

            error = testsHandler.getError();
            message = testsHandler.getMessage();
            timeout = testsHandler.getTimeout();

            Log.e("ERROR", ":" + error);
            Log.e("MESSAGE", ":" + message);
            Log.e("TIMEOUT", ":" + timeout);

            conn.disconnect();

            myTrace.putAttribute("url", endpointUrl);
            myTrace.putAttribute("error", String.valueOf(error));
            myTrace.putAttribute("message", message);
            myTrace.putAttribute("timeout", timeout);

            myTrace.stop();

            if (error) {
                return null;
            } else {
                tests = testsHandler.getData();
            }

        } catch (ParserConfigurationException e) {
            Log.i("SAX XML", "sax parse error", e);
            error = true;
            return null;
        } catch (SAXException se) {
            Log.i("SAX XML", "sax error", se);
            error = true;
            return null;
        } catch (IOException ioe) {
            Log.i("SAX XML", "sax parse io error", ioe);
            error = true;
            return null;
        }
        return tests;

    }

    /**
     * Loads one test from BASE2 by sending testid under the key id together with lng. It returns
     * the single Test the handler built, or null on failure with the shared flag set.
     */
    public Test getTest(String testid, String token, String pushId, String lang) {

        Test test;
        HttpURLConnection conn;

        try {

            Trace myTrace = FirebasePerformance.getInstance().newTrace("server_connection");
            myTrace.start();

            String endpointUrl = String.format(Locale.getDefault(), "%s%s", getURL_BASE2(), URL_GET_TEST);
            URL myurl = new URL(endpointUrl);
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(myurl.openConnection());
            setConnection(conn, false, token, pushId, lang);

            conn.setRequestMethod("GET");

            HashMap<String, String> params = new HashMap<>();

            // The body key is id, not testid as repeatTest uses, so the two calls are not
            // interchangeable.
            params.put("id", testid);
            params.put("lng", lang);

            Log.e("PARAMS", params.toString());

            StringBuilder postData = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (postData.length() != 0) postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }

            byte[] postDataBytes = postData.toString().getBytes("UTF-8");

            conn.getOutputStream().write(postDataBytes);

            XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            GetTestHandler testHandler = new GetTestHandler();
            reader.setContentHandler(testHandler);

            reader.parse(new InputSource(conn.getInputStream()));

            error = testHandler.getError();
            message = testHandler.getMessage();
            timeout = testHandler.getTimeout();

            Log.e("ERROR", ":" + error);
            Log.e("MESSAGE", ":" + message);
            Log.e("TIMEOUT", ":" + timeout);

            conn.disconnect();

            myTrace.putAttribute("url", endpointUrl);
            myTrace.putAttribute("error", String.valueOf(error));
            myTrace.putAttribute("message", message);
            myTrace.putAttribute("timeout", timeout);

            myTrace.stop();

            if (error) {
                return null;
            } else {
                test = testHandler.getData();
            }

        } catch (ParserConfigurationException e) {
            Log.i("SAX XML", "sax parse error", e);
            error = true;
            return null;
        } catch (SAXException se) {
            Log.i("SAX XML", "sax error", se);
            error = true;
            return null;
        } catch (IOException ioe) {
            Log.i("SAX XML", "sax parse io error", ioe);
            error = true;
            return null;
        }
        return test;

    }

    /**
     * Fetches a ranking from BASE3 for a module and an interval, both passed through as text. lang
     * reaches only the Lang header here, not the body. The result is the handler's
     * UserClassification list, or null on failure.
     */
    public ArrayList<UserClassification> getClassificationByModuleInterval(String module, String interval, String token, String pushId, String lang) {

        ArrayList<UserClassification> rank;
        HttpURLConnection conn;

        try {

            Trace myTrace = FirebasePerformance.getInstance().newTrace("server_connection");
            myTrace.start();

            Log.e("module", module);
            Log.e("interval", interval);

            String endpointUrl = String.format(Locale.getDefault(), "%s%s", getURL_BASE3(), URL_GETCLASSIFICATION_BY_MODULE_INTERVAL);
            URL myurl = new URL(endpointUrl);
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(myurl.openConnection());
            setConnection(conn, false, token, pushId, lang);

            conn.setRequestMethod("GET");

            HashMap<String, String> params = new HashMap<>();

            params.put("module", module);
            // interval is sent exactly as given; no format is checked on this side.
            params.put("interval", interval);

            Log.e("PARAMS", params.toString());

            StringBuilder postData = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (postData.length() != 0) postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }

            byte[] postDataBytes = postData.toString().getBytes("UTF-8");

            conn.getOutputStream().write(postDataBytes);

            XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            GetRankHandler getRankHandler = new GetRankHandler();
            reader.setContentHandler(getRankHandler);

            reader.parse(new InputSource(conn.getInputStream()));

            error = getRankHandler.getError();
            message = getRankHandler.getMessage();
            timeout = getRankHandler.getTimeout();

            Log.e("ERROR", ":" + error);
            Log.e("MESSAGE", ":" + message);
            Log.e("TIMEOUT", ":" + timeout);

            conn.disconnect();

            myTrace.putAttribute("url", endpointUrl);
            myTrace.putAttribute("error", String.valueOf(error));
            myTrace.putAttribute("message", message);
            myTrace.putAttribute("timeout", timeout);

            myTrace.stop();

            if (error) {
                return null;
            } else {
                rank = getRankHandler.getData();
            }

        } catch (ParserConfigurationException e) {
            Log.i("SAX XML", "sax parse error", e);
            error = true;
            return null;
        } catch (SAXException se) {
            Log.i("SAX XML", "sax error", se);
            error = true;
            return null;
        } catch (IOException ioe) {
            Log.i("SAX XML", "sax parse io error", ioe);
            error = true;
            return null;
        }
        return rank;
    }

    /**
     * Lists the user's friends for lang from BASE3. searchNewFriendships reuses GetFriendsHandler,
     * so both return UserFriend lists in the same form.
     */
    public ArrayList<UserFriend> getFriends(String token, String pushId, String lang) {

        ArrayList<UserFriend> friends;
        HttpURLConnection conn;

        try {

            Trace myTrace = FirebasePerformance.getInstance().newTrace("server_connection");
            myTrace.start();

            String endpointUrl = String.format(Locale.getDefault(), "%s%s", getURL_BASE3(), URL_GETFRIENDS);
            URL myurl = new URL(endpointUrl);
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(myurl.openConnection());
            setConnection(conn, false, token, pushId, lang);

            conn.setRequestMethod("GET");

            HashMap<String, String> params = new HashMap<>();

            params.put("lng", lang);

            Log.e(TAG, endpointUrl);
            Log.e(TAG, params.toString());

            StringBuilder postData = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (postData.length() != 0) postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }

            byte[] postDataBytes = postData.toString().getBytes("UTF-8");

            conn.getOutputStream().write(postDataBytes);

            XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            GetFriendsHandler getFriendsHandler = new GetFriendsHandler();
            reader.setContentHandler(getFriendsHandler);

            reader.parse(new InputSource(conn.getInputStream()));

            error = getFriendsHandler.getError();
            message = getFriendsHandler.getMessage();
            timeout = getFriendsHandler.getTimeout();

            Log.e("ERROR", ":" + error);
            Log.e("MESSAGE", ":" + message);
            Log.e("TIMEOUT", ":" + timeout);

            conn.disconnect();

            myTrace.putAttribute("url", endpointUrl);
            myTrace.putAttribute("error", String.valueOf(error));
            myTrace.putAttribute("message", message);
            myTrace.putAttribute("timeout", timeout);

            myTrace.stop();

            if (error) {
                return null;
            } else {
                friends = getFriendsHandler.getData();
            }

        } catch (ParserConfigurationException e) {
            Log.i("SAX XML", "sax parse error", e);
            error = true;
            return null;
        } catch (SAXException se) {
            Log.i("SAX XML", "sax error", se);
            error = true;
            return null;
        } catch (IOException ioe) {
            Log.i("SAX XML", "sax parse io error", ioe);
            error = true;
            return null;
        }
        return friends;
    }

    /**
     * Searches BASE3 for users that match text. The text is form-encoded, so a query "ann lee" is
     * sent as "text=ann+lee". A failure returns null, as with the other lists.
     */
    public ArrayList<UserFriend> searchNewFriendships(String text, String token, String pushId, String lang) {

        ArrayList<UserFriend> friends;
        HttpURLConnection conn;

        try {

            Trace myTrace = FirebasePerformance.getInstance().newTrace("server_connection");
            myTrace.start();

            String endpointUrl = String.format(Locale.getDefault(), "%s%s", getURL_BASE3(), URL_SEARCHFRIEND);
            URL myurl = new URL(endpointUrl);
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(myurl.openConnection());
            setConnection(conn, false, token, pushId, lang);

            conn.setRequestMethod("GET");

            HashMap<String, String> params = new HashMap<>();

            params.put("text", text);
            params.put("lng", lang);

            Log.e(TAG, endpointUrl);
            Log.e(TAG, params.toString());

            StringBuilder postData = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (postData.length() != 0) postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }

            byte[] postDataBytes = postData.toString().getBytes("UTF-8");

            conn.getOutputStream().write(postDataBytes);

            XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            GetFriendsHandler getFriendsHandler = new GetFriendsHandler();
            reader.setContentHandler(getFriendsHandler);

            reader.parse(new InputSource(conn.getInputStream()));

            error = getFriendsHandler.getError();
            message = getFriendsHandler.getMessage();
            timeout = getFriendsHandler.getTimeout();

            Log.e("ERROR", ":" + error);
            Log.e("MESSAGE", ":" + message);
            Log.e("TIMEOUT", ":" + timeout);

            conn.disconnect();

            myTrace.putAttribute("url", endpointUrl);
            myTrace.putAttribute("error", String.valueOf(error));
            myTrace.putAttribute("message", message);
            myTrace.putAttribute("timeout", timeout);

            myTrace.stop();

            if (error) {
                return null;
            } else {
                friends = getFriendsHandler.getData();
            }

        } catch (ParserConfigurationException e) {
            Log.i("SAX XML", "sax parse error", e);
            error = true;
            return null;
        } catch (SAXException se) {
            Log.i("SAX XML", "sax error", se);
            error = true;
            return null;
        } catch (IOException ioe) {
            Log.i("SAX XML", "sax parse io error", ioe);
            error = true;
            return null;
        }
        return friends;
    }

    /**
     * Success means status exactly 200; any other status, including other 2xx codes, returns false
     * data with the error flag set. The body isn't parsed, no trace is recorded and the shared
     * flag is untouched. The friend actions below all post "user_id" this way.
     */
    private ResponseObject postFriendAction(String path, int friend_id, String token, String pushId, String lang) {

        int responseCode;
        HttpURLConnection conn;

        try {

            String endpointUrl = String.format(Locale.getDefault(), "%s%s", getURL_BASE3(), path);
            URL myurl = new URL(endpointUrl);
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(myurl.openConnection());
            setConnection(conn, false, token, pushId, lang);

            conn.setRequestMethod("POST");

            HashMap<String, String> params = new HashMap<>();

            // For friend_id 42 the body is "user_id=42"; this is the only parameter the friend
            // actions send.
            params.put("user_id", String.valueOf(friend_id));

            StringBuilder postData = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (postData.length() != 0) postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }

            byte[] postDataBytes = postData.toString().getBytes("UTF-8");

            conn.getOutputStream().write(postDataBytes);

            // Only the status is read; the response body is never read.
            responseCode = conn.getResponseCode();

            conn.disconnect();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                return new ResponseObject(true, false, null);
            } else {

                // No message is attached for a non-200 status; only an exception supplies one.
                return new ResponseObject(false, true, null);
            }

        } catch (IOException ioe) {
            // An I/O failure, such as a timeout or a refused connection, carries its exception
            // text.
            return new ResponseObject(false, true, ioe.getMessage());
        }
    }

    public ResponseObject removeFriend(int friend_id, String token, String pushId, String lang) {
        // Delegates with the remove path; success still requires a 200 status.
        return postFriendAction(URL_REMOVEFRIEND, friend_id, token, pushId, lang);
    }

    public ResponseObject rejectFriend(int friend_id, String token, String pushId, String lang) {
        // Delegates with the reject path and the same 200-only rule.
        return postFriendAction(URL_REJECTFRIEND, friend_id, token, pushId, lang);
    }

    public ResponseObject approveFriend(int friend_id, String token, String pushId, String lang) {
        // Delegates with the approve path and the same 200-only rule.
        return postFriendAction(URL_APPROVEFRIEND, friend_id, token, pushId, lang);
    }

    public ResponseObject requestFriend(int friend_id, String token, String pushId, String lang) {
        // Delegates with the request path; the same int id is posted as user_id.
        return postFriendAction(URL_REQUESTFRIEND, friend_id, token, pushId, lang);
    }

    /**
     * Withdraws the user's own pending request to friend_id.
     */
    public ResponseObject cancelFriend(int friend_id, String token, String pushId, String lang) {
        return postFriendAction(URL_CANCELFRIEND, friend_id, token, pushId, lang);
    }

    /**
     * Loads the history with one user from BASE3, sending the int id as user_id text along with
     * lng. It returns the handler's single UserFriendInfo, or null on failure with the shared flag
     * set.
     */
    public UserFriendInfo getFriendHistorical(int friend_id, String token, String pushId, String lang) {

        UserFriendInfo friend;
        HttpURLConnection conn;

        try {

            Trace myTrace = FirebasePerformance.getInstance().newTrace("server_connection");
            myTrace.start();

            String endpointUrl = String.format(Locale.getDefault(), "%s%s", getURL_BASE3(), URL_GETFRIENDINFO);
            URL myurl = new URL(endpointUrl);
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(myurl.openConnection());
            setConnection(conn, false, token, pushId, lang);

            conn.setRequestMethod("GET");

            HashMap<String, String> params = new HashMap<>();

            params.put("user_id", String.valueOf(friend_id));
            params.put("lng", lang);

            Log.e(TAG, endpointUrl);
            Log.e(TAG, params.toString());

            StringBuilder postData = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (postData.length() != 0) postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }

            byte[] postDataBytes = postData.toString().getBytes("UTF-8");

            conn.getOutputStream().write(postDataBytes);

            XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            GetFriendHistoricalHandler getFriendHistoricalHandler = new GetFriendHistoricalHandler();
            reader.setContentHandler(getFriendHistoricalHandler);

            reader.parse(new InputSource(conn.getInputStream()));

            error = getFriendHistoricalHandler.getError();
            message = getFriendHistoricalHandler.getMessage();
            timeout = getFriendHistoricalHandler.getTimeout();

            Log.e("ERROR", ":" + error);
            Log.e("MESSAGE", ":" + message);
            Log.e("TIMEOUT", ":" + timeout);

            conn.disconnect();

            myTrace.putAttribute("url", endpointUrl);
            myTrace.putAttribute("error", String.valueOf(error));
            myTrace.putAttribute("message", message);
            myTrace.putAttribute("timeout", timeout);

            myTrace.stop();

            if (error) {
                return null;
            } else {
                friend = getFriendHistoricalHandler.getData();
            }

        } catch (ParserConfigurationException e) {
            Log.i("SAX XML", "sax parse error", e);
            error = true;
            return null;
        } catch (SAXException se) {
            Log.i("SAX XML", "sax error", se);
            error = true;
            return null;
        } catch (IOException ioe) {
            Log.i("SAX XML", "sax parse io error", ioe);
            error = true;
            return null;
        }
        return friend;
    }

    /**
     * Lists pending friendship requests for lang from BASE3 via GetFriendsRequestsHandler. Any
     * failure returns null with the shared flag set.
     */
    public ArrayList<UserFriendRequest> getFriendshipRequests(String token, String pushId, String lang) {

        ArrayList<UserFriendRequest> friends;
        HttpURLConnection conn;

        try {

            Trace myTrace = FirebasePerformance.getInstance().newTrace("server_connection");
            myTrace.start();

            String endpointUrl = String.format(Locale.getDefault(), "%s%s", getURL_BASE3(), URL_GETFRIENDSHIP_REQUESTS);
            URL myurl = new URL(endpointUrl);
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(myurl.openConnection());
            setConnection(conn, false, token, pushId, lang);

            conn.setRequestMethod("GET");

            HashMap<String, String> params = new HashMap<>();

            params.put("lng", lang);

            Log.e("PARAMS", params.toString());

            StringBuilder postData = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (postData.length() != 0) postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }

            byte[] postDataBytes = postData.toString().getBytes("UTF-8");

            conn.getOutputStream().write(postDataBytes);

            XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            GetFriendsRequestsHandler getFriendsRequestsHandler = new GetFriendsRequestsHandler();
            reader.setContentHandler(getFriendsRequestsHandler);

            reader.parse(new InputSource(conn.getInputStream()));

            error = getFriendsRequestsHandler.getError();
            message = getFriendsRequestsHandler.getMessage();
            timeout = getFriendsRequestsHandler.getTimeout();

            Log.e("ERROR", ":" + error);
            Log.e("MESSAGE", ":" + message);
            Log.e("TIMEOUT", ":" + timeout);

            conn.disconnect();

            myTrace.putAttribute("url", endpointUrl);
            myTrace.putAttribute("error", String.valueOf(error));
            myTrace.putAttribute("message", message);
            myTrace.putAttribute("timeout", timeout);

            myTrace.stop();

            if (error) {
                return null;
            } else {
                friends = getFriendsRequestsHandler.getData();
            }

        } catch (ParserConfigurationException e) {
            Log.i("SAX XML", "sax parse error", e);
            error = true;
            return null;
        } catch (SAXException se) {
            Log.i("SAX XML", "sax error", se);
            error = true;
            return null;
        } catch (IOException ioe) {
            Log.i("SAX XML", "sax parse io error", ioe);
            error = true;
            return null;
        }
        return friends;

    }

    /**
     * Asks BASE2 to build a new test for a topic and play mode with the requested number of
     * questions. The argument order puts lang before token and pushId, unlike most methods here,
     * so positional calls must follow it. question_number is sent under the name
     * number_of_questions. The result is the handler's Test, or null on failure.
     */
    public Test generateTest(String topicid, String playmodeid, String question_number, String lang, String token, String pushId) {

        Test myTest;
        HttpURLConnection conn;

        try {
            Trace myTrace = FirebasePerformance.getInstance().newTrace("server_connection");
            myTrace.start();

            String endpointUrl = String.format(Locale.getDefault(), "%s%s", getURL_BASE2(), URL_GENERATE_TEST);
            URL myurl = new URL(endpointUrl);
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(myurl.openConnection());
            setConnection(conn, false, token, pushId, lang);

            conn.setRequestMethod("GET");

            HashMap<String, String> params = new HashMap<>();

            // Four entries are sent in HashMap order; each value, question count included, travels
            // as text, such as "number_of_questions=10".
            params.put("topicid", topicid);
            params.put("playmodeid", playmodeid);
            params.put("lng", lang);
            params.put("number_of_questions", question_number);

            Log.e("URL", endpointUrl);
            Log.e("PARAMS", params.toString());

            StringBuilder postData = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (postData.length() != 0) postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }

            byte[] postDataBytes = postData.toString().getBytes("UTF-8");

            conn.getOutputStream().write(postDataBytes);

            XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            GenerateTestHandler generatetestHandler = new GenerateTestHandler();
            reader.setContentHandler(generatetestHandler);

            reader.parse(new InputSource(conn.getInputStream()));

            error = generatetestHandler.getError();
            message = generatetestHandler.getMessage();
            timeout = generatetestHandler.getTimeout();

            Log.e("ERROR", ":" + error);
            Log.e("MESSAGE", ":" + message);
            Log.e("TIMEOUT", ":" + timeout);

            conn.disconnect();

            myTrace.putAttribute("url", endpointUrl);
            myTrace.putAttribute("error", String.valueOf(error));
            myTrace.putAttribute("message", message);
            myTrace.putAttribute("timeout", timeout);

            myTrace.stop();

            if (error) {
                return null;
            } else {
                myTest = generatetestHandler.getData();
            }

        } catch (ParserConfigurationException e) {
            // A configuration failure comes after the request was already sent, so the server may
            // have generated a test even though null comes back.
            Log.i("SAX XML", "sax parse error", e);
            error = true;
            return null;
        } catch (SAXException se) {
            Log.i("SAX XML", "sax error", se);
            error = true;
            return null;
        } catch (IOException ioe) {
            Log.i("SAX XML", "sax parse io error", ioe);
            error = true;
            return null;
        }
        return myTest;

    }

    /**
     * Requests a repeat of an existing test from BASE2, sending its id as testid. The response is
     * parsed by GenerateTestHandler, so it yields a Test in the same form as generateTest. The
     * arguments also end with lang, token and pushId.
     */
    public Test repeatTest(String testid, String lang, String token, String pushId) {

        Test myTest;
        HttpURLConnection conn;

        try {
            Trace myTrace = FirebasePerformance.getInstance().newTrace("server_connection");
            myTrace.start();

            String endpointUrl = String.format(Locale.getDefault(), "%s%s", getURL_BASE2(), URL_REPEAT_TEST);
            URL myurl = new URL(endpointUrl);
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(myurl.openConnection());
            setConnection(conn, false, token, pushId, lang);

            conn.setRequestMethod("GET");

            HashMap<String, String> params = new HashMap<>();

            params.put("testid", testid);
            params.put("lng", lang);

            Log.e("URL", endpointUrl);
            Log.e("PARAMS", params.toString());

            StringBuilder postData = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (postData.length() != 0) postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }

            byte[] postDataBytes = postData.toString().getBytes("UTF-8");

            conn.getOutputStream().write(postDataBytes);

            XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            GenerateTestHandler repeattestHandler = new GenerateTestHandler();
            reader.setContentHandler(repeattestHandler);

            reader.parse(new InputSource(conn.getInputStream()));

            error = repeattestHandler.getError();
            message = repeattestHandler.getMessage();
            timeout = repeattestHandler.getTimeout();

            Log.e("ERROR", ":" + error);
            Log.e("MESSAGE", ":" + message);
            Log.e("TIMEOUT", ":" + timeout);

            conn.disconnect();

            myTrace.putAttribute("url", endpointUrl);
            myTrace.putAttribute("error", String.valueOf(error));
            myTrace.putAttribute("message", message);
            myTrace.putAttribute("timeout", timeout);

            myTrace.stop();

            if (error) {
                return null;
            } else {
                myTest = repeattestHandler.getData();
            }

        } catch (ParserConfigurationException e) {
            Log.i("SAX XML", "sax parse error", e);
            error = true;
            return null;
        } catch (SAXException se) {
            Log.i("SAX XML", "sax error", se);
            error = true;
            return null;
        } catch (IOException ioe) {
            Log.i("SAX XML", "sax parse io error", ioe);
            error = true;
            return null;
        }
        return myTest;

    }

    /**
     * Posts a finished test's data to BASE2 through the setTest3 path and returns the Results the
     * handler built. All eight values, the questions string included, are sent as given; lang
     * travels both as lng and in the Lang header. The ten string arguments are positional and end
     * with lang, token and pushId.
     */
    public Results setTest(String moduleid, String topicid, String playmodeid, String number_of_questions, String total_time, String spent_time, String questions, String lang, String token, String pushId) {

        Results results;
        HttpURLConnection conn;

        try {

            Trace myTrace = FirebasePerformance.getInstance().newTrace("server_connection");
            myTrace.start();

            String endpointUrl = String.format(Locale.getDefault(), "%s%s", getURL_BASE2(), URL_SETTEST3);
            URL myurl = new URL(endpointUrl);
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(myurl.openConnection());
            setConnection(conn, false, token, pushId, lang);

            conn.setRequestMethod("POST");

            HashMap<String, String> params = new HashMap<>();

            params.put("moduleid", moduleid);
            params.put("topicid", topicid);
            params.put("playmodeid", playmodeid);
            params.put("number_of_questions", number_of_questions);
            params.put("total_time", total_time);
            params.put("spent_time", spent_time);
            // questions goes into the body as one encoded value, so any separators it contains are
            // percent-encoded and arrive intact: "1,2" is sent as "questions=1%2C2".
            params.put("questions", questions);
            params.put("lng", lang);

            // The whole parameter map, answers included, is logged before sending.
            Log.e(TAG, params.toString());

            StringBuilder postData = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (postData.length() != 0) postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }

            byte[] postDataBytes = postData.toString().getBytes("UTF-8");

            conn.getOutputStream().write(postDataBytes);

            XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            SetTestHandler setTestHandler = new SetTestHandler();
            reader.setContentHandler(setTestHandler);

            reader.parse(new InputSource(conn.getInputStream()));

            error = setTestHandler.getError();
            message = setTestHandler.getMessage();
            timeout = setTestHandler.getTimeout();

            Log.e("ERROR", ":" + error);
            Log.e("MESSAGE", ":" + message);
            Log.e("TIMEOUT", ":" + timeout);

            conn.disconnect();

            myTrace.putAttribute("url", endpointUrl);
            myTrace.putAttribute("error", String.valueOf(error));
            myTrace.putAttribute("message", message);
            myTrace.putAttribute("timeout", timeout);

            myTrace.stop();

            if (error) {
                return null;
            } else {
                results = setTestHandler.getData();
            }

        } catch (ParserConfigurationException e) {
            // By the time this fails the results have already been posted, so the server may have
            // recorded them even though null comes back.
            Log.i("SAX XML", "sax parse error", e);
            error = true;
            return null;
        } catch (SAXException se) {
            Log.i("SAX XML", "sax error", se);
            error = true;
            return null;
        } catch (IOException ioe) {
            Log.i("SAX XML", "sax parse io error", ioe);
            error = true;
            return null;
        }
        return results;

    }

    /**
     * Posts the stealth mode value to BASE3 and returns the handler's boolean. false covers both a
     * server-side error and a false result from the handler, so getError is what separates them.
     * The id_stealth preference that getUser stores is not changed here.
     */
    public boolean setStealthMode(String mode, String token, String pushId, String lang) {

        boolean sendResult;
        HttpURLConnection conn;

        try {

            Trace myTrace = FirebasePerformance.getInstance().newTrace("server_connection");
            myTrace.start();

            String endpointUrl = String.format(Locale.getDefault(), "%s%s", getURL_BASE3(), URL_SETSTEALTH);
            URL myurl = new URL(endpointUrl);
            Log.e(TAG, endpointUrl);
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(myurl.openConnection());
            setConnection(conn, false, token, pushId, lang);

            conn.setRequestMethod("POST");

            HashMap<String, String> params = new HashMap<>();

            params.put("mode", mode);

            Log.e(TAG, params.toString());

            StringBuilder postData = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (postData.length() != 0) postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }

            byte[] postDataBytes = postData.toString().getBytes("UTF-8");

            conn.getOutputStream().write(postDataBytes);

            XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            SetStealthModeHandler setStealthModeHandler = new SetStealthModeHandler();
            reader.setContentHandler(setStealthModeHandler);

            reader.parse(new InputSource(conn.getInputStream()));

            error = setStealthModeHandler.getError();
            message = setStealthModeHandler.getMessage();
            timeout = setStealthModeHandler.getTimeout();

            Log.e("ERROR", ":" + error);
            Log.e("MESSAGE", ":" + message);
            Log.e("TIMEOUT", ":" + timeout);

            conn.disconnect();

            myTrace.putAttribute("url", endpointUrl);
            myTrace.putAttribute("error", String.valueOf(error));
            myTrace.putAttribute("message", message);
            myTrace.putAttribute("timeout", timeout);

            myTrace.stop();

            if (error) {
                // The error path returns false without asking the handler, so a failure and a
                // negative answer look the same in the return value.
                return false;
            } else {
                sendResult = setStealthModeHandler.getData();
            }

        } catch (ParserConfigurationException e) {
            Log.i("SAX XML", "sax parse error", e);
            error = true;
            return false;
        } catch (SAXException se) {
            Log.i("SAX XML", "sax error", se);
            error = true;
            return false;
        } catch (IOException ioe) {
            Log.i("SAX XML", "sax parse io error", ioe);
            error = true;
            return false;
        }
        return sendResult;

    }

    /**
     * Posts the mailing mode to BASE3 and returns the handler's boolean, with the same meaning of
     * false as setStealthMode. The id_inTouch preference keeps whatever getUser last stored.
     */
    public boolean setMailingMode(String mode, String token, String pushId, String lang) {

        boolean sendResult;
        HttpURLConnection conn;

        try {

            Trace myTrace = FirebasePerformance.getInstance().newTrace("server_connection");
            myTrace.start();

            String endpointUrl = String.format(Locale.getDefault(), "%s%s", getURL_BASE3(), URL_SETMAILING);
            URL myurl = new URL(endpointUrl);
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(myurl.openConnection());
            setConnection(conn, false, token, pushId, lang);

            conn.setRequestMethod("POST");

            HashMap<String, String> params = new HashMap<>();

            params.put("mode", mode);

            Log.e("XML", params.toString());

            StringBuilder postData = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (postData.length() != 0) postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }

            byte[] postDataBytes = postData.toString().getBytes("UTF-8");

            conn.getOutputStream().write(postDataBytes);

            XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            SetMailingHandler setMailingModeHandler = new SetMailingHandler();
            reader.setContentHandler(setMailingModeHandler);

            reader.parse(new InputSource(conn.getInputStream()));

            error = setMailingModeHandler.getError();
            message = setMailingModeHandler.getMessage();
            timeout = setMailingModeHandler.getTimeout();

            Log.e("ERROR", ":" + error);
            Log.e("MESSAGE", ":" + message);
            Log.e("TIMEOUT", ":" + timeout);

            conn.disconnect();

            myTrace.putAttribute("url", endpointUrl);
            myTrace.putAttribute("error", String.valueOf(error));
            myTrace.putAttribute("message", message);
            myTrace.putAttribute("timeout", timeout);

            myTrace.stop();

            if (error) {
                return false;
            } else {
                sendResult = setMailingModeHandler.getData();
            }

        } catch (ParserConfigurationException e) {
            Log.i("SAX XML", "sax parse error", e);
            error = true;
            return false;
        } catch (SAXException se) {
            Log.i("SAX XML", "sax error", se);
            error = true;
            return false;
        } catch (IOException ioe) {
            Log.i("SAX XML", "sax parse io error", ioe);
            error = true;
            return false;
        }
        return sendResult;

    }

    /**
     * Posts a new alias to BASE3. The alias is form-encoded, so "Ann & Co" is sent as
     * "alias=Ann+%26+Co". It returns the handler's boolean, and false on any failure.
     */
    public boolean setAlias(String alias, String token, String pushId, String lang) {

        boolean sendResult;
        HttpURLConnection conn;

        try {

            Trace myTrace = FirebasePerformance.getInstance().newTrace("server_connection");
            myTrace.start();

            String endpointUrl = String.format(Locale.getDefault(), "%s%s", getURL_BASE3(), URL_SETALIAS);
            URL myurl = new URL(endpointUrl);
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(myurl.openConnection());
            setConnection(conn, false, token, pushId, lang);

            conn.setRequestMethod("POST");

            HashMap<String, String> params = new HashMap<>();

            params.put("alias", alias);

            Log.e("XML", params.toString());

            StringBuilder postData = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (postData.length() != 0) postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }

            byte[] postDataBytes = postData.toString().getBytes("UTF-8");

            conn.getOutputStream().write(postDataBytes);

            XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            SetAliasHandler setAliasHandler = new SetAliasHandler();
            reader.setContentHandler(setAliasHandler);

            reader.parse(new InputSource(conn.getInputStream()));

            error = setAliasHandler.getError();
            message = setAliasHandler.getMessage();
            timeout = setAliasHandler.getTimeout();

            Log.e("ERROR", ":" + error);
            Log.e("MESSAGE", ":" + message);
            Log.e("TIMEOUT", ":" + timeout);

            conn.disconnect();

            myTrace.putAttribute("url", endpointUrl);
            myTrace.putAttribute("error", String.valueOf(error));
            myTrace.putAttribute("message", message);
            myTrace.putAttribute("timeout", timeout);

            myTrace.stop();

            if (error) {
                return false;
            } else {
                sendResult = setAliasHandler.getData();
            }

        } catch (ParserConfigurationException e) {
            Log.i("SAX XML", "sax parse error", e);
            error = true;
            return false;
        } catch (SAXException se) {
            Log.i("SAX XML", "sax error", se);
            error = true;
            return false;
        } catch (IOException ioe) {
            Log.i("SAX XML", "sax parse io error", ioe);
            error = true;
            return false;
        }
        return sendResult;

    }

    /**
     * Posts the avatar to BASE3 as the text of imgUri, not as image bytes. A null imgUri throws
     * NullPointerException out of the method, since only parser and I/O exceptions are caught.
     * Other failures return false with the shared flag set.
     */
    public boolean setAvatar(Uri imgUri, String token, String pushId, String lang) {

        boolean sendResult;
        HttpURLConnection conn;

        try {

            Trace myTrace = FirebasePerformance.getInstance().newTrace("server_connection");
            myTrace.start();

            String endpointUrl = String.format(Locale.getDefault(), "%s%s", getURL_BASE3(), URL_SETAVATAR);
            URL myurl = new URL(endpointUrl);
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(myurl.openConnection());
            setConnection(conn, false, token, pushId, lang);

            conn.setRequestMethod("POST");

            HashMap<String, String> params = new HashMap<>();

            // The URI text is encoded like any value, so "a:b/c" is sent as "avatar=a%3Ab%2Fc".
            params.put("avatar", imgUri.toString());

            Log.e("XML", params.toString());

            StringBuilder postData = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (postData.length() != 0) postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }

            byte[] postDataBytes = postData.toString().getBytes("UTF-8");

            conn.getOutputStream().write(postDataBytes);

            XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            SetAvatarHandler setAvatarHandler = new SetAvatarHandler();
            reader.setContentHandler(setAvatarHandler);

            reader.parse(new InputSource(conn.getInputStream()));

            error = setAvatarHandler.getError();
            message = setAvatarHandler.getMessage();
            timeout = setAvatarHandler.getTimeout();

            Log.e("ERROR", ":" + error);
            Log.e("MESSAGE", ":" + message);
            Log.e("TIMEOUT", ":" + timeout);

            conn.disconnect();

            myTrace.putAttribute("url", endpointUrl);
            myTrace.putAttribute("error", String.valueOf(error));
            myTrace.putAttribute("message", message);
            myTrace.putAttribute("timeout", timeout);

            myTrace.stop();

            if (error) {
                return false;
            } else {
                // On success the handler's own boolean is returned, which may still be false.
                sendResult = setAvatarHandler.getData();
            }

        } catch (ParserConfigurationException e) {
            Log.i("SAX XML", "sax parse error", e);
            error = true;
            return false;
        } catch (SAXException se) {
            Log.i("SAX XML", "sax error", se);
            error = true;
            return false;
        } catch (IOException ioe) {
            Log.i("SAX XML", "sax parse io error", ioe);
            error = true;
            return false;
        }
        return sendResult;

    }
}
