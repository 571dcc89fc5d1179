/*
 * Exercises the main and sub web screens against the local server: push messages handed straight
 * to FirebaseMessagingService, dialogs answered through press, menus opened from server answers,
 * native app installs, logout paths, payment-app returns and plain-text preferences. setUp
 * restores Helper's storage paths and the signed-in user's preferences and clears
 * LocalBroadcastManager's process-wide instance, while open records every screen so tearDown can
 * destroy those still alive; together these keep receivers and handlers from one test out of the
 * next. Most tests follow one order: queue a push or handler message, open the screen, press the
 * dialog's button, then idle until the server request or started activity appears.
 */
package main_group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;

import com.google.firebase.messaging.RemoteMessage;

import garribex.WebBrowser;
import net.lanritra.korchampass.R;
import push_group.FirebaseMessagingService;
import push_group.Push;
import teltalio.Helper;
import teltalio.Singleton;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Collections;

import stubs.AppServer;
import stubs.LocalApp;

/** The main and sub web screens' jobs (issue 3), against the local server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WebScreenJobsTest {

    AppServer server;
    Singleton app;

    @Before
    public void setUp() throws Exception {
        app = (Singleton) RuntimeEnvironment.getApplication();
        server = LocalApp.start(app);
        // Helper's storage paths are fixed when the class loads, in whichever test came first.
        Helper.EXTERNAL_STORAGE_PATH = android.os.Environment.getExternalStorageDirectory() + "/Android/data/" + Helper.PACKAGE_NAME + "/";
        Helper.APK_DOWNLOAD_PATH = android.os.Environment.getExternalStorageDirectory() + "/download/";
        // What Intro stores before the main screen opens.
        app.setPreference("UserNo", "100");
        app.setPreference("UserId", "hongildong");
        app.setPreference("UserPwd", "aaaa");
        // LocalBroadcastManager is one per process and would keep the first test's app and handler.
        java.lang.reflect.Field instance = androidx.localbroadcastmanager.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        // Screens left open would keep their broadcast receivers for the next test.
        for (ActivityController<?> screen : screens) {
            // Only screens not yet destroyed are taken down, in pause, stop, destroy order.
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        server.stop();
    }

    /**
     * Every controller opened through open, in opening order, for tearDown.
     */
    final java.util.List<ActivityController<?>> screens = new java.util.ArrayList<>();

    <T extends android.app.Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        // setup() brings the screen to resumed before it is recorded.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller;
    }

    ActivityController<MainFragmentActivity> main() {
        // Both helpers point PageURL at the server's root.
        return open(MainFragmentActivity.class, new Intent(app, MainFragmentActivity.class).putExtra("PageURL", server.url()));
    }

    ActivityController<SubFragmentActivity> sub() {
        return open(SubFragmentActivity.class, new Intent(app, SubFragmentActivity.class).putExtra("PageURL", server.url()));
    }

    static void press(int button) {
        // Takes the most recent dialog, so a test must press before another dialog appears; idling
        // afterwards lets the click's posted work run.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    static String lastUrl() {
        return shadowOf(WebBrowser.webbrowser_webview).getLastLoadedUrl();
    }

    void push(String... keyValues) {
        // Arguments alternate key and value: push("TITLE", "t", "BODY", "b") adds two data
        // entries, and an odd count fails on the missing value.
        RemoteMessage.Builder message = new RemoteMessage.Builder("fcm@local");
        for (int i = 0; i < keyValues.length; i += 2) {
            message.addData(keyValues[i], keyValues[i + 1]);
        }
        // The service is created and its onMessageReceived called directly, as the messaging
        // library would on delivery.
        Robolectric.setupService(FirebaseMessagingService.class).onMessageReceived(message.build());
    }

    void appOnTop(String activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app.getPackageName(), activity);
        // The activity manager then reports a single task whose top activity is the named class of
        // this package; the tests use this to choose between the on-top and not-on-top push paths.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    @Test
    public void pushedMenuDownloadsTheWebAppAndOpensIt() throws Exception {
        // The push arrives before any screen is open; once the main screen starts, it shows the
        // BODY in a dialog.
        push("TITLE", "t", "BODY", "Go to the web app", "PUSH_NO", "7", "ETC2", "2", "ETC3", "55");
        main();
        assertEquals("Go to the web app", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        LocalApp.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        // Confirming sends GetExecuteMenuInfo with the user number stored in setUp, ETC2 as
        // menuNo, PUSH_NO as pushNo and ETC3 as devNo: 100, 2, 7 and 55 here.
        assertTrue(server.requests.get(0).startsWith("GetExecuteMenuInfo cuserNo=100&menuNo=2&pushNo=7&devNo=55"));
        Intent sub = shadowOf(app).getNextStartedActivity();
        // Menu 2 comes back as a downloaded web app: html is down, its number is stored under key
        // 2, its index.html is unpacked under webapp_path/2, and MoveMenuParam is emptied.
        assertEquals("down", sub.getStringExtra("html"));
        assertEquals("2", app.getPreference("2", null));
        assertTrue(new File(app.webapp_path + "2/index.html").isFile());
        assertEquals("", app.getPreference("MoveMenuParam", ""));
        open(SubFragmentActivity.class, sub);
        // The sub screen loads that index.html through a file URL.
        assertEquals("file://" + app.webapp_path + "2/index.html", lastUrl());
    }

    @Test
    public void pushOnTopMovesTheSubScreenToAWebMenu() throws Exception {
        sub();
        // With the sub screen reported on top, the push's dialog appears without any main screen.
        appOnTop(SubFragmentActivity.class.getName());
        push("TITLE", "t", "BODY", "Notice", "PUSH_NO", "8", "ETC2", "1", "ETC3", "55");
        ShadowLooper.idleMainLooper();
        press(DialogInterface.BUTTON_POSITIVE);
        LocalApp.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The second request the server saw is addMenuHist for menu 1, the push's ETC2.
        assertTrue(server.requests.get(1).startsWith("addMenuHist") && server.requests.get(1).contains("menu_no=1"));
        Intent sub = shadowOf(app).getNextStartedActivity();
        // Menu 1 is a web menu: its page URL from the server, query included, is passed on with
        // html set to web.
        assertEquals("http://ml.app-host.example/list.jsp?cat=books&page=3", sub.getStringExtra("PageURL"));
        assertEquals("web", sub.getStringExtra("html"));
    }

    @Test
    public void pushedWebMenuOpensFromTheMainScreenWithItsParametersOnce() throws Exception {
        push("TITLE", "t", "BODY", "Notice", "PUSH_NO", "8", "ETC2", "1", "ETC3", "55");
        main();
        press(DialogInterface.BUTTON_POSITIVE);
        LocalApp.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertTrue(server.requests.get(1).startsWith("addMenuHist") && server.requests.get(1).contains("menu_no=1"));
        open(SubFragmentActivity.class, shadowOf(app).getNextStartedActivity());
        // Opened from the main screen, the sub screen loads the menu's URL with its query
        // parameters.
        assertEquals("http://ml.app-host.example/list.jsp?cat=books&page=3", lastUrl());
    }

    @Test
    public void pushedGpsMenuOpensWithoutADownload() throws Exception {
        push("TITLE", "t", "BODY", "Map", "PUSH_NO", "9", "ETC2", "3", "ETC3", "55");
        main();
        press(DialogInterface.BUTTON_POSITIVE);
        LocalApp.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent sub = shadowOf(app).getNextStartedActivity();
        // Menu 3 comes back as a GPS menu: the sub screen gets the GPS web-view mode and the map
        // page URL.
        assertEquals("WEBBROWSER_GPS_MODE", sub.getStringExtra("WEBVIEW_MODE"));
        assertEquals("http://ml.app-host.example/map.jsp", sub.getStringExtra("PageURL"));
    }

    @Test
    public void unknownMenuEndsTheSessionAndSubLeavesForTheLogout() throws Exception {
        ActivityController<SubFragmentActivity> sub = sub();
        // MoveMenuParam names menu 9 before message 10008 reaches the sub screen's static handler.
        app.setPreference("MoveMenuParam", "{\"menuNo\":\"9\",\"pushNo\":\"1\",\"devNo\":\"1\"}");
        SubFragmentActivity.handler.sendEmptyMessage(10008);
        LocalApp.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The server's answer for that menu leads to the main_session2 dialog; confirming it sets
        // exit_app and finishes the sub screen.
        assertEquals(app.getString(R.string.main_session2),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(app.exit_app);
        assertTrue(sub.get().isFinishing());
    }

    @Test
    public void nativeAppThePageAsksForIsDownloadedAndHandedToTheInstaller() throws Exception {
        WebBrowser page = (WebBrowser) main().get().getSupportFragmentManager().findFragmentById(R.id.container_framelayout);
        // The JSON the page passes gives the apk URL on the server, the version, the install
        // state, the menu and the package.
        String app1 = new JSONObject().put("Url", server.url() + "app.apk").put("Version", "3").put("State", "install")
                .put("MenuNo", "5").put("MenuTitle", "Tool").put("PackageName", "com.example.tool").toString();
        page.executeNativeApp(app1);
        ShadowLooper.idleMainLooper();
        // After confirming, the apk is downloaded and offered to the installer through a content
        // URI under the app's provider authority, with the apk MIME type.
        press(DialogInterface.BUTTON_POSITIVE);
        LocalApp.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals("net.lanritra.korchampass.provider", install.getData().getAuthority());
    }

    @Test
    public void decliningTheNativeAppClosesTheLoadingDialog() throws Exception {
        main();
        // Shows the main screen's static loading dialog, so that its closing can be checked.
        app.mSingletonAlertDialog_Show("MainFragmentActivity");
        assertTrue(MainFragmentActivity.pageloding_ProgressDialog.isShowing());
        String app1 = new JSONObject().put("Url", "x").put("Version", "3").put("State", "update")
                .put("MenuNo", "5").put("MenuTitle", "Tool").put("PackageName", "p").toString();
        // Message 10006 carries the app JSON with state update as its obj; the negative button
        // declines, and the loading dialog is dismissed.
        MainFragmentActivity.handler.sendMessage(MainFragmentActivity.handler.obtainMessage(10006, app1));
        ShadowLooper.idleMainLooper();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(MainFragmentActivity.pageloding_ProgressDialog.isShowing());
    }

    @Test
    public void backKeyLogsOut() throws Exception {
        ActivityController<MainFragmentActivity> main = main();
        // A stored barcode callback name, so the logout can be seen to clear it along with the
        // user number and password.
        app.setPreference("MFNP_EXECUTE_BARCODE_CALLBACKFUNC", "onScan");
        main.get().onBackPressed();
        press(DialogInterface.BUTTON_POSITIVE);
        // Confirming the back dialog sends MLogout, finishes the screen and removes these
        // preferences.
        LocalApp.idleUntil(() -> server.requests.stream().anyMatch(r -> r.startsWith("MLogout")));
        assertTrue(main.get().isFinishing());
        assertNull(app.getPreference("UserPwd", null));
        assertNull(app.getPreference("UserNo", null));
        assertNull(app.getPreference("MFNP_EXECUTE_BARCODE_CALLBACKFUNC", null));
    }

    @Test
    public void adminPushesAndTheSessionEndShowTheirTextThenLogOut() throws Exception {
        // types and texts line up by index; null means no push, and the session end is raised with
        // handler message 10011 instead.
        String[] types = {"SUS_USER", "LOST_DEVICE", null};
        int[] texts = {R.string.mFinity_admin_exit_SUS_USER, R.string.mFinity_admin_exit_LOST_DEVICE, R.string.main_session2};
        // The main screen is reported on top for all three rounds.
        appOnTop(MainFragmentActivity.class.getName());
        for (int i = 0; i < types.length; i++) {
            ActivityController<MainFragmentActivity> main = main();
            // The first push comes while the sub screen is on top: it closes and Main shows the message.
            ActivityController<SubFragmentActivity> sub = i == 0 ? sub() : null;
            // In the first round the sub screen was opened last, so main is paused to leave the
            // sub screen in front.
            if (sub != null) main.pause();
            if (types[i] != null) {
                push("TITLE", "t", "BODY", "b", "MSG_TYPE", types[i], "ETC1", "http://push.app-host.example/a");
            } else {
                MainFragmentActivity.handler.sendEmptyMessage(10011);
            }
            ShadowLooper.idleMainLooper();
            if (sub != null) assertTrue(sub.get().isFinishing());
            assertEquals(app.getString(texts[i]), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            press(DialogInterface.BUTTON_POSITIVE);
            assertTrue(main.get().isFinishing());
            assertNull(app.getPreference("UserNo", null));
            // Main is paused and UserNo restored, so the next round starts signed in with a fresh
            // main screen.
            main.pause();
            app.setPreference("UserNo", "100");
        }
        // Each round ends in one MLogout, so the test waits for three.
        LocalApp.idleUntil(() -> server.requests.stream().filter(r -> r.startsWith("MLogout")).count() == 3);
    }

    @Test
    public void paymentAppReturnsRunThePageScripts() {
        ActivityController<MainFragmentActivity> main = main();
        // Each case pairs the URL a payment app returns with the script the page must run: result
        // success, cancel and any other value give the post, cancel and note scripts, and a paypin
        // return runs the post script.
        String[][] cases = {{"ispmobile://pay?result=success", "javascript:doPostProcess();"},
                {"ispmobile://pay?result=cancel", "javascript:doCancelProcess();"},
                {"ispmobile://pay?result=other", "javascript:doNoteProcess();"},
                {"paypin://done", "javascript:doPostProcess();"}};
        for (String[] c : cases) {
            // newIntent delivers the return to the already open main screen, and the script is
            // what the WebView loads last.
            main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(c[0])));
            assertEquals(c[1], lastUrl());
        }
    }

    @Test
    public void pushReachesTheScreenOnEveryPath() throws Exception {
        // Not on top: the notification opens Intro (APP_STATUS 12) with the push URL.
        push("TITLE", "t", "BODY", "b", "ETC1", "http://push.app-host.example/a");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 0 holds the shown push; its content intent opens Intro with pushURL
        // taken from ETC1.
        Notification shown = shadowOf(notifications).getNotification(0);
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("login_group.Intro", opens.getComponent().getClassName());
        assertEquals("http://push.app-host.example/a", opens.getStringExtra("pushURL"));
        // On top, screen on: the web screen loads it.
        main();
        appOnTop(MainFragmentActivity.class.getName());
        push("TITLE", "t", "BODY", "b", "ETC1", "http://push.app-host.example/b");
        ShadowLooper.idleMainLooper();
        // With the screen on, the WebView loads the ETC1 URL at once.
        assertEquals("http://push.app-host.example/b", lastUrl());
        // On top, screen off: also the popup, which its button closes.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        push("TITLE", "t", "BODY", "wake", "ETC1", "http://push.app-host.example/c");
        // With the screen off, the Push activity is started with BODY as MSG.
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals("wake", popup.getStringExtra("MSG"));
        Push shownPopup = Robolectric.buildActivity(Push.class, popup).setup().get();
        // The yes button of its dialog finishes the popup.
        ShadowAlertDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        assertTrue(shownPopup.isFinishing());
        // A new token is kept.
        Robolectric.setupService(FirebaseMessagingService.class).onNewToken("token-1");
        // onNewToken stores the token under FCM_TOKEN.
        assertEquals("token-1", app.getPreference("FCM_TOKEN", null));
    }

    @Test
    public void withoutTheKeyAssetPrefsAndAnswersPassThroughPlain() {
        // In this test environment AES256 returns its input unchanged both ways, and setPreference
        // writes the raw value into the mFinity shared preferences.
        assertEquals("plain text", app.AES256("plain text", false));
        assertEquals("{\"V0\":\"True\"}", app.AES256("{\"V0\":\"True\"}", true));
        app.setPreference("k", "v");
        assertEquals("v", app.getSharedPreferences("mFinity", 0).getString("k", null));
    }
}
