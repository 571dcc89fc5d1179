package com.zalvara.exafe.common.core;

import android.content.Context;

import com.zalvara.exafe.common.manager.Manager_Pref;
import com.zalvara.exafe.config.exafeKeysecConfig;

/**
 * Holds the application context for the SDK's static helpers. It is not a Context itself, because
 * Tool_App declares a static getDrawable(int) that Context's instance method would clash with.
 * The app hands over its context with init before it uses any keypad or preference.
 */
public class JHProject_AndroidApp {
	private static JHProject_AndroidApp application;
	private Context appContext;

	/**
	 * Keeps the application context of the given context, so an Activity passed here is not held,
	 * then applies the stored keypad theme.
	 */
	public static void init(Context context) {
		JHProject_AndroidApp app = new JHProject_AndroidApp();
		app.appContext = context.getApplicationContext();
		application = app;
		exafeKeysecConfig.initUIType(Manager_Pref.E_Keypad_UI_Type.get());
	}

	public static JHProject_AndroidApp getApplication() {
		if (application == null) {
			throw new IllegalStateException("JHProject_AndroidApp.init(Context) has not been called");
		}
		return application;
	}

	public static Context getContext() {
		return getApplication().getAppContext();
	}

	public Context getAppContext() {
		return appContext;
	}
}
