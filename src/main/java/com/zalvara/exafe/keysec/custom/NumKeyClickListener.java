/*
 * Click handler for numeric digit keys that forwards the key's label to
 * CustomNumKeypad.addInputChar and then plays key feedback.
 */
package com.zalvara.exafe.keysec.custom;

import android.view.View;

import com.zalvara.exafe.keysec.feedback.KeypadFeedback;
import com.zalvara.exafe.keysec.keypad.KeypadItem;

/**
 * 数字キーのクリックリスナ。
 */
final class NumKeyClickListener implements View.OnClickListener {

    private CustomNumKeypad keypad;

    /**
     * コンストラクタ。
     * 
     * @param keypad 数字キーパッド
     */
    NumKeyClickListener(CustomNumKeypad keypad) {
        this.keypad = keypad;
    }

    @Override
    public final void onClick(View view) {
        // The label is the character entered, and any clicked view that is not a KeypadItem fails
        // this cast.
        String input = ((KeypadItem) view).getLabel();
        keypad.addInputChar(input);
        KeypadFeedback.onKeyInput();
    }

}
