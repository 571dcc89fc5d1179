/*
 * Drives each NativeBridge entry point of the main web screen's WebBrowser fragment the way the
 * page's script would, acts as the user and the other screens through Robolectric shadows, and
 * reads back the javascript: URL the fragment loads to answer the page. Before each test,
 * openMainWebScreen starts the local server and opens MainFragmentActivity on its index.html with
 * four permissions granted, so a test that wants the permission prompt denies one of them first.
 * Most tests follow one pattern: a call on page, then started to pick the screen it launched, then
 * callback to wait for and parse the answer. The server is stopped after every test.
 */
package garribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.test.platform.app.InstrumentationRegistry;

import com.gun0912.tedpermission.TedPermissionActivity;

import main_group.MainFragmentActivity;
import main_group.SubFragmentActivity;
import net.lanritra.korchampass.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.io.File;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import stubs.AppServer;
import stubs.LocalApp;
import teltalio.Helper;
import teltalio.Singleton;

/**
 * The page's script calling the web screen's NativeBridge, through the native pieces, to the
 * javascript: callback the page receives.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebBrowserBridgeTest {

    /**
     * Local HTTP server started for each test; pages, uploads and downloads all go through its
     * url(), and its uploads list holds each received upload body in arrival order.
     */
    AppServer server;
    Singleton app;
    ActivityController<MainFragmentActivity> main;
    /**
     * The WebBrowser fragment hosted in the main screen's container; tests call its bridge methods
     * directly, while the WebView itself is read from the static WebBrowser.webbrowser_webview.
     */
    WebBrowser page;

    @Before
    public void openMainWebScreen() throws Exception {
        app = (Singleton) RuntimeEnvironment.getApplication();
        server = LocalApp.start(app);
        // Granting these up front lets bridge calls skip the TedPermission prompt; the refusal
        // tests deny one of them again before calling.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        // setup() runs create, start and resume, so the fragment and its WebView exist when the
        // next line looks them up; PageURL points the first load at the server's index.html.
        main = Robolectric.buildActivity(MainFragmentActivity.class,
                new Intent(app, MainFragmentActivity.class).putExtra("PageURL", server.url() + "index.html")).setup();
        page = (WebBrowser) main.get().getSupportFragmentManager().findFragmentById(R.id.container_framelayout);
    }

    @After
    public void stopServer() {
        // JUnit runs this after every test, failed ones included, so the server never outlives its
        // test.
        server.stop();
    }

    String lastUrl() {
        // The WebView is taken from WebBrowser's static field on each call, not cached, so the
        // value follows whatever view that field holds at the time.
        return shadowOf(WebBrowser.webbrowser_webview).getLastLoadedUrl();
    }

    /** Waits for javascript:callback(result,"u1") and gives the result. */
    JSONObject callback(String name) throws Exception {
        // Idles until the fragment's answer has been loaded; this works only because the previous
        // callback reloaded index.html, otherwise the stale javascript: URL would satisfy the wait
        // at once.
        LocalApp.idleUntil(() -> lastUrl().startsWith("javascript:"));
        String url = lastUrl();
        // Checks both the function name and the trailing request id u1, which every bridge call in
        // these tests passes, before the string is cut.
        assertTrue(url, url.startsWith("javascript:" + name + "(") && url.endsWith(",\"u1\")"));
        // Puts a normal page back as the last loaded URL, so a later callback in the same test
        // waits for a new answer instead of rereading this one.
        WebBrowser.webbrowser_webview.loadUrl(server.url() + "index.html");
        // The JSON sits between the opening bracket and the closing ,"u1"): for onScan the prefix
        // javascript:onScan( is 6 + 12 = 18 characters and the six-character suffix is dropped,
        // leaving only the object.
        return new JSONObject(url.substring(name.length() + 12, url.length() - 6));
    }

    /** The next started activity of the given class (earlier ones are skipped). */
    Intent started(Class<?> type) {
        // Consumes the started-activity queue in order, so skipped intents are gone for later
        // calls; intents without a component, such as implicit ones, are passed over as well.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) return next;
        }
        // Reached when the queue runs dry without a match.
        throw new AssertionError("not started: " + type.getName());
    }

    /** The user refuses the permission the page's call asked for; the page hears FAILED with its name. */
    void refuse(String callback, String permission, String label) throws Exception {
        Intent ask = started(TedPermissionActivity.class);
        // The prompt must ask for exactly this one permission, as a one-element array.
        assertEquals(Arrays.asList(permission), Arrays.asList(ask.getStringArrayExtra("permissions")));
        // The permission activity is given a denied result (-1) for that permission, as the system
        // would deliver it after the user refuses.
        Robolectric.buildActivity(TedPermissionActivity.class, ask).setup().get()
                .onRequestPermissionsResult(10, new String[] {permission}, new int[] {-1});
        // A refusal answers the page with FAILED and, as VALUE, the label the app uses for that
        // permission, which each test passes in.
        JSONObject answer = callback(callback);
        assertEquals("FAILED", answer.getString("RESULT"));
        assertEquals(label, answer.getString("VALUE"));
    }

    File file(String name, String text) throws Exception {
        // Placed in the app's private files directory; an existing file of the same name is
        // overwritten.
        File file = new File(app.getFilesDir(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Runs the BarCodeReader screen to its end and returns the class name of the scanner it
     * launched. With webViewType true the reader is opened from the intent the page's call
     * started, which takes that intent off the queue; with false a fresh intent is built, as when
     * scanning happens outside any page call.
     */
    String scan(boolean webViewType, String contents) {
        Intent readerIntent = new Intent(app, BarCodeReader.class).putExtra("WebViewType", webViewType);
        if (webViewType) readerIntent = started(BarCodeReader.class);
        BarCodeReader reader = Robolectric.buildActivity(BarCodeReader.class, readerIntent).setup().get();
        // The reader starts the scanner for a result; that request is answered at once with
        // RESULT_OK and the given text as SCAN_RESULT.
        Intent capture = shadowOf(reader).getNextStartedActivityForResult().intent;
        shadowOf(reader).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", contents));
        // The reader finishes itself after it has passed the result on.
        assertTrue(reader.isFinishing());
        // The main screen is paused and resumed, as happens when the reader closes in front of it,
        // before the test looks for the page's answer.
        main.pause().resume();
        return capture.getComponent().getClassName();
    }

    @Test
    public void barcodeScanReachesThePageOrOpensTheScannedPage() throws Exception {
        page.executeBarcode("onScan", "u1");
        // The launched scanner is the journeyapps CaptureActivity, and the scanned digits come
        // back unchanged as VALUE.
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", scan(true, "8801234567890"));
        JSONObject answer = callback("onScan");
        assertEquals("SUCCEED", answer.getString("RESULT"));
        assertEquals("8801234567890", answer.getString("VALUE"));

        // An empty scan answers CANCEL.
        page.executeBarcode("onScan", "u1");
        scan(true, "");
        assertEquals("CANCEL", callback("onScan").getString("RESULT"));

        // Scanned outside the page: the code opens in a sub web screen.
        scan(false, server.url() + "index.html");
        // Here the scanned text is a URL, and it opens in a SubFragmentActivity marked with the
        // barcode-browser mode.
        Intent sub = started(SubFragmentActivity.class);
        assertEquals(Helper.WEBBROWSER_BARCODEBROWSER_MODE, sub.getStringExtra("WEBVIEW_MODE"));
        Robolectric.buildActivity(SubFragmentActivity.class, sub).setup();
        // Once the sub screen is set up, its WebView loads the scanned URL.
        assertEquals(server.url() + "index.html", lastUrl());
    }

    @Test
    public void barcodeWithTheCameraRefused() throws Exception {
        // Denying CAMERA sends the call through the permission prompt, which refuse then answers
        // with a denial.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        page.executeBarcode("onScan", "u1");
        refuse("onScan", Manifest.permission.CAMERA, "카메라");
    }

    @Test
    public void imageEditorDrawsWithTheChosenPenAndSavesThePng() throws Exception {
        // Creates the .Download directory under Helper's external storage path before the editor
        // runs.
        new File(Helper.EXTERNAL_STORAGE_PATH + ".Download").mkdirs();
        File photo = new File(app.getFilesDir(), "photo.png");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40 x 40 ARGB bitmap starts fully transparent, so any green pixel read later can come
        // only from the stroke drawn below.
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Files.write(photo.toPath(), png.toByteArray());
        // The last argument, true, goes with the check at the end that the original photo is gone
        // after saving.
        page.executeImageEditor("onEdit", "u1", photo.getPath(), true);
        // The editor is started for a result from the main activity; its intent is kept so the
        // result can be routed back to it later.
        Intent editIntent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        ImageEditor editor = Robolectric.buildActivity(ImageEditor.class, editIntent).setup().get();

        // Side menu "pen": green, size 6.
        ListView menu = editor.findViewById(R.id.sliding_list);
        // Item position 2 of the side menu opens the pen dialog, whose seek bars live in
        // editor.slideMenuAlertView.
        menu.performItemClick(menu, 2, 2);
        AlertDialog penDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) editor.slideMenuAlertView.findViewById(R.id.slide_menu_alert_contents_pen_green)).setProgress(255);
        ((SeekBar) editor.slideMenuAlertView.findViewById(R.id.slide_menu_alert_contents_pen_size)).setProgress(6);
        // Confirming the dialog applies green 255 and size 6 to the pen; the looper is then idled
        // so work posted by the dialog runs before drawing.
        penDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The drawing surface is the first child of the canvas layout.
        ImageEditorView canvas = (ImageEditorView) editor.canvasLayout.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // A horizontal stroke at y = 20 from x = 5 to x = 35 crosses (20, 20), the pixel checked
        // after saving.
        canvas.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 20, 0));
        canvas.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 35, 20, 0));
        canvas.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 35, 20, 0));

        // Save asks for confirmation; after the positive button the test idles until isFinishing
        // rather than assuming the save is done when the click returns.
        editor.findViewById(R.id.imageeditor_canvas_save).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LocalApp.idleUntil(editor::isFinishing);
        // Robolectric does not route the editor's result by itself, so its result code and intent
        // are handed to the main activity by hand.
        shadowOf(main.get()).receiveResult(editIntent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        JSONObject answer = callback("onEdit");
        assertEquals("SUCCEED", answer.getString("RESULT"));
        Bitmap saved = BitmapFactory.decodeFile(answer.getString("VALUE"));
        // The saved pixel must be exactly opaque pure green, with no blending left from the
        // transparent background.
        assertEquals(Color.GREEN, saved.getPixel(20, 20));
        assertFalse("OrgDelete", photo.exists());
    }

    @Test
    public void imageEditorWithAMissingImage() throws Exception {
        // The path names a file that does not exist in the files directory, and the last argument
        // is false.
        page.executeImageEditor("onEdit", "u1", app.getFilesDir() + "/none.png", false);
        Intent editIntent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        // Only create() runs; the result the editor has set by then is forwarded at once.
        ImageEditor editor = Robolectric.buildActivity(ImageEditor.class, editIntent).create().get();
        shadowOf(main.get()).receiveResult(editIntent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        JSONObject answer = callback("onEdit");
        assertEquals("FAILED", answer.getString("RESULT"));
        // The failure text is the app's image_editor_sliding_4 string resource.
        assertEquals(app.getString(R.string.image_editor_sliding_4), answer.getString("VALUE"));
    }

    @Test
    public void uploadsReachTheServer() throws Exception {
        File a = file("a.txt", "first file"), b = file("b.txt", "second file");
        // The file list is a JSON array of paths; the last argument, true, goes with the later
        // check that a is deleted after the upload.
        page.executeFileUpload("onUpload", "u1", server.url() + "upload", "[\"" + a + "\"]", true);
        JSONObject answer = callback("onUpload");
        assertEquals("SUCCEED", answer.getString("RESULT"));
        // A single upload also answers with TYPE FILE.
        assertEquals("FILE", answer.getString("TYPE"));
        String body = new String(server.uploads.get(0), StandardCharsets.UTF_8);
        // The multipart part is named uploadedfile, its filename is the full local path, and the
        // body holds the file's contents.
        assertTrue(body, body.contains("name=\"uploadedfile\"; filename=\"" + a + "\"") && body.contains("first file"));
        assertFalse("DeleteMode", a.exists());

        // Listing the same file twice yields two parts, numbered from 1: uploadedfile1 and
        // uploadedfile2.
        page.executeMultiFileUpload("onUpload", "u1", server.url() + "upload", "[\"" + b + "\",\"" + b + "\"]");
        assertEquals("SUCCEED", callback("onUpload").getString("RESULT"));
        // server.uploads keeps bodies in arrival order, so index 1 is this second upload.
        body = new String(server.uploads.get(1), StandardCharsets.UTF_8);
        assertTrue(body, body.contains("name=\"uploadedfile1\"") && body.contains("name=\"uploadedfile2\"")
                && body.contains("second file"));
    }

    @Test
    public void aFileListThatIsNotJsonOrNamesAMissingFileIsAnsweredFailed() throws Exception {
        // A list that is not a JSON array fails before any request reaches the server.
        page.executeMultiFileUpload("onUpload", "u1", server.url() + "upload", "none.txt");
        assertEquals("FAILED", callback("onUpload").getString("RESULT"));
        assertTrue(server.uploads.isEmpty());
        // A JSON list naming a missing file fails too, for both the multi-file and the single-file
        // call.
        page.executeMultiFileUpload("onUpload", "u1", server.url() + "upload", "[\"" + app.getFilesDir() + "/none.txt\"]");
        assertEquals("FAILED", callback("onUpload").getString("RESULT"));
        page.executeFileUpload("onUpload", "u1", server.url() + "upload", "[\"" + app.getFilesDir() + "/none.txt\"]", false);
        assertEquals("FAILED", callback("onUpload").getString("RESULT"));
    }

    @Test
    public void downloadSavesTheFileAndMissingOnesGiveNoPath() throws Exception {
        // The fourth argument is passed as "*" and the fifth comes back unchanged as TYPE.
        page.executeFileDownload("onDownload", "u1", server.url() + "index.html", "*", "ATTACHED_FILE");
        JSONObject answer = callback("onDownload");
        assertEquals("ATTACHED_FILE", answer.getString("TYPE"));
        // The file lands in the .Download folder under Helper's external storage path, with a name
        // starting from the URL's last segment.
        assertTrue(answer.getString("VALUE").startsWith(Helper.EXTERNAL_STORAGE_PATH + ".Download/index"));
        // Its contents are the served index.html, recognised by a word that page contains.
        assertTrue(new String(Files.readAllBytes(new File(answer.getString("VALUE")).toPath()), StandardCharsets.UTF_8)
                .contains("Security"));

        // A URL the server does not have still answers with TYPE, but the answer carries no VALUE
        // path.
        page.executeFileDownload("onDownload", "u1", server.url() + "missing.pdf", "*", "FILE");
        answer = callback("onDownload");
        assertEquals("FILE", answer.getString("TYPE"));
        assertFalse(answer.has("VALUE"));
    }

    @Test
    public void speechResultsReachThePageAndStopTheRecognizer() throws Exception {
        page.executeRecognizeSpeech("onSpeech", "u1");
        // The looper is idled before the latest recognizer is read, so work the call posted has
        // run.
        ShadowLooper.idleMainLooper();
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // The recognizer intent asks for the ko-KR language tag.
        assertEquals("ko-KR", shadowOf(recognizer).getLastRecognizerIntent().getStringExtra("android.speech.extra.LANGUAGE"));
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("안녕하세요", "안녕")));
        // Both candidates are delivered and come back as a JSON array in the same order.
        shadowOf(recognizer).triggerOnResults(results);
        JSONObject answer = callback("onSpeech");
        assertEquals("[\"안녕하세요\",\"안녕\"]", answer.getJSONArray("VALUE").toString());
        ShadowLooper.idleMainLooper();
        // After the answer has been sent, the recognizer is destroyed.
        assertTrue("22005", shadowOf(recognizer).isDestroyed());
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(main.get()); // no restart after the answer
        ShadowLooper.idleMainLooper();
        // The latest recognizer is still the same object, so the restart created no new one.
        assertSame(recognizer, ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    @Test
    public void speechWithTheMicrophoneRefused() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        page.executeRecognizeSpeech("onSpeech", "u1");
        // RECORD_AUDIO was denied above, so the call prompts and refuse denies it.
        refuse("onSpeech", Manifest.permission.RECORD_AUDIO, "마이크");
    }

    @Test
    public void linksToOtherAppsGoToTheSystem() {
        WebView view = WebBrowser.webbrowser_webview;
        // The client is called directly with each URL; true means the client dealt with the link
        // itself instead of letting the WebView load it.
        WebViewClient client = shadowOf(view).getWebViewClient();
        // A plain http link to the server is left to the WebView.
        assertFalse(client.shouldOverrideUrlLoading(view, server.url() + "index.html"));
        // A link with another scheme goes to the system as ACTION_VIEW, with the URL unchanged as
        // data.
        assertTrue(client.shouldOverrideUrlLoading(view, "ispmobile://TID=1"));
        Intent pay = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertEquals("ispmobile://TID=1", pay.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(view, "intent://pay#Intent;scheme=paynow;package=com.example.pay;end"));
        pay = shadowOf(app).getNextStartedActivity();
        assertEquals("com.example.pay", pay.getPackage());
        assertEquals("paynow://pay", pay.getDataString());
        // A link naming one of this app's own screens reaches no screen by name.
        assertTrue(client.shouldOverrideUrlLoading(view,
                "intent:#Intent;component=net.lanritra.korchampass/teltalio.DroidX.AlertMessageActivity;end"));
        pay = shadowOf(app).getNextStartedActivity();
        // The component given in the URL is cleared and the BROWSABLE category is present on the
        // started intent.
        assertNull(pay.getComponent());
        assertTrue(pay.hasCategory(Intent.CATEGORY_BROWSABLE));
        // No app takes it: the page stays.
        shadowOf(app).checkActivities(true);
        // The client still reports the link handled, and the WebView keeps index.html.
        assertTrue(client.shouldOverrideUrlLoading(view, "paypin://none"));
        assertEquals(server.url() + "index.html", lastUrl());
    }

    @Test
    public void deviceInfoReachesThePageUnlessRefused() throws Exception {
        // With READ_PHONE_STATE granted, the device spec is answered without a prompt.
        page.getDeviceInfo("onDevice", "u1");
        JSONObject spec = callback("onDevice");
        assertEquals("Android", spec.getString("OS_TYPE"));
        assertEquals(android.os.Build.MODEL, spec.getString("MODEL_NAME"));
        assertEquals("1.0", spec.getString("APP_VERSION"));

        // After the denial, the second call goes through the prompt instead.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        page.getDeviceInfo("onDevice", "u1");
        refuse("onDevice", Manifest.permission.READ_PHONE_STATE, "전화");
    }
}
