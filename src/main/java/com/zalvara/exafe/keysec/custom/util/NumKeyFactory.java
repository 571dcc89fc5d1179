/*
 * Builds a numeric custom keypad from the view, result callback and length bounds captured in the
 * constructor, calling init on it before returning it. The constructor also writes the keypad type
 * into the shared static CustomKeypadControl.mKeysecType, so creating a factory changes that
 * global value before any keypad exists.
 */
package com.zalvara.exafe.keysec.custom.util;

import android.view.View;

import com.zalvara.exafe.keysec.api.IKeyPadInputResult;
import com.zalvara.exafe.keysec.custom.CustomNumKeypad;

public class NumKeyFactory implements KeypadFactory{

	private View view;
	private int minLength = 0;
	private int maxLength = 0;
	private IKeyPadInputResult inputResult;
	
	public NumKeyFactory(int type, View v, IKeyPadInputResult result, int minlen, int maxlen) {
		CustomKeypadControl.mKeysecType = type;
		view = v;
		minLength = minlen;
		maxLength = maxlen;
		inputResult = result;
	}
	
	@Override
	public CustomKeypad_Parent createKeypad() {
		CustomKeypad_Parent numkeypad = new CustomNumKeypad(view, inputResult, minLength, maxLength);
		numkeypad.init();
		return numkeypad;
	}

}
