package com.zalvara.exafe.common;

/**
 * AppDefence settings and the result code of the last AppDefence step.
 */
public class CommonAPIManager {
	private static String appDefenceResult = "00";

	/** Whether AppDefence shows its error alerts. */
	public static boolean getAlertMessageView() {
		return true;
	}

	/** Whether AppDefence ends the app after a failed root or hash check (it alerts instead). */
	public static boolean getAppDefenceProcessKill() {
		return false;
	}

	/** AppDefence protocol version; version 2 adds %OS% and %APPVERSION% to the 03001 request. */
	public static int getAppDefenceVersion() {
		return 1;
	}

	public static void setAppDefenceResult(String result) {
		appDefenceResult = result;
	}

	/** Result code of the last AppDefence step: 00 ok, 01-07 and 09 as set by AppDefence. */
	public static String getAppDefenceResult() {
		return appDefenceResult;
	}
}
