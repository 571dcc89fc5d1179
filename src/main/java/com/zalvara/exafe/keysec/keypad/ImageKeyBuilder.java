/*
 * Builder for ImageKey that adds only the image name; it defaults to empty, so the key shows no
 * image unless the name is set.
 */
package com.zalvara.exafe.keysec.keypad;

public final class ImageKeyBuilder extends ItemBuilder<ImageKeyBuilder> {
	String imageName = "";
	public ImageKeyBuilder(KeyStyle _style) {
		super(_style);
	}

	public ImageKeyBuilder setImageName(String value) {
		this.imageName = value;
		return this;
	}

	@Override
	public Object create() {
		return build();
	}

	public ImageKey build() {
		return new ImageKey(this);
	}
}
