package com.zalvara.exafe.enc.common.license;

/**
 * Licence state of the SDK. The tree ships no licence (no key, file, expiry or module flags), so
 * there is nothing that could be verified: the licence is invalid, no keypad mode is licensed
 * (keysec flag 0) and the E2E module is not licensed. Every check that reads this state refuses.
 */
public final class LicenseManager {

	public static boolean isLicenseValid() {
		return false;
	}

	/**
	 * 0 = keypad not licensed, 1 = plain input only, 2 = up to SHA-256, 3 = E2E allowed.
	 */
	public static int getCheckKeysecFlag() {
		return 0;
	}

	public static boolean getCheckE2EFlag() {
		return false;
	}
}
