/*
 * Long-pressing the number keypad's DELETE image key empties both the stored value and the
 * displayed field. Every path returns false, so this listener never consumes the long click.
 */
package com.zalvara.exafe.keysec.ui;

import android.view.View;

import com.zalvara.exafe.keysec.keypad.ImageKey;

/**
 * <p>Title: NumKeypadLongClickListener</p>
 * <p>Description: 키패드 버튼 LongClick Event Listener</p>
 * 
 */
final class NumKeypadLongClickListener implements View.OnLongClickListener {

    public final boolean onLongClick(View view) {

        if(view instanceof ImageKey) {
            ImageKey imageKey = (ImageKey) view;

            if ("DELETE".equals(imageKey.getLabel())) {
                NumKeypad.inputField.setExtra("");
                NumKeypad.inputField.setText("");
                return false;
            }
        }
        return false;
    }
}
