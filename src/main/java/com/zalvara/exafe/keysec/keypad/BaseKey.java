/*
 * Base for keypad keys: a RelativeLayout on the application context with a KeyStyle attached,
 * Custom by default.
 */
package com.zalvara.exafe.keysec.keypad;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zalvara.exafe.common.core.JHProject_AndroidApp;

public abstract class BaseKey extends RelativeLayout implements KeypadItem {
	public BaseKey() {
		this(KeyStyle.Custom ); //default 
	}
	public BaseKey(KeyStyle _style) {
		super(JHProject_AndroidApp.getContext());
		_style.attach(this);
	}
	
	/**
	 * Removes the view from its own parent, so a key calling removeView(this) takes itself out of
	 * the keypad.
	 */
	@Override
	public void removeView(View key) {
		ViewGroup parent = (ViewGroup) key.getParent();
		parent.removeView(key);
	}
}
