package com.zalvara.exafe.appdefence;

import android.content.DialogInterface;

/**
 * OK button of the AppDefence alert.
 */
final class DismissListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
