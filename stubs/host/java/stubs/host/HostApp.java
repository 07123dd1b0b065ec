package stubs.host;

import com.lorrolio.apps.igub2.App;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.util.Map;

import io.paperdb.Paper;

/**
 * The app's Application as the host starts it (robolectric.properties names it): the web-service
 * replacement is running, and igub2.webservice points at it, before the app's own onCreate reads it.
 * Robolectric starts the app again for every test in one JVM, so the process-wide state a device
 * would start empty (the default EventBus and Paper's open books) is started empty here too.
 */
public class HostApp extends App {

    @Override
    public void onCreate() {
        try {
            WebServiceReplacement.shared();
            clear(EventBus.class, "defaultInstance");
            clear(Paper.class, "mBookMap");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    private static void clear(Class<?> owner, String name) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        if (field.get(null) instanceof Map) {
            ((Map<?, ?>) field.get(null)).clear();
        } else {
            field.set(null, null);
        }
    }
}
