/*
 * Fluent builder for CharKey: zero sizes and empty text and colour make the key fall back to its
 * style defaults and label. create() returns the built key as Object for callers holding only an
 * ItemBuilder.
 */
package com.zalvara.exafe.keysec.keypad;

import android.graphics.drawable.Drawable;

public final class CharKeyBuilder extends ItemBuilder<CharKeyBuilder> {
	float portraitTextSize;
	float landscapeTextSize;
	Drawable background;
	String text;
	String textColor;
	int backgroundRes;

	public CharKeyBuilder(KeyStyle _style) {
		super(_style);
		this.portraitTextSize = 0;
		this.landscapeTextSize = 0;
		this.background = null;
		this.text = "";
		this.textColor = "";
		this.backgroundRes = 0;
	}

	/**
	 * Pass both sizes; if only one is non-zero, the other orientation gets its zero value.
	 */
	public CharKeyBuilder setTextSize(float pSize, float lSize) {
		this.portraitTextSize = pSize;
		this.landscapeTextSize = lSize;
		return this;
	}

	public CharKeyBuilder setBackground(Drawable value) {
		this.background = value;
		return this;
	}

	public CharKeyBuilder setText(String value) {
		this.text = value;
		return this;
	}

	public CharKeyBuilder setTextColor(String value) {
		this.textColor = value;
		return this;
	}

	@Override
	public Object create() {
		return build();
	}
	
	public CharKey build() {
		return new CharKey(this);
	}

}
