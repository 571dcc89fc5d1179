package stubs;

import static org.junit.Assert.assertTrue;

import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import teltalio.Helper;
import teltalio.Singleton;

/** What the app's tests share: the app as the manifest starts it, pointed at a local AppServer. */
public final class LocalApp {

    private LocalApp() {
    }

    public static AppServer start(Singleton app) throws Exception {
        AppServer server = new AppServer("stubs/data/server.json");
        app.isDevMode = true;
        // The system starts the manifest's content providers with the app; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "net.lanritra.korchampass.firebaseinitprovider");
        Helper.DEV_URL = server.url();
        Helper.APP_URL = server.url();
        return server;
    }

    /** Runs the main looper until the condition holds, as real time passes for the app's threads. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }
}
