package com.zalvara.exafe.keysec.keypad;

public abstract class ItemBuilder {
	protected KeyStyle style;
	protected String label;
	protected CharKey parent;
	public abstract Object create();
	/**
	 * Returns Object, so callers must cast before chaining subclass setters.
	 */
	public final Object setLabel(String label) {
		this.label = label;
		return this;
	}
	public final Object setParent(CharKey parent) {
		this.parent = parent;
		return this;
	}
	
	/**
	 * The label starts empty and the parent starts as null.
	 */
	protected ItemBuilder(KeyStyle _style) {
		this.style = _style;
		this.label = "";
		this.parent = null;
	}
}
