/*
 * Drives DroidXServiceActivity, DroidXApkManager and Singleton under Robolectric against a
 * DroidXStandIn binder, checking the action codes it records and the screens the app starts from
 * its answers. bindStandIn installs the blank-named package at LogPolicy.REQUIRED_VERSION and
 * routes the bind intent to the binder, and reset clears the manager singleton around each test.
 * DroidXStandIn posts every answer to the main looper, so each step that asks for an action is
 * followed by idle() before results are asserted. Started screens are read back through
 * nextStarted(), and AlertMessageActivity buttons are pressed through pressAlert.
 */
package teltalio.DroidX;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import login_group.Intro;
import main_group.MainFragmentActivity;
import net.lanritra.korchampass.R;
import net.melvivio.d3o.policy.LogPolicy;
import net.melvivio.d3o.policy.RootDetector;
import net.melvivio.droidx3.aidl.IDroidX3RemoteV2;
import net.melvivio.droidx3.manager.apk.DroidXApkManager;
import teltalio.Singleton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import stubs.DroidXStandIn;

/**
 * The DroidX actions as DroidXServiceActivity, its listener and Singleton run them against the
 * DroidX stand-in (bound under the blank names the code asks for), the alert screen, the root check.
 */
@RunWith(RobolectricTestRunner.class)
public class DroidXActionsTest {

    Application app;
    /**
     * Records every action code in actions and answers through callbacks posted to the main
     * looper, so nothing it reports reaches the app until that looper runs.
     */
    DroidXStandIn droidX;

    @Before
    public void bindStandIn() {
        app = RuntimeEnvironment.getApplication();
        // Calling the @After method here too clears the manager even for the first test of the
        // run.
        reset();
        // Intro.activity is static, so a value left by an earlier test would otherwise outlive it.
        Intro.activity = null;
        droidX = new DroidXStandIn(app);
        // This version passes the version check; missingOrOlderDroidXAsksForTheInstallThenExits
        // removes this package or installs one version lower to get the install prompt instead.
        install("", LogPolicy.REQUIRED_VERSION);
        // Any bindService call with this intent connects to droidX, so the app talks to it
        // in-process as to a remote IDroidX3RemoteV2.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(IDroidX3RemoteV2.class.getName()).setComponent(new ComponentName("", "")),
                new ComponentName("", ""), droidX);
    }

    /** The manager is a process-wide singleton: each test starts the app anew. */
    @After
    public void reset() {
        // Reflection reaches the static instance field, which the test cannot otherwise clear;
        // missingOrOlderDroidXAsksForTheInstallThenExits also calls this between its two runs.
        ReflectionHelpers.setStaticField(DroidXApkManager.class, "instance", null);
    }

    void install(String name, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.versionCode = versionCode;
        // Registers the package with Robolectric's package manager, where DroidXStandIn's scan and
        // root-manager lookup find it.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    static void idle() {
        // Advances fake time by 3 seconds and runs every main-looper task due by then, including
        // DroidXStandIn's callbacks, which are posted for the current uptime.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    DroidXServiceActivity startChecks() {
        // setup() takes the activity through create, start and resume; idle() then delivers the
        // DroidX answers that the checks asked for.
        DroidXServiceActivity runner = Robolectric.buildActivity(DroidXServiceActivity.class).setup().get();
        idle();
        return runner;
    }

    /** The most recent started screen first. */
    Intent nextStarted() {
        // Each call removes the intent it returns and gives null once none is left, as asserted
        // after the cancelled scan.
        return shadowOf(app).getNextStartedActivity();
    }

    static void assertStarts(Class<?> screen, Intent intent) {
        // Fails with a NullPointerException rather than an assertion if the intent has no explicit
        // component.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** Opens the alert the listener asked for and presses its one button. */
    static AlertMessageActivity pressAlert(Intent intent, int action) {
        assertStarts(AlertMessageActivity.class, intent);
        assertEquals(action, intent.getIntExtra("action", 0));
        AlertMessageActivity alert = Robolectric.buildActivity(AlertMessageActivity.class, intent).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return alert;
    }

    @Test
    public void scanWarnsOfInstalledMalwareAndTheStartGoesOn() {
        install("com.example.fakebank", 1);
        install("com.example.notes", 1);
        droidX.malwareSignatures.put("com.example.fakebank", "Trojan.FakeBank");
        DroidXServiceActivity runner = startChecks();

        // 16 has no case in DroidXStandIn, so it is only recorded; 19 is the scan, whose answers
        // include the progress string "100".
        assertEquals(Arrays.asList(0, 16, 17, 18, 19), droidX.actions);
        // The blank progress delimiter splits "100" into its characters: the bar shows 1.
        assertEquals(1, ((ProgressBar) runner.findViewById(R.id.progress_sample_progress)).getProgress());
        // MainFragmentActivity was started after the warning, so it comes out first; only
        // com.example.fakebank is named because com.example.notes has no signature.
        assertStarts(MainFragmentActivity.class, nextStarted());
        Intent warning = nextStarted();
        assertEquals("악성코드가 발견되었습니다.\n[com.example.fakebank]", warning.getStringExtra("msg"));
        assertTrue(runner.isFinishing());

        // Action 2 closes the alert and leaves chkProc() false, but the process stays alive,
        // unlike action 1 in the next test.
        assertTrue(pressAlert(warning, 2).isFinishing());
        assertFalse(DroidXApkManager.getInstance().chkProc());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void rootManagerFoundEndsTheAppThroughTheExitAlert() {
        install("com.noshufou.android.su", 1);
        startChecks();
        // com.noshufou.android.su is one of DroidXStandIn's root-manager names, so action 18
        // answers 1 and no scan (19) is asked.
        assertEquals(Arrays.asList(0, 16, 17, 18), droidX.actions);
        Intent exit = nextStarted();
        // A rooting scan asked by hand is action 26, stored at index 4 right after the four
        // startup actions; the binder answers it like 18, so another exit alert (action 1) is
        // started.
        DroidXApkManager.getInstance().runRootingScan();
        idle();
        assertEquals(26, (int) droidX.actions.get(4));
        assertEquals(1, nextStarted().getIntExtra("action", 0));

        // Pressing the exit alert's button kills the app's own process, as ShadowProcess records.
        assertTrue(pressAlert(exit, 1).isFinishing());
        assertFalse(DroidXApkManager.getInstance().chkProc());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    void addPackage(String name) {
        install(name, 1);
        // The package: URI carries the name that the binder's receiver reads back with
        // getSchemeSpecificPart, keeping only that package from its scan.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + name)));
        idle();
    }

    @Test
    public void realTimeScanReportsMalwareAddedWhileRegistered() {
        droidX.malwareSignatures.put("com.example.fakebank", "Trojan.FakeBank");
        droidX.malwareSignatures.put("com.example.fakepay", "Trojan.FakePay");
        // Neither signed package is installed yet, so the startup scan finds nothing and only
        // MainFragmentActivity is started.
        startChecks();
        assertStarts(MainFragmentActivity.class, nextStarted());
        DroidXApkManager manager = DroidXApkManager.getInstance();

        // Action 23 registers DroidXStandIn's receiver for ACTION_PACKAGE_ADDED.
        manager.runRegisterReceiver();
        addPackage("com.example.fakebank");
        Intent warning = nextStarted();
        assertEquals(2, warning.getIntExtra("action", 0));
        assertTrue(warning.getStringExtra("msg").endsWith("[com.example.fakebank]"));

        // A real-time answer that comes while a manual scan runs leaves the scan's own answer to come.
        install("com.example.fakepay", 1);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.fakepay")));
        // Runs a single main-looper task, leaving later work queued when the manual scan (action
        // 20) is asked.
        shadowOf(Looper.getMainLooper()).runOneTask();
        manager.runSDCardScan();
        idle();
        assertStarts(MainFragmentActivity.class, nextStarted());
        // The manual scan finds both installed signed packages, so com.example.fakebank need not
        // be last in its message.
        assertTrue(nextStarted().getStringExtra("msg").contains("com.example.fakebank"));
        assertTrue(nextStarted().getStringExtra("msg").endsWith("[com.example.fakepay]"));

        manager.runUnregisterReceiver();
        addPackage("com.example.fakepay");
        // After action 24 unregisters the receiver, the added package brings no alert.
        assertNull(nextStarted());
        // Indices 0 to 4 hold the startup actions 0, 16, 17, 18, 19.
        assertEquals(Arrays.asList(23, 20, 24), droidX.actions.subList(5, 8));
    }

    @Test
    public void permissionCancelledScanEngineVersionAndRestartThroughSingleton() {
        DroidXServiceActivity runner = startChecks();
        assertStarts(MainFragmentActivity.class, nextStarted());
        TextView info = runner.findViewById(R.id.tv_sample_infoline);
        DroidXApkManager manager = DroidXApkManager.getInstance();

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Action 43: the binder answers 0 because POST_NOTIFICATIONS was granted just above.
        manager.getGrantNotificationPermission();
        idle();
        assertEquals("알림 권한 상태: 0", info.getText().toString());
        manager.runSDCardScan();
        // The cancel (22) comes before idle(), so it removes the scan's three answers, posted
        // under the SCAN token, while they are still queued.
        manager.runScanCancel();
        manager.getEngineVersion();
        idle();
        // The cancelled scan reports nothing, and the blank version delimiters stop the engine answer.
        assertNull(nextStarted());
        assertEquals("알림 권한 상태: 0", info.getText().toString());
        assertEquals(Arrays.asList(43, 20, 22, 21), droidX.actions.subList(5, 9));

        Singleton singleton = (Singleton) app;
        // moduleStop leaves chkProc() false; startDroidX binds again and, after idle(), the new
        // connection sends action 0 as its tenth recorded action.
        singleton.moduleStop();
        assertFalse(manager.chkProc());
        assertTrue(singleton.startDroidX(app));
        idle();
        assertTrue(manager.chkProc());
        assertEquals(0, (int) droidX.actions.get(9));
    }

    @Test
    public void suFileCheckAndTheRootDetectorLeavingTheAnswerToDroidX() throws Exception {
        Singleton singleton = (Singleton) app;
        // The file from createFiles() gives N, while an existing temporary file named su_ gives Y.
        assertEquals("N", singleton.rooting(singleton.createFiles()));
        File su = File.createTempFile("su_", null);
        su.deleteOnExit();
        assertEquals("Y", singleton.rooting(su));
        // RootDetector -> RootChecker -> CheckTask: the blank policy file name leaves no verdict of its own.
        assertFalse(new RootDetector(app).isRooted());
    }

    @Test
    public void missingOrOlderDroidXAsksForTheInstallThenExits() {
        // Removes the blank-named package that bindStandIn installed, so the first pass (version
        // 0) has none installed and the second has one version below LogPolicy.REQUIRED_VERSION.
        shadowOf(app.getPackageManager()).removePackage("");
        for (int version : new int[] {0, LogPolicy.REQUIRED_VERSION - 1}) {
            // Clears the manager so the second pass starts the checks anew.
            reset();
            if (version > 0) {
                install("", version);
            }
            DroidXServiceActivity runner = startChecks();
            Intent prompt = shadowOf(runner).getNextStartedActivityForResult().intent;
            assertEquals("", prompt.getAction()); // the install intent's action and URI are blank
            // Cancelling the install prompt finishes the activity and kills the process.
            shadowOf(runner).receiveResult(prompt, Activity.RESULT_CANCELED, null);
            assertTrue(runner.isFinishing());
            assertTrue(ShadowProcess.wasKilled(Process.myPid()));
            // Without this, the second pass's wasKilled check would pass on the first pass's kill
            // alone.
            ShadowProcess.clearKilledProcesses();
        }
        // In neither pass does the app send DroidX any action.
        assertTrue(droidX.actions.isEmpty());
    }
}
