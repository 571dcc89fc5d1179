/*
 * Runs the app's start-up chain screen by screen under Robolectric: Intro checks permissions and
 * waits out its loading time, then starts DroidXServiceActivity, which works with the bound
 * DroidXStandIn and asks the local server for MfPubMenu before MainFragmentActivity opens its
 * WebView on the main page URL. Each screen is launched from the intent the previous one started,
 * through launch, which prints the screen's name with the [start] prefix. startStandIns installs a
 * package record and ties the DroidX service intent to DroidXStandIn, and the server is stopped
 * after each test.
 */
package login_group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.gun0912.tedpermission.TedPermissionActivity;

import garribex.WebBrowser;
import main_group.MainFragmentActivity;
import net.melvivio.droidx3.aidl.IDroidX3RemoteV2;
import teltalio.DroidX.DroidXServiceActivity;
import teltalio.Singleton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


import stubs.AppServer;
import stubs.LocalApp;
import stubs.DroidXStandIn;

/**
 * The app's start as the manifest joins it: Intro, permissions, DroidX checks, MfPubMenu, and the
 * main web screen. Also the start command: it prints each screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    /**
     * The permissions Intro needs granted to move past its prompt; the test that expects the
     * prompt leaves them ungranted.
     */
    static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO};

    AppServer server;
    DroidXStandIn droidX;
    Application app;

    @Before
    public void startStandIns() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = LocalApp.start((Singleton) app);
        // Records the actions it receives; they are printed once the DroidX screen has run.
        droidX = new DroidXStandIn(app);
        // DroidX is made known under the names the code gives (blank in the first commit).
        PackageInfo info = new PackageInfo();
        info.packageName = "";
        info.versionCode = 1618;
        // Installs the package record so a package lookup under that name finds it.
        shadowOf(app.getPackageManager()).installPackage(info);
        // A bindService call with this intent, whose action is the AIDL interface name, is
        // connected to droidX.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(IDroidX3RemoteV2.class.getName()).setComponent(new ComponentName("", "")),
                new ComponentName("", ""), droidX);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static void print(String line) {
        System.out.println("[start] " + line);
    }

    Activity launch(Intent intent) {
        // The intent must name a component; its class is loaded by name and taken through create,
        // start and resume.
        Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        print("screen " + activity.getClass().getName());
        return activity;
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A component naming no loadable class fails the test.
            throw new AssertionError(e);
        }
    }

    @Test
    public void startReachesTheMainWebScreen() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        ((Singleton) app).setPreference("intro_loading", 30); // the intro shows for 30 x 100 ms
        launch(new Intent(app, Intro.class));
        // Two seconds into the three-second intro (30 x 100 ms) nothing has started yet; one more
        // second reaches the end, and Intro has started the DroidX screen.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertNull(shadowOf(app).peekNextStartedActivity());
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);

        Intent droidXIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(DroidXServiceActivity.class.getName(), droidXIntent.getComponent().getClassName());
        launch(droidXIntent);
        // The test waits first for the MfPubMenu request, then for MainFragmentActivity to be the
        // next started activity, peeking so the intent stays queued for the next step.
        LocalApp.idleUntil(() -> server.requests.stream().anyMatch(r -> r.startsWith("MfPubMenu")));
        LocalApp.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null
                && MainFragmentActivity.class.getName().equals(shadowOf(app).peekNextStartedActivity().getComponent().getClassName()));
        print("DroidX actions " + droidX.actions + ", server asked " + server.requests);

        Intent mainIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(MainFragmentActivity.class.getName(), mainIntent.getComponent().getClassName());
        // In dev mode the main page URL is the http development host.
        assertEquals("http://devm.app-host.example", mainIntent.getStringExtra("PageURL"));
        launch(mainIntent);
        // Setting up the main screen fills WebBrowser's static WebView, whose last load is that
        // same URL.
        assertNotNull(WebBrowser.webbrowser_webview);
        String loaded = shadowOf(WebBrowser.webbrowser_webview).getLastLoadedUrl();
        print("main WebView loaded " + loaded);
        assertEquals("http://devm.app-host.example", loaded);
    }

    @Test
    public void outsideDevModeTheMainPageIsOpenedOverHttps() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        Intro intro = (Intro) launch(new Intent(app, Intro.class));
        ((Singleton) app).isDevMode = false;
        intro.messageHandler.sendEmptyMessage(10001);
        ShadowLooper.idleMainLooper();
        assertEquals("https://ml.app-host.example", shadowOf(app).getNextStartedActivity().getStringExtra("PageURL"));
    }

    @Test
    public void deniedPermissionEndsTheAppWithItsToast() {
        Activity intro = launch(new Intent(app, Intro.class));
        // Without granted permissions, Intro's first started activity is the TedPermission prompt.
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(TedPermissionActivity.class.getName(), ask.getComponent().getClassName());
        String[] asked = ask.getStringArrayExtra("permissions");
        assertTrue(java.util.Arrays.asList(asked).contains(Manifest.permission.READ_PHONE_STATE));
        // Java zero-fills the array, so every result after the first is 0, granted.
        int[] results = new int[asked.length];
        results[0] = -1; // the first one denied, the others granted (0)
        Robolectric.buildActivity(TedPermissionActivity.class, ask).setup().get()
                .onRequestPermissionsResult(10, asked, results);
        // Idling lets the denial reach Intro, which shows its toast and finishes.
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("종료"));
        assertTrue(intro.isFinishing());
    }
}
