/*
 * Runs the app's launch screen. onCreate prepares shared app state and checks runtime permissions;
 * once they pass, either directly or later through permissionListenerFinish, nextAction starts a
 * short countdown whose finish opens either the DroidX service screen or the main screen. A
 * message handler drives a second, web-service path: message 10000 sends a menu request on a
 * background thread, which replies with 10001 on a non-empty response, 10002 on an error or empty
 * response, or 10003 when neither a mobile nor a Wi-Fi link is up. Case 10001 opens the main
 * screen with a page URL, and the failure cases show blocking dialogs.
 */
package login_group;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import main_group.MainFragmentActivity;

import net.lanritra.korchampass.R;
import net.melvivio.droidx3.manager.apk.DroidXApkManager;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import teltalio.CheckPermission;
import teltalio.DroidX.DroidXServiceActivity;
import teltalio.Helper;
import teltalio.ObjectUtil;
import teltalio.SSLConnect;
import teltalio.Singleton;

/**
 * Implements CheckPermission.PermissionResponse so the permission helper can report results back
 * through permissionListenerFinish; onCreate registers this instance as the delegate.
 */
public class Intro extends FragmentActivity implements CheckPermission.PermissionResponse {

    /**
     * Static references to the most recent Intro instance, assigned in onCreate and not cleared in
     * onDestroy, so they keep pointing at it until a later instance overwrites them.
     */
    @SuppressLint("StaticFieldLeak")
    public static Context mainContext;
    @SuppressLint("StaticFieldLeak")
    public static Activity activity;

    /**
     * Built in onCreate, started by nextAction and cancelled in onDestroy, so onFinish cannot fire
     * after the activity is gone.
     */
    CountDownTimer countDownTimer = null;
    /**
     * Countdown length in tenths of a second, read from the intro_loading preference with a
     * default of 1, and multiplied by 100 to get milliseconds.
     */
    int loadingDelay = 1;
    LinearLayout introLayout;
    ProgressBar progressBar;
    private Singleton app;
    SSLConnect sslConnect = null;
    HttpsURLConnection httpsConnection = null;
    /**
     * Both are set in case 10001: pageType is always "1" there, and pageUrl depends on dev mode
     * unless a push URL overrides it.
     */
    String pageType, pageUrl;

    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes: 0 shows a toast and closes, 10000 starts the request, 10001 is success, 10002
            // is a server failure and 10003 means no network; any other code is ignored.
            switch (msg.what) {
                case 0:
                    Toast.makeText(Intro.this, getResources().getString(R.string.main_menu_webview5), Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 10000:
                    try {
                        // START :: 웹 서비스 - thread start
                        Thread thread = new Thread(new Runnable() {
                            // Runs off the main thread, and every outcome is reported back as a
                            // handler message rather than by touching views here.
                            public void run() {
                                String response = "";
                                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

                                nameValuePairs.add(new BasicNameValuePair("appNo", "1"));
                                nameValuePairs.add(new BasicNameValuePair("devOs", "A"));
                                nameValuePairs.add(new BasicNameValuePair("devTy", "P"));

                                app.logCat("isNetwork(): " + isNetworkAvailable());
                                if (isNetworkAvailable()) {
                                    try {
                                        // Only the base URL differs between the two modes; the
                                        // endpoint name and the encoded parameters are the same.
                                        if (!app.isDevMode)
                                            response = app.webservice_connection(Helper.getHttpURL(false) + "MfPubMenu", app.webservice_encodeString(nameValuePairs));
                                        else
                                            response = app.webservice_connection(Helper.getHttpURL(true) + "MfPubMenu", app.webservice_encodeString(nameValuePairs));
                                    } catch (Exception e) {
                                        // The return ends the thread after reporting 10002, so the
                                        // success branch below never runs after a failed call.
                                        app.elogCat("webService connection [ERROR]", e);
                                        messageHandler.sendEmptyMessage(10002);
                                        return;
                                    }
                                    nameValuePairs.clear();

                                    // A null or empty body is treated as a server failure, the
                                    // same as an exception.
                                    if (ObjectUtil.isEmpty(response)) {
                                        messageHandler.sendEmptyMessage(10002);
                                    } else {
                                        // 메시지 전달 (SUCCESS)
                                        Message msg = messageHandler.obtainMessage();
                                        // The raw response travels in msg.obj, although case 10001
                                        // builds its URL without reading it.
                                        msg.what = 10001;
                                        String result = response;
                                        msg.obj = result;
                                        messageHandler.sendMessage(msg);
                                    }
                                } else {
                                    // With no mobile or Wi-Fi connection the request is skipped
                                    // and case 10003 asks the user what to do.
                                    messageHandler.sendEmptyMessage(10003);
                                }
                            }
                        });
                        // Marked as a daemon so a pending request does not hold up shutdown of the
                        // process's VM on its own.
                        thread.setDaemon(true);
                        thread.start();
                        // END :: 웹 서비스 - thread start
                    } catch (Exception e) {
                        app.logCat("\uc811\uc18d \uc2e4\ud3282");
                        // A failure to create or start the thread is reported the same way as a
                        // failed request.
                        app.elogCat("webService connection [ERROR]", e);
                        messageHandler.sendEmptyMessage(10002);
                    }
                    break;

                case 10001:
                    try {
                        pageType = "1";

                        // The default landing URL depends on dev mode; a non-empty pushURL extra
                        // on the launching intent replaces it.
                        if (app.isDevMode)
                            pageUrl = "http://devm.app-host.example";
                        else
                            pageUrl = "https://ml.app-host.example";

                        app.logCat("\uc5f0\uacb0 \ud560 URL : " + pageUrl);

                        Bundle extras = getIntent().getExtras();
                        Intent folderIntent = new Intent(Intro.this, MainFragmentActivity.class);
                        // Checking the bundle first avoids calling getString on null when the
                        // activity was launched without extras.
                        if (!ObjectUtil.isEmpty(extras) && !ObjectUtil.isEmpty(extras.getString("pushURL"))) {
                            pageUrl = extras.getString("pushURL");
                        }
                        folderIntent.putExtra("PageURL", pageUrl);
                        startActivity(folderIntent);
                        finish();
                        // The fade animations apply to this switch because the call comes right
                        // after startActivity and finish.
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    } catch (Exception e) {
                        app.elogCat(e);
                    }
                    break;
                case 10002:
                    try {
                        // The dialog cannot be cancelled, so the only way out is its button, which
                        // closes this screen.
                        new AlertDialog.Builder(Intro.this).setTitle("\uc11c\ubc84 \uc5f0\uacb0 \uc2e4\ud328")
                                .setMessage("\uc11c\ubc84 \uc5f0\uacb0\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.\n\uc571 \uc885\ub8cc \ud6c4 \ub2e4\uc2dc \uc2dc\ub3c4\ud574 \uc8fc\uc138\uc694.").setCancelable(false)
                                .setPositiveButton("\ud655\uc778", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        app.logCat("\ud655\uc778 \ub204\ub984");
                                        finish();
                                    }
                                }).show();
                    } catch (Exception e) {
                        app.elogCat(e);
                    }
                    break;
                case 10003:
                    try {
                        // The positive button goes on to case 10001 anyway, opening the main
                        // screen without retrying the request; the negative button closes this
                        // screen.
                        new AlertDialog.Builder(Intro.this).setTitle("\ub124\ud2b8\uc6cc\ud06c \uc5f0\uacb0 \uc2e4\ud328")
                                .setMessage("\ub370\uc774\ud130 \ub610\ub294 Wifi \ud655\uc778\uc774 \ud544\uc694\ud569\ub2c8\ub2e4.\n\ub124\ud2b8\uc6cc\ud06c\ub97c \ucf20 \ud6c4 \ud655\uc778\uc744 \ub20c\ub7ec\uc8fc\uc138\uc694.\n\n\ucde8\uc18c\ub97c \ub204\ub974\uba74 \uc571\uc774 \uc885\ub8cc\ub429\ub2c8\ub2e4.").setCancelable(false)
                                .setPositiveButton("\ud655\uc778", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        app.logCat("\ud655\uc778 \ub204\ub984");
                                        messageHandler.sendEmptyMessage(10001);
                                    }
                                })
                                .setNegativeButton("\ucde8\uc18c", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        finish();
                                    }
                                }).show();
                    } catch (Exception e) {
                        app.elogCat(e);
                    }
                    break;
            }
        }
    };

    /**
     * Checks mobile and Wi-Fi separately through the per-type API; either one being connected is
     * enough, and a type with no info (null) counts as disconnected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (mobile != null) {
            boolean isMobile = mobile.isConnected();

            return isMobile || (wifi != null && wifi.isConnected());
        } else {
            return wifi != null && wifi.isConnected();
        }
    }

    /**
     * Starts the countdown once permissions pass. It is called from onCreate or from
     * permissionListenerFinish and needs countDownTimer to be built first.
     */
    public void nextAction() {
        app.logCat("nextAction()");
        countDownTimer.start();
    }

    static {
        // Relaxes every StrictMode thread check for the thread that loads this class, normally the
        // main thread, so disk or network access made there is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }

    /**
     * Entry point to the web-service path: it queues message 10000 so the request thread is
     * started from the handler.
     */
    public void introWebService() {
        messageHandler.sendEmptyMessage(10000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState stops FragmentActivity from restoring saved
        // fragments, so this screen always starts fresh.
        super.onCreate(null);

        setContentView(R.layout.intro);

        // The global status and the APP_STATUS preference mark that the app is in its intro phase.
        Helper.APP_STATUS = "INTRO";
        // The handler, the timer and the permission callback all use app, so it must be assigned
        // before any of them can run.
        app = (Singleton) getApplication();
        app.preferenceSetting();
        app.getPortraitSize();

        app.setPreference("APP_STATUS", 12);

        CheckPermission checkPermission = new CheckPermission(Intro.this);
        // The delegate is set before checkPermission is called so that a result can be delivered
        // back to this activity.
        checkPermission.mPermissionDelegate = this;

        app.getDeviceID();

        mainContext = Intro.this;
        activity = Intro.this;

        loadingDelay = app.getPreference("intro_loading", 1);
        // For example, a stored value of 20 gives 20 * 100 = 2000 ms, and the default 1 gives 100
        // ms; it ticks every 100 ms, but onTick does nothing.
        countDownTimer = new CountDownTimer(loadingDelay * 100, 100L) {
            @Override
            public void onFinish() {

                app.getcameraId();
                app.setPreference("UserNo", "100");
                app.setPreference("UserId", "hongildong");
                app.setPreference("UserPwd", "aaaa");
                app.setPreference("isMainActionBarMode", false);

                // With DroidX enabled, a running DroidX process is stopped first and then
                // DroidXServiceActivity is opened; otherwise the main screen opens in a new task.
                if (app.enableDroidX) {
                    app.mDroidXLibraryManager = DroidXApkManager.getInstance();

                    if (app.mDroidXLibraryManager != null && app.mDroidXLibraryManager.chkProc()) {
                        app.mDroidXLibraryManager.stopService();
                    }

                    Intent service_intent = new Intent(Intro.this, DroidXServiceActivity.class);
                    startActivity(service_intent);
                } else {
                    Intent mainIntent = new Intent(Intro.this, MainFragmentActivity.class);
                    if (!ObjectUtil.isEmpty(mainIntent)) {
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        startActivity(mainIntent);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }
        };

        // 안드로이드 버전에 따라 체크하는 권한 변경
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!checkPermission.checkPermission(Intro.this, "INTRO", null, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO))
                nextAction();
        } else {
            if (!checkPermission.checkPermission(Intro.this, "INTRO", null, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE))
                nextAction();
        }

        sslConnect = new SSLConnect();

        // The HTTPS connection is prepared only outside dev mode, with 10000 passed for both
        // numeric arguments.
        if (!app.isDevMode)
            httpsConnection = sslConnect.postHttps(Helper.getHttpURL(false) + "MfPubMenu", 10000, 10000);

        introLayout = (LinearLayout) findViewById(R.id.intro);
        app.setBackgroundDrawable(introLayout, app.intro_bgname, false, R.drawable.intro_default);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The progress bar is shown for the whole wait, because this screen never hides it.
        progressBar.setVisibility(View.VISIBLE);

        app.logCat("tablet? : " + app.checkTabletDeviceWithProperties());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        return true;
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        // The null check covers a destroy that happens before onCreate has built the timer.
        if (countDownTimer != null)
            countDownTimer.cancel();
        super.onDestroy();
        app.logCat("intro Destroy()");
        System.gc();
    }

    @Override
    public void permissionListenerFinish(boolean bGranted, String tag, String str, String perName) {
        // Only results for the INTRO tag passed in onCreate are handled and other tags are
        // ignored; a null tag would throw here.
        if (tag.equals("INTRO")) {
            if (bGranted) {
                app.logCat("permissionListenerFinish");
                // 권한 통과, 다음 스템 실행
                nextAction();
            } else {
                // 권한 설정에서 허가 하지 않으면 앱 종료
                Toast.makeText(this, "[" + perName + "] \uad8c\ud55c \ud68d\ub4dd \uc2e4\ud328\n\n\uc2b9\uc778\ub418\uc9c0 \uc54a\uc740 \uad8c\ud55c\uc73c\ub85c \uc778\ud558\uc5ec " + getResources().getString(R.string.app_name) + "\uac00 \uc885\ub8cc\ub418\uc5c8\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_LONG).show();
                // finishAffinity closes this activity and those below it in the same task, which
                // ends the app's visible screens.
                ActivityCompat.finishAffinity(this);
            }
        }
    }
}
