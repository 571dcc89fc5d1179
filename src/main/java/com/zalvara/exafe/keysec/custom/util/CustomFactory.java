/*
 * Static helper that returns the keypad the given KeypadFactory creates.
 */
package com.zalvara.exafe.keysec.custom.util;

public class CustomFactory {

	public static CustomKeypad_Parent getProduct(KeypadFactory factory) {
		return factory.createKeypad();
	}
}
