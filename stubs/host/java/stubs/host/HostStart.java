package stubs.host;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start on its host (README): `mvn -B -q test -Dtest=HostStart -Dsurefire.failIfNoSpecifiedTests=false`.
 * With the web-service replacement running it launches SignInActivity, signs in as the seeded user
 * (system property igub2.uid, default uid-ana), reaches the main activity, prints the texts the
 * screen shows and writes target/start-screen.png. Not a test: its name keeps it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostStart {

    @Test
    public void start() throws Exception {
        String uid = System.getProperty("igub2.uid", "uid-ana");
        Host.startServices(uid, uid.substring(4) + "@example.com");
        Activity main = Host.signInToMain(20000);
        Host.waitUntil(() -> false, 3000);
        System.out.println("Screen: " + main.getClass().getSimpleName());
        for (String text : Host.screenTexts(main.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        Host.screenshot(main.getWindow().getDecorView(), "target/start-screen.png");
        System.out.println("Screenshot: target/start-screen.png");
    }
}
