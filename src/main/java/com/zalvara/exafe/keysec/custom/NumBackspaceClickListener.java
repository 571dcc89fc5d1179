/*
 * Click handler for the numeric keypad's backspace key that removes the last character via
 * CustomNumKeypad.deleteInputChar, then triggers KeypadFeedback.onKeyInput.
 */
package com.zalvara.exafe.keysec.custom;

import android.view.View;

import com.zalvara.exafe.keysec.feedback.KeypadFeedback;

/**
 * 数字削除のクリックリスナ。
 */
final class NumBackspaceClickListener implements View.OnClickListener {

    private CustomNumKeypad keypad;

    /**
     * コンストラクタ。
     * 
     * @param keypad 数字キーパッド
     */
    NumBackspaceClickListener(CustomNumKeypad keypad) {
        this.keypad = keypad;
    }

    @Override
    public final void onClick(View view) {
        keypad.deleteInputChar();
        KeypadFeedback.onKeyInput();
    }
}
