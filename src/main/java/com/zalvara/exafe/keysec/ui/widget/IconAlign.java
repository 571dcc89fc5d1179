package com.zalvara.exafe.keysec.ui.widget;

/**
 * Side of an IconTextView on which its icon is drawn.
 */
public enum IconAlign {
	Left
}
