/*
 * Click handler for the numeric keypad's reset key that calls CustomNumKeypad.resetKeypad and then
 * triggers KeypadFeedback.onKeyInput.
 */
package com.zalvara.exafe.keysec.custom;

import android.view.View;

import com.zalvara.exafe.keysec.feedback.KeypadFeedback;

/**
 * 数字キーパッドのリセットのクリックリスナ。
 */
final class NumResetClickListener implements View.OnClickListener {

    private CustomNumKeypad keypad;

    /**
     * コンストラクタ。
     * 
     * @param keypad 数字キーパッド
     */
    NumResetClickListener(CustomNumKeypad keypad) {
        this.keypad = keypad;
    }

    @Override
    public final void onClick(View view) {
        keypad.resetKeypad();
        KeypadFeedback.onKeyInput();
    }
}
