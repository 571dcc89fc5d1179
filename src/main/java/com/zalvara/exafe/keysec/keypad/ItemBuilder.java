package com.zalvara.exafe.keysec.keypad;

public abstract class ItemBuilder<B extends ItemBuilder<B>> {
	protected KeyStyle style;
	protected String label;
	protected CharKey parent;
	public abstract Object create();
	/**
	 * Returns the builder's own type, so subclass setters can be chained.
	 */
	public final B setLabel(String label) {
		this.label = label;
		return (B) this;
	}
	public final B setParent(CharKey parent) {
		this.parent = parent;
		return (B) this;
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
