package com.zalvara.exafe.appdefence;

import java.util.TimerTask;

/**
 * Ends the app when the AppDefence exit timer fires.
 */
final class ExitTask extends TimerTask {
	@Override
	public void run() {
		AppDefence.exitApplication();
	}
}
