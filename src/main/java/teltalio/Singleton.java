/*
 * Serves as the app's Application object and process-wide shared state: it installs a crash
 * logger, counts started activities to track foreground state, and creates the default
 * notification channel. Screens read and write its public fields for theme colours, paths, the
 * session and device data. Form-encoded POST requests go through a shared HttpURLConnection and a
 * static CookieManager, and each response body is decrypted by AES256. AES256 gets its key each
 * time from an encrypted asset, which loadDecryptedAsset unlocks with a key hashed from the app's
 * signing certificate. String preferences pass through the same cipher, so getPreference and
 * setPreference must stay paired for string values.
 */
package teltalio;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.multidex.MultiDexApplication;


import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSession;

import main_group.MainFragmentActivity;
import main_group.SubFragmentActivity;

import net.lanritra.korchampass.R;
import net.melvivio.droidx3.manager.apk.DroidXApkManager;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import teltalio.DroidX.DroidXServiceActivity;
import teltalio.DroidX.DroidXServiceListener;

/**
 * Android creates one instance of this class per process, so its public fields act as process-wide
 * state that every screen reaches through getApplication().
 */
public class Singleton extends MultiDexApplication {
    /**
     * Handler captured in onCreate before it is replaced, so UncaughtLogger can pass each crash on
     * to the platform's normal crash handling.
     */
    private Thread.UncaughtExceptionHandler defaultExceptionHandler;
    /**
     * Stays null until the first onActivityStarted callback; MyActivityLifecycleCallbacks updates
     * it from then on.
     */
    AppStatus appStatus;

    /***********************************************************
     *                [ DroidX관련 변수 ]
     **********************************************************/
    public DroidXApkManager mDroidXLibraryManager;
    public DroidXServiceListener mDroidXServiceListener;
    /***********************************************************
     *              [ 로그캣기능 & AlertDialog ] 관련 변수
     **********************************************************/
    private String logTag = "sampleapp";
    /**
     * Gates logCat and both elogCat overloads; while false, none of them writes anything to
     * Logcat.
     */
    public boolean DevelopmentMode = false;

    /***********************************************************
     *                 [ 버전 ] 관련 변수
     **********************************************************/
    public boolean isDevMode = false;
    public boolean isLogTrue = true;

    /***********************************************************
     *             [ Application 로그인시 ] 관련 변수
     **********************************************************/
    public boolean enableDroidX = true;
    /**
     * getLocalDBPath and getBackUpPath call toUpperCase on this, so it must be set before either
     * runs.
     */
    public String tmpUserId = null;
    public String tmpUserNo = null;
    public String tmpUserPwd = null;
    public String tmpCompNo = null;


    /***********************************************************
     *                   [webservce 변수 ]
     **********************************************************/
    public FragmentActivity activity = null;
    public String sync_url = null;
    public Fragment fragment = null;
    public Fragment Custom_RecognizeSpeech_fragment = null;


    /***********************************************************
     *                 [ Main 관련 변수 ]
     **********************************************************/
    public boolean Mainlockstatus = true;
    public String sync_flag = "F";
    public String sync_uploadurl = null;
    /**
     * Filled by getDeviceID or loaded by getPreference(), and sent as DEVICE_ID in getdeviceSpec.
     */
    public String DeviceId = null;
    public String AppName = "";
    public String AppNo = null;
    public String rootMenuNo = null;
    public String demoFlag = null;
    public String login_bgname = null;
    public String main_bgname = null;
    public String intro_bgname = null;
    public String sub_bgname = null;
    /**
     * getPreference() reloads these with defaults of 1, 1 and 3, which differ from the initial
     * values here.
     */
    public int pageno = 0;
    public int page_no = 1;
    public int page_icon_no = 4;
    public String main_strcolor = "#ffffff";
    public String main_shadow = "N";
    public String main_shadow_color = "#777777";
    public String main_shadow_position = "2";
    public boolean exit_app = false;
    public String sub_strcolor = "#ffffff";
    public String sub_shadow = "N";
    public String sub_shadow_color = "#777777";
    public String sub_shadow_position = "2";
    public String Navigator_bar_Color = "#0b1c3d";
    public String Navigator_bar_strColor = "#ffffff";
    public String Navigator_bar_shadow = "N";
    public String Navigator_bar_shadow_Color = "#777777";
    public String Navigator_bar_shadow_position = "2";
    public String Tab_bar_Color = "#0b1c3d";
    public String Tab_bar_strColor = "#ffffff";
    public String new_market_version = null;
    public String compname = null;
    public String main_iconBackground_image = null;
    /**
     * Written by runningTaskInfo from the top task's class name.
     */
    public boolean lock_state = false;
    public String common_url = null;
    public int webview_noti = 10000;
    /**
     * Portrait height in pixels; getPortraitSize computes it when the stored value is 0, and the
     * pre-draw listener in setActionBar overwrites it with the real action bar height.
     */
    public int height = 0;
    public String web_camera_FileName = "";
    public String web_camera_FileName_path = "";
    public String web_sign_FileName = "";
    public String web_sign_FileName_path = "";
    /**
     * Shared connection: webservice_connection assigns it, getCookie reads its Set-Cookie headers,
     * and session_finish and initCookie reset it.
     */
    public HttpURLConnection conn = null;
    /**
     * Static, so stored cookies survive across calls; its contents are also copied to the
     * "cookies" preference by saveCookies.
     */
    public static CookieManager cookiemanager = new CookieManager();
    public String webapp_path = null;
    /**
     * Incremented by setwebservice for every key missing from a response; faildName collects the
     * same keys, each followed by a comma.
     */
    public int faildCount = 0;
    public String faildName = "";
    public int mode = 0;
    /**
     * Built from Helper.PACKAGE_NAME when the object is constructed; return_content_path rebuilds
     * both content paths the same way.
     */
    public String contents_photo_path = "/data/data/" + Helper.PACKAGE_NAME + "/contents/photo/";
    public String contents_sign_path = "/data/data/" + Helper.PACKAGE_NAME + "/contents/sign/";
    public int btn_color_off = Color.parseColor("#0b1c3d");
    public int btn_color_on = Color.parseColor("#040c1a");
    /**
     * Opened lazily by preferenceSetting; every preference getter and setter checks for null
     * first, so any of them can be called first.
     */
    SharedPreferences prefs = null;
    SharedPreferences.Editor prefsEditor = null;
    public int fontSize = android.R.style.TextAppearance_Small;
    /**
     * When false, the mSingletonAlertDialog_Show overloads do nothing; session_finish sets it back
     * to true.
     */
    public boolean is_pageloding_ProgressDialog = true;

    /***********************************************************
     *                 [ Sync 관련 변수 ]
     **********************************************************/
    public String localDBPath = "/data/data/" + Helper.PACKAGE_NAME + "/app_oracle.sync/";

    /***********************************************************
     *                 [ Push 관련 변수 ]
     **********************************************************/
    public static String ChannelNormal_ID = "channel_normal";
    public static String ChannelNormal_Name = "알림";

    /**
     * Set to the application itself in onCreate.
     */
    private Context appContext = null;

    // 기본 호스트 이름 검증기에 위임
    final HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };


    /**
     * RETURNED_TO_FOREGROUND marks the first activity start after the count was zero; FOREGROUND
     * marks any start while another activity is already started.
     */
    public enum AppStatus {
        BACKGROUND, RETURNED_TO_FOREGROUND, FOREGROUND;
    }

    @Override
    public void onCreate() {
        // The root-path log is wrapped in try because getExternalFilesDirs can return a null first
        // entry when storage is unavailable, and toString would then throw.
        super.onCreate();

        try {
            logCat("singleton onCreate() rootPath : " + ContextCompat.getExternalFilesDirs(getApplicationContext(), null)[0].toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        appContext = this;
        // The current handler must be read before setDefaultUncaughtExceptionHandler replaces it;
        // otherwise UncaughtLogger would delegate to itself.
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtLogger());
        registerActivityLifecycleCallbacks(new MyActivityLifecycleCallbacks());
        logCat("singleton onCreate()");

        // Runs at every process start; creating a channel whose ID already exists does not add a
        // second channel.
        createDefaultNotificationChannel();
    }

    /**
     * Notification channels exist only from API 26 (O); on older versions this method does
     * nothing.
     */
    private void createDefaultNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(ChannelNormal_ID, ChannelNormal_Name, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("알림 설정입니다. 중요도를 변경하면 원활한 알림을 수신 못할 수 있습니다.");
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.enableVibration(true);
            // Vibration pattern in milliseconds: wait 100, vibrate 200, wait 100, vibrate 200.
            channel.setVibrationPattern(new long[]{100, 200, 100, 200});
            // A value of 0 equals Notification.VISIBILITY_PRIVATE, so the lock screen shows that a
            // notification arrived but hides its contents.
            channel.setLockscreenVisibility(0);
            getNotificationManager().createNotificationChannel(channel);
        }
    }

    private NotificationManager getNotificationManager() {
        return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    /****************************************************
     *                    [ Log 처리 ]
     ***************************************************/
    public void logCat(String str) {
        try {
            // Only in development mode does the method pay the cost of capturing a stack trace.
            if (DevelopmentMode) {
                StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
                // Index 3 is taken as the frame of the method that called logCat; the lower
                // indices belong to the stack-capture machinery and to logCat itself.
                String tname = stackTraceElements[3].getClassName();
                // Keeps the simple class name: "a.b.MainActivity" becomes "MainActivity"; a name
                // without a dot gives lastIndexOf -1, so the whole name is kept.
                tname = tname.substring(tname.lastIndexOf(".") + 1);

                String methodName = stackTraceElements[3].getMethodName();
                int number = stackTraceElements[3].getLineNumber();

                String tag = "[" + tname + "(" + number + ")#" + methodName + "()]" + ": ";

                // A message containing "Exception" or "java." is written at error level, so
                // e.toString() text stands out; everything else goes to debug. Example tag:
                // "[MainActivity(42)#onCreate()]: ".
                if (str.contains("Exception") || str.contains("java.")) Log.e(logTag, tag + str);
                else Log.d(logTag, tag + str);
            }
        } catch (Exception e) {
            Log.d("test", "logCat error " + e.toString());
        }
    }

    /**
     * Logs a throwable's full stack trace at error level, with the same caller tag as logCat but
     * ending in ":>".
     */
    public void elogCat(Throwable throwable) {
        try {
            if (DevelopmentMode) {
                StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
                String tname = stackTraceElements[3].getClassName();
                tname = tname.substring(tname.lastIndexOf(".") + 1);

                String methodName = stackTraceElements[3].getMethodName();
                int number = stackTraceElements[3].getLineNumber();

                String tag = "[" + tname + "(" + number + ")#" + methodName + "()]" + ":> ";

                Log.e(logTag, tag + " " + Log.getStackTraceString(throwable));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void elogCat(String msg, Throwable throwable) {
        try {
            if (DevelopmentMode) {
                StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
                String tname = stackTraceElements[3].getClassName();
                tname = tname.substring(tname.lastIndexOf(".") + 1);

                String methodName = stackTraceElements[3].getMethodName();
                int number = stackTraceElements[3].getLineNumber();

                String tag = "[" + tname + "(" + number + ")#" + methodName + "()]" + ":> ";

                // An empty or null message is left out so the tag is followed directly by the
                // stack trace; otherwise the message sits on its own line above it.
                if (ObjectUtil.isEmpty(msg)) {
                    Log.e(logTag, tag + " " + Log.getStackTraceString(throwable));
                } else {
                    Log.e(logTag, tag + " " + msg + "\n" + Log.getStackTraceString(throwable));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Prints each throwable in the cause chain in turn into one string, which UncaughtLogger then
     * logs.
     */
    private String stackTraceToString(Throwable e) {
        StringWriter errors = new StringWriter();
        PrintWriter pw = new PrintWriter(errors);
        while (e != null) {
            e.printStackTrace(pw);
            e = e.getCause();
        }
        String err = errors.toString();
        pw.close();

        return err;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        logCat("sinlgeton - onLowMemory");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        logCat("sinlgeton - onTerminate");
    }

    /**
     * Logs the crash, then always passes it to the saved default handler, so the process still
     * ends the normal way.
     */
    class UncaughtLogger implements Thread.UncaughtExceptionHandler {
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            logCat("에러발생 " + stackTraceToString(e));
            defaultExceptionHandler.uncaughtException(t, e);
        }
    }

    public class MyActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        /**
         * Number of activities between onActivityStarted and onActivityStopped, counted across all
         * of this app's activities.
         */
        private int activityStartCount;

        public MyActivityLifecycleCallbacks() {
            activityStartCount = 0;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {}

        /**
         * Stops the module through moduleStop only when the destroyed activity is
         * main_group.MainFragmentActivity and Helper.APP_STATUS is "MAIN", case-insensitively.
         */
        @Override
        public void onActivityDestroyed(Activity activity) {
            // MainFragmentActivity에서 App 모듈 중지
            if(activity.getLocalClassName().equalsIgnoreCase("main_group.MainFragmentActivity") && Helper.APP_STATUS.equalsIgnoreCase("MAIN")) {
                moduleStop();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {}

        @Override
        public void onActivityResumed(Activity activity) {}

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

        @Override
        public void onActivityStarted(Activity activity) {
            // Example: after going to background the count is 0; the next start makes it 1 and
            // gives RETURNED_TO_FOREGROUND, and a second activity starting on top makes it 2 and
            // gives FOREGROUND.
            activityStartCount++;
            if (activityStartCount == 1)
                appStatus = AppStatus.RETURNED_TO_FOREGROUND;
            else if (activityStartCount > 1)
                appStatus = AppStatus.FOREGROUND;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // When the last started activity stops, the count drops back to 0 and the app is
            // marked BACKGROUND.
            if(--activityStartCount==0) appStatus=AppStatus.BACKGROUND;

        }
    }


    /**
     * Only checks that the reference is non-null.
     */
    public boolean isParentActivity(Activity activity) {
        return activity != null;
    }

    public AppStatus getAppStatus() {
        return appStatus;
    }

    /**
     * Compares ordinals, so it needs appStatus to be non-null, which holds only once an activity
     * has started.
     */
    public boolean isReturnedForground() {
        return appStatus.ordinal() == AppStatus.RETURNED_TO_FOREGROUND.ordinal();
    }


    /*****************************************************
     *                 [ 로딩 Progres 관련 ]
     ****************************************************/
    public void mSingletonAlertDialog_Show(String TAG) {
        // Picks the main screen's dialog only when TAG is exactly "MainFragmentActivity"; any
        // other tag uses SubFragmentActivity's dialog.
        mSingletonAlertDialog_Show(TAG, "MainFragmentActivity".equals(TAG));
    }

    /**
     * Wraps the default title and message in a JSON string because the three-argument overload
     * reads them from JSON.
     */
    public void mSingletonAlertDialog_Show(String TAG, boolean mainflag) {
        try {
            JSONObject data = new JSONObject();
            data.put("title", "Loading.....");
            data.put("msg", "Please Wait....");
            mSingletonAlertDialog_Show(TAG, data.toString(), mainflag);
        } catch (Exception e) {
            logCat("mSingletonAlertDialog_Show  Error  " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * PageTitle must be JSON with "title" and "msg" keys. A missing key, bad JSON or a missing
     * static dialog lands in the catch, which dismisses the dialog instead of showing it.
     */
    public void mSingletonAlertDialog_Show(String TAG, String PageTitle, boolean mainflag) {
        try {

            if (is_pageloding_ProgressDialog) {

                JSONObject parentJson = new JSONObject(PageTitle);

                // The dialog is dismissed before being reconfigured, so a second call replaces the
                // title and message rather than stacking a new dialog.
                if (mainflag) {
                    if (MainFragmentActivity.pageloding_ProgressDialog.isShowing())
                        MainFragmentActivity.pageloding_ProgressDialog.dismiss();
                    MainFragmentActivity.pageloding_ProgressDialog.setTitle(parentJson.getString("title"));
                    MainFragmentActivity.pageloding_ProgressDialog.setMessage(parentJson.getString("msg"));
                    MainFragmentActivity.pageloding_ProgressDialog.show();
                } else {
                    if (SubFragmentActivity.pageloding_ProgressDialog.isShowing())
                        SubFragmentActivity.pageloding_ProgressDialog.dismiss();
                    SubFragmentActivity.pageloding_ProgressDialog.setTitle(parentJson.getString("title"));
                    SubFragmentActivity.pageloding_ProgressDialog.setMessage(parentJson.getString("msg"));
                    SubFragmentActivity.pageloding_ProgressDialog.show();
                }
            }
        } catch (Exception e) {
            logCat("mSingletonAlertDialog_Show  Error  " + TAG + "   " + e.toString());
            mSingletonAlertDialog_Dismiss(TAG);
        }
    }

    /**
     * Dismiss counterpart to the one-argument Show, using the same TAG rule to choose between the
     * main and sub dialog.
     */
    public void mSingletonAlertDialog_Dismiss(String TAG) {
        mSingletonAlertDialog_Dismiss(TAG, "MainFragmentActivity".equals(TAG));
    }

    /**
     * Errors, for example from a dialog that was never created, are only logged, so calling
     * dismiss when nothing is showing is harmless.
     */
    public void mSingletonAlertDialog_Dismiss(String TAG, boolean mainflag) {
        try {

            if (mainflag) {
                if (MainFragmentActivity.pageloding_ProgressDialog.isShowing())
                    MainFragmentActivity.pageloding_ProgressDialog.dismiss();
            } else {
                if (SubFragmentActivity.pageloding_ProgressDialog.isShowing())
                    SubFragmentActivity.pageloding_ProgressDialog.dismiss();
            }
        } catch (Exception e) {
            logCat("mSingletonAlertDialog_Dismiss  Error  " + TAG + "   " + e.toString());
        }
    }


    /****************************************************
     *                    [ WebService ]
     * *************************************************/

    public String webservice_connection(String URL, String PARAM) {

        URL requestURL = null;
        InputStream is = null;
        DataOutputStream dos = null;
        BufferedReader reader = null;
        String responseData = null;
        String responsestr = null;
        // Reads Set-Cookie headers left on the previous shared connection into cookiemanager
        // before a new connection replaces conn.
        getCookie();
        try {
            logCat("webservice_connection    " + URL);
            if (PARAM != null) logCat("webservice_connection param   " + PARAM);
            requestURL = new URL(URL);
            // The new connection is stored in the shared conn field, so getCookie and saveCookies
            // later read this request's headers.
            conn = (HttpURLConnection) requestURL.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // If the in-memory store has cookies, they are joined with commas, saved to
            // preferences (encrypted by setPreference) and sent as the cookie header.
            if (cookiemanager.getCookieStore().getCookies().size() > 0) {
                setPreference("cookies", TextUtils.join(",", cookiemanager.getCookieStore().getCookies()));
                conn.setRequestProperty("cookie", TextUtils.join(",", cookiemanager.getCookieStore().getCookies()));
            }
            // The saved preference is applied after the in-memory cookies and replaces that
            // header, so a value kept from an earlier session is still sent after a restart.
            if (getPreference("cookies", null) != null)
                conn.setRequestProperty("cookie", getPreference("cookies", null));
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try {
                dos = new DataOutputStream(conn.getOutputStream());
                // A null PARAM sends the encoding of an empty list, which is an empty body; PARAM
                // is otherwise written as-is and must already be form-encoded.
                if (PARAM != null) dos.writeBytes(PARAM);
                else {
                    List<NameValuePair> params = new ArrayList<>(2);
                    dos.writeBytes(webservice_encodeString(params));
                }
                dos.flush();
            } catch (Exception e) {
                logCat("mSingleton webservice_connection DataOutputStream(conn.getOutputStream()) Exception : " + e.toString());
            } finally {
                if (dos != null) dos.close();
            }

            // A failure in reading or decrypting is caught here, so responsestr stays null and the
            // method returns null.
            try {
                is = conn.getInputStream();
                reader = new BufferedReader(new InputStreamReader(is));
                char[] c = new char[512];
                StringBuilder buff = new StringBuilder();
                int rslt;
                while ((rslt = reader.read(c)) != -1) {
                    buff.append(new String(c, 0, rslt));
                }
                responseData = buff.toString();

                // Responses are expected Base64-encoded and encrypted; if decryption fails, AES256
                // hands back the raw body unchanged.
                responseData = AES256(responseData, true);

                responsestr = responseData;
            } catch (Exception e) {
                logCat("mSingleton webservice_connection conn.getInputStream() Exception : " + e.toString());
            } finally {
                if (reader != null) reader.close();
                if (is != null) is.close();
            }
        } catch (SocketTimeoutException e) {
            logCat("mSingleton webservice_connection SocketTimeoutException : " + e.toString());
        } catch (Exception e) {
            logCat("mSingleton webservice_connection Exception : " + e.toString());
        } finally {
            // Runs on success and on failure: the connection is dropped, and saveCookies stores
            // any cookies this response set.
            if (conn != null) {
                conn.disconnect();
            }
            saveCookies();
        }
        return responsestr;
    }

    /**
     * Turns JSON of the form {"1":{"PARAM_KEY":..,"PARAM_VAL":..},"2":{..}} into a query string;
     * the keys must run "1" to "n".
     */
    public String set_parameter(String pageurl_param) {
        String tmp = "?";

        try {

            JSONObject page_param = new JSONObject(pageurl_param);

            // Example: two entries a=1 and b=2 give "?a=1&" from the loop and then "b=2" from the
            // last entry, so "?a=1&b=2".
            if (page_param.length() > 1) {

                // The loop handles all entries but the last, so only the last entry is written
                // without a trailing "&".
                for (int i = 0; i < page_param.length() - 1; i++) {
                    JSONObject pageparam_data = page_param.getJSONObject(Integer.toString(i + 1));
                    tmp += getUrlDecode(pageparam_data.getString("PARAM_KEY")) + "=";
                    tmp += getUrlDecode(pageparam_data.getString("PARAM_VAL")) + "&";

                }
                JSONObject pageparam_data = page_param.getJSONObject(Integer.toString(page_param.length()));
                tmp += getUrlDecode(pageparam_data.getString("PARAM_KEY")) + "=";
                tmp += getUrlDecode(pageparam_data.getString("PARAM_VAL"));

            } else {
                // With exactly one entry the result is "?key=value"; an empty object has no key
                // "1", so this throws and the method returns just "?".
                JSONObject pageparam_data = page_param.getJSONObject(Integer.toString(1));
                tmp = "?" + getUrlDecode(pageparam_data.getString("PARAM_KEY")) + "=";
                tmp += getUrlDecode(pageparam_data.getString("PARAM_VAL"));
            }
        } catch (Exception e) {
            logCat("메인페이지 PageURL_param 파싱에러   " + e.toString());
        }
        return tmp;
    }

    /**
     * Posts to a connection the caller already opened and returns the decrypted body, or "" on any
     * failure rather than the null that webservice_connection returns.
     */
    public String webservice_connection2(HttpsURLConnection URLConn, String PARAM) {

        InputStream is = null;
        DataOutputStream dos = null;
        BufferedReader reader = null;
        String responseData = "";

        try {

            // Refreshes the cookie store from the shared conn field; this method sets no cookie
            // header on the connection it is given.
            getCookie();
            if (PARAM != null) logCat("webservice_connection param2   " + PARAM);

            // This local variable hides the conn field, so the finally-free path here never
            // disconnects or stores this connection.
            HttpsURLConnection conn = URLConn;
            // Shorter timeouts than webservice_connection: 7 seconds to connect and 5 seconds to
            // read.
            conn.setConnectTimeout(7000);
            conn.setReadTimeout(5000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try {
                dos = new DataOutputStream(conn.getOutputStream());
                if (PARAM != null) dos.writeBytes(PARAM);
                else {
                    List<NameValuePair> params = new ArrayList<>(2);
                    dos.writeBytes(webservice_encodeString(params));
                }
                dos.flush();
            } finally {
                // There is no inner catch here, so a write failure jumps straight to the outer
                // handlers and the method returns "".
                if (dos != null) dos.close();
            }

            String result;
            try {
                is = conn.getInputStream();
                reader = new BufferedReader(new InputStreamReader(is));
                char[] c = new char[512];
                StringBuilder buff = new StringBuilder();
                int rslt;
                while ((rslt = reader.read(c)) != -1) {
                    buff.append(new String(c, 0, rslt));
                }
                // Same decryption as webservice_connection: an undecryptable body is returned
                // unchanged.
                result = AES256(buff.toString(), true);

                logCat("webservice_connection2  result  " + result);
            } finally {
                if (reader != null) reader.close();
                if (is != null) is.close();
            }
            responseData = result;

        } catch (SocketTimeoutException e) {
            logCat("mSingleton webservice_connection2 SocketTimeoutException " + e.toString());
            e.printStackTrace();
        } catch (SSLHandshakeException e) {
            logCat("mSingleton webservice_connection2 SSLHandshakeException 으로 인한 재접속 " + e.toString());
            e.printStackTrace();
        } catch (Exception e) {
            logCat("mSingleton webservice_connection2 Exception " + e.toString());
            e.printStackTrace();
        }
        // SSLHandshakeException, SocketTimeoutException and other exceptions are only logged; each
        // leaves responseData at "".
        return responseData;
    }

    /**
     * Builds "name=value&name=value" with UTF-8 URL encoding; for example [("id","a b")] gives
     * "id=a+b", and an empty list gives "".
     */
    public String webservice_encodeString(List<NameValuePair> params) {
        StringBuffer strBuff = new StringBuffer(256);

        try {
            for (int i = 0; i < params.size(); i++) {
                String name = params.get(i).getName();
                String value = params.get(i).getValue();
                strBuff.append(URLEncoder.encode(name, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8"));
                // The separator goes only between pairs, so the result never ends with "&".
                if (i < params.size() - 1) strBuff.append("&");
            }
        } catch (Exception e) {
            logCat("mSingleton webservice_encodeString error " + e.toString());
        }
        return strBuff.toString();
    }

    /**
     * Builds a JSON object in which every key is URL-encoded and each value is a JSON array when
     * it parses as one.
     */
    public String restful_encodeString(List<NameValuePair> params) {
        JSONObject jsonParam = new JSONObject();
        try {

            for (int i = 0; i < params.size(); i++) {
                String name = params.get(i).getName();
                try {
                    // Example: ("ids","[1,2]") becomes {"ids":[1,2]}; a value that is not an
                    // array, such as "a b", fails to parse here.
                    JSONArray jsonArray = new JSONArray(params.get(i).getValue());
                    jsonParam.put(URLEncoder.encode(name, "UTF-8"), jsonArray);

                } catch (JSONException ej) {
                    // Non-array values are stored as URL-encoded strings, so "a b" becomes "a+b".
                    String value = params.get(i).getValue();
                    jsonParam.put(URLEncoder.encode(name, "UTF-8"), URLEncoder.encode(value, "UTF-8"));
                }
            }
        } catch (Exception e) {
            logCat("singleton webservice_encodeString error " + e.toString());
        }
        return jsonParam.toString();
    }

    /**
     * Removes a query string: "index.html?v=2" becomes "index.html".
     */
    public String webapp_filnameCheck(String reqfilename) {
        try {
            // Only a "?" after position 0 counts, so "?v=2" is returned unchanged; a null name
            // throws inside the try, is logged, and comes back as null.
            if (reqfilename.indexOf("?") > 0)
                reqfilename = reqfilename.substring(0, reqfilename.indexOf("?"));
        } catch (Exception e) {
            logCat("webappCheck  error " + e.toString());
        }
        return reqfilename;
    }

    /**
     * Sets lock_state from the class name of the top activity in the most recent task.
     */
    public void runningTaskInfo(boolean strict) {
        ActivityManager am = (ActivityManager) getSystemService("activity");
        // Asks for at most one task, so the loop body runs at most once.
        List<ActivityManager.RunningTaskInfo> infos = am.getRunningTasks(1);
        for (ActivityManager.RunningTaskInfo info : infos) {
            String topaName = info.topActivity.getClassName();
            // The lock screen on top always sets lock_state to true.
            if (topaName.equals(Helper.PACKAGE_NAME + ".garribex.Main_Lock")) {
                lock_state = true;
            } else {
                // In strict mode, only the listed screens (sign pad, sub screen, push message,
                // camera capture and video) raise lock_state; any other top activity leaves its
                // previous value.
                if (strict) {
                    // 디바이스 보안제외 화면
                    if (topaName.equals(Helper.PACKAGE_NAME + ".garribex.SignPad") || topaName.equals(SubFragmentActivity.class.getName()) || topaName.equals(Helper.PACKAGE_NAME + ".push_group.Push_ShowMsg") || topaName.equals("com.android.camera.CaptureActivity") || topaName.equals("com.android.camera.VideoCamera"))
                        lock_state = true;
                } else {
                    // Outside strict mode, lock_state is the inverse of Mainlockstatus.
                    lock_state = !Mainlockstatus;
                }
            }
        }
    }

    /**
     * True when the top activity's package name contains Helper.PACKAGE_NAME anywhere in it, not
     * only as an exact match.
     */
    public boolean packageRunningTaskInfo() {
        boolean isRunningPackage = false;
        ActivityManager am = (ActivityManager) getSystemService("activity");
        List<ActivityManager.RunningTaskInfo> infos = am.getRunningTasks(1);
        for (ActivityManager.RunningTaskInfo info : infos) {
            if (info.topActivity.getPackageName().indexOf(Helper.PACKAGE_NAME) > -1)
                isRunningPackage = true;
        }
        return isRunningPackage;
    }

    /**
     * Copies Set-Cookie headers from the shared conn into cookiemanager; a null conn throws inside
     * the try and the method silently does nothing.
     */
    public void getCookie() {
        try {
            Map<String, List<String>> headerFields = conn.getHeaderFields();
            List<String> cookiesHeader = headerFields.get("Set-Cookie");
            if (cookiesHeader != null) {
                for (String cookie : cookiesHeader) {
                    // HttpCookie.parse can return several cookies for one header, but only the
                    // first is kept; passing a null URI stores it without a host.
                    cookiemanager.getCookieStore().add(null, HttpCookie.parse(cookie).get(0));
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Returns false only if a process with IMPORTANCE_FOREGROUND lists this app's package; with no
     * such process the result stays true.
     */
    public boolean isAppIsInBackground(Context context) {
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService("activity");
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (String activeProcess : processInfo.pkgList) {
                    if (activeProcess.equals(context.getPackageName())) {
                        isInBackground = false;
                    }
                }
            }
        }
        return isInBackground;
    }

    /**
     * Gathers cookies from the current connection, then persists the whole store as one
     * comma-joined string under "cookies"; an empty store leaves the preference untouched.
     */
    public void saveCookies() {
        getCookie();
        if (cookiemanager.getCookieStore().getCookies().size() > 0) {
            String cookie = TextUtils.join(",", cookiemanager.getCookieStore().getCookies());
            setPreference("cookies", cookie);
        }
    }

    /**
     * Drops the shared connection reference and all in-memory cookies; the saved "cookies"
     * preference is kept, and session_finish removes it.
     */
    public void initCookie() {
        try {
            conn = null;
            cookiemanager.getCookieStore().removeAll();
        } catch (Exception e) {

        }
    }

    /**
     * Ends a session: it clears the saved cookies and the stored move-target keys, disconnects the
     * shared connection and turns the page-loading dialog back on.
     */
    public void session_finish() {
        setPreferenceRemove("cookies");
        setPreferenceRemove("MoveTab");
        setPreferenceRemove("MoveMenu");
        setPreferenceRemove("MoveMenuParam");
        setPreferenceRemove("MoveMenuMsg");

        if (conn != null) conn.disconnect();
        conn = null;
        is_pageloding_ProgressDialog = true;
    }

    /***********************************************************
     *                [ 기타 및 공통으로 사용되는 함수 ] 관련
     ***********************************************************/
    public JSONObject getdeviceSpec() {
        // Created first, so after a mid-way error the caller gets an object holding only the
        // entries filled before the failure.
        JSONObject spec = null;
        try {
            spec = new JSONObject();
            SensorManager sm = (SensorManager) this.getSystemService(SENSOR_SERVICE);
            spec.put("MODEL_NAME", Build.MODEL);
            spec.put("CPU_CORE", Integer.toString(getCpuCores()));
            spec.put("MANUFACTURER", Build.MANUFACTURER);
            // Written as height*width, for example "1920*1080".
            spec.put("RESOLUTION", getDisplay_Height() + "*" + getDisplay_Width());
            if (sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
                spec.put("ACCELEROMETER", "NO");
            } else {
                spec.put("ACCELEROMETER", "YES");
            }
            if (sm.getDefaultSensor(Sensor.TYPE_GYROSCOPE) == null) {
                spec.put("GYROSCOPE", "NO");
            } else {
                spec.put("GYROSCOPE", "YES");
            }
            if (sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) == null) {
                spec.put("MAGNET", "NO");
            } else {
                spec.put("MAGNET", "YES");
            }
            if (sm.getDefaultSensor(Sensor.TYPE_ORIENTATION) == null) {
                spec.put("ORIENTATION", "NO");
            } else {
                spec.put("ORIENTATION", "YES");
            }
            if (sm.getDefaultSensor(Sensor.TYPE_PROXIMITY) == null) {
                spec.put("PROXIMITY", "NO");
            } else {
                spec.put("PROXIMITY", "YES");
            }
            LocationManager lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

            // GPS is written as "YES" with no check against the LocationManager.
            spec.put("GPS", "YES");

            // Facing 0 is CAMERA_FACING_BACK and facing 1 is CAMERA_FACING_FRONT.
            spec.put("STILL_CAM", getcameraspec(0));
            spec.put("FRONT_CAM", getcameraspec(1));
            spec.put("OS_TYPE", "Android");
            spec.put("OS_VERSION", Build.VERSION.RELEASE);
            spec.put("APP_TYPE", "Phone");
            spec.put("APP_VERSION", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
            spec.put("DEVICE_ID", DeviceId);
        } catch (Exception e) {
            logCat("deviceSpec error " + e.toString());
        }
        // Never null in practice, because spec is assigned before anything else can throw.
        return spec;
    }

    /**
     * Chooses a device identifier: above API 28 it is always "0000_" plus ANDROID_ID.
     */
    @SuppressLint("MissingPermission")
    public void getDeviceID() {
        try {
            // API 29 and later block the telephony device ID for ordinary apps, so it is only
            // tried up to API 28.
            if (Build.VERSION.SDK_INT > 28) {
                DeviceId = "0000_" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            } else {
                TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                // A null result, or an exception such as a missing permission, falls back to the
                // same "0000_" plus ANDROID_ID form.
                DeviceId = tm.getDeviceId();
                if (DeviceId == null)
                    DeviceId = "0000_" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        } catch (Exception e) {
            DeviceId = "0000_" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // The ID is saved through setPreference(String, String), so it is stored encrypted.
        setPreference("DeviceId", DeviceId);
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE; one editor is kept and reused by every setter.
     */
    public void preferenceSetting() {
        prefs = getSharedPreferences("mFinity", 0);
        prefsEditor = prefs.edit();
    }

    /**
     * Encrypts (decrypt_mode false) or decrypts (true) a string, returning target unchanged
     * whenever the key can't be loaded, target is null, or any step throws.
     */
    public String AES256(String target, boolean decrypt_mode) {
        byte[] iv = {0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0};
        byte[] src = null;
        String result = target;
        String key = null;

        try {
            // The key is re-read and decrypted from the asset on every call; there is no caching.
            key = loadDecryptedAsset();
            
            // With a null key or target, result still holds target, so the call passes its input
            // through untouched.
            if(key != null && target != null) {

                src = key.getBytes("UTF-8");

                // Decrypt path: Base64 text, then AES, then UTF-8. Input that is not Base64 throws
                // and comes back unchanged, which is how plain preference defaults survive
                // getPreference.
                if(decrypt_mode) {
                    byte[] enc = Base64.decode(target, Base64.DEFAULT);
                    byte[] dec = AES256Cipher.AES_Decode(iv, src, enc);
                    result = new String(dec, "UTF-8");
                }
                else {
                    // Encrypt path: UTF-8 bytes, then AES, then Base64 with DEFAULT flags, which
                    // can include line breaks.
                    byte[] enc = AES256Cipher.AES_Encode(iv, src, target.getBytes("UTF-8"));
                    result = Base64.encodeToString(enc, Base64.DEFAULT);
                }
            }
        } catch (InvalidKeyException e) {
            // 잘못된 키
            elogCat("AES256 [InvalidKeyException]", e);
        } catch (UnsupportedEncodingException e) {
            // 잘못된 인코딩
            elogCat("AES256 [UnsupportedEncodingException]", e);
        } catch (NoSuchAlgorithmException e) {
            elogCat("AES256 [NoSuchAlgorithmException]", e);
        } catch (NoSuchPaddingException e) {
            // 적절하지 않는 Padding 발생
            elogCat("AES256 [NoSuchPaddingException]", e);
        } catch (InvalidAlgorithmParameterException e) {
            elogCat("AES256 [InvalidAlgorithmParameterException]", e);
        } catch (IllegalBlockSizeException e) {
            elogCat("AES256 [IllegalBlockSizeException]", e);
        } catch (BadPaddingException e) {
            elogCat("AES256 [BadPaddingException]", e);
        } catch (Exception e) {
            elogCat("AES256 [Exception]", e);
        }

        // Every failure is only logged through elogCat; a caller cannot tell an undecryptable
        // value from a decrypted one.
        return result;
    }

    /**
     * Returns the text key used by AES256, or null when the asset can't be read or decrypted.
     */
    private String loadDecryptedAsset() {
        // APK 파일에 내장된 dbvalley 에셋을 읽고 복호 처리하여 반환

        String result = null;
        try {
            // The whole asset is read in 1 KB chunks into memory before decrypting.
            InputStream is = getAssets().openFd("dbvalley").createInputStream();

            // 버퍼에서 내용 읽기
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length = is.read(buffer);
            while(length != -1) {
                baos.write(buffer, 0, length);
                length = is.read(buffer);
            }
            is.close();

            // 읽어 들인 값을 앱 서명 기반 AES 키로 복호하여 result에 저장
            Cipher c = Cipher.getInstance("AES");
            // Only the key from deriveAesKey can open the asset, so a build signed with a
            // different certificate gets null here and AES256 falls back to pass-through.
            c.init(Cipher.DECRYPT_MODE, deriveAesKey());    // 대칭키 복호(비대칭키를 사용한 복호 아님)
            // The asset holds Base64 text, so it is decoded to raw ciphertext before doFinal.
            byte[] buff64 = baos.toString().getBytes();
            byte[] buffOrig = Base64.decode(buff64, Base64.DEFAULT);
            byte[] decryptBuffer = c.doFinal(buffOrig);
            result = new String(decryptBuffer, StandardCharsets.UTF_8);
        } catch(Exception e) {
            elogCat(e);
        }

        // Null on any failure, including a null key from deriveAesKey, which makes init throw.
        return result;
    }

    /**
     * Hashes the first signing certificate with SHA-256, giving a 32-byte value that is used
     * directly as an AES-256 key.
     */
    private SecretKey deriveAesKey() {
        SecretKeySpec result = null;

        // 앱 서명의 SHA-256 해시값을 AES용 키로 사용
        try {
            Signature[] sigs = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            // With no signatures the result stays null, and the caller's Cipher.init then fails.
            if(sigs.length > 0) {
                Signature sig = sigs[0];
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                md.update(sig.toByteArray());
                byte sha256[] = md.digest();
                result = new SecretKeySpec(sha256, "AES");
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Resets both content paths to their initial values under /data/data.
     */
    public void return_content_path() {
        contents_photo_path = "/data/data/" + Helper.PACKAGE_NAME + "/contents/photo/";
        contents_sign_path = "/data/data/" + Helper.PACKAGE_NAME + "/contents/sign/";
    }

    /**
     * Returns defaultValue when the key is absent, or when args is null, because the
     * NullPointerException is swallowed.
     */
    public int getArguments(Bundle args, String key, int defaultValue) {
        int result = defaultValue;
        try {

            if (args.containsKey(key)) {
                result = args.getInt(key);
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Same rule as the int overload; a key that is present but holds null yields null, not the
     * default.
     */
    public String getArguments(Bundle args, String key, String defaultValue) {
        String result = defaultValue;
        try {
            if (args.containsKey(key)) {
                result = args.getString(key);
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Same rule as the other overloads, returned boxed as a Boolean.
     */
    public Boolean getArguments(Bundle args, String key, boolean defaultValue) {
        Boolean result = defaultValue;
        try {
            if (args.containsKey(key)) {
                result = args.getBoolean(key);
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Loads every cached setting field from preferences at once; string values are decrypted
     * through getPreference(String, String), while ints are stored in plain form.
     */
    public void getPreference() {
        if (prefs == null) {
            preferenceSetting();
        }

        new_market_version = getPreference("new_market_version", "");
        Navigator_bar_Color = getPreference("Navigator_bar_Color", "#0b1c3d");
        Tab_bar_Color = getPreference("Tab_bar_Color", "#0b1c3d");
        AppName = getPreference("AppName", "");
        DeviceId = getPreference("DeviceId", null);
        AppNo = getPreference("AppNo", "");
        compname = getPreference("compname", "");
        // The intro image is stored under the key "introimage", not "intro_bgname".
        intro_bgname = getPreference("introimage", null);
        login_bgname = getPreference("login_bgname", null);
        demoFlag = getPreference("demoFlag", "");
        sub_bgname = getPreference("sub_bgname", null);
        main_bgname = getPreference("main_bgname", null);
        main_iconBackground_image = getPreference("main_iconBackground_image", "");
        main_strcolor = getPreference("main_strcolor", "#ffffff");
        main_shadow = getPreference("main_shadow", "N");
        main_shadow_color = getPreference("main_shadow_color", "#777777");
        main_shadow_position = getPreference("main_shadow_position", "2");
        sub_strcolor = getPreference("sub_strcolor", "#ffffff");
        sub_shadow = getPreference("sub_shadow", "N");
        sub_shadow_color = getPreference("sub_shadow_color", "#777777");
        sub_shadow_position = getPreference("sub_shadow_position", "2");
        Navigator_bar_strColor = getPreference("Navigator_bar_strColor", "#ffffff");
        Navigator_bar_shadow = getPreference("Navigator_bar_shadow", "N");
        Navigator_bar_shadow_Color = getPreference("Navigator_bar_shadow_Color", "#777777");
        Navigator_bar_shadow_position = getPreference("Navigator_bar_shadow_position", "2");
        Tab_bar_strColor = getPreference("Tab_bar_strColor", "#ffffff");
        rootMenuNo = getPreference("rootMenuNo", "");
        // Defaults here (pageno 1, page_icon_no 3) differ from the field initialisers, so values
        // change after the first load even when nothing is stored.
        pageno = getPreference("pageno", 1);
        page_no = getPreference("page_no", 1);
        page_icon_no = getPreference("page_icon_no", 3);
        sync_url = getPreference("sync_url", null);
        sync_flag = getPreference("sync_flag", "F");
        sync_uploadurl = getPreference("sync_uploadurl", "#");
        common_url = getPreference("common_url", null);
        height = getPreference("height", 0);
        // A stored height of 0 means none was ever saved, so it is computed from the display by
        // getPortraitSize.
        if (height == 0) getPortraitSize();

        btn_color_off = getPreference("btn_color_off", Color.parseColor("#0b1c3d"));
        btn_color_on = getPreference("btn_color_on", Color.parseColor("#040c1a"));
        fontSize = getPreference("fontSize", android.R.style.TextAppearance_Small);
    }

    /**
     * Ints are stored without encryption, and commit writes them synchronously.
     */
    public void setPreference(String key, int value) {
        if (prefs == null) {
            preferenceSetting();
        }
        prefsEditor.putInt(key, value);
        prefsEditor.commit();
    }

    /**
     * Returns value when the key is absent.
     */
    public int getPreference(String key, int value) {
        if (prefs == null) {
            preferenceSetting();
        }
        int result = prefs.getInt(key, value);

        return result;
    }

    /**
     * Removes the key synchronously; removing a missing key changes nothing.
     */
    public void setPreferenceRemove(String key) {
        if (prefs == null) {
            preferenceSetting();
        }
        prefsEditor.remove(key);
        prefsEditor.commit();
    }

    /**
     * Clears every key in the preference file, including cookies and DeviceId.
     */
    public void setPreferenceRemoveAll() {
        if (prefs == null) {
            preferenceSetting();
        }
        prefsEditor.clear();
        prefsEditor.commit();
    }

    /**
     * Removes only keys that start with "MFNP_" and leaves the rest.
     */
    public void setPreferenceRemoveMFNP() {
        if (prefs == null) {
            preferenceSetting();
        }

        Map<String, ?> saveKeys = prefs.getAll();
        for (String key : saveKeys.keySet()) {
            // All matching keys are queued on the shared editor and written in the single commit
            // below.
            if (key.startsWith("MFNP_")) {
                prefsEditor.remove(key);
            }
        }

        prefsEditor.commit();      // 전부 저장

    }

    /**
     * String values are always stored encrypted through AES256; if encryption fails, the plain
     * value is stored instead.
     */
    public void setPreference(String key, String value) {
        if (prefs == null) {
            preferenceSetting();
        }
        // A null value passes through AES256 as null, and putString with null removes the key.
        prefsEditor.putString(key, AES256(value, false));
        prefsEditor.commit();
    }

    /**
     * The stored value, or the default, is passed through AES256 decrypt; a default that is not
     * valid ciphertext fails to decode and comes back unchanged.
     */
    public String getPreference(String key, String value) {
        if (prefs == null) {
            preferenceSetting();
        }
        String result = prefs.getString(key, value);
        result = AES256(result, true);
        return result;
    }

    /**
     * Booleans are stored without encryption.
     */
    public void setPreference(String key, boolean value) {
        if (prefs == null) {
            preferenceSetting();
        }
        prefsEditor.putBoolean(key, value);
        prefsEditor.commit();
    }

    /**
     * Returns value when the key is absent.
     */
    public boolean getPreference(String key, boolean value) {
        if (prefs == null) {
            preferenceSetting();
        }
        boolean result = prefs.getBoolean(key, value);

        return result;
    }

    public void CustomToast(Context context, String text) {
        try {
            // Duration 0 is Toast.LENGTH_SHORT; exceptions, for example from a non-looper thread,
            // are swallowed.
            Toast.makeText(context, text, 0).show();
        } catch (Exception e) {

        }
    }

    /**
     * Installs the shared custom action bar layout; the activity must have an action bar, because
     * getActionBar returning null makes the next line throw to the caller.
     */
    public ActionBar setActionBar(final FragmentActivity fragmentActivity) {
        final ActionBar actionBar = fragmentActivity.getActionBar();
        actionBar.setCustomView(R.layout.actionbar_layout);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        // 처음 그려질 때 액션바 높이를 저장
        actionBar.getCustomView().getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself before doing anything else, so the height is
                // recorded only on the first draw.
                actionBar.getCustomView().getViewTreeObserver().removeOnPreDrawListener(this);
                ((Singleton) fragmentActivity.getApplication()).height = actionBar.getHeight();
                // Returning true lets that first draw go ahead.
                return true;
            }
        });
        return actionBar;
    }

    /**
     * flag adds a full-width "＜" before the title as a back marker.
     */
    public void setActionBarTextOption(TextView v, String title, boolean flag) {
        v.setVisibility(View.VISIBLE);
        if (flag) v.setText("＜" + title);
        else v.setText(title);
        v.setTextColor(Color.parseColor(Navigator_bar_strColor));
        // Shadow offset is the stored position times two: "2" gives dx and dy of 4 with a radius
        // of 0.1. A non-numeric position or a bad colour string throws.
        if (Navigator_bar_shadow.equals("Y"))
            v.setShadowLayer((float) 0.1, Integer.parseInt(Navigator_bar_shadow_position) * 2, Integer.parseInt(Navigator_bar_shadow_position) * 2, Color.parseColor(Navigator_bar_shadow_Color));
    }

    /**
     * Maps null to "" and returns any other string unchanged.
     */
    public String str_replace(String str) {
        String r = str;
        if (str == null) r = "";
        return r;
    }

    /**
     * With remove true, the background is cleared; otherwise an icon file from external storage is
     * used, or the defaultimg resource when img is null or the file is missing.
     */
    public void setBackgroundDrawable(View v, String img, boolean remove, int defaultimg) {
        String file_icon = null;
        Drawable icon_d = null;
        if (remove == false) {
            try {
                if (img != null) {
                    file_icon = Helper.EXTERNAL_STORAGE_PATH + ".mFinity_Icon/" + img;
                    File f = new File(file_icon);
                    // The file must already exist in the icon folder under
                    // Helper.EXTERNAL_STORAGE_PATH.
                    if (f.exists()) {
                        Bitmap bitmap = BitmapFactory.decodeFile(file_icon);
                        icon_d = new BitmapDrawable(bitmap);
                        v.setBackgroundDrawable(icon_d);
                    } else {
                        icon_d = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), defaultimg));
                        v.setBackgroundDrawable(icon_d);
                    }
                } else {
                    icon_d = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), defaultimg));
                    v.setBackgroundDrawable(icon_d);
                }
            } catch (OutOfMemoryError e) {
                // On OutOfMemoryError the error is only logged and the view keeps its old
                // background; no default image is tried.
                try {
                    logCat("OutOfMemoryError   " + e.toString());
                } catch (Exception e1) {
                    logCat("해당 이미지 없음2   " + img + "  file_icon  =  " + file_icon + "       " + e1.toString());
                }
            } catch (Exception e) {
                // Other failures fall back to the default resource, and a second failure is only
                // logged.
                try {
                    logCat("해당 이미지 없음1   " + img + "  file_icon  =  " + file_icon + "       " + e.toString());
                    icon_d = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), defaultimg));
                    v.setBackgroundDrawable(icon_d);
                } catch (Exception e1) {
                    logCat("해당 이미지 없음2   " + img + "  file_icon  =  " + file_icon + "       " + e1.toString());
                }
            }
        } else {
            try {
                v.setBackgroundDrawable(null);
            } catch (Exception e) {
                logCat("해당 이미지 없음2   " + img + "  file_icon  =  " + file_icon + "       " + e.toString());
            }
        }
    }

    /**
     * gubun 1 applies the main-screen shadow and gubun 2 the sub-screen shadow, each only when its
     * flag is "Y"; any other gubun does nothing.
     */
    public void setTextShadow(TextView v, int gubun) {
        if (gubun == 1 && main_shadow.equals("Y"))
            v.setShadowLayer((float) 0.1, Integer.parseInt(main_shadow_position) * 2, Integer.parseInt(main_shadow_position) * 2, Color.parseColor(main_shadow_color));
        else if (gubun == 2 && sub_shadow.equals("Y"))
            v.setShadowLayer((float) 0.1, Integer.parseInt(sub_shadow_position) * 2, Integer.parseInt(sub_shadow_position) * 2, Color.parseColor(sub_shadow_color));
    }

    /**
     * Navigator_bar_Color must be a valid colour string, or parseColor throws to the caller.
     */
    public void setActionBarbgColor(View v) {
        v.setBackgroundColor(Color.parseColor(Navigator_bar_Color));
    }


    /*   웹서비스에서 파람값을 가져오기 위한 함수 모음 */
    public String setwebservice(JSONObject post, String param, String defaultValue) {
        // Returns the URL-decoded value of param from post, or defaultValue when the key is
        // missing.
        String result = defaultValue;
        try {
            result = getUrlDecode(post.getString(param));
        } catch (Exception e) {
            // Example: missing "A" and then "B" leave faildCount at 2 and faildName at "A,B,";
            // neither is reset here.
            faildCount++;
            faildName += param + ",";
        }

        return result;
    }

    /**
     * Uses the deprecated Display.getWidth, which reports the current orientation's width in
     * pixels.
     */
    public int getDisplay_Width() {
        WindowManager windowManager = (WindowManager) this.getSystemService(Activity.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        return display.getWidth();
    }

    /**
     * Height in the current orientation, so the value swaps with width when the device rotates.
     */
    public int getDisplay_Height() {
        WindowManager windowManager = (WindowManager) this.getSystemService(Activity.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        return display.getHeight();
    }

    /**
     * Counts CPU cores by listing the kernel's cpu directory entries.
     */
    public int getCpuCores() {
        class CpuDirFilter implements FileFilter {
            @Override
            public boolean accept(File pathname) {
                // Matches exactly one digit, so it counts cpu0 through cpu9; names such as
                // "cpufreq" or "cpu10" are not counted.
                return Pattern.matches("cpu[0-9]", pathname.getName());
            }
        }
        try {
            // Example: cpu0 through cpu7 give 8.
            return new File("/sys/devices/system/cpu/").listFiles(new CpuDirFilter()).length;
        } catch (Exception e) {

        }
        // Returned when the directory can't be listed and listFiles gives null.
        return 1;
    }

    /**
     * "YES" if any camera has the given facing, otherwise "NO".
     */
    public String getcameraspec(int facing) {
        int numberOfCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        String spec = "NO";
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == facing) {
                spec = "YES";
            }
        }
        return spec;
    }

    public boolean getBackCamera_info() {
        int numberOfCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // 99 marks that no back camera has been found yet.
        int backCameraId = 99;
        boolean hasBackCamera = false;
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                hasBackCamera = true;
                backCameraId = i;
            }
        }
        // With several back cameras, the last index seen is stored; with none, Helper.CAMERA_ID
        // keeps its previous value.
        if (backCameraId != 99) Helper.CAMERA_ID = backCameraId;
        return hasBackCamera;
    }

    /**
     * Picks a camera for Helper.CAMERA_ID: the last back camera found, else the last front camera,
     * else the current value is left.
     */
    public void getcameraId() {
        int numberOfCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int backCameraId = 99;
        int frontCameraId = 99;
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            int facing = cameraInfo.facing;
            if (facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                backCameraId = i;
            }
            if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                frontCameraId = i;
            }
        }
        // 후면 카메라 우선, 없으면 전면 카메라
        if (backCameraId != 99) {
            Helper.CAMERA_ID = backCameraId;
        } else if (frontCameraId != 99) {
            Helper.CAMERA_ID = frontCameraId;
        }
    }

    /**
     * Sets the web app folder under external storage; it does not create the directory.
     */
    public void setwebapp_path() {
        webapp_path = Helper.EXTERNAL_STORAGE_PATH + ".mFinity_webapp/";
    }

    /**
     * Example: tmpUserId "user1" gives localDBPath + "sqlite_db/USER1"; a null tmpUserId throws.
     */
    public String getLocalDBPath() {
        return localDBPath + "sqlite_db/" + tmpUserId.toUpperCase();
    }

    /**
     * Computes the portrait height from the display height, after bucketing it into one of five
     * sizes.
     */
    public void getPortraitSize() {
        int width = getDisplay_Height();
        int copyheight = 800;
        int displaymode = 0;
        // A height of exactly 960 is caught by the branch below before the 960–1280 range can take
        // it.
        if (width == 800) {
            copyheight = 800;
        } else if (width == 960) {
            copyheight = 960;
            displaymode = 1;
        } else if (width >= 960 && width <= 1280) {
            // Heights from 961 to 1280 map to 1280; heights from 1281 to 1599 match no bucket and
            // fall to 800 with mode 0.
            copyheight = 1280;
            displaymode = 2;
        } else if (width >= 1600 && width <= 1920) {
            copyheight = 1920;
            displaymode = 3;
        } else if (width > 1920) {
            copyheight = 2560;
            displaymode = 4;
        } else {
            copyheight = 800;
        }
        // Worked values: 800 with mode 0 gives 800*9*100/10000+10 = 82; 1920 with mode 3 gives
        // 1920*9*73/10000 = 126 by integer division, plus 10 = 136.
        int t = copyheight * 9 * (100 - (displaymode * 10) + displaymode) / 10000 + 10;
        // Assigns the field and saves it under "portrait_height" in one step; getPreference()
        // reads "height" instead.
        setPreference("portrait_height", height = t);
    }

    /**
     * URL-encodes str as UTF-8, then rewrites line feeds and spaces; returns null when str is
     * null.
     */
    public String getUrlEncode(String str) {
        String encodestr = null;
        try {
            encodestr = URLEncoder.encode(str, "UTF-8");
            // A line feed, encoded as %0A, becomes %5Cn, the encoding of a backslash followed by
            // n.
            encodestr = encodestr.replace("%0A", "%5Cn");
            // Spaces become %20 instead of "+"; a literal "+" was already encoded as %2B, so it is
            // unaffected. Example: "a b\n" becomes "a%20b%5Cn".
            encodestr = encodestr.replace("+", "%20");
        } catch (Exception e) {

        }
        return encodestr;
    }

    /**
     * Returns str unchanged if decoding fails, for example on a malformed % sequence.
     */
    public String getUrlDecode(String str) {
        String setstr = str;
        try {
            setstr = URLDecoder.decode(str, "UTF-8");
        } catch (Exception e) {
            logCat("URLDecoder.decode 에러" + e.toString());
        }
        return setstr;
    }

    /**
     * Uses "*" as the file name.
     */
    public JSONObject setdownloadAgent_Param(String title, String menuno, String url, String pageno, String page, String setFilePath) {
        return setdownloadAgent_Param("*", title, menuno, url, pageno, page, setFilePath);
    }

    /**
     * Builds a download-agent request object; pageno is stored under "Version" and page under
     * "DownLoadMode".
     */
    public JSONObject setdownloadAgent_Param(String filename, String title, String menuno, String url, String pageno, String page, String setFilePath) {
        JSONObject object = new JSONObject();
        try {
            object.put("FileNm", getUrlDecode(filename));
            object.put("Title", getUrlDecode(title));
            object.put("MenuNo", getUrlDecode(menuno));
            // Url is stored as given, while every other field is URL-decoded.
            object.put("Url", url);
            object.put("Version", getUrlDecode(pageno));
            object.put("DownLoadMode", getUrlDecode(page));
            object.put("DownloadFilePath", getUrlDecode(setFilePath));
        } catch (Exception e) {
            logCat("Singleton downloadList error " + e.toString());
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Builds an upload-agent request; DeleteMode is stored as a JSON boolean and the strings are
     * URL-decoded.
     */
    public JSONObject setuploadAgent_Param(String url, String requestType, boolean nDelete, String endPath) {
        JSONObject object = new JSONObject();
        try {
            object.put("Url", getUrlDecode(url));
            object.put("UpLoadMode", getUrlDecode(requestType));
            object.put("DeleteMode", nDelete);
            object.put("UploadFilePath", getUrlDecode(endPath));
        } catch (Exception e) {
            logCat("Singleton uploadList error " + e.toString());
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Returns File handles for the fixed su-related paths; it does not check that they exist.
     */
    public File[] createFiles() {
        final String paths[] = {
                "/system/bin/su",
                "/system/xbin/su",
                "/system/app/SuperUser.apk",
                "/data/data/com.noshufou.android.su"
        };

        File file[] = new File[paths.length];

        for (int i = 0; i < paths.length; i++) {
            file[i] = new File(paths[i]);
        }
        return file;
    }

    /**
     * "Y" as soon as any given path exists as a regular file; null entries are skipped, and no
     * arguments gives "N".
     */
    public String rooting(File... file) {
        String result = "N";

        for (File f : file) {
            if (f != null && f.exists() && f.isFile()) {
                result = "Y";
                break;
            }
        }
        return result;
    }

    public ResolveInfo app_search(String pkgname) {
        ResolveInfo info = null;
        try {

            Intent intent = getPackageManager()
                    .getLaunchIntentForPackage(pkgname);

            // getLaunchIntentForPackage returns null for a package with no launcher activity;
            // resolving null fails inside app_search_result and gives null.
            info = app_search_result(intent);
            if (info == null) {
                // As a fallback, pkgname is used as an intent action string rather than a package
                // name.
                intent = new Intent(pkgname);
                info = app_search_result(intent);
            }
        } catch (Exception e) {
        }
        return info;
    }

    /**
     * Returns the default activity for the intent, or null when none matches or resolving throws.
     */
    public ResolveInfo app_search_result(Intent intent) {
        ResolveInfo info = null;
        try {
            info = getPackageManager().resolveActivity(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
        } catch (Exception e) {

        }
        return info;
    }

    public boolean checkTabletDeviceWithProperties() {
        boolean isTabletDevice = false;
        try {
            // Runs getprop in a child process and checks whether the device-characteristics
            // property contains "tablet".
            java.lang.Process process = Runtime.getRuntime().exec("getprop ro.build.characteristics");
            InputStream input = process.getInputStream();
            byte[] bytes = new byte[1024];
            // A single read of up to 1024 bytes, enough for this one-line property value.
            input.read(bytes);
            input.close();
            isTabletDevice = new String(bytes).toLowerCase().contains("tablet");
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return isTabletDevice;
    }

    /**
     * Recursively deletes files under dir, or under the app cache directory when dir is null; the
     * directories themselves are left in place.
     */
    public void clearApplicationCache(File dir) {
        if (dir == null) dir = getCacheDir();
        if (dir == null) return;

        // A non-directory or unreadable dir gives null here, and the loop's NullPointerException
        // is swallowed.
        File[] children = dir.listFiles();
        try {
            for (int i = 0; i < children.length; i++) {
                if (children[i].isDirectory())
                    clearApplicationCache(children[i]);
                else
                    children[i].delete();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Creates the manager with the application context if needed, then stops the service only when
     * chkProc reports it running.
     */
    public void moduleStop() {
        try {
            if (mDroidXLibraryManager == null)
                mDroidXLibraryManager = DroidXApkManager.getInstance(getApplicationContext());
            if (mDroidXLibraryManager != null && mDroidXLibraryManager.chkProc()) {
                mDroidXLibraryManager.stopService();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true whenever enableDroidX is set and nothing throws, whether the service was
     * started, already running, or left to DroidXServiceActivity.
     */
    public boolean startDroidX(Context context) {
        boolean proc = false;
        Intent intent = null;
        try {

            if (enableDroidX == true) {
                // The no-argument getInstance can return null, meaning the manager isn't set up
                // yet; the service activity is launched then instead.
                mDroidXLibraryManager = DroidXApkManager.getInstance();

                if (mDroidXLibraryManager == null) {
                    intent = new Intent(context, DroidXServiceActivity.class);
                } else {
                    if (!mDroidXLibraryManager.chkProc()) {
                        mDroidXLibraryManager.startService();
                    }
                }
                if (!ObjectUtil.isEmpty(intent)) {
                    // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                    // application context, not from an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                proc = true;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            proc = false;
        }

        return proc;
    }

    /**
     * Falls back to getInstance with the application context when no instance exists yet, so
     * stopService is attempted either way.
     */
    public void stopDroidX() {
        if (enableDroidX == true) {
            mDroidXLibraryManager = DroidXApkManager.getInstance();
            if (mDroidXLibraryManager != null)
                mDroidXLibraryManager.stopService();
            else {
                DroidXApkManager.getInstance(getApplicationContext()).stopService();
            }
        }
    }

    public IntentFilter getInstallNativeFilter() {
        IntentFilter result = new IntentFilter();
        result.addAction(Intent.ACTION_PACKAGE_INSTALL);
        result.addAction(Intent.ACTION_PACKAGE_ADDED);
        result.addAction(Intent.ACTION_PACKAGE_CHANGED);
        result.addAction(Intent.ACTION_PACKAGE_REMOVED);
        result.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry package: URIs, so the filter matches nothing without this data
        // scheme.
        result.addDataScheme("package");

        return result;
    }

    /**
     * Creates the per-user backup folder if it is missing and returns its path; needs a non-null
     * tmpUserId.
     */
    public String getBackUpPath() {
        String path = String.format("%s/%s", Helper.EXTERNAL_STORAGE_PATH + ".mFinity_BackUp", tmpUserId.toUpperCase());
        File tmp = new File(path);
        if (!tmp.exists()) tmp.mkdirs();

        return tmp.getPath();
    }

    public String CreateDate() {
        String CreateDate = "";
        try {
            Calendar c = Calendar.getInstance();
            // Calendar.MONTH counts from 0, hence the +1; the string is not zero-padded, for
            // example month 3 gives "3".
            String strdate = Integer.toString(c.get(Calendar.YEAR)) + "-" + Integer.toString((c.get(Calendar.MONTH)) + 1) + "-" + Integer.toString(c.get(Calendar.DATE));
            DateFormat objFormatter = new SimpleDateFormat("yyyy-MM-dd");
            DateFormat objTimeFormatter = new SimpleDateFormat("HH:mm:ss");
            // Parsing and reformatting with yyyy-MM-dd pads the date, so month 3 becomes "03", and
            // the current time is appended as HH:mm:ss.
            CreateDate = objFormatter.format(objFormatter.parse(strdate)) + " " + objTimeFormatter.format(new Date());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return CreateDate;
    }

    /**
     * From API 24, FileProvider URIs need explicit grants, so read and write access is given to
     * every activity that can handle the intent.
     */
    public void getGrantUriPermission(Uri uri, Intent intent) {
        if (Build.VERSION.SDK_INT > 23) {
            List<ResolveInfo> resInfoList;
            try {
                resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    // Grants are made per package name, one call for each matching activity.
                    grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            } catch (NullPointerException e) {
                elogCat(e);
            }
        }
    }

    /**
     * Above API 23, returns a content URI from FileProvider, whose authority must match a provider
     * declared for the app; below that, a plain file URI.
     */
    public Uri getFileProviderUri(Context context, File file) {
        Uri uri = null;
        if (Build.VERSION.SDK_INT > 23) {
            uri = FileProvider.getUriForFile(context, "net.lanritra.korchampass.provider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    /**
     * Creates the app's working folders; mkdirs also creates missing parents, such as the picture
     * folder above .THMB.
     */
    public void CreateAllDirectory() {
        File dir = new File(Helper.EXTERNAL_STORAGE_PATH + ".mFinity_Icon");
        if (!dir.exists()) dir.mkdirs();

        dir = new File(Helper.EXTERNAL_STORAGE_PATH + ".mFinity_webapp/common");
        if (!dir.exists()) dir.mkdirs();

        // Creating the thumbnail subfolder also creates the media folder above it.
        dir = new File(Helper.EXTERNAL_STORAGE_PATH + ".mFinity_pic/.THMB");
        if (!dir.exists()) dir.mkdirs();

        dir = new File(Helper.EXTERNAL_STORAGE_PATH + ".mFinity_video/.THMB");
        if (!dir.exists()) dir.mkdirs();

        dir = new File(Helper.EXTERNAL_STORAGE_PATH + ".Dev");
        if (!dir.exists()) dir.mkdirs();

        dir = new File(Helper.EXTERNAL_STORAGE_PATH + ".Download");
        if (!dir.exists()) dir.mkdirs();

        dir = new File("/data/data/" + Helper.PACKAGE_NAME + "/contents/photo/thmb");
        if (!dir.exists()) dir.mkdirs();

        dir = new File("/data/data/" + Helper.PACKAGE_NAME + "/contents/sign");
        if (!dir.exists()) dir.mkdirs();

        dir = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + Helper.PACKAGE_NAME + "/contents/voice/");
        if (!dir.exists()) dir.mkdirs();

        dir = new File(Helper.APK_DOWNLOAD_PATH);
        if (!dir.exists()) dir.mkdirs();


    }

    /**
     * Recursively deletes the files under path; defaultdir decides whether each directory,
     * including path itself, is removed once emptied.
     */
    public void DeleteDirectoryOrFile(String path, boolean defaultdir) {
        try {
            File deleteFolder = new File(path);
            // For a plain file this is null while exists() is true, so the loop throws; the error
            // is logged and the file is not deleted.
            File[] deleteFolderList = deleteFolder.listFiles();
            if (deleteFolder.exists()) {
                for (int j = 0; j < deleteFolderList.length; j++) {
                    if (deleteFolderList[j].isDirectory())
                        DeleteDirectoryOrFile(deleteFolderList[j].getAbsolutePath(), defaultdir);
                    else
                        deleteFolderList[j].delete();
                }

                // Because defaultdir is passed down unchanged, subdirectories are removed only
                // when the top folder is as well.
                if (defaultdir) deleteFolder.delete();
            }
        } catch (Exception e) {
            logCat("폴더삭제에러" + e.toString());
        }

    }

    /***
     * 파일 복사
     * @param path  : (File) 복사할 file
     * @param path1 : (String) 복사될 경로
     **/
    private void copyFile(File path, String path1) throws IOException {

        // The input channel is opened first, so if the output can't be opened it is closed before
        // the exception is rethrown.
        FileChannel inChannel = new FileInputStream(path).getChannel();
        FileChannel outChannel;
        try {
            outChannel = new FileOutputStream(path1).getChannel();
        } catch (IOException e) {
            inChannel.close();
            throw e;
        }
        try {
            long inputSize = inChannel.size();

            for (long position = 0; position < inputSize; ) {
                // Each transfer moves at most 64 MB minus 32 KB (67,076,096 bytes), and position
                // advances by the count actually copied until the whole file is done.
                position += inChannel.transferTo(position, (64 * 1024 * 1024) - (32 * 1024), outChannel);
            }
        } catch (Exception e) {
            // A failure during the copy is logged rather than thrown, so the caller may be left
            // with a partial file.
            logCat("파일복사에러발생  " + e.toString());
        } finally {
            if (inChannel != null) inChannel.close();
            if (outChannel != null) outChannel.close();
        }
    }


    /**
     * Copies the regular files directly inside path, not its subfolders, into a developer folder
     * named after the package, keeping their names.
     */
    public void Developer_Directory_copy(String path) {
        try {
            File path1 = null;
            File path2 = null;

            path1 = new File(Helper.EXTERNAL_STORAGE_PATH + ".Developer_Directory/" + Helper.PACKAGE_NAME);
            if (!path1.exists()) path1.mkdirs();

            path2 = new File(path);
            File[] copyFolderList = path2.listFiles();

            if (path2.exists()) {
                for (int j = 0; j < copyFolderList.length; j++) {
                    // Only files are copied; directories inside path are skipped.
                    if (copyFolderList[j].isFile()) {
                        copyFile(copyFolderList[j], Helper.EXTERNAL_STORAGE_PATH + ".Developer_Directory/" + Helper.PACKAGE_NAME + "/" + copyFolderList[j].getName());
                    }
                }
            }
        } catch (Exception e) {
            logCat("폴더 copy 에러" + e.toString());
        }
    }

    /**
     * Copies path to path1 with a single channel transfer, then deletes the source.
     */
    public String MoveFile(String path, String path1) {
        String setPath = null;
        File f = new File(path);
        File f1 = new File(path1);
        FileOutputStream fos = null;
        FileInputStream fis = null;
        FileChannel fc = null;
        FileChannel fc1 = null;
        try {
            fos = new FileOutputStream(f1);
            fc = fos.getChannel();

            fis = new FileInputStream(f);
            fc1 = fis.getChannel();

            // One transferTo call; the source is deleted right after it, whatever byte count it
            // returned.
            fc1.transferTo(0, fc1.size(), fc);

            fc1.close();
            fc.close();
            // Deletion happens only if every step before it succeeded; on any exception both files
            // stay where they were.
            f.delete();
        } catch (Exception e) {

        } finally {
            try {
                fos.close();
                fc1.close();
                fc.close();
            } catch (Exception e) {

            }
        }

        // Returns the destination path even when the copy failed.
        setPath = f1.getPath();
        return setPath;
    }

    /**
     * Reads the whole file into memory and returns it as a string.
     */
    public String readFile(String path) {
        InputStream is = null;
        try {
            is = new FileInputStream(path);
            int n;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            while ((n = is.read(buffer)) != -1) {
                baos.write(buffer, 0, n);
            }
            is.close();

            // ByteArrayOutputStream.toString decodes with the platform default charset.
            return baos.toString();
        } catch (IOException e) {
            logCat("readFile error " + e.toString());
        }
        // Reached only after an IOException, such as a missing file.
        return null;
    }

}
