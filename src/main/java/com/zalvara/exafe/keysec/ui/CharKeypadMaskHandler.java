/*
 * Redraws the character keypad's input field as a mask whose length matches the stored value. The
 * message contents are ignored, so any message triggers the same refresh.
 */
package com.zalvara.exafe.keysec.ui;

import android.os.Handler;
import android.os.Message;

import com.zalvara.exafe.enc.util.securityUtil;

/**
 * <p>Title: CharKeypadMaskHandler</p>
 * <p>Description: 캐릭터키패드 입력창 마스킹 처리</p>
 *
 */
public final class CharKeypadMaskHandler extends Handler {

    @Override
    public final void handleMessage(Message msg) {
        final String result = securityUtil.maskString(CharKeypad.inputField.getExtra().length());
        CharKeypad.inputField.setText(result);
    }
}
