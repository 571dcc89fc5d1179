/*
 * Stand-in for the DroidX 3 anti-malware app, which the app binds over AIDL (IDroidX3RemoteV2).
 * It answers executeAction through IDroidX3RemoteCallbackV2 on the main looper, as a service in
 * another process would: init, engine update, rooting check (su files or an installed root-manager
 * app), malware scan (the installed packages whose names it was told are malware) and its cancel,
 * real-time scan of newly added packages (register/unregister receiver), engine version,
 * notification permission. It decides nothing about being installed: a test or the start run makes
 * it known to Robolectric.
 */
package stubs;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import net.melvivio.droidx3.aidl.DroidXActionInfoV2;
import net.melvivio.droidx3.aidl.IDroidX3RemoteCallbackV2;
import net.melvivio.droidx3.aidl.IDroidX3RemoteV2;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DroidXStandIn extends IDroidX3RemoteV2.Stub {

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su"};
    /** Well-known root-manager apps (Superuser, SuperSU, Magisk). */
    private static final String[] ROOT_MANAGERS = {"com.noshufou.android.su", "eu.chainfire.supersu",
            "com.topjohnwu.magisk"};
    /** Token of the posted scan results, so that a cancel can drop them. */
    private static final Object SCAN = new Object();

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Real-time scan: reports a newly added package that is malware. */
    private final BroadcastReceiver packageAdded = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            final HashMap<String, String> found = scan();
            found.keySet().retainAll(java.util.Collections.singleton(intent.getData().getSchemeSpecificPart()));
            if (!found.isEmpty()) {
                post(null, cb -> cb.callbackActionMap(37, found.size(), found));
                post(null, cb -> cb.callbackAction(37, found.size()));
            }
        }
    };
    private final Set<IDroidX3RemoteCallbackV2> callbacks = new HashSet<>();
    /** Package name to malware name: what the scan reports when such a package is installed. */
    public final Map<String, String> malwareSignatures = new HashMap<>();
    /** The actions asked, in order. */
    public final List<Integer> actions = new java.util.ArrayList<>();

    public DroidXStandIn(Context context) {
        this.context = context;
    }

    @Override
    public boolean registerCallback(IDroidX3RemoteCallbackV2 callback) {
        return callback != null && callbacks.add(callback);
    }

    @Override
    public boolean unregisterCallback(IDroidX3RemoteCallbackV2 callback) {
        return callbacks.remove(callback);
    }

    private interface Call {
        void to(IDroidX3RemoteCallbackV2 callback) throws Exception;
    }

    /** Later on the main looper; a callback's failure stays on its side, as across processes. */
    private void post(final Call call) {
        post(null, call);
    }

    private void post(Object token, final Call call) {
        handler.postAtTime(() -> {
            for (IDroidX3RemoteCallbackV2 callback : new HashSet<>(callbacks)) {
                try {
                    call.to(callback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, token, SystemClock.uptimeMillis());
    }

    @Override
    public void executeAction(String packageName, int actionType, DroidXActionInfoV2 actionInfo) {
        actions.add(actionType);
        switch (actionType) {
            case 0:
                post(c -> c.callbackAction(32, 0));
                break;
            case 17:
                post(c -> c.callbackActionStr(40, "engine up to date"));
                post(c -> c.callbackAction(33, 0));
                break;
            case 18:
            case 26:
                final int rooted = rooted() ? 1 : 0;
                post(c -> c.callbackAction(40, rooted));
                break;
            case 19:
            case 20:
                final HashMap<String, String> found = scan();
                post(SCAN, c -> c.callbackActionStr(38, "100"));
                post(SCAN, c -> c.callbackActionMap(35, found.size(), found));
                post(SCAN, c -> c.callbackAction(35, found.size()));
                break;
            case 22:
                handler.removeCallbacksAndMessages(SCAN);
                break;
            case 23:
                IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
                filter.addDataScheme("package");
                context.registerReceiver(packageAdded, filter, Context.RECEIVER_EXPORTED);
                break;
            case 24:
                context.unregisterReceiver(packageAdded);
                break;
            case 21:
                post(c -> c.callbackActionStr(41, "standin 1.0"));
                break;
            case 43:
                final int denied = context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                        == PackageManager.PERMISSION_GRANTED ? 0 : 1;
                post(c -> c.callbackAction(43, denied));
                break;
            default:
                break;
        }
    }

    private boolean rooted() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        for (String name : ROOT_MANAGERS) {
            try {
                context.getPackageManager().getPackageInfo(name, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return false;
    }

    private HashMap<String, String> scan() {
        HashMap<String, String> found = new HashMap<>();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            if (malwareSignatures.containsKey(info.packageName)) {
                found.put(info.packageName, malwareSignatures.get(info.packageName));
            }
        }
        return found;
    }
}
