/*
 * Connects the host app to a remote scanning service through a bound AIDL interface, sends it
 * numbered actions, and relays its results to one registered listener. A lazily created singleton
 * holds the binding state, the remote proxy and the configuration that is packed into an
 * action-info object when the connection completes. Most run methods send an action and record an
 * expected result id in lastAction. The callback stub then forwards only the results that fit the
 * current lastAction and the remove-dialog mode. When the root check reports the device as rooted,
 * nothing is bound, and a main-thread Handler answers each request with fixed results after 500
 * ms. Most setters are read only when the connection is established, so call them before
 * startService.
 */
package net.melvivio.droidx3.manager.apk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.util.HashMap;
import java.util.Map;

import net.melvivio.d3o.policy.LogPolicy;
import net.melvivio.d3o.policy.RootDetector;
import net.melvivio.d3o.policy.Strings;
import net.melvivio.droidx3.aidl.DroidXActionInfoV2;
import net.melvivio.droidx3.aidl.IDroidX3RemoteCallbackV2;
import net.melvivio.droidx3.aidl.IDroidX3RemoteV2;
import net.melvivio.droidx3.manager.DroidXCallbackListenerV2;

/**
 * DroidX Anti Malware Manager
 * <p>Binds to the DroidX 3 service and forwards its remote callbacks to a {@link DroidXCallbackListenerV2}.</p>
 */

public class DroidXApkManager {
    /**
     * The constant DX_DETAIL_SCAN_NONE.
     */
    public static final int DX_DETAIL_SCAN_NONE = 0x1;

    /**
     * The single instance.
     */
    private static DroidXApkManager instance;

    /**
     * 로그태그
     */
    private final static String logTag = RootDetector.decode(""); //$NON-NLS-1$

    /**
     * Short class name, added to log messages.
     */
    private static final String simpleName = DroidXApkManager.class.getSimpleName();

    private final String defaultString = RootDetector.decode(""); //$NON-NLS-1$

    /**
     * The Package name.
     */
    private final String packageName;

    /**
     * The Component package name.
     */
    private final String componentPackageName;

    /**
     * The Context.
     */
    private final Context context;

    /**
     * The Bound.
     */
    private boolean bound = false;

    /**
     * The Bind attempted.
     */
    private boolean bindAttempted = false;

    /**
     * The Notification use.
     */
    private boolean notificationUse = false;

    /**
     * The Log view.
     */
    private boolean logView = false;

    /**
     * The Intro view.
     */
    private boolean introView = true;

    /**
     * The Update max time.
     */
    private int updateMaxTime = 5 * 1000;

    /**
     * The Default remove dialog mode.
     */
    private boolean defaultRemoveDialogMode = true;

    /**
     * The Standalone mode.
     */
    private boolean standaloneMode = false;

    /**
     * The Local mode.
     */
    private final boolean localMode;

    /**
     * The Last action.
     */
    private int lastAction = 0;

    /**
     * The Callback listener.
     */
    private DroidXCallbackListenerV2 callbackListener = null;

    /**
     * The Remote.
     */
    // 원격 제어 인스턴스
    private IDroidX3RemoteV2 remote = null;

    /**
     * 원격 콜백
     */
    private final IDroidX3RemoteCallbackV2.Stub remoteCallback = new IDroidX3RemoteCallbackV2.Stub() {
        public final int falseValue = 0x1;

        public final int nullValue = 0x2;

        /**
         * 원격 콜백 동작
         */
        @Override
        public void callbackAction(int actionId, int resultCode) {
            // Without a listener every result is dropped; nothing is queued for a listener that is
            // set later.
            if (callbackListener == null) {
                return;
            }
            // Results from a service in another process arrive on a binder thread, so the listener
            // runs off the main thread here. In local mode the Handler delivers on the main thread
            // instead.
            switch (actionId) {
            case 32: // 서비스 초기화
                // The init result is forwarded only while lastAction is still 32, which
                // onServiceConnected sets. Any later run method replaces that value, and init
                // results that come after it are ignored.
                if (32 == lastAction) {
                    callbackListener.callbackInit(resultCode);
                }
                break;
            case 33: // update start
                if (33 == lastAction) {
                    callbackListener.callbackUpdate(resultCode);
                }
                break;
            case 35: // scan
                // The plain scan result goes out only in dialog mode; in non-dialog mode the map
                // variant in callbackActionMap handles the same id. Resetting lastAction to 0
                // makes a repeated 35 from the service be ignored until the next scan.
                if (35 == lastAction && defaultRemoveDialogMode) {
                    callbackListener.callbackMalware(resultCode);
                    lastAction = 0;
                }
                break;
            case 37: // realtimescan
            case 39:
                // This class never sets lastAction below 0, so real-time results pass whenever
                // dialog mode is on, whatever request is pending.
                if (lastAction >= 0 && defaultRemoveDialogMode) {
                    callbackListener.callbackRealTimeMalware(resultCode);
                }
                break;
            case 43: // android 13.0 (API 33) 이상 전용
                // Passes only while lastAction is 43 or higher. Of the values this class assigns,
                // only the 43 set by getGrantNotificationPermission meets that.
                if (43 <= lastAction) {
                    callbackListener.callbackNotificationPermissoinStatus(resultCode);
                }
                break;
            case 40:
                // 루팅 확인(40) 또는 루팅 스캔(42) 요청 후에만 전달
                if (40 != lastAction
                        && 42 != lastAction) {
                    return;
                }
                // Unlike the scan result, lastAction is left as it is, so repeated root results
                // keep flowing until another request changes it.
                callbackListener.callbackRoot(resultCode);
                break;
            default:
                break;
            }
        }

        @Override
        public void callbackActionMap(int actionId, int resultCode, Map mapResult) {
            if (callbackListener == null) {
                return;
            }
            switch (actionId) {
            case 35:
            case 36:
                // && binds tighter than ||, so this reads as (scan pending and not dialog mode) or
                // standaloneMode. In standalone mode, map results for 35 and 36 pass whatever
                // lastAction holds.
                if (35 == lastAction && !defaultRemoveDialogMode
                        || standaloneMode) {
                    callbackListener.callbackMalwareResult(1, resultCode,
                            mapResult);
                    // Cleared after delivery, so a second map for the same scan is dropped, except
                    // in standalone mode, where the condition ignores lastAction.
                    lastAction = 0;
                }
                break;
            case 37:  // realtimescanmap
            case 39:
                // Mirrors the real-time case in callbackAction for the opposite dialog mode. The
                // first argument is 2 here, 1 in the scan case and 0 from local mode, so the
                // listener can tell the sources apart.
                if (lastAction >= 0 && !defaultRemoveDialogMode) {
                    callbackListener.callbackMalwareResult(2, resultCode,
                            mapResult);
                }
                break;
            default:
                break;
            }

        }

        @Override
        public void callbackActionStr(int actionId, String resultStringCode) {
            if (callbackListener == null) {
                return;
            }
            String[] stringLine;
            switch (actionId) {
            case 38: // onProgress
                // Progress is relayed only while a scan is pending (lastAction 35). That value is
                // cleared once the scan result is delivered, so late progress is dropped.
                if (35 == lastAction) {
                    stringLine = resultStringCode.split(RootDetector.decode(""));
                    // A message that splits into fewer than three parts is reported only when its
                    // first part is 100, as completion with empty text. Otherwise the first part
                    // is the percentage and the third is the text; for example, parts "40", x,
                    // "file" give updateProgress(40, "file"). A non-numeric first part makes
                    // Integer.parseInt throw.
                    if (stringLine.length < 3) {
                        if (Integer.parseInt(stringLine[0]) == 100) {
                            callbackListener.updateProgress(100, "");
                        }
                    } else {
                        callbackListener.updateProgress(Integer.parseInt(stringLine[0]), stringLine[2]);
                    }
                }
                break;
            case 40:
                // Id 40 here carries an update measurement string, separate from the integer root
                // result that uses the same id in callbackAction. It is passed on only while an
                // update is pending.
                if (33 == lastAction) {
                    callbackListener.measureUpdateEngine(resultStringCode);
                }
                break;
            case 41: // 엔진정보 분리
                // Engine info is unpacked with no lastAction check, so it is forwarded whenever
                // the service sends it. The outer split gives one entry per engine, and the inner
                // split separates name from version.
                stringLine = resultStringCode.split(RootDetector.decode(""));
                if (stringLine.length != 0) {
                    String[] engineliblistinfo = new String[stringLine.length];
                    String[] enginelibversioninfo = new String[stringLine.length];
                    for (int i = 0; i < stringLine.length; i++) {
                        // Each entry must split into at least two parts; an entry with only one
                        // part makes index 1 throw ArrayIndexOutOfBoundsException.
                        String[] engineliblineInfo = stringLine[i].split(RootDetector.decode(""));
                        engineliblistinfo[i] = engineliblineInfo[0];
                        enginelibversioninfo[i] = engineliblineInfo[1];
                    }
                    callbackListener.callbackEngineVersion(engineliblistinfo, enginelibversioninfo);
                } else {
                    // With no entries, the listener still receives one-element arrays, so this
                    // path never hands it empty arrays.
                    callbackListener.callbackEngineVersion(new String[]{RootDetector.decode("")},new String[]{RootDetector.decode("")});
                }
                break;
            default:
                break;
            }
        }

        /**
         * Get package name string.
         *
         * @return the string
         */
        @Override
        public String getPackageName() {
            // Gives the service the package name of the application context, the same value held
            // in packageName.
            return context.getPackageName();
        }

    };

    /**
     * The Service connection.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        /**
         * 서비스 연결이 완료되었을때 호출된다.
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.w(Strings.decode(""), RootDetector.decode("") + simpleName + Strings.decode("")); //$NON-NLS-1$ //$NON-NLS-2$

            // 마침내, 서비스에 성공적으로 접속완료함.
            bound = true;

            try {
                // IDroiX3Remote 획득 및 콜백 함수 등록
                remote = IDroidX3RemoteV2.Stub.asInterface(service); // IDroiX3Remote, 원격 제어용 인스턴스 획득
                // The callback is registered before any action is sent, so results of the actions
                // below already have a receiver.
                remote.registerCallback(remoteCallback); // 콜백 인스턴스 등록

                // Action 전송
                DroidXActionInfoV2 actionInfo = new DroidXActionInfoV2();
                // Notification, log, intro and update-time settings are read only here. Changes
                // made after connecting do not reach the service until it connects again.
                actionInfo.setNotification(notificationUse);
                actionInfo.setPUASearch(false);
                actionInfo.setLogView(logView);
                actionInfo.setIntroView(introView);

                actionInfo.setUpdateMaxTime(updateMaxTime); // 스케줄링 update time 설정
                actionInfo.setDetailScanType(DX_DETAIL_SCAN_NONE);
                actionInfo.setbDefaultRemoveDialogMode(defaultRemoveDialogMode);
                actionInfo.setStandaloneMode(standaloneMode); // standalone 모드 설정
                actionInfo.setManagerVersion(1618);

                // Actions 0 and 16 are sent with the same info object. lastAction is then set to
                // 32 so the init result (id 32) gets through callbackAction.
                remote.executeAction(packageName, 0, actionInfo); // 서비스 초기화
                remote.executeAction(packageName, 16, actionInfo);
                lastAction = 32;

                Log.d(RootDetector.decode(""), Strings.decode("") + simpleName + RootDetector.decode("") + bound);
            } catch (Exception ex) {
                Log.e(Strings.decode(""), RootDetector.decode("") + simpleName + Strings.decode("") + ex.getMessage()); //$NON-NLS-1$ // 에러메세지
                // Any failure, including a RemoteException from registration, leaves no proxy, so
                // run methods then log and return. bindAttempted stays true, so the next
                // startService unbinds first.
                remote = null;
                bound = false;
            }
        }

        /**
         * 서비스 연결이 크래쉬나 종료 등의 이유로 남아있지 않을때 호출된다.
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.w(RootDetector.decode(""), Strings.decode("") + simpleName + RootDetector.decode("") + name); //$NON-NLS-1$ //$NON-NLS-2$
            // Resetting bindAttempted lets the next startService bind afresh without calling
            // stopService. lastAction 0 makes results that wait on a specific pending request be
            // ignored.
            remote = null;
            bound = false;
            bindAttempted = false;
            lastAction = 0;
        }

        /**
         * Does nothing when the binding has died.
         *
         * @param name The concrete component name of the service.
         */
        @Override
        public void onBindingDied(ComponentName name) {
        }

        /**
         * Does nothing when the service returned a null binding.
         *
         * @param name The concrete component name of the service.
         */
        @Override
        public void onNullBinding(ComponentName name) {
        }
    };

    /**
     * Delivers fixed results on the main thread while running in local mode.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        /**
         * Handles a local mode message.
         * @param msg the msg
         * @return the boolean
         */
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            int what = msg.what;

            DroidXCallbackListenerV2 responseListener = null;
            // As in the remote path, nothing is delivered without a listener; the message is
            // simply consumed.
            if ((responseListener = callbackListener) == null) {
                return false;
            }

            // Message codes reuse the result ids from callbackAction, except 21, which is the
            // request code of getEngineVersion. Local mode never touches lastAction.
            switch (what) {
            case 21:
                responseListener.callbackEngineVersion(new String[]{Strings.decode("")}, new String[]{RootDetector.decode("")});
                break;
            case 40:
                responseListener.callbackRoot(1); // local mode is entered only on a rooted device
                break;
            case 33:
                // An update always reports 4 in local mode.
                responseListener.callbackUpdate(4);
                break;
            case 35:
                // Follows the same dialog-mode split as the remote path, with source 0 and an
                // empty map. Both scan entry points post code 35.
                if (defaultRemoveDialogMode)
                    responseListener.callbackMalware(0);
                else
                    responseListener.callbackMalwareResult(0, 0, new HashMap<>());
                // A progress of 100 is reported right after the result.
                responseListener.updateProgress(100, "");
                break;
            case 38:
                responseListener.updateProgress(100, "");
                break;
            case 32:
                responseListener.callbackInit(0);
                break;
            case 37:
                if (defaultRemoveDialogMode)
                    responseListener.callbackRealTimeMalware(0);
                else
                    responseListener.callbackMalwareResult(0, 0, new HashMap<>());
                break;
            case 43:
                responseListener.callbackNotificationPermissoinStatus(0);
                break;
            default:
                break;
            }
            // Returning false lets Handler fall through to its own handleMessage, which does
            // nothing for a plain Handler, so the outcome matches returning true.
            return false;
        }
    });

    /**
     * Instantiates a new Droid x apk manager.
     *
     * @param context the context
     */
    private DroidXApkManager(Context context) {
        super();

        this.context = context;
        packageName = context.getPackageName();
        // componentPackageName is used as the service package only in standalone mode.
        componentPackageName = context.getPackageName();

        // Decided once, at construction; a later change in root status goes unnoticed for the
        // singleton's lifetime.
        localMode = isLocalEnvironment();
    }

    /**
     * DroidXApkManager에서 로컬 디바이스 여부를 자체적으로 판별한다.
     *
     * @return boolean boolean
     */
    private boolean isLocalEnvironment() {
        return new RootDetector(context).isRooted();
    }

    /**
     * Gets instance.
     *
     * @param context the context
     * @return the instance
     */
    public static DroidXApkManager getInstance(Context context) {
        // The first call with a non-null context creates the instance from its application
        // context, so no Activity is held. Later contexts are ignored, and a null context before
        // creation returns null.
        if (DroidXApkManager.instance == null && context != null) {
            DroidXApkManager.instance = new DroidXApkManager(context.getApplicationContext());
        }
        return DroidXApkManager.instance;
    }

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static DroidXApkManager getInstance() {
        // Returns null until the context overload has created the instance.
        return DroidXApkManager.instance;
    }

    /**
     * Get engine version.
     */
    public void getEngineVersion() {
        if (localMode) {
            // In local mode the answer comes after 500 ms on the main thread, even if startService
            // was never called.
            handler.sendEmptyMessageDelayed(21, 500);
            return;
        }

        // Before onServiceConnected, or after a disconnect, the request is dropped with only a log
        // entry; no callback reaches the listener.
        if (remote == null) {
            Log.e(RootDetector.decode(""), RootDetector.decode("") + simpleName + RootDetector.decode(""));
            return;
        }

        try {
            DroidXActionInfoV2 actionInfo = new DroidXActionInfoV2();
            actionInfo.setManagerVersion(1618);
            // lastAction is left unchanged; the engine-version result (id 41) is forwarded without
            // checking it.
            remote.executeAction(packageName, 21, actionInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * android 13.0 (API 33) 이상 Notification 권한 요청
     */
    @RequiresApi(33)
    public void getGrantNotificationPermission() {
        if (localMode) {
            handler.sendEmptyMessageDelayed(43, 500);
            return;
        }

        if (remote == null) {
            Log.e(RootDetector.decode(""), RootDetector.decode("") + simpleName + RootDetector.decode(""));
            return;
        }
        try {
            DroidXActionInfoV2 actionInfo = new DroidXActionInfoV2();
            actionInfo.setManagerVersion(1618);
            remote.executeAction(packageName, 43, actionInfo);
            // lastAction 43 opens the notification-permission result in callbackAction.
            lastAction = 43;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets installed.
     *
     * @return the installed
     */
    public boolean getInstalled() {
        // installed app 체크 로직
        if (localMode) {
            // Local mode reports installed without asking the package manager.
            return true;
        }

        PackageInfo pkgInfo = null;
        int versionCode = 0;

        try {
            PackageManager pm = context.getPackageManager();
            // Looks up a fixed package name; if it is missing, NameNotFoundException is thrown and
            // the method returns false.
            pkgInfo = pm.getPackageInfo(RootDetector.decode(""), 0);

            if (pkgInfo != null) {
                versionCode = pkgInfo.versionCode;
                Log.d(RootDetector.decode(""), RootDetector.decode("") + simpleName + RootDetector.decode("") + getRequiredVersion() + RootDetector.decode("") + versionCode + RootDetector.decode("") + 1618);
                // Both minimums must hold. For example, if the required version were 1700, an
                // installed 1650 fails even though it exceeds 1618. versionCode is the int field,
                // deprecated since API 28 in favor of getLongVersionCode.
                return versionCode >= getRequiredVersion() && versionCode >= 1618;
            }

        } catch (PackageManager.NameNotFoundException e) {
            Log.d(RootDetector.decode(""), RootDetector.decode("") + simpleName + RootDetector.decode(""));
        }
        return false;
    }

    /**
     * Run malware scan.
     */
    public void runMalwareScan() {
        if (localMode) {
            handler.sendEmptyMessageDelayed(35, 500);
            return;
        }

        if (remote == null) {
            Log.e(RootDetector.decode(""), RootDetector.decode("") + simpleName + RootDetector.decode(""));
            return;
        }
        try {
            DroidXActionInfoV2 actionInfo = new DroidXActionInfoV2();
            // Both scan requests omit the manager version in standalone mode; the other requests
            // that send an info object always set 1618.
            if (standaloneMode == false) {
                actionInfo.setManagerVersion(1618);
            }
            remote.executeAction(packageName, 19, actionInfo);
            // lastAction 35 opens the scan result (35, and 36 for maps) and progress (38) paths in
            // the callbacks.
            lastAction = 35;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Run register receiver.
     */
    public void runRegisterReceiver() {

        // There is no local-mode branch; in local mode nothing is bound, so remote is null and
        // this only logs.
        if (remote == null) {
            Log.e(RootDetector.decode(""), RootDetector.decode("") + simpleName + RootDetector.decode(""));
            return;
        }
        try {
            // Sent with a null action info, unlike the requests that carry a version.
            remote.executeAction(packageName, 23, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Run rooting check.
     */
    public void runRootingCheck() {
        if (localMode) {
            handler.sendEmptyMessageDelayed(40, 500);
            return;
        }

        if (remote == null) {
            Log.e(RootDetector.decode(""), RootDetector.decode("") + simpleName + RootDetector.decode(""));
            return;
        }

        try {
            DroidXActionInfoV2 actionInfo = new DroidXActionInfoV2();
            actionInfo.setManagerVersion(1618);
            remote.executeAction(packageName, 18, actionInfo);
            // Request 18 sets lastAction 40, which callbackAction accepts for the root result, as
            // it does 42 from runRootingScan.
            lastAction = 40;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Run rooting scan.
     */
    public void runRootingScan() {
        if (localMode) {
            handler.sendEmptyMessageDelayed(40, 500);
            return;
        }

        if (remote == null) {
            Log.e(RootDetector.decode(""), RootDetector.decode("") + simpleName + RootDetector.decode(""));
            return;
        }
        try {
            DroidXActionInfoV2 actionInfo = new DroidXActionInfoV2();
            actionInfo.setManagerVersion(1618);
            // A different request (26), but it shares result id 40 with runRootingCheck, in both
            // the remote callbacks and local mode.
            remote.executeAction(packageName, 26, actionInfo);
            lastAction = 42;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Run sd card scan.
     */
    public void runSDCardScan() {
        if (localMode) {
            handler.sendEmptyMessageDelayed(35, 500);
            return;
        }

        if (remote == null) {
            Log.e(RootDetector.decode(""), RootDetector.decode("") + simpleName + RootDetector.decode(""));
            return;
        }
        try {
            DroidXActionInfoV2 actionInfo = new DroidXActionInfoV2();
            if (standaloneMode == false) {
                actionInfo.setManagerVersion(1618);
            }
            remote.executeAction(packageName, 20, actionInfo);
            // Differs from runMalwareScan only in request code 20; it shares lastAction 35 and so
            // the same result and progress routing.
            lastAction = 35;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Run scan cancel.
     */
    public void runScanCancel() {
        if (remote == null) {
            Log.e(RootDetector.decode(""), RootDetector.decode("") + simpleName + RootDetector.decode(""));
            return;
        }
        try {
            // Cancel leaves lastAction at 35, so a scan result sent after cancelling is still
            // forwarded.
            remote.executeAction(packageName, 22, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Run unregister receiver.
     */
    public void runUnregisterReceiver() {
        if (remote == null) {
            Log.e(RootDetector.decode(""), RootDetector.decode("") + simpleName + RootDetector.decode(""));
            return;
        }
        try {
            remote.executeAction(packageName, 24, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Run update.
     */
    public void runUpdate() {
        if (localMode) {
            handler.sendEmptyMessageDelayed(33, 500);
            return;
        }

        if (remote == null) {
            Log.e(RootDetector.decode(""), RootDetector.decode("") + simpleName + RootDetector.decode(""));
            return;
        }

        try {
            DroidXActionInfoV2 actionInfo = new DroidXActionInfoV2();
            actionInfo.setManagerVersion(1618);
            remote.executeAction(packageName, 17, actionInfo);
            // lastAction 33 opens both the update result and the update measurement string.
            lastAction = 33;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets install.
     *
     * @throws Exception the exception
     */
    @Deprecated
    public void setInstall() throws Exception {
        // Every call throws; the Activity overload is the working variant.
        throw new Exception(RootDetector.decode(""));
    }

    /**
     * Start service boolean.
     *
     * @return the boolean
     */
    public boolean startService() {
        // Returns early once bound, so repeated calls do not bind again.
        if(bound) {
            return true;
        }

        // 로컬 모드에서는 서비스에 바인드하지 않고 초기화 결과만 전달
        if (localMode) {
            // In local mode, bound is set with no connection, and init result 32 is posted after
            // 500 ms, so the listener sees the same init callback as after a real connection.
            bound = true;
            handler.sendEmptyMessageDelayed(32, 500);
            return true;
        }

        // A leftover attempt that never connected is torn down first, so the same
        // ServiceConnection is released before it is bound again.
        if (bindAttempted) {
            stopService();
        }

        Intent intent = new Intent(IDroidX3RemoteV2.class.getName());
        // The action is the interface's class name. The explicit component targets the host app's
        // own package in standalone mode and a fixed package otherwise.
        intent.setComponent(new ComponentName(standaloneMode ? componentPackageName : RootDetector.decode(""), RootDetector.decode("")));

        boolean bindService;
        try {
            // A SecurityException, thrown when the caller may not bind, counts as failure.
            // bindAttempted is set in finally either way.
            bindService = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            bindService = false;
        } finally {
            bindAttempted = true;
        }

        if (!bindService) {
            context.unbindService(serviceConnection);
        }

        Log.d(RootDetector.decode(""), RootDetector.decode("") + simpleName + RootDetector.decode("") + bindService);
        // True means only that binding was started. bound stays false until onServiceConnected
        // runs later on the main thread, so run methods called straight after this still find
        // remote null.
        return bindService;
    }

    /**
     * Stop service boolean.
     *
     * @return the boolean
     */
    public boolean stopService() {

        Log.d(RootDetector.decode(""),
                RootDetector.decode("") + simpleName + RootDetector.decode("") + remote + RootDetector.decode("") + bound);
        // Local mode only clears bound; a message already posted to the Handler still arrives.
        if (localMode) {
            bound = false;
            return true;
        }

        try {
            if (remote != null) {
                try {
                    // The callback is unregistered first so the service stops sending results; a
                    // RemoteException here does not stop the unbind.
                    remote.unregisterCallback(remoteCallback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            if(context != null) {
                context.unbindService(serviceConnection);
            }
        } catch (Exception e) {
            // do nothing.
        } finally {
            // State is cleared even if unregistering or unbinding throws, for example
            // IllegalArgumentException from unbindService when nothing is registered.
            // onServiceDisconnected is not called for an explicit unbind, so this is the only
            // reset on this path; lastAction is kept.
            bindAttempted = false;
            bound = false;
            remote = null;
        }
        return true;
    }

    /**
     * Gets required version.
     *
     * @return the required version
     */
    private int getRequiredVersion() {
        // The minimum installed version comes from LogPolicy, and getInstalled checks it together
        // with the fixed 1618.
        return LogPolicy.REQUIRED_VERSION;
    }

    /**
     * If you install APK Method.
     *
     * @param activity Activity.
     */
    public void setInstall(@NonNull Activity activity) {
        Log.d(RootDetector.decode(""), RootDetector.decode("") + simpleName + RootDetector.decode(""));
        Intent intent = new Intent(RootDetector.decode(""));

        intent.setData(Uri.parse(RootDetector.decode("")));

        try {
            // Started for a result with request code 0. If no activity handles the intent, a
            // second intent is started from the application context instead.
            activity.startActivityForResult(intent, 0);
        } catch (ActivityNotFoundException ex) {
            Context appContext = activity.getApplicationContext();
            appContext.startActivity(new Intent(RootDetector.decode(""), Uri.parse(RootDetector.decode(""))));
        }
    }

    /**
     * Has Connected service boolean.
     *
     * @return the boolean
     */
    public boolean chkProc() {
        // Returns bound, which in local mode becomes true without a connection, so true does not
        // guarantee that remote is set.
        return bound;
    }

    /**
     * Sets dx callback listener.
     *
     * @param callbackListener the callback listener
     */
    public void setDXCallbackListener(DroidXCallbackListenerV2 callbackListener) {
        // Applies from the next callback on; null silences both the remote and local paths.
        this.callbackListener = callbackListener;
    }

    /**
     * Sets default remove dialog mode.
     *
     * @param defaultRemoveDialogMode the default remove dialog mode
     */
    public void setDefaultRemoveDialogMode(boolean defaultRemoveDialogMode) {
        // Read at connection time and inside the callbacks, so changing it mid-scan switches
        // between plain and map result delivery.
        this.defaultRemoveDialogMode = defaultRemoveDialogMode;
    }

    /**
     * Sets introduce view.
     *
     * @param introView the intro view
     */
    public void setIntroView(boolean introView) {
        this.introView = introView;
    }

    /**
     * Sets log view.
     *
     * @param logView the log view
     */
    public void setLogView(boolean logView) {
        this.logView = logView;
    }

    /**
     * Sets notification use.
     *
     * @param notificationUse the notification use
     */
    public void setNotificationUse(boolean notificationUse) {
        this.notificationUse = notificationUse;
    }

    /**
     * Sets standalone mode.
     *
     * @param standaloneMode the standalone mode
     */
    public void setStandaloneMode(boolean standaloneMode) {
        // Applies to the next startService, which picks the target package, to the next scan
        // request, and to the map-result check in callbackActionMap.
        this.standaloneMode = standaloneMode;
    }

    /**
     * Sets update max time.
     *
     * @param updateMaxTime the update max time
     */
    public void setUpdateMaxTime(int updateMaxTime) {
        // Defaults to 5 * 1000; the value reaches the service only in onServiceConnected.
        this.updateMaxTime = updateMaxTime;
    }

}
