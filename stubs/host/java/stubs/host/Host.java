package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.lorrolio.apps.igub2.activities.SignInActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part of a run under Robolectric (a stand-in for the device): it starts the web-service
 * replacement, sets the device account, launches activities, lets the main looper and the app's
 * background threads run, and reads or draws what a screen shows.
 */
public final class Host {

    private Host() {
    }

    /** The replacement for this class loader, reset to its seed, with the device account set to the seeded user uid. */
    public static WebServiceReplacement startServices(String uid, String email) throws IOException {
        WebServiceReplacement ws = WebServiceReplacement.shared();
        ws.reset();
        FirebaseAuth.getInstance().signOut();
        FirebaseAuth.setDeviceAccount(uid, email);
        return ws;
    }

    /** Runs the main looper (and waits for background work) until the condition holds; false after the timeout. */
    public static boolean waitUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Launches SignInActivity, taps its sign-in button and follows the app to the activity it starts next. */
    public static Activity signInToMain(long timeoutMs) {
        ActivityController<SignInActivity> signIn = Robolectric.buildActivity(SignInActivity.class).setup();
        View button = signIn.get().findViewById(com.lorrolio.apps.igub2.R.id.sign_in_button);
        waitUntil(() -> button.getVisibility() == View.VISIBLE, timeoutMs);
        button.performClick();
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(signIn.get()).getNextStartedActivity()) != null, timeoutMs);
        if (next[0] == null) {
            return signIn.get();
        }
        return launch(next[0]);
    }

    /** Starts the activity an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) {
        try {
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(c, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts of the shown TextViews (buttons included) under a view, in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out, false);
        return out;
    }

    /** The same, only for views that lie on the screen (not on a pager's offscreen pages). */
    public static List<String> screenTexts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out, true);
        return out;
    }

    private static void collect(View v, List<String> out, boolean onScreen) {
        if (!v.isShown() || onScreen && !v.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out, onScreen);
            }
        }
    }

    /** Draws a view into a PNG file. */
    public static void screenshot(View root, String file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
