package com.zalvara.exafe.appdefence;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Shows the alert posted by AppDefence.postResult on the main thread; msg.obj is the message.
 */
final class MainHandler extends Handler {
	MainHandler(Looper looper) {
		super(looper);
	}

	@Override
	public void handleMessage(Message msg) {
		AppDefence.showAlertDialog(AppDefence.appContext, AppDefence.errorCode, (String) msg.obj);
	}
}
