/*
 * Shows one friend's profile from the UserFriendInfo passed in the "friend_info" extra. The header
 * carries the alias and a round avatar, and a stats block below it holds points, tests, average
 * score and relative times. Under that come a horizontal list of the friend's own friends and a
 * list of their tests. Tapping one of those friends opens FriendInfoDialogActivity through
 * FriendCardLauncher. An OK result from that card is passed on unchanged as this screen's result,
 * and the screen then closes, so the chosen action reaches the list that opened the profile. The
 * "id_immersive" preference is applied in onCreate and again in onResume.
 */
package com.lorrolio.apps.igub2.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.lorrolio.apps.igub2.R;
import com.lorrolio.apps.igub2.databinding.BlockFriendInfoBinding;
import com.lorrolio.apps.igub2.databinding.BlockListFriendTestsBinding;
import com.lorrolio.apps.igub2.databinding.CollapsingAppBarFriendBinding;
import com.lorrolio.apps.igub2.objects.UserFriend;
import com.lorrolio.apps.igub2.objects.UserFriendInfo;
import com.lorrolio.apps.igub2.rvas.RVA_FriendTests;
import com.lorrolio.apps.igub2.rvas.RVA_Friends_of_Friend;
import com.lorrolio.apps.igub2.ui.MarginDecorationFriendsOfFriend;
import com.lorrolio.apps.igub2.ui.MyCircleTransform;
import com.lorrolio.apps.igub2.utils.LocaleHelper;
import com.lorrolio.apps.igub2.utils.Utils;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Perfil de un amigo: sus datos, sus amigos y sus tests. Recibe el UserFriendInfo que
 * XML.getFriendHistorical devuelve como extra "friend_info".
 */
public class CollapsingFriendActivity extends AppCompatActivity implements RVA_Friends_of_Friend.OnListFragmentInteractionListener {

    /**
     * La acción elegida en la ficha de un amigo del amigo vuelve como resultado de este perfil a
     * la lista que lo abrió, que la confirma y la envía.
     */
    private final ActivityResultLauncher<Intent> FriendCardLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        // Only an OK result is forwarded; a cancelled card leaves the profile open and sets no
        // result.
        if (result.getResultCode() == RESULT_OK) {
            // The card's Intent goes back as it is, with no extras added or removed.
            setResult(RESULT_OK, result.getData());
            finish();
        }
    });

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    //STATUS BAR COMPLETE
    public void FullScreenCall() {
        // Read on every call, so a preference changed on another screen applies when onResume
        // calls this again.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CollapsingFriendActivity.this);
        boolean immersive = prefs.getBoolean("id_immersive", false);

        // When on, both bars are hidden and come back only briefly on a swipe. When off, the
        // layout still extends under the status bar but the bars stay visible.
        if (immersive)
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        else
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the first layout pass already uses these flags.
        FullScreenCall();

        CollapsingAppBarFriendBinding binding = CollapsingAppBarFriendBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setSupportActionBar(binding.toolbar);
        binding.toolbar.setNavigationIcon(R.drawable.ic_back);

        Bundle bundle = getIntent().getExtras();
        // A missing bundle or a missing extra both end up as null here.
        UserFriendInfo friend = bundle != null ? (UserFriendInfo) bundle.getSerializable("friend_info") : null;
        if (friend == null) {
            // The screen closes before any view is filled, so nothing below reads a null friend.
            finish();
            return;
        }

        // Los bloques van uno debajo del otro dentro del contenido del NestedScrollView
        BlockFriendInfoBinding info = BlockFriendInfoBinding.inflate(getLayoutInflater(), binding.content, true);
        // Both blocks are attached to binding.content in inflation order, so the info block sits
        // above the tests block.
        BlockListFriendTestsBinding tests = BlockListFriendTestsBinding.inflate(getLayoutInflater(), binding.content, true);

        //Cabecera
        binding.title.setText(friend.alias);
        binding.collapsingToolbar.setTitle(friend.alias);

        // The circle transform crops every avatar to a round shape, and the bundled avatar
        // drawable replaces any image that fails to load.
        RequestOptions myOptions = new RequestOptions().error(R.drawable.avatar).transform(new MyCircleTransform());
        // A null avatar URL falls back to Utils.null_avatar instead of being passed to Glide as
        // null.
        Glide.with(CollapsingFriendActivity.this)
                .load(friend.avatar != null ? Uri.parse(friend.avatar) : Uri.parse(Utils.null_avatar))
                .transition(DrawableTransitionOptions.withCrossFade(500))
                .apply(myOptions)
                .into(binding.avatar);

        //Datos del amigo
        info.name.setText(friend.alias);
        // Points and the test count are strings parsed as integers and grouped for the default
        // locale, so "12345" shows as "12,345" in English. The average may use a decimal comma, so
        // "7,456" becomes 7.456 and is rounded to 2 places.
        info.points.setText(getString(
                R.string.classification_user_text,
                NumberFormat.getNumberInstance(Locale.getDefault()).format(Integer.valueOf(friend.points)),
                NumberFormat.getNumberInstance(Locale.getDefault()).format(Integer.valueOf(friend.number_of_tests)),
                Utils.RoundDecimal(Float.parseFloat(friend.average_score.replace(',', '.')), 2)));

        // Las fechas llegan en segundos
        if (TextUtils.isEmpty(friend.last_connected_at)) {
            // An empty or null timestamp hides the whole row instead of showing a wrong relative
            // time.
            info.contentLast.setVisibility(View.GONE);
        } else {
            // Seconds are multiplied by 1000 because DateUtils takes milliseconds, so 3600 seconds
            // before now renders as about an hour ago. The finished sentence is lowercased with
            // the root locale.
            info.lastConText.setText(String.format(Locale.getDefault(), getString(R.string.friend_last_connection), DateUtils.getRelativeTimeSpanString(Long.parseLong(friend.last_connected_at) * 1000L)).toLowerCase(Locale.ROOT));
        }
        if (TextUtils.isEmpty(friend.friendship_at)) {
            info.contentFriendship.setVisibility(View.GONE);
        } else {
            info.frienshipText.setText(String.format(Locale.getDefault(), getString(R.string.friend_from), DateUtils.getRelativeTimeSpanString(Long.parseLong(friend.friendship_at) * 1000L)).toLowerCase(Locale.ROOT));
        }

        //Amigos del amigo, en horizontal
        if (friend.friends == null || friend.friends.isEmpty()) {
            // With no friends, both the title and the list are hidden so no empty strip is left.
            info.titleFriendsList.setVisibility(View.GONE);
            info.friendsList.setVisibility(View.GONE);
        } else {
            // With COMPLEX_UNIT_PX, applyDimension returns its input unchanged, so this is just
            // the dimension's pixel size truncated to int.
            int margin24 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.fab_margin_24), getResources().getDisplayMetrics());
            int margin12 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.fab_margin_12), getResources().getDisplayMetrics());
            info.friendsList.addItemDecoration(new MarginDecorationFriendsOfFriend(margin24, margin12));
            // This activity is the adapter's listener, so a tap comes back to
            // onListFragmentInteraction.
            info.friendsList.setAdapter(new RVA_Friends_of_Friend(friend.friends, this));
        }

        //Tests del amigo
        tests.list.setAdapter(new RVA_FriendTests(friend.tests, null));
    }

    /**
     * Un amigo del amigo abre su ficha de usuario
     */
    @Override
    public void onListFragmentInteraction(UserFriend item, int pos) {
        Intent i = new Intent(CollapsingFriendActivity.this, FriendInfoDialogActivity.class);
        Bundle bundle = new Bundle();
        // The tapped friend travels to the card under the "friend_of_friend_user" key.
        bundle.putSerializable("friend_of_friend_user", item);
        i.putExtras(bundle);
        // The card is launched through FriendCardLauncher so its result reaches the callback
        // above.
        FriendCardLauncher.launch(i);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's back icon reports android.R.id.home. It closes the profile with no result
        // set.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FullScreenCall();
    }
}
