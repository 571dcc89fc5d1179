package com.zalvara.exafe.keysec.keypad;

import com.zalvara.exafe.common.core.Tool_App;

/**
 * Background of each kind of key. Custom keys get theirs from the builder.
 */
public enum KeyStyle {
	Custom(null, null),
	Popup("#FFFFFF", null),
	Top("#FFFFFF", "#D6D6D6"),
	Top_Blank("#F2F2F2", null),
	MidChar("#FFFFFF", "#D6D6D6"),
	Mid_Blank("#F2F2F2", null),
	Bot_Option("#D9D9D9", "#BDBDBD"),
	Num_Char("#FFFFFF", "#D6D6D6"),
	Num_Blank("#F2F2F2", null),
	Num_Option("#D9D9D9", "#BDBDBD");

	private final String fillColor;
	private final String pressedColor;

	KeyStyle(String fillColor, String pressedColor) {
		this.fillColor = fillColor;
		this.pressedColor = pressedColor;
	}

	/**
	 * Rounded background; keys that react to touch also get a pressed colour, and the popup
	 * preview gets a grey border.
	 */
	public void attach(BaseKey key) {
		if (fillColor == null) {
			return;
		}
		if (this == Popup) {
			Tool_App.setBackgroundDrawable(key, Tool_App.keypadDrawable(6, fillColor, "#9A9A9A"));
		} else if (pressedColor == null) {
			Tool_App.setBackgroundDrawable(key, Tool_App.keypadDrawable(4, fillColor));
		} else {
			Tool_App.setBackgroundDrawable(key, Tool_App.keypadBtnDrawable(4, fillColor, pressedColor));
		}
	}
}
