package com.zalvara.exafe.keysec.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.zalvara.exafe.enc.util.securityUtil;

/**
 * TextView that can show an icon beside its text.
 */
public class IconTextView extends TextView {

	public IconTextView(Context context) {
		super(context);
	}

	/**
	 * Plain look for keypad labels and titles: no background, no padding, default typeface.
	 */
	public void initStyle() {
		setBackgroundColor(Color.TRANSPARENT);
		setPadding(0, 0, 0, 0);
		setTypeface(Typeface.DEFAULT);
	}

	/**
	 * Draws the icon at its own size on the given side, paddingDp away from the text.
	 */
	public void setIcon(IconAlign align, Drawable icon, int paddingDp) {
		if (align == IconAlign.Left) {
			setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
		}
		setCompoundDrawablePadding(securityUtil.dipToPx(getContext(), paddingDp));
	}
}
