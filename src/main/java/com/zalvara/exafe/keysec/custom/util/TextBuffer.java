/*
 * Collects appended strings in one StringBuilder; getText and getLength each turn the whole buffer
 * into a new String.
 */
package com.zalvara.exafe.keysec.custom.util;

public final class TextBuffer {
	private StringBuilder buffer = new StringBuilder("");

	public final String getText() {
		return this.buffer.toString();
	}

	public final void append(String value) {
		this.buffer.append(value);
	}

	public final int getLength() {
		String text = this.buffer.toString();
		return text.length();
	}
}
