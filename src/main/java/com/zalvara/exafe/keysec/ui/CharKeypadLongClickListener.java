/*
 * Clears the character keypad's entry when its DELETE image key is long-pressed. It wipes both the
 * stored value (extra) and the displayed text. Other views and labels pass through untouched, and
 * the method returns false on every path, so the long click is not consumed.
 */
package com.zalvara.exafe.keysec.ui;

import android.view.View;

import com.zalvara.exafe.keysec.keypad.ImageKey;

/**
 * <p>Title: CharKeypadLongClickListener</p>
 * <p>Description: 키패드 버튼 LongClick Event Listener</p>
 *
 */
final class CharKeypadLongClickListener implements View.OnLongClickListener {

    public final boolean onLongClick(View view) {

        View currentView = view;
        boolean isLongPressed = false;

        if(currentView instanceof ImageKey) {
            ImageKey imageKey = (ImageKey) view;

            /**
             * LongPressed Event Listener에서 Delete 버튼 Event 처리
             */
            if ("DELETE".equals(imageKey.getLabel())) {
                CharKeypad.inputField.setExtra("");
                CharKeypad.inputField.setText("");
                isLongPressed = false;
            }
        }
        return isLongPressed;
    }
}
