package com.zalvara.exafe.appdefence;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Swallows Back, so the AppDefence alert cannot be dismissed that way.
 */
final class BackKeyListener implements DialogInterface.OnKeyListener {
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_BACK;
	}
}
