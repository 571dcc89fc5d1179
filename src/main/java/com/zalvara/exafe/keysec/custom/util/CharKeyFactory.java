/*
 * Factory that builds a CustomCharKeypad from the keypad area view, result listener and length
 * limits, then initialises it. The constructor also stores the keysec type in the static
 * CustomKeypadControl.mKeysecType, which CustomKeypad_Parent and CustomKeypadControl read.
 */
package com.zalvara.exafe.keysec.custom.util;

import android.view.View;

import com.zalvara.exafe.keysec.api.IKeyPadInputResult;
import com.zalvara.exafe.keysec.custom.CustomCharKeypad;

/**
 * 文字キーパッド作成ファクトリ。
 */
public class CharKeyFactory implements KeypadFactory {

	private View view;
	private IKeyPadInputResult inputResult;
	private int minSize;
	private int maxSize;

	/**
	 * コンストラクタ。
	 * @param keysecType キーパッドタイプ
	 * @param view キーパッド領域
	 * @param inputResult 結果リスナ
	 * @param minSize 最小数値
	 * @param maxSize 最大数値 
	 */
	public CharKeyFactory(int keysecType, View view,
			IKeyPadInputResult inputResult, int minSize, int maxSize) {
		// Written at construction rather than in createKeypad, so the process-wide type changes as
		// soon as a factory is created.
		CustomKeypadControl.mKeysecType = keysecType;
		this.view = view;
		this.minSize = minSize;
		this.maxSize = maxSize;
		this.inputResult = inputResult;
	}

	@Override
	public CustomKeypad_Parent createKeypad() {
		CustomKeypad_Parent pad = new CustomCharKeypad(view, inputResult,
				minSize, maxSize);
		// init calls initConfig again after the subclass constructor has finished. The earlier
		// call inside the CustomKeypad_Parent constructor runs before subclass fields are
		// assigned.
		pad.init();
		return pad;
	}
}
