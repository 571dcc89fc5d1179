/*
 * Hosts the main web-browser fragment and acts as a message hub for the rest of the app. A static
 * Handler, rebuilt in each onResume, takes integer codes for logout, forced-exit and session
 * dialogs, speech-recognition start and stop, native-app install prompts and pushed-menu moves. A
 * pushed-menu move runs moveMenuCheck on a daemon thread, which stores the server reply in
 * menuInfo and posts an outcome to webAppHandler on the main thread. That handler either opens
 * SubFragmentActivity or starts a zip download, whose completion returns through
 * DownLoadProcessFinish and re-enters webAppHandler. Because senders use the static handler,
 * onResume must have run before any of them posts a message.
 */
package main_group;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import garribex.WebBrowser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.lanritra.korchampass.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import teltalio.CheckPermission;
import teltalio.FileDownLoadAgent;
import teltalio.Helper;
import teltalio.ObjectUtil;
import teltalio.Response;
import teltalio.Singleton;

/**
 * Acts as the Response delegate that FileDownLoadAgent reports to through DownLoadProcessFinish,
 * and as the CheckPermission listener through permissionListenerFinish.
 */
public class MainFragmentActivity extends FragmentActivity implements Response, CheckPermission.PermissionResponse {

    /**
     * Static, so other code can post to it without a reference to this activity. It is reassigned
     * in every onResume, and messages already queued on an earlier instance are still delivered by
     * that instance.
     */
    public static Handler handler;
    /**
     * Built and configured in onCreate but not shown here. Being static, it outlives the instance
     * that created it.
     */
    public static ProgressDialog pageloding_ProgressDialog;

    Singleton singleton;

    /**
     * Lets only one forced-exit or session-expired dialog open at a time, across codes 10002,
     * 10003 and 10011. The logout case 10001 resets it to false.
     */
    boolean sessionDialogShown = false;

    /**
     * These four fields are filled by webAppHandler case 0 from menuInfo and are then copied into
     * the launch bundle. startWebAppDownload also writes MenuNo and MenuTitle.
     */
    public String PageURL = null;
    public String PageURL_param = null;
    public String MenuNo = null;
    public String MenuTitle = null;
    /**
     * Written by the worker thread in moveMenuCheck and read on the main thread by webAppHandler
     * case 0 and startWebAppDownload. Case 0 clears it in its finally block. Case 2 leaves it in
     * place, because the download completion re-enters case 0, which reads it again.
     */
    JSONObject menuInfo;

    /**
     * At most one recognizer is kept. Every path that creates a new one, and the stop path, first
     * detaches the listener and destroys the old one.
     */
    private SpeechRecognizer speechRecognizer = null;
    /**
     * The dialog returned by alert.show() in case 10007. Case 10005, or a newer 10007, dismisses
     * it and sets it to null.
     */
    DialogInterface moveMenuDialog = null;

    /**
     * Reports recognizer events to singleton.Custom_RecognizeSpeech_fragment by calling its
     * onActivityResult with REQUESTCODE_CUSTOM_RECOGNIZESPEECH. The fragment therefore gets
     * recognizer output through the same entry point it would use for an activity result.
     */
    private RecognitionListener recognitionListener = new RecognitionListener() {
        @Override
        public void onReadyForSpeech(Bundle params) {
            singleton.logCat("RecognitionListener onReadyForSpeech");
        }
        @Override
        public void onBeginningOfSpeech() {
            singleton.logCat("RecognitionListener onBeginningOfSpeech");
        }
        @Override
        public void onRmsChanged(float rmsdB) {
        }
        @Override
        public void onBufferReceived(byte[] buffer) {
            singleton.logCat("RecognitionListener onBufferReceived");
        }
        @Override
        public void onEndOfSpeech() {
            singleton.logCat("RecognitionListener onEndOfSpeech");
        }
        @Override
        public void onError(int error) {
            // Only a no-match error shows a toast; every other error code goes straight to
            // teardown.
            if(error == SpeechRecognizer.ERROR_NO_MATCH) {
                singleton.CustomToast(MainFragmentActivity.this, getResources().getString(R.string.Recognition7));
            }
            // The fragment is told that listening stopped before the recognizer is torn down. The
            // listener is detached before destroy() so the dying instance sends no further
            // callbacks.
            singleton.Custom_RecognizeSpeech_fragment.onActivityResult(Helper.REQUESTCODE_CUSTOM_RECOGNIZESPEECH, Helper.REQUESTCODE_CUSTOM_RECOGNIZESPEECH_STOP, null);
            speechRecognizer.setRecognitionListener(null);
            speechRecognizer.destroy();
            speechRecognizer = null;
            // restart listening
            if (error != SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS && error != SpeechRecognizer.ERROR_CLIENT) {
                // Every other error code, including no-match and speech timeout, posts
                // REQUESTCODE_CUSTOM_RECOGNIZESPEECH, and that case builds a fresh recognizer,
                // which keeps listening going in a loop. Permission and client errors end the
                // loop.
                handler.sendEmptyMessage(Helper.REQUESTCODE_CUSTOM_RECOGNIZESPEECH);
            }
        }
        @Override
        public void onResults(Bundle results) {
            try {
                singleton.logCat("RecognitionListener onResults");
                Intent in = new Intent();
                // Copies the recognition list under RecognizerIntent.EXTRA_RESULTS, the key that a
                // RecognizerIntent activity result carries, and reports it with RESULT_OK.
                in.putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION));
                singleton.Custom_RecognizeSpeech_fragment.onActivityResult(Helper.REQUESTCODE_CUSTOM_RECOGNIZESPEECH, RESULT_OK, in);
            } catch(Exception e) {
                // A failure, such as a null fragment reference or a null results bundle, is only
                // logged, and no stop or restart follows.
                singleton.logCat("onResults " + e.toString());
            }
        }
        @Override
        public void onPartialResults(Bundle partialResults) {
        }
        @Override
        public void onEvent(int eventType, Bundle params) {
            singleton.logCat("RecognitionListener onEvent");
        }
    };

    /**
     * Created with the no-argument Handler constructor while the activity is built on the main
     * thread, so its messages run there. The moveMenuCheck worker posts 0 to it when a web-service
     * call returns null. Every message dismisses the dialog that moveMenuCheck shows, and only 0
     * adds the toast.
     */
    Handler loginErrorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==0) {
                singleton.CustomToast(MainFragmentActivity.this,
                        getResources().getString(R.string.login_exception));
            }
            singleton.mSingletonAlertDialog_Dismiss("MainFragmentActivity");
        }
    };

    /**
     * Receives the outcome of a pushed-menu move: 0 launches the menu, 1 shows a login-exception
     * toast, and 2 starts the zip web-app download. After every message it dismisses the loading
     * dialog and removes MoveMenuParam, so one push request is acted on only once.
     */
    Handler webAppHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            singleton.mSingletonAlertDialog_Dismiss("MainFragmentActivity");
            switch (msg.what) {
                case 0:
                    try {
                        // Each value is URL-decoded through the singleton before use. A missing
                        // key throws JSONException, which the catch below only logs, so no
                        // activity starts.
                        PageURL = singleton.getUrlDecode(menuInfo.getString("V6"));
                        PageURL_param = singleton.getUrlDecode(menuInfo.getString("V6_1"));

                        MenuNo = singleton.getUrlDecode(menuInfo.getString("V3"));
                        MenuTitle = singleton.getUrlDecode(menuInfo.getString("V9"));
                        String Data = "";
                        // A parameter of "#" means there are no parameters, and Data stays empty.
                        // For example, V6_1 "#" with V10 "A0" leaves PageURL as the decoded V6
                        // value.
                        if (!PageURL_param.equals("#")) {
                            Data = singleton.set_parameter(PageURL_param);
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("Tab", "FirstTab");
                        bundle.putString("Zoom", menuInfo.getString("V15"));
                        bundle.putString("DBType", menuInfo.getString("V16"));
                        bundle.putBoolean("isMain", true);
                        bundle.putString("WEBVIEW_MODE", "WEBBROWSER_WEB_MODE");
                        bundle.putString("MenuTitle",MenuTitle);
                        // V10 selects how the URL and its data are passed on. A0 appends Data to
                        // PageURL. A2 replaces PageURL_param with Data and marks html "down". A3
                        // switches WEBVIEW_MODE to GPS mode. A4 uses plain web. Any other value
                        // leaves "html" unset and passes PageURL_param as decoded.
                        if (menuInfo.getString("V10").equals("A0")) {
                            PageURL = PageURL + Data;
                            bundle.putString("html", "web");
                        } else if (menuInfo.getString("V10").equals("A2")) {
                            PageURL_param = Data;
                            bundle.putString("html", "down");
                        } else if (menuInfo.getString("V10").equals("A3")) {
                            bundle.putString("html", "web");
                            bundle.putString("WEBVIEW_MODE", "WEBBROWSER_GPS_MODE");
                        }else if (menuInfo.getString("V10").equals("A4")) {
                            bundle.putString("html", "web");
                        }
                        bundle.putString("PageURL", PageURL);
                        bundle.putString("PageURL_param", PageURL_param);
                        bundle.putString("MenuNo", MenuNo);

                        Intent execIntent = new Intent(MainFragmentActivity.this, SubFragmentActivity.class);
                        execIntent.putExtras(bundle);
                        // FLAG_ACTIVITY_NO_USER_ACTION stops this activity's onUserLeaveHint from
                        // firing, because the switch is not a user action.
                        execIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        startActivity(execIntent);
                    } catch (Exception e) {
                        singleton.logCat("MainApp startWebapp error " + e.toString());
                    } finally {
                        // Clears the server reply once it has been used or has failed, so a later
                        // message does not launch from an old menu.
                        menuInfo = null;
                    }
                    break;
                case 1:
                    singleton.CustomToast(MainFragmentActivity.this, getResources().getString(R.string.login_exception));
                    break;
                case 2:
                    startWebAppDownload();
                    break;
            }
            // Runs after every case, including the error case 1 and the download case 2.
            singleton.setPreferenceRemove("MoveMenuParam");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Helper.APP_STATUS is a static string that marks this activity as the running stage.
        Helper.APP_STATUS = "MAIN";
        // The application object must be a Singleton; otherwise this cast throws
        // ClassCastException and creation fails.
        singleton = (Singleton) getApplication();
        singleton.logCat("onCreate()");

        // The synchronous FirebaseInstanceId.getToken() can return null while no token exists yet.
        // The asynchronous listener below stores the resolved token under "push_1" instead.
        singleton.setPreference("FCM_TOKEN", FirebaseInstanceId.getInstance().getToken());
        // APP_STATUS is written as 13 on creation and as 12 when the user confirms exit in
        // mFinity_exit.
        singleton.setPreference("APP_STATUS", 13);

        //FCM Token
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                // A failed task is only logged. On success the token goes to the "push_1"
                // preference, and a null result is caught as NullPointerException and logged.
                if (!task.isSuccessful()) {
                    singleton.elogCat("getInstanceId failed", task.getException());
                } else {
                    try {
                        InstanceIdResult result = (InstanceIdResult) task.getResult();
                        String registrationId = result.getToken();
                        singleton.setPreference("push_1", registrationId);
                        singleton.logCat("token received");
                    }catch (NullPointerException e){
                        singleton.elogCat("FCM Token onComplete [ERROR]", e);
                    }
                }
            }
        });
        // Caches the stored user number and id on the singleton. Logout (case 10001) sets
        // tmpUserNo back to null, and onResume checks both for null.
        singleton.tmpUserNo = singleton.getPreference("UserNo", null);
        singleton.tmpUserId = singleton.getPreference("UserId", null);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        singleton.return_content_path();
        singleton.CreateAllDirectory();
        singleton.getPortraitSize();

        boolean isActionBarMode = false;
        isActionBarMode = singleton.getPreference("isMainActionBarMode", false);

        // Both branches apply the same theme. Only action-bar mode also tints the bar with
        // singleton.Navigator_bar_Color, and Color.parseColor throws IllegalArgumentException for
        // a string it cannot parse.
        if (isActionBarMode == true) {
            this.setTheme(R.style.AppTheme);
            this.getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(singleton.Navigator_bar_Color)));
        } else {
            this.setTheme(R.style.AppTheme);
        }

        setContentView(R.layout.mainfragmentactivity);

        // The dialog cannot be cancelled, so a caller that shows it must also dismiss it.
        pageloding_ProgressDialog = new ProgressDialog(MainFragmentActivity.this);
        pageloding_ProgressDialog.setTitle("Loading.....");
        pageloding_ProgressDialog.setMessage("Please Wait....");
        pageloding_ProgressDialog.setIndeterminate(true);
        pageloding_ProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pageloding_ProgressDialog.setCancelable(false);

        FragmentManager fm = getSupportFragmentManager();

        // After the activity is recreated, the FragmentManager restores the earlier fragment into
        // the container. The WebBrowser is therefore added only on first creation, and a second
        // copy is never stacked.
        Fragment fragment = fm.findFragmentById(R.id.container_framelayout);
        if (fragment == null) {
            fragment = new WebBrowser();
            Bundle bundle = new Bundle();
            bundle.putString("WEBVIEW_MODE","WEBBROWSER_WEB_MODE");
            // The launch intent's PageURL and pushURL extras become the fragment's starting page
            // and pending push target.
            bundle.putString("PageURL", getIntent().getStringExtra("PageURL"));
            bundle.putString("html", "web");
            bundle.putBoolean("isMain", true);
            bundle.putBoolean("isActionBarMode", isActionBarMode);
            bundle.putString("pushURL", getIntent().getStringExtra("pushURL"));
            fragment.setArguments(bundle);
            fm.beginTransaction().add(R.id.container_framelayout, fragment).commit();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        singleton.logCat("onRestart");
        // If singleton.exit_app has been set, the return to the foreground becomes a logout.
        // onRestart runs before onResume, so this posts to the handler built by the previous
        // onResume.
        if(singleton.exit_app){
            handler.sendEmptyMessage(10001);
        } else {
            // Recognition is restarted when a recognizer was live or either MFNP recognition
            // preference is set. This is the same test onPause uses to stop it.
            if(speechRecognizer != null || singleton.getPreference("MFNP_EXECUTE_RECOGNIZESPEECH_CALLBACKFUNC",null) != null || singleton.getPreference("MFNP_EXECUTE_RECOGNIZESPEECH_USERSPECIFIC",null) != null){
                handler.sendEmptyMessage(Helper.REQUESTCODE_CUSTOM_RECOGNIZESPEECH);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A missing cached user number or id triggers the singleton's no-argument getPreference()
        // call.
        if (singleton.tmpUserNo == null || singleton.tmpUserId == null) {
            singleton.getPreference();
        }

        // Replaces the static handler on each resume; it is created on the main thread, so every
        // case may touch views and dialogs.
        handler = new Handler() {
            @SuppressWarnings("deprecation")
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // (re)start speech recognition
                    case Helper.REQUESTCODE_CUSTOM_RECOGNIZESPEECH:{
                        try {
                            // The intent asks for Korean ("ko-KR") and for partial results, but
                            // onPartialResults ignores them, and only the final list reaches the
                            // fragment.
                            Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                            i.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,getPackageName());
                            i.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ko-KR");
                            i.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
                            // Destroys any earlier recognizer before creating one, so two
                            // instances never listen at once. The fragment is then sent the START
                            // code once listening begins.
                            if(speechRecognizer != null ) {
                                speechRecognizer.setRecognitionListener(null);
                                speechRecognizer.destroy();
                                speechRecognizer = null;
                            }
                            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(MainFragmentActivity.this);
                            speechRecognizer.setRecognitionListener(recognitionListener);
                            speechRecognizer.startListening(i);
                            singleton.Custom_RecognizeSpeech_fragment.onActivityResult(Helper.REQUESTCODE_CUSTOM_RECOGNIZESPEECH, Helper.REQUESTCODE_CUSTOM_RECOGNIZESPEECH_START, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    // stop speech recognition
                    case Helper.REQUESTCODE_EXIT_CUSTOM_RECOGNIZESPEECH:{
                        try {
                            // Case REQUESTCODE_EXIT_CUSTOM_RECOGNIZESPEECH, posted by onPause,
                            // only tears the recognizer down. The fragment gets no stop notice on
                            // this path.
                            if(speechRecognizer != null ) {
                                speechRecognizer.setRecognitionListener(null);
                                speechRecognizer.destroy();
                                speechRecognizer = null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    // logout
                    case 10001: {
                        singleton.logCat("msg.what == Helper.MAINHANDLERCODE_LOGOUT");
                        // Logout order matters: the stored password and cached user are cleared
                        // first, then the server logout runs, then local cookies, ids and MFNP
                        // preferences are removed, and the activity finishes. Flags are reset last
                        // so a new main activity starts with no dialog latched.
                        singleton.setPreferenceRemove("UserPwd");
                        singleton.tmpUserNo = null;
                        singleton.activity = null;
                        // The MLogout web-service call and session_finish run on a separate daemon
                        // thread to keep network work off the main thread. This case does not wait
                        // for them.
                        Thread th = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                singleton.is_pageloding_ProgressDialog = false;
                                singleton.webservice_connection(Helper.getAPP_URL() + "MLogout", null);
                                singleton.session_finish();
                            }
                        });
                        th.setDaemon(true);
                        th.start();
                        // Queues the cache clear (case 10004), which runs after this case returns,
                        // on the same handler.
                        handler.sendEmptyMessage(10004);
                        singleton.setPreferenceRemove("cookies");
                        singleton.setPreferenceRemove("UserNo");
                        singleton.setPreferenceRemove("UserId");
                        singleton.setPreferenceRemoveMFNP();
                        finish();
                        singleton.exit_app = false;
                        sessionDialogShown = false;
                        singleton.is_pageloding_ProgressDialog = true;
                        break;
                    }
                    // forced logout by administrator
                    case 10002: {
                        if (!sessionDialogShown) {
                            try {
                                sessionDialogShown = true;
                                // msg.obj carries a reason code. Five known codes each pick a
                                // message. An unrecognised code leaves the dialog with a title but
                                // no message, and a null obj throws inside the try and is only
                                // logged.
                                String get_resv = msg.obj.toString();
                                AlertDialog.Builder alert = new AlertDialog.Builder(MainFragmentActivity.this);
                                alert.setCancelable(false);
                                alert.setTitle(getResources().getString(R.string.main_session1));
                                if (get_resv.equals("DEL_MENU")) {
                                    alert.setMessage(getResources().getString(R.string.mFinity_admin_exit_DEL_MENU));
                                } else if (get_resv.equals("DEL_DEVICE")) {
                                    alert.setMessage(getResources().getString(R.string.mFinity_admin_exit_DEL_DEVICE));
                                } else if (get_resv.equals("SUS_DEVICE")) {
                                    alert.setMessage(getResources().getString(R.string.mFinity_admin_exit_SUS_DEVICE));
                                } else if (get_resv.equals("DEL_USER")) {
                                    alert.setMessage(getResources().getString(R.string.mFinity_admin_exit_DEL_USER));
                                } else if (get_resv.equals("SUS_USER")) {
                                    alert.setMessage(getResources().getString(R.string.mFinity_admin_exit_SUS_USER));
                                }

                                // Confirming clears every notification of the app and then logs
                                // out through case 10001. The dialog cannot be cancelled, so this
                                // is the only way out.
                                alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                        notificationManager.cancelAll();
                                        handler.sendEmptyMessage(10001);
                                        dialog.dismiss();
                                    }
                                });
                                alert.show();
                            } catch (Exception e) {
                                singleton.logCat("권한 및 메뉴 삭제 에러 " + e.toString());
                            }
                        }
                        break;
                    }
                    // lost device logout
                    case 10003: {
                        // Same flow as case 10002 but with a fixed lost-device message. The
                        // sessionDialogShown latch keeps a repeat message from opening a second
                        // dialog.
                        if (!sessionDialogShown) {
                            try {
                                sessionDialogShown = true;
                                AlertDialog.Builder alert = new AlertDialog.Builder(MainFragmentActivity.this);
                                alert.setCancelable(false);
                                alert.setTitle(getResources().getString(R.string.main_session1));
                                alert.setMessage(getResources().getString(R.string.mFinity_admin_exit_LOST_DEVICE));
                                alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                        notificationManager.cancelAll();
                                        handler.sendEmptyMessage(10001);
                                        dialog.dismiss();
                                    }
                                });
                                alert.show();
                            } catch (Exception e) {
                                singleton.logCat("권한 및 메뉴 삭제 에러 " + e.toString());
                            }
                        }
                        break;
                    }
                    // clear the application cache
                    case 10004: {
                        // Clears the application cache through the singleton with a null argument.
                        // System.gc() is only a request to the runtime.
                        singleton.clearApplicationCache(null);
                        System.gc();
                        break;
                    }
                    // the menu's move dialog is done with
                    case 10005:
                        // Posted by moveMenuCheck once addMenuHist succeeds, just before the menu
                        // launches, to close any move prompt still open.
                        if (moveMenuDialog != null) {
                            moveMenuDialog.dismiss();
                            moveMenuDialog = null;
                        }
                        break;
                    // native app install/update prompt
                    case 10006: {
                        AlertDialog.Builder alert = new AlertDialog.Builder(MainFragmentActivity.this);
                        try {
                            // msg.obj must be JSON holding Url, Version, State, MenuNo, MenuTitle
                            // and PackageName. A missing key throws, and the catch only logs, so
                            // no dialog appears. A State other than "install" or "update" shows
                            // the dialog with no message text. The local MenuNo and MenuTitle hide
                            // the fields of the same name.
                            JSONObject jObject = new JSONObject(msg.obj.toString());
                            alert.setTitle(getResources().getString(R.string.app_name));
                            final String Url = singleton.getUrlDecode(jObject.getString("Url"));
                            final String Version = jObject.getString("Version");
                            final String State = jObject.getString("State");
                            final String MenuNo = jObject.getString("MenuNo");
                            final String MenuTitle = jObject.getString("MenuTitle");
                            final String PackageName = jObject.getString("PackageName");
                            if (State.equals("install")) {
                                alert.setMessage(MenuTitle + " " + getResources().getString(R.string.main_menu_nativeapp1));
                            } else if (State.equals("update")) {
                                alert.setMessage(MenuTitle + " " + getResources().getString(R.string.main_menu_nativeapp2));
                            }
                            alert.setPositiveButton(getResources().getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                // Saves the package name, menu number and version in
                                                // preferences before the APK download starts, so
                                                // they are available once the download finishes.
                                                singleton.setPreference("INSTALL_NATIVE_PACKAGENAME", PackageName);
                                                singleton.setPreference("INSTALL_NATIVE_MENUNO", MenuNo);
                                                singleton.setPreference("INSTALL_NATIVE_VERSION", Version);
                                                FileDownLoadAgent downLoadAgent = new FileDownLoadAgent(MainFragmentActivity.this);
                                                downLoadAgent.delegate = MainFragmentActivity.this;
                                                JSONObject jObject1 = new JSONObject();
                                                // The single job goes in under key "0", the same
                                                // layout startWebAppDownload uses. Completion
                                                // arrives in DownLoadProcessFinish with TYPE
                                                // "APPLICATION".
                                                jObject1.putOpt(Integer.toString(0), singleton.setdownloadAgent_Param(MenuTitle, MenuNo, Url, Version, "APPLICATION", Helper.APK_DOWNLOAD_PATH));
                                                downLoadAgent.init("APPLICATION", jObject1);
                                            } catch (Exception e) {
                                                singleton.logCat("webapp파일다운로드 에러" + e.toString());
                                            }
                                        }
                                    });

                            alert.setNegativeButton(getResources().getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            try {
                                                // Cancelling sends the
                                                // "MAINHANDLERCODE_NATIVE_DOWNLOAD_CANCEL"
                                                // broadcast, and any failure to send it is ignored.
                                                sendBroadcast(new Intent("MAINHANDLERCODE_NATIVE_DOWNLOAD_CANCEL"));
                                            } catch (Exception e) {
                                            }
                                        }
                                    });
                            alert.show();
                        } catch (Exception e) {
                            singleton.logCat("mainhandlerCode_NativeDownload  error " + e.toString());
                        }
                        break;
                    }
                    // session expired
                    case 10011: {
                        if (!sessionDialogShown) {
                            try {
                                // moveMenuCheck posts this code when a server reply has V0
                                // "False". Confirming the dialog cancels every notification and
                                // logs out through case 10001.
                                sessionDialogShown = true;
                                AlertDialog.Builder alert = new AlertDialog.Builder(MainFragmentActivity.this);
                                alert.setCancelable(false);
                                alert.setTitle(getResources().getString(R.string.main_session1));
                                alert.setMessage(getResources().getString(R.string.main_session2));
                                alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                        notificationManager.cancelAll();
                                        handler.sendEmptyMessage(10001);
                                        dialog.dismiss();
                                    }
                                });
                                alert.show();
                            } catch (Exception e) {
                                singleton.logCat("세션강제종료 에러  " + e.toString());
                            }
                        }
                        break;
                    }
                    // move to the pushed menu
                    case 10008:
                        try {
                            // arg1 holds the notification id to cancel. Any failure there is
                            // ignored, so the move still goes ahead. MoveMenu is removed and the
                            // server check starts, using the MoveMenuParam that case 10007 left in
                            // place.
                            int num = (Integer) msg.arg1;
                            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            notificationManager.cancel(num);
                        } catch (Exception e) {
                        }
                        singleton.setPreferenceRemove("MoveMenu");
                        moveMenuCheck();
                        break;
                    // ask whether to move to the pushed menu
                    case 10007:
                        // Only one move prompt is kept: an earlier one is dismissed before the new
                        // one is built.
                        if (moveMenuDialog != null) {
                            moveMenuDialog.dismiss();
                            moveMenuDialog = null;
                        }
                        final int notiID = msg.arg1;
                        String message = "";
                        // msg.obj is the prompt text. A null obj throws here, and the default
                        // move-menu string is used instead.
                        try {
                            message = msg.obj.toString();
                        }catch (Exception e){
                            message = getResources().getString(R.string.mFinity_admin_move_MENU);
                        }
                        final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        // MoveMenu and MoveMenuMsg are removed now so the next onResume does not
                        // ask again. MoveMenuParam stays for case 10008 when OK is pressed and is
                        // removed when Cancel is pressed.
                        singleton.setPreferenceRemove("MoveMenu");
                        singleton.setPreferenceRemove("MoveMenuMsg");
                        AlertDialog.Builder alert = new AlertDialog.Builder(MainFragmentActivity.this);
                        alert.setCancelable(false);
                        alert.setTitle(getResources().getString(R.string.infomation));
                        alert.setMessage(message);
                        alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                notificationManager.cancel(notiID);
                                handler.sendEmptyMessage(10008);
                                dialog.dismiss();
                            }
                        });
                        alert.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                notificationManager.cancel(notiID);
                                dialog.dismiss();
                                singleton.setPreferenceRemove("MoveMenuParam");
                            }
                        });
                        // Keeps the dialog shown so cases 10005 and 10007 can dismiss it later.
                        moveMenuDialog = alert.show();
                        break;
                }
            }
        };
        // On resume, a pending push move prompts only when the MoveMenu flag is true and
        // MoveMenuParam is non-empty. The stored message goes in as obj and 0 as the notification
        // id.
        if(singleton.getPreference("MoveMenu", false) && singleton.getPreference("MoveMenuParam","").length() > 0)
            handler.sendMessage(handler.obtainMessage(10007,0,0,singleton.getPreference("MoveMenuMsg", "")));
    }

    @Override
    protected void onNewIntent(Intent intent){
        singleton.logCat("onNewIntent!!: " + intent.getAction());
        // VIEW intents are matched by the prefix of the whole URI string, and the matching branch
        // calls a JavaScript function in the static web view. A "pushAction" intent loads its
        // pushURL extra into that web view.
        if(ObjectUtil.isEmpty(intent)){
            return;
        }else{
            String action = intent.getAction();
            if("android.intent.action.VIEW".equals(action)){
                Uri uri = intent.getData();
                Log.d("================uri", uri.toString());
                if(String.valueOf(uri).startsWith("ispmobile")){
                    String result = uri.getQueryParameter("result");
                    // The "result" query parameter selects the callback: "success" runs
                    // doPostProcess, "cancel" runs doCancelProcess, and any other value, or a
                    // missing one (null), runs doNoteProcess.
                    if("success".equals(result)){
                        WebBrowser.webbrowser_webview.loadUrl("javascript:doPostProcess();");
                    }else if("cancel".equals(result)){
                        WebBrowser.webbrowser_webview.loadUrl("javascript:doCancelProcess();");
                    }else{
                        WebBrowser.webbrowser_webview.loadUrl("javascript:doNoteProcess();");
                    }
                }else if(String.valueOf(uri).startsWith("계좌이체 커스텀스키마를 넣어주세요")){

                }else if(String.valueOf(uri).startsWith("paypin")) {
                    // A "paypin" URI runs doPostProcess without reading any result parameter.
                    WebBrowser.webbrowser_webview.loadUrl("javascript:doPostProcess();");
                }else if(String.valueOf(uri).startsWith("paynow")) {
                }
            }else if("pushAction".equalsIgnoreCase(action)){
                singleton.logCat("push action!!!");
                // The push URL is loaded only when the static web view exists and is attached to a
                // window; otherwise this intent changes nothing. Any load error is logged.
                if(!ObjectUtil.isEmpty(WebBrowser.webbrowser_webview) && WebBrowser.webbrowser_webview.isAttachedToWindow()){
                    try {
                        if(!ObjectUtil.isEmpty(intent.getStringExtra("pushURL"))){
                            WebBrowser.webbrowser_webview.loadUrl(intent.getStringExtra("pushURL"));
                        }
                    }catch (Exception e){
                        singleton.elogCat(e);
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        singleton.logCat("onPause()");
        try {
            // Uses the same condition as onRestart, so recognition stopped here is started again
            // when the activity comes back.
            if(speechRecognizer != null  || singleton.getPreference("MFNP_EXECUTE_RECOGNIZESPEECH_CALLBACKFUNC",null) != null || singleton.getPreference("MFNP_EXECUTE_RECOGNIZESPEECH_USERSPECIFIC",null) != null){
                handler.sendEmptyMessage(Helper.REQUESTCODE_EXIT_CUSTOM_RECOGNIZESPEECH);
            }
        } catch (Exception e) {
            singleton.logCat("MainFragmentActivity onPause " + e.toString());
        }

        // Stops CookieSyncManager's periodic cookie sync while the activity is paused.
        CookieSyncManager.getInstance().stopSync();

    }

    @Override
    protected void onStop() {
        super.onStop();
        singleton.logCat("onStop()");
    }

    @Override
    public void permissionListenerFinish(boolean isGranted, String requestType, String grantedPermissions, String deniedPermissions) {
        // Only the "INTRO" request type is handled. A denial shows the denied permissions in a
        // toast and finishes every activity in this task's affinity.
        if (requestType.equals("INTRO")) {
            if (isGranted) {
                singleton.logCat("permissionListenerFinish()");
            } else {
                singleton.CustomToast(this,
                        "권한 획득 실패\n[" + deniedPermissions
                        + "]\n승인되지 않은 권한으로 인하여 "
                        + getResources().getString(R.string.app_name)
                        + "이 종료되었습니다.");
                ActivityCompat.finishAffinity(this);
            }
        }
    }

    //옵션메뉴
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // Consumes a long press of the search key so the default handling never sees it.
        switch (keyCode) {
            case KeyEvent.KEYCODE_SEARCH:
                return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A long-press menu key is consumed; every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (event.isLongPress()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A back key-down takes the normal path, which ends in onBackPressed. Any other key-down
        // is handed to the static web view, and its return value is the result. The activity's own
        // onKeyDown is reached only when that call throws, for example while the web view is null,
        // and the code then falls through to the super call at the end.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                return super.dispatchKeyEvent(event);
            } else {// forward other keys to the web view
                try {
                    return WebBrowser.webbrowser_webview.onKeyDown(event.getKeyCode(), event);
                } catch (Exception e) {
                }
            }
        } else if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            // Repeated-key events go to the web view with no try block. Key-up events take the
            // default dispatch.
            return WebBrowser.webbrowser_webview.onKeyMultiple(event.getKeyCode(), event.getRepeatCount(), event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        // The flag is set to false before the exit prompt, and the prompt's Cancel button sets it
        // back to true.
        singleton.is_pageloding_ProgressDialog = false;
        mFinity_exit();
    }

    public void mFinity_exit() {
        // The prompt cannot be cancelled. OK logs out through case 10001 and records APP_STATUS
        // 12; Cancel only restores the progress-dialog flag.
        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this);
        alert_confirm.setCancelable(false);
        alert_confirm.setTitle(getResources().getString(R.string.mFinity_exit_title));
        alert_confirm.setMessage(getResources().getString(R.string.mFinity_exit));
        alert_confirm.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.sendEmptyMessage(10001);
                singleton.setPreference("APP_STATUS", 12);
            }
        }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                singleton.is_pageloding_ProgressDialog = true;
            }
        }).show();
    }

    public void moveMenuCheck(){
        try {
            // The singleton alert dialog shown here is dismissed by loginErrorHandler or
            // webAppHandler. The session-expired path posts 10011 to the static handler instead.
            singleton.mSingletonAlertDialog_Show("MainFragmentActivity");
            Thread th = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // MoveMenuParam must be JSON with menuNo, pushNo and devNo. If it is
                        // missing or malformed, the outer catch posts webAppHandler 1.
                        String MoveMenuParam = singleton.getPreference("MoveMenuParam","");
                        JSONObject jObject = new JSONObject(MoveMenuParam);
                        String menuNo = jObject.getString("menuNo");
                        String pushNo = jObject.getString("pushNo");
                        String devNo = jObject.getString("devNo");

                        List<NameValuePair> data1 = new ArrayList<NameValuePair>(2);
                        data1.add(new BasicNameValuePair("cuserNo", singleton.str_replace(singleton.tmpUserNo)));
                        data1.add(new BasicNameValuePair("menuNo", singleton.str_replace(menuNo)));
                        data1.add(new BasicNameValuePair("pushNo", singleton.str_replace(pushNo)));
                        data1.add(new BasicNameValuePair("devNo", singleton.str_replace(devNo)));
                        data1.add(new BasicNameValuePair("encType", "AES256"));
                        // Runs on the worker thread, so the blocking web-service call does not
                        // hold up the UI. Every value goes through str_replace, and the list is
                        // encoded with encType AES256. A null reply posts loginErrorHandler 0.
                        String getMenuInfo = singleton.webservice_connection(Helper.getAPP_URL() + "GetExecuteMenuInfo",singleton.webservice_encodeString(data1));
                        data1.clear();
                        if (getMenuInfo != null) {
                            // Assigned on the worker thread; webAppHandler reads it after the
                            // posted message arrives on the main thread.
                            menuInfo = new JSONObject(getMenuInfo);
                            if(menuInfo.getString("V0").equals("False")){
                                handler.sendEmptyMessage(10011);
                            }else{
                                // the stored update key tells whether the web app is current
                                String getUpdateKey = singleton.getPreference(menuNo, null);
                                // The stored update key and V10 choose the path. With no stored
                                // key and V10 "A2", the zip downloads (code 2). With no stored key
                                // and another V10, or a stored key equal to V12, the launch is
                                // recorded through addMenuHist. A stored key that differs from V12
                                // downloads again. For example, stored "k1" with V12 "k2" gives
                                // code 2, and stored "k2" gives addMenuHist.
                                if(getUpdateKey != null || !menuInfo.getString("V10").equals("A2")) {
                                    if (getUpdateKey == null || getUpdateKey.equals(menuInfo.getString("V12"))) {
                                        try {
                                            List<NameValuePair> data2 = new ArrayList<NameValuePair>(2);
                                            data2.add(new BasicNameValuePair("cuser_no", singleton.str_replace(singleton.tmpUserNo)));
                                            data2.add(new BasicNameValuePair("menu_no", singleton.str_replace(menuNo)));
                                            data2.add(new BasicNameValuePair("encType", "AES256"));
                                            String getResultState = singleton.webservice_connection(Helper.getAPP_URL() + "addMenuHist",singleton.webservice_encodeString(data2));
                                            data2.clear();
                                            if (getResultState != null) {
                                                JSONObject jObject2 = new JSONObject(getResultState);
                                                if(jObject2.getString("V0").equals("False")){
                                                    handler.sendEmptyMessage(10011);
                                                }else {
                                                    // Closes the move prompt (10005), then launches
                                                    // through webAppHandler case 0 using the menuInfo
                                                    // set above.
                                                    handler.sendEmptyMessage(10005);
                                                    Message msg1 = webAppHandler.obtainMessage();
                                                    msg1.what = 0;
                                                    webAppHandler.sendMessage(msg1);
                                                }
                                            } else {
                                                loginErrorHandler.sendEmptyMessage(0);
                                            }
                                        } catch (Exception e) {
                                            singleton.logCat("메뉴리스트저장 에러");
                                            // An addMenuHist failure is reported as code 1, which
                                            // shows the login-exception toast.
                                            webAppHandler.sendEmptyMessage(1);
                                        }
                                    } else {
                                        Message msg1 = webAppHandler.obtainMessage();
                                        msg1.what = 2;
                                        webAppHandler.sendMessage(msg1);
                                    }
                                }else if (menuInfo.getString("V10").equals("A2")) {
                                    Message msg1 = webAppHandler.obtainMessage();
                                    msg1.what = 2;
                                    webAppHandler.sendMessage(msg1);
                                }
                            }
                        } else {
                            loginErrorHandler.sendEmptyMessage(0);
                        }
                    } catch (Exception e) {
                        singleton.logCat("메뉴리스트저장 에러");
                        webAppHandler.sendEmptyMessage(1);
                    }
                }
            });
            th.setDaemon(true);
            th.start();
        } catch (Exception e) {
            singleton.logCat("MainApp webappCheck error " + e.toString());
        }
    }

    @Override
    public void UpLoadProcessFinish(String result_str) {
    }

    @Override
    public void DownLoadProcessFinish(String result_str) {
        try {
            // result_str is JSON with TYPE and VALUE. For "APPLICATION", VALUE is the APK path,
            // which opens in the package installer through a FileProvider URI with read permission
            // granted. A missing VALUE throws and ends in the same failure toast.
            JSONObject jObject = new JSONObject(result_str);
            if (jObject.getString("TYPE").equals("APPLICATION")) {
                try {
                    if (jObject.getString("VALUE") != null) {
                        File file = new File(jObject.getString("VALUE"));
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri Path = singleton.getFileProviderUri(MainFragmentActivity.this, file);
                        intent.setDataAndType(Path, "application/vnd.android.package-archive");
                        singleton.getGrantUriPermission(Path, intent);
                        startActivity(intent);
                    } else {
                        singleton.CustomToast(this, getResources().getString(R.string.main_menu_app2));
                    }
                } catch (Exception e) {
                    singleton.CustomToast(this, getResources().getString(R.string.main_menu_app2));
                }
            } else if (jObject.getString("TYPE").equals("ZIP_WEBAPP")) {
                try {
                    // For "ZIP_WEBAPP", "SUCCEED" re-enters webAppHandler case 0 to launch the
                    // menu from the still-held menuInfo. Any other value, or an error, sends 1.
                    if (jObject.getString("VALUE").equals("SUCCEED")) {
                        Message msg1 = webAppHandler.obtainMessage();
                        msg1.what = 0;
                        webAppHandler.sendMessage(msg1);
                    } else {
                        Message msg1 = webAppHandler.obtainMessage();
                        msg1.what = 1;
                        webAppHandler.sendMessage(msg1);
                    }
                } catch (Exception e) {
                    Message msg1 = webAppHandler.obtainMessage();
                    msg1.what = 1;
                    webAppHandler.sendMessage(msg1);
                }
            }
        } catch (Exception e) {
            singleton.logCat("MainFragmentActivity DownLoadProcessFinish " + e.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        singleton.logCat( "????? requestCode : " + requestCode + "    resultCode : " + resultCode);
        // Every activity result is forwarded to singleton.fragment. When that is null the result
        // is dropped, and super is not called.
        if(singleton.fragment != null) {
            singleton.fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void startWebAppDownload() {
        try {
            // Reads the menu number, title, zip URL (V13) and update key (V12) from menuInfo, so
            // it must run after moveMenuCheck has filled it. Here MenuNo and MenuTitle are taken
            // without URL decoding. The update key is passed as the download's version, and the
            // download is saved under singleton.webapp_path.
            singleton.setwebapp_path();
            MenuNo = menuInfo.getString("V3");
            MenuTitle = menuInfo.getString("V9");
            String ZipWebAppURL = menuInfo.getString("V13");
            String UpdateKey = menuInfo.getString("V12");
            JSONObject jObject = new JSONObject();
            jObject.putOpt("0",singleton.setdownloadAgent_Param(MenuTitle, MenuNo, ZipWebAppURL, UpdateKey, "ZIP_WEBAPP" , singleton.webapp_path));
            FileDownLoadAgent downLoadAgent = new FileDownLoadAgent(this);
            downLoadAgent.delegate = this;
            downLoadAgent.init("ZIP_WEBAPP", jObject);
        } catch (Exception e) {
            // Any failure, such as menuInfo being null, shows a toast and starts no download.
            singleton.CustomToast(this, getResources().getString(R.string.main_menu_app5));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // moduleStop runs outside the try block, so an exception from it escapes onDestroy.
        // Failures in stopDroidX are ignored.
        singleton.moduleStop();
        try {
            singleton.logCat("Main - onDestroy");
            singleton.stopDroidX();
        }catch (Exception e){}
    }
}
