/*
 * Handles touches on the number keypad. Image keys RESET and DELETE rebuild the keypad or trim the
 * stored value. Character keys submit on ENTER, cancel on CANCEL, or otherwise append their label
 * on release. The raw entry lives in the input field's extra, while the field text shows only a
 * mask of its length. After any character-key event, the enter button is enabled or disabled by
 * comparing the stored length with the minimum. Every path returns false.
 */
package com.zalvara.exafe.keysec.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.zalvara.exafe.e2e.api.E2EApiManager;
import com.zalvara.exafe.common.exception.ExafeException;
import com.zalvara.exafe.common.log.LogManager;
import com.zalvara.exafe.config.exafeKeysecConfig;
import com.zalvara.exafe.enc.common.crypto.CipherHelper;
import com.zalvara.exafe.enc.common.license.LicenseManager;
import com.zalvara.exafe.enc.util.securityUtil;
import com.zalvara.exafe.keysec.feedback.KeypadFeedback;
import com.zalvara.exafe.keysec.keypad.CharKey;
import com.zalvara.exafe.keysec.keypad.ImageKey;

/**
 * <p>Title: NumKeypadTouchListener</p>
 * <p>Description: 키패드 버튼 OnTouch Event Listener</p>
 * 
 */
final class NumKeypadTouchListener implements View.OnTouchListener {
    
    private NumKeypad keypad;
    
    NumKeypadTouchListener(NumKeypad keypad) {
        this.keypad = keypad;
    }

    public final boolean onTouch(View view, MotionEvent event) {

        if (view instanceof ImageKey) {
            ImageKey imageKey = (ImageKey) view;

            // Image keys react only on release. Other actions and unknown labels return at once,
            // without feedback.
            if ("RESET".equals(imageKey.getLabel())) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    keypad.buildKeypad();
                } else {
                    return false;
                }
            } else if ("DELETE".equals(imageKey.getLabel())) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Deletes the last stored digit. An empty value stays empty and is redrawn as
                    // a zero-length mask.
                    String message = NumKeypad.inputField.getExtra();
                    if (securityUtil.isNotEmpty(message)) {
                        message = message.substring(0, message.length() - 1);
                        NumKeypad.inputField.setExtra(message);
                    }
                    String maskedMessage = securityUtil.maskString(message.length());
                    NumKeypad.inputField.setText(maskedMessage);
                } else {
                    return false;
                }
            } else {
                return false;
            }
            // Image-key edits do not refresh the enter button, unlike the character-key branch
            // below.
            KeypadFeedback.onKeyInput();
        } else if (view instanceof CharKey) {
        	final CharKey charKey = (CharKey) view;
        	if("ENTER".equals(charKey.getLabel())){
        		// With an invalid license, ENTER does nothing, but the enter-button refresh below
        		// still runs.
        		if (event.getAction() == MotionEvent.ACTION_UP && LicenseManager.isLicenseValid()) {

                    String message = NumKeypad.inputField.getExtra();
                    // The plain length is recorded before encryption or hashing and sent back
                    // alongside the processed string.
                    int messageLength = NumKeypad.inputField.getExtra().length();
                    /**
                     * 최소 글자 수에 도달하지 않았을 때
                     */
                    if (message.length() < keypad.minLength) {
                        // A value that is too short keeps the keypad open. The alert gives an
                        // exact count when both limits match, otherwise the "min~max" range.
                        if (keypad.minLength == keypad.maxLength) {
                            NumKeypad.showAlertDialog(keypad, "알림", "[" + keypad.minLength + "] 자리를 정확히 입력해 주십시오.");
                        } else {
                            NumKeypad.showAlertDialog(keypad, "알림", "[" + keypad.minLength + "~" + keypad.maxLength + "] 자리를 입력해 주십시오.");
                        }
                        return false;
                    }

                    /**
                     * 입력된 값 암호화 여부
                     */
                    String encryptedString = message;
                    // With encryption enabled, mode 3 plus the E2E check flag encrypts and mode 2
                    // hashes with SHA-256. Anything else sends the plain value. An E2E failure
                    // aborts the submit.
                    if (keypad.encEnabled == true) {
                        if(LicenseManager.getCheckE2EFlag() == true && keypad.mode == 3){
							try {
								encryptedString = E2EApiManager.e2eEncrypt(keypad.getApplicationContext(), message);
							} catch (ExafeException e) {
								LogManager.printStackTrace(e);
								return false;
							}
						}else if(keypad.mode == 2){
							String originData = new String(encryptedString);  
	                        encryptedString = CipherHelper.hashSha256(keypad.getApplicationContext(), originData);
						}
                    }

                    /**
                     * inputField 초기화
                     */
                    NumKeypad.inputField.setExtra("");

                    // The stored value has already been cleared. This intent returns the result
                    // with RESULT_OK before the activity finishes.
                    Intent retIntent = new Intent();
                    retIntent.putExtra("KEYPAD_ENC_MESSAGE", encryptedString);
                    retIntent.putExtra("KEYPAD_MESSAGE_LENGTH", messageLength);
                    keypad.setResult(Activity.RESULT_OK, retIntent);

                    KeypadFeedback.onKeyInput();
                    keypad.finish();
                }
        		
        	} else if("CANCEL".equals(charKey.getLabel())){
        		if (event.getAction() == MotionEvent.ACTION_DOWN) {
        		} else if (event.getAction() == MotionEvent.ACTION_UP) {
        			// CANCEL finishes only on release, returning RESULT_CANCELED without data.
        			keypad.setResult(Activity.RESULT_CANCELED);
                    KeypadFeedback.onKeyInput();
                    keypad.finish();
        		}
        		
        	} else {
        		NumKeypad.inputField.getExtra();
                final int maxLength = keypad.maxLength;
                
                // Digits are added on release while below the maximum. At exactly the maximum, an
                // alert such as "[6/6]" is shown instead, and either way the timer restarts.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    final String buttonText = charKey.getLabel();
                    String editText = NumKeypad.inputField.getExtra();
                    if (editText.length() < maxLength) {
                        editText = editText + buttonText;
                        NumKeypad.inputField.setExtra(editText);
                        String maskedMessage = securityUtil.maskString(editText.length());
                        NumKeypad.inputField.setText(maskedMessage);
                    } else if (editText.length() == maxLength) {
                        StringBuilder inputCountMessage = new StringBuilder().append("입력된 글자 수를 확인해 주세요.").append(" [");
                        inputCountMessage.append(editText.length()).append("/").append(keypad.maxLength).append("]");
                        NumKeypad.showAlertDialog(keypad, "Error", inputCountMessage.toString());
                    }
                    KeypadFeedback.onKeyInput();
                    NumKeypad.restartTimer(keypad);
                } 
        	}
        	
        	// Runs after every character-key event, including presses. For example, with a minimum
        	// of 4 and "123" stored, the enter button stays disabled and greyed out.
        	String message = NumKeypad.inputField.getExtra();
        	if(message.length() >= keypad.minLength){
                /**
                 * 버튼 활성화
                 */
                CharKey rightImageKey = (CharKey) NumKeypad.enterButton.asView();
                rightImageKey.getTextView().setTextColor(Color.parseColor(exafeKeysecConfig.MIDDLE_BTN_ENABLE_TITLE_COLOR));
                NumKeypad.enterButton.asView().setEnabled(true);
                
            } else {
                /**
                 * 버튼 비활성화
                 */
                CharKey rightImageKey = (CharKey) NumKeypad.enterButton.asView();
                rightImageKey.getTextView().setTextColor(Color.parseColor(exafeKeysecConfig.MIDDLE_BTN_DISABLE_TITLE_COLOR));
                NumKeypad.enterButton.asView().setEnabled(false);
                
            }
        }
        return false;
    }
}
