package garribex;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import net.lanritra.korchampass.R;

import teltalio.ObjectUtil;
import teltalio.Singleton;

/**
 * The web screen that MainFragmentActivity and SubFragmentActivity add. It loads the push URL when
 * one is given, else the page URL (with its parameters), or the unzipped web app when html is "down".
 */
public class WebBrowser extends Fragment {

	public static WebView webbrowser_webview;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.webbrowser, container, false);
		Singleton singleton = (Singleton) getActivity().getApplication();
		singleton.fragment = this;
		singleton.Custom_RecognizeSpeech_fragment = this;

		webbrowser_webview = (WebView) view.findViewById(R.id.webbrowser_webview);
		WebSettings settings = webbrowser_webview.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(true);
		webbrowser_webview.setWebViewClient(new WebViewClient());

		webbrowser_webview.loadUrl(pageUrl(singleton, getArguments() != null ? getArguments() : new Bundle()));
		return view;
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
		return page + param;
	}
}
