/*
 * Stand-in for the DroidX 3 anti-malware app, which the app binds over AIDL (IDroidX3RemoteV2).
 * It answers executeAction through IDroidX3RemoteCallbackV2 on the main looper, as a service in
 * another process would: init, engine update, rooting check (su files), malware scan (the installed
 * packages whose names it was told are malware), engine version, notification permission. It
 * decides nothing about being installed: a test or the start run makes it known to Robolectric.
 */
package stubs;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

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

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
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
        handler.post(() -> {
            for (IDroidX3RemoteCallbackV2 callback : new HashSet<>(callbacks)) {
                try {
                    call.to(callback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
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
                post(c -> c.callbackActionStr(38, "100"));
                post(c -> c.callbackActionMap(35, found.size(), found));
                post(c -> c.callbackAction(35, found.size()));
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

    private static boolean rooted() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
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
