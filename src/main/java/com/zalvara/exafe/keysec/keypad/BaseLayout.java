package com.zalvara.exafe.keysec.keypad;

import android.widget.RelativeLayout;

/**
 * A final class with a protected constructor, so only this package can create it.
 */
public final class BaseLayout extends RelativeLayout {
	protected BaseLayout() {
		super(null);
	}

}
