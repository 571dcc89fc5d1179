/*
 * Shared contract letting keypad code treat any key as a View.
 */
package com.zalvara.exafe.keysec.keypad;

import android.view.View;

public interface KeypadItem {
	String getLabel();
	CharKey getParentKey();
	void refresh();
	void detach();
	View asView();
}
