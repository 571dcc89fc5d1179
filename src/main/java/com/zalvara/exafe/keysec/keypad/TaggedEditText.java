/*
 * EditText that carries one extra string tag alongside its text; the tag starts as an empty string
 * until setExtra is called.
 */
package com.zalvara.exafe.keysec.keypad;

import android.content.Context;
import android.widget.EditText;

public final class TaggedEditText extends EditText {
	private String extra;
	
	public void setExtra(String e) { this.extra = e; }
	public String getExtra() { return this.extra; }
	
	public TaggedEditText(Context context) {
		super(context);
		this.extra = "";
	}

}
