/*
 * Plain RelativeLayout subclass that cannot be extended; its constructor is reachable only within
 * this package.
 */
package com.zalvara.exafe.keysec.keypad;

import android.content.Context;
import android.widget.RelativeLayout;

public final class BaseLayout extends RelativeLayout {
	protected BaseLayout(Context context) {
		super(context);
	}

}
