/*
 * Click handler for the numeric keypad's OK key that submits entry through
 * CustomNumKeypad.confirmInput, then triggers KeypadFeedback.onKeyInput.
 */
package com.zalvara.exafe.keysec.custom;

import android.view.View;

import com.zalvara.exafe.keysec.feedback.KeypadFeedback;

/**
 * 数字パッドOKのクリックリスナ。
 */
final class NumEnterClickListener implements View.OnClickListener {

    private CustomNumKeypad keypad;

    /**
     * コンストラクタ。
     * 
     * @param keypad 数字キーパッド
     */
    NumEnterClickListener(CustomNumKeypad keypad) {
        this.keypad = keypad;
    }

    @Override
    public final void onClick(View view) {
        keypad.confirmInput();
        KeypadFeedback.onKeyInput();
    }

}
