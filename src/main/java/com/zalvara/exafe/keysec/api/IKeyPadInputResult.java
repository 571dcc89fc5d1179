package com.zalvara.exafe.keysec.api;

/**
 * Callback of the custom keypads. result is "*" for an added character, "" for a delete or clear,
 * "Input length Error", "CANCEL" or "OK"; inputLength is the current number of characters.
 */
public interface IKeyPadInputResult {
	void onKeyPadInputResult(String result, int inputLength);
}
