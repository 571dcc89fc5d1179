/*
 * Click handler for the numeric keypad's cancel key that abandons entry via
 * CustomNumKeypad.cancelInput, then plays KeypadFeedback.onKeyInput.
 */
package com.zalvara.exafe.keysec.custom;

import android.view.View;

import com.zalvara.exafe.keysec.feedback.KeypadFeedback;

/**
 * 数字キャンセルのクリックリスナ。
 */
final class NumCancelClickListener implements View.OnClickListener {

    private CustomNumKeypad keypad;

    /**
     * コンストラクタ。
     * 
     * @param keypad 数字キーパッド
     */
    NumCancelClickListener(CustomNumKeypad keypad) {
        this.keypad = keypad;
    }

    @Override
    public final void onClick(View view) {
        keypad.cancelInput();
        KeypadFeedback.onKeyInput();
    }
}
