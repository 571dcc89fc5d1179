package com.zalvara.exafe.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.zalvara.exafe.common.core.JHProject_AndroidApp;
import com.zalvara.exafe.common.log.LogManager;

/**
 * Alerts and resource lookups for the SDK.
 */
public class CommonUtil {

	/**
	 * Shows an alert with an OK button on a running Activity. Without one (null or a non-Activity
	 * context) the message can only be logged.
	 */
	public static void exafeAlert(Context context, String title, String message) {
		if (context instanceof Activity && !((Activity) context).isFinishing()) {
			new AlertDialog.Builder(context).setTitle(title).setMessage(message)
					.setPositiveButton("OK", null).create().show();
		} else {
			LogManager.info(title + " : " + message);
		}
	}

	/**
	 * Drawable id of an image named like "del.png" (the ".png" is dropped), 0 if there is none.
	 */
	public static int getResImgID(String fileName) {
		Context context = JHProject_AndroidApp.getContext();
		String name = fileName.endsWith(".png") ? fileName.substring(0, fileName.length() - 4) : fileName;
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
