/*
 * Declares the contract for a factory that returns a ready CustomKeypad_Parent.
 */
package com.zalvara.exafe.keysec.custom.util;

public interface KeypadFactory {
	public CustomKeypad_Parent createKeypad();
}
