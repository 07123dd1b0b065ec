/*
 * Shows a profile dialog for one user and hands the action the user picks back to the calling
 * screen. onCreate picks a display type from whichever of four Serializable extras is present. It
 * fills the avatar, alias and secondary text, then sets up button_1 and, in the two-button states,
 * button_2. Friend and friend-request users get fixed buttons at once. Ranking users (only when
 * the dash_board resource is 1), search users and friend-of-friend users first get a fresh
 * Firebase ID token and an FCM token, ask the server for the friendship status on a worker thread,
 * and choose their buttons on the main thread from the flags it returns. showButtons animates the
 * buttons in, hides the spinner and only then enables them, and a tap returns a ResultFriendEvent
 * under the "result" extra with RESULT_OK before the activity finishes.
 */
package com.lorrolio.apps.igub2.activities;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.appolica.flubber.Flubber;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lorrolio.apps.igub2.App;
import com.lorrolio.apps.igub2.R;
import com.lorrolio.apps.igub2.objects.FriendshipStatus;
import com.lorrolio.apps.igub2.objects.ResponseObject;
import com.lorrolio.apps.igub2.objects.ResultFriendEvent;
import com.lorrolio.apps.igub2.objects.UserClassification;
import com.lorrolio.apps.igub2.objects.UserFriend;
import com.lorrolio.apps.igub2.objects.UserFriendRequest;
import com.lorrolio.apps.igub2.ui.MyCircleTransform;
import com.lorrolio.apps.igub2.utils.LocaleHelper;
import com.lorrolio.apps.igub2.utils.Utils;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Actividad utilizada para la gestión de los usuarios
 * Todas las vistas de información de usuario son parecidas, básicamente lo que se modifica es
 * el texto secundario, que puede ser:
 * 1. Tiempo desde la última conexión
 * 2. Tiempo desde que se realizó la petición de amistad
 * 3. Tiempo desde que se confirmó la amistad
 * 4. La clasificación (puntos, media y tests)
 * 5. Nada (para búsquedas de usuarios)
 * El número de botones, los textos, los iconos y los colores varían también dependiendo de su estado
 * Todo se controla dependiendo del estado
 */
public class FriendInfoDialogActivity extends AppCompatActivity
{

    /**
     * Identificador de la actividad
     */
    private static final String TAG = "FriendUserInfoAct";

    /**
     * Se está creando esta actividad para un usuario recibido como serializable UserClassification
     */
    private static final int TYPE_CLASSIFICATION_USER = 1;

    /**
     * Se está creando esta actividad para un usuario recibido como serializable UserFriendRequest
     */
    private static final int TYPE_FRIEND_REQUEST_USER = 2;

    /**
     * Se está creando esta actividad para un usuario recibido como serializable UserFriend
     */
    private static final int TYPE_FRIEND_USER = 3;

    /**
     * Se está creando esta actividad para un usuario recibido como serializable UserFriend sin fecha de amistad
     * Este tipo puede representar un amigo de amigo o un usuario que vamos a añadir
     */
    private static final int TYPE_FRIEND_SEARCH = 5;

    /**
     * Se está creando esta actividad para un amigo de amigo, hay que averiguar primero su estado de
     * amistad, que puede no ser ninguno
     */
    private static final int TYPE_FRIEND_OF_FRIEND_USER = 4;

    /**
     * Avatar view filled by setAliasAvatar. It is also the click target for the flip animation,
     * which can_animation_avatar keeps to one run at a time.
     */
    private ImageView avatar;

    /**
     * Alias label, written once by setAliasAvatar with the alias taken from whichever user object
     * came in the extras.
     */
    private TextView name;

    /**
     * Tipo de usuario para el que se crea la actividad
     */
    private int type;

    /**
     * Animación del avatar, un boolean para no lanzarla muchas veces
     */
    private boolean can_animation_avatar = true;

    /**
     * En principio no se usa
     */
    private int avatar_counter = 0;

    /**
     * Contenedor del layout que incorpora el spinner de carga de datos
     */
    private RelativeLayout content_loading;

    /**
     * Contenedor de los botones
     */
    private LinearLayoutCompat content_buttons;

    /**
     * Contenedro de todos los botones
     */
    private RelativeLayout content_all_buttons;

    /**
     * Botón 1 en el layout
     */
    private MaterialButton button_1;

    /**
     * Botón 2 en el layout
     */
    private MaterialButton button_2;

    /**
     * Cargamos el lenguaje para la actividad
     *
     * @param base contexto base
     */
    @Override
    protected void attachBaseContext(Context base)
    {
        // Every getString and resource lookup in this activity goes through the context handed to
        // super here, so the button labels and time phrases come out in the language LocaleHelper
        // picks and not only in the device default.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    //STATUS BAR COMPLETE
    public void FullScreenCall()
    {
        // Get the user's preference for immersive mode
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(FriendInfoDialogActivity.this); // for activity
        // The preference is read again on every call, so a change made elsewhere takes effect the
        // next time the activity resumes. A missing key counts as false, which means the
        // non-immersive layout.
        boolean immersive = prefs.getBoolean("id_immersive", false);

        // In immersive mode the sticky flag lets a swipe show the bars for a moment and then hides
        // them again. Otherwise only LAYOUT_FULLSCREEN is set, so the content is laid out under a
        // visible status bar.
        if (immersive)
            getWindow().getDecorView().setSystemUiVisibility(android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE | android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | android.view.View.SYSTEM_UI_FLAG_FULLSCREEN | android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        else
            getWindow().getDecorView().setSystemUiVisibility(android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * Work runs in a fixed order: system UI flags, layout inflation, view lookups, initial hidden
     * and disabled button state, then type detection from the extras and one switch branch that
     * fills the view for that type.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The system UI flags are applied right after super, before setContentView, so the first
        // frame already uses the chosen bar mode.
        super.onCreate(savedInstanceState);

        //SETTING STATUS BAR
        FullScreenCall();

        // Every findViewById below depends on this inflation, and they return null if it is moved
        // after them.
        setContentView(R.layout.activity_friend_user);

        //Relacionadas con el usuario
        avatar = findViewById(R.id.avatar);
        // Alias and avatar views are fields because setAliasAvatar writes them outside onCreate.
        name = findViewById(R.id.name);
        // These four text and icon views are locals, not fields. The lambdas posted from the
        // worker thread capture them, which works only because they are never reassigned.
        ImageView last_connection_icon = findViewById(R.id.last_con_icon);
        TextView last_connection_text = findViewById(R.id.last_con_text);
        TextView friendship_text = findViewById(R.id.frienship_text);
        // This line is changed only in the two pending-request states (incoming or outgoing). In
        // the other states it keeps whatever text the layout gives it.
        TextView friendship_status_text = findViewById(R.id.frase_status_text);

        //Cargo los distintos contendedores para los botones
        content_loading = findViewById(R.id.content_loading);
        content_buttons = findViewById(R.id.content_buttons);
        // This container is the view that showButtons animates. Its spinner sibling
        // content_loading is hidden when that animation starts.
        content_all_buttons = findViewById(R.id.content_all_buttons);
        // The button container starts INVISIBLE and still keeps its space in the layout.
        content_all_buttons.setVisibility(View.INVISIBLE);

        //Boton 1
        button_1 = findViewById(R.id.button_1);
        // These are the only two buttons. Each state relabels, retints and rewires them, so one
        // layout serves every type.
        button_2 = findViewById(R.id.button_2);

        // The buttons stay disabled until the end of the showButtons animation, so a tap cannot
        // reach a listener while the buttons are still sliding in or before any listener is set.
        button_1.setEnabled(false);
        // Both buttons are disabled, even in states that later hide button_2, because
        // onAnimationEnd enables both together.
        button_2.setEnabled(false);

        // Both buttons start INVISIBLE. Each state later makes the buttons it uses VISIBLE and
        // hides an unused button_2 with GONE.
        button_1.setVisibility(View.INVISIBLE);
        button_2.setVisibility(View.INVISIBLE);


        //Datos
        Bundle mBundle = getIntent().getExtras();
        // With no extras at all there is nothing to show. finish() only asks for the activity to
        // close, and the else branch is skipped, so no view is filled.
        if (mBundle == null)
            finish();
        else
        {
            // Holds whichever extra matched. Each switch branch later casts it to the class that
            // its key implies.
            Serializable serial;
            // The extras are tried in a fixed order, and the first non-null one decides the type:
            // classification_user, then friend_request_user, then friend_user, then
            // friend_of_friend_user. If several keys are present, only the first in this order is
            // used. Each else binds to the nearest if, so the chain works as an else-if ladder.
            // If no key matches, finish() is called, but onCreate keeps running with type still 0.
            if((serial = mBundle.getSerializable("classification_user")) == null)
                if ((serial = mBundle.getSerializable("friend_request_user")) == null)
                    if ((serial = mBundle.getSerializable("friend_user")) == null)
                        if ((serial = mBundle.getSerializable("friend_of_friend_user")) == null)
                            finish();
                        else //Am de Amigo
                            type = TYPE_FRIEND_OF_FRIEND_USER;
                    else //Amigo
                    {
                        // The friend_user extra is cast to UserFriend here. A Serializable of
                        // another class under that key would throw ClassCastException at this
                        // point.
                        UserFriend user = (UserFriend) serial;
                        // A null user still gets TYPE_FRIEND_USER, and that switch branch sees the
                        // null and calls finish().
                        if(user != null)
                        {
                            // TextUtils.isEmpty treats null and "" the same. A friend_user with no
                            // friendship date is therefore shown through the search path, which
                            // asks the server for the current status instead of assuming
                            // friendship.
                            if(TextUtils.isEmpty(user.friendship_at))
                                type = TYPE_FRIEND_SEARCH;
                            else
                                type = TYPE_FRIEND_USER;
                        }
                        else
                            type = TYPE_FRIEND_USER;
                    }
                else
                    //Peticion de amistad
                    type = TYPE_FRIEND_REQUEST_USER;
            else
                //Ranking o Clasificacion
                type = TYPE_CLASSIFICATION_USER;

            // Only one branch runs. If type is still 0 (no known extra), no case matches and
            // nothing more is set up.
            switch (type)
            {
                // Ranking entry: the secondary line shows points, test count and average. The
                // buttons depend on a server lookup and appear only when the dash_board resource
                // is 1.
                case TYPE_CLASSIFICATION_USER:
                {
                    //Compruebo si el usuario recibido es nulo, si lo fuera, no hacemos nada, no se puede operar
                    final UserClassification user = (UserClassification) serial;
                    // Each branch checks the cast result for null and finishes on null, so the
                    // code below may read the user's fields directly.
                    if (user != null)
                    {
                        // setAliasAvatar also wires the avatar's flip animation, so each branch
                        // that shows a user calls it first.
                        setAliasAvatar(user.alias, user.avatar);
                        // The icon is GONE. It frees its space for the three-line ranking text
                        // set below.
                        last_connection_icon.setVisibility(View.GONE);
                        // The friendship-date line is GONE for ranking users.
                        friendship_text.setVisibility(View.GONE);

                        //Configuro el textview para para presentar los datos
                        last_connection_text.setMaxLines(3); // set the maximum number of lines to 3
                        // Points and test count go through NumberFormat for the default locale, so
                        // 1234567 shows as 1,234,567 with English grouping. In the average string
                        // a comma is replaced with a dot before Float.parseFloat, so "7,45" parses
                        // as 7.45 before it is passed to Utils.RoundDecimal with 2. A non-numeric
                        // value in any of the three would throw here.
                        last_connection_text.setGravity(4);
                        //Presento los datos
                        last_connection_text.setText
                            (
                                getString(
                                    R.string.classification_user_text,
                                    NumberFormat.getNumberInstance(Locale.getDefault()).format(Integer.valueOf(user.points)),
                                    NumberFormat.getNumberInstance(Locale.getDefault()).format(Integer.valueOf(user.number_of_tests)),
                                    Utils.RoundDecimal(Float.parseFloat(user.average_score.replace(',', '.')), 2)
                                )
                            );
                        //Para un dashboard
                        if(getResources().getInteger(R.integer.dash_board)==1)
                        {
                            // Reached only when the dash_board integer resource is 1. Otherwise
                            // the else branch further down removes both the spinner and the button
                            // row. When no Firebase user is signed in, no request is made here.
                            if (FirebaseAuth.getInstance().getCurrentUser() != null)
                            {
                                // getIdToken(true) forces Firebase to fetch a fresh ID token
                                // instead of a cached one. The FCM token is then read, and the
                                // status request starts only after both succeed. If either token fails,
                                // the spinner is hidden and the buttons remain invisible and disabled.
                                FirebaseAuth.getInstance().getCurrentUser().getIdToken(true)
                                        .addOnSuccessListener(authResult ->
                                            {
                                                // Task listeners added without an executor run on
                                                // the main thread, so both failure listeners below
                                                // can touch content_loading directly.
                                                FirebaseMessaging.getInstance().getToken()
                                                    .addOnSuccessListener(token ->
                                                    {
                                                        // A new single-thread executor is made for each
                                                        // lookup, and shut down once its task is queued, so
                                                        // the blocking server call runs off the main thread. The Handler on the main looper brings
                                                        // each result back, because views may only be
                                                        // touched from the main thread.
                                                        ExecutorService executor = Executors.newSingleThreadExecutor();
                                                        // Every UI change that follows the lookup is wrapped
                                                        // in handler.post, so the views are only touched
                                                        // from the main thread even though the decision is
                                                        // made on the executor thread.
                                                        Handler handler = new Handler(Looper.getMainLooper());

                                                        // Everything inside this lambda runs on the single
                                                        // executor thread, including the blocking server
                                                        // call and the choice of which state to show.
                                                        executor.execute(() ->
                                                        {
                                                            // The server is given the viewed user's id, the
                                                            // fresh ID token string, the FCM token and the
                                                            // current app language. The reply is wrapped in a
                                                            // ResponseObject whose isError decides the next
                                                            // step.
                                                            ResponseObject response = App.getXML().getFriendshipStatus(
                                                                user.id,
                                                                authResult.getToken(),
                                                                token,
                                                                LocaleHelper.getLanguage(FriendInfoDialogActivity.this)
                                                            );
                                                            // On an error response the spinner is hidden and
                                                            // the buttons remain invisible and disabled, so the
                                                            // dialog shows no actions.
                                                            if (response.isError())
                                                            {
                                                                // The failure is logged under TAG. Only the spinner
                                                                // is hidden, and content_all_buttons keeps its
                                                                // initial INVISIBLE state.
                                                                Log.e(TAG, "ERROR");
                                                                // The spinner is hidden through the handler because
                                                                // this code is still on the executor thread.
                                                                handler.post(() -> content_loading.setVisibility(View.GONE));
                                                            }
                                                            else
                                                            {
                                                                // On success the payload is cast to
                                                                // FriendshipStatus. Its three integer flags pick one
                                                                // of four button states.
                                                                FriendshipStatus status = (FriendshipStatus) response.getResponse();
                                                                // The whole status object is logged at error level,
                                                                // so it appears under TAG even when the log is
                                                                // filtered to errors only.
                                                                Log.e(TAG, status.toString());
                                                                // The flags are tested in a fixed order: friend,
                                                                // then incoming request, then outgoing request. Only
                                                                // a value of exactly 1 counts, so a status with
                                                                // is_friend 1 and is_requested_to_me 1 shows the
                                                                // friend buttons, and one with all three at 0 shows
                                                                // the add button.
                                                                if (status.is_friend == 1)
                                                                {
                                                                    //Es amiga -> Historial y eliminar
                                                                    handler.post(() ->
                                                                    {
                                                                        // Friend state: button_1 opens the history and
                                                                        // button_2 removes the friendship. These are the
                                                                        // same labels, tints and icons that TYPE_FRIEND_USER
                                                                        // sets without asking the server.
                                                                        button_1.setText(getString(R.string.friend_historial));
                                                                        // Each button's tint is replaced with a single-color
                                                                        // ColorStateList, so the color is the same in every
                                                                        // pressed or enabled state.
                                                                        button_1.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(FriendInfoDialogActivity.this, R.color.colorPrimarytransparent)));
                                                                        button_1.setIcon(ContextCompat.getDrawable(FriendInfoDialogActivity.this, R.drawable.ic_history));

                                                                        button_2.setText(getString(R.string.friend_disconnect));
                                                                        button_2.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(FriendInfoDialogActivity.this, R.color.friend_disconnect)));
                                                                        button_2.setIcon(ContextCompat.getDrawable(FriendInfoDialogActivity.this, R.drawable.ic_disconnect));

                                                                        // Every click listener here follows one pattern:
                                                                        // build a ResultFriendEvent, put it in a new Bundle
                                                                        // under "result", attach it to a new Intent, set
                                                                        // RESULT_OK and finish, so the caller's
                                                                        // activity-result handler receives the action.
                                                                        button_1.setOnClickListener(v ->
                                                                        {
                                                                            // user.id is a String parsed to int here. "42"
                                                                            // becomes 42, and a non-numeric id throws
                                                                            // NumberFormatException when the button is tapped,
                                                                            // not when the dialog opens.
                                                                            ResultFriendEvent result = new ResultFriendEvent(ResultFriendEvent.HISTORY, Integer.parseInt(user.id), user.alias, user.avatar);
                                                                            Intent returnIntent = new Intent();
                                                                            Bundle resultBundle = new Bundle();
                                                                            resultBundle.putSerializable("result", result);
                                                                            returnIntent.putExtras(resultBundle);
                                                                            // The result must be set before finish() so it is
                                                                            // delivered together with the activity closing.
                                                                            setResult(Activity.RESULT_OK, returnIntent);
                                                                            finish();
                                                                        });
                                                                        // The delete action carries the same id, alias and
                                                                        // avatar as the history action. Only the event
                                                                        // constant differs, and the caller must tell them
                                                                        // apart by that constant.
                                                                        button_2.setOnClickListener(v ->
                                                                        {
                                                                            ResultFriendEvent result = new ResultFriendEvent(ResultFriendEvent.DELETE, Integer.parseInt(user.id), user.alias, user.avatar);
                                                                            Intent returnIntent = new Intent();
                                                                            Bundle resultBundle = new Bundle();
                                                                            resultBundle.putSerializable("result", result);
                                                                            returnIntent.putExtras(resultBundle);
                                                                            setResult(Activity.RESULT_OK, returnIntent);
                                                                            finish();
                                                                        });
                                                                        // Both buttons are made visible before the
                                                                        // container's animation starts, so both slide in
                                                                        // together.
                                                                        button_1.setVisibility(View.VISIBLE);
                                                                        button_2.setVisibility(View.VISIBLE);
                                                                        // showButtons is called last, after the labels and
                                                                        // listeners are in place. Its animation end is what
                                                                        // enables the buttons.
                                                                        showButtons();
                                                                    });
                                                                }
                                                                else if (status.is_requested_to_me == 1)
                                                                {
                                                                    //Confirmar y Rechazar
                                                                    handler.post(() ->
                                                                    {
                                                                        // Incoming-request state: the status line shows that
                                                                        // this user is waiting for a reply, button_1 accepts
                                                                        // and button_2 declines. This matches the fixed
                                                                        // TYPE_FRIEND_REQUEST_USER setup.
                                                                        friendship_status_text.setText(R.string.buttons_friend_request_to_me_waiting);
                                                                        button_1.setText(getString(R.string.friend_accept));
                                                                        button_1.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(FriendInfoDialogActivity.this, R.color.friend_connect)));
                                                                        button_1.setIcon(ContextCompat.getDrawable(FriendInfoDialogActivity.this, R.drawable.ic_connect));

                                                                        button_2.setText(getString(R.string.friend_decline));
                                                                        button_2.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(FriendInfoDialogActivity.this, R.color.friend_disconnect)));
                                                                        button_2.setIcon(ContextCompat.getDrawable(FriendInfoDialogActivity.this, R.drawable.ic_disconnect));

                                                                        // Accept returns ResultFriendEvent.ACCEPT. The
                                                                        // caller does the acceptance itself; this activity
                                                                        // only reports the choice.
                                                                        button_1.setOnClickListener(v ->
                                                                        {
                                                                            ResultFriendEvent result = new ResultFriendEvent(ResultFriendEvent.ACCEPT, Integer.parseInt(user.id), user.alias, user.avatar);
                                                                            Intent returnIntent = new Intent();
                                                                            Bundle resultBundle = new Bundle();
                                                                            resultBundle.putSerializable("result", result);
                                                                            returnIntent.putExtras(resultBundle);
                                                                            setResult(Activity.RESULT_OK, returnIntent);
                                                                            finish();
                                                                        });
                                                                        // Decline returns ResultFriendEvent.DECLINE with the
                                                                        // same user fields as accept.
                                                                        button_2.setOnClickListener(v ->
                                                                        {
                                                                            ResultFriendEvent result = new ResultFriendEvent(ResultFriendEvent.DECLINE, Integer.parseInt(user.id), user.alias, user.avatar);
                                                                            Intent returnIntent = new Intent();
                                                                            Bundle resultBundle = new Bundle();
                                                                            resultBundle.putSerializable("result", result);
                                                                            returnIntent.putExtras(resultBundle);
                                                                            setResult(Activity.RESULT_OK, returnIntent);
                                                                            finish();
                                                                        });
                                                                        button_1.setVisibility(View.VISIBLE);
                                                                        button_2.setVisibility(View.VISIBLE);
                                                                        showButtons();
                                                                    });
                                                                }
                                                                else if (status.is_requested_by_me == 1)
                                                                {
                                                                    //Suponemos que la hemos pedido nosotros,
                                                                    //no hay que cerciorarse porque local, el cancel lo comprobará el servidor
                                                                    //Cancelar
                                                                    handler.post(() ->
                                                                    {
                                                                        // Outgoing-request state: the only action is cancel,
                                                                        // so button_1 is retinted to the disconnect color
                                                                        // and button_2 is removed.
                                                                        friendship_status_text.setText(R.string.buttons_friend_request_by_me_waiting);
                                                                        button_1.setText(getString(R.string.friend_cancel));
                                                                        button_1.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(FriendInfoDialogActivity.this, R.color.friend_disconnect)));
                                                                        button_1.setIcon(ContextCompat.getDrawable(FriendInfoDialogActivity.this, R.drawable.ic_disconnect));
                                                                        ((LinearLayout.LayoutParams) button_1.getLayoutParams()).weight = 2.0f;

                                                                        // The layout weight of button_1 is raised to 2 in
                                                                        // its existing params just before this. Changing
                                                                        // button_2 to GONE right after needs a new layout
                                                                        // pass, and that pass applies the new weight.
                                                                        button_1.setVisibility(View.VISIBLE);
                                                                        // GONE rather than INVISIBLE, so button_2 gives up
                                                                        // its share of the row to button_1.
                                                                        button_2.setVisibility(View.GONE);

                                                                        // Cancel returns ResultFriendEvent.CANCEL. The
                                                                        // server decides whether the request can really be
                                                                        // cancelled.
                                                                        button_1.setOnClickListener(v ->
                                                                        {
                                                                            ResultFriendEvent result = new ResultFriendEvent(ResultFriendEvent.CANCEL, Integer.parseInt(user.id), user.alias, user.avatar);
                                                                            Intent returnIntent = new Intent();
                                                                            Bundle resultBundle = new Bundle();
                                                                            resultBundle.putSerializable("result", result);
                                                                            returnIntent.putExtras(resultBundle);
                                                                            setResult(Activity.RESULT_OK, returnIntent);
                                                                            finish();
                                                                        });
                                                                        showButtons();
                                                                    });
                                                                }
                                                                else
                                                                {
                                                                    //Anadir
                                                                    handler.post(() ->
                                                                    {
                                                                        // Fallback state when no flag is 1: a single connect
                                                                        // button, laid out the same way as the single cancel
                                                                        // button.
                                                                        button_1.setText(getString(R.string.friend_connect));
                                                                        button_1.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(FriendInfoDialogActivity.this, R.color.friend_connect)));
                                                                        button_1.setIcon(ContextCompat.getDrawable(FriendInfoDialogActivity.this, R.drawable.ic_connect));
                                                                        ((LinearLayout.LayoutParams) button_1.getLayoutParams()).weight = 2.0f;
                                                                        button_1.setVisibility(View.VISIBLE);
                                                                        button_2.setVisibility(View.GONE);

                                                                        // Connect returns ResultFriendEvent.CONNECT, so the
                                                                        // caller can send the friend request.
                                                                        button_1.setOnClickListener(v ->
                                                                        {
                                                                            ResultFriendEvent result = new ResultFriendEvent(ResultFriendEvent.CONNECT, Integer.parseInt(user.id), user.alias, user.avatar);
                                                                            Intent returnIntent = new Intent();
                                                                            Bundle resultBundle = new Bundle();
                                                                            resultBundle.putSerializable("result", result);
                                                                            returnIntent.putExtras(resultBundle);
                                                                            setResult(Activity.RESULT_OK, returnIntent);
                                                                            finish();
                                                                        });

                                                                        showButtons();
                                                                    });
                                                                }
                                                            }
                                                        });
                                                        // shutdown() does not cancel the task already
                                                        // queued. It only refuses new ones, so the lookup
                                                        // finishes and the thread ends afterwards instead of
                                                        // staying idle.
                                                        executor.shutdown();
                                                    }).addOnFailureListener(e -> content_loading.setVisibility(View.GONE));
                                            }).addOnFailureListener(e -> content_loading.setVisibility(View.GONE));
                            }
                        }
                        else
                        {
                            // Ranking entries with dash_board not equal to 1 never query the
                            // server. The spinner is removed at once.
                            content_loading.setVisibility(View.GONE);
                            // The whole button area is set to GONE here, not left INVISIBLE, so
                            // the dialog takes up no space for buttons that will never appear.
                            content_all_buttons.setVisibility(View.GONE);
                        }
                    }
                    else
                        finish();
                }
                // Each case block ends in break. Without it, a ranking user would fall into the
                // search branch and cast the same object to UserFriend.
                break;

                // Search state: a UserFriend with no friendship date. Only the alias and avatar
                // are shown, with no secondary time line, and the buttons come from the server
                // lookup.
                case TYPE_FRIEND_SEARCH:
                {
                    //Compruebo si el usuario recibido es nulo, si lo fuera, no hacemos nada, no se puede operar
                    final UserFriend user = (UserFriend) serial;
                    if (user != null)
                    {
                        // Nothing is written to last_connection_text or friendship_text in this
                        // branch, so they keep the layout's defaults.
                        setAliasAvatar(user.alias, user.avatar);

                        // When no user is signed in, no lookup is made and the spinner keeps
                        // spinning with no buttons.
                        if (FirebaseAuth.getInstance().getCurrentUser() != null)
                        {
                            // A fresh ID token is forced here as in the ranking branch, so the
                            // server gets a token that has not expired.
                            FirebaseAuth.getInstance().getCurrentUser().getIdToken(true)
                                    .addOnSuccessListener(authResult ->
                                    {
                                        FirebaseMessaging.getInstance().getToken()
                                                .addOnSuccessListener(token ->
                                                {
                                                    // Each dialog makes its own single-thread executor.
                                                    // Nothing is shared with other branches or other
                                                    // dialogs.
                                                    ExecutorService executor = Executors.newSingleThreadExecutor();
                                                    Handler handler = new Handler(Looper.getMainLooper());

                                                    executor.execute(() ->
                                                    {
                                                        // This is the same call and the same arguments as
                                                        // the ranking lookup. Only the user object, now a
                                                        // UserFriend, differs.
                                                        ResponseObject response = App.getXML().getFriendshipStatus(
                                                            user.id,
                                                            authResult.getToken(),
                                                            token,
                                                            LocaleHelper.getLanguage(FriendInfoDialogActivity.this)
                                                        );
                                                        // On an error response the spinner is hidden and no
                                                        // actions are shown.
                                                        if (response.isError())
                                                        {
                                                            Log.e(TAG, "ERROR");
                                                            // Only the spinner is hidden, and the buttons stay
                                                            // INVISIBLE and disabled, so the dialog shows
                                                            // profile data with no actions.
                                                            handler.post(() -> content_loading.setVisibility(View.GONE));
                                                        }
                                                        else
                                                        {
                                                            // The flags are read in the same order as in the
                                                            // ranking branch, and each one leads to the same
                                                            // button setup.
                                                            FriendshipStatus status = (FriendshipStatus) response.getResponse();
                                                            Log.e(TAG, status.toString());
                                                            // A search result can already be a friend. This
                                                            // happens when the friend_user extra came without
                                                            // friendship_at, and then the full history and
                                                            // delete pair is offered.
                                                            if (status.is_friend == 1)
                                                            {
                                                                //Es amiga -> Historial y eliminar
                                                                handler.post(() ->
                                                                {
                                                                    // This friend setup is the same as in the ranking
                                                                    // branch. A change to one copy has to be made in all
                                                                    // four places that set up the friend buttons.
                                                                    button_1.setText(getString(R.string.friend_historial));
                                                                    button_1.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(FriendInfoDialogActivity.this, R.color.colorPrimarytransparent)));
                                                                    button_1.setIcon(ContextCompat.getDrawable(FriendInfoDialogActivity.this, R.drawable.ic_history));

                                                                    button_2.setText(getString(R.string.friend_disconnect));
                                                                    button_2.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(FriendInfoDialogActivity.this, R.color.friend_disconnect)));
                                                                    button_2.setIcon(ContextCompat.getDrawable(FriendInfoDialogActivity.this, R.drawable.ic_disconnect));

                                                                    button_1.setOnClickListener(v ->
                                                                    {
                                                                        // The HISTORY event uses the UserFriend id, parsed
                                                                        // to int the same way as elsewhere.
                                                                        ResultFriendEvent result = new ResultFriendEvent(ResultFriendEvent.HISTORY, Integer.parseInt(user.id), user.alias, user.avatar);
                                                                        Intent returnIntent = new Intent();
                                                                        Bundle resultBundle = new Bundle();
                                                                        resultBundle.putSerializable("result", result);
                                                                        returnIntent.putExtras(resultBundle);
                                                                        setResult(Activity.RESULT_OK, returnIntent);
                                                                        finish();
                                                                    });
                                                                    button_2.setOnClickListener(v ->
                                                                    {
                                                                        // The DELETE event is built the same way; the caller
                                                                        // tells the two apart by the constant.
                                                                        ResultFriendEvent result = new ResultFriendEvent(ResultFriendEvent.DELETE, Integer.parseInt(user.id), user.alias, user.avatar);
                                                                        Intent returnIntent = new Intent();
                                                                        Bundle resultBundle = new Bundle();
                                                                        resultBundle.putSerializable("result", result);
                                                                        returnIntent.putExtras(resultBundle);
                                                                        setResult(Activity.RESULT_OK, returnIntent);
                                                                        finish();
                                                                    });
                                                                    button_1.setVisibility(View.VISIBLE);
                                                                    button_2.setVisibility(View.VISIBLE);
                                                                    // The animation is started from inside the posted
                                                                    // runnable, so it runs on the main thread as view
                                                                    // animations require.
                                                                    showButtons();
                                                                });
                                                            }
                                                            else if (status.is_requested_to_me == 1)
                                                            {
                                                                //Confirmar y Rechazar
                                                                handler.post(() ->
                                                                {
                                                                    // This incoming-request text is the same string the
                                                                    // fixed TYPE_FRIEND_REQUEST_USER branch uses.
                                                                    friendship_status_text.setText(R.string.buttons_friend_request_to_me_waiting);
                                                                    button_1.setText(getString(R.string.friend_accept));
                                                                    button_1.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(FriendInfoDialogActivity.this, R.color.friend_connect)));
                                                                    button_1.setIcon(ContextCompat.getDrawable(FriendInfoDialogActivity.this, R.drawable.ic_connect));

                                                                    button_2.setText(getString(R.string.friend_decline));
                                                                    button_2.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(FriendInfoDialogActivity.this, R.color.friend_disconnect)));
                                                                    button_2.setIcon(ContextCompat.getDrawable(FriendInfoDialogActivity.this, R.drawable.ic_disconnect));

                                                                    button_1.setOnClickListener(v ->
                                                                    {
                                                                        // ACCEPT event for a search result that had already
                                                                        // sent a request to the current user.
                                                                        ResultFriendEvent result = new ResultFriendEvent(ResultFriendEvent.ACCEPT, Integer.parseInt(user.id), user.alias, user.avatar);
                                                                        Intent returnIntent = new Intent();
                                                                        Bundle resultBundle = new Bundle();
                                                                        resultBundle.putSerializable("result", result);
                                                                        returnIntent.putExtras(resultBundle);
                                                                        setResult(Activity.RESULT_OK, returnIntent);
                                                                        finish();
                                                                    });
                                                                    button_2.setOnClickListener(v ->
                                                                    {
                                                                        // DECLINE event, returned the same way as the other
                                                                        // actions.
                                                                        ResultFriendEvent result = new ResultFriendEvent(ResultFriendEvent.DECLINE, Integer.parseInt(user.id), user.alias, user.avatar);
                                                                        Intent returnIntent = new Intent();
                                                                        Bundle resultBundle = new Bundle();
                                                                        resultBundle.putSerializable("result", result);
                                                                        returnIntent.putExtras(resultBundle);
                                                                        setResult(Activity.RESULT_OK, returnIntent);
                                                                        finish();
                                                                    });
                                                                    button_1.setVisibility(View.VISIBLE);
                                                                    button_2.setVisibility(View.VISIBLE);
                                                                    // Both buttons are visible at this point, so the
                                                                    // animation shows the accept and decline pair.
                                                                    showButtons();
                                                                });
                                                            }
                                                            else if (status.is_requested_by_me == 1)
                                                            {
                                                                //Suponemos que la hemos pedido nosotros,
                                                                //no hay que cerciorarse porque local, el cancel lo comprobará el servidor
                                                                //Cancelar
                                                                handler.post(() ->
                                                                {
                                                                    // Outgoing-request state for a search result: the
                                                                    // status line and the single cancel button match the
                                                                    // ranking branch.
                                                                    friendship_status_text.setText(R.string.buttons_friend_request_by_me_waiting);
                                                                    button_1.setText(getString(R.string.friend_cancel));
                                                                    button_1.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(FriendInfoDialogActivity.this, R.color.friend_disconnect)));
                                                                    button_1.setIcon(ContextCompat.getDrawable(FriendInfoDialogActivity.this, R.drawable.ic_disconnect));
                                                                    ((LinearLayout.LayoutParams) button_1.getLayoutParams()).weight = 2.0f;

                                                                    // Visibility changes after the weight edit, so the
                                                                    // row is laid out again with the single wide button.
                                                                    button_1.setVisibility(View.VISIBLE);
                                                                    button_2.setVisibility(View.GONE);

                                                                    button_1.setOnClickListener(v ->
                                                                    {
                                                                        // The CANCEL event carries the same user fields as
                                                                        // every other action.
                                                                        ResultFriendEvent result = new ResultFriendEvent(ResultFriendEvent.CANCEL, Integer.parseInt(user.id), user.alias, user.avatar);
                                                                        Intent returnIntent = new Intent();
                                                                        Bundle resultBundle = new Bundle();
                                                                        resultBundle.putSerializable("result", result);
                                                                        returnIntent.putExtras(resultBundle);
                                                                        setResult(Activity.RESULT_OK, returnIntent);
                                                                        finish();
                                                                    });
                                                                    // Only button_1 is visible, but showButtons enables
                                                                    // both. That has no visible effect on a GONE
                                                                    // button_2.
                                                                    showButtons();
                                                                });
                                                            }
                                                            else
                                                            {
                                                                //Anadir
                                                                handler.post(() ->
                                                                {
                                                                    // Add state for a search result with no
                                                                    // relationship: a single connect button.
                                                                    button_1.setText(getString(R.string.friend_connect));
                                                                    button_1.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(FriendInfoDialogActivity.this, R.color.friend_connect)));
                                                                    button_1.setIcon(ContextCompat.getDrawable(FriendInfoDialogActivity.this, R.drawable.ic_connect));
                                                                    ((LinearLayout.LayoutParams) button_1.getLayoutParams()).weight = 2.0f;
                                                                    button_1.setVisibility(View.VISIBLE);
                                                                    button_2.setVisibility(View.GONE);

                                                                    button_1.setOnClickListener(v ->
                                                                    {
                                                                        // The CONNECT result lets the caller send a new
                                                                        // friend request for this search result.
                                                                        ResultFriendEvent result = new ResultFriendEvent(ResultFriendEvent.CONNECT, Integer.parseInt(user.id), user.alias, user.avatar);
                                                                        Intent returnIntent = new Intent();
                                                                        Bundle resultBundle = new Bundle();
                                                                        resultBundle.putSerializable("result", result);
                                                                        returnIntent.putExtras(resultBundle);
                                                                        setResult(Activity.RESULT_OK, returnIntent);
                                                                        finish();
                                                                    });

                                                                    // As in every server-driven state, the spinner
                                                                    // disappears when this animation starts, not when
                                                                    // the response arrives.
                                                                    showButtons();
                                                                });
                                                            }
                                                        }
                                                    });
                                                    // The executor is shut down right after the task is
                                                    // queued, which is the same pattern as in the
                                                    // ranking branch.
                                                    executor.shutdown();
                                                }).addOnFailureListener(e -> content_loading.setVisibility(View.GONE));
                                    }).addOnFailureListener(e -> content_loading.setVisibility(View.GONE));
                        }
                    }
                    else
                        finish();
                }
                break;

                // Friend-of-friend entry: the last connection time is shown at once, and the
                // buttons depend on a status lookup because this user may have no relationship
                // with the current user.
                case TYPE_FRIEND_OF_FRIEND_USER:
                {
                    //Compruebo si el usuario recibido es nulo, si lo fuera, no hacemos nada, no se puede operar
                    final UserFriend user = (UserFriend) serial;
                    if (user != null)
                    {
                        // The avatar and alias are shown before any network work, so the dialog
                        // has content while the spinner runs.
                        setAliasAvatar(user.alias, user.avatar);
                        // last_connected_at is a string of epoch seconds. It is parsed to long and
                        // multiplied by 1000 to get milliseconds, and DateUtils then gives a
                        // phrase relative to now, so 120 seconds ago reads like "2 minutes ago" in
                        // English. This branch uses plain "%s" with no label around the phrase,
                        // and a non-numeric value throws here.
                        last_connection_text.setText
                            (
                                String.format(Locale.getDefault(), "%s", DateUtils.getRelativeTimeSpanString(Long.parseLong(user.last_connected_at) * 1000L))
                            );

                        // When no user is signed in, no lookup is made, so no buttons appear for a
                        // friend-of-friend.
                        if (FirebaseAuth.getInstance().getCurrentUser() != null)
                        {
                            // Token refresh, FCM token and then the status lookup, in the same
                            // chain as the other server-driven branches.
                            FirebaseAuth.getInstance().getCurrentUser().getIdToken(true)
                                    .addOnSuccessListener(authResult ->
                                    {
                                        FirebaseMessaging.getInstance().getToken()
                                                .addOnSuccessListener(token ->
                                                {
                                                    // A worker thread is used because
                                                    // getFriendshipStatus blocks, and a blocking network
                                                    // call on the main thread would freeze the dialog.
                                                    ExecutorService executor = Executors.newSingleThreadExecutor();
                                                    Handler handler = new Handler(Looper.getMainLooper());

                                                    executor.execute(() ->
                                                    {
                                                        // The friend-of-friend id is sent the same way as in
                                                        // the other lookups.
                                                        ResponseObject response = App.getXML().getFriendshipStatus(
                                                            user.id,
                                                            authResult.getToken(),
                                                            token,
                                                            LocaleHelper.getLanguage(FriendInfoDialogActivity.this)
                                                        );
                                                        // On error the spinner is hidden and the buttons
                                                        // stay hidden.
                                                        if (response.isError())
                                                        {
                                                            Log.e(TAG, "ERROR");
                                                            // On error only the spinner is hidden. The last
                                                            // connection text written earlier stays on screen.
                                                            handler.post(() -> content_loading.setVisibility(View.GONE));
                                                        }
                                                        else
                                                        {
                                                            // The status object drives the same four-way choice
                                                            // as in the other two lookup branches.
                                                            FriendshipStatus status = (FriendshipStatus) response.getResponse();
                                                            Log.e(TAG, status.toString());
                                                            // A friend-of-friend can still turn out to be a
                                                            // direct friend, and then the history and delete
                                                            // pair is offered.
                                                            if (status.is_friend == 1)
                                                            {
                                                                //Es amiga -> Historial y eliminar
                                                                handler.post(() ->
                                                                {
                                                                    // This friend setup is copied a third time, from the
                                                                    // ranking and search branches.
                                                                    button_1.setText(getString(R.string.friend_historial));
                                                                    button_1.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(FriendInfoDialogActivity.this, R.color.colorPrimarytransparent)));
                                                                    button_1.setIcon(ContextCompat.getDrawable(FriendInfoDialogActivity.this, R.drawable.ic_history));

                                                                    button_2.setText(getString(R.string.friend_disconnect));
                                                                    button_2.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(FriendInfoDialogActivity.this, R.color.friend_disconnect)));
                                                                    button_2.setIcon(ContextCompat.getDrawable(FriendInfoDialogActivity.this, R.drawable.ic_disconnect));

                                                                    button_1.setOnClickListener(v ->
                                                                    {
                                                                        // HISTORY result for this user.
                                                                        ResultFriendEvent result = new ResultFriendEvent(ResultFriendEvent.HISTORY, Integer.parseInt(user.id), user.alias, user.avatar);
                                                                        Intent returnIntent = new Intent();
                                                                        Bundle resultBundle = new Bundle();
                                                                        resultBundle.putSerializable("result", result);
                                                                        returnIntent.putExtras(resultBundle);
                                                                        setResult(Activity.RESULT_OK, returnIntent);
                                                                        finish();
                                                                    });
                                                                    button_2.setOnClickListener(v ->
                                                                    {
                                                                        // DELETE result for this user.
                                                                        ResultFriendEvent result = new ResultFriendEvent(ResultFriendEvent.DELETE, Integer.parseInt(user.id), user.alias, user.avatar);
                                                                        Intent returnIntent = new Intent();
                                                                        Bundle resultBundle = new Bundle();
                                                                        resultBundle.putSerializable("result", result);
                                                                        returnIntent.putExtras(resultBundle);
                                                                        setResult(Activity.RESULT_OK, returnIntent);
                                                                        finish();
                                                                    });
                                                                    button_1.setVisibility(View.VISIBLE);
                                                                    button_2.setVisibility(View.VISIBLE);
                                                                    // Both buttons are visible before the animation, as
                                                                    // in every two-button state.
                                                                    showButtons();
                                                                });
                                                            }
                                                            else if (status.is_requested_to_me == 1)
                                                            {
                                                                //Confirmar y Rechazar
                                                                handler.post(() ->
                                                                {
                                                                    // Incoming-request text, shown only when the server
                                                                    // says this user has sent a request to the current
                                                                    // user.
                                                                    friendship_status_text.setText(R.string.buttons_friend_request_to_me_waiting);
                                                                    button_1.setText(getString(R.string.friend_accept));
                                                                    button_1.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(FriendInfoDialogActivity.this, R.color.friend_connect)));
                                                                    button_1.setIcon(ContextCompat.getDrawable(FriendInfoDialogActivity.this, R.drawable.ic_connect));

                                                                    button_2.setText(getString(R.string.friend_decline));
                                                                    button_2.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(FriendInfoDialogActivity.this, R.color.friend_disconnect)));
                                                                    button_2.setIcon(ContextCompat.getDrawable(FriendInfoDialogActivity.this, R.drawable.ic_disconnect));

                                                                    button_1.setOnClickListener(v ->
                                                                    {
                                                                        // ACCEPT result, returned in the same way as
                                                                        // everywhere else.
                                                                        ResultFriendEvent result = new ResultFriendEvent(ResultFriendEvent.ACCEPT, Integer.parseInt(user.id), user.alias, user.avatar);
                                                                        Intent returnIntent = new Intent();
                                                                        Bundle resultBundle = new Bundle();
                                                                        resultBundle.putSerializable("result", result);
                                                                        returnIntent.putExtras(resultBundle);
                                                                        setResult(Activity.RESULT_OK, returnIntent);
                                                                        finish();
                                                                    });
                                                                    button_2.setOnClickListener(v ->
                                                                    {
                                                                        // DECLINE result.
                                                                        ResultFriendEvent result = new ResultFriendEvent(ResultFriendEvent.DECLINE, Integer.parseInt(user.id), user.alias, user.avatar);
                                                                        Intent returnIntent = new Intent();
                                                                        Bundle resultBundle = new Bundle();
                                                                        resultBundle.putSerializable("result", result);
                                                                        returnIntent.putExtras(resultBundle);
                                                                        setResult(Activity.RESULT_OK, returnIntent);
                                                                        finish();
                                                                    });
                                                                    button_1.setVisibility(View.VISIBLE);
                                                                    button_2.setVisibility(View.VISIBLE);
                                                                    // The animation reveals the accept and decline pair,
                                                                    // and the buttons are enabled when it ends.
                                                                    showButtons();
                                                                });
                                                            }
                                                            else if (status.is_requested_by_me == 1)
                                                            {
                                                                //Cancelar
                                                                handler.post(() ->
                                                                {
                                                                    // Outgoing-request text and a single cancel button,
                                                                    // as in the other lookups.
                                                                    friendship_status_text.setText(R.string.buttons_friend_request_by_me_waiting);
                                                                    button_1.setText(getString(R.string.friend_cancel));
                                                                    button_1.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(FriendInfoDialogActivity.this, R.color.friend_disconnect)));
                                                                    button_1.setIcon(ContextCompat.getDrawable(FriendInfoDialogActivity.this, R.drawable.ic_disconnect));
                                                                    ((LinearLayout.LayoutParams) button_1.getLayoutParams()).weight = 2.0f;

                                                                    // Only button_1 shows, and its weight was raised to
                                                                    // 2 just before this.
                                                                    button_1.setVisibility(View.VISIBLE);
                                                                    button_2.setVisibility(View.GONE);

                                                                    button_1.setOnClickListener(v ->
                                                                    {
                                                                        // CANCEL result.
                                                                        ResultFriendEvent result = new ResultFriendEvent(ResultFriendEvent.CANCEL, Integer.parseInt(user.id), user.alias, user.avatar);
                                                                        Intent returnIntent = new Intent();
                                                                        Bundle resultBundle = new Bundle();
                                                                        resultBundle.putSerializable("result", result);
                                                                        returnIntent.putExtras(resultBundle);
                                                                        setResult(Activity.RESULT_OK, returnIntent);
                                                                        finish();
                                                                    });
                                                                    // The spinner is hidden when the animation starts.
                                                                    showButtons();
                                                                });
                                                            }
                                                            else
                                                            {
                                                                //Anadir
                                                                handler.post(() ->
                                                                {
                                                                    // Add state: no flag was 1, so a single connect
                                                                    // button is offered.
                                                                    button_1.setText(getString(R.string.friend_connect));
                                                                    button_1.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(FriendInfoDialogActivity.this, R.color.friend_connect)));
                                                                    button_1.setIcon(ContextCompat.getDrawable(FriendInfoDialogActivity.this, R.drawable.ic_connect));
                                                                    ((LinearLayout.LayoutParams) button_1.getLayoutParams()).weight = 2.0f;
                                                                    button_1.setVisibility(View.VISIBLE);
                                                                    button_2.setVisibility(View.GONE);

                                                                    button_1.setOnClickListener(v ->
                                                                    {
                                                                        // CONNECT result.
                                                                        ResultFriendEvent result = new ResultFriendEvent(ResultFriendEvent.CONNECT, Integer.parseInt(user.id), user.alias, user.avatar);
                                                                        Intent returnIntent = new Intent();
                                                                        Bundle resultBundle = new Bundle();
                                                                        resultBundle.putSerializable("result", result);
                                                                        returnIntent.putExtras(resultBundle);
                                                                        setResult(Activity.RESULT_OK, returnIntent);
                                                                        finish();
                                                                    });

                                                                    // Last of the server-driven states; showButtons
                                                                    // finishes the reveal.
                                                                    showButtons();
                                                                });
                                                            }
                                                        }
                                                    });
                                                    // The executor is shut down after the task is
                                                    // queued, as in the other lookup branches.
                                                    executor.shutdown();
                                                }).addOnFailureListener(e -> content_loading.setVisibility(View.GONE));
                                    }).addOnFailureListener(e -> content_loading.setVisibility(View.GONE));
                        }
                    }
                    else
                        finish();
                }
                // End of the friend-of-friend case.
                break;

                // Incoming request: the extras alone decide the state, so the accept and decline
                // buttons are set up at once with no token or server lookup.
                case TYPE_FRIEND_REQUEST_USER:
                {
                    //Compruebo si el usuario recibido es nulo, si lo fuera, no hacemos nada, no se puede operar
                    final UserFriendRequest user = (UserFriendRequest) serial;
                    if (user != null)
                    {
                        // UserFriendRequest supplies the same alias and avatar fields as the other
                        // user classes.
                        setAliasAvatar(user.alias, user.avatar);
                        // requested_at is epoch seconds turned into milliseconds for the relative
                        // phrase and placed in the friend_request_at format. The whole result is
                        // lowercased with Locale.ROOT, which avoids locale-specific case rules
                        // such as the Turkish dotted I.
                        last_connection_text.setText
                            (
                                String.format(Locale.getDefault(), getString(R.string.friend_request_at), DateUtils.getRelativeTimeSpanString(Long.parseLong(user.requested_at) * 1000L)).toLowerCase(Locale.ROOT)
                            );
                        // There is no friendship date yet for a request, so this line is removed
                        // from the layout.
                        friendship_text.setVisibility(View.GONE);
                        // The status line text is the same one the lookup branches set when
                        // is_requested_to_me is 1.
                        friendship_status_text.setText(R.string.buttons_friend_request_to_me_waiting);

                        // Accept and decline setup, the same as the incoming-request state in the
                        // lookup branches.
                        button_1.setText(getString(R.string.friend_accept));
                        button_1.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(FriendInfoDialogActivity.this, R.color.friend_connect)));
                        button_1.setIcon(ContextCompat.getDrawable(FriendInfoDialogActivity.this, R.drawable.ic_connect));

                        button_2.setText(getString(R.string.friend_decline));
                        button_2.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(FriendInfoDialogActivity.this, R.color.friend_disconnect)));
                        button_2.setIcon(ContextCompat.getDrawable(FriendInfoDialogActivity.this, R.drawable.ic_disconnect));

                        // ACCEPT result for the request.
                        button_1.setOnClickListener(v ->
                        {
                            ResultFriendEvent result = new ResultFriendEvent(ResultFriendEvent.ACCEPT, Integer.parseInt(user.id), user.alias, user.avatar);
                            Intent returnIntent = new Intent();
                            Bundle resultBundle = new Bundle();
                            resultBundle.putSerializable("result", result);
                            returnIntent.putExtras(resultBundle);
                            setResult(Activity.RESULT_OK, returnIntent);
                            finish();
                        });
                        // DECLINE result for the request.
                        button_2.setOnClickListener(v ->
                        {
                            ResultFriendEvent result = new ResultFriendEvent(ResultFriendEvent.DECLINE, Integer.parseInt(user.id), user.alias, user.avatar);
                            Intent returnIntent = new Intent();
                            Bundle resultBundle = new Bundle();
                            resultBundle.putSerializable("result", result);
                            returnIntent.putExtras(resultBundle);
                            setResult(Activity.RESULT_OK, returnIntent);
                            finish();
                        });
                        // Both buttons are made visible before the animation.
                        button_1.setVisibility(View.VISIBLE);
                        button_2.setVisibility(View.VISIBLE);
                        // With no network wait, the spinner is hidden almost at once when the
                        // animation starts.
                        showButtons();
                    }
                    else
                        finish();
                }
                // End of the friend-request case.
                break;

                // Confirmed friend: friendship_at was non-empty, so friendship is assumed from the
                // extras and no lookup is made.
                case TYPE_FRIEND_USER:
                {
                    //Compruebo si el usuario recibido es nulo, si lo fuera, no hacemos nada, no se puede operar
                    final UserFriend user = (UserFriend) serial;
                    if (user != null)
                    {
                        // The alias and avatar come from the UserFriend.
                        setAliasAvatar(user.alias, user.avatar);
                        // The last connection and friendship start are both epoch seconds, turned
                        // into relative phrases with their own format strings and then lowercased.
                        // A null or non-numeric value in either throws NumberFormatException.
                        last_connection_text.setText
                            (
                                String.format(Locale.getDefault(), getString(R.string.friend_last_connection), DateUtils.getRelativeTimeSpanString(Long.parseLong(user.last_connected_at) * 1000L)).toLowerCase(Locale.ROOT)
                            );
                        // friendship_at is non-empty here because of the type check earlier, but
                        // it must still parse as a long.
                        friendship_text.setText
                            (
                                String.format(Locale.getDefault(), getString(R.string.friend_from), DateUtils.getRelativeTimeSpanString(Long.parseLong(user.friendship_at) * 1000L)).toLowerCase(Locale.ROOT)
                            );

                        // Friend buttons: history and delete, the same setup as the is_friend
                        // state of the lookup branches.
                        button_1.setText(getString(R.string.friend_historial));
                        button_1.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(FriendInfoDialogActivity.this, R.color.colorPrimarytransparent)));
                        button_1.setIcon(ContextCompat.getDrawable(FriendInfoDialogActivity.this, R.drawable.ic_history));

                        button_2.setText(getString(R.string.friend_disconnect));
                        button_2.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(FriendInfoDialogActivity.this, R.color.friend_disconnect)));
                        button_2.setIcon(ContextCompat.getDrawable(FriendInfoDialogActivity.this, R.drawable.ic_disconnect));

                        // HISTORY result.
                        button_1.setOnClickListener(v ->
                        {
                            ResultFriendEvent result = new ResultFriendEvent(ResultFriendEvent.HISTORY, Integer.parseInt(user.id), user.alias, user.avatar);
                            Intent returnIntent = new Intent();
                            Bundle resultBundle = new Bundle();
                            resultBundle.putSerializable("result", result);
                            returnIntent.putExtras(resultBundle);
                            setResult(Activity.RESULT_OK, returnIntent);
                            finish();
                        });
                        // DELETE result.
                        button_2.setOnClickListener(v ->
                        {
                            ResultFriendEvent result = new ResultFriendEvent(ResultFriendEvent.DELETE, Integer.parseInt(user.id), user.alias, user.avatar);
                            Intent returnIntent = new Intent();
                            Bundle resultBundle = new Bundle();
                            resultBundle.putSerializable("result", result);
                            returnIntent.putExtras(resultBundle);
                            setResult(Activity.RESULT_OK, returnIntent);
                            finish();
                        });
                        // Both buttons are visible before the animation, so they slide in
                        // together.
                        button_1.setVisibility(View.VISIBLE);
                        button_2.setVisibility(View.VISIBLE);
                        // showButtons is called directly because everything is already known at
                        // this point.
                        showButtons();
                    }
                    else
                        finish();

                }
                // End of the last case. Other type values fall out of the switch with no work
                // done.
                break;
            }
        }
    }

    /**
     * Pasamos a visible a los botones con una animación
     */
    private void showButtons()
    {
        // The animation is loaded from the application context, not the activity. It is applied to
        // the whole button container, so every visible button moves as one block.
        Animation myAnim = AnimationUtils.loadAnimation(App.getContext(), R.anim.enter_from_bottom_fade);
        // The listener keeps the order: the spinner leaves when the movement begins, and the
        // buttons accept taps only after it ends.
        myAnim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                // The spinner is hidden here and not by the callers, so on success there is no gap
                // with neither the spinner nor the buttons shown.
                content_loading.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Both buttons are enabled even when button_2 is GONE, which has no visible
                // effect. This is where the disabled state set in onCreate ends.
                button_1.setEnabled(true);
                button_2.setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });
        // The container is still INVISIBLE from onCreate when the animation starts on it.
        content_all_buttons.startAnimation(myAnim);
    }

    /** Presenta la información relevante en el layout
     * @param alias El alias del usuario
     * @param avatarUrl La URL del avatar
     */
    private void setAliasAvatar(String alias, String avatarUrl)
    {
        // A null URL gets a fixed default image address. Any other value is loaded with the
        // bundled avatar drawable as the error image.
        if (avatarUrl != null)
        {
            // The error drawable appears only when the given URL fails to load. The circle
            // transform crops the image to a circle.
            RequestOptions myOptions = new RequestOptions().error(R.drawable.avatar).transform(new MyCircleTransform());
            // Glide ties the request to this activity, so the load stops if the activity is
            // destroyed first. The crossfade lasts 500 ms.
            Glide
                .with(FriendInfoDialogActivity.this)
                .load(avatarUrl)
                .transition(DrawableTransitionOptions.withCrossFade(500))
                .apply(myOptions)
                .into(avatar);
        }
        else
        {
            // The default branch has no error drawable, so a failed load of the fixed image leaves
            // the view without a loaded image.
            RequestOptions myOptions = new RequestOptions().transform(new MyCircleTransform());
            Glide.with(FriendInfoDialogActivity.this).load(Uri.parse("https://app.example/cms/resources/images/avatar.png")).transition(DrawableTransitionOptions.withCrossFade(500)).apply(myOptions).into(avatar);
        }
        // The alias is set as given. A null alias leaves the label empty.
        name.setText(alias);
        // The avatar is made visible here, so it stays hidden until some branch has a user to
        // show.
        avatar.setVisibility(View.VISIBLE);
        //Con la animación que se lanza al pulsar el avatar se lanzaban muchas animaciones a la vez,
        //así que no se empieza una nueva hasta que termine la anterior
        avatar.setOnClickListener(view ->
        {
            // The flag blocks new flips while one is running. Taps during a flip are ignored, not
            // queued.
            if (can_animation_avatar)
            {
                // The flag is cleared before the animation is built, so a second tap in the same
                // frame already sees false.
                can_animation_avatar = false;
                // A 500 ms Y-axis flip is started on the tapped view. autoStart(true) starts it as
                // soon as createFor builds it.
                Flubber.with()
                    .animation(Flubber.AnimationPreset.FLIP_Y)
                    .interpolator(Flubber.Curve.BZR_EASE_IN_QUAD)
                    .duration(500L)
                    .autoStart(true)
                    .listener(new Animator.AnimatorListener()
                    {
                        @Override
                        public void onAnimationStart(Animator animator)
                        {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator)
                        {
                            // The flag is reset only when the animation ends, which allows the
                            // next tap to start a new flip.
                            can_animation_avatar = true;
                        }

                        @Override
                        public void onAnimationCancel(Animator animator)
                        {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator)
                        {

                        }
                    })
                    .createFor(view);
            }
        });
    }

    /**
     * The bar mode is applied again on every resume. The preference may have changed while the
     * activity was in the background, and other windows can reset the system UI flags.
     */
    @Override
    protected void onResume()
    {
        // super.onResume is called before the flags are applied, as Android requires for lifecycle
        // overrides.
        super.onResume();
        //SETTING STATUS BAR
        FullScreenCall();
    }
}
