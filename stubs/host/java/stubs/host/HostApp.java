package stubs.host;

import com.lorrolio.apps.igub2.App;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * The app's Application as the host starts it (robolectric.properties names it): the web-service
 * replacement is running, and igub2.webservice points at it, before the app's own onCreate reads it.
 */
public class HostApp extends App {

    @Override
    public void onCreate() {
        try {
            WebServiceReplacement.shared();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        super.onCreate();
    }
}
