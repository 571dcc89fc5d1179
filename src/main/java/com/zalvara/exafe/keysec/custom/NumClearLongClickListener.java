/*
 * Long-press handler for the numeric keypad that wipes all entered characters through
 * CustomNumKeypad.clearInput and plays key feedback.
 */
package com.zalvara.exafe.keysec.custom;

import android.view.View;

import com.zalvara.exafe.keysec.feedback.KeypadFeedback;

/**
 * 数字クリアのロングクリックリスナ。
 */
final class NumClearLongClickListener implements View.OnLongClickListener {

    private CustomNumKeypad keypad;

    /**
     * コンストラクタ。
     * 
     * @param keypad 数字キーパッド
     */
    NumClearLongClickListener(CustomNumKeypad keypad) {
        this.keypad = keypad;
    }

    @Override
    public final boolean onLongClick(View view) {
        keypad.clearInput();
        KeypadFeedback.onKeyInput();
        // False leaves the long press unconsumed, so a click may still follow.
        return false;
    }

}
