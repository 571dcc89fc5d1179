/*
 * Builder for PairKey: setLabel() gives the top text and setBottomText() the bottom one, which
 * defaults to empty.
 */
package com.zalvara.exafe.keysec.keypad;

public final class PairKeyBuilder extends ItemBuilder<PairKeyBuilder> {
	String bottomText = "";

	public PairKeyBuilder(KeyStyle _style) {
		super(_style);
	}

	@Override
	public Object create() {
		return build();
	}

	public PairKey build() {
		return new PairKey(this);
	}

	public PairKeyBuilder setBottomText(String bottomText) {
		this.bottomText = bottomText;
		return this;
	}

}
