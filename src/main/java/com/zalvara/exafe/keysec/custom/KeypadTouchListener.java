/*
 * Handles every touch on the character keypad. ImageKey views run SHIFT, DELETE and RESET, and any
 * other view is treated as a KeypadItem running ENTER, CANCEL, SPECIAL or a character key. Actions
 * fire on ACTION_UP. For character keys, ACTION_DOWN shows the key's parent popup in the keypad's
 * touchDimFrame, and UP or CANCEL removes it. Layout changes write keypadType on the shared
 * CustomCharKeypad and call resetKeypad to rebuild it. After most events the static enterButton is
 * disabled or enabled by comparing the keypad data length with minSize.
 */
package com.zalvara.exafe.keysec.custom;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalvara.exafe.common.core.Tool_App;
import com.zalvara.exafe.config.exafeKeysecConfig;
import com.zalvara.exafe.config.exafeKeysecConfig.CharKeypadType;
import com.zalvara.exafe.enc.util.securityUtil;
import com.zalvara.exafe.keysec.keypad.CharKey;
import com.zalvara.exafe.keysec.keypad.ImageKey;
import com.zalvara.exafe.keysec.keypad.KeypadItem;
import com.zalvara.exafe.keysec.feedback.KeypadFeedback;

/**
 * 文字キーパッドのタッチリスナ。
 */
final class KeypadTouchListener implements View.OnTouchListener {

	/**
	 * The keypad whose keypadType, limits, data and touchDimFrame this listener reads and changes.
	 */
	private CustomCharKeypad keypad;

	/**
	 * コンストラクタ。
	 * 
	 * @param keypad
	 *            文字キーパッド
	 */
	KeypadTouchListener(CustomCharKeypad keypad) {
		this.keypad = keypad;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if (v instanceof ImageKey) {
			ImageKey key = (ImageKey) v;
			// SHIFT is ignored on the SPECIAL layout and returns before any enter-button update.
			if ("SHIFT".equals(key.getLabel())) {
				if (CharKeypadType.SPECIAL.equals(keypad.keypadType)) {
					return false;
				}
			}

			if ("SHIFT".equals(key.getLabel())) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// SHIFT toggles between ENG_LOWER and ENG_UPPER, and resetKeypad redraws with
					// the new type.
					if (CharKeypadType.ENG_LOWER.equals(keypad.keypadType)) {
						keypad.keypadType = CharKeypadType.ENG_UPPER;
						keypad.resetKeypad();
					} else if (CharKeypadType.ENG_UPPER
							.equals(keypad.keypadType)) {
						keypad.keypadType = CharKeypadType.ENG_LOWER;
						keypad.resetKeypad();
					}
					KeypadFeedback.onKeyInput();
				}
			} else if ("DELETE".equals(key.getLabel())) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					keypad.deleteInputChar();
					KeypadFeedback.onKeyInput();
				}
			} else if ("RESET".equals(key.getLabel())) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					keypad.resetKeypad();
					KeypadFeedback.onKeyInput();
				}
			}

			// Below minSize the enter button is disabled and the method returns early. For
			// example, minSize 4 with 3 characters never reaches the enable step at the end.
			if (keypad.getKeypadData().getLength() < keypad.minSize) {
				((CharKey) CustomCharKeypad.enterButton.asView())
						.getTextView().setTextColor(Color.parseColor(
								exafeKeysecConfig.MIDDLE_BTN_DISABLE_TITLE_COLOR));
				// Both disabled title colours go to the same text view, so the BOTTOM colour set
				// next is the one left showing.
				CustomCharKeypad.enterButton.asView().setEnabled(false);
				((CharKey) CustomCharKeypad.enterButton.asView())
						.getTextView()
						.setTextColor(
								Color.parseColor(exafeKeysecConfig.BOTTOM_CHAR_KEYPAD_ENTER_BTN_DISABLE_TITLE_COLOR));
				CustomCharKeypad.enterButton.asView().setEnabled(false);
				return false;
			}
		} else {
			// Any view that is not an ImageKey is cast here, so it must implement KeypadItem or a
			// ClassCastException is thrown.
			KeypadItem item = (KeypadItem) v;
			int action = event.getAction();
			// Read before the key is handled, so on ACTION_UP the maxSize check uses the length
			// from before this character is added.
			String data = keypad.getKeypadData().getText();
			if ("ENTER".equals(item.getLabel())) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					keypad.confirmInput();
					KeypadFeedback.onKeyInput();
				}
				return false;
			} else if ("CANCEL".equals(
					item.getLabel())) {
				// Like the other keys, CANCEL runs only on ACTION_UP.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					keypad.cancelInput();
					KeypadFeedback.onKeyInput();
				}
				return false;
			} else if ("SPECIAL".equals(
					item.getLabel())) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// SPECIAL switches to the symbol layout from either letter case and always
					// returns to ENG_LOWER.
					if (CharKeypadType.SPECIAL.equals(keypad.keypadType)) {
						keypad.keypadType = CharKeypadType.ENG_LOWER;
						keypad.resetKeypad();
					} else if (CharKeypadType.ENG_LOWER
							.equals(keypad.keypadType)
							|| CharKeypadType.ENG_UPPER
									.equals(keypad.keypadType)) {
						keypad.keypadType = CharKeypadType.SPECIAL;
						keypad.resetKeypad();
					}
					KeypadFeedback.onKeyInput();
				}
				return false;
			}
			// The popup is shown on press only while the data is shorter than maxSize.
			if (action == MotionEvent.ACTION_DOWN) {
				if (data.length() < keypad.maxSize) {

					int[] location = new int[2];
					item.asView().getLocationInWindow(location);

					int keypadW = item.asView().getWidth();
					int keypadH = item.asView().getHeight();
					// Starts the popup half a key width left of the key so the 2*keypadW-wide
					// popup is centred over it. With keypadW 100 and the key at x 300, btnX is 300
					// - 200/4 = 250.
					int btnX = location[0] - 2 * keypadW / 4;

					CharKey popupkey = item.getParentKey();
					if (popupkey != null) {
						// The popup is two key heights tall, or three in landscape, and its top
						// sits that far above the key, moved down by 15 dp. With keypadH 80, key
						// top 1000 and 15 dp = 45 px, the top is 1000 - 160 + 45 = 885.
						int rowHeight = keypadH * 2;
						if (Tool_App.isLandScape()) {
							rowHeight = keypadH * 3;
						}

						ViewGroup.MarginLayoutParams lp = new FrameLayout.LayoutParams(2 * keypadW,
								rowHeight);
						lp.setMargins(btnX, location[1] - rowHeight
								+ securityUtil.dipToPx(keypad.context, 15), 0, 0);
						keypad.touchDimFrame.addView(popupkey, lp);
					}
				}
			} else if (action == MotionEvent.ACTION_UP) {
				if (data.length() < keypad.maxSize) {
					CharKey popupkey = item.getParentKey();
					if (popupkey != null) {
						keypad.touchDimFrame.removeView(popupkey);
					}
				}
				// The character is passed on release whatever the length. addInputChar itself
				// refuses it at maxSize and reports "Input length Error" to the listener.
				String input = ((KeypadItem) v).getLabel();
				keypad.addInputChar(input);
				KeypadFeedback.onKeyInput();
			} else if (action == MotionEvent.ACTION_CANCEL) {
				CharKey popupkey = item.getParentKey();
				if (popupkey != null) {
					keypad.touchDimFrame.removeView(popupkey);
				}
			}
			if (keypad.getKeypadData().getLength() < keypad.minSize) {
				((CharKey) CustomCharKeypad.enterButton.asView())
						.getTextView().setTextColor(Color.parseColor(exafeKeysecConfig.MIDDLE_BTN_DISABLE_TITLE_COLOR));
				CustomCharKeypad.enterButton.asView().setEnabled(false);

				((CharKey) CustomCharKeypad.enterButton.asView())
						.getTextView()
						.setTextColor(
								Color.parseColor(exafeKeysecConfig.BOTTOM_CHAR_KEYPAD_ENTER_BTN_DISABLE_TITLE_COLOR));
				CustomCharKeypad.enterButton.asView().setEnabled(false);
				return false;
			}
		}

		((CharKey) CustomCharKeypad.enterButton.asView()).getTextView()
				.setTextColor(
						Color.parseColor(exafeKeysecConfig.MIDDLE_BTN_ENABLE_TITLE_COLOR));
		// Reached once the length meets minSize. The enabled colours are applied in the same order
		// as the disabled ones.
		CustomCharKeypad.enterButton.asView().setEnabled(true);

		((CharKey) CustomCharKeypad.enterButton.asView()).getTextView()
				.setTextColor(
						Color.parseColor(exafeKeysecConfig.BOTTOM_CHAR_KEYPAD_ENTER_BTN_ENABLE_TITLE_COLOR));
		CustomCharKeypad.enterButton.asView().setEnabled(true);

		// Every path returns false, so the touch is never consumed by this listener.
		return false;
	}

}
