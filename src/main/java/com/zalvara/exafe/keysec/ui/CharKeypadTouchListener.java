/*
 * Drives every touch on the character keypad's buttons. It edits the raw value kept as the input
 * field's extra and shows only a masked form of it as the field's text. It also switches the key
 * layout, and on ENTER or CANCEL it finishes the keypad activity with a result. Image keys handle
 * SHIFT, DELETE and RESET; any other view is read as a keypad item handling ENTER, CANCEL, SPECIAL
 * and ordinary characters, the last with a floating enlarged preview. After most events the enter
 * and done keys are enabled or disabled by comparing the stored length with the minimum. Every
 * path returns false, leaving the event unconsumed.
 */
package com.zalvara.exafe.keysec.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.zalvara.exafe.e2e.api.E2EApiManager;
import com.zalvara.exafe.common.core.Tool_App;
import com.zalvara.exafe.common.exception.ExafeException;
import com.zalvara.exafe.common.log.LogManager;
import com.zalvara.exafe.config.exafeKeysecConfig;
import com.zalvara.exafe.enc.common.crypto.CipherHelper;
import com.zalvara.exafe.enc.common.license.LicenseManager;
import com.zalvara.exafe.enc.util.securityUtil;
import com.zalvara.exafe.keysec.feedback.KeypadFeedback;
import com.zalvara.exafe.keysec.keypad.CharKey;
import com.zalvara.exafe.keysec.keypad.ImageKey;
import com.zalvara.exafe.keysec.keypad.KeypadItem;

/**
 * <p>Title: CharKeypadTouchListener</p>
 * <p>Description: 키패드 버튼 Touch Event Listener</p>
 *
 */
final class CharKeypadTouchListener implements View.OnTouchListener {

    /**
     * Keypad activity whose layout type, length limits, encryption settings, overlay and result
     * this listener reads and changes.
     */
    private CharKeypad keypad;

    CharKeypadTouchListener(CharKeypad keypad) {
        this.keypad = keypad;
    }

    public final boolean onTouch(View view, MotionEvent event) {

        boolean isDone = false;

        if (view instanceof ImageKey) {
            ImageKey imageKey = (ImageKey) view;

            /**
             * Shift 버튼 Event
             */
            if ("SHIFT".equals(imageKey.getLabel())
                    && exafeKeysecConfig.CharKeypadType.SPECIAL.equals(keypad.keypadType)) {
                // SHIFT does nothing on the special-character layout, and this early return also
                // skips the enter/done refresh further down.
                return false;
            }
            if ("SHIFT".equals(imageKey.getLabel())) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // On release, toggles between the lower- and upper-case English layouts and
                    // rebuilds the keys. From any other layout the type is left as it is, though
                    // feedback still plays.
                    if (exafeKeysecConfig.CharKeypadType.ENG_LOWER.equals(keypad.keypadType)) {
                        keypad.keypadType = exafeKeysecConfig.CharKeypadType.ENG_UPPER;
                        keypad.buildKeys();
                    } else if (exafeKeysecConfig.CharKeypadType.ENG_UPPER.equals(keypad.keypadType)) {
                        keypad.keypadType = exafeKeysecConfig.CharKeypadType.ENG_LOWER;
                        keypad.buildKeys();
                    }
                    KeypadFeedback.onKeyInput();
                }
                /**
                 * Delete 버튼 Event
                 */
            } else if ("DELETE".equals(imageKey.getLabel())) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Removes the last stored character on release. With an empty value nothing is
                    // cut and the field is redrawn as a zero-length mask. Example: stored "abc"
                    // becomes "ab" and the field shows a two-character mask.
                    String message = CharKeypad.inputField.getExtra();
                    if (securityUtil.isNotEmpty(message)) {
                        message = message.substring(0, message.length() - 1);
                        CharKeypad.inputField.setExtra(message);
                    }
                    String maskedMessage = securityUtil.maskString(message.length());
                    CharKeypad.inputField.setText(maskedMessage);
                    KeypadFeedback.onKeyInput();
                }

                /**
                 * 리셋 버튼 Event
                 */
            } else if ("RESET".equals(imageKey.getLabel())) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // RESET rebuilds the keys in the current layout type without touching the
                    // stored value.
                    keypad.buildKeys();
                    KeypadFeedback.onKeyInput();
                }
            }

            // Checked on every image-key event, including presses. Below the minimum length, both
            // the enter and done keys are greyed out and disabled, and the method returns before
            // the enabling block at the end.
            if (CharKeypad.inputField.getExtra().length() < keypad.minLength) {
                //완료 버튼 비활성화 갱신
                CharKey rightImageKey = (CharKey) CharKeypad.enterKey.asView();
                rightImageKey.getTextView().setTextColor(Color.parseColor(exafeKeysecConfig.MIDDLE_BTN_DISABLE_TITLE_COLOR));
                CharKeypad.enterKey.asView().setEnabled(false);

                final CharKey enterImageKey = (CharKey) CharKeypad.doneKey.asView();
                enterImageKey.getTextView().setTextColor(Color.parseColor(exafeKeysecConfig.BOTTOM_CHAR_KEYPAD_ENTER_BTN_DISABLE_TITLE_COLOR));
                CharKeypad.doneKey.asView().setEnabled(false);
                return false;
            }
        } else {
            // 일반 문자 버튼 Event
            KeypadItem keypadItem = (KeypadItem) view;
            // Any view that is not an image key is cast to a keypad item. text is the stored value
            // as read before this event changes it.
            final String text = CharKeypad.inputField.getExtra();
            final String label = keypadItem.getLabel();
            if ("ENTER".equals(label)) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // With an invalid license, releasing ENTER does nothing and the keypad stays
                    // open.
                    if (LicenseManager.isLicenseValid() == false) {
                        return false;
                    }

                    // The length is taken from the plain value before any encryption or hashing,
                    // so the caller gets the typed length even when the returned string differs in
                    // size.
                    final int messageLength = text.length();
                    /**
                     * 최소 글자 수에 도달하지 않았을 때
                     */
                    if (text.length() < keypad.minLength) {
                        // Equal limits ask for an exact count, otherwise a range is shown. For
                        // example, min 4 and max 8 yields the "[4~8]" message. Either way the
                        // keypad stays open.
                        if (keypad.minLength == keypad.maxLength) {
                            CharKeypad.showAlertDialog(keypad, "알림", "[" + keypad.minLength + "] 자리를 정확히 입력해 주십시오.");
                        } else {
                            CharKeypad.showAlertDialog(keypad, "알림", "[" + keypad.minLength + "~" + keypad.maxLength + "] 자리를 입력해 주십시오.");
                        }
                        return false;
                    }

                    /**
                     * 입력된 값 암호화 여부
                     */
                    String encryptedString = text;
                    // The value is transformed only when the encryption flag is set. Mode 3 with
                    // the E2E check flag uses E2E encryption, mode 2 replaces the value with a
                    // SHA-256 hash, and any other combination returns the plain value.
                    if (keypad.encryptedFlag == true) {
                        if(LicenseManager.getCheckE2EFlag() == true && keypad.mode == 3){
                        	try {
                                encryptedString = E2EApiManager.e2eEncrypt(keypad.getApplicationContext(), text);
							} catch (ExafeException e) {
								LogManager.printStackTrace(e);
								// A failed E2E encryption aborts the submit, leaving the stored
								// value and the keypad as they are.
								return false;
							}
                        }else if(keypad.mode == 2){
                        	String originData = new String(encryptedString);  
                        	encryptedString = CipherHelper.hashSha256(keypad.getApplicationContext(), originData);
                        }                        
                    }

                    /**
                     * 입력값 초기화
                     */
                    CharKeypad.inputField.setExtra("");;

                    // The stored value has already been cleared, so only this intent still holds
                    // the entry. It carries the processed string and the plain length back to the
                    // caller with RESULT_OK.
                    Intent retIntent = new Intent();
                    retIntent.putExtra("KEYPAD_ENC_MESSAGE", encryptedString);
                    retIntent.putExtra("KEYPAD_MESSAGE_LENGTH", messageLength);
                    keypad.setResult(Activity.RESULT_OK, retIntent);

                    KeypadFeedback.onKeyInput();
                    keypad.finish();
                }
                // ENTER, CANCEL and SPECIAL return here on every action, so they never reach the
                // enter/done refresh below.
                return false;
            } else if ("CANCEL".equals(label)) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    keypad.setResult(Activity.RESULT_CANCELED);
                    KeypadFeedback.onKeyInput();
                    keypad.finish();
                }
                return false;
            } else if ("SPECIAL".equals(label)) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // SPECIAL toggles between the special layout and lower-case English.
                    // Upper-case also goes to special, so switching back always lands on
                    // lower-case.
                    if (exafeKeysecConfig.CharKeypadType.SPECIAL.equals(keypad.keypadType)) {
                        keypad.keypadType = exafeKeysecConfig.CharKeypadType.ENG_LOWER;
                        keypad.buildKeys();
                    } else if (exafeKeysecConfig.CharKeypadType.ENG_LOWER.equals(keypad.keypadType)
                            || exafeKeysecConfig.CharKeypadType.ENG_UPPER.equals(keypad.keypadType)) {
                        keypad.keypadType = exafeKeysecConfig.CharKeypadType.SPECIAL;
                        keypad.buildKeys();
                    }
                    KeypadFeedback.onKeyInput();
                }
                return false;
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {

                /**
                 * 최대 글자 수 미만일 때 눌린 키의 확대 미리보기 표시.
                 */
                if (text.length() < keypad.maxLength) {
                    // The preview is shown only while more characters can still be added. Its
                    // position comes from the key's window coordinates.
                    final int[] location = new int[2];
                    final View buttonView = keypadItem.asView();
                    buttonView.getLocationInWindow(location);

                    final int w = keypadItem.asView().getWidth();
                    final int h = keypadItem.asView().getHeight();

                    final int posX = location[0];
                    int posY = location[1];

                    // The preview is twice the key's width and is shifted left by a quarter of
                    // that width (half a key), which centres it over the key. Example: w=100 at
                    // x=200 gives width 200 and a left margin of 150.
                    final int buttonWidth = w * 2;
                    final int marginLeft = posX - (buttonWidth / 4);

                    final CharKey charKey = keypadItem.getParentKey();
                    if (charKey != null) {

                    	// Height is three key heights in landscape and two in portrait. The
                    	// preview's bottom is placed at the key's top, then raised by the status
                    	// bar value and lowered by 15dp converted to pixels. Example: portrait
                    	// h=80 at y=900 gives height 160 and a top of 740, minus the status bar
                    	// value, plus 15dp.
                    	int buttonHeight = 0;
                    	if(Tool_App.isLandScape()) {
                    		buttonHeight = h * 3;
                    	} else {
                    		buttonHeight = h * 2;
                    	}
                    	
                        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(buttonWidth, buttonHeight);
                        posY = posY - buttonHeight - Tool_App.getStatusBarHeightDp(keypad) + securityUtil.dipToPx(keypad.getApplication(), 15);
                        buttonParams.setMargins(marginLeft, posY, 0, 0);
                        // The parent key view itself is added to the overlay, so it has to be
                        // removed again on release or cancel.
                        keypad.overlay.addView(charKey, buttonParams);

                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // 미리보기 제거
                if (text.length() < keypad.maxLength) {
                    // Removal repeats the press-time check on the pre-edit value, so the character
                    // appended below does not affect it.
                    final CharKey charKey = keypadItem.getParentKey();
                    if (charKey != null) {
                        keypad.overlay.removeView(charKey);
                    }
                }
                final String characterText = keypadItem.getLabel();
                final int maxLength = keypad.maxLength;
                String editText = CharKeypad.inputField.getExtra();
                // Below the maximum, the label is appended and the field is redrawn as a mask of
                // the new length. At exactly the maximum, the key is refused with an alert such as
                // "[8/8]".
                if (editText.length() < maxLength) {
                    editText = editText + characterText;
                    CharKeypad.inputField.setExtra(editText);
                    final String maskedMessage = securityUtil.maskString(editText.length());
                    CharKeypad.inputField.setText(maskedMessage);
                } else if (editText.length() == maxLength) {
                    StringBuilder message = new StringBuilder().append("입력된 글자 수를 확인해 주세요.").append(" [");
                    message.append(editText.length()).append("/").append(keypad.maxLength).append("]");
                    CharKeypad.showAlertDialog(keypad, "Error", message.toString());
                }
                KeypadFeedback.onKeyInput();
                // Each character release restarts the keypad's clear timer.
                CharKeypad.scheduleClearTimer(keypad);
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                // A cancelled gesture removes the preview without adding a character, whatever the
                // current length.
                final CharKey charKey = keypadItem.getParentKey();
                if (charKey != null) {
                    keypad.overlay.removeView(charKey);
                }
            }


            // The same minimum-length gate as for image keys, evaluated after this event's edit.
            if (CharKeypad.inputField.getExtra().length() < keypad.minLength) {
                //완료 버튼 비활성화 갱신
                CharKey rightImageKey = (CharKey) CharKeypad.enterKey.asView();
                rightImageKey.getTextView().setTextColor(Color.parseColor(exafeKeysecConfig.MIDDLE_BTN_DISABLE_TITLE_COLOR));
                CharKeypad.enterKey.asView().setEnabled(false);

                CharKey doneImageKey = (CharKey) CharKeypad.doneKey.asView();
                doneImageKey.getTextView().setTextColor(Color.parseColor(exafeKeysecConfig.BOTTOM_CHAR_KEYPAD_ENTER_BTN_DISABLE_TITLE_COLOR));
                CharKeypad.doneKey.asView().setEnabled(false);

                return false;
            }
        }

        // Reached only when the value meets the minimum length. Both the enter and done keys get
        // their enabled colour and accept touches again.
        CharKey rightImageKey = (CharKey) CharKeypad.enterKey.asView();
        rightImageKey.getTextView().setTextColor(Color.parseColor(exafeKeysecConfig.MIDDLE_BTN_ENABLE_TITLE_COLOR));
        CharKeypad.enterKey.asView().setEnabled(true);

        CharKey doneImageKey = (CharKey) CharKeypad.doneKey.asView();
        doneImageKey.getTextView().setTextColor(Color.parseColor(exafeKeysecConfig.BOTTOM_CHAR_KEYPAD_ENTER_BTN_ENABLE_TITLE_COLOR));
        CharKeypad.doneKey.asView().setEnabled(true);

        return isDone;
    }

}
