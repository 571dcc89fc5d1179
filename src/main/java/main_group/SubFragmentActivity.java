/*
 * Hosts a WebBrowser fragment built from the launch extras and routes results between background
 * work and the UI through Handlers. A static handler, rebuilt in each onResume, takes numeric
 * codes for speech recognition, native-app download prompts, push-driven menu moves, session
 * expiry and exit. A menu move runs moveMenuCheck on a daemon thread. That thread queries the
 * server and stores the reply in menuInfo. It then either records history through
 * moveMenu_addMenuHist and posts 0 to webLaunchHandler, or posts 2 to start a ZIP download, whose
 * DownLoadProcessFinish callback posts 0 or 1. Message 0 turns menuInfo into a bundle and starts a
 * new instance of this same activity.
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
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import garribex.WebBrowser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.lanritra.korchampass.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import teltalio.FileDownLoadAgent;
import teltalio.Helper;
import teltalio.Response;
import teltalio.Singleton;

public class SubFragmentActivity extends FragmentActivity implements Response {
    /**
     * Assigned anew in every onResume, so posts from the speech listener, background threads and
     * other classes reach whichever instance resumed last; it is null until the first onResume.
     */
    public static Handler handler;
    /**
     * Built in onCreate as a non-cancelable indeterminate spinner; being static, it is reachable
     * without a reference to this activity and is replaced by each new instance.
     */
    public static ProgressDialog pageloding_ProgressDialog;
    /**
     * Filled by webLaunchHandler case 0 from decoded menuInfo values and copied into the bundle
     * for the next instance; MenuNo and MenuTitle are also set, undecoded, by startWebAppDownload.
     */
    public String PageURL = null;
    public String PageURL_param = null;
    public String MenuNo = null;
    public String MenuTitle = null;
    /**
     * The application object cast in onCreate; nearly every method here reads or calls it, so it
     * must be set before anything else runs.
     */
    Singleton appState;
    /**
     * At most one recognizer is kept: the start case destroys any previous one first, and onError
     * and the exit case null it after destroying.
     */
    private SpeechRecognizer speechRecognizer = null;
    DialogInterface nativeDownloadDialog = null;
    /**
     * Written by the background thread in moveMenuCheck and read on the main thread by
     * webLaunchHandler case 0 and startWebAppDownload; case 0 clears it in its finally block, so a
     * later 0 without a new check fails in the catch and only logs.
     */
    JSONObject menuInfo;
    /**
     * Lets case 10011 show its session dialog once per activity instance; nothing here resets it.
     */
    boolean sessionDialogShown = false;
    /**
     * Attached to every recognizer created by the start case; it forwards outcomes to
     * appState.Custom_RecognizeSpeech_fragment through that fragment's onActivityResult.
     */
    private RecognitionListener recognitionListener = new RecognitionListener() {

        @Override
        public void onReadyForSpeech(Bundle params) {
            appState.logCat("RecognitionListener onReadyForSpeech");

        }

        @Override
        public void onBeginningOfSpeech() {
            appState.logCat("RecognitionListener onBeginningOfSpeech");
        }

        @Override
        public void onRmsChanged(float rmsdB) {
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
            appState.logCat("RecognitionListener onBufferReceived");
        }

        @Override
        public void onEndOfSpeech() {
            appState.logCat("RecognitionListener onEndOfSpeech");
        }

        @Override
        public void onError(int error) {
            // Every error tells the fragment STOP and tears the recognizer down. All codes except
            // permission and client errors then post the start code, which builds a fresh
            // recognizer and listens again, giving continuous listening. Example: ERROR_NO_MATCH
            // (7) shows a toast, stops, then restarts; ERROR_CLIENT stops only.
            appState.logCat("RecognitionListener onError " + " " + error);

            if (error == SpeechRecognizer.ERROR_NO_MATCH) {//7
                appState.CustomToast(SubFragmentActivity.this, getResources().getString(R.string.Recognition7));
            }
            appState.Custom_RecognizeSpeech_fragment.onActivityResult(Helper.REQUESTCODE_CUSTOM_RECOGNIZESPEECH, Helper.REQUESTCODE_CUSTOM_RECOGNIZESPEECH_STOP, null);
            // Detaching, destroying and nulling here means the restart case finds no old
            // recognizer to clean up.
            speechRecognizer.setRecognitionListener(null);
            speechRecognizer.destroy();
            speechRecognizer = null;
            if (error != SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS && error != SpeechRecognizer.ERROR_CLIENT) {
                handler.sendEmptyMessage(Helper.REQUESTCODE_CUSTOM_RECOGNIZESPEECH);
            }
        }

        @Override
        public void onResults(Bundle results) {
            try {
                appState.logCat("RecognitionListener onResults");
                Intent result = new Intent();
                // Results are repackaged under RecognizerIntent.EXTRA_RESULTS with RESULT_OK so
                // the fragment handles them like a system recognition reply; unlike onError, no
                // restart is posted.
                result.putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION));
                appState.Custom_RecognizeSpeech_fragment.onActivityResult(Helper.REQUESTCODE_CUSTOM_RECOGNIZESPEECH, RESULT_OK, result);
            } catch (Exception e) {
                appState.logCat("onResults " + e.toString());
            }

        }

        @Override
        public void onPartialResults(Bundle partialResults) {
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
            appState.logCat("RecognitionListener onEvent");

        }
    };
    /**
     * The menu-move dialog opened by case 10007; a new 10007 or a 10005 dismisses it first, so at
     * most one stays tracked.
     */
    DialogInterface pendingDialog = null;
    /**
     * Created without a Looper argument during construction, so it runs on the main thread while
     * the background thread posts to it. what 0 launches, 1 shows the error toast, 2 starts the
     * download. Every message first dismisses the loading dialog shown by moveMenuCheck and ends
     * by removing "MoveMenuParam", so push parameters are used once.
     */
    Handler webLaunchHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            appState.mSingletonAlertDialog_Dismiss("SubFragmentActivity");
            switch (msg.what) {
                case 0: {
                    try {
                        // A missing key makes getString throw; the catch only logs, and the
                        // finally still clears menuInfo.
                        PageURL = appState.getUrlDecode(menuInfo.getString("V6"));
                        PageURL_param = appState.getUrlDecode(menuInfo.getString("V6_1"));
                        MenuNo = appState.getUrlDecode(menuInfo.getString("V3"));
                        MenuTitle = appState.getUrlDecode(menuInfo.getString("V9"));
                        String url = "";
                        // "#" in V6_1 leaves url empty; any other value is turned into a parameter
                        // string by appState.set_parameter.
                        if (!PageURL_param.equals("#")) {
                            url = appState.set_parameter(PageURL_param);
                        }

                        Bundle webLaunch_bundle = new Bundle();
                        webLaunch_bundle.putString("Tab", "FirstTab");
                        webLaunch_bundle.putString("Zoom", menuInfo.getString("V15"));
                        webLaunch_bundle.putString("DBType", menuInfo.getString("V16"));
                         webLaunch_bundle.putBoolean("isMain",false);
                        webLaunch_bundle.putString("WEBVIEW_MODE", "WEBBROWSER_WEB_MODE");
                        webLaunch_bundle.putString("MenuTitle", MenuTitle);
                        // V10 picks the mode: A0 appends url to PageURL, so if set_parameter
                        // returned s, PageURL becomes PageURL followed by s; A2 replaces
                        // PageURL_param with s and marks "down"; A3 switches WEBVIEW_MODE to GPS;
                        // A4 marks "web"; any other value leaves "html" unset.
                        if (menuInfo.getString("V10").equals("A0")) { // 0: 웹연동메뉴만 한다.
                            PageURL = PageURL + url;
                            webLaunch_bundle.putString("html", "web");
                        } else if (menuInfo.getString("V10").equals("A2")) {//2:자동파일다운로드만 한다.
                            PageURL_param = url;
                            webLaunch_bundle.putString("html", "down");
                        } else if (menuInfo.getString("V10").equals("A3")) {//3:GPS연동
                            webLaunch_bundle.putString("html", "web");
                            webLaunch_bundle.putString("WEBVIEW_MODE", "WEBBROWSER_GPS_MODE");
                        } else if (menuInfo.getString("V10").equals("A4")) {
                            webLaunch_bundle.putString("html", "web");
                        }
                        webLaunch_bundle.putString("PageURL", PageURL);
                        webLaunch_bundle.putString("PageURL_param", PageURL_param);
                        webLaunch_bundle.putString("MenuNo", MenuNo);
                        // Opens a new instance of this activity, whose onCreate hands the bundle
                        // to a new WebBrowser; no "isActionBarMode" is put, so getBoolean gives
                        // false and that instance uses the no-action-bar theme.
                        Intent intent = new Intent(SubFragmentActivity.this, SubFragmentActivity.class);
                        intent.putExtras(webLaunch_bundle);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        startActivity(intent);

                    } catch (Exception e) {
                        appState.logCat("MainApp startWebapp error " + e.toString());
                    } finally {
                        menuInfo = null;
                    }

                }
                break;
                case 1:
                    // Reached when the ZIP download reports anything but "SUCCEED" or its result
                    // cannot be read.
                    appState.CustomToast(SubFragmentActivity.this, getResources().getString(R.string.login_exception));
                    break;
                case 2:
                    // The download is started here on the main thread; its outcome comes back
                    // through DownLoadProcessFinish, which posts 0 or 1 while menuInfo is still
                    // held.
                    startWebAppDownload();
                    break;
            }
            appState.setPreferenceRemove("MoveMenuParam");
        }
    };
    /**
     * Used by the background paths when the server returns null or parsing throws; what 0 adds a
     * toast, and every message dismisses the loading dialog.
     */
    Handler errorHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                appState.CustomToast(SubFragmentActivity.this, getResources().getString(R.string.login_exception));
            }
            appState.mSingletonAlertDialog_Dismiss("SubFragmentActivity");
        }

    };

    @Override
    public void DownLoadProcessFinish(String response) {
        try {
            JSONObject resultObject = new JSONObject(response);
            if (resultObject.getString("TYPE").equals("APPLICATION")) {
                try {
                    // getString throws for a missing key, which lands in the catch below and shows
                    // the same failure toast.
                    if (resultObject.getString("VALUE") != null) {
                        File file = new File(resultObject.getString("VALUE"));
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // A file-provider Uri plus an explicit grant lets the installer, another
                        // app, read the file.
                        Uri uri = appState.getFileProviderUri(SubFragmentActivity.this, file);
                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                        appState.getGrantUriPermission(uri, intent);
                        startActivity(intent);
                    } else {
                        appState.CustomToast(SubFragmentActivity.this, getResources().getString(R.string.main_menu_app2));
                    }
                } catch (Exception e) {
                    appState.CustomToast(SubFragmentActivity.this, getResources().getString(R.string.main_menu_app2));
                }
            } else if (resultObject.getString("TYPE").equals("ZIP_WEBAPP")) {
                try {
                    if (resultObject.getString("VALUE").equals("SUCCEED")) {//다운로드 성공
                        webLaunchHandler.sendEmptyMessage(0);
                    } else {
                        webLaunchHandler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    webLaunchHandler.sendEmptyMessage(1);
                }
            }
        } catch (Exception e) {
            appState.logCat("SubFragmentActivity DownLoadProcessFinish " + e.toString());
        }
    }

    @Override
    public void UpLoadProcessFinish(String response) {

    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return super.dispatchKeyEvent(event);
            } else {
                try {
                    if (WebBrowser.webbrowser_webview.onKeyDown(keyCode, event)) {
                        return true;
                    }
                } catch (Exception e) {
                }
            }
        } else if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            keyCode = event.getKeyCode();
            return WebBrowser.webbrowser_webview.onKeyMultiple(keyCode, event.getRepeatCount(), event);
        }
        return super.dispatchKeyEvent(event);
    }


    /**
     * Run from case 10008 on the main thread; the network work happens on a daemon thread so the
     * UI is not blocked, and results return only through handler posts.
     */
    public void moveMenuCheck() {
        try {

            appState.mSingletonAlertDialog_Show("SubFragmentActivity");
            Thread t = new Thread(new Runnable() {

                @Override
                public void run() {

                    try {

                        // If the stored value does not parse, or lacks menuNo, pushNo or devNo,
                        // the catch posts errorHandler 0, which dismisses the loading dialog.
                        JSONObject params = new JSONObject(appState.getPreference("MoveMenuParam", ""));
                        String menuNo = params.getString("menuNo");
                        String pushNo = params.getString("pushNo");
                        String devNo = params.getString("devNo");

                        // The capacity of 2 is only an initial size; the list grows to seven
                        // pairs.
                        List<NameValuePair> sendData = new ArrayList<NameValuePair>(2);
                        sendData.add(new BasicNameValuePair("cuserNo", appState.str_replace(appState.tmpUserNo)));
                        sendData.add(new BasicNameValuePair("menuNo", appState.str_replace(menuNo)));
                        sendData.add(new BasicNameValuePair("pushNo", appState.str_replace(pushNo)));
                        sendData.add(new BasicNameValuePair("devNo", appState.str_replace(devNo)));
                        sendData.add(new BasicNameValuePair("devTy", "P"));
                        sendData.add(new BasicNameValuePair("devOs", "A"));
                        sendData.add(new BasicNameValuePair("encType", "AES256"));
                        // A blocking request on this thread; a null reply means no usable response
                        // and goes to errorHandler.
                        String resultData = appState.webservice_connection(Helper.getAPP_URL() + "GetExecuteMenuInfo", appState.webservice_encodeString(sendData));
                        sendData.clear();
                        if (resultData != null) {
                            menuInfo = new JSONObject(resultData);
                            // "False" in V0 is handled as a session error: handler 10011 shows the
                            // forced-logout dialog.
                            if (menuInfo.getString("V0").equals("False")) {
                                handler.sendEmptyMessage(10011);
                            } else {
                                // The preference keyed by the menu number holds a previously saved
                                // version. It equals V12: record history, then launch. It differs:
                                // download (2). None saved: V10 "A2" downloads, and any other V10
                                // records history and launches. Example: saved "3", V12 "4" leads
                                // to message 2.
                                String savedVersion = appState.getPreference(menuNo, null);
                                if (savedVersion != null) {
                                    if (savedVersion.equals(menuInfo.getString("V12"))) {//버전이 같을경우
                                        moveMenu_addMenuHist(menuNo);
                                    } else {//버전이 다를경우
                                        // Posting hands the rest to the main thread, where
                                        // webLaunchHandler runs; menuInfo was already stored for
                                        // it.
                                        Message msg = webLaunchHandler.obtainMessage();
                                        msg.what = 2;
                                        webLaunchHandler.sendMessage(msg);
                                    }
                                } else {//저장된 버전 정보없음
                                    if (menuInfo.getString("V10").equals("A0")) {//0으로 새로 다운받지않음
                                        moveMenu_addMenuHist(menuNo);
                                    } else if (menuInfo.getString("V10").equals("A2")) {//자동파일다운로드
                                        Message msg = webLaunchHandler.obtainMessage();
                                        msg.what = 2;
                                        webLaunchHandler.sendMessage(msg);
                                    } else {
                                        moveMenu_addMenuHist(menuNo);
                                    }
                                }
                            }
                        } else {
                            errorHandler.sendEmptyMessage(0);
                        } // if resultData != null
                    } catch (Exception e) {
                        errorHandler.sendEmptyMessage(0);
                        appState.logCat("메뉴리스트저장 에러");
                    }
                }
            });
            t.setDaemon(true);
            t.start();
        } catch (Exception e) {

            appState.logCat("MainApp webappCheck error " + e.toString());
        }
    }

    /**
     * Called on moveMenuCheck's background thread. It posts to addMenuHist; on success it sends
     * 10005, dismissing any pending move dialog, then 0 to webLaunchHandler, which launches using
     * menuInfo. A session error sends 10011; a null reply or exception sends errorHandler 0.
     */
    public void moveMenu_addMenuHist(String menuNo) {
        try {

            List<NameValuePair> data = new ArrayList<NameValuePair>(2);
            data.add(new BasicNameValuePair("cuser_no", appState.str_replace(appState.tmpUserNo)));
            data.add(new BasicNameValuePair("menu_no", appState.str_replace(menuNo)));
            data.add(new BasicNameValuePair("encType", "AES256"));
            String resultData = appState.webservice_connection(Helper.getAPP_URL() + "addMenuHist", appState.webservice_encodeString(data));
            data.clear();
            if (resultData != null) {
                JSONObject responseObject = new JSONObject(resultData);
                if (responseObject.getString("V0").equals("False")) {//세션에러
                    handler.sendEmptyMessage(10011);
                } else {
                    handler.sendEmptyMessage(10005);
                    Message msg = webLaunchHandler.obtainMessage();
                    msg.what = 0;
                    webLaunchHandler.sendMessage(msg);
                }
            } else {
                errorHandler.sendEmptyMessage(0);
            }// if resultData != null
        } catch (Exception e) {
            errorHandler.sendEmptyMessage(0);
            appState.logCat("메뉴리스트저장 에러");
        }

    }

    /**
     * Runs on the main thread via webLaunchHandler case 2. setwebapp_path must run before
     * appState.webapp_path is read. A single item keyed "0" carries the title, number, V13, V12,
     * the type and the path, and this activity is set as delegate, so the outcome arrives in
     * DownLoadProcessFinish. A missing key or other failure shows the main_menu_app5 toast.
     */
    public void startWebAppDownload() {
        try {
            appState.setwebapp_path();
            MenuNo = menuInfo.getString("V3");
            MenuTitle = menuInfo.getString("V9");
            JSONObject items = new JSONObject();
            items.putOpt("0", appState.setdownloadAgent_Param(MenuTitle, MenuNo, menuInfo.getString("V13"), menuInfo.getString("V12"), "ZIP_WEBAPP", appState.webapp_path));
            FileDownLoadAgent downLoadAgent = new FileDownLoadAgent(SubFragmentActivity.this);
            downLoadAgent.delegate = SubFragmentActivity.this;
            downLoadAgent.init("ZIP_WEBAPP", items);//파일정보 전달
        } catch (Exception e1) {
            appState.CustomToast(SubFragmentActivity.this, getResources().getString(R.string.main_menu_app5));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first because every later step and callback uses appState.
        appState = ((Singleton) getApplication());
        appState.logCat("SubFragmentActivity onCreate()");
        Bundle getBundle = null;
        try {
            getBundle = getIntent().getExtras();
            // The theme is chosen from the extras before setContentView. With the action bar, its
            // color comes from appState.Navigator_bar_Color through Color.parseColor; any
            // exception, including missing extras, is only logged and leaves the theme unset.
            if(getBundle.getBoolean("isActionBarMode"))
            {
                setTheme(R.style.AppTheme);
                ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(appState.Navigator_bar_Color));
                getActionBar().setBackgroundDrawable(colorDrawable);
            }else
            {
                setTheme(R.style.AppTheme_NoActionBar);
            }
        } catch (Exception err) {
            appState.logCat("NoTabBaseFragment error " + err.toString());
        }
        setContentView(R.layout.subfragmentactivity);
        // Rebuilt for each new instance and bound to this activity as its context.
        pageloding_ProgressDialog = new ProgressDialog(SubFragmentActivity.this);
        pageloding_ProgressDialog.setTitle("Loading.....");
        pageloding_ProgressDialog.setMessage("Please Wait....");
        pageloding_ProgressDialog.setIndeterminate(true);
        pageloding_ProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pageloding_ProgressDialog.setCancelable(false);

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.subfragmentactivity);
        // On re-creation the fragment manager restores the existing fragment, so only a first
        // creation adds a WebBrowser with the launch extras as arguments.
        if (fragment == null) {// 프레그먼트가 붙어있지 아니다면
            fragment = new WebBrowser();
            getBundle.putBoolean("isActionBarMode",getIntent().getExtras().getBoolean("isActionBarMode"));
            fragment.setArguments(getBundle);
            fm.beginTransaction().add(R.id.subfragmentactivity, fragment).commit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Long-pressing MENU is consumed so nothing else acts on it.
        if ((keyCode == KeyEvent.KEYCODE_MENU) && event.isLongPress()) {
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {

        // Long-pressing SEARCH is likewise consumed.
        if ((keyCode == KeyEvent.KEYCODE_SEARCH)) {

            return true;
        }

        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // exit_app is set by the logout case 10001, so every instance of this activity finishes
        // itself when it is next restarted.
        if (appState.exit_app)
        {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The user fields are reloaded from preferences if either is missing, because the menu
        // requests send tmpUserNo.
        if (appState.tmpUserNo == null || appState.tmpUserId == null) {
            appState.getPreference();
        }
        // Replaced on every resume so the static handler always points at the most recently
        // resumed instance.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {

                    // Also the code onError posts to restart listening. It asks for ko-KR
                    // free-form recognition with partial results and AMR audio, destroys any prior
                    // recognizer, starts a new one, then tells the fragment START.
                    case Helper.REQUESTCODE_CUSTOM_RECOGNIZESPEECH: {
                        try {
                            Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                            i.putExtra("android.speech.extra.GET_AUDIO_FORMAT", "audio/AMR");
                            i.putExtra("android.speech.extra.GET_AUDIO", true);
                            i.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getPackageName());
                            i.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ko-KR");
                            i.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
                            i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                            if (speechRecognizer != null) {
                                speechRecognizer.setRecognitionListener(null);
                                speechRecognizer.destroy();
                                speechRecognizer = null;
                            }
                            speechRecognizer = SpeechRecognizer
                                    .createSpeechRecognizer(SubFragmentActivity.this);
                            speechRecognizer.setRecognitionListener(recognitionListener);
                            speechRecognizer.startListening(i);
                            appState.Custom_RecognizeSpeech_fragment.onActivityResult(
                                    Helper.REQUESTCODE_CUSTOM_RECOGNIZESPEECH, Helper.REQUESTCODE_CUSTOM_RECOGNIZESPEECH_START, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                    // msg.obj must be a JSON string with Url, Version, State, MenuNo, MenuTitle
                    // and PackageName. State "install" or "update" picks the message; other states
                    // leave it empty. OK stores the package, menu and version preferences and
                    // downloads the APK to Helper.APK_DOWNLOAD_PATH, and completion opens the
                    // installer via DownLoadProcessFinish. Cancel sends the cancel broadcast.
                    case 10006: {
                        AlertDialog.Builder a_builder = new AlertDialog.Builder(SubFragmentActivity.this);
                                 /* [D] 네이티브 다운로드  */
                        try {
                            JSONObject parobj = new JSONObject(msg.obj.toString());
                            a_builder.setTitle(getResources().getString(R.string.app_name));
                            final String nativeUrl = appState.getUrlDecode(parobj.getString("Url"));
                            final String nativeVersion = parobj.getString("Version");
                            String nativeState = parobj.getString("State");
                            final String menuNo = parobj.getString("MenuNo");
                            final String menuTitle = parobj.getString("MenuTitle");
                            final String packagename = parobj.getString("PackageName");
                            if (nativeState.equals("install"))//신규 네이티브 패키지
                            {
                                a_builder.setMessage(menuTitle + " " + getResources().getString(R.string.main_menu_nativeapp1));
                            } else if (nativeState.equals("update")) {//다운로드된 정보와 버전정보가 달라졌을경우
                                a_builder.setMessage(menuTitle + " " + getResources().getString(R.string.main_menu_nativeapp2));
                            }
                            a_builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    try {

                                        appState.setPreference("INSTALL_NATIVE_PACKAGENAME", packagename);
                                        appState.setPreference("INSTALL_NATIVE_MENUNO", menuNo);
                                        appState.setPreference("INSTALL_NATIVE_VERSION", nativeVersion);

                                        FileDownLoadAgent downLoadAgent = new FileDownLoadAgent(SubFragmentActivity.this);
                                        downLoadAgent.delegate = SubFragmentActivity.this;
                                        JSONObject items = new JSONObject();
                                        items.putOpt(Integer.toString(0), appState.setdownloadAgent_Param(menuTitle, menuNo, nativeUrl, nativeVersion, "APPLICATION", Helper.APK_DOWNLOAD_PATH));
                                        downLoadAgent.init("APPLICATION", items);
                                    } catch (Exception e) {
                                        appState.logCat("webapp파일다운로드 에러" + e.toString());
                                    }
                                }
                            });
                            a_builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    arg0.dismiss();
                                    try {
                                        Intent downIntent = new Intent("MAINHANDLERCODE_NATIVE_DOWNLOAD_CANCEL");
                                        sendBroadcast(downIntent);
                                    } catch (Exception e) {
                                    }

                                }
                            });
                            a_builder.show();
                        } catch (Exception cathError) {
                            appState.logCat("mainhandlerCode_NativeDownload  error " + cathError.toString());
                        }
                    }
                    break;

                    case 10011: {
                        try {

                            // The flag is set before the dialog is built, so repeated 10011 posts,
                            // from moveMenuCheck or moveMenu_addMenuHist, open only one dialog.
                            if (!sessionDialogShown) {
                                sessionDialogShown = true;
                                AlertDialog.Builder dialog_session_builder = new AlertDialog.Builder(SubFragmentActivity.this);
                                dialog_session_builder.setCancelable(false);
                                dialog_session_builder.setTitle(getResources().getString(R.string.main_session1));
                                dialog_session_builder.setMessage(getResources().getString(R.string.main_session2));
                                dialog_session_builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        // OK clears all notifications, then posts 10001, which
                                        // sets exit_app and finishes this instance.
                                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                        notificationManager.cancelAll();
                                        handler.sendEmptyMessage(10001);
                                        arg0.dismiss();
                                    }
                                });
                                dialog_session_builder.show();
                            }

                        } catch (Exception cathError) {
                            appState.logCat("세션강제종료 에러  " + cathError.toString());
                        }

                    }
                    break;

                    case 10008: {
                        try {
                            // arg1 carries the id of the notification that triggered the move;
                            // failure to cancel it does not stop the move.
                            int notificationId = msg.arg1;
                            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
                        } catch (Exception e) {
                        }
                        // "MoveMenu" is removed, but "MoveMenuParam" stays, because moveMenuCheck
                        // reads it next.
                        appState.setPreferenceRemove("MoveMenu");
                        moveMenuCheck();
                    }
                    break;

                    // A push move request: arg1 is the notification id and obj the text to show.
                    // OK cancels the notification and posts 10008 to run the move; Cancel cancels
                    // it and drops "MoveMenuParam". The dialog stays in pendingDialog until 10005
                    // or the next 10007.
                    case 10007: {
                        if (pendingDialog != null) {
                            pendingDialog.dismiss();
                            pendingDialog = null;
                        }
                        final int notificationId = msg.arg1;
                        String moveMessage;
                        try {
                            // A null obj makes toString throw, so the default move message string
                            // is used instead.
                            moveMessage = msg.obj.toString();
                        } catch (Exception e) {
                            moveMessage = getResources().getString(R.string.mFinity_admin_move_MENU);
                        }
                        final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        appState.setPreferenceRemove("MoveMenu");
                        appState.setPreferenceRemove("MoveMenuMsg");
                        AlertDialog.Builder move_builder = new AlertDialog.Builder(SubFragmentActivity.this);
                        move_builder.setCancelable(false);
                        move_builder.setTitle(getResources().getString(R.string.infomation));
                        move_builder.setMessage(moveMessage);
                        move_builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                notificationManager.cancel(notificationId);
                                handler.sendEmptyMessage(10008);
                                arg0.dismiss();
                            }
                        });
                        move_builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                notificationManager.cancel(notificationId);
                                arg0.dismiss();
                                appState.setPreferenceRemove("MoveMenuParam");
                            }
                        });
                        pendingDialog = move_builder.show();
                    }
                    break;

                    case Helper.REQUESTCODE_EXIT_CUSTOM_RECOGNIZESPEECH: {
                        try {
                            // If no recognizer exists, the call throws and the stack trace is
                            // printed without further effect.
                            speechRecognizer.setRecognitionListener(null);
                            speechRecognizer.destroy();
                            speechRecognizer = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                    case 10005: {
                        // Posted by moveMenu_addMenuHist just before the launch message, closing
                        // any move dialog still tracked.
                        if (pendingDialog != null) {
                            pendingDialog.dismiss();
                            pendingDialog = null;
                        }
                    }
                    break;

                    // logout: Main logs out when it comes back (onRestart)
                    case 10001: {
                        // The flag makes every other instance finish in onRestart, unwinding the
                        // stack as each returns to the foreground.
                        appState.exit_app = true;
                        exit();
                    }
                    break;

                    case 19999: {
                        // Finishes only this instance; exit_app is not set, so others remain.
                        exit();
                    }
                    break;
                }
            }
        };
    }

    public void exit() {
        // Only finishes this instance; BACK, 10001 and 19999 all end here.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, whatever its request code, is handed to appState.fragment.
        appState.fragment.onActivityResult(requestCode, resultCode, data);


    }

    @Override
    public void onBackPressed() {
        // BACK always closes this instance rather than letting the web view go back, since
        // dispatchKeyEvent passes BACK straight to the default handling.
        exit();
    }
}
