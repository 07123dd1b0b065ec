/*
 * Hosts the app's sections in content_frame beneath a navigation drawer. Each section is a
 * FRAG_TAB_NAV, FRAG_TAB or FRAG_LIST built from a mode number. The activity listens on EventBus
 * from onCreate until onDestroy. An immersive event reapplies the system-bar flags, a points event
 * rereads "id_points" into the drawer header, and a modules-ready event hides the progress bar
 * shown while home loads. When the activity is recreated, the fragment manager restores the
 * section that was showing, so no new fragment is put in.
 */
package com.lorrolio.apps.igub2.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.lorrolio.apps.igub2.R;
import com.lorrolio.apps.igub2.fragments.FRAG_LIST;
import com.lorrolio.apps.igub2.fragments.FRAG_TAB;
import com.lorrolio.apps.igub2.fragments.FRAG_TAB_NAV;
import com.lorrolio.apps.igub2.utils.LocaleHelper;
import com.lorrolio.apps.igub2.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Main screen: a drawer around content_frame. Home is FRAG_TAB_NAV (the module lists); each drawer
 * item puts its section's fragment in its place.
 */
public class MenuActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private static final String TAG = "MenuActivity";

    private DrawerLayout drawer;
    private NavigationView navigationView;
    /**
     * Visible from the layout until SendModulesReady arrives, a drawer section is chosen, or the
     * activity is recreated.
     */
    private ProgressBar progressBar;
    private TextView points;

    /**
     * ThreadMode.MAIN delivers on the UI thread whichever thread posted the event, so views can be
     * touched directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Utils.MessageEventImmersive event) {
        FullScreenCall();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Utils.MessageEventPoints event) {
        showPoints();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Utils.SendModulesReady event) {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FullScreenCall();
        // The registration is undone in onDestroy; without that, EventBus would keep a reference
        // to a destroyed activity and keep calling it.
        EventBus.getDefault().register(this);
        setContentView(R.layout.drawer_navigation);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's menu icon to the drawer. syncState draws the icon to
        // match whether the drawer is open.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        progressBar = findViewById(R.id.progressBar);

        View header = navigationView.getHeaderView(0);
        TextView name = header.findViewById(R.id.name);
        points = header.findViewById(R.id.points);
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // With no signed-in user, the header keeps the name text from its layout.
        if (user != null) {
            name.setText(user.getDisplayName());
        }
        showPoints();

        // The bundle is null only on a first creation. Otherwise the restored fragment already
        // sits in content_frame, and replacing it would throw away its state.
        if (savedInstanceState == null) {
            navigationView.setCheckedItem(R.id.nav_home);
            showSection(FRAG_TAB_NAV.newInstance(0), getString(R.string.app_name));
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FullScreenCall();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the activity only when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Each drawer item maps to a fragment type and a mode number, for example nav_rank gives
        // FRAG_TAB mode 4 and nav_news gives FRAG_LIST mode 2.
        int id = item.getItemId();
        Fragment fragment;
        if (id == R.id.nav_home) {
            fragment = FRAG_TAB_NAV.newInstance(0);
        } else if (id == R.id.nav_rank) {
            fragment = FRAG_TAB.newInstance(4);
        } else if (id == R.id.nav_shop) {
            fragment = FRAG_TAB.newInstance(5);
        } else if (id == R.id.nav_friends) {
            fragment = FRAG_TAB.newInstance(56);
        } else if (id == R.id.nav_history) {
            fragment = FRAG_LIST.newInstance(3);
        } else if (id == R.id.nav_news) {
            fragment = FRAG_LIST.newInstance(2);
        } else if (id == R.id.nav_pushs) {
            fragment = FRAG_LIST.newInstance(23);
        } else if (id == R.id.nav_terms) {
            fragment = FRAG_LIST.newInstance(26);
        } else if (id == R.id.nav_codes) {
            fragment = FRAG_LIST.newInstance(27);
        } else if (id == R.id.nav_docs) {
            fragment = FRAG_LIST.newInstance(28);
        } else if (id == R.id.nav_siglas) {
            fragment = FRAG_LIST.newInstance(29);
        } else if (id == R.id.nav_sizes) {
            fragment = FRAG_LIST.newInstance(30);
        } else if (id == R.id.nav_weights) {
            fragment = FRAG_LIST.newInstance(35);
        } else {
            // Returning false for an unknown item leaves it unselected and keeps the current
            // section.
            return false;
        }
        // A section left before its modules arrived never reports them ready.
        progressBar.setVisibility(View.GONE);
        // Home shows the app name, and every other section takes its menu item's title.
        showSection(fragment, id == R.id.nav_home ? getString(R.string.app_name) : item.getTitle());
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * replace with no back stack entry means Back from any section leaves the activity instead of
     * returning to the previous section.
     */
    private void showSection(Fragment fragment, CharSequence title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment)
                .commit();
    }

    /**
     * The user's points, kept by XML.getUser and FRAG_LIST in the "id_points" preference.
     */
    private void showPoints() {
        // Points are stored as a string, and "0" is shown when the preference has never been
        // written.
        String p = PreferenceManager.getDefaultSharedPreferences(this).getString("id_points", "0");
        // For a value of "120" this shows the user_points text followed by ": 120".
        points.setText(String.format("%s: %s", getString(R.string.user_points), p));
    }

    /**
     * Applies the "id_immersive" preference: hides the system bars when it is on.
     */
    public void FullScreenCall() {
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("id_immersive", false)) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            // SYSTEM_UI_FLAG_VISIBLE clears every flag set above, so both bars return and content
            // is laid out inside them again.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }
}
