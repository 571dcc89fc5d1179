package com.zalvara.exafe.keysec.ui;

import java.util.TimerTask;

/**
 * <p>Title: NumKeypadHideTask</p>
 * <p>Description: 숫자 입력 키패드 입력 마스킹 처리를 처리하는 Task입니다.</p>
 * 
 */
final class NumKeypadHideTask extends TimerTask {
    
    private NumKeypad keypad;

    NumKeypadHideTask(NumKeypad keypad) {
        this.keypad = keypad;
    }

    /**
     * Runs on a timer thread, so it only posts a message, and only when the visible text does not
     * already end in "*".
     */
    public final void run() {
        if(NumKeypad.inputField.getText().toString().endsWith("*") == false) {
            keypad.inputState.sendEmptyMessage(0);
        }
    }

}
