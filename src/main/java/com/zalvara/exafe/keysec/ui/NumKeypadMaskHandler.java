/*
 * Rewrites the number keypad's visible field as a mask built only from the stored value's length.
 * Whatever the message holds, the same refresh runs.
 */
package com.zalvara.exafe.keysec.ui;

import android.os.Handler;
import android.os.Message;

import com.zalvara.exafe.enc.util.securityUtil;

/**
 * <p>Title: NumKeypadMaskHandler</p>
 * <p>Description: 넘버키패드 입력창 마스킹 처리</p>
 * 
 */
public final class NumKeypadMaskHandler extends Handler {
    
    @Override
    public final void handleMessage(Message msg) {
        final String result = securityUtil.maskString(NumKeypad.inputField.getExtra().length());
        NumKeypad.inputField.setText(result);
    }

}
