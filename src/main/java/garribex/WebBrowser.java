/*
 * Each bridge call runs on the UI thread and is dropped unless fromOwnPage accepts the page.
 * request stores the callback under the job's keys and hands the packed data to CheckPermission.
 * permissionListenerFinish then starts the matching activity, agent or handler message. The result
 * comes back through onResume (barcode), onActivityResult (image editor, speech), the agent
 * callbacks or at once (device info), and always ends in answer. Because the callback preferences
 * are kept per job, each job has one pending callback, and a newer call replaces it.
 */
package garribex;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import main_group.MainFragmentActivity;
import main_group.SubFragmentActivity;

import net.lanritra.korchampass.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

import teltalio.CheckPermission;
import teltalio.FileDownLoadAgent;
import teltalio.FileUpLoadAgent;
import teltalio.Helper;
import teltalio.MultiFileUploadAgent;
import teltalio.ObjectUtil;
import teltalio.PreferenceKey;
import teltalio.Response;
import teltalio.Singleton;

/**
 * The web screen that MainFragmentActivity and SubFragmentActivity add. It loads the push URL when
 * one is given, else the page URL, or the unzipped web app with its parameters when html is "down".
 * The page reaches the native pieces through the "NativeBridge" JavaScript interface: each method
 * stores the page's callback name and user value under the job's PreferenceKey names, checks the
 * permission (Helper's PERMISSION_ACTION_WEBBROWSER_* tag), starts the piece, and the piece's
 * result goes back as javascript:callback(result, userSpecific).
 */
public class WebBrowser extends Fragment implements CheckPermission.PermissionResponse, Response {

	/**
	 * Shared with other classes. onDestroyView clears it only if it still holds this fragment's
	 * view, so a newer screen's web view is left in place.
	 */
	public static WebView webbrowser_webview;

	/** Permission tag, callback pref and user pref of each job. */
	static final String[][] JOBS = {
			{Helper.PERMISSION_ACTION_WEBBROWSER_BARCODE, PreferenceKey.EXECUTE_BARCODE_CALLBACKFUNC, PreferenceKey.EXECUTE_BARCODE_USERSPECIFIC},
			{Helper.PERMISSION_ACTION_WEBBROWSER_IMAGEVIEWER, PreferenceKey.EXECUTE_IMAGEEDITOR_CALLBACKFUNC, PreferenceKey.EXECUTE_IMAGEEDITOR_USERSPECIFIC},
			{Helper.PERMISSION_ACTION_WEBBROWSER_FILEUPLOAD, PreferenceKey.EXECUTE_FILEUPLOAD_CALLBACKFUNC, PreferenceKey.EXECUTE_FILEUPLOAD_USERSPECIFIC},
			{Helper.PERMISSION_ACTION_WEBBROWSER_FILELIST, PreferenceKey.EXECUTE_FILEDOWNLOAD_CALLBACKFUNC, PreferenceKey.EXECUTE_FILEDOWNLOAD_USERSPECIFIC},
			{Helper.PERMISSION_ACTION_WEBBROWSER_SPEECH, PreferenceKey.EXECUTE_RECOGNIZESPEECH_CALLBACKFUNC, PreferenceKey.EXECUTE_RECOGNIZESPEECH_USERSPECIFIC},
			{Helper.PERMISSION_ACTION_WEBBROWSER_DVCINFO, PreferenceKey.GET_DEVICEINFO_CALLBACKFUNC, PreferenceKey.GET_DEVICEINFO_USERSPECIFIC}};

	Singleton singleton;
	WebView webView;
	CheckPermission checkPermission;
	/**
	 * Set just before the scanner starts; onResume reads it to know the scan result is for this
	 * page.
	 */
	boolean barcodeScanning = false;
	/** Hosts of the pages this screen loads itself. */
	final Set<String> ownHosts = new HashSet<String>();

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.webbrowser, container, false);
		singleton = (Singleton) getActivity().getApplication();
		checkPermission = new CheckPermission(getActivity());
		checkPermission.mPermissionDelegate = this;

		// Both the static field and the instance field point to the same view.
		webbrowser_webview = webView = (WebView) view.findViewById(R.id.webbrowser_webview);
		WebSettings settings = webbrowser_webview.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(true);
		webbrowser_webview.setWebViewClient(new WebViewClient() {
			/** A link the web view cannot load (a payment app's scheme, intent:) goes to the app that takes it. */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only web-loadable schemes stay in the view. The match ignores case, so "HTTPS:"
				// also stays.
				if (url.matches("(?i)(https?|file|javascript):.*")) return false;
				try {
					// intent: links are parsed with their extras and target; any other scheme
					// becomes a plain VIEW of the URI.
					Intent intent = url.startsWith("intent:") ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
							: new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					// With the BROWSABLE category and no component or selector, the link can only
					// open activities that accept browsable links, never a component named in the
					// URI.
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setComponent(null);
					intent.setSelector(null);
					startActivity(intent);
				} catch (Exception e) {
					singleton.logCat("WebBrowser link " + e.toString());
				}
				return true;
			}
		});
		// Each @JavascriptInterface method below is callable by any page shown. request and
		// executeNativeApp check fromOwnPage before doing anything.
		webbrowser_webview.addJavascriptInterface(this, "NativeBridge");
		CookieSyncManager.createInstance(getActivity());

		// With no arguments, an empty Bundle makes pageUrl return "".
		String page = pageUrl(singleton, getArguments() != null ? getArguments() : new Bundle());
		// The host is recorded before loading so that bridge calls from this page pass
		// fromOwnPage.
		trust(page);
		webbrowser_webview.loadUrl(page);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (webbrowser_webview == webView) webbrowser_webview = null;
	}

	private void trust(String url) {
		// file: URLs have no host, so nothing is added; the unzipped web app is accepted by its
		// path prefix instead.
		String host = url == null ? null : Uri.parse(url).getHost();
		if (host != null) ownHosts.add(host.toLowerCase());
	}

	/** True when the shown page is the unzipped web app or on a host this screen loaded itself. */
	private boolean fromOwnPage() {
		// getUrl is the page shown now, so after a link leads to another host, bridge calls are
		// ignored until a trusted page is back.
		String url = webView.getUrl();
		if (url == null) return false;
		if (url.startsWith("file://" + singleton.webapp_path)) return true;
		Uri page = Uri.parse(url);
		// The scheme must also be http or https, so the same host reached through any other scheme
		// is refused.
		return page.getHost() != null && ownHosts.contains(page.getHost().toLowerCase())
				&& ("http".equals(page.getScheme()) || "https".equals(page.getScheme()));
	}

	static String pageUrl(Singleton singleton, Bundle args) {
		if (!ObjectUtil.isEmpty(args.getString("pushURL"))) {
			return args.getString("pushURL");
		}
		String page = args.getString("PageURL", "");
		String param = ObjectUtil.isEmpty(args.getString("PageURL_param")) ? "" : args.getString("PageURL_param");
		if ("down".equals(args.getString("html"))) {
			return "file://" + singleton.webapp_path + args.getString("MenuNo") + "/" + page + param;
		}
		return page;
	}

	/**
	 * A push while the app is on top: an admin push (MSG_TYPE) goes to the main screen's handler (a sub screen
	 * closes), else the move-menu dialog when the push names a menu, else its URL.
	 */
	final BroadcastReceiver pushReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Handler handler = activityHandler();
			try {
				JSONObject push = new JSONObject(intent.getStringExtra("PUSH_DATA"));
				String type = push.optString("MSG_TYPE");
				// The whole type string must equal one of these codes.
				if (type.matches("DEL_MENU|DEL_DEVICE|SUS_DEVICE|DEL_USER|SUS_USER|LOST_DEVICE")) {
					Handler main = MainFragmentActivity.handler;
					// In a sub screen, that screen's handler is told to close first, then the main
					// handler gets the admin code.
					if (handler != main) handler.sendEmptyMessage(Helper.MAINHANDLERCODE_SUBMAIN_FINISH);
					main.sendMessage(main.obtainMessage(type.equals("LOST_DEVICE")
							? Helper.MAINHANDLERCODE_LOST_DEVICE : Helper.MAINHANDLERCODE_FUNCTION_CHANGE, type));
					return;
				}
				// While a move-menu preference is pending, the push URL is not loaded; the handler
				// shows the stored move-menu message.
				if (singleton.getPreference("MoveMenu", false) && singleton.getPreference("MoveMenuParam", "").length() > 0) {
					handler.sendMessage(handler.obtainMessage(10007, 0, 0, singleton.getPreference("MoveMenuMsg", "")));
					return;
				}
				String pushURL = push.optString("ETC1");
				if (pushURL.length() > 0) {
					// The push host is trusted before loading, so its page can use the bridge.
					trust(pushURL);
					webView.loadUrl(pushURL);
				}
			} catch (Exception e) {
				singleton.elogCat(e);
			}
		}
	};

	/** The native app download was declined: the screen's loading dialog goes. */
	final BroadcastReceiver nativeDownloadCancelReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			singleton.mSingletonAlertDialog_Dismiss(getActivity().getClass().getSimpleName());
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Registered in onResume and removed in onPause, so pushes are handled only while this
		// screen is in front.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(pushReceiver, new IntentFilter("action.push"));
		IntentFilter cancel = new IntentFilter("MAINHANDLERCODE_NATIVE_DOWNLOAD_CANCEL");
		// RECEIVER_NOT_EXPORTED exists from API 33 and keeps other apps from delivering this
		// action to the receiver.
		if (Build.VERSION.SDK_INT >= 33) {
			getActivity().registerReceiver(nativeDownloadCancelReceiver, cancel, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(nativeDownloadCancelReceiver, cancel);
		}
		// Set here rather than at creation: BarCodeReader (web view type) clears singleton.fragment and leaves its scan in
		// Helper.WEB_BARCODE_CODE.
		singleton.fragment = this;
		singleton.Custom_RecognizeSpeech_fragment = this;
		if (barcodeScanning) {
			barcodeScanning = false;
			// The shared code is read and cleared, so a later resume cannot report the same scan
			// again; an empty or null code is answered as CANCEL.
			String code = Helper.WEB_BARCODE_CODE;
			Helper.WEB_BARCODE_CODE = null;
			answer(Helper.PERMISSION_ACTION_WEBBROWSER_BARCODE, ObjectUtil.isEmpty(code) ? result("CANCEL", "") : result("SUCCEED", code));
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(pushReceiver);
		getActivity().unregisterReceiver(nativeDownloadCancelReceiver);
	}

	/** Stores the page's callback and user value, then asks for the job's permissions (answered in permissionListenerFinish). */
	void request(final String tag, final String callBackFunc, final String userSpecific, final String data, final String... permissions) {
		// Bridge methods run off the UI thread, and fromOwnPage reads the WebView, so the work is
		// posted to the UI thread.
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				if (!fromOwnPage()) return;
				// keys holds the permission tag, the callback preference and the user preference;
				// a second call for the same job overwrites the first one's callback.
				String[] keys = job(tag);
				singleton.setPreference(keys[1], callBackFunc);
				singleton.setPreference(keys[2], userSpecific == null ? "" : userSpecific);
				// data is passed back unchanged as requestData to permissionListenerFinish.
				checkPermission.checkPermission(getActivity(), tag, data, permissions);
			}
		});
	}

	/**
	 * Returns null when no row of JOBS has this tag.
	 */
	static String[] job(String tag) {
		for (String[] job : JOBS) {
			if (job[0].equals(tag)) return job;
		}
		return null;
	}

	static String[] storage() {
		// From API 33 (TIRAMISU) only the image-media permission is asked; earlier versions ask
		// for both storage permissions.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? new String[] {Manifest.permission.READ_MEDIA_IMAGES}
				: new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
	}

	static String result(String result, Object value) {
		try {
			// For example, result("CANCEL", "") gives {"RESULT":"CANCEL","VALUE":""}.
			return new JSONObject().put("RESULT", result).put("VALUE", value).toString();
		} catch (Exception e) {
			return "{}";
		}
	}

	/** Calls the job's stored page callback with the result, and forgets the callback. */
	void answer(String tag, String result) {
		String[] keys = job(tag);
		String callBackFunc = singleton.getPreference(keys[1], null);
		String userSpecific = singleton.getPreference(keys[2], "");
		// Both preferences are removed before the call, so each stored callback fires at most
		// once; a later answer for the same job finds no callback and does nothing.
		singleton.setPreferenceRemove(keys[1]);
		singleton.setPreferenceRemove(keys[2]);
		if (!ObjectUtil.isEmpty(callBackFunc)) {
			call(callBackFunc, result, userSpecific);
		}
	}

	void call(String callBackFunc, String result, String userSpecific) {
		// result goes in as a raw JS object literal, and userSpecific goes in as a quoted string.
		// For example, callback "onScan" with VALUE "123" and user value "a" gives
		// javascript:onScan({"RESULT":"SUCCEED","VALUE":"123"},"a").
		webView.loadUrl("javascript:" + callBackFunc + "(" + result + "," + JSONObject.quote(userSpecific) + ")");
	}

	/** A call the page made with data that cannot be read: the page hears FAILED at once. */
	void failed(final String callBackFunc, final String userSpecific, final Exception e) {
		// The callback is called directly, since request never ran and nothing was stored under
		// the job's keys.
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				call(callBackFunc, result("FAILED", e.toString()), userSpecific);
			}
		});
	}

	Handler activityHandler() {
		// Messages go to the hosting activity's handler: the sub screen's when hosted by
		// SubFragmentActivity, otherwise the main one.
		return getActivity() instanceof SubFragmentActivity ? SubFragmentActivity.handler : MainFragmentActivity.handler;
	}

	@JavascriptInterface
	public void executeBarcode(String callBackFunc, String userSpecific) {
		request(Helper.PERMISSION_ACTION_WEBBROWSER_BARCODE, callBackFunc, userSpecific, null, Manifest.permission.CAMERA);
	}

	@JavascriptInterface
	public void executeImageEditor(String callBackFunc, String userSpecific, String imagePath, boolean orgDelete) {
		// The path and the flag are joined by a newline; permissionListenerFinish splits them back
		// into ImagePath and OrgDelete.
		request(Helper.PERMISSION_ACTION_WEBBROWSER_IMAGEVIEWER, callBackFunc, userSpecific, imagePath + "\n" + orgDelete, storage());
	}

	/** fileList: a JSON array of file paths, each sent in its own POST. */
	@JavascriptInterface
	public void executeFileUpload(String callBackFunc, String userSpecific, String uploadURL, String fileList, boolean deleteMode) {
		try {
			JSONArray paths = new JSONArray(fileList);
			JSONObject files = new JSONObject();
			for (int i = 0; i < paths.length(); i++) {
				// Entries are keyed "0", "1", and so on; having no FileList key is how
				// permissionListenerFinish chooses FileUpLoadAgent.
				files.put(Integer.toString(i), singleton.setuploadAgent_Param(uploadURL, FileUpLoadAgent.FILE, deleteMode, paths.getString(i)));
			}
			request(Helper.PERMISSION_ACTION_WEBBROWSER_FILEUPLOAD, callBackFunc, userSpecific, files.toString(), storage());
		} catch (Exception e) {
			singleton.logCat("WebBrowser executeFileUpload " + e.toString());
			failed(callBackFunc, userSpecific, e);
		}
	}

	/** fileList: a JSON array of file paths, all sent in one POST as uploadedfile1..N. */
	@JavascriptInterface
	public void executeMultiFileUpload(String callBackFunc, String userSpecific, String uploadURL, String fileList) {
		try {
			JSONArray paths = new JSONArray(fileList);
			JSONArray files = new JSONArray();
			for (int i = 0; i < paths.length(); i++) {
				files.put(new JSONObject().put("UploadFilePath", paths.getString(i)));
			}
			// The FileList key marks a multi-file upload. Both upload calls share the FILEUPLOAD
			// job and its single stored callback.
			String data = new JSONObject().put("UploadURL", uploadURL).put("FileList", files).toString();
			request(Helper.PERMISSION_ACTION_WEBBROWSER_FILEUPLOAD, callBackFunc, userSpecific, data, storage());
		} catch (Exception e) {
			singleton.logCat("WebBrowser executeMultiFileUpload " + e.toString());
			failed(callBackFunc, userSpecific, e);
		}
	}

	/** downLoadMode: FileDownLoadAgent.FILE (saved under MenuNo) or ATTACHED_FILE; fileName "*" takes the URL's last part. */
	@JavascriptInterface
	public void executeFileDownload(String callBackFunc, String userSpecific, String url, String fileName, String downLoadMode) {
		// With no arguments or no MenuNo, an empty menu number is passed.
		String menuNo = getArguments() != null && getArguments().getString("MenuNo") != null ? getArguments().getString("MenuNo") : "";
		String data = singleton.setdownloadAgent_Param(fileName, fileName, menuNo, url, "*", downLoadMode,
				Helper.EXTERNAL_STORAGE_PATH + ".Download/").toString();
		// Downloads use the FILELIST job tag, which DownLoadProcessFinish answers.
		request(Helper.PERMISSION_ACTION_WEBBROWSER_FILELIST, callBackFunc, userSpecific, data, storage());
	}

	@JavascriptInterface
	public void executeRecognizeSpeech(String callBackFunc, String userSpecific) {
		request(Helper.PERMISSION_ACTION_WEBBROWSER_SPEECH, callBackFunc, userSpecific, null, Manifest.permission.RECORD_AUDIO);
	}

	/** appInfo: the native app's JSON (Url, Version, State install|update, MenuNo, MenuTitle, PackageName) for the install prompt. */
	@JavascriptInterface
	public void executeNativeApp(final String appInfo) {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				if (!fromOwnPage()) return;
				Handler handler = activityHandler();
				handler.sendMessage(handler.obtainMessage(Helper.MAINHANDLERCODE_NATIVE_DOWNLOAD, appInfo));
			}
		});
	}

	@JavascriptInterface
	public void getDeviceInfo(String callBackFunc, String userSpecific) {
		request(Helper.PERMISSION_ACTION_WEBBROWSER_DVCINFO, callBackFunc, userSpecific, null, Manifest.permission.READ_PHONE_STATE);
	}

	@Override
	public void permissionListenerFinish(boolean success, String requestTag, String requestData, String permissionResult) {
		if (!success) {
			// A denied permission answers FAILED, with the permission result as VALUE.
			answer(requestTag, result("FAILED", permissionResult));
			return;
		}
		try {
			Activity activity = getActivity();
			if (Helper.PERMISSION_ACTION_WEBBROWSER_BARCODE.equals(requestTag)) {
				barcodeScanning = true;
				// The previous scan is cleared before launch, so onResume reports only this scan
				// or CANCEL.
				Helper.WEB_BARCODE_CODE = null;
				startActivity(new Intent(activity, BarCodeReader.class).putExtra("WebViewType", true));
			} else if (Helper.PERMISSION_ACTION_WEBBROWSER_IMAGEVIEWER.equals(requestTag)) {
				String[] image = requestData.split("\n");
				// Started from the activity, so the result reaches the activity first, which
				// passes it to onActivityResult here.
				activity.startActivityForResult(new Intent(activity, ImageEditor.class).putExtra("ImagePath", image[0])
						.putExtra("OrgDelete", Boolean.parseBoolean(image[1])), Helper.REQUESTCODE_IMAGEEDITOR);
			} else if (Helper.PERMISSION_ACTION_WEBBROWSER_FILEUPLOAD.equals(requestTag)) {
				JSONObject files = new JSONObject(requestData);
				if (files.has("FileList")) {
					MultiFileUploadAgent agent = new MultiFileUploadAgent(activity);
					agent.delegate = this;
					agent.init(requestData, files);
				} else {
					FileUpLoadAgent agent = new FileUpLoadAgent(activity);
					agent.delegate = this;
					agent.init(FileUpLoadAgent.FILE, files);
				}
			} else if (Helper.PERMISSION_ACTION_WEBBROWSER_FILELIST.equals(requestTag)) {
				JSONObject file = new JSONObject(requestData);
				FileDownLoadAgent agent = new FileDownLoadAgent(activity);
				agent.delegate = this;
				// The single file is wrapped under key "0", and the web view's cookies for its URL
				// are passed to the agent.
				agent.init(file.getString("DownLoadMode"), new JSONObject().put("0", file), CookieManager.getInstance().getCookie(file.getString("Url")));
			} else if (Helper.PERMISSION_ACTION_WEBBROWSER_SPEECH.equals(requestTag)) {
				// The activity's handler starts the recognizer; its result comes back through
				// onActivityResult.
				activityHandler().sendEmptyMessage(Helper.REQUESTCODE_CUSTOM_RECOGNIZESPEECH);
			} else if (Helper.PERMISSION_ACTION_WEBBROWSER_DVCINFO.equals(requestTag)) {
				// Device info is answered at once with the raw device spec, not wrapped by
				// result().
				answer(requestTag, singleton.getdeviceSpec().toString());
			}
		} catch (Exception e) {
			singleton.logCat("WebBrowser permissionListenerFinish " + e.toString());
			// JSON errors or a failed activity start answer FAILED, so the page still hears back.
			answer(requestTag, result("FAILED", e.toString()));
		}
	}

	/** The activities forward their results here (image editor 26001; speech 22002 from their recognizer). */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == Helper.REQUESTCODE_IMAGEEDITOR) {
			// The editor's "msg" is passed on as the whole result; with no data or no msg the page
			// hears CANCEL.
			answer(Helper.PERMISSION_ACTION_WEBBROWSER_IMAGEVIEWER, data != null && data.getStringExtra("msg") != null
					? data.getStringExtra("msg") : result("CANCEL", ""));
		} else if (requestCode == Helper.REQUESTCODE_CUSTOM_RECOGNIZESPEECH && resultCode == Activity.RESULT_OK) {
			answer(Helper.PERMISSION_ACTION_WEBBROWSER_SPEECH,
					result("SUCCEED", new JSONArray(data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS))));
			// After answering, the activity is told to close its recognizer.
			activityHandler().sendEmptyMessage(Helper.REQUESTCODE_EXIT_CUSTOM_RECOGNIZESPEECH);
		}
	}

	@Override
	public void UpLoadProcessFinish(String result) {
		// FileUpLoadAgent and MultiFileUploadAgent both report here, through the delegate set in
		// permissionListenerFinish.
		answer(Helper.PERMISSION_ACTION_WEBBROWSER_FILEUPLOAD, result);
	}

	@Override
	public void DownLoadProcessFinish(String result) {
		answer(Helper.PERMISSION_ACTION_WEBBROWSER_FILELIST, result);
	}
}
