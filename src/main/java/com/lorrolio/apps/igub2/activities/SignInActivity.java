/*
 * Launcher that first checks the connection, then gets a signed-in FirebaseUser, a fresh ID token
 * and a messaging token. On one background thread it calls XML.getUser and XML.getPlayModes and
 * saves the play modes. Back on the main thread it sets userLoaded and passes itself weakly to
 * Utils.checkVersionIsReviewingFromFirebase. The next hideProgressDialog call after that runs
 * startApp, which saves three remote-config strings to Paper and opens MenuActivity. Each failure
 * shows a non-cancellable FRAG_DIALOG, and its buttons either retry the failed step or bring back
 * the sign-in button.
 */
package com.lorrolio.apps.igub2.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.google.android.material.button.MaterialButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.lorrolio.apps.igub2.App;
import com.lorrolio.apps.igub2.R;
import com.lorrolio.apps.igub2.databinding.IoposSplashBinding;
import com.lorrolio.apps.igub2.fragments.FRAG_DIALOG;
import com.lorrolio.apps.igub2.objects.ResponseObject;
import com.lorrolio.apps.igub2.utils.LocaleHelper;
import com.lorrolio.apps.igub2.utils.Utils;

import io.paperdb.Paper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Launcher. Signs the user in (an already signed-in user skips the button), loads the user and
 * the play modes from the web service, then lets Utils check the remote config; the main screen
 * opens once that check ends, either way.
 */
public class SignInActivity extends AppCompatActivity implements FRAG_DIALOG.OnFragmentDialogInteractionListener {

    private static final String TAG = "SignInActivity";

    private IoposSplashBinding binding;
    private ProgressBar progressBar;
    private MaterialButton signInButton;
    /**
     * True once the user and the play modes are stored. The remote-config check runs only then,
     * and its success (hideProgressDialog) starts the app.
     */
    private boolean userLoaded = false;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = IoposSplashBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        progressBar = findViewById(R.id.progressBar);
        signInButton = findViewById(R.id.sign_in_button);
        // The listener is attached before start() so the button works as soon as start makes it
        // visible.
        signInButton.setOnClickListener(v -> signIn());
        start();
    }

    private void start() {
        // Offline, nothing touches Firebase. The dialog's OK button runs start again.
        if (!Utils.checkInternetConnection(this)) {
            // userLoaded is still false here, so this only hides the bar and does not start the
            // app.
            hideProgressDialog();
            showMyDialog(Utils.DIALOG.NO_NET, getString(R.string.app_name), getString(R.string.alert_net_error), true, null, getString(R.string.alert_net_error_ok), null);
            return;
        }
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // A session kept from an earlier run goes straight to loading and never shows the button.
        if (user != null) {
            loadUser(user);
        } else {
            hideProgressDialog();
            signInButton.setVisibility(View.VISIBLE);
        }
    }

    private void signIn() {
        signInButton.setVisibility(View.GONE);
        showProgressDialog();
        // Task listeners registered with this activity are removed when it stops, so a late
        // callback cannot reach a stopped screen.
        FirebaseAuth.getInstance().signInWithDeviceAccount()
                .addOnSuccessListener(this, this::loadUser)
                .addOnFailureListener(this, e -> {
                    hideProgressDialog();
                    signInButton.setVisibility(View.VISIBLE);
                    showMyDialog(Utils.DIALOG.AUTH_ERROR, getString(R.string.app_name), getString(R.string.alert_auth_error), false, null, getString(R.string.alert_auth_error_ok), getString(R.string.alert_auth_error_ko));
                });
    }

    /**
     * Off the main thread: getUser stores the id_* preferences, getPlayModes is stored as Gson
     * JSON under "id_playModes". Either failing shows the user error.
     */
    private void loadUser(FirebaseUser user) {
        showProgressDialog();
        // Passing true forces a fresh ID token instead of a cached one. A failure of either this
        // task or the messaging-token task shows the same user error.
        user.getIdToken(true)
                .addOnSuccessListener(this, result -> FirebaseMessaging.getInstance().getToken()
                        .addOnSuccessListener(this, push_token -> loadUserData(result.getToken(), push_token))
                        .addOnFailureListener(this, e -> showUserError()))
                .addOnFailureListener(this, e -> showUserError());
    }

    private void loadUserData(String token, String push_token) {
        String lang = LocaleHelper.getLanguage(this);
        // The web-service calls block, so they run on a worker thread. The handler brings the
        // outcome back to the main thread for the UI.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            ResponseObject userResult = App.getXML().getUser(token, push_token, lang);
            // getUser counts only when it reports no error and returns exactly Boolean.TRUE; null
            // or any other object is a failure. Play modes are requested only after that.
            boolean ok = !userResult.isError() && Boolean.TRUE.equals(userResult.getResponse());
            if (ok) {
                ResponseObject modesResult = App.getXML().getPlayModes(token, push_token, lang);
                // Any non-null response is accepted and saved as Gson JSON; a list, for example,
                // is saved as a JSON array string.
                ok = !modesResult.isError() && modesResult.getResponse() != null;
                if (ok) {
                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(App.getContext());
                    settings.edit().putString("id_playModes", new Gson().toJson(modesResult.getResponse())).apply();
                }
            }
            // Copied into a final local so the posted lambda can capture it.
            final boolean loaded = ok;
            handler.post(() -> {
                // If the activity closed while the calls ran, the result is dropped and no dialog
                // is shown on a finishing screen.
                if (isFinishing()) {
                    return;
                }
                if (loaded) {
                    userLoaded = true;
                    // The weak reference lets the activity be collected even if Utils still holds
                    // the reference when the screen goes away.
                    Utils.checkVersionIsReviewingFromFirebase(new WeakReference<>(this));
                } else {
                    showUserError();
                }
            });
        });
    }

    private void showUserError() {
        hideProgressDialog();
        showMyDialog(Utils.DIALOG.ERROR_USER, getString(R.string.app_name), getString(R.string.alert_error_user), false, null, getString(R.string.alert_error_user_ok), getString(R.string.alert_error_user_no));
    }

    private void showProgressDialog() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the progress. Utils calls it when the remote config has been fetched; once the user is
     * loaded that is the last step, so the app starts.
     */
    public void hideProgressDialog() {
        progressBar.setVisibility(View.GONE);
        // On the error and sign-in paths userLoaded is false, so this only hides the bar.
        if (userLoaded) {
            startApp();
        }
    }

    /**
     * Stores the remote-config values the lists read ("" when unset or not fetched), opens the
     * main screen and closes this one.
     */
    public void startApp() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        Paper.book().write("reviewing_version", remoteConfig.getString("reviewing_version"));
        Paper.book().write("p_url", remoteConfig.getString("p_url"));
        Paper.book().write("p_mode", remoteConfig.getString("p_mode"));
        startActivity(new Intent(this, MenuActivity.class));
        // Finishing means Back from the main screen leaves the app instead of returning to the
        // splash.
        finish();
    }

    private void showMyDialog(int mode, String title, String text, boolean ok_only, ArrayList<String> options, String yes, String no) {
        // A non-cancellable dialog forces the user to press a button. The mode number doubles as
        // the fragment tag, so each error kind has its own tag.
        FRAG_DIALOG dialog = FRAG_DIALOG.newInstance(mode, title, text, ok_only, options, yes, no);
        dialog.setCancelable(false);
        dialog.setListener(this);
        dialog.show(getSupportFragmentManager(), String.valueOf(mode));
    }

    @Override
    public void onDialogPositiveClick(int n_frag) {
        // Every error offers a retry.
        if (n_frag == Utils.DIALOG.NO_NET) {
            // The progress bar is shown again while start rechecks the connection.
            showProgressDialog();
            start();
        } else if (n_frag == Utils.DIALOG.AUTH_ERROR) {
            signIn();
        } else if (n_frag == Utils.DIALOG.ERROR_USER) {
            // The current user is checked again because a retry after a sign-out has no account to
            // load. In that case the button is shown instead.
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user != null) {
                loadUser(user);
            } else {
                signInButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDialogNegativeClick(int n_frag) {
        // Without a retry the user stays here and may sign in again with the button.
        if (n_frag == Utils.DIALOG.ERROR_USER) {
            // Signing out after a declined retry makes the next launch show the button instead of
            // loading the same account automatically.
            FirebaseAuth.getInstance().signOut();
        }
        // Every declined dialog ends with the button visible, so the user can try to sign in
        // again.
        signInButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDialogNeutralClick(int n_frag) {

    }

    @Override
    public void onDialogItemClick(int n_frag, int item) {

    }

    @Override
    public void onDialogInputClick(int n_frag, String data, String text) {

    }
}
