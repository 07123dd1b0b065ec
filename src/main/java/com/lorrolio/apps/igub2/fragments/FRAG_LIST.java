/*
 * Shows one list screen whose content depends on the integer from, read from the fragment
 * arguments. onCreateView picks a RecyclerView adapter for that section, and getData first fetches
 * a fresh Firebase ID token and a messaging token, then fills the adapter from App.getXML() server
 * calls, App.getJSON() lists or a Firebase Storage folder. The fragment is its own click listener
 * for every adapter and for FRAG_DIALOG. Row clicks lead to dialogs, whose answers are routed by
 * dialog id, or to activities started through the launchers registered in createLaunchers.
 * Building a test chains option screens (play mode, question count, minutes) through those
 * launchers into generateTest, checkBeforeStartTest and TestActivity, and finished tests come back
 * to be sent to the server. Blocking calls run on single-thread executors and post back to the
 * main looper, while EventBus events and DownloadManager broadcasts trigger reloads and row-state
 * changes.
 */
package com.lorrolio.apps.igub2.fragments;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.ListResult;
import com.google.firebase.storage.StorageReference;
import com.google.gson.Gson;
import com.lorrolio.apps.igub2.App;
import com.lorrolio.apps.igub2.R;
import com.lorrolio.apps.igub2.activities.CollapsingFriendActivity;
import com.lorrolio.apps.igub2.activities.CollapsingTopicsActivity;
import com.lorrolio.apps.igub2.activities.CorrectionsActivity;
import com.lorrolio.apps.igub2.activities.FriendInfoDialogActivity;
import com.lorrolio.apps.igub2.activities.TestActivity;
import com.lorrolio.apps.igub2.activities.TestOptionsFloatingActivity;
import com.lorrolio.apps.igub2.objects.ArrayMediaItems;
import com.lorrolio.apps.igub2.objects.ArrayPlayModesItems;
import com.lorrolio.apps.igub2.objects.ExtraCode;
import com.lorrolio.apps.igub2.objects.ExtraDoc;
import com.lorrolio.apps.igub2.objects.ExtraSigla;
import com.lorrolio.apps.igub2.objects.ExtraSize;
import com.lorrolio.apps.igub2.objects.ExtraTerm;
import com.lorrolio.apps.igub2.objects.ExtraWeight;
import com.lorrolio.apps.igub2.objects.Module;
import com.lorrolio.apps.igub2.objects.MyMedia;
import com.lorrolio.apps.igub2.objects.New;
import com.lorrolio.apps.igub2.objects.NewsLetterLogic;
import com.lorrolio.apps.igub2.objects.PENDING_SETTEST;
import com.lorrolio.apps.igub2.objects.Payment;
import com.lorrolio.apps.igub2.objects.PlayMode;
import com.lorrolio.apps.igub2.objects.Push;
import com.lorrolio.apps.igub2.objects.ResultFriendEvent;
import com.lorrolio.apps.igub2.objects.Results;
import com.lorrolio.apps.igub2.objects.Test;
import com.lorrolio.apps.igub2.objects.TestOptions;
import com.lorrolio.apps.igub2.objects.Topic;
import com.lorrolio.apps.igub2.objects.UserClassification;
import com.lorrolio.apps.igub2.objects.UserFriend;
import com.lorrolio.apps.igub2.objects.UserFriendInfo;
import com.lorrolio.apps.igub2.objects.UserFriendRequest;
import com.lorrolio.apps.igub2.rvas.RVA_Classification;
import com.lorrolio.apps.igub2.rvas.RVA_Codes;
import com.lorrolio.apps.igub2.rvas.RVA_Documents;
import com.lorrolio.apps.igub2.rvas.RVA_Friends;
import com.lorrolio.apps.igub2.rvas.RVA_FriendsRequests;
import com.lorrolio.apps.igub2.rvas.RVA_Historico;
import com.lorrolio.apps.igub2.rvas.RVA_Medias;
import com.lorrolio.apps.igub2.rvas.RVA_ModuleMenu;
import com.lorrolio.apps.igub2.rvas.RVA_Modules;
import com.lorrolio.apps.igub2.rvas.RVA_News;
import com.lorrolio.apps.igub2.rvas.RVA_Payments;
import com.lorrolio.apps.igub2.rvas.RVA_Pushs;
import com.lorrolio.apps.igub2.rvas.RVA_Siglas;
import com.lorrolio.apps.igub2.rvas.RVA_Sizes;
import com.lorrolio.apps.igub2.rvas.RVA_Terms;
import com.lorrolio.apps.igub2.rvas.RVA_Topics;
import com.lorrolio.apps.igub2.rvas.RVA_Weights;
import com.lorrolio.apps.igub2.services.MusicService;
import com.lorrolio.apps.igub2.utils.LocaleHelper;
import com.lorrolio.apps.igub2.utils.MarginDecorationList;
import com.lorrolio.apps.igub2.utils.Utils;

import io.paperdb.Paper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import jp.wasabeef.recyclerview.animators.LandingAnimator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the listener interface of every adapter it may host, plus FRAG_DIALOG's, so one
 * instance receives all row clicks and all dialog button presses. onAttach hands this same object
 * to each mListener field, and onCreateView passes the matching field to whichever adapter the
 * section needs.
 */
public class FRAG_LIST extends Fragment implements RVA_Documents.OnListFragmentInteractionListener,
        RVA_Sizes.OnListFragmentInteractionListener,
        RVA_Weights.OnListFragmentInteractionListener,
        RVA_Terms.OnListFragmentInteractionListener,
        RVA_Siglas.OnListFragmentInteractionListener,
        RVA_Codes.OnListFragmentInteractionListener,
        RVA_ModuleMenu.OnListFragmentInteractionListener,
        RVA_News.OnListFragmentInteractionListener,
        RVA_Pushs.OnListFragmentInteractionListener,
        RVA_Topics.OnListFragmentInteractionListener,
        RVA_Medias.OnListFragmentInteractionListener,
        RVA_Historico.OnListFragmentInteractionListener,
        RVA_Modules.OnListFragmentInteractionListener,
        RVA_Payments.OnListFragmentInteractionListener, RVA_Classification.OnListFragmentInteractionListener,
        FRAG_DIALOG.OnFragmentDialogInteractionListener, RVA_Friends.OnListFragmentInteractionListener, RVA_FriendsRequests.OnListFragmentInteractionListener {

    /**
     * Question count for module 96 exam topics once a play mode has been chosen. Together with
     * PSICO_EXAM_TIME_MINUTES it gives generateTest the arguments "100" questions, "1500" seconds
     * and 1,500,000 ms.
     */
    static final int MAX_QUESTIONS = 100;
    static final int PSICO_EXAM_TIME_MINUTES = 25;

    private static final String TAG = "FRAG_LIST";

    /**
     * Fallback duration in milliseconds for the hold animation in onCreateAnimation, used when the
     * parent's next animation cannot be read through reflection or cannot be loaded.
     */
    private static final int DEFAULT_CHILD_ANIMATION_DURATION = 500;

    private static final int DELAY_0 = 0;
    /**
     * Wait before a reload started by renew(). Only the getData branches that post through a
     * Handler (sections 26 to 30 and 35) honour the delay; the server loaders for the other
     * sections start at once.
     */
    private static final int DELAY_100 = 100;
    /**
     * Wait before the first load, which onCreateView starts. The same limit applies: only the
     * Handler-based branches of getData actually wait.
     */
    private static final int DELAY_250 = 250;

    /**
     * Drawables for the empty-state picture. showEmpty picks one with
     * Random.nextInt(PEOPLE.length), so with these four entries any index from 0 to 3.
     */
    private static final int[] PEOPLE = new int[]{

            R.drawable.alex,
            R.drawable.francesc,
            R.drawable.dario,
            R.drawable.alberto
    };

    /**
     * Question counts, picked by the row position from dialog 9 or the type 2 options screen.
     * Fixed simulations read from the end of the array: n_questions[length - 1] is 75 and
     * n_questions[length - 2] is 50.
     */
    static final int n_questions[] = new int[]{10, 25, 50, 75};
    /**
     * Minutes per test, chosen by index. Callers pass minutes * 60 as the seconds string and
     * minutes * 60 * 1000 as milliseconds. For example, n_time[4] = 60 gives "3600" and 3,600,000
     * ms. n_time[5] = 9999 is the value the NO_TIME mode assigns.
     */
    static final int n_time[] = new int[]{5, 10, 15, 30, 60, 9999};
    /**
     * Play-mode ids, indexed by the position a mode screen or dialog 11 returns. t_m starts at
     * n_modes[0] = 1. The index is the row position, not the id, so position 2 gives mode 4.
     */
    static final int n_modes[] = new int[]{1, 2, 4, 6, 7, 8, 9};

    /**
     * Paired by index with n_questions_time_t: position 0 is 10 questions in 1 minute, position 1
     * is 25 in 5, position 2 is 50 in 10. Type 4 option results use this pair. Topic "391"
     * simulations take index length - 2, which is 25 questions in 5 minutes.
     */
    static final int n_questions_time_q[] = new int[]{10, 25, 50};
    static final int n_questions_time_t[] = new int[]{1, 5, 10};

    /**
     * The same pairing for module 96 (type 5 option results): position 2 is 40 questions in 20
     * minutes. Module 96 simulation topics read the last index of both arrays and so get that pair
     * as well.
     */
    static final int n_questions_time_q_special_psicos[] = new int[]{10, 25, 40};
    static final int n_questions_time_t_special_psicos[] = new int[]{5, 12, 20};


    /**
     * Static state shared by every FRAG_LIST instance. Within this class only isVisible and
     * pending_alert are written.
     */
    public static class DATA {
        public static final String STATE_isTestGet = "aa";
        public static final String STATE_isTestStarted = "bb";
        public static final String STATE_isTestFinished = "cc";
        public static final String STATE_isPendingShowTimeOutAlert = "kk";
        public static final String STATE_isPendingCloseTimeOutAlert = "ll";
        public static final String STATE_isPendingCloseTestFinish = "zz";
        public static final String STATE_isPendingShowHistoricalFragment = "zz";
        public static final String STATE_isPaused = "ww";

        public static boolean isTestStarted;
        public static boolean isTestFinished;
        public static boolean isPendingShowTimeOutAlert;
        public static boolean isPendingCloseTimeOutAlert;
        public static boolean isPendingCloseTestFinish;
        public static boolean isPendingShowHistoricalFragment;
        public static boolean isPaused;
        /**
         * True from onResume until onPause. showMyDialog shows nothing unless it is set, because
         * showing a DialogFragment once the host has saved its state throws IllegalStateException.
         */
        public static boolean isVisible;
        public static boolean isTestGet;
        /**
         * Id of the last dialog that showMyDialog declined to show because isVisible was false. A
         * later declined call overwrites it.
         */
        public static int pending_alert;

    }



    /**
     * Item spacing kept in a static field. Every onCreate that has arguments builds a new one, and
     * onCreateView adds the current instance to each adapter except the news list.
     */
    private static MarginDecorationList marginDecorationList;


    /**
     * Section number taken from the arguments. It picks the adapter in onCreateView, the loader in
     * getData, the reset in renew, the menu items, the loading style and the empty text. Without
     * arguments it stays 0, which matches no branch, so the list gets no adapter and nothing
     * loads.
     */
    private int from;
    /**
     * Sent as the module argument of getClassificationByModuleInterval for section 4. It is 0
     * unless the fragment was created through newInstance(int, int).
     */
    private int position;
    /**
     * Each listener field holds this fragment from onAttach to onDetach. onAttach runs before
     * onCreateView, so the adapters built there always receive a non-null listener.
     */
    private RVA_Documents.OnListFragmentInteractionListener mListener_docs;
    private RVA_Siglas.OnListFragmentInteractionListener mListener_siglas;
    private RVA_Sizes.OnListFragmentInteractionListener mListener_sizes;
    private RVA_Weights.OnListFragmentInteractionListener mListener_weights;
    private RVA_Terms.OnListFragmentInteractionListener mListener_terms;
    private RVA_Codes.OnListFragmentInteractionListener mListener_codes;
    private RVA_ModuleMenu.OnListFragmentInteractionListener mListener_menu;
    private RVA_Topics.OnListFragmentInteractionListener mListener_topics;
    private RVA_Medias.OnListFragmentInteractionListener mListener_medias;
    private RVA_News.OnListFragmentInteractionListener mListener_news;
    private RVA_Pushs.OnListFragmentInteractionListener mListener_pushs;
    private RVA_Modules.OnListFragmentInteractionListener mListener_modules;
    private RVA_Payments.OnListFragmentInteractionListener mListener_payments;
    private RVA_Historico.OnListFragmentInteractionListener mListener_historico;
    private RVA_Classification.OnListFragmentInteractionListener mListener_clasificaciones;
    private RVA_Friends.OnListFragmentInteractionListener mListener_friends;
    private RVA_FriendsRequests.OnListFragmentInteractionListener mListener_friends_requests;

    /**
     * Document row last tapped. The answers to dialogs 8500 and 8510, deleteDocument and
     * downloadFile all act on it, so it must be set before those dialogs appear, which the
     * ExtraDoc click does first.
     */
    private ExtraDoc selected_extradoc = null;

    /**
     * Number of Storage items whose metadata has arrived during the current documents load. It is
     * reset to 0 before each listing starts.
     */
    private int counter_docs = 0;

    /**
     * Obtained from the application context in onCreate. downloadFile uses it to enqueue requests
     * and checkDownloadStatus to query them.
     */
    private DownloadManager downloadManager;

    private RelativeLayout content_text_empty;
    private RelativeLayout empty_content;
    private TextView empty_text;
    private ImageView people_icon;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;

    /**
     * Topic tapped last, or the one passed in the arguments. generateTest, openOptions and the
     * option launchers read its id, title, description and exam flag, so it must be non-null on
     * those paths.
     */
    private Topic topic;

    /**
     * Module from the arguments or from the last module row tapped. The topic, media, payment and
     * test paths read its id, identifier, title, image and content.
     */
    private Module module;

    /**
     * Current test choices: question count, minutes and play mode, starting at 25 questions, 5
     * minutes and mode 1. Dialogs and option screens overwrite them step by step before
     * generateTest reads them.
     */
    private int t_q = n_questions[1];
    private int t_t = n_time[0];
    private int t_m = n_modes[0];

    /**
     * Question and minute pair for the combined questions-and-time screens (types 4 and 5). The
     * default is 10 questions in 1 minute.
     */
    private int t_q_t_q = n_questions_time_q[0];
    private int t_q_t_t = n_questions_time_t[0];

    /**
     * Position picked in filter dialog 40, from 0 to 3 in the order the section 4 menu adds its
     * four filter items. It is sent as the interval of the classification request.
     */
    private int interval = 0;

    /**
     * Test waiting for the answer to dialog 601, which appears when a test has fewer than 10
     * questions. The positive answer starts it and the negative answer sets it to null.
     */
    private Test test;

    /**
     * Created on first use and set back to null by hideProgressDialog, so each show that follows a
     * hide builds a new dialog.
     */
    private ProgressDialog mProgressDialog;
    private ShimmerFrameLayout shimmerContainer;

    /**
     * Set by showLoading and cleared by hideLoading. Menu reload items and search handlers return
     * false while it is true, so a second load cannot start over a running one.
     */
    private boolean loading = false;

    /**
     * Friend action chosen in a friend screen. WaitingFriendEvent sets it before asking for
     * confirmation. makeFriendAction reads its user id and clears it on every outcome that reaches
     * the executor.
     */
    private ResultFriendEvent actual_rfe;


    /**
     * Launchers filled by createLaunchers from onCreate. registerForActivityResult must be called
     * no later than the fragment's creation, so all of them are registered there rather than at
     * click time.
     */
    ActivityResultLauncher<Intent> RepeatTestLauncher;
    ActivityResultLauncher<Intent> OpenPaymentResultLauncher;
    ActivityResultLauncher<Intent> WaitingForSendTestLauncher;
    ActivityResultLauncher<Intent> WaitingForFinishTest;
    ActivityResultLauncher<Intent> WaitingForGamesOptionsLauncher;
    ActivityResultLauncher<Intent> WaitingForQuestionsOptionsLauncher;
    ActivityResultLauncher<Intent> WaitingForTimeOptionsLauncher;
    ActivityResultLauncher<Intent> WaitingForQuestionsTimeOptionsLauncher;
    ActivityResultLauncher<Intent> PaymentResultLauncher;
    ActivityResultLauncher<Intent> WaitingFriendEvent;


    /**
     * Receives DownloadManager completion broadcasts and refreshes the row whose download id
     * matches. A missing extra yields -1, which checkDownloadStatus queries like any other id.
     */
    private final BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
            Log.e(TAG, "RECEIVED BROADCAST " + downloadId);
            checkDownloadStatus(downloadId);
        }
    };


    /**
     * Reads the arguments and sets up the hooks that must outlive any single view: the event bus,
     * the result launchers, the download manager and the completion receiver.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so the @Subscribe methods below receive events
        // only within that span.
        EventBus.getDefault().register(this);
        // Launchers have to be registered before the fragment is started, which is why this
        // happens in onCreate and not in a click handler.
        createLaunchers();
        downloadManager = (DownloadManager) App.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        // Registered on the activity and removed from the same activity in onDestroy.
        // RECEIVER_NOT_EXPORTED stops other apps from sending to it, while download completion
        // comes from the system.
        ContextCompat.registerReceiver(requireActivity(), onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), ContextCompat.RECEIVER_NOT_EXPORTED);

        // Without arguments, from stays 0 and the shared margin decoration is not rebuilt.
        if (getArguments() != null) {
            from = getArguments().getInt("from");
            position = getArguments().getInt("position");

            // Null when the newInstance overload that was used did not store them. Sections 24,
            // 25, 33 and 34 read module as soon as their load runs.
            module = (Module) getArguments().getSerializable("module");
            topic = (Topic) getArguments().getSerializable("topic");

            Log.e(TAG, "HOLA SOC EL FRAGMENT: " + from);

            // With COMPLEX_UNIT_PX, applyDimension returns its input, so each value is the
            // dimension's pixel size truncated to int; 48.0 px becomes 48. The 24 and 16 sizes
            // alternate across the four slots.
            marginDecorationList = new MarginDecorationList((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.fab_margin_24), getResources().getDisplayMetrics()),
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.fab_margin_16), getResources().getDisplayMetrics()),
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.fab_margin_24), getResources().getDisplayMetrics()),
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.fab_margin_16), getResources().getDisplayMetrics()));

        }
    }


    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        requireActivity().unregisterReceiver(onDownloadComplete);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        DATA.isVisible = false;
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.e(TAG, "onCreateView");

        View view = inflater.inflate(R.layout.fragment_list, container, false);
        progressBar = view.findViewById(R.id.progressBar);
        people_icon = view.findViewById(R.id.empty_icon);
        content_text_empty = view.findViewById(R.id.empty_text_content);
        shimmerContainer = view.findViewById(R.id.shimmer_view_container);
        empty_content = view.findViewById(R.id.empty_content);
        // empty_text is looked up inside empty_content, the container that showEmpty makes visible
        // and hideEmpty hides.
        empty_text = empty_content.findViewById(R.id.empty_text);
        recyclerView = view.findViewById(R.id.list);

        // Content changes in the adapter do not change the list's own size, so RecyclerView can
        // skip relayout of the parent when rows are added or removed.
        recyclerView.setHasFixedSize(true);
        // Rows land with an overshoot of tension 2. Adds take 250 ms and removals 100 ms, which is
        // visible when renew clears a list and refills it.
        recyclerView.setItemAnimator(new LandingAnimator(new OvershootInterpolator(2f)));
        recyclerView.getItemAnimator().setAddDuration(250);
        recyclerView.getItemAnimator().setRemoveDuration(100);


        // Every section starts with an empty adapter and the 250 ms load. getData later finds that
        // adapter again through instanceof checks and fills it. Section numbers not listed here
        // get no adapter and no load.
        if (from == 1) {
            // Section 1 shares RVA_ModuleMenu with sections 51 to 55. getMenu decides which
            // modules each of them shows.
            recyclerView.setAdapter(new RVA_ModuleMenu(new ArrayList<>(), mListener_menu));
            recyclerView.addItemDecoration(marginDecorationList);
            getData(DELAY_250);
        } else if (from == 2) {
            // The news list is the only one without the margin decoration.
            recyclerView.setAdapter(new RVA_News(new ArrayList<>(), mListener_news));
            getData(DELAY_250);
        } else if (from == 3) {
            recyclerView.setAdapter(new RVA_Historico(new ArrayList<>(), mListener_historico));
            recyclerView.addItemDecoration(marginDecorationList);
            getData(DELAY_250);
        } else if (from == 4) {
            recyclerView.setAdapter(new RVA_Classification(new ArrayList<>(), mListener_clasificaciones));
            recyclerView.addItemDecoration(marginDecorationList);
            getData(DELAY_250);
        } else if (from == 6) {
            recyclerView.setAdapter(new RVA_Modules(new ArrayList<>(), mListener_modules));
            recyclerView.addItemDecoration(marginDecorationList);
            getData(DELAY_250);
        } else if (from == 7) {
            recyclerView.setAdapter(new RVA_Payments(new ArrayList<>(), mListener_payments));
            recyclerView.addItemDecoration(marginDecorationList);
            getData(DELAY_250);
        } else if (from == 23) {
            recyclerView.setAdapter(new RVA_Pushs(new ArrayList<>(), mListener_pushs));
            recyclerView.addItemDecoration(marginDecorationList);
            getData(DELAY_250);
        } else if (from == 24 || from == 25) {
            // Sections 24 and 25 share RVA_Topics, and the adapter receives from. getData calls
            // getTopics for 24 and getTopicsPre for 25.
            recyclerView.setAdapter(new RVA_Topics(new ArrayList<>(), this.from, mListener_topics));
            recyclerView.addItemDecoration(marginDecorationList);
            getData(DELAY_250);
        } else if (from == 26) {
            recyclerView.setAdapter(new RVA_Terms(new ArrayList<>(), this.from, mListener_terms));
            recyclerView.addItemDecoration(marginDecorationList);
            getData(DELAY_250);
        } else if (from == 27) {
            recyclerView.setAdapter(new RVA_Codes(new ArrayList<>(), this.from, mListener_codes));
            recyclerView.addItemDecoration(marginDecorationList);
            getData(DELAY_250);
        } else if (from == 28) {
            recyclerView.setAdapter(new RVA_Documents(new ArrayList<>(), this.from, mListener_docs));
            recyclerView.addItemDecoration(marginDecorationList);
            getData(DELAY_250);
        } else if (from == 29) {
            recyclerView.setAdapter(new RVA_Siglas(new ArrayList<>(), this.from, mListener_siglas));
            recyclerView.addItemDecoration(marginDecorationList);
            getData(DELAY_250);
        } else if (from == 30) {
            recyclerView.setAdapter(new RVA_Sizes(new ArrayList<>(), this.from, mListener_sizes));
            recyclerView.addItemDecoration(marginDecorationList);
            getData(DELAY_250);
        } else if (from == 35) {
            recyclerView.setAdapter(new RVA_Weights(new ArrayList<>(), this.from, mListener_weights));
            recyclerView.addItemDecoration(marginDecorationList);
            getData(DELAY_250);
        } else if (from == 33 || from == 34) {
            // Sections 33 and 34 share RVA_Medias. getMedias serves 33 and getMediasPre serves 34.
            recyclerView.setAdapter(new RVA_Medias(new ArrayList<>(), this.from, mListener_medias));
            recyclerView.addItemDecoration(marginDecorationList);
            getData(DELAY_250);
        } else if (from == 51 || from == 52 || from == 53 || from == 54 || from == 55) {
            recyclerView.setAdapter(new RVA_ModuleMenu(new ArrayList<>(), mListener_menu));
            recyclerView.addItemDecoration(marginDecorationList);
            getData(DELAY_250);
        } else if (from == 57 || from == 59) {
            // Sections 57 and 59 share RVA_Friends and getFriends. Section 57 also gets a server
            // search in its menu.
            recyclerView.setAdapter(new RVA_Friends(new ArrayList<>(), mListener_friends));
            recyclerView.addItemDecoration(marginDecorationList);
            getData(DELAY_250);
        } else if (from == 58) {
            recyclerView.setAdapter(new RVA_FriendsRequests(new ArrayList<>(), mListener_friends_requests));
            recyclerView.addItemDecoration(marginDecorationList);
            getData(DELAY_250);
        }


        // Added after the adapter is chosen, because the menu handlers read from and the adapter.
        // The provider is bound to the view lifecycle, so its items go away with the view.
        createOptionsMenu();

        return view;
    }


    /**
     * Shows the loading state and refills the current adapter. A fresh ID token (getIdToken(true)
     * forces a refresh) and the messaging token are fetched first, since every server request
     * carries both. No signed-in user, or a failure at either token step, ends in the empty state.
     * The delay is honoured only by the branches that post through a Handler.
     */
    private void getData(final int delay) {
        // The empty view is hidden first, so a reload after an empty result does not show the
        // empty state and the loading indicator together.
        hideEmpty();
        showLoading();
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            FirebaseAuth.getInstance().getCurrentUser().getIdToken(true)
                    .addOnSuccessListener(result -> {
                        // The messaging token is fetched inside the ID-token callback, so both are
                        // in hand before the section's loader runs.
                        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(push_token -> {
                            if (from == 1) {
                                getMenu(result.getToken(), push_token, from);
                            } else if (from == 2) {
                                getNews(result.getToken(), push_token);
                            } else if (from == 3) {
                                getHistorical(result.getToken(), push_token);
                            } else if (from == 4) {
                                getClassification(result.getToken(), push_token);
                            } else if (from == 6) {
                                getModules(result.getToken(), push_token, from);
                            } else if (from == 7) {
                                getPayments(result.getToken(), push_token);
                            } else if (from == 23) {
                                getPushs(result.getToken(), push_token);
                            } else if (from == 24) {
                                getTopics(result.getToken(), push_token);
                            } else if (from == 25) {
                                getTopicsPre(result.getToken(), push_token);
                            } else if (from == 26) {
                                // new Handler() binds to the calling thread. Task success
                                // listeners run on the main thread, so the lookup and the adapter
                                // update both happen there.
                                new Handler().postDelayed(() -> App.getJSON().getTerms(recyclerView.getContext(), (success, json_array, store_error) -> {
                                    ArrayList<ExtraTerm> terms = new ArrayList<>();
                                    // A failed lookup and an empty array both end in the empty
                                    // state. Entries that fail to read as JSON objects are logged
                                    // and skipped, so a partial list is still shown.
                                    if (success && json_array.length() > 0) {
                                        for (int i = 0; i < json_array.length(); i++) {
                                            try {
                                                JSONObject aux_json = json_array.getJSONObject(i);
                                                terms.add(new Gson().fromJson(aux_json.toString(), ExtraTerm.class));
                                                Log.e(TAG, json_array.get(i).toString());
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // The update is applied only when the list holds an
                                        // RVA_Terms adapter; otherwise the parsed list is dropped.
                                        if (recyclerView.getAdapter() instanceof RVA_Terms) {
                                            ((RVA_Terms) recyclerView.getAdapter()).update(terms);
                                        }
                                    } else {
                                        showEmpty();
                                    }
                                    // Runs on both outcomes and ends the loading state that
                                    // getData began.
                                    hideLoading();
                                }), delay);
                            } else if (from == 27) {
                                // Same flow as the terms branch: each code is parsed with Gson one
                                // object at a time and the list goes to RVA_Codes.
                                new Handler().postDelayed(() -> App.getJSON().getCodes(recyclerView.getContext(), (success, json_array, store_error) -> {
                                    ArrayList<ExtraCode> terms = new ArrayList<>();
                                    if (success && json_array.length() > 0) {
                                        for (int i = 0; i < json_array.length(); i++) {
                                            try {
                                                JSONObject aux_json = json_array.getJSONObject(i);
                                                terms.add(new Gson().fromJson(aux_json.toString(), ExtraCode.class));
                                                Log.e(TAG, json_array.get(i).toString());
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        if (recyclerView.getAdapter() instanceof RVA_Codes) {
                                            ((RVA_Codes) recyclerView.getAdapter()).update(terms);
                                        }
                                    } else {
                                        showEmpty();
                                    }
                                    hideLoading();
                                }), delay);
                            } else if (from == 28) {

                                // Lists the Storage folder apps/<app_id>/documents
                                // (apps/5/documents for an app_id of 5) and builds one ExtraDoc
                                // per file. The listener check means the listing starts only while
                                // the fragment is attached.
                                new Handler().postDelayed(() -> {
                                    if (FirebaseAuth.getInstance().getCurrentUser() != null) {

                                        if (mListener_docs != null) {

                                            StorageReference reference = FirebaseStorage.getInstance().getReference()
                                                    .child("apps/" + getResources().getInteger(R.integer.app_id) + "/documents");

                                            Log.e(TAG, "apps/" + getResources().getInteger(R.integer.app_id) + "/documents");

                                            // Only the files directly in the folder are used
                                            // through getItems; sub-folder prefixes in the
                                            // ListResult are not visited.
                                            Task<ListResult> rw_listResult = reference.listAll();
                                            ArrayList<ExtraDoc> mArray = new ArrayList<>();
                                            // Reset before the callbacks start, so a reload counts
                                            // from zero.
                                            counter_docs = 0;
                                            rw_listResult.addOnSuccessListener(listResult -> {
                                                Log.e(TAG, "size: " + listResult.getItems().size());
                                                // An empty folder ends the load at once with the
                                                // empty state.
                                                if (listResult.getItems().size() < 1) {
                                                    hideLoading();
                                                    showEmpty();
                                                } else {
                                                    // Total the counter is compared against; it is final
                                                    // so the nested callbacks can capture it.
                                                    final int max_counter_docs = listResult.getItems().size();


                                                    for (final StorageReference ref : listResult.getItems()) {

                                                        // For each item, the download URL is requested first
                                                        // and then its metadata. The items run in parallel,
                                                        // and their callbacks can finish in any order.
                                                        ref.getDownloadUrl().addOnSuccessListener(uri -> {
                                                            ref.getMetadata().addOnSuccessListener(storageMetadata -> {

                                                                Log.e(TAG, ref.getName() + " -- " + storageMetadata.getContentType());
                                                                Log.e(TAG, Utils.format.format(storageMetadata.getCreationTimeMillis()));
                                                                Log.e(TAG, Utils.format.format(storageMetadata.getUpdatedTimeMillis()));
                                                                Log.e(TAG, storageMetadata.getSizeBytes() + " bytes");

                                                                boolean downloaded = false;
                                                                // When the fragment is detached, getContext() is
                                                                // null and the application context is used. Both
                                                                // resolve the same app-specific directory.
                                                                Context aux_context = getContext() != null ? getContext() : App.getContext();
                                                                // Local copies live under the app's external
                                                                // Documents directory by file name, the same place
                                                                // downloadFile saves to, so file.exists() tells
                                                                // whether a copy is already on the device.
                                                                File mDirectory = aux_context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
                                                                File file = new File(mDirectory, storageMetadata.getName());
                                                                Log.e(TAG, file.getAbsolutePath() + "");

                                                                if (file.exists()) {
                                                                    downloaded = true;
                                                                    Log.e(TAG, "LO TENEMOS!!!!");
                                                                }

                                                                // Counts this item as reported. When the count
                                                                // reaches the number of listed items, the list is
                                                                // sorted and handed to the adapter.
                                                                counter_docs += 1;
                                                                if (counter_docs == max_counter_docs) {

                                                                    mArray.add(new ExtraDoc(storageMetadata.getName(), storageMetadata.getContentType(), storageMetadata.getCreationTimeMillis(), storageMetadata.getSizeBytes(), uri, downloaded));
                                                                    // Case-insensitive name order makes the result
                                                                    // independent of callback order; "b.pdf" and "A.pdf"
                                                                    // become "A.pdf", "b.pdf".
                                                                    Collections.sort(mArray, (o1, o2) -> o1.name.compareToIgnoreCase(o2.name));


                                                                    hideLoading();

                                                                    if (recyclerView.getAdapter() instanceof RVA_Documents) {
                                                                        ((RVA_Documents) recyclerView.getAdapter()).update(mArray);
                                                                    }
                                                                }

                                                                mArray.add(new ExtraDoc(storageMetadata.getName(), storageMetadata.getContentType(), storageMetadata.getCreationTimeMillis(), storageMetadata.getSizeBytes(), uri, downloaded));

                                                            }).addOnFailureListener(new OnFailureListener() {
                                                                @Override
                                                                public void onFailure(@NonNull Exception e) {
                                                                    // A metadata failure for any one item ends loading
                                                                    // with the empty state, whatever the other items do.
                                                                    Log.e(TAG, e.getLocalizedMessage() + "_");
                                                                    hideLoading();
                                                                    showEmpty();
                                                                }
                                                            });
                                                        });
                                                    }
                                                }
                                            }).addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(@NonNull Exception e) {
                                                    // Failure of the folder listing itself ends in the
                                                    // same empty state.
                                                    Log.e(TAG, e.getLocalizedMessage() + "_");
                                                    hideLoading();
                                                    showEmpty();
                                                }
                                            });
                                        }
                                    }
                                }, delay);
                            } else if (from == 29) {
                                // Siglas follow the terms flow, parsed into ExtraSigla and sent to
                                // RVA_Siglas.
                                new Handler().postDelayed(() -> App.getJSON().getSiglas(recyclerView.getContext(), (success, json_array, store_error) -> {
                                    ArrayList<ExtraSigla> terms = new ArrayList<>();
                                    if (success && json_array.length() > 0) {
                                        for (int i = 0; i < json_array.length(); i++) {
                                            try {
                                                JSONObject aux_json = json_array.getJSONObject(i);
                                                terms.add(new Gson().fromJson(aux_json.toString(), ExtraSigla.class));
                                                Log.e(TAG, json_array.get(i).toString());
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        if (recyclerView.getAdapter() instanceof RVA_Siglas) {
                                            ((RVA_Siglas) recyclerView.getAdapter()).update(terms);
                                        }
                                    } else {
                                        showEmpty();
                                    }
                                    hideLoading();
                                }), delay);
                            } else if (from == 30) {

                                // Sizes follow the same flow, parsed into ExtraSize and sent to
                                // RVA_Sizes.
                                new Handler().postDelayed(() -> App.getJSON().getSizes(recyclerView.getContext(), (success, json_array, store_error) -> {
                                    ArrayList<ExtraSize> terms = new ArrayList<>();
                                    if (success && json_array.length() > 0) {
                                        for (int i = 0; i < json_array.length(); i++) {
                                            try {
                                                JSONObject aux_json = json_array.getJSONObject(i);
                                                terms.add(new Gson().fromJson(aux_json.toString(), ExtraSize.class));
                                                Log.e(TAG, json_array.get(i).toString());
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        if (recyclerView.getAdapter() instanceof RVA_Sizes) {
                                            ((RVA_Sizes) recyclerView.getAdapter()).update(terms);
                                        }
                                    } else {
                                        showEmpty();
                                    }
                                    hideLoading();
                                }), delay);
                            } else if (from == 33) {
                                // Media lists are loaded by module id. See getMedias for the
                                // hand-off to the player.
                                getMedias(result.getToken(), push_token);
                            } else if (from == 34) {
                                getMediasPre(result.getToken(), push_token);
                            } else if (from == 35) {

                                // Weights follow the same flow, parsed into ExtraWeight and sent
                                // to RVA_Weights.
                                new Handler().postDelayed(() -> App.getJSON().getWeights(recyclerView.getContext(), (success, json_array, store_error) -> {
                                    ArrayList<ExtraWeight> terms = new ArrayList<>();
                                    if (success && json_array.length() > 0) {
                                        for (int i = 0; i < json_array.length(); i++) {
                                            try {
                                                JSONObject aux_json = json_array.getJSONObject(i);
                                                terms.add(new Gson().fromJson(aux_json.toString(), ExtraWeight.class));
                                                Log.e(TAG, json_array.get(i).toString());
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        if (recyclerView.getAdapter() instanceof RVA_Weights) {
                                            ((RVA_Weights) recyclerView.getAdapter()).update(terms);
                                        }
                                    } else {
                                        showEmpty();
                                    }
                                    hideLoading();
                                }), delay);

                            } else if (from == 51 || from == 52 || from == 53 || from == 54 || from == 55) {
                                // Book, audio and media menus reuse getMenu, which filters the
                                // module list by from.
                                getMenu(result.getToken(), push_token, from);
                            } else if (from == 57 || from == 59) {
                                getFriends(result.getToken(), push_token);
                            } else if (from == 58) {
                                getFriendshipRequests(result.getToken(), push_token);
                            }

                        }).addOnFailureListener(e -> {
                            hideLoading();
                            showEmpty();
                        });
                    })
                    .addOnFailureListener(exception -> {
                        hideLoading();
                        showEmpty();
                    });
        } else {
            // With no signed-in user there is nothing to request.
            hideLoading();
            showEmpty();
        }
    }


    private static int compareByCreationDesc(ExtraDoc o1, ExtraDoc o2) {
        if (o1.timestamp_creation > o2.timestamp_creation) {
            return -1;
        }
        return 0;
    }


    /**
     * Reloads the history list when another part of the app signals a change, for example 2 s
     * after WaitingForSendTestLauncher stores a result. Other sections ignore this event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Utils.MessageRenewHistorical event) {
        if (recyclerView.getAdapter() instanceof RVA_Historico) {
            Log.e(TAG, "MessageRenewHistorical");
            renew();
        }
    }


    /**
     * Forwards the reported row position to the media adapter's buffering state; lists that are
     * not media lists ignore it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Utils.SendNewMediaIsBuffering event) {
        if (recyclerView.getAdapter() instanceof RVA_Medias) {
            ((RVA_Medias) recyclerView.getAdapter()).setAllStopAndBuffer(event.position);
        }
    }


    /**
     * Same forwarding for the playing state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Utils.SendNewMediaIsPlaying event) {
        if (recyclerView.getAdapter() instanceof RVA_Medias) {
            ((RVA_Medias) recyclerView.getAdapter()).setAllStopAndPlay(event.position);
        }
    }


    /**
     * Same forwarding for the paused state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Utils.SendNewMediaIsPaused event) {
        if (recyclerView.getAdapter() instanceof RVA_Medias) {
            ((RVA_Medias) recyclerView.getAdapter()).setAllStopAndPause(event.position);
        }
    }

    /**
     * Stop event without a position; every media row is reset.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Utils.SendAllMediaIsStopped event) {
        if (recyclerView.getAdapter() instanceof RVA_Medias) {
            Log.e(TAG, "Modifiquem llistat a tots stop");
            ((RVA_Medias) recyclerView.getAdapter()).setAllStop();
        }
    }


    /**
     * After a purchase event, the module menus (1 and 51 to 55), the modules list (6) and payments
     * (7) reload; other sections only log.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Utils.MessageEventPurchase event) {
        Log.e(TAG, "Event Received");
        if (from == 1 || from == 6 || from == 7 || from == 51 || from == 52 || from == 53 || from == 54 || from == 55) {
            renew();
        }

    }

    /**
     * Clears the current adapter and loads again after 100 ms. Each cast assumes the adapter type
     * that onCreateView chose for from, and both methods use the same from-to-adapter mapping.
     */
    private void renew() {

        if (from == 1 || from == 51 || from == 52 || from == 53 || from == 54 || from == 55) {
            if (recyclerView.getAdapter() != null) {
                Log.e(TAG, "ESBORREM LLISTA DE " + from);
                ((RVA_ModuleMenu) recyclerView.getAdapter()).clear();
            }
            getData(DELAY_100);
        } else if (from == 2) {
            if (recyclerView.getAdapter() != null) {
                ((RVA_News) recyclerView.getAdapter()).clear();
            }
            getData(DELAY_100);
        } else if (from == 3) {
            if (recyclerView.getAdapter() != null) {
                ((RVA_Historico) recyclerView.getAdapter()).clear();
            }
            getData(DELAY_100);
        } else if (from == 4) {
            if (recyclerView.getAdapter() != null) {
                ((RVA_Classification) recyclerView.getAdapter()).clear();
            }
            getData(DELAY_100);
        } else if (from == 26) {
            if (recyclerView.getAdapter() != null) {
                ((RVA_Terms) recyclerView.getAdapter()).clear();
            }
            getData(DELAY_100);
        } else if (from == 27) {
            if (recyclerView.getAdapter() != null) {
                ((RVA_Codes) recyclerView.getAdapter()).clear();
            }
            getData(DELAY_100);
        } else if (from == 28) {
            if (recyclerView.getAdapter() != null) {
                ((RVA_Documents) recyclerView.getAdapter()).clear();
            }
            getData(DELAY_100);
        } else if (from == 29) {
            if (recyclerView.getAdapter() != null) {
                ((RVA_Siglas) recyclerView.getAdapter()).clear();
            }
            getData(DELAY_100);
        } else if (from == 30) {
            if (recyclerView.getAdapter() != null) {
                ((RVA_Sizes) recyclerView.getAdapter()).clear();
            }
            getData(DELAY_100);
        } else if (from == 35) {
            if (recyclerView.getAdapter() != null) {
                ((RVA_Weights) recyclerView.getAdapter()).clear();
            }
            getData(DELAY_100);
        } else if (from == 33) { //Getion de medias
            // The player is told to refresh before the media list is emptied and fetched again.
            // getMedias then hands the new list to the player.
            EventBus.getDefault().post(new Utils.SendRefreshPlayer());
            if (recyclerView.getAdapter() != null) {
                ((RVA_Medias) recyclerView.getAdapter()).clear();
            }
            getData(DELAY_100);
        } else if (from == 34) { //Getion de medias
            EventBus.getDefault().post(new Utils.SendRefreshPlayer());
            if (recyclerView.getAdapter() != null) {
                ((RVA_Medias) recyclerView.getAdapter()).clear();
            }
            getData(DELAY_100);
        } else if (from == 6) {
            if (recyclerView.getAdapter() != null) {
                ((RVA_Modules) recyclerView.getAdapter()).clear();
            }
            getData(DELAY_100);
        } else if (from == 7) {
            if (recyclerView.getAdapter() != null) {
                ((RVA_Payments) recyclerView.getAdapter()).clear();
            }
            getData(DELAY_100);
        } else if (from == 23) {
            if (recyclerView.getAdapter() != null) {
                ((RVA_Pushs) recyclerView.getAdapter()).clear();
            }
            getData(DELAY_100);
        } else if (from == 24 || from == 25) {
            if (recyclerView.getAdapter() != null) {
                ((RVA_Topics) recyclerView.getAdapter()).clear();
            }
            getData(DELAY_100);
        } else if (from == 57 || from == 59) {
            if (recyclerView.getAdapter() != null) {
                ((RVA_Friends) recyclerView.getAdapter()).clear();
            }
            getData(DELAY_100);
        } else if (from == 58) {
            if (recyclerView.getAdapter() != null) {
                ((RVA_FriendsRequests) recyclerView.getAdapter()).clear();
            }
            getData(DELAY_100);
        }
    }

    /**
     * Marks the fragment visible again, so showMyDialog may show dialogs from here on.
     */
    @Override
    public void onResume() {
        super.onResume();
        DATA.isVisible = true;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Shows a non-cancelable FRAG_DIALOG with this fragment as listener. The id doubles as the
     * fragment tag and is the value that onDialogPositiveClick and the other callbacks switch on.
     * When the fragment is not visible, only the id is kept in DATA.pending_alert.
     */
    public void showMyDialog(int id, String title, String text, boolean ok_only, ArrayList<String> multi, String ok, String ko) {
        if (DATA.isVisible) {
            FRAG_DIALOG alertDialog = FRAG_DIALOG.newInstance(id, title, text, ok_only, multi, ok, ko);
            alertDialog.setCancelable(false);
            alertDialog.setListener(this);
            alertDialog.show(getChildFragmentManager(), String.valueOf(id));

            if (id == 500) {
                // Dialog 500 counts as shown as soon as it is displayed, before the user answers.
                NewsLetterLogic.getInstance().setShown();
            }
        } else {
            DATA.pending_alert = id;
        }
    }


    /**
     * Carries out the friend action confirmed in dialogs 9001 to 9005 for actual_rfe, which
     * WaitingFriendEvent set. Each calls the server on a background executor and posts the outcome
     * back to the main looper, because views may only be touched on the main thread. 9001 and 9002
     * (send and cancel a request) then only reset state; 9003 to 9005 also update the list.
     */
    private void makeFriendAction(int dialog_id) {
        // The progress dialog opens before the tokens are fetched, and every failure path below
        // closes it.
        showProgressDialog(R.string.loading);
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            FirebaseAuth.getInstance().getCurrentUser().getIdToken(true)
                    .addOnSuccessListener(result -> {
                        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(push_token -> {

                            // Server calls block, so they run on a new single-thread executor, and
                            // their results come back through a Handler on the main looper.
                            ExecutorService executor = Executors.newSingleThreadExecutor();

                            Handler handler = new Handler(Looper.getMainLooper());

                            executor.execute(() -> {
                                switch (dialog_id) {
                                    case 9001:
                                        // Sending or cancelling a request does not check the
                                        // result and leaves the list as it is.
                                        App.getXML().requestFriend(actual_rfe.getUser_id(), result.getToken(), push_token, LocaleHelper.getLanguage(App.getApplication()));
                                        handler.post(() -> {
                                            actual_rfe = null;
                                            hideProgressDialog();
                                        });
                                        break;
                                    case 9002:
                                        App.getXML().cancelFriend(actual_rfe.getUser_id(), result.getToken(), push_token, LocaleHelper.getLanguage(App.getApplication()));
                                        handler.post(() -> {
                                            actual_rfe = null;
                                            hideProgressDialog();
                                        });
                                        break;
                                    case 9003:
                                        // A successful approval removes the request row by user id
                                        // and reports the new row count; 3 rows before the
                                        // approval give a count of 2.
                                        if (!App.getXML().approveFriend(actual_rfe.getUser_id(), result.getToken(), push_token, LocaleHelper.getLanguage(App.getApplication())).isError()) {

                                            handler.post(() -> {
                                                hideProgressDialog();
                                                if (recyclerView.getAdapter() != null) {
                                                    if (recyclerView.getAdapter() instanceof RVA_FriendsRequests) {
                                                        ((RVA_FriendsRequests) recyclerView.getAdapter()).deleteElemento(actual_rfe.getUser_id());
                                                        // The count is read after the removal, so listeners
                                                        // of MessageCountFriendRequest get the remaining
                                                        // number.
                                                        EventBus.getDefault().post(new Utils.MessageCountFriendRequest(recyclerView.getAdapter().getItemCount()));
                                                    }
                                                }
                                                actual_rfe = null;
                                            });

                                        } else {
                                            handler.post(() -> {
                                                actual_rfe = null;
                                                hideProgressDialog();
                                            });
                                        }
                                        break;
                                    case 9004:
                                        // Declining follows the approval flow: on success the
                                        // request row goes and the new count is posted.
                                        if (!App.getXML().rejectFriend(actual_rfe.getUser_id(), result.getToken(), push_token, LocaleHelper.getLanguage(App.getApplication())).isError()) {
                                            handler.post(() -> {
                                                hideProgressDialog();

                                                if (recyclerView.getAdapter() != null) {
                                                    if (recyclerView.getAdapter() instanceof RVA_FriendsRequests) {
                                                        ((RVA_FriendsRequests) recyclerView.getAdapter()).deleteElemento(actual_rfe.getUser_id());
                                                        EventBus.getDefault().post(new Utils.MessageCountFriendRequest(recyclerView.getAdapter().getItemCount()));
                                                    }
                                                }
                                                actual_rfe = null;
                                            });

                                        } else {

                                            handler.post(() -> {
                                                actual_rfe = null;
                                                hideProgressDialog();
                                            });
                                        }
                                        break;
                                    case 9005:
                                        // Removing a friend deletes the row from RVA_Friends; no
                                        // count is posted.
                                        if (!App.getXML().removeFriend(actual_rfe.getUser_id(), result.getToken(), push_token, LocaleHelper.getLanguage(App.getApplication())).isError()) {
                                            handler.post(() -> {
                                                hideProgressDialog();
                                                if (recyclerView.getAdapter() != null) {
                                                    if (recyclerView.getAdapter() instanceof RVA_Friends) {
                                                        ((RVA_Friends) recyclerView.getAdapter()).deleteElemento(actual_rfe.getUser_id());
                                                    }
                                                }
                                                actual_rfe = null;
                                            });
                                        } else {
                                            handler.post(() -> {
                                                actual_rfe = null;
                                                hideProgressDialog();
                                            });
                                        }
                                        break;
                                }

                            });

                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                hideProgressDialog();
                            }
                        });
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            hideProgressDialog();
                        }
                    });
        } else {
            hideProgressDialog();
        }

    }

    /**
     * Routes the positive button of each dialog by id. 84, 13 and 15 open the topic screen. 3, 81,
     * 86, 12 and 14 open the payment page. 87 opens the books page, 500 turns on mailing, 601
     * starts the waiting test, 8500 opens and 8510 downloads the selected document, and 9001 to
     * 9005 run friend actions. Any other id only posts the immersive event.
     */
    @Override
    public void onDialogPositiveClick(int id) {

        Log.e(TAG, "dialog:" + id);


        // Every answer posts MessageEventImmersive first, whatever the id.
        EventBus.getDefault().post(new Utils.MessageEventImmersive());
        if (id == 84) {
            // Dialog 84 asks for confirmation before entering a beta module.
            if (module != null) {

                boolean is_audio_or_media = false;
                if (module.content.equals("audio") || module.content.equals("media")) {
                    is_audio_or_media = true;
                }

                Intent aux_i = new Intent(getActivity(), CollapsingTopicsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("module", module);
                // Audio and media modules go to section 33 and the rest to section 24. A test
                // finished in that screen comes back to WaitingForSendTestLauncher.
                bundle.putInt("from", (is_audio_or_media == true) ? 33 : 24);
                aux_i.putExtras(bundle);
                WaitingForSendTestLauncher.launch(aux_i);
            }
        } else if (id == 3 || id == 81) {

            // Without a signed-in user, the answer is dropped.
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                FirebaseAuth.getInstance().getCurrentUser().getIdToken(true)
                        .addOnSuccessListener(result -> {


                            // Paper.book().read returns null for a missing key, which
                            // TextUtils.isEmpty treats like an empty string.
                            String p_url = Paper.book().read("p_url");
                            String p_mode = Paper.book().read("p_mode");

                            String url_def;

                            // The payment URL depends on the Paper keys p_mode and p_url. If
                            // p_mode is empty or "0", or p_url is empty, url_pagos is filled with
                            // "igc", the module id and the account email. Otherwise p_url is
                            // filled with app_id, the module id and the fresh ID token.
                            if (TextUtils.isEmpty(p_mode)) {
                                url_def = String.format(Locale.getDefault(), getString(R.string.url_pagos), "igc", module.id, FirebaseAuth.getInstance().getCurrentUser().getEmail());
                            } else if (p_mode.equals("0")) {
                                url_def = String.format(Locale.getDefault(), getString(R.string.url_pagos), "igc", module.id, FirebaseAuth.getInstance().getCurrentUser().getEmail());
                            } else {
                                if (TextUtils.isEmpty(p_url)) {
                                    url_def = String.format(Locale.getDefault(), getString(R.string.url_pagos), "igc", module.id, FirebaseAuth.getInstance().getCurrentUser().getEmail());
                                } else {
                                    // For example, p_mode "1" with a p_url set takes this form, so
                                    // the third format argument is the token rather than the
                                    // email.
                                    url_def = String.format(Locale.getDefault(), p_url, getResources().getInteger(R.integer.app_id), module.id, result.getToken());
                                }
                            }


                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url_def));
                            // Opened as an ACTION_VIEW intent through OpenPaymentResultLauncher,
                            // whose callback only logs the result.
                            OpenPaymentResultLauncher.launch(i);

                        });

            }

        } else if (id == 87) {  //Botón de Libros (OK)

            // Dialog 87 opens the books link from resources in whatever app handles it.
            String link_books = getString(R.string.libros_url);
            Log.e(TAG, link_books);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link_books)));
        } else if (id == 13 || id == 15) { //No hay Licencia
            // Dialogs 13 and 15 open the topic screen in section 34 or 25, and its result goes to
            // PaymentResultLauncher, which opens the payment page on RESULT_OK. This relies on
            // module having been set by the row click that showed the dialog.
            boolean is_audio_or_media = false;
            if (module.content.equals("audio") || module.content.equals("media")) {
                is_audio_or_media = true;
            }

            Intent aux_i = new Intent(getActivity(), CollapsingTopicsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("module", module);
            bundle.putInt("from", (is_audio_or_media == true) ? 34 : 25);
            aux_i.putExtras(bundle);
            PaymentResultLauncher.launch(aux_i);
        } else if (id == 500) {
            // Dialog 500: mailing is turned on from a background thread, and id_inTouch is stored
            // only on success.
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                FirebaseAuth.getInstance().getCurrentUser().getIdToken(true)
                        .addOnSuccessListener(result -> {
                            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(push_token -> {

                                ExecutorService executor = Executors.newSingleThreadExecutor();

                                Handler handler = new Handler(Looper.getMainLooper());

                                executor.execute(() -> {
                                    // A false result is only logged; the preference keeps its
                                    // earlier value.
                                    boolean success = App.getXML().setMailingMode("true", result.getToken(), push_token, LocaleHelper.getLanguage(App.getContext()));

                                    if (success) {

                                        handler.post(() -> {
                                            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(App.getContext());
                                            settings.edit().putBoolean("id_inTouch", true).apply();
                                        });

                                    } else {
                                        handler.post(() -> {
                                            Log.e("SetMailing_error", "false");
                                        });
                                    }
                                });

                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                }
                            });
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                            }
                        });
            }
        } else if (id == 86 || id == 12 || id == 14) {
            // Dialogs 86, 12 and 14 build and open the payment URL exactly as dialogs 3 and 81 do.
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                FirebaseAuth.getInstance().getCurrentUser().getIdToken(true)
                        .addOnSuccessListener(result -> {


                            String p_url = Paper.book().read("p_url");
                            String p_mode = Paper.book().read("p_mode");

                            String url_def;

                            if (TextUtils.isEmpty(p_mode)) {
                                url_def = String.format(Locale.getDefault(), getString(R.string.url_pagos), "igc", module.id, FirebaseAuth.getInstance().getCurrentUser().getEmail());
                            } else if (p_mode.equals("0")) {
                                url_def = String.format(Locale.getDefault(), getString(R.string.url_pagos), "igc", module.id, FirebaseAuth.getInstance().getCurrentUser().getEmail());
                            } else {
                                if (TextUtils.isEmpty(p_url)) {
                                    url_def = String.format(Locale.getDefault(), getString(R.string.url_pagos), "igc", module.id, FirebaseAuth.getInstance().getCurrentUser().getEmail());
                                } else {
                                    url_def = String.format(Locale.getDefault(), p_url, getResources().getInteger(R.integer.app_id), module.id, result.getToken());
                                }
                            }


                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url_def));
                            OpenPaymentResultLauncher.launch(i);
                        });

            }
        } else if (id == 601) {
            // test was stored by checkBeforeStartTest when it showed dialog 601.
            startTest(test);
        } else if (id == 8500) {
            // Opens the local copy of selected_extradoc from the app's Documents directory with
            // the stored MIME type.
            Context aux_context = getContext() != null ? getContext() : App.getContext();
            File mDirectory = aux_context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
            File file = new File(mDirectory, selected_extradoc.name);

            openFile(aux_context, file, selected_extradoc.type);
        } else if (id == 8510) {
            // Downloads selected_extradoc from its Storage download URL into that same directory.
            Context aux_context = getContext() != null ? getContext() : App.getContext();
            downloadFile(aux_context, selected_extradoc.name, selected_extradoc.type, selected_extradoc.uri.toString());
        } else if (id == 9001 || id == 9002 || id == 9003 || id == 9004 || id == 9005) {
            // The target of the action is actual_rfe, set when the friend screen returned.
            makeFriendAction(id);
        }
    }

    /**
     * Opens TestActivity with the test. Repeated tests (wantToRepeat, set by repeatTest) return
     * through WaitingForSendTestLauncher, which submits the result. New tests return through
     * WaitingForFinishTest, which passes the test up to the host activity and finishes it.
     */
    private void startTest(Test test) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("test", test);
        Intent intent = new Intent(getActivity(), TestActivity.class);
        intent.putExtras(bundle);
        if (test.wantToRepeat) {
            WaitingForSendTestLauncher.launch(intent);
        } else {
            WaitingForFinishTest.launch(intent);
        }
    }

    /**
     * Checks how many questions the server actually returned. 0 shows info dialog 600 and does not
     * store the test. 1 to 9 stores it and asks through dialog 601. 10 or more starts at once. A
     * test with 7 questions leads to dialog 601.
     */
    public void checkBeforeStartTest(Test test) {
        if (test.getQuestions().size() == 0) {
            showMyDialog(600, getText(R.string.alert_test_title).toString(), getText(R.string.alert_test_0_text).toString(), true, null, getText(R.string.alert_test_0_ok).toString(), null);
        } else if (test.getQuestions().size() < 10) {
            this.test = test;
            showMyDialog(601, getText(R.string.alert_test_title).toString(), getText(R.string.alert_test_10_text).toString(), false, null, getText(R.string.alert_test_10_ok).toString(), getText(R.string.alert_test_10_ko).toString());
        } else {
            this.test = test;
            startTest(test);
        }
    }

    /**
     * Negative answers. 500 postpones the newsletter prompt, 8500 deletes the local document, 81
     * and 86 open the topic screen as the positive answer of 84 does, and 601 drops the waiting
     * test.
     */
    @Override
    public void onDialogNegativeClick(int id) {

        EventBus.getDefault().post(new Utils.MessageEventImmersive());
        if (id == 500) {
            NewsLetterLogic.getInstance().renewDelay();
        } else if (id == 8500) {
            // The second button of dialog 8500 removes the local copy; deleteDocument then marks
            // the row as not downloaded.
            Context aux_context = getContext() != null ? getContext() : App.getContext();
            File mDirectory = aux_context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
            File file = new File(mDirectory, selected_extradoc.name);

            deleteDocument(file);
        } else if (id == 81 || id == 86) {
            // Declining a renewal or expiry warning still enters the module.
            if (module != null) {

                boolean is_audio_or_media = false;
                if (module.content.equals("audio") || module.content.equals("media")) {
                    is_audio_or_media = true;
                }

                Intent aux_i = new Intent(getActivity(), CollapsingTopicsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("module", module);
                bundle.putInt("from", (is_audio_or_media == true) ? 33 : 24);
                aux_i.putExtras(bundle);
                WaitingForSendTestLauncher.launch(aux_i);
            }
        } else if (id == 601) {
            test = null;
        }
    }

    /**
     * Neutral buttons trigger no action besides restoring immersive mode.
     */
    @Override
    public void onDialogNeutralClick(int id) {
        EventBus.getDefault().post(new Utils.MessageEventImmersive());
    }


    /**
     * Input dialogs have no handling here beyond the immersive event.
     */
    @Override
    public void onDialogInputClick(int id, String key, String mail) {
        EventBus.getDefault().post(new Utils.MessageEventImmersive());
    }

    /**
     * Handles list dialogs. 40 stores the filter position and reloads. 11, 9 and 10 form a chain
     * (mode, then question count, then minutes): each answer stores its value and opens the next
     * dialog, and the last one calls generateTest. Picks 0, 1 and 3 give mode 1, 25 questions and
     * 30 minutes, so "1800" seconds and 1,800,000 ms.
     */
    @Override
    public void onDialogItemClick(int id, int select) {
        EventBus.getDefault().post(new Utils.MessageEventImmersive());
        if (id == 40) {
            interval = select;
            renew();
        } else if (id == 11) { //Modo de juego

            // The row position indexes n_modes, so item 2 means mode 4.
            t_m = n_modes[select];

            Log.e("mode", t_m + ".");
            Log.e("TOPIC ID", topic.id);

            ArrayList<String> items = new ArrayList<>();
            // Four items, matching the four n_questions entries position for position.
            items.add(String.format(Locale.getDefault(), getString(R.string.questions), "10"));
            items.add(String.format(Locale.getDefault(), getString(R.string.questions), "25"));
            items.add(String.format(Locale.getDefault(), getString(R.string.questions), "50"));
            items.add(String.format(Locale.getDefault(), getString(R.string.questions), "75"));
            showMyDialog(9, getText(R.string.n_questions_title).toString(), null, false, items, null, getText(R.string.cancel).toString());

        } else if (id == 9) { //Número de Preguntas
            t_q = n_questions[select];

            Log.e("questions", t_q + ".");

            ArrayList<String> items = new ArrayList<>();
            // Five items matching n_time[0] to n_time[4]; the 9999 entry is not offered.
            items.add(String.format(Locale.getDefault(), getString(R.string.minutes), "5"));
            items.add(String.format(Locale.getDefault(), getString(R.string.minutes), "10"));
            items.add(String.format(Locale.getDefault(), getString(R.string.minutes), "15"));
            items.add(String.format(Locale.getDefault(), getString(R.string.minutes), "30"));
            items.add(String.format(Locale.getDefault(), getString(R.string.minutes), "60"));
            showMyDialog(10, getText(R.string.n_minutes_title).toString(), null, false, items, null, getText(R.string.cancel).toString());

        } else if (id == 10) { //Número de MInutos
            t_t = n_time[select];

            Log.e("time", t_t + ".");

            generateTest(String.valueOf(t_m), String.valueOf(t_q), String.valueOf(t_t * 60), (t_t * 60 * 1000L));
        }
    }


    /**
     * Module click that carries the row view. It remembers the module and then either opens the
     * topic screen or shows a dialog whose answer is handled by id in the dialog callbacks.
     */
    @Override
    public void onListFragmentInteraction(Module mItem, int position, View view) {

        Log.e(TAG, "position " + position);
        module = mItem;
        Log.e(TAG, module.toString());

        // When the stored reviewing_version equals "1.1.0", every check is skipped and the topic
        // screen opens in section 34 or 25.
        if (Paper.book().read("reviewing_version").equals("1.1.0")) {


            boolean is_audio_or_media = false;
            if (module.content.equals("audio") || module.content.equals("media")) {
                is_audio_or_media = true;
            }

            Intent aux_i = new Intent(getActivity(), CollapsingTopicsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("module", module);
            bundle.putInt("from", (is_audio_or_media == true) ? 34 : 25);
            aux_i.putExtras(bundle);
            WaitingForSendTestLauncher.launch(aux_i);

        } else {
            boolean is_audio_or_media = false;
            if (module.content.equals("audio") || module.content.equals("media")) {
                is_audio_or_media = true;
            }

            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(App.getContext());

            // Type 2 modules depend only on the id_plus preference; without it the premium dialog
            // 4 is shown.
            if (module.type == 2) {
                if (settings.getBoolean("id_plus", false)) {

                    Intent aux_i = new Intent(getActivity(), CollapsingTopicsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("from", (is_audio_or_media == true) ? 33 : 24);
                    bundle.putSerializable("module", module);
                    aux_i.putExtras(bundle);
                    WaitingForSendTestLauncher.launch(aux_i);
                } else {
                    showMyDialog(4, getText(R.string.alert_premium_error_title).toString(), getText(R.string.alert_premium_error).toString(), true, null, getText(R.string.alert_premium_error_ok).toString(), null);
                }
            } else {

                // A module that is not enabled gets a dialog. Beta ones get info dialog 85. Those
                // with an offer get dialog 13, with the offer title as text. The rest get dialog
                // 15. Both positive answers of 13 and 15 open the topic screen through
                // PaymentResultLauncher.
                if (module.enabled != 1) {

                    if (module.beta == 1) {
                        showMyDialog(85, getText(R.string.experi_cant_title).toString(), getText(R.string.experi_cant_text).toString(), true, null, getText(R.string.experi_cant_ok).toString(), null);
                    } else {
                        if (module.offer == 1) {
                            showMyDialog(13, getText(R.string.alert_module_error_offer_title).toString(), module.getOffer_title(), false, null, getText(R.string.alert_module_error_offer_ok).toString(), getText(R.string.alert_module_error_offer_ko).toString());
                        } else {
                            showMyDialog(15, getText(R.string.alert_module_error_title).toString(), getText(R.string.alert_module_error).toString(), false, null, getText(R.string.alert_module_error_ok_new).toString(), getText(R.string.alert_module_error_ko).toString());
                        }
                    }
                } else {
                    // Whole days between now and expired_at, counted in either direction. toDays
                    // truncates, so 3 days and 23 hours counts as 3 and warns, while 4 days does
                    // not. Modules that expired up to 3 days ago also warn. Offers go to dialog
                    // 86, the rest to 81.
                    if (Math.abs(TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - module.getExpired_at())) < 4) {
                        if (module.offer == 1) {
                            showMyDialog(86, getText(R.string.exsoon_offer_title).toString(), String.format(Locale.getDefault(), getText(R.string.exsoon_offer_text).toString(), module.getOffer_title()), false, null, getText(R.string.exsoon_offer_ok).toString(), getText(R.string.exsoon_offer_ko).toString());
                        } else {
                            showMyDialog(81, getText(R.string.exsoon_title).toString(), getText(R.string.exsoon_text).toString(), false, null, getText(R.string.exsoon_ok).toString(), getText(R.string.exsoon_ko).toString());
                        }
                    } else {
                        // Beta modules whose identifier contains none of "500", "metodo" and
                        // "book" first ask through dialog 84. Others open the topic screen
                        // directly.
                        if (module.beta == 1 && !module.identifier.contains("500") && !module.identifier.contains("metodo") && !module.identifier.contains("book")) {
                            showMyDialog(84, getText(R.string.experi_can_title).toString(), getText(R.string.experi_can_text).toString(), false, null, getText(R.string.experi_can_ok).toString(), getText(R.string.experi_can_ko).toString());
                        } else {
                            Intent aux_i = new Intent(getActivity(), CollapsingTopicsActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("from", (is_audio_or_media == true) ? 33 : 24);
                            bundle.putSerializable("module", module);
                            aux_i.putExtras(bundle);
                            WaitingForSendTestLauncher.launch(aux_i);
                        }
                    }
                }
            }
        }

    }

    /**
     * News row: once both tokens arrive, opens the item's link and records the view on the server,
     * both from a background executor.
     */
    @Override
    public void onListFragmentInteraction(New item, int position) {

        Log.e("NEW", item.title + " " + position);

        try {

            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                FirebaseAuth.getInstance().getCurrentUser().getIdToken(true)
                        .addOnSuccessListener(result -> {
                            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(push_token -> {

                                ExecutorService executor = Executors.newSingleThreadExecutor();

                                Handler handler = new Handler(Looper.getMainLooper());

                                executor.execute(() -> {

                                    // The link is parsed as given; the server call that follows
                                    // sends the item id as a string.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.link)));
                                    App.getXML().addViewNews(String.valueOf(item.id), result.getToken(), push_token, LocaleHelper.getLanguage(App.getContext()));

                                    handler.post(() -> {
                                    });
                                });


                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    hideProgressDialog();
                                }
                            });
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                hideProgressDialog();
                            }
                        });

            } else {
                hideProgressDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Payment rows have no click action.
     */
    @Override
    public void onListFragmentInteraction(Payment item, int position) {
    }

    /**
     * Push rows have no click action.
     */
    @Override
    public void onListFragmentInteraction(Push item, int position) {
    }

    /**
     * History row: fetches the full test from the server, sets nou to false and shows the test in
     * CorrectionsActivity. Returning RESULT_OK from there repeats it through repeatTest.
     */
    @Override
    public void onListFragmentInteraction(Test item, int position) {
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            FirebaseAuth.getInstance().getCurrentUser().getIdToken(true)
                    .addOnSuccessListener(result -> {
                        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(push_token -> {

                            // The progress dialog opens only after both tokens have arrived, once
                            // the request is certain to run.
                            showProgressDialog(R.string.loading);


                            ExecutorService executor = Executors.newSingleThreadExecutor();

                            Handler handler = new Handler(Looper.getMainLooper());

                            executor.execute(() -> {

                                Test test_results = App.getXML().getTest(String.valueOf(item.id), result.getToken(), push_token, LocaleHelper.getLanguage(App.getContext()));

                                // A null test only closes the progress dialog.
                                if (test_results != null) {

                                    handler.post(() -> {
                                        hideProgressDialog();

                                        Bundle bundle = new Bundle();
                                        test_results.nou = false;
                                        bundle.putSerializable("test", test_results);
                                        if (getActivity() != null) {
                                            Intent i = new Intent(requireActivity(), CorrectionsActivity.class);
                                            i.putExtras(bundle);
                                            RepeatTestLauncher.launch(i);
                                        }

                                    });

                                } else {
                                    handler.post(() -> {
                                        hideProgressDialog();
                                    });
                                }


                            });


                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                hideProgressDialog();
                            }
                        });

                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            hideProgressDialog();
                        }
                    });

        } else {
            hideProgressDialog();
        }
    }

    /**
     * Module click without a view. Only type 1, non-beta modules react: with renewal dialog 14
     * when an offer exists (its title inserted into the text), or dialog 12 otherwise. The
     * positive answers of both open the payment page.
     */
    @Override
    public void onListFragmentInteraction(Module mItem, int position) {

        Log.e(TAG, "position " + position);
        module = mItem;
        Log.e(TAG, module.toString());

        if (module.type == 1 && module.beta == 0) {
            if (module.offer == 1) {
                showMyDialog(14, getText(R.string.alert_module_error_renew_offer_title).toString(), String.format(Locale.getDefault(), getText(R.string.alert_module_error_renew_offer).toString(), module.getOffer_title()), false, null, getText(R.string.alert_module_error_renew_offer_ok).toString(), getText(R.string.alert_module_error_renew_offer_ko).toString());
            } else {
                showMyDialog(12, getText(R.string.alert_module_error_renew_title).toString(), getText(R.string.alert_module_error_renew).toString(), false, null, getText(R.string.alert_module_error_renew_ok).toString(), getText(R.string.alert_module_error_renew_ko).toString());
            }
        }

    }

    /**
     * Classification, friend and request rows all open FriendInfoDialogActivity, each under its
     * own extra key. The chosen action returns through WaitingFriendEvent.
     */
    @Override
    public void onListFragmentInteraction(UserClassification item, int position) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("classification_user", item);
        Intent aux_i = new Intent(getActivity(), FriendInfoDialogActivity.class);
        aux_i.putExtras(bundle);
        WaitingFriendEvent.launch(aux_i);
    }

    @Override
    public void onListFragmentInteraction(UserFriend item, int position) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("friend_user", item);
        Intent aux_i = new Intent(getActivity(), FriendInfoDialogActivity.class);
        aux_i.putExtras(bundle);
        WaitingFriendEvent.launch(aux_i);
    }

    @Override
    public void onListFragmentInteraction(UserFriendRequest item, int position) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("friend_request_user", item);
        Intent aux_i = new Intent(getActivity(), FriendInfoDialogActivity.class);
        aux_i.putExtras(bundle);
        WaitingFriendEvent.launch(aux_i);
    }

    /**
     * Reference entries need the id_plus preference. With it, dialog 0 shows the entry's T as
     * title and D as text; without it, premium dialog 4 is shown.
     */
    @Override
    public void onListFragmentInteraction(ExtraTerm item, int aux_i, int position) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(App.getContext());

        if (settings.getBoolean("id_plus", false)) {
            showMyDialog(0, item.T, item.D, true, null, getString(R.string.ok), null);
        } else {
            showMyDialog(4, getText(R.string.alert_premium_error_title).toString(), getText(R.string.alert_premium_error).toString(), true, null, getText(R.string.alert_premium_error_ok).toString(), null);
        }
    }

    @Override
    public void onListFragmentInteraction(ExtraSize item, int aux_i, int position) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(App.getContext());

        if (settings.getBoolean("id_plus", false)) {
            showMyDialog(0, item.T, item.D, true, null, getString(R.string.ok), null);
        } else {
            showMyDialog(4, getText(R.string.alert_premium_error_title).toString(), getText(R.string.alert_premium_error).toString(), true, null, getText(R.string.alert_premium_error_ok).toString(), null);
        }
    }

    @Override
    public void onListFragmentInteraction(ExtraCode item, int aux_i, int position) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(App.getContext());

        if (settings.getBoolean("id_plus", false)) {
            // Codes show D and T joined by an arrow, so D "A1" and T "Alpha" give "A1 -> Alpha".
            showMyDialog(0, item.T, item.D + " -> " + item.T, true, null, getString(R.string.ok), null);
        } else {
            showMyDialog(4, getText(R.string.alert_premium_error_title).toString(), getText(R.string.alert_premium_error).toString(), true, null, getText(R.string.alert_premium_error_ok).toString(), null);
        }
    }

    @Override
    public void onListFragmentInteraction(ExtraSigla item, int aux_i, int position) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(App.getContext());

        if (settings.getBoolean("id_plus", false)) {
            showMyDialog(0, item.T, item.D, true, null, getString(R.string.ok), null);
        } else {
            showMyDialog(4, getText(R.string.alert_premium_error_title).toString(), getText(R.string.alert_premium_error).toString(), true, null, getText(R.string.alert_premium_error_ok).toString(), null);
        }
    }


    /**
     * Document row: remembers the row, then refuses while a download id is recorded on it (dialog
     * 8520). Otherwise, if free_docs is 1 or the user has id_plus, an existing local copy offers
     * open or delete (8500) and a missing one offers download (8510). Without either, premium
     * dialog 4 is shown.
     */
    @Override
    public void onListFragmentInteraction(ExtraDoc item, int aux_i, int position) {

        selected_extradoc = item;

        Context aux_context = getContext() != null ? getContext() : App.getContext();

        File mDirectory = aux_context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        File file = new File(mDirectory, item.name);

        boolean do_download = true;

        // downloadFile stores the enqueued id on the row, so a non-zero id means a download was
        // started for it.
        if (selected_extradoc.downloadId != 0) {
            do_download = false;

            showMyDialog(8520, getString(R.string.alert_file_downloading_title), getString(R.string.alert_file_downloading_text), true, null, getString(R.string.alert_file_downloading_ok), null);
        }

        if (do_download) {
            // With free_docs set to 1, the premium check is skipped entirely.
            if (getResources().getInteger(R.integer.free_docs) == 1) {

                if (file.exists()) { //Ja lo tenemos
                    showMyDialog(8500, getString(R.string.alert_file_downloaded_title), getString(R.string.alert_file_downloaded_text), false, null, getString(R.string.alert_file_downloaded_ok), getString(R.string.alert_file_downloaded_ko));
                } else {
                    showMyDialog(8510, getString(R.string.alert_file_not_downloaded_title), getString(R.string.alert_file_not_downloaded_text), false, null, getString(R.string.alert_file_not_downloaded_ok), getString(R.string.alert_file_not_downloaded_ko));
                }
            } else {

                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(App.getContext());

                if (settings.getBoolean("id_plus", false)) {
                    if (file.exists()) { //Ja lo tenemos
                        showMyDialog(8500, getString(R.string.alert_file_downloaded_title), getString(R.string.alert_file_downloaded_text), false, null, getString(R.string.alert_file_downloaded_ok), getString(R.string.alert_file_downloaded_ko));
                    } else {
                        showMyDialog(8510, getString(R.string.alert_file_not_downloaded_title), getString(R.string.alert_file_not_downloaded_text), false, null, getString(R.string.alert_file_not_downloaded_ok), getString(R.string.alert_file_not_downloaded_ko));
                    }
                } else {
                    showMyDialog(4, getText(R.string.alert_premium_error_title).toString(), getText(R.string.alert_premium_error).toString(), true, null, getText(R.string.alert_premium_error_ok).toString(), null);
                }
            }
        }
    }

    @Override
    public void onListFragmentInteraction(ExtraWeight item, int aux_i, int position) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(App.getContext());

        if (settings.getBoolean("id_plus", false)) {
            showMyDialog(0, item.T, item.D, true, null, getString(R.string.ok), null);
        } else {
            showMyDialog(4, getText(R.string.alert_premium_error_title).toString(), getText(R.string.alert_premium_error).toString(), true, null, getText(R.string.alert_premium_error_ok).toString(), null);
        }
    }


    /**
     * Media row: the click goes out on EventBus with the row position, as an audio event for type
     * "audio" and a video event for any other type. The player side answers with the state events
     * handled above.
     */
    @Override
    public void onListFragmentInteraction(MyMedia item, int aux_i, int position) {
        Log.e(TAG, "post -> SendClicMediaItemPosition(" + position + ")");
        if (item.type.equals("audio")) {
            EventBus.getDefault().post(new Utils.SendClicAudioItemPosition(item, position));
        } else {
            EventBus.getDefault().post(new Utils.SendClicVideoItemPosition(item, position));
        }

    }

    /**
     * Topic row: stores the topic and chooses between a fixed simulation started at once and an
     * options screen. The choice depends on reviewing_version, the module id and type, and the
     * topic's simulation and exam flags. Both module and topic must be set.
     */
    @Override
    public void onListFragmentInteraction(Topic item, int aux_i, int position) {
        Log.e("User TEST", item.title + " " + position);

        topic = item;

        // reviewing_version "1.1.0": a simulation of n_questions[3] = 75 questions in n_time[4] =
        // 60 minutes through generateTestG.
        if (Paper.book().read("reviewing_version").equals("1.1.0")) {

            int num_q = n_questions[n_questions.length - 1];

            int time = n_time[4];

            generateTestG(String.valueOf(Test.MODE.SIMULACRE), String.valueOf(num_q), String.valueOf(time * 60), (time * 60 * 1000L));

        } else {
            // Module 7, or any type 0 module, takes the final else: a 75-question, 60-minute
            // simulation.
            if (module.id != 7 && module.type != 0) {
                if (module.id == 14) {

                    ArrayList<PlayMode> items = new ArrayList<>();
                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(App.getContext());
                    // The play modes are a list stored as Gson JSON under id_playModes. subList(0,
                    // 2) offers only the first two modes and needs at least two stored.
                    ArrayPlayModesItems list_playModes = new Gson().fromJson(settings.getString("id_playModes", null), ArrayPlayModesItems.class);

                    items.addAll(list_playModes.getItems().subList(0, 2));

                    // TestOptions type 1 is the mode screen. Its result reaches
                    // WaitingForGamesOptionsLauncher through openOptions.
                    TestOptions testOptions = new TestOptions(1, getString(R.string.n_mode_title), getString(R.string.n_mode), true);

                    for (PlayMode pm : items) {
                        testOptions.addOption(new TestOptions.Option(pm.id, pm.title, pm.description, pm.icon));
                    }
                    openOptions(testOptions);

                } else if (module.id == 96) {

                    // Module 96 simulation topics use the last psico pair: 40 questions in 20
                    // minutes, which is "1200" and 1,200,000 ms.
                    if (item.simulation.equals("1")) {

                        int time = n_questions_time_t_special_psicos[n_questions_time_t_special_psicos.length - 1];
                        int num_q = n_questions_time_q_special_psicos[n_questions_time_q_special_psicos.length - 1];

                        generateTest(String.valueOf(Test.MODE.SIMULACRE), String.valueOf(num_q), String.valueOf(time * 60), (time * 60 * 1000L));
                    } else {

                        ArrayList<PlayMode> items = new ArrayList<>();
                        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(App.getContext());
                        ArrayPlayModesItems list_playModes = new Gson().fromJson(settings.getString("id_playModes", null), ArrayPlayModesItems.class);

                        items.addAll(list_playModes.getItems().subList(0, 2));

                        TestOptions testOptions = new TestOptions(1, getString(R.string.n_mode_title), getString(R.string.n_mode), true);

                        for (PlayMode pm : items) {
                            testOptions.addOption(new TestOptions.Option(pm.id, pm.title, pm.description, pm.icon));
                        }
                        openOptions(testOptions);
                    }

                } else if ((module.id != 13 && module.id != 43 && module.id != 82) || item.simulation.equals("1")) {
                    // Reached for modules other than 13, 43 and 82, and for simulation topics of
                    // those three.
                    if (item.simulation.equals("1")) {
                        // Simulation sizes: topic "330" gets 50 questions in 60 minutes, topic
                        // "391" gets 25 in 5, and any other topic 75 in 60.
                        if (topic.id.equals("330")) {
                            int num_q = n_questions[n_questions.length - 2];

                            int time = n_time[4];

                            generateTest(String.valueOf(Test.MODE.SIMULACRE), String.valueOf(num_q), String.valueOf(time * 60), time * 60 * 1000L);
                        } else if (topic.id.equals("391")) {
                            int num_q = n_questions_time_q[n_questions_time_q.length - 2];

                            int time = n_questions_time_t[n_questions_time_t.length - 2];

                            generateTest(String.valueOf(Test.MODE.SIMULACRE), String.valueOf(num_q), String.valueOf(time * 60), time * 60 * 1000L);
                        } else {

                            int num_q = n_questions[n_questions.length - 1];

                            int time = n_time[4];

                            generateTest(String.valueOf(Test.MODE.SIMULACRE), String.valueOf(num_q), String.valueOf(time * 60), (time * 60 * 1000L));
                        }
                    } else if (item.exam.equals("1")) {

                        // Exam topics offer only the first two play modes.
                        ArrayList<PlayMode> items = new ArrayList<>();
                        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(App.getContext());
                        ArrayPlayModesItems list_playModes = new Gson().fromJson(settings.getString("id_playModes", null), ArrayPlayModesItems.class);

                        items.addAll(list_playModes.getItems().subList(0, 2));

                        TestOptions testOptions = new TestOptions(1, getString(R.string.n_mode_title), getString(R.string.n_mode), true);

                        for (PlayMode pm : items) {
                            testOptions.addOption(new TestOptions.Option(pm.id, pm.title, pm.description, pm.icon));
                        }

                        openOptions(testOptions);

                    } else {
                        // Plain topics offer every stored mode. The options use the five-argument
                        // Option constructor (last argument true) and the TestOptions flag is
                        // false, unlike the other branches.
                        ArrayList<PlayMode> items = new ArrayList<>();
                        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(App.getContext());
                        ArrayPlayModesItems list_playModes = new Gson().fromJson(settings.getString("id_playModes", null), ArrayPlayModesItems.class);

                        items.addAll(list_playModes.getItems());

                        TestOptions testOptions = new TestOptions(1, getString(R.string.n_mode_title), getString(R.string.n_mode), false);

                        for (PlayMode pm : items) {
                            testOptions.addOption(new TestOptions.Option(pm.id, pm.title, pm.description, pm.icon, true));
                        }

                        openOptions(testOptions);
                    }
                } else {
                    // Non-simulation topics of modules 13, 43 and 82 offer the first five modes.
                    // Their later question step uses the combined questions-and-time screen.
                    ArrayList<PlayMode> items = new ArrayList<>();
                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(App.getContext());
                    ArrayPlayModesItems list_playModes = new Gson().fromJson(settings.getString("id_playModes", null), ArrayPlayModesItems.class);

                    items.addAll(list_playModes.getItems().subList(0, 5));

                    TestOptions testOptions = new TestOptions(1, getString(R.string.n_mode_title), getString(R.string.n_mode), true);

                    for (PlayMode pm : items) {
                        testOptions.addOption(new TestOptions.Option(pm.id, pm.title, pm.description, pm.icon));
                    }

                    openOptions(testOptions);
                }
            } else {
                // A simulation of 75 questions in 60 minutes, passed as "3600" and 3,600,000 ms.
                int num_q = n_questions[n_questions.length - 1];

                int time = n_time[4];

                generateTest(String.valueOf(Test.MODE.SIMULACRE), String.valueOf(num_q), String.valueOf(time * 60), (time * 60 * 1000L));
            }
        }
    }

    /**
     * Starts the floating options screen with the options plus the module and topic details it
     * displays. Every caller passes a type 1 mode screen, the only type that
     * WaitingForGamesOptionsLauncher acts on.
     */
    private void openOptions(TestOptions testOptions) {
        Intent intent = new Intent(getActivity(), TestOptionsFloatingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("test_options", testOptions);
        bundle.putInt("from", from);
        bundle.putString("module_id", String.valueOf(module.id));
        bundle.putString("module_title", module.title);
        bundle.putString("module_image", module.getImage());
        bundle.putString("topic_id", topic.id);
        bundle.putString("topic_title", topic.title);
        bundle.putString("topic_description", topic.description);
        intent.putExtras(bundle);
        WaitingForGamesOptionsLauncher.launch(intent);
    }


    /**
     * Gives this child fragment an exit animation that lasts as long as its parent's when the
     * parent is being removed.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {


        final Fragment parent = getParentFragment();

        // Keep this child visible while its parent fragment is being removed
        if (!enter && parent != null && parent.isRemoving()) {
            // An alpha animation from 1 to 1 changes nothing visible; it only keeps this child
            // drawn while the parent's exit runs.
            final Animation doNothingAnim = new AlphaAnimation(1, 1);
            doNothingAnim.setDuration(getNextAnimationDuration(parent, DEFAULT_CHILD_ANIMATION_DURATION));
            return doNothingAnim;
        } else {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
    }

    /**
     * Reads Fragment's private mNextAnim field by reflection and returns that animation's length.
     * No such field, no access, or a resource that fails to load (mNextAnim is 0 when none is set)
     * returns defValue, which is 500 ms from onCreateAnimation.
     */
    private static long getNextAnimationDuration(Fragment fragment, long defValue) {
        try {
            // Attempt to get the resource ID of the next animation that
            // will be applied to the given fragment.
            Field nextAnimField = Fragment.class.getDeclaredField("mNextAnim");
            nextAnimField.setAccessible(true);
            int nextAnimResource = nextAnimField.getInt(fragment);
            Animation nextAnim = AnimationUtils.loadAnimation(fragment.getActivity(), nextAnimResource);

            // ...and if it can be loaded, return that animation's duration
            return (nextAnim == null) ? defValue : nextAnim.getDuration();
        } catch (NoSuchFieldException | IllegalAccessException | Resources.NotFoundException ex) {
            Log.w(TAG, "Unable to load next animation from parent.", ex);
            return defValue;
        }
    }

    /**
     * Logs a directory tree depth first, each directory before its contents. f must be a readable
     * directory, because listFiles returns null otherwise.
     */
    public void printFiles(File f) {
        for (File f1 : f.listFiles()) {
            if (f1.isDirectory()) {
                Log.d(TAG, "Dir: " + f1.getAbsoluteFile());
                printFiles(f1);
            } else {
                Log.d(TAG, "File: " + f1.getAbsoluteFile());
            }
        }
    }

    /**
     * Shares the local file through the app's FileProvider authority with a read grant, so the
     * chosen viewer can read a file in app-specific storage. The chooser lets the user pick a
     * viewer each time.
     */
    private void openFile(Context context, File localFile, String type) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(context, "com.lorrolio.apps.iopos.igc.fileprovider", localFile), type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, null);
        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(chooser);
    }

    /**
     * Deletes the local copy. Only when the delete succeeds are the selected row and its adapter
     * entry, found by file name, switched back to not downloaded.
     */
    private void deleteDocument(File file) {
        if (file != null) {
            String name_aux = file.getName();

            if (file.delete()) {
                selected_extradoc.downloaded = false;
                setDocumentDeleted(name_aux);
            }
        }

    }

    /**
     * Maps DownloadManager's state for one id onto the documents adapter. Successful marks the row
     * downloaded; pending or running marks it downloading; failed, any other status, or no row
     * marks it deleted; paused leaves it unchanged. It is called right after enqueue and again
     * from the completion broadcast.
     */
    private void checkDownloadStatus(long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        // No row means DownloadManager has no record of the id, as after a cancelled download, and
        // the row is reset.
        if (cursor.moveToFirst()) {

            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            int reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));

            // text and text_aux exist only for the log line at the end.
            String text = "";
            String text_aux = "";

            switch (status) {
                case DownloadManager.STATUS_SUCCESSFUL:
                    setDocumentDownloaded(downloadId);
                    text = "STATUS_SUCCESSFUL";
                    text_aux = "";
                    break;
                case DownloadManager.STATUS_PAUSED:
                    text = "STATUS_PAUSED";
                    switch (reason) {
                        case DownloadManager.PAUSED_QUEUED_FOR_WIFI:
                            text_aux = "PAUSED_QUEUED_FOR_WIFI";
                            break;
                        case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
                            text_aux = "PAUSED_WAITING_FOR_NETWORK";
                            break;
                        case DownloadManager.PAUSED_WAITING_TO_RETRY:
                            text_aux = "PAUSED_WAITING_TO_RETRY";
                            break;
                        case DownloadManager.PAUSED_UNKNOWN:
                            text_aux = "PAUSED_UNKNOWN";
                            break;
                    }
                    break;
                case DownloadManager.STATUS_PENDING:
                    setDocumentDownloading(downloadId);
                    text = "STATUS_PENDING";
                    text_aux = "";
                    break;
                case DownloadManager.STATUS_RUNNING:
                    setDocumentDownloading(downloadId);
                    text = "STATUS_RUNNING";
                    text_aux = "";
                    break;
                case DownloadManager.STATUS_FAILED:
                    setDocumentDeleted(downloadId);
                    text = "STATUS_FAILED";
                    text_aux = "";

                    switch (reason) {
                        case DownloadManager.ERROR_CANNOT_RESUME:
                            text_aux = "ERROR_CANNOT_RESUME";
                            break;
                        case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                            text_aux = "ERROR_DEVICE_NOT_FOUND";
                            break;
                        case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                            text_aux = "ERROR_FILE_ALREADY_EXISTS";
                            break;
                        case DownloadManager.ERROR_FILE_ERROR:
                            text_aux = "ERROR_FILE_ERROR";
                            break;
                        case DownloadManager.ERROR_HTTP_DATA_ERROR:
                            text_aux = "ERROR_HTTP_DATA_ERROR";
                            break;
                        case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                            text_aux = "ERROR_INSUFFICIENT_SPACE";
                            break;
                        case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                            text_aux = "ERROR_TOO_MANY_REDIRECTS";
                            break;
                        case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
                            text_aux = "ERROR_UNHANDLED_HTTP_CODE";
                            break;
                        case DownloadManager.ERROR_UNKNOWN:
                            text_aux = "ERROR_UNKNOWN";
                            break;
                    }

                    break;
                default:
                    setDocumentDeleted(downloadId);
                    text = "DEFAULT CANCELLED";
                    text_aux = "";
                    break;
            }
            Log.e(TAG, text + " - " + text_aux);
        } else {
            Log.e(TAG, "NO IA RES");
            setDocumentDeleted(downloadId);
        }
        // The cursor is closed on both branches, since the close follows the if/else.
        cursor.close();
    }


    /**
     * These helpers act only while the documents adapter is showing. The adapter itself searches
     * for the row, by download id or by file name.
     */
    private void setDocumentDownloaded(long downloadId) {
        if (recyclerView.getAdapter() instanceof RVA_Documents) {
            ((RVA_Documents) recyclerView.getAdapter()).searchAndChangeToDownloaded(downloadId);
        }
    }

    private void setDocumentDownloading(long downloadId) {
        if (recyclerView.getAdapter() instanceof RVA_Documents) {
            ((RVA_Documents) recyclerView.getAdapter()).searchAndChangeToDownloading(downloadId);
        }
    }

    private void setDocumentDeleted(String filename) {
        if (recyclerView.getAdapter() instanceof RVA_Documents) {
            ((RVA_Documents) recyclerView.getAdapter()).searchAndChangeToDeleted(filename);
        }
    }

    private void setDocumentDeleted(long downloadId) {
        if (recyclerView.getAdapter() instanceof RVA_Documents) {
            ((RVA_Documents) recyclerView.getAdapter()).searchAndChangeToDeleted(downloadId);
        }
    }


    /**
     * Enqueues a DownloadManager request that saves under filename in the app's external Documents
     * directory, the path the list and openFile check. The enqueued id is kept on
     * selected_extradoc, so further taps show dialog 8520 and broadcasts can be matched to the
     * row.
     */
    private void downloadFile(Context context, String filename, String type, String url) {
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(filename);  // Shown as the title of the download notification.
        request.setMimeType(type);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The app-specific external directory needs no storage permission, since it belongs to the
        // app.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOCUMENTS, filename);
        // Starting download of file. This will return DownloadId for particular download enqueued.

        if (downloadManager != null) {
            selected_extradoc.downloadId = downloadManager.enqueue(request);
            // An immediate check usually finds the download pending, which marks the row
            // downloading.
            checkDownloadStatus(selected_extradoc.downloadId);
        }

    }


    /**
     * Fetches all modules and fills RVA_ModuleMenu with the subset for from; an empty subset shows
     * the empty state. SendModulesReady is posted on both outcomes.
     */
    private void getMenu(String auth_token, String push_token, int from) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            ArrayList<Module> modules = App.getXML().getModules(auth_token, push_token, LocaleHelper.getLanguage(App.getApplication()));
            // A null or empty list from the server is treated as failure.
            if (modules != null && modules.size() >= 1) {
                handler.post(() -> {
                    hideLoading();
                    if (recyclerView.getAdapter() != null) {
                        if (recyclerView.getAdapter() instanceof RVA_ModuleMenu) {


                            // Section 51 keeps modules with book 0 whose content contains neither
                            // "audio" nor "media". The test is contains, so content "audio_x" is
                            // left out here, and section 54 (equals) would not take it either.
                            if (from == 51) {

                                ArrayList<Module> filter;

                                // Streams need API 24 (N). Older devices use the loop, which
                                // builds the same list in the same order.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    filter = modules.stream()
                                            .filter(p -> p.book == 0 && (!p.content.contains("audio") && !p.content.contains("media")))
                                            .collect(Collectors.toCollection(ArrayList::new));
                                } else {
                                    filter = new ArrayList<>();

                                    for (Module m : modules) {
                                        if (m.book == 0 && !m.content.contains("audio") && !m.content.contains("media")) {
                                            filter.add(m);
                                        }
                                    }
                                }

                                ((RVA_ModuleMenu) recyclerView.getAdapter()).update(filter);
                                if (filter.size() < 1) {
                                    showEmpty();
                                }

                            } else if (from == 52) {

                                // Section 52 keeps modules with book equal to 1.
                                ArrayList<Module> filter;

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    filter = modules.stream()
                                            .filter(p -> p.book == 1)
                                            .collect(Collectors.toCollection(ArrayList::new));
                                } else {
                                    filter = new ArrayList<>();

                                    for (Module m : modules) {
                                        if (m.book == 1) {
                                            filter.add(m);
                                        }
                                    }
                                }

                                ((RVA_ModuleMenu) recyclerView.getAdapter()).update(filter);
                                if (filter.size() < 1) {
                                    showEmpty();
                                }
                            } else if (from == 54) {
                                // Section 54 keeps modules whose content is exactly "audio" and
                                // whose audiobook is 0.
                                ArrayList<Module> filter;

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    filter = modules.stream()
                                            .filter(p -> p.content.equals("audio") && p.audiobook == 0)
                                            .collect(Collectors.toCollection(ArrayList::new));
                                } else {
                                    filter = new ArrayList<>();

                                    for (Module m : modules) {
                                        if (m.content.equals("audio") && m.audiobook == 0) {
                                            filter.add(m);
                                        }
                                    }
                                }

                                ((RVA_ModuleMenu) recyclerView.getAdapter()).update(filter);
                                if (filter.size() < 1) {
                                    showEmpty();
                                }
                            } else if (from == 55) {

                                // Section 55 keeps modules whose content is exactly "media".
                                ArrayList<Module> filter;

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    filter = modules.stream()
                                            .filter(p -> p.content.equals("media"))
                                            .collect(Collectors.toCollection(ArrayList::new));
                                } else {
                                    filter = new ArrayList<>();

                                    for (Module m : modules) {
                                        if (m.content.equals("media")) {
                                            filter.add(m);
                                        }
                                    }
                                }

                                ((RVA_ModuleMenu) recyclerView.getAdapter()).update(filter);
                                if (filter.size() < 1) {
                                    showEmpty();
                                }
                            } else {

                                // Sections 1 and 53 both land here and keep modules with audiobook
                                // 1.
                                ArrayList<Module> filter;

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    filter = modules.stream()
                                            .filter(p -> p.audiobook == 1)
                                            .collect(Collectors.toCollection(ArrayList::new));
                                } else {
                                    filter = new ArrayList<>();

                                    for (Module m : modules) {
                                        if (m.audiobook == 1) {
                                            filter.add(m);
                                        }
                                    }
                                }

                                ((RVA_ModuleMenu) recyclerView.getAdapter()).update(filter);
                                if (filter.size() < 1) {
                                    showEmpty();
                                }
                            }
                        }
                    }
                    // Posted after the update on the success path as well as on failure, so
                    // listeners are told the fetch has ended either way.
                    EventBus.getDefault().post(new Utils.SendModulesReady());
                });
            } else {
                handler.post(() -> {
                    hideLoading();
                    showEmpty();

                    EventBus.getDefault().post(new Utils.SendModulesReady());
                });
            }
        });
    }


    /**
     * Single-method test used by filter; a lambda fits it.
     */
    public interface IPredicate<T> {
        boolean apply(T type);
    }

    /**
     * Returns a new list holding the elements the predicate accepts, in their original order;
     * target itself is not changed.
     */
    public static <T> Collection<T> filter(ArrayList<T> target, IPredicate<T> predicate) {
        Collection<T> result = new ArrayList<T>();
        for (T element : target) {
            if (predicate.apply(element)) {
                result.add(element);
            }
        }
        return result;
    }


    /**
     * Section 6: keeps enabled modules whose id is not 10, 11 or 12. Modules with ids 3 (enabled),
     * 10 (enabled) and 5 (disabled) leave only module 3.
     */
    private void getModules(String auth_token, String push_token, int from) {
        ExecutorService executor = Executors.newSingleThreadExecutor();

        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(() -> {

            ArrayList<Module> modules_aux = App.getXML().getModules(auth_token, push_token, LocaleHelper.getLanguage(App.getApplication()));

            if (modules_aux != null && modules_aux.size() >= 1) {
                handler.post(() -> {
                    hideLoading();
                    ArrayList<Module> modules = new ArrayList<>();

                    if (modules_aux.size() > 0) {

                        for (Module mod : modules_aux) {
                            Log.e("MODULE", mod.toString());

                            // Both the id and the enabled flag have to pass.
                            if (mod.id != 10 && mod.id != 11 && mod.id != 12 && mod.enabled == 1) {
                                modules.add(mod);
                            }
                        }

                        if (recyclerView.getAdapter() != null) {
                            if (recyclerView.getAdapter() instanceof RVA_Modules) {

                                ((RVA_Modules) recyclerView.getAdapter()).update(modules);

                            }
                        }
                        // No enabled module: the empty state.
                        if (modules.isEmpty()) {
                            showEmpty();
                        }
                    } else {
                        hideLoading();
                        showEmpty();
                    }
                });
            } else {
                handler.post(() -> {
                    hideLoading();
                    showEmpty();
                    EventBus.getDefault().post(new Utils.SendModulesReady());
                });
            }
        });
    }

    /**
     * Section 7. Like the other server loaders, it makes a blocking call on an executor. Then, on
     * the main thread, it either updates the adapter or, for a null or empty result, shows the
     * empty state.
     */
    private void getPayments(String auth_token, String push_token) {
        ExecutorService executor = Executors.newSingleThreadExecutor();

        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(() -> {

            ArrayList<Payment> payments_aux = App.getXML().getPayments(auth_token, push_token, LocaleHelper.getLanguage(App.getApplication()));

            if (payments_aux != null && payments_aux.size() > 0) {
                handler.post(() -> {
                    hideLoading();
                    if (recyclerView.getAdapter() != null) {
                        if (recyclerView.getAdapter() instanceof RVA_Payments) {
                            ((RVA_Payments) recyclerView.getAdapter()).update(payments_aux);
                        }
                    }
                });
            } else {
                handler.post(() -> {
                    hideLoading();
                    showEmpty();
                });
            }

        });
    }

    /**
     * Section 2, following the same pattern with RVA_News.
     */
    private void getNews(String auth_token, String push_token) {
        ExecutorService executor = Executors.newSingleThreadExecutor();

        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(() -> {

            ArrayList<New> news_aux = App.getXML().getNews(auth_token, push_token, LocaleHelper.getLanguage(App.getApplication()));

            if (news_aux != null && news_aux.size() > 0) {
                handler.post(() -> {
                    hideLoading();
                    if (recyclerView.getAdapter() != null) {
                        if (recyclerView.getAdapter() instanceof RVA_News) {
                            ((RVA_News) recyclerView.getAdapter()).update(news_aux);
                        }
                    }
                });
            } else {
                handler.post(() -> {
                    hideLoading();
                    showEmpty();
                });
            }

        });
    }

    /**
     * Section 23, following the same pattern with RVA_Pushs.
     */
    private void getPushs(String auth_token, String push_token) {
        ExecutorService executor = Executors.newSingleThreadExecutor();

        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(() -> {

            ArrayList<Push> pushs_aux = App.getXML().getPushs(auth_token, push_token, LocaleHelper.getLanguage(App.getApplication()));

            if (pushs_aux != null && pushs_aux.size() > 0) {
                handler.post(() -> {
                    hideLoading();
                    if (recyclerView.getAdapter() != null) {
                        if (recyclerView.getAdapter() instanceof RVA_Pushs) {
                            ((RVA_Pushs) recyclerView.getAdapter()).update(pushs_aux);
                        }
                    }
                });
            } else {
                handler.post(() -> {
                    hideLoading();
                    showEmpty();
                });
            }

        });
    }

    /**
     * Section 3: the user's past tests. Reloads also come from the MessageRenewHistorical event.
     */
    private void getHistorical(String auth_token, String push_token) {
        Log.e(TAG, "getHistorical");
        ExecutorService executor = Executors.newSingleThreadExecutor();

        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(() -> {

            ArrayList<Test> tests_aux = App.getXML().getTests(auth_token, push_token, LocaleHelper.getLanguage(App.getApplication()));

            if (tests_aux != null && tests_aux.size() > 0) {
                handler.post(() -> {
                    hideLoading();
                    if (recyclerView.getAdapter() != null) {
                        if (recyclerView.getAdapter() instanceof RVA_Historico) {
                            ((RVA_Historico) recyclerView.getAdapter()).update(tests_aux);
                        }
                    }
                });
            } else {
                handler.post(() -> {
                    hideLoading();
                    showEmpty();
                });
            }

        });
    }

    /**
     * Section 4: rankings for position, sent as the module, and for the filter interval from
     * dialog 40. Both are sent as strings, such as "0" and "2".
     */
    private void getClassification(String auth_token, String push_token) {
        ExecutorService executor = Executors.newSingleThreadExecutor();

        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(() -> {

            ArrayList<UserClassification> classification_aux = App.getXML().getClassificationByModuleInterval(String.valueOf(position), String.valueOf(interval), auth_token, push_token, LocaleHelper.getLanguage(App.getApplication()));

            if (classification_aux != null && classification_aux.size() > 0) {
                handler.post(() -> {
                    hideLoading();
                    if (recyclerView.getAdapter() != null) {
                        if (recyclerView.getAdapter() instanceof RVA_Classification) {
                            ((RVA_Classification) recyclerView.getAdapter()).update(classification_aux);
                        }
                    }
                });
            } else {
                handler.post(() -> {
                    hideLoading();
                    showEmpty();
                });
            }

        });
    }


    /**
     * Sections 57 and 59 both use this friends list.
     */
    private void getFriends(String auth_token, String push_token) {
        ExecutorService executor = Executors.newSingleThreadExecutor();

        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(() -> {

            ArrayList<UserFriend> friends_aux = App.getXML().getFriends(auth_token, push_token, LocaleHelper.getLanguage(App.getApplication()));

            if (friends_aux != null && friends_aux.size() > 0) {
                handler.post(() -> {
                    hideLoading();
                    if (recyclerView.getAdapter() != null) {
                        if (recyclerView.getAdapter() instanceof RVA_Friends) {
                            ((RVA_Friends) recyclerView.getAdapter()).update(friends_aux);
                        }
                    }
                });
            } else {
                handler.post(() -> {
                    hideLoading();
                    showEmpty();
                });
            }

        });
    }

    /**
     * Section 58. The count is posted before the list is updated, and it is posted even on
     * failure, where it is 0.
     */
    private void getFriendshipRequests(String auth_token, String push_token) {
        ExecutorService executor = Executors.newSingleThreadExecutor();

        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(() -> {

            ArrayList<UserFriendRequest> requests_aux = App.getXML().getFriendshipRequests(auth_token, push_token, LocaleHelper.getLanguage(App.getApplication()));
            // The friends tab shows the count on its requests badge.
            handler.post(() -> EventBus.getDefault().post(new Utils.MessageCountFriendRequest(requests_aux != null ? requests_aux.size() : 0)));

            if (requests_aux != null && requests_aux.size() > 0) {
                handler.post(() -> {
                    hideLoading();
                    if (recyclerView.getAdapter() != null) {
                        if (recyclerView.getAdapter() instanceof RVA_FriendsRequests) {
                            ((RVA_FriendsRequests) recyclerView.getAdapter()).update(requests_aux);
                        }
                    }
                });
            } else {
                handler.post(() -> {
                    hideLoading();
                    showEmpty();
                });
            }

        });
    }

    /**
     * Server search from the section 57 search field. It uses the progress dialog instead of the
     * list's loading state. Results replace the list; no results leave the list as it was.
     */
    private void searchNewFriendships(String query, String auth_token, String push_token) {
        ExecutorService executor = Executors.newSingleThreadExecutor();

        Handler handler = new Handler(Looper.getMainLooper());


        showProgressDialog(R.string.loading);

        executor.execute(() -> {

            ArrayList<UserFriend> friends_aux = App.getXML().searchNewFriendships(query, auth_token, push_token, LocaleHelper.getLanguage(App.getApplication()));

            if (friends_aux != null && friends_aux.size() > 0) {
                handler.post(() -> {
                    hideProgressDialog();
                    for (UserFriend u : friends_aux) {
                        Log.e(TAG, u.alias);
                    }
                    if (recyclerView.getAdapter() != null) {
                        if (recyclerView.getAdapter() instanceof RVA_Friends) {
                            ((RVA_Friends) recyclerView.getAdapter()).clear();
                            ((RVA_Friends) recyclerView.getAdapter()).update(friends_aux);
                        }
                    }
                });
            } else {
                handler.post(() -> {
                    hideProgressDialog();
                });
            }

        });
    }

    /**
     * Section 24: topics of module.identifier, so module must be non-null.
     */
    private void getTopics(String auth_token, String push_token) {
        ExecutorService executor = Executors.newSingleThreadExecutor();

        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(() -> {

            ArrayList<Topic> topics = App.getXML().getTopics(module.identifier, auth_token, push_token, LocaleHelper.getLanguage(App.getApplication()));

            if (topics != null && topics.size() > 0) {
                handler.post(() -> {
                    hideLoading();
                    if (recyclerView.getAdapter() != null) {
                        if (recyclerView.getAdapter() instanceof RVA_Topics) {
                            ((RVA_Topics) recyclerView.getAdapter()).update(topics);
                        }
                    }
                });
            } else {
                handler.post(() -> {
                    hideLoading();
                    showEmpty();
                });
            }

        });

    }

    /**
     * Section 25 counterpart, through getTopicsPre.
     */
    private void getTopicsPre(String auth_token, String push_token) {
        ExecutorService executor = Executors.newSingleThreadExecutor();

        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(() -> {

            ArrayList<Topic> topics = App.getXML().getTopicsPre(module.identifier, auth_token, push_token, LocaleHelper.getLanguage(App.getApplication()));

            if (topics != null && topics.size() > 0) {
                handler.post(() -> {
                    hideLoading();
                    if (recyclerView.getAdapter() != null) {
                        if (recyclerView.getAdapter() instanceof RVA_Topics) {
                            ((RVA_Topics) recyclerView.getAdapter()).update(topics);
                        }
                    }
                });
            } else {
                handler.post(() -> {
                    hideLoading();
                    showEmpty();
                });
            }

        });

    }

    /**
     * Section 33: media of module.id. 600 ms after the adapter update, and only while attached,
     * the whole list goes to the player: to MusicService when the first item is audio, otherwise
     * as a SendAllVideos event. The first item alone decides the type.
     */
    private void getMedias(String auth_token, String push_token) {
        ExecutorService executor = Executors.newSingleThreadExecutor();

        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(() -> {

            ArrayList<MyMedia> medias = App.getXML().getMedias(String.valueOf(module.id), auth_token, push_token, LocaleHelper.getLanguage(App.getApplication()));

            if (medias != null && medias.size() > 0) {
                handler.post(() -> {
                    hideLoading();
                    if (recyclerView.getAdapter() != null) {
                        if (recyclerView.getAdapter() instanceof RVA_Medias) {
                            ((RVA_Medias) recyclerView.getAdapter()).update(medias);

                            new Handler().postDelayed(() -> {
                                if (getActivity() != null) {
                                    if (medias.size() > 0) {
                                        if (medias.get(0).type.equals("audio")) {
                                            Log.e(TAG, "TRAKS: " + medias.size());
                                            Intent startIntent = new Intent(getActivity(), MusicService.class);

                                            Bundle bundle = new Bundle();
                                            bundle.putString("identifier", module.identifier);
                                            bundle.putString("cover", module.getImage());
                                            bundle.putSerializable("items", new ArrayMediaItems(medias));

                                            startIntent.putExtras(bundle);

                                            // From API 26 (O), background service starts are
                                            // restricted, so startForegroundService is used there;
                                            // the started service then has to call
                                            // startForeground.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                getActivity().startForegroundService(startIntent);
                                            } else {
                                                getActivity().startService(startIntent);
                                            }
                                        } else {
                                            EventBus.getDefault().post(new Utils.SendAllVideos(new ArrayMediaItems(medias)));
                                        }
                                    }
                                }
                            }, 600);
                        }
                    }
                });
            } else {
                handler.post(() -> {
                    hideLoading();
                    showEmpty();
                });
            }

        });

    }

    /**
     * Section 34 counterpart, through getMediasPre, with the same hand-off to the player.
     */
    private void getMediasPre(String auth_token, String push_token) {
        ExecutorService executor = Executors.newSingleThreadExecutor();

        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(() -> {

            ArrayList<MyMedia> medias = App.getXML().getMediasPre(String.valueOf(module.id), auth_token, push_token, LocaleHelper.getLanguage(App.getApplication()));

            if (medias != null && medias.size() > 0) {
                handler.post(() -> {
                    hideLoading();
                    if (recyclerView.getAdapter() != null) {
                        if (recyclerView.getAdapter() instanceof RVA_Medias) {
                            ((RVA_Medias) recyclerView.getAdapter()).update(medias);

                            new Handler().postDelayed(() -> {
                                if (getActivity() != null) {
                                    if (medias.size() > 0) {
                                        if (medias.get(0).type.equals("audio")) {
                                            Log.e(TAG, "TRAKS: " + medias.size());
                                            Intent startIntent = new Intent(getActivity(), MusicService.class);

                                            Bundle bundle = new Bundle();
                                            bundle.putString("identifier", module.identifier);
                                            bundle.putString("cover", module.getImage());
                                            bundle.putSerializable("items", new ArrayMediaItems(medias));

                                            startIntent.putExtras(bundle);

                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                getActivity().startForegroundService(startIntent);
                                            } else {
                                                getActivity().startService(startIntent);
                                            }
                                        } else {
                                            EventBus.getDefault().post(new Utils.SendAllVideos(new ArrayMediaItems(medias)));
                                        }
                                    }
                                }
                            }, 600);
                        }
                    }
                });
            } else {
                handler.post(() -> {
                    hideLoading();
                    showEmpty();
                });
            }
        });

    }

    /**
     * Shows the empty state with a random picture and a text chosen by section.
     */
    public void showEmpty() {
        // A load that ends after the user left this list (another section replaced it) has no view to show.
        if (!isAdded()) {
            return;
        }

        Animation startAnimation = AnimationUtils.loadAnimation(App.getContext(), R.anim.enter_from_left_fade);
        Animation startAnimationText = AnimationUtils.loadAnimation(App.getContext(), R.anim.enter_from_bottom_fade);

        RequestOptions opts = new RequestOptions();

        try {
            // A random picture loads with a 500 ms cross-fade. A Glide failure is only logged and
            // the rest still runs.
            Glide.with(this).load(PEOPLE[new Random().nextInt(PEOPLE.length)]).transition(DrawableTransitionOptions.withCrossFade(500)).apply(opts).into(people_icon);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        // Raised one step above the text container so the picture draws over it while both
        // animate.
        people_icon.setZ(content_text_empty.getZ() + 1);

        people_icon.startAnimation(startAnimation);
        content_text_empty.startAnimation(startAnimationText);

        // Module-related and reference sections, and sections 57 and 58, use no_modules; the other
        // sections have their own string.
        if (from == 6 || from == 7 || from == 1 || from == 51 || from == 52 || from == 53 || from == 54 || from == 55) {
            empty_text.setText(getText(R.string.no_modules));
        } else if (from == 2) {
            empty_text.setText(getText(R.string.no_news));
        } else if (from == 3) {
            empty_text.setText(getText(R.string.no_historical));
        } else if (from == 4) {
            empty_text.setText(getText(R.string.no_rank));
        } else if (from == 23) {
            empty_text.setText(getText(R.string.no_pushs));
        } else if (from == 24 || from == 25) {
            empty_text.setText(getText(R.string.no_topics));
        } else if (from == 26 || from == 27 || from == 28 || from == 29 || from == 30 || from == 35) {
            empty_text.setText(getText(R.string.no_modules));
        } else if (from == 34 || from == 33) { //Gestion de medias
            empty_text.setText(getText(R.string.no_medias));
        } else if (from == 57 || from == 58) {
            empty_text.setText(getText(R.string.no_modules));
        }

        empty_content.setVisibility(View.VISIBLE);
    }

    private void hideEmpty() {
        empty_content.setVisibility(View.GONE);
    }

    /**
     * Reuses the dialog while it exists and only swaps the message, so repeated calls do not stack
     * dialogs.
     */
    public void showProgressDialog(int message) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.setMessage(getString(message));
        mProgressDialog.show();
    }

    /**
     * Only a showing dialog is closed. After dismiss the field is nulled, so the next show builds
     * a new dialog, and immersive mode is restored.
     */
    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.hide();
            mProgressDialog.dismiss();
            mProgressDialog = null;
            EventBus.getDefault().post(new Utils.MessageEventImmersive());
        }
    }

    /**
     * Module menus (1 and 51 to 55) show a progress bar; all other sections show a shimmer
     * placeholder.
     */
    public void showLoading() {

        loading = true;

        if (from == 1 || from == 51 || from == 52 || from == 53 || from == 54 || from == 55) {
            progressBar.setVisibility(View.VISIBLE);
            shimmerContainer.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            shimmerContainer.setVisibility(View.VISIBLE);
            shimmerContainer.startShimmer();
        }
    }


    /**
     * Hides both indicators, whichever was used, so any path may call it, even twice.
     */
    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
        shimmerContainer.stopShimmer();
        shimmerContainer.setVisibility(View.GONE);
        loading = false;
    }


    /**
     * Points every listener at this fragment; onCreateView passes them on to the adapters.
     */
    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        mListener_docs = this;
        mListener_siglas = this;
        mListener_terms = this;
        mListener_sizes = this;
        mListener_weights = this;
        mListener_codes = this;
        mListener_menu = this;
        mListener_topics = this;
        mListener_medias = this;
        mListener_news = this;
        mListener_pushs = this;
        mListener_modules = this;
        mListener_payments = this;
        mListener_historico = this;
        mListener_clasificaciones = this;
        mListener_friends = this;
        mListener_friends_requests = this;

    }

    /**
     * Clears every listener. The documents branch of getData checks mListener_docs before listing.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        mListener_docs = null;
        mListener_siglas = null;
        mListener_sizes = null;
        mListener_weights = null;
        mListener_terms = null;
        mListener_codes = null;
        mListener_menu = null;
        mListener_topics = null;
        mListener_medias = null;
        mListener_news = null;
        mListener_pushs = null;
        mListener_modules = null;
        mListener_payments = null;
        mListener_historico = null;
        mListener_clasificaciones = null;
        mListener_friends = null;
        mListener_friends_requests = null;

    }

    /**
     * Section only: module, topic and position stay unset.
     */
    public static FRAG_LIST newInstance(int section_number) {
        FRAG_LIST fragment = new FRAG_LIST();
        Bundle args = new Bundle();
        args.putInt("from", section_number);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Section plus a ResultFriendEvent stored under "friend".
     */
    public static FRAG_LIST newInstance(int section_number, ResultFriendEvent rfe) {
        FRAG_LIST fragment = new FRAG_LIST();
        Bundle args = new Bundle();
        args.putInt("from", section_number);
        args.putSerializable("friend", rfe);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Section plus position, which getClassification sends as the module.
     */
    public static FRAG_LIST newInstance(int section_number, int position) {
        FRAG_LIST fragment = new FRAG_LIST();
        Bundle args = new Bundle();
        args.putInt("from", section_number);
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Section plus module, which the topic and media sections need.
     */
    public static FRAG_LIST newInstance(int section_number, Module med) {
        FRAG_LIST fragment = new FRAG_LIST();
        Bundle args = new Bundle();
        args.putInt("from", section_number);
        args.putSerializable("module", med);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Section, module and topic.
     */
    public static FRAG_LIST newInstance(int section_number, Module med, Topic topic) {
        FRAG_LIST fragment = new FRAG_LIST();
        Bundle args = new Bundle();
        args.putInt("from", section_number);
        args.putSerializable("module", med);
        args.putSerializable("topic", topic);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Asks the server for a new copy of a past test and starts it with the old module, topic and
     * play-mode details. Setting wantToRepeat routes its end through WaitingForSendTestLauncher.
     */
    private void repeatTest(Test aux_test) {

        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            FirebaseAuth.getInstance().getCurrentUser().getIdToken(true)
                    .addOnSuccessListener(result -> {
                        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(push_token -> {

                            showProgressDialog(R.string.loading_test);

                            ExecutorService executor = Executors.newSingleThreadExecutor();

                            Handler handler = new Handler(Looper.getMainLooper());

                            executor.execute(() -> {

                                final String total_time = aux_test.total_time;
                                // Converts seconds to whole minutes and back to milliseconds:
                                // "1500" gives 25 minutes and 1,500,000 ms, while "90" gives 1
                                // minute and 60,000 ms, dropping the extra 30 seconds.
                                final long millis_until_finished = ((Integer.parseInt(total_time) / 60) * 60 * 1000L);

                                Test mTest = App.getXML().repeatTest(String.valueOf(aux_test.id), LocaleHelper.getLanguage(App.getContext()), result.getToken(), push_token);
                                if (mTest != null) {


                                    handler.post(() -> {
                                        hideProgressDialog();

                                        // Marks the copy so startTest sends it through
                                        // WaitingForSendTestLauncher.
                                        mTest.wantToRepeat = true;

                                        mTest.module_id = aux_test.module_id;
                                        mTest.module_title = aux_test.module_title;
                                        mTest.module_image = aux_test.module_image;

                                        mTest.topic_id = aux_test.topic_id;
                                        mTest.topic_title = aux_test.topic_title;
                                        mTest.topic_description = aux_test.topic_description;

                                        mTest.playmode_text = aux_test.playmode_text;
                                        mTest.playmode_id = aux_test.playmode_id;

                                        // The count is the number of questions actually returned,
                                        // which checkBeforeStartTest checks next.
                                        mTest.number_of_questions = String.valueOf(mTest.getQuestions().size());
                                        mTest.total_time = total_time;
                                        mTest.setMillisUntilFinished(millis_until_finished);

                                        checkBeforeStartTest(mTest);

                                    });

                                } else {
                                    handler.post(() -> {
                                        hideProgressDialog();
                                    });

                                }


                            });

                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                hideProgressDialog();
                            }
                        });
                    });
        } else {
            hideProgressDialog();
        }
    }


    /**
     * total_time is the limit in seconds as text and millis_until_finished the same limit in ms;
     * callers derive both from one minute value. topic and module must be set.
     */
    private void generateTest(String mode, String num_q, String total_time, Long millis_until_finished) {

        // Needs a signed-in user; otherwise only the progress dialog is hidden.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            FirebaseAuth.getInstance().getCurrentUser().getIdToken(true)
                    .addOnSuccessListener(result -> {
                        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(push_token -> {

                            showProgressDialog(R.string.loading_test);

                            ExecutorService executor = Executors.newSingleThreadExecutor();

                            Handler handler = new Handler(Looper.getMainLooper());

                            executor.execute(() -> {

                                // The server builds the test from topic.id, the mode and the
                                // requested count. A null result only closes the progress dialog.
                                Test mTest = App.getXML().generateTest(String.valueOf(topic.id), mode, num_q, LocaleHelper.getLanguage(App.getContext()), result.getToken(), push_token);

                                if (mTest != null) {
                                    handler.post(() -> {
                                        hideProgressDialog();

                                        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(App.getContext());

                                        ArrayList<PlayMode> items = new ArrayList<>();


                                        // The play-mode title is looked up by id in the stored
                                        // id_playModes list. Without a match, playmode_text keeps
                                        // whatever the server set.
                                        ArrayPlayModesItems list_playModes = new Gson().fromJson(settings.getString("id_playModes", null), ArrayPlayModesItems.class);

                                        items.addAll(list_playModes.getItems());

                                        for (PlayMode pm : items) {
                                            if (pm.id.equals(mode)) {
                                                mTest.playmode_text = pm.title;
                                                break;
                                            }
                                        }

                                        mTest.module_id = String.valueOf(module.id);
                                        mTest.module_title = module.title;
                                        mTest.module_image = module.getImage();

                                        mTest.topic_id = topic.id;
                                        mTest.topic_title = topic.title;
                                        mTest.topic_description = topic.description;

                                        mTest.playmode_id = mode;

                                        // If 75 questions were requested but 8 returned, this
                                        // gives "8", and checkBeforeStartTest then asks through
                                        // dialog 601.
                                        mTest.number_of_questions = String.valueOf(mTest.getQuestions().size());
                                        mTest.total_time = total_time;
                                        mTest.setMillisUntilFinished(millis_until_finished);

                                        checkBeforeStartTest(mTest);

                                    });

                                } else {
                                    handler.post(() -> {
                                        hideProgressDialog();
                                    });

                                }


                            });

                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                hideProgressDialog();
                            }
                        });
                    });
        } else {
            hideProgressDialog();
        }
    }

    /**
     * Like generateTest, but it always asks the server for topic id 811 while labelling the test
     * with the current module and topic, and it does not look up playmode_text.
     */
    private void generateTestG(String mode, String num_q, String total_time, Long millis_until_finished) {

        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            FirebaseAuth.getInstance().getCurrentUser().getIdToken(true)
                    .addOnSuccessListener(result -> {
                        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(push_token -> {

                            showProgressDialog(R.string.loading_test);

                            ExecutorService executor = Executors.newSingleThreadExecutor();

                            Handler handler = new Handler(Looper.getMainLooper());

                            executor.execute(() -> {

                                Test mTest = App.getXML().generateTest(String.valueOf(811), mode, num_q, LocaleHelper.getLanguage(App.getContext()), result.getToken(), push_token);

                                if (mTest != null) {
                                    handler.post(() -> {
                                        hideProgressDialog();

                                        mTest.module_id = String.valueOf(module.id);
                                        mTest.module_title = module.title;
                                        mTest.module_image = module.getImage();

                                        mTest.topic_id = topic.id;
                                        mTest.topic_title = topic.title;
                                        mTest.topic_description = topic.description;

                                        mTest.playmode_id = mode;

                                        mTest.number_of_questions = String.valueOf(mTest.getQuestions().size());
                                        mTest.total_time = total_time;
                                        mTest.setMillisUntilFinished(millis_until_finished);

                                        checkBeforeStartTest(mTest);

                                    });

                                } else {
                                    handler.post(() -> {
                                        hideProgressDialog();
                                    });

                                }


                            });

                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                hideProgressDialog();
                            }
                        });
                    });
        } else {
            hideProgressDialog();
        }
    }


    /**
     * Registers every activity-result callback. Each one ignores a null result, any result code
     * other than RESULT_OK, and missing data or extras.
     */
    public void createLaunchers() {


        WaitingFriendEvent = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result != null) {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Intent data = result.getData();
                            if (data != null) {
                                if (data.getExtras() != null) {

                                    // The friend screen returns its chosen action under "result";
                                    // it is kept in actual_rfe for makeFriendAction.
                                    ResultFriendEvent rfe = (ResultFriendEvent) data.getExtras().getSerializable("result");

                                    Log.e(TAG, "RECIBIMOS RESULTADO " + rfe.toString());

                                    actual_rfe = rfe;

                                    // Results can arrive before onResume sets DATA.isVisible, and
                                    // showMyDialog would then only record the id. The 250 ms delay
                                    // gives the fragment time to resume.
                                    new Handler().postDelayed(() -> {
                                        // CONNECT, CANCEL, ACCEPT, DECLINE and DELETE ask for
                                        // confirmation through dialogs 9001 to 9005, each naming
                                        // the other user's alias. HISTORY loads that user's data
                                        // and opens the profile.
                                        switch (rfe.getResult()) {
                                            case ResultFriendEvent.CONNECT:
                                                showMyDialog(9001, getText(R.string.alert_friend_connect_title).toString(), String.format(Locale.getDefault(), getText(R.string.alert_friend_connect_text).toString(), rfe.getUser_alias()), false, null, getText(R.string.alert_friend_connect_ok).toString(), getText(R.string.alert_friend_connect_ko).toString());
                                                break;
                                            case ResultFriendEvent.CANCEL:
                                                showMyDialog(9002, getText(R.string.alert_friend_cancel_title).toString(), String.format(Locale.getDefault(), getText(R.string.alert_friend_cancel_text).toString(), rfe.getUser_alias()), false, null, getText(R.string.alert_friend_cancel_ok).toString(), getText(R.string.alert_friend_cancel_ko).toString());
                                                break;
                                            case ResultFriendEvent.ACCEPT:
                                                showMyDialog(9003, getText(R.string.alert_friend_accept_title).toString(), String.format(Locale.getDefault(), getText(R.string.alert_friend_accept_text).toString(), rfe.getUser_alias()), false, null, getText(R.string.alert_friend_accept_ok).toString(), getText(R.string.alert_friend_accept_ko).toString());
                                                break;
                                            case ResultFriendEvent.DECLINE:
                                                showMyDialog(9004, getText(R.string.alert_friend_decline_title).toString(), String.format(Locale.getDefault(), getText(R.string.alert_friend_decline_text).toString(), rfe.getUser_alias()), false, null, getText(R.string.alert_friend_decline_ok).toString(), getText(R.string.alert_friend_decline_ko).toString());
                                                break;
                                            case ResultFriendEvent.DELETE:
                                                showMyDialog(9005, getText(R.string.alert_friend_delete_title).toString(), String.format(Locale.getDefault(), getText(R.string.alert_friend_delete_text).toString(), rfe.getUser_alias()), false, null, getText(R.string.alert_friend_delete_ok).toString(), getText(R.string.alert_friend_delete_ko).toString());
                                                break;
                                            case ResultFriendEvent.HISTORY:

                                                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                                                    FirebaseAuth.getInstance().getCurrentUser().getIdToken(true)
                                                            .addOnSuccessListener(result_ida -> {
                                                                FirebaseMessaging.getInstance().getToken().addOnSuccessListener(push_token -> {

                                                                    showProgressDialog(R.string.loading);

                                                                    ExecutorService executor = Executors.newSingleThreadExecutor();

                                                                    Handler handler = new Handler(Looper.getMainLooper());

                                                                    executor.execute(() -> {

                                                                        // Friend data is fetched off the main thread; a null
                                                                        // result only closes the progress dialog.
                                                                        UserFriendInfo userFriendData = App.getXML().getFriendHistorical(rfe.getUser_id(), result_ida.getToken(), push_token, LocaleHelper.getLanguage(App.getContext()));

                                                                        if (userFriendData != null) {

                                                                            handler.post(() -> {
                                                                                hideProgressDialog();

                                                                                Bundle bundle = new Bundle();
                                                                                bundle.putSerializable("friend_info", userFriendData);

                                                                                if (getActivity() != null) {
                                                                                    // The profile hands a card's chosen action back here.
                                                                                    Intent i = new Intent(getActivity(), CollapsingFriendActivity.class);
                                                                                    i.putExtras(bundle);
                                                                                    WaitingFriendEvent.launch(i);
                                                                                }
                                                                            });

                                                                        } else {
                                                                            handler.post(() -> {
                                                                                hideProgressDialog();
                                                                            });

                                                                        }


                                                                    });


                                                                }).addOnFailureListener(new OnFailureListener() {
                                                                    @Override
                                                                    public void onFailure(@NonNull Exception e) {
                                                                        hideProgressDialog();
                                                                    }
                                                                });

                                                            }).addOnFailureListener(new OnFailureListener() {
                                                                @Override
                                                                public void onFailure(@NonNull Exception e) {
                                                                    hideProgressDialog();
                                                                }
                                                            });

                                                } else {
                                                    hideProgressDialog();
                                                }

                                                break;
                                        }
                                    }, 250);

                                }
                            }
                        }
                    }
                }

        );


        // Corrections screen: RESULT_OK with a test starts a repeat of that test.
        RepeatTestLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result != null) {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Intent data = result.getData();
                            if (data != null) {
                                if (data.getExtras() != null) {
                                    repeatTest((Test) data.getExtras().getSerializable("test"));
                                }
                            }
                        }
                    }
                }
        );

        // Payment page: the result is only logged.
        OpenPaymentResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> Log.e(TAG, result.toString())
        );


        // A topic or test screen returned a finished test. It is wrapped as a PENDING_SETTEST,
        // then every entry in the pending_setTest book is sent, each with its own token requests
        // and progress dialog.
        WaitingForSendTestLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result != null) {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Intent data = result.getData();
                            if (data != null) {
                                if (data.getExtras() != null) {

                                    Test aux_test = (Test) data.getExtras().getSerializable("test");

                                    if (aux_test != null) {
                                        new PENDING_SETTEST(aux_test);
                                        Log.e(TAG, aux_test.toString());
                                        Log.e(TAG, "READING pending_setTest");

                                        // Loops over every stored key, not only the test just
                                        // returned.
                                        for (String key : Paper.book("pending_setTest").getAllKeys()) {
                                            Log.e(TAG, "key: " + key);

                                            PENDING_SETTEST settest = Paper.book("pending_setTest").read(key);

                                            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                                                FirebaseAuth.getInstance().getCurrentUser().getIdToken(true)
                                                        .addOnSuccessListener(result_ida -> {
                                                            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(push_token -> {

                                                                showProgressDialog(R.string.loading);

                                                                ExecutorService executor = Executors.newSingleThreadExecutor();

                                                                Handler handler = new Handler(Looper.getMainLooper());

                                                                executor.execute(() -> {

                                                                    // Sends the test's module, topic, mode, question
                                                                    // count, total and used time, and the checkAnswers()
                                                                    // value.
                                                                    Results results = App.getXML().setTest(settest.getTest().module_id,
                                                                            settest.getTest().topic_id,
                                                                            settest.getTest().playmode_id,
                                                                            settest.getTest().number_of_questions,
                                                                            settest.getTest().total_time,
                                                                            settest.getTest().used_time,
                                                                            settest.getTest().checkAnswers(),
                                                                            LocaleHelper.getLanguage(App.getContext()), result_ida.getToken(), push_token);

                                                                    if (results != null) {

                                                                        handler.post(() -> {

                                                                            // The server's id and scores are copied into the
                                                                            // stored test, so CorrectionsActivity shows the
                                                                            // saved result.
                                                                            settest.getTest().enabled = "1";
                                                                            settest.getTest().nou = true;

                                                                            settest.getTest().id = results.id;
                                                                            settest.getTest().purged = "0";
                                                                            settest.getTest().grade = results.grade;
                                                                            settest.getTest().blanks = results.blanks;
                                                                            settest.getTest().corrects = results.corrects;
                                                                            settest.getTest().wrongs = results.wrongs;
                                                                            settest.getTest().points = results.points;

                                                                            //Update DATA
                                                                            SharedPreferences settings_aux = PreferenceManager.getDefaultSharedPreferences(App.getContext());
                                                                            // Points are summed as integers and stored as a
                                                                            // string: a stored "120" plus a test's "15" stores
                                                                            // "135".
                                                                            settings_aux.edit().putString("id_points", String.valueOf(Integer.parseInt(settings_aux.getString("id_points", "0")) + Integer.parseInt(settest.getTest().points))).apply();

                                                                            EventBus.getDefault().post(new Utils.MessageEventPoints());

                                                                            // The history reload is posted 2 s later, so section
                                                                            // 3 fetches its list again after the save.
                                                                            new Handler().postDelayed(() -> EventBus.getDefault().post(new Utils.MessageRenewHistorical()), 2000);


                                                                            Bundle bundle = new Bundle();
                                                                            bundle.putSerializable("test", settest.getTest());
                                                                            Intent i = new Intent(getContext(), CorrectionsActivity.class);
                                                                            i.putExtras(bundle);
                                                                            RepeatTestLauncher.launch(i);

                                                                            // The entry leaves the pending book only after a
                                                                            // successful save.
                                                                            settest.destroy();

                                                                            hideProgressDialog();

                                                                        });
                                                                    } else {
                                                                        handler.post(() -> {

                                                                            hideProgressDialog();
                                                                            // On failure the entry stays in the book with
                                                                            // incrementIntents() applied, and the loop visits it
                                                                            // again the next time this launcher runs.
                                                                            settest.incrementIntents();
                                                                        });
                                                                    }
                                                                });
                                                            }).addOnFailureListener(new OnFailureListener() {
                                                                @Override
                                                                public void onFailure(@NonNull Exception e) {
                                                                    hideProgressDialog();
                                                                }
                                                            });

                                                        }).addOnFailureListener(new OnFailureListener() {
                                                            @Override
                                                            public void onFailure(@NonNull Exception e) {
                                                                hideProgressDialog();
                                                            }
                                                        });

                                            } else {
                                                hideProgressDialog();
                                            }

                                        }

                                    }
                                }
                            }


                        }
                    }
                }

        );

        // A new test has finished: it is passed up as the host activity's RESULT_OK and the
        // activity closes, unless it is already finishing.
        WaitingForFinishTest = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result != null) {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Intent data = result.getData();
                            if (data != null) {
                                if (data.getExtras() != null) {
                                    Test aux_test = (Test) data.getExtras().getSerializable("test");

                                    if (aux_test != null) {
                                        if (getActivity() != null && !getActivity().isFinishing()) {
                                            Intent intent = new Intent();
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("test", aux_test);
                                            intent.putExtras(bundle);
                                            getActivity().setResult(Activity.RESULT_OK, intent);
                                            getActivity().finish();
                                        }
                                    }
                                }
                            }

                        }
                    }
                }

        );


        // Combined questions-and-time screen: type 5 indexes the psico pair and type 4 the general
        // pair. Type 5 position 2 gives 40 questions in 20 minutes, "1200" and 1,200,000 ms.
        WaitingForQuestionsTimeOptionsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result != null) {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Intent data = result.getData();
                            if (data != null) {
                                if (data.getExtras() != null) {

                                    final int type = data.getExtras().getInt("type");
                                    final boolean only = data.getExtras().getBoolean("only");

                                    if (type == 5) {
                                        Log.e(TAG, "QUESTIONS_TIME_PSICOS_NEW");

                                        // Both arrays are read at the same position, so a choice
                                        // always picks a matching count and time.
                                        t_q_t_q = n_questions_time_q_special_psicos[data.getExtras().getInt("position")];
                                        t_q_t_t = n_questions_time_t_special_psicos[data.getExtras().getInt("position")];

                                        generateTest(String.valueOf(t_m), String.valueOf(t_q_t_q), String.valueOf(t_q_t_t * 60), (t_q_t_t * 60 * 1000L));


                                    } else if (type == 4) {
                                        Log.e(TAG, "QUESTIONS_TIME");

                                        t_q_t_q = n_questions_time_q[data.getExtras().getInt("position")];
                                        t_q_t_t = n_questions_time_t[data.getExtras().getInt("position")];

                                        generateTest(String.valueOf(t_m), String.valueOf(t_q_t_q), String.valueOf(t_q_t_t * 60), (t_q_t_t * 60 * 1000L));

                                    }
                                }
                            }

                        }
                    }
                }

        );

        // Minutes screen (type 3): n_time[position], with the question count already in t_q.
        // Position 2 gives 15 minutes, "900" and 900,000 ms.
        WaitingForTimeOptionsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result != null) {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Intent data = result.getData();
                            if (data != null) {
                                if (data.getExtras() != null) {
                                    final int type = data.getExtras().getInt("type");
                                    final boolean only = data.getExtras().getBoolean("only");
                                    if (type == 3) {
                                        Log.e(TAG, "TIME");
                                        t_t = n_time[data.getExtras().getInt("position")];
                                        generateTest(String.valueOf(t_m), String.valueOf(t_q), String.valueOf(t_t * 60), t_t * 60 * 1000L);
                                    }
                                }
                            }

                        }
                    }
                }

        );


        // Question screen (type 2). In NO_TIME mode the time is n_time[5] = 9999 minutes ("599940"
        // seconds and 599,940,000 ms) and the test starts at once; otherwise the minutes screen
        // follows.
        WaitingForQuestionsOptionsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result != null) {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Intent data = result.getData();
                            if (data != null) {
                                if (data.getExtras() != null) {
                                    final int type = data.getExtras().getInt("type");
                                    final boolean only = data.getExtras().getBoolean("only");
                                    if (type == 2) {
                                        Log.e(TAG, "QUESTIONS");

                                        t_q = n_questions[data.getExtras().getInt("position")];

                                        if (t_m == Test.MODE.NO_TIME) {
                                            t_t = n_time[5];
                                            generateTest(String.valueOf(t_m), String.valueOf(t_q), String.valueOf(t_t * 60), (t_t * 60 * 1000L));
                                        } else {
                                            Intent intent = new Intent(getActivity(), TestOptionsFloatingActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("from", from);
                                            bundle.putString("module_id", String.valueOf(module.id));
                                            bundle.putString("module_title", module.title);
                                            bundle.putString("module_image", module.getImage());
                                            bundle.putString("topic_id", topic.id);
                                            bundle.putString("topic_title", topic.title);
                                            bundle.putString("topic_description", topic.description);

                                            TestOptions testOptions = new TestOptions(3, getString(R.string.n_minutes_title), getString(R.string.n_minutes), false);
                                            // Options are the R.array.times strings in order. The
                                            // returned position indexes n_time, so the two lists
                                            // have to stay aligned.
                                            for (String n : getResources().getStringArray(R.array.times)) {
                                                testOptions.addOption(new TestOptions.Option("0", n, null, null));
                                            }

                                            bundle.putSerializable("test_options", testOptions);


                                            intent.putExtras(bundle);

                                            WaitingForTimeOptionsLauncher.launch(intent);
                                        }
                                    }
                                }
                            }

                        }
                    }
                }

        );


        // Mode screen (type 1). Modules other than 96, 13, 43 and 82 go on to the question screen
        // with three choices. For module 96, exam topics start 100 questions in 25 minutes and
        // other topics get the type 5 screen. Modules 13, 43 and 82 get the type 4 screen.
        WaitingForGamesOptionsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result != null) {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Intent data = result.getData();
                            if (data != null) {
                                if (data.getExtras() != null) {
                                    final int type = data.getExtras().getInt("type");
                                    final boolean only = data.getExtras().getBoolean("only");
                                    if (type == 1) {
                                        Log.e(TAG, "GAMES");
                                        t_m = n_modes[data.getExtras().getInt("position")];

                                        // The stored mode is used by every path below, including
                                        // the tests started at once.
                                        if (module.id != 96 && module.id != 13 && module.id != 43 && module.id != 82) {
                                            Intent intent = new Intent(getActivity(), TestOptionsFloatingActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("from", from);
                                            bundle.putString("module_id", String.valueOf(module.id));
                                            bundle.putString("module_title", module.title);
                                            bundle.putString("module_image", module.getImage());
                                            bundle.putString("topic_id", topic.id);
                                            bundle.putString("topic_title", topic.title);
                                            bundle.putString("topic_description", topic.description);

                                            TestOptions testOptions = new TestOptions(2, getString(R.string.n_questions_title), getString(R.string.n_questions), false);
                                            // Only the first three R.array.questions entries are
                                            // offered, matching n_questions positions 0 to 2 (10,
                                            // 25 and 50).
                                            for (String n : Arrays.asList(getResources().getStringArray(R.array.questions)).subList(0, 3)) {
                                                testOptions.addOption(new TestOptions.Option("0", n, null, null));
                                            }
                                            bundle.putSerializable("test_options", testOptions);
                                            intent.putExtras(bundle);
                                            WaitingForQuestionsOptionsLauncher.launch(intent);

                                        } else if (module.id == 96) {

                                            // Module 96 exam topics use the fixed exam size: "100"
                                            // questions, "1500" seconds and 1,500,000 ms.
                                            if (topic.exam.equals("1")) {
                                                int num_q = MAX_QUESTIONS;

                                                int time = PSICO_EXAM_TIME_MINUTES;

                                                generateTest(String.valueOf(t_m), String.valueOf(num_q), String.valueOf(time * 60), (time * 60 * 1000L));
                                            } else {
                                                Intent intent = new Intent(getActivity(), TestOptionsFloatingActivity.class);
                                                Bundle bundle = new Bundle();
                                                bundle.putInt("from", from);
                                                bundle.putString("module_id", String.valueOf(module.id));
                                                bundle.putString("module_title", module.title);
                                                bundle.putString("module_image", module.getImage());
                                                bundle.putString("topic_id", topic.id);
                                                bundle.putString("topic_title", topic.title);
                                                bundle.putString("topic_description", topic.description);

                                                TestOptions testOptions = new TestOptions(5, getString(R.string.n_questions_time_title), getString(R.string.n_questions_time), false);
                                                for (String n : getResources().getStringArray(R.array.questions_times_psicos_new)) {
                                                    testOptions.addOption(new TestOptions.Option("0", n, null, null));
                                                }

                                                bundle.putSerializable("test_options", testOptions);
                                                intent.putExtras(bundle);
                                                WaitingForQuestionsTimeOptionsLauncher.launch(intent);

                                            }

                                        } else if (module.id != 13 && module.id != 43 && module.id != 82) {

                                            if (module.id == 14) {
                                                int num_q = n_questions[n_questions.length - 1];

                                                int time = n_time[4];

                                                generateTest(String.valueOf(t_m), String.valueOf(num_q), String.valueOf(time * 60), (time * 60 * 1000L));
                                            } else if (topic.exam.equals("1")) {   //Es Examen y solo tenemos una opción
                                                int num_q = n_questions[n_questions.length - 1];

                                                int time = n_time[4];

                                                generateTest(String.valueOf(t_m), String.valueOf(num_q), String.valueOf(time * 60), (time * 60 * 1000L));
                                            } else { //No es examen y hay más de una opción
                                                Intent intent = new Intent(getActivity(), TestOptionsFloatingActivity.class);
                                                Bundle bundle = new Bundle();
                                                bundle.putInt("from", from);
                                                bundle.putString("module_id", String.valueOf(module.id));
                                                bundle.putString("module_title", module.title);
                                                bundle.putString("module_image", module.getImage());
                                                bundle.putString("topic_id", topic.id);
                                                bundle.putString("topic_title", topic.title);
                                                bundle.putString("topic_description", topic.description);

                                                TestOptions testOptions = new TestOptions(2, getString(R.string.n_questions_title), getString(R.string.n_questions), false);
                                                for (String n : getResources().getStringArray(R.array.questions)) {
                                                    testOptions.addOption(new TestOptions.Option("0", n, null, null));
                                                }
                                                bundle.putSerializable("test_options", testOptions);

                                                intent.putExtras(bundle);

                                                WaitingForQuestionsOptionsLauncher.launch(intent);
                                            }
                                        } else {
                                            Intent intent = new Intent(getActivity(), TestOptionsFloatingActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("from", from);
                                            bundle.putString("module_id", String.valueOf(module.id));
                                            bundle.putString("module_title", module.title);
                                            bundle.putString("module_image", module.getImage());
                                            bundle.putString("topic_id", topic.id);
                                            bundle.putString("topic_title", topic.title);
                                            bundle.putString("topic_description", topic.description);

                                            // Type 4 options come from R.array.questions_times,
                                            // and the returned position indexes n_questions_time_q
                                            // and n_questions_time_t.
                                            TestOptions testOptions = new TestOptions(4, getString(R.string.n_questions_time_title), getString(R.string.n_questions_time), false);
                                            for (String n : getResources().getStringArray(R.array.questions_times)) {
                                                testOptions.addOption(new TestOptions.Option("0", n, null, null));
                                            }
                                            bundle.putSerializable("test_options", testOptions);

                                            intent.putExtras(bundle);

                                            WaitingForQuestionsTimeOptionsLauncher.launch(intent);
                                        }
                                    }
                                }
                            }

                        }
                    }
                }
        );


        // Topic screen opened from dialog 13 or 15. On RESULT_OK with extras, the payment page
        // opens with the URL built as for dialog 3.
        PaymentResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result != null) {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Intent data = result.getData();
                            if (data != null) {
                                if (data.getExtras() != null) {

                                    if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                                        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true)
                                                .addOnSuccessListener(result_ida -> {


                                                    String p_url = Paper.book().read("p_url");
                                                    String p_mode = Paper.book().read("p_mode");

                                                    String url_def;

                                                    if (TextUtils.isEmpty(p_mode)) {
                                                        url_def = String.format(Locale.getDefault(), getString(R.string.url_pagos), "igc", module.id, FirebaseAuth.getInstance().getCurrentUser().getEmail());
                                                    } else if (p_mode.equals("0")) {
                                                        url_def = String.format(Locale.getDefault(), getString(R.string.url_pagos), "igc", module.id, FirebaseAuth.getInstance().getCurrentUser().getEmail());
                                                    } else {
                                                        if (TextUtils.isEmpty(p_url)) {
                                                            url_def = String.format(Locale.getDefault(), getString(R.string.url_pagos), "igc", module.id, FirebaseAuth.getInstance().getCurrentUser().getEmail());
                                                        } else {
                                                            url_def = String.format(Locale.getDefault(), p_url, getResources().getInteger(R.integer.app_id), module.id, result_ida.getToken());
                                                        }
                                                    }


                                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url_def));
                                                    OpenPaymentResultLauncher.launch(i);
                                                });

                                    }
                                }
                            }

                        }
                    }
                }

        );
    }


    /**
     * Adds a MenuProvider tied to the view lifecycle and active from RESUMED. onCreateMenu clears
     * the menu and builds the items for from: a reload for most sections, a filter for 4, a local
     * search for 24 to 30 and 33 to 35, and a server search for 57.
     */
    private void createOptionsMenu() {
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {


                if (from == 1 || from == 2 || from == 3) {

                    // Clearing first drops items that the activity or an earlier provider added,
                    // so only this section's items show.
                    menu.clear();

                    MenuItem action_update = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, null);
                    action_update.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    action_update.setIcon(R.drawable.ic_reload);
                    // Returning false while loading ignores the tap; otherwise renew clears the
                    // list and reloads it.
                    action_update.setOnMenuItemClickListener(menuItem -> {
                        if (loading) {
                            return false;
                        }
                        renew();
                        return true;
                    });

                } else if (from == 4) { //Clasificacion de todos para filtrar
                    // Section 4 gets the filter item in addition to the reload.
                    menu.clear();

                    MenuItem action_filter = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, null);
                    action_filter.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    action_filter.setIcon(R.drawable.ic_action_filter);
                    action_filter.setOnMenuItemClickListener(menuItem -> {

                        if (loading) {
                            return false;
                        }
                        ArrayList<String> items = new ArrayList<>();
                        items.add(getString(R.string.filter_semanal));
                        items.add(getString(R.string.filter_mensual));
                        items.add(getString(R.string.filter_anual));
                        items.add(getString(R.string.filter_origen));
                        // The chosen position comes back to onDialogItemClick as dialog 40.
                        showMyDialog(40, getString(R.string.filter_title), null, false, items, null, getString(R.string.cancel));
                        return true;
                    });

                    MenuItem action_update = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, null);
                    action_update.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    action_update.setIcon(R.drawable.ic_reload);
                    action_update.setOnMenuItemClickListener(menuItem -> {
                        if (loading) {
                            return false;
                        }
                        renew();
                        return true;
                    });

                } else if (from == 7 || from == 6) {


                    menu.clear();

                    MenuItem action_update = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, null);
                    action_update.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    action_update.setIcon(R.drawable.ic_reload);
                    action_update.setOnMenuItemClickListener(menuItem -> {
                        if (loading) {
                            return false;
                        }
                        renew();
                        return true;
                    });
                } else if (from == 23) {   //Pushs de todos


                    menu.clear();

                    MenuItem action_update = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, null);
                    action_update.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    action_update.setIcon(R.drawable.ic_reload);
                    action_update.setOnMenuItemClickListener(menuItem -> {
                        if (loading) {
                            return false;
                        }
                        renew();
                        return true;
                    });
                } else if (from == 24 || from == 25) {   //Topics LISTADO de CADA CURSO

                    menu.clear();
                    // menu_search supplies action_update and action_search. The search item's
                    // action view is cast to the androidx SearchView.
                    menuInflater.inflate(R.menu.menu_search, menu);

                    MenuItem action_update = menu.findItem(R.id.action_update);
                    action_update.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    action_update.setIcon(R.drawable.ic_reload);
                    action_update.setOnMenuItemClickListener(menuItem -> {
                        if (loading) {
                            return false;
                        }
                        renew();
                        return true;
                    });

                    MenuItem action_search = menu.findItem(R.id.action_search);
                    // COLLAPSE_ACTION_VIEW shows the search field only after the icon is tapped.
                    action_search.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                    SearchView searchView = (SearchView) action_search.getActionView();
                    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                        @Override
                        public boolean onQueryTextSubmit(String s) {
                            return false;
                        }


                        @Override
                        public boolean onQueryTextChange(String query) {

                            // Filtering runs inside the adapter on every keystroke and sends no
                            // request. While loading, the text is ignored.
                            if (recyclerView.getAdapter() != null) {
                                if (recyclerView.getAdapter() instanceof RVA_Topics) {
                                    if (loading) {
                                        return false;
                                    } else {
                                        ((RVA_Topics) recyclerView.getAdapter()).filterList(query);
                                        ((RVA_Topics) recyclerView.getAdapter()).getFilterCount();

                                        return true;
                                    }
                                }
                            }
                            return false;
                        }
                    });

                } else if (from == 26) {   //TERMS LISTADO de CADA CURSO

                    // Section 26 gets the same reload and local search, on RVA_Terms.
                    menu.clear();
                    menuInflater.inflate(R.menu.menu_search, menu);

                    MenuItem action_update = menu.findItem(R.id.action_update);
                    action_update.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    action_update.setIcon(R.drawable.ic_reload);
                    action_update.setOnMenuItemClickListener(menuItem -> {
                        if (loading) {
                            return false;
                        }
                        renew();
                        return true;
                    });

                    MenuItem action_search = menu.findItem(R.id.action_search);
                    action_search.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                    SearchView searchView = (SearchView) action_search.getActionView();
                    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                        @Override
                        public boolean onQueryTextSubmit(String s) {
                            return false;
                        }


                        @Override
                        public boolean onQueryTextChange(String query) {

                            if (recyclerView.getAdapter() != null) {
                                if (recyclerView.getAdapter() instanceof RVA_Terms) {
                                    if (loading) {
                                        return false;
                                    } else {
                                        ((RVA_Terms) recyclerView.getAdapter()).filterList(query);
                                        ((RVA_Terms) recyclerView.getAdapter()).getFilterCount();

                                        return true;
                                    }
                                }
                            }
                            return false;
                        }
                    });

                } else if (from == 27) {   //Códigos LISTADO de CADA CURSO

                    // Section 27 gets the same reload and local search, on RVA_Codes.
                    menu.clear();
                    menuInflater.inflate(R.menu.menu_search, menu);

                    MenuItem action_update = menu.findItem(R.id.action_update);
                    action_update.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    action_update.setIcon(R.drawable.ic_reload);
                    action_update.setOnMenuItemClickListener(menuItem -> {
                        if (loading) {
                            return false;
                        }
                        renew();
                        return true;
                    });

                    MenuItem action_search = menu.findItem(R.id.action_search);
                    action_search.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                    SearchView searchView = (SearchView) action_search.getActionView();
                    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                        @Override
                        public boolean onQueryTextSubmit(String s) {
                            return false;
                        }


                        @Override
                        public boolean onQueryTextChange(String query) {

                            if (recyclerView.getAdapter() != null) {
                                if (recyclerView.getAdapter() instanceof RVA_Codes) {
                                    if (loading) {
                                        return false;
                                    } else {
                                        ((RVA_Codes) recyclerView.getAdapter()).filterList(query);
                                        ((RVA_Codes) recyclerView.getAdapter()).getFilterCount();

                                        return true;
                                    }
                                }
                            }
                            return false;
                        }
                    });

                } else if (from == 28) {   //Docs LISTADO de CADA CURSO

                    // Section 28 gets the same reload and local search, on RVA_Documents.
                    menu.clear();
                    menuInflater.inflate(R.menu.menu_search, menu);

                    MenuItem action_update = menu.findItem(R.id.action_update);
                    action_update.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    action_update.setIcon(R.drawable.ic_reload);
                    action_update.setOnMenuItemClickListener(menuItem -> {
                        if (loading) {
                            return false;
                        }
                        renew();
                        return true;
                    });

                    MenuItem action_search = menu.findItem(R.id.action_search);
                    action_search.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                    SearchView searchView = (SearchView) action_search.getActionView();
                    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                        @Override
                        public boolean onQueryTextSubmit(String s) {
                            return false;
                        }


                        @Override
                        public boolean onQueryTextChange(String query) {

                            if (recyclerView.getAdapter() != null) {
                                if (recyclerView.getAdapter() instanceof RVA_Documents) {
                                    if (loading) {
                                        return false;
                                    } else {
                                        ((RVA_Documents) recyclerView.getAdapter()).filterList(query);
                                        ((RVA_Documents) recyclerView.getAdapter()).getFilterCount();

                                        return true;
                                    }
                                }
                            }
                            return false;
                        }
                    });

                } else if (from == 29) {   //Siglas LISTADO de CADA CURSO

                    // Section 29 gets the same reload and local search, on RVA_Siglas.
                    menu.clear();
                    menuInflater.inflate(R.menu.menu_search, menu);

                    MenuItem action_update = menu.findItem(R.id.action_update);
                    action_update.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    action_update.setIcon(R.drawable.ic_reload);
                    action_update.setOnMenuItemClickListener(menuItem -> {
                        if (loading) {
                            return false;
                        }
                        renew();
                        return true;
                    });

                    MenuItem action_search = menu.findItem(R.id.action_search);
                    action_search.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                    SearchView searchView = (SearchView) action_search.getActionView();
                    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                        @Override
                        public boolean onQueryTextSubmit(String s) {
                            return false;
                        }


                        @Override
                        public boolean onQueryTextChange(String query) {

                            if (recyclerView.getAdapter() != null) {
                                if (recyclerView.getAdapter() instanceof RVA_Siglas) {
                                    if (loading) {
                                        return false;
                                    } else {
                                        ((RVA_Siglas) recyclerView.getAdapter()).filterList(query);
                                        ((RVA_Siglas) recyclerView.getAdapter()).getFilterCount();

                                        return true;
                                    }
                                }
                            }
                            return false;
                        }
                    });

                } else if (from == 30) {   //Sizes LISTADO de CADA CURSO

                    // Section 30 gets the same reload and local search, on RVA_Sizes.
                    menu.clear();
                    menuInflater.inflate(R.menu.menu_search, menu);

                    MenuItem action_update = menu.findItem(R.id.action_update);
                    action_update.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    action_update.setIcon(R.drawable.ic_reload);
                    action_update.setOnMenuItemClickListener(menuItem -> {
                        if (loading) {
                            return false;
                        }
                        renew();
                        return true;
                    });

                    MenuItem action_search = menu.findItem(R.id.action_search);
                    action_search.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                    SearchView searchView = (SearchView) action_search.getActionView();
                    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                        @Override
                        public boolean onQueryTextSubmit(String s) {
                            return false;
                        }


                        @Override
                        public boolean onQueryTextChange(String query) {

                            if (recyclerView.getAdapter() != null) {
                                if (recyclerView.getAdapter() instanceof RVA_Sizes) {
                                    if (loading) {
                                        return false;
                                    } else {
                                        ((RVA_Sizes) recyclerView.getAdapter()).filterList(query);
                                        ((RVA_Sizes) recyclerView.getAdapter()).getFilterCount();

                                        return true;
                                    }
                                }
                            }
                            return false;
                        }
                    });

                } else if (from == 34 || from == 33) {   //Medias LISTADO de CADA curso

                    // Sections 33 and 34 get the same reload and local search, on RVA_Medias.
                    menu.clear();
                    menuInflater.inflate(R.menu.menu_search, menu);

                    MenuItem action_update = menu.findItem(R.id.action_update);
                    action_update.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    action_update.setIcon(R.drawable.ic_reload);
                    action_update.setOnMenuItemClickListener(menuItem -> {
                        if (loading) {
                            return false;
                        }
                        renew();
                        return true;
                    });

                    MenuItem action_search = menu.findItem(R.id.action_search);
                    action_search.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                    SearchView searchView = (SearchView) action_search.getActionView();
                    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                        @Override
                        public boolean onQueryTextSubmit(String s) {
                            return false;
                        }


                        @Override
                        public boolean onQueryTextChange(String query) {

                            if (recyclerView.getAdapter() != null) {
                                if (recyclerView.getAdapter() instanceof RVA_Medias) {
                                    if (loading) {
                                        return false;
                                    } else {
                                        ((RVA_Medias) recyclerView.getAdapter()).filterList(query);
                                        ((RVA_Medias) recyclerView.getAdapter()).getFilterCount();

                                        return true;
                                    }
                                }
                            }
                            return false;
                        }
                    });

                } else if (from == 35) {   //Weights LISTADO de CADA CURSO

                    // Section 35 gets the same reload and local search, on RVA_Weights.
                    menu.clear();
                    menuInflater.inflate(R.menu.menu_search, menu);

                    MenuItem action_update = menu.findItem(R.id.action_update);
                    action_update.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    action_update.setIcon(R.drawable.ic_reload);
                    action_update.setOnMenuItemClickListener(menuItem -> {
                        if (loading) {
                            return false;
                        }
                        renew();
                        return true;
                    });

                    MenuItem action_search = menu.findItem(R.id.action_search);
                    action_search.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                    SearchView searchView = (SearchView) action_search.getActionView();
                    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                        @Override
                        public boolean onQueryTextSubmit(String s) {
                            return false;
                        }


                        @Override
                        public boolean onQueryTextChange(String query) {

                            if (recyclerView.getAdapter() != null) {
                                if (recyclerView.getAdapter() instanceof RVA_Weights) {
                                    if (loading) {
                                        return false;
                                    } else {
                                        ((RVA_Weights) recyclerView.getAdapter()).filterList(query);
                                        ((RVA_Weights) recyclerView.getAdapter()).getFilterCount();

                                        return true;
                                    }
                                }
                            }
                            return false;
                        }
                    });

                } else if (from == 51 || from == 52 || from == 53 || from == 54 || from == 55) {   //Menus libros, audiolibros...

                    // Module menus get only a reload.
                    menu.clear();

                    MenuItem action_update = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, null);
                    action_update.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    action_update.setIcon(R.drawable.ic_reload);
                    action_update.setOnMenuItemClickListener(menuItem -> {
                        if (loading) {
                            return false;
                        }
                        renew();
                        return true;
                    });


                } else if (from == 58 || from == 59) {   //LISTADO de amigos, Solicitudes de Amigos


                    // The request list and section 59 get only a reload.
                    menu.clear();

                    MenuItem action_update = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, null);
                    action_update.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    action_update.setIcon(R.drawable.ic_reload);
                    action_update.setOnMenuItemClickListener(menuItem -> {
                        if (loading) {
                            return false;
                        }
                        renew();
                        return true;
                    });


                } else if (from == 57) {


                    // Section 57 has a reload plus a search that asks the server for new people on
                    // submit; typing alone does nothing.
                    menu.clear();
                    menuInflater.inflate(R.menu.menu_search, menu);

                    MenuItem action_update = menu.findItem(R.id.action_update);
                    action_update.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    action_update.setIcon(R.drawable.ic_reload);
                    action_update.setOnMenuItemClickListener(menuItem -> {
                        if (loading) {
                            return false;
                        }
                        renew();
                        return true;
                    });

                    MenuItem action_search = menu.findItem(R.id.action_search);
                    action_search.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                    SearchView searchView = (SearchView) action_search.getActionView();
                    // Collapsing the search field restores immersive mode.
                    action_search.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                        @Override
                        public boolean onMenuItemActionExpand(MenuItem item) {
                            Log.i(TAG, "onMenuItemActionExpand " + item.getItemId());
                            return true;
                        }

                        @Override
                        public boolean onMenuItemActionCollapse(MenuItem item) {
                            Log.i(TAG, "onMenuItemActionCollapse " + item.getItemId());
                            EventBus.getDefault().post(new Utils.MessageEventImmersive());
                            return true;
                        }
                    });
                    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                        @Override
                        public boolean onQueryTextSubmit(String query) {

                            // toggleSoftInput switches the keyboard state, hiding it when it is
                            // still open after typing.
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                            EventBus.getDefault().post(new Utils.MessageEventImmersive());
                            if (recyclerView.getAdapter() != null) {
                                if (recyclerView.getAdapter() instanceof RVA_Friends) {
                                    if (loading) {
                                        return false;
                                    } else {
                                        // The progress dialog shows now. searchNewFriendships
                                        // shows it again with the same message and closes it when
                                        // the result arrives.
                                        showProgressDialog(R.string.loading);

                                        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                                            FirebaseAuth.getInstance().getCurrentUser().getIdToken(true)
                                                    .addOnSuccessListener(result_ida -> {
                                                        FirebaseMessaging.getInstance().getToken()
                                                                .addOnSuccessListener(push_token -> {
                                                                    searchNewFriendships(query, result_ida.getToken(), push_token);
                                                                })
                                                                .addOnFailureListener(e -> {
                                                                    hideProgressDialog();
                                                                    showEmpty();
                                                                });
                                                    })
                                                    .addOnFailureListener(e -> {
                                                        hideProgressDialog();
                                                        showEmpty();
                                                    });

                                        } else {
                                            hideProgressDialog();
                                            showEmpty();
                                        }
                                        return true;
                                    }
                                }
                            }
                            return false;
                        }

                        @Override
                        public boolean onQueryTextChange(String query) {

                            // Typing does not search; only submit does.
                            return false;
                        }
                    });


                }

            }


            // Every item carries its own click listener, so nothing is consumed here.
            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                return false;
            }

        }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);

    }


}
