/*
 * Builder for BlankKeyView carrying only the KeyStyle passed to the key.
 */
package com.zalvara.exafe.keysec.keypad;

public final class BlankKeyBuilder {
	KeyStyle style;

	public BlankKeyBuilder() { }
	public BlankKeyBuilder(KeyStyle _style) {
		this.style = _style;
	}
	
	public BlankKeyView build() {
		return new BlankKeyView(this);
	}

}
