package com.zalvara.exafe.keysec.ui;

import java.util.TimerTask;

/**
 * <p>Title: CharKeypadHideTask</p>
 * <p>Description: 문자 입력 키패드 입력 마스킹 처리를 처리하는 Task입니다.</p>
 * 
 */
final class CharKeypadHideTask extends TimerTask {

    private CharKeypad keypad;

    CharKeypadHideTask(CharKeypad keypad) {
        this.keypad = keypad;
    }

    /**
     * Runs on a timer thread, so it only posts a message, and only when the visible text does not
     * already end in "*".
     */
    public final void run() {
        if(CharKeypad.inputField.getText().toString().endsWith("*") == false) {
            keypad.stateHolder.sendEmptyMessage(0);
        }
    }
}
