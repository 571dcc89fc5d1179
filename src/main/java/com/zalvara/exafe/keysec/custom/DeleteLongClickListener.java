/*
 * Long-press handler for the character keypad that clears every entered character through
 * CustomCharKeypad.clearInput when the pressed view is an ImageKey labelled DELETE.
 */
package com.zalvara.exafe.keysec.custom;

import android.view.View;

import com.zalvara.exafe.keysec.keypad.ImageKey;

final class DeleteLongClickListener implements View.OnLongClickListener {
	private CustomCharKeypad keypad;

	/**
	 * コンストラクタ。
	 * 
	 * @param keypad
	 *            文字キーパッド
	 */
	DeleteLongClickListener(CustomCharKeypad keypad) {
		this.keypad = keypad;
	}

	@Override
	public final boolean onLongClick(View objView) {
		if (objView instanceof ImageKey) {
			ImageKey key = (ImageKey) objView;
			if ("DELETE".equals(key.getLabel())) {
				keypad.clearInput();
			}
		}

		// Returning false leaves the long press unconsumed, so Android may still deliver a normal
		// click afterwards.
		return false;
	}

}
