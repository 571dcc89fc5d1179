/*
 * Runs a full-screen character keypad Activity with a title bar, a middle area (description, a
 * read-only input field, and cancel and confirm buttons) and a bottom area of four key rows plus
 * an option row. onCreate reads the title, description, length limits, mode and encryption flag
 * from Intent extras, builds the view tree, and calls buildKeys. buildKeys picks label arrays by
 * keypadType, builds the key views, mixes blank cells into each row at randomly chosen positions,
 * and stores the lists in per-type caches. Every non-blank key and both buttons share one touch
 * listener. onResume rebuilds the keys on every resume except the first. The static inputField,
 * enterKey and doneKey fields let other classes in the package reach the live views.
 */
package com.zalvara.exafe.keysec.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zalvara.exafe.common.core.JHProject_AndroidApp;
import com.zalvara.exafe.common.core.Tool_App;
import com.zalvara.exafe.common.exception.ExafeException;
import com.zalvara.exafe.common.exception.handler.ErrorHandler;
import com.zalvara.exafe.common.manager.Manager_Bitmap;
import com.zalvara.exafe.config.exafeKeysecConfig;
import com.zalvara.exafe.enc.common.license.LicenseManager;
import com.zalvara.exafe.enc.util.securityUtil;
import com.zalvara.exafe.keysec.feedback.KeypadFeedback;
import com.zalvara.exafe.keysec.keypad.BlankKeyBuilder;
import com.zalvara.exafe.keysec.keypad.BlankKeyView;
import com.zalvara.exafe.keysec.keypad.CharKey;
import com.zalvara.exafe.keysec.keypad.CharKeyBuilder;
import com.zalvara.exafe.keysec.keypad.ImageKeyBuilder;
import com.zalvara.exafe.keysec.keypad.KeyStyle;
import com.zalvara.exafe.keysec.keypad.KeypadItem;
import com.zalvara.exafe.keysec.keypad.PairKeyBuilder;
import com.zalvara.exafe.keysec.keypad.TaggedEditText;
import com.zalvara.exafe.keysec.ui.widget.IconAlign;
import com.zalvara.exafe.keysec.ui.widget.IconTextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;

public class CharKeypad extends Activity {

    public static final String KEYPAD_ENC_MESSAGE = "KEYPAD_ENC_MESSAGE";
    public static final String KEYPAD_MESSAGE_LENGTH = "KEYPAD_MESSAGE_LENGTH";

    /**
     * Holds the most recently created instance. onDestroy clears the shared statics only while
     * this still points at the instance being destroyed, so destroying an older instance leaves a
     * newer one's views in place.
     */
    private static Activity activeActivity;
    /**
     * Package-private statics, so other classes in this package can reach them without an
     * instance. inputField and enterKey are assigned in onCreate, doneKey in every buildKeys call,
     * and all three are nulled in onDestroy.
     */
    static TaggedEditText inputField;
    static KeypadItem enterKey;
    static KeypadItem doneKey;
    private LinearLayout inputContainer;
    private LinearLayout buttonRow;
    private IconTextView descriptionView;
    private LinearLayout keyRow1;
    private LinearLayout keyRow2;
    private LinearLayout keyRow3;
    private LinearLayout keyRow4;
    private LinearLayout bottomRow;
    private KeypadItem specialKey;
    private KeypadItem spaceKey;
    private KeypadItem cancelKey;
    /**
     * Starts true so the first onResume, which follows onCreate's own buildKeys, does not build
     * the keys a second time. Every later resume rebuilds them and reshuffles the blank positions.
     */
    private boolean skipResume = true;
    /**
     * Per-type caches. buildKeys copies the matching set into the current* fields at its start and
     * writes the current lists back at its end, so each keypad type keeps its own lists. Only the
     * bottom list is then reused as-is.
     */
    private ArrayList lowerRow1Keys = null;
    private ArrayList lowerRow2Keys = null;
    private ArrayList lowerRow3Keys = null;
    private ArrayList lowerRow4Keys = null;
    private ArrayList lowerBottomKeys = null;
    private ArrayList upperRow1Keys = null;
    private ArrayList upperRow2Keys = null;
    private ArrayList upperRow3Keys = null;
    private ArrayList upperRow4Keys = null;
    private ArrayList upperBottomKeys = null;
    private ArrayList specialRow1Keys = null;
    private ArrayList specialRow2Keys = null;
    private ArrayList specialRow3Keys = null;
    private ArrayList specialRow4Keys = null;
    private ArrayList specialBottomKeys = null;
    private FrameLayout rootLayout = null;
    private LinearLayout contentLayout = null;
    private LinearLayout titleBar = null;
    private LinearLayout middleLayout = null;
    private LinearLayout bottomLayout = null;

    /**
     * Transparent full-size layer that is added to rootLayout after contentLayout, so it sits on
     * top of the whole keypad.
     */
    FrameLayout overlay = null;

    CharKeypadMaskHandler stateHolder = new CharKeypadMaskHandler();
    /**
     * Holds the one pending timer created by scheduleClearTimer. It is cancelled before each
     * replacement and in onDestroy.
     */
    Timer clearTimer = null;
    /**
     * Filled from Intent extras in onCreate. minLength and maxLength also feed the input field's
     * hint.
     */
    boolean encryptedFlag = false;
    int mode = 0;
    private String title = "";
    private String description = "";
    int minLength = 0;
    int maxLength = 0;
    /**
     * Selects the label arrays, blank counts and cache set used in buildKeys. Only ENG_LOWER,
     * ENG_UPPER and SPECIAL have branches there, and it defaults to lowercase for the first build.
     */
    exafeKeysecConfig.CharKeypadType keypadType = exafeKeysecConfig.CharKeypadType.ENG_LOWER;
    /**
     * Rows currently on screen. refreshKeys walks these, so they must be non-null, which holds
     * once buildKeys has run.
     */
    private ArrayList currentRow1Keys = null;
    private ArrayList currentRow2Keys = null;
    private ArrayList currentRow3Keys = null;
    private ArrayList currentRow4Keys = null;

    /**
     * Blank placeholder keys for each row, kept apart from the character keys so they can be
     * placed at random positions among them.
     */
    private ArrayList currentRow1BlankKeys = null;
    private ArrayList currentRow2BlankKeys = null;
    private ArrayList currentRow3BlankKeys = null;
    private ArrayList currentRow4BlankKeys = null;
    private ArrayList currentBottomKeys = null;

    /**
     * One listener instance, holding this Activity, is attached to every character key, every
     * bottom key and both buttons.
     */
    private View.OnTouchListener touchListener = new CharKeypadTouchListener(this);


    private View.OnLongClickListener longClickListener = new CharKeypadLongClickListener();

    /**
     * 해당 레이아웃의 Key 와 관련된 레이아웃 설정을 한다.
     */
    private void applyKeyLayout(View keyView, int weight) {
        // 패딩 값 세팅.
        int p = Tool_App.getPixelFromDP(0.75f);
        // Width 0 with a weight makes keys share a row's width in proportion to their weights. In
        // the option row, reset 4 + special 4 + space 10 + done 4 = 22, so space gets 10/22 of the
        // width before margins.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT, weight);
        // The same 0.75 dp margin on every side leaves a 1.5 dp gap between neighbouring keys.
        params.setMargins(p, p, p, p);
        keyView.setLayoutParams(params);
        // Blank cells get no touch or long-click listener, so pressing one does nothing.
        if (!(keyView instanceof BlankKeyView)) {
            keyView.setOnTouchListener(touchListener);
            keyView.setOnLongClickListener(longClickListener);
        }
    }

    private void applyButtonLayout(KeypadItem key) {
        // Fixed 70×40 dp size in place of weights, because these buttons sit in a WRAP_CONTENT row
        // in the middle area. The margins below are raw pixels, not dp.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(securityUtil.dipToPx(CharKeypad.this, 70), securityUtil.dipToPx(CharKeypad.this, 40));
        buttonParams.setMargins(10, 5, 10, 5);
        key.asView().setLayoutParams(buttonParams);
        key.asView().setPadding(0, 0, 0, 0);
        key.asView().setOnTouchListener(touchListener);
        key.asView().setOnLongClickListener(longClickListener);
    }

    /**
     * 제목과 메시지로 확인 버튼 하나짜리 알림창을 띄운다.
     */
    static void showAlertDialog(CharKeypad keypad, String title, String message) {
        // The dialog is built and shown in one chain, so keypad must still have a live window when
        // this is called. The button's handling belongs to CharKeypadDialogClickListener.
        new AlertDialog.Builder(keypad).setTitle(title).setMessage(message).setPositiveButton("OK", new CharKeypadDialogClickListener()).create().show();
    }


    /**
     * Refreshes every character key in rows 1–4 together with the Popup-style parent key created
     * for it in buildKeys, and then the space key. Blank keys and the other option-row keys are
     * not refreshed here.
     */
    private void refreshKeys() {
        for (Iterator it = currentRow1Keys.iterator(); it.hasNext(); ) {
            KeypadItem key = (KeypadItem) it.next();
            key.refresh();
            // Set through setParent when the key was built. A key without one returns null and is
            // skipped.
            KeypadItem parentKey = key.getParentKey();
            if (parentKey != null)
                parentKey.refresh();
        }
        for (Iterator it = currentRow2Keys.iterator(); it.hasNext(); ) {
            KeypadItem key = (KeypadItem) it.next();
            key.refresh();
            KeypadItem parentKey = key.getParentKey();
            if (parentKey != null)
                parentKey.refresh();
        }
        for (Iterator it = currentRow3Keys.iterator(); it.hasNext(); ) {
            KeypadItem key = (KeypadItem) it.next();
            key.refresh();
            KeypadItem parentKey = key.getParentKey();
            if (parentKey != null)
                parentKey.refresh();
        }
        for (Iterator it = currentRow4Keys.iterator(); it.hasNext(); ) {
            KeypadItem key = (KeypadItem) it.next();
            key.refresh();
            KeypadItem parentKey = key.getParentKey();
            if (parentKey != null)
                parentKey.refresh();
        }
        // spaceKey stays null until buildKeys first builds a bottom key list, hence the check.
        if (spaceKey != null)
            spaceKey.refresh();
    }

    /**
     * 기존 타이머를 취소하고 1초 뒤에 실행될 작업을 새로 예약한다.
     */
    static void scheduleClearTimer(CharKeypad keypad) {
        // Cancelling the previous timer keeps at most one task pending. Two calls 0.5 s apart
        // leave only the second task, which runs 1000 ms after that second call.
        Timer timer = keypad.clearTimer;
        if (timer != null) {
            timer.cancel();
        }
        // A java.util.Timer runs its task on its own background thread, not the UI thread. The
        // cancelled timer's thread ends, and this new Timer starts a fresh one.
        keypad.clearTimer = new Timer();
        CharKeypadHideTask task = new CharKeypadHideTask(keypad);
        keypad.clearTimer.schedule(task, 1000L);
    }

    /**
     * 현재 Orientation 에 맞게 입력창 및 에러문구 레이아웃 변경.
     */
    private void updateOrientation() {
        inputContainer.getLayoutParams();
        LinearLayout.LayoutParams inputParams;

        // Landscape puts the description, input box and buttons side by side. Portrait stacks them
        // and gives the input box the full width.
        if (Tool_App.isLandScape()) {
            middleLayout.setOrientation(LinearLayout.HORIZONTAL);
            middleLayout.setGravity(Gravity.CENTER);

            int margin = exafeKeysecConfig.COMMON_MARGIN;
            // Weight 1 lets the input box take the width the description and buttons leave over,
            // at a fixed 40 dp height.
            inputParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, securityUtil.dipToPx(this, 40), 1);
            inputParams.setMargins(margin, 0, margin, 0);
            inputContainer.setLayoutParams(inputParams);

            //description 길이에 맞게 text size를 조절한다.
            int len = description.length();
            // Shrinks the text by 2 for each character past seven, with a floor of half of
            // MID_TXT_SIZE. A 10-character description gives MID_TXT_SIZE − 6. The floor is
            // reached at 7 + MID_TXT_SIZE / 4 characters.
            if (len > 7) {
                len = len - 7;
                descriptionView.setTextSize(Math.max(exafeKeysecConfig.MID_TXT_SIZE - (len * 2), exafeKeysecConfig.MID_TXT_SIZE / 2));
            } else {
                descriptionView.setTextSize(exafeKeysecConfig.MID_TXT_SIZE);
            }
        } else {
            middleLayout.setOrientation(LinearLayout.VERTICAL);
            middleLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

            int margin = exafeKeysecConfig.COMMON_MARGIN;
            // Portrait: full-width input with vertical margins, and the description back at its
            // normal size.
            inputParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, securityUtil.dipToPx(this, 40));
            inputParams.setMargins(0, margin, 0, margin);
            inputContainer.setLayoutParams(inputParams);

            descriptionView.setTextSize(exafeKeysecConfig.MID_TXT_SIZE);
        }
    }

    /**
     * 현재 설정된 CharKeyboard Type에 맞게 Key값을 생성하는 함수.
     */
    final void buildKeys() {
        // 랜덤채번 할 대상 문자열 Array.
        String[] keyNumArray = null;
        // Row 2–4 label arrays. The _ko arrays give the second text on each letter key and are set
        // only for the two letter types.
        String[] upperArray1 = null;
        String[] upperArray2 = null;
        String[] upperArray3 = null;

        String[] upperArray1_ko = null;
        String[] upperArray2_ko = null;
        String[] upperArray3_ko = null;

        // 1~4 행 중 소/대문자 영역일경우 기본 블랭크 Count.
        int upperCount1 = 1;
        int upperCount2 = 1;
        int upperCount3 = 1;
        int upperCount4 = 1;

        // 1~4 행 중 특수기호 영역일경우 기본 블랭크 Count.
        int specialCount1 = 1;
        // In special mode the blank counts per row are 1, 1, 2 and 5.
        int specialCount2 = 1;
        int specialCount3 = 2;
        int specialCount4 = 5;

        // 소문자 일경우 지정 String Array 삽입
        if (keypadType == exafeKeysecConfig.CharKeypadType.ENG_LOWER) {
            currentRow1Keys = lowerRow1Keys;
            currentRow2Keys = lowerRow2Keys;
            currentRow3Keys = lowerRow3Keys;
            currentRow4Keys = lowerRow4Keys;
            currentBottomKeys = lowerBottomKeys;

            currentRow1BlankKeys = null;
            currentRow2BlankKeys = null;
            currentRow3BlankKeys = null;
            currentRow4BlankKeys = null;

            keyNumArray = exafeKeysecConfig.CHAR_KEYPAD_NUMBER_ARRAY;
            upperArray1 = exafeKeysecConfig.CHAR_KEYPAD_ENG_LOWER1_ARRAY;
            upperArray1_ko = exafeKeysecConfig.CHAR_KEYPAD_ENG_LOWER1_ARRAY_KO;
            upperArray2 = exafeKeysecConfig.CHAR_KEYPAD_ENG_LOWER2_ARRAY;
            upperArray2_ko = exafeKeysecConfig.CHAR_KEYPAD_ENG_LOWER2_ARRAY_KO;
            upperArray3 = exafeKeysecConfig.CHAR_KEYPAD_ENG_LOWER3_ARRAY;
            upperArray3_ko = exafeKeysecConfig.CHAR_KEYPAD_ENG_LOWER3_ARRAY_KO;

            upperCount1 = 1;
            upperCount2 = 1;
            upperCount3 = 2;
            upperCount4 = 1;
        } else if (keypadType == exafeKeysecConfig.CharKeypadType.ENG_UPPER) {

            currentRow1Keys = upperRow1Keys;
            currentRow2Keys = upperRow2Keys;
            currentRow3Keys = upperRow3Keys;
            currentRow4Keys = upperRow4Keys;
            currentBottomKeys = upperBottomKeys;

            currentRow1BlankKeys = null;
            currentRow2BlankKeys = null;
            currentRow3BlankKeys = null;
            currentRow4BlankKeys = null;

            keyNumArray = exafeKeysecConfig.CHAR_KEYPAD_NUMBER_ARRAY;
            upperArray1 = exafeKeysecConfig.CHAR_KEYPAD_ENG_UPPER1_ARRAY;
            upperArray1_ko = exafeKeysecConfig.CHAR_KEYPAD_ENG_UPPER1_ARRAY_KO;
            upperArray2 = exafeKeysecConfig.CHAR_KEYPAD_ENG_UPPER2_ARRAY;
            upperArray2_ko = exafeKeysecConfig.CHAR_KEYPAD_ENG_UPPER2_ARRAY_KO;
            upperArray3 = exafeKeysecConfig.CHAR_KEYPAD_ENG_UPPER3_ARRAY;
            upperArray3_ko = exafeKeysecConfig.CHAR_KEYPAD_ENG_UPPER3_ARRAY_KO;

            upperCount1 = 1;
            upperCount2 = 1;
            upperCount3 = 2;
            upperCount4 = 1;
        } else if (keypadType == exafeKeysecConfig.CharKeypadType.SPECIAL) {

            currentRow1Keys = specialRow1Keys;
            currentRow2Keys = specialRow2Keys;
            currentRow3Keys = specialRow3Keys;
            currentRow4Keys = specialRow4Keys;
            currentBottomKeys = specialBottomKeys;

            currentRow1BlankKeys = null;
            currentRow2BlankKeys = null;
            currentRow3BlankKeys = null;
            currentRow4BlankKeys = null;

            // Special mode puts the SPECIAL1 symbols on row 1 where the letter types put the
            // number array.
            keyNumArray = exafeKeysecConfig.CHAR_KEYPAD_SPECIAL1_ARRAY;
            upperArray1 = exafeKeysecConfig.CHAR_KEYPAD_SPECIAL2_ARRAY;
            upperArray2 = exafeKeysecConfig.CHAR_KEYPAD_SPECIAL3_ARRAY;
            upperArray3 = exafeKeysecConfig.CHAR_KEYPAD_SPECIAL4_ARRAY;

            upperCount1 = specialCount1;
            upperCount2 = specialCount2;
            upperCount3 = specialCount3;
            upperCount4 = specialCount4;
        }

        // The bottom keys are created once per type's list. Their order matters because the rows
        // below fetch them by index: 0 shift, 1 delete, 2 reset, 3 special, 4 space.
        if (currentBottomKeys == null || currentBottomKeys.size() == 0) {
            currentBottomKeys = new ArrayList();

            //shift
            KeypadItem upperKey = new ImageKeyBuilder(KeyStyle.MidChar).setLabel("SHIFT")
                    .setImageName(exafeKeysecConfig.BOTTOM_CHAR_KEYPAD_SHIFT_BTN).build();
            applyKeyLayout(upperKey.asView(), 2);
            currentBottomKeys.add(upperKey);
            // INVISIBLE rather than GONE keeps shift's weight-2 slot in special mode, so row 4
            // keeps the same widths.
            upperKey.asView().setVisibility(keypadType == exafeKeysecConfig.CharKeypadType.SPECIAL ? View.INVISIBLE : View.VISIBLE);

            //delete
            KeypadItem delKey = new ImageKeyBuilder(KeyStyle.MidChar).setLabel("DELETE")
                    .setImageName(exafeKeysecConfig.BOTTOM_CHAR_KEYPAD_DELETE_BTN).build();
            applyKeyLayout(delKey.asView(), 4);
            currentBottomKeys.add(delKey);

            KeypadItem resetKey = new ImageKeyBuilder(KeyStyle.Bot_Option).setLabel("RESET")
                    .setImageName(exafeKeysecConfig.BOTTOM_CHAR_KEYPAD_RESET_BTN).build();
            applyKeyLayout(resetKey.asView(), 4);
            currentBottomKeys.add(resetKey);

            //special key
            String tempSpecialKeyLabel = "기호";
            // The toggle label is fixed when the key is built. Each type has its own bottom list,
            // so the label matches the type it was built for.
            if(keypadType == exafeKeysecConfig.CharKeypadType.SPECIAL)
            {
                tempSpecialKeyLabel = "영문";
            }
            specialKey = new CharKeyBuilder(KeyStyle.Bot_Option).setLabel("SPECIAL").setText(tempSpecialKeyLabel)
                    .setTextSize(16, 16).build();
            applyKeyLayout(specialKey.asView(), 4);
            currentBottomKeys.add(specialKey);

            // The label is a single space, while the displayed text is the word space.
            spaceKey = new CharKeyBuilder(KeyStyle.MidChar).setLabel(" ").setTextColor(exafeKeysecConfig.CHARKEYPAD_SPACE_COLOR).setText("space").build();
            applyKeyLayout(spaceKey.asView(), 10);
            currentBottomKeys.add(spaceKey);

        } else {
            // Reused keys still sit in the rows of the previous build. detach is called on each
            // before they are added to the new rows, because Android throws when a view that still
            // has a parent is added again.
            for (int i = 0; i < currentBottomKeys.size(); i++) {
                KeypadItem item = (KeypadItem) currentBottomKeys.get(i);
                item.detach();
            }
        }


        keyRow1 = new LinearLayout(this);
        // Shared by all five rows. Weight 1 with equal params splits bottomLayout's height evenly
        // among them.
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 1);
        keyRow1.setLayoutParams(rowParams);
        keyRow1.setGravity(Gravity.CENTER);
        keyRow1.setOrientation(LinearLayout.HORIZONTAL);

        // 1열 키맵 생성.
        if (currentRow1Keys == null || currentRow1Keys.size() == 0
                || (currentRow1BlankKeys == null || currentRow1BlankKeys.size() == 0)) {
            // Each pass creates fresh lists. Character keys and blanks go to separate lists so the
            // blanks can be positioned on their own.
            currentRow1Keys = new ArrayList();
            currentRow1BlankKeys = new ArrayList();

            // Runs over the labels plus the blank count. With 10 labels and upperCount1 = 1 that
            // is 11 passes: indices 0–9 make keys and index 10 makes the blank.
            for (int i = 0; i < keyNumArray.length + upperCount1; i++) {
                KeypadItem key;
                ArrayList targetRow;

                if (i < keyNumArray.length) {
                    // A Popup-style twin with the same label becomes the row key's parent.
                    // refreshKeys refreshes it together with the key.
                    KeypadItem recKey = new CharKeyBuilder(KeyStyle.Popup).setLabel(keyNumArray[i]).build();

                    key = new CharKeyBuilder(KeyStyle.Top).setLabel(keyNumArray[i]).setParent((CharKey) recKey.asView()).build();
                    applyKeyLayout(key.asView(), 2);
                    targetRow = currentRow1Keys;

                } else {
                    key = new BlankKeyBuilder(KeyStyle.Top_Blank).build();
                    applyKeyLayout(key.asView(), 2);
                    targetRow = currentRow1BlankKeys;
                }
                targetRow.add(key);
            }

        } else {
            for (int i = 0; i < currentRow1Keys.size(); i++) {
                KeypadItem item = (KeypadItem) currentRow1Keys.get(i);
                item.detach();
            }
            for (int i = 0; i < currentRow1BlankKeys.size(); i++) {
                KeypadItem item = (KeypadItem) currentRow1BlankKeys.get(i);
                item.detach();
            }
        }

        // The positions are drawn from all cells of the row, and insertAtIndices merges the blank
        // list into the key list at those positions. The merged list's order is the on-screen
        // order, and it is computed anew on every build.
        ArrayList upperRndListIdx = securityUtil.randomUniqueIndices(upperCount1, keyNumArray.length + upperCount1);
        ArrayList upperbtnList = securityUtil.insertAtIndices(currentRow1Keys, currentRow1BlankKeys, upperRndListIdx);

        for (int i = 0; i < upperbtnList.size(); i++) {
            KeypadItem item = (KeypadItem) upperbtnList.get(i);
            keyRow1.addView(item.asView());
        }

        // 2열 키맵 생성. 블랭크 공백 뒤섞임.
        keyRow2 = new LinearLayout(this);
        keyRow2.setLayoutParams(rowParams);
        keyRow2.setGravity(Gravity.CENTER);
        keyRow2.setOrientation(LinearLayout.HORIZONTAL);

        if (currentRow2Keys == null || currentRow2Keys.size() == 0
                || (currentRow2BlankKeys == null || currentRow2BlankKeys.size() == 0)) {
            currentRow2Keys = new ArrayList();
            currentRow2BlankKeys = new ArrayList();

            for (int i = 0; i < upperArray1.length + upperCount2; i++) {
                KeypadItem key;
                ArrayList targetRow;

                if (i < upperArray1.length) {
                    KeypadItem recKey = new CharKeyBuilder(KeyStyle.Popup).setLabel(upperArray1[i]).build();

                    if (keypadType == exafeKeysecConfig.CharKeypadType.ENG_LOWER
                            || keypadType == exafeKeysecConfig.CharKeypadType.ENG_UPPER) {
                        // Letter types get a two-text key carrying the _ko entry at the same
                        // index. Each _ko array must be at least as long as its label array, or
                        // this throws ArrayIndexOutOfBoundsException.
                        key = new PairKeyBuilder(KeyStyle.MidChar).setLabel(upperArray1[i]).setBottomText(upperArray1_ko[i]).setParent((CharKey) recKey.asView()).build();
                    }else
                    {
                        // Special mode has no second texts, so a plain character key is used.
                        key = new CharKeyBuilder(KeyStyle.MidChar).setLabel(upperArray1[i]).setParent((CharKey) recKey.asView()).build();
                    }

                    applyKeyLayout(key.asView(), 2);
                    targetRow = currentRow2Keys;

                } else {
                    key = new BlankKeyBuilder(KeyStyle.Mid_Blank).build();
                    applyKeyLayout(key.asView(), 2);
                    targetRow = currentRow2BlankKeys;
                }
                targetRow.add(key);
            }
        } else {
            for (int i = 0; i < currentRow2Keys.size(); i++) {
                KeypadItem item = (KeypadItem) currentRow2Keys.get(i);
                item.detach();
            }
            for (int i = 0; i < currentRow2BlankKeys.size(); i++) {
                KeypadItem item = (KeypadItem) currentRow2BlankKeys.get(i);
                item.detach();
            }
        }

        // Row 2 blank count and the row 2 total length, used the same way as for row 1.
        ArrayList midRndListIdx = securityUtil.randomUniqueIndices(upperCount2, upperArray1.length + upperCount2);
        ArrayList midbtnList = securityUtil.insertAtIndices(currentRow2Keys, currentRow2BlankKeys, midRndListIdx);

        for (int i = 0; i < midbtnList.size(); i++) {
            KeypadItem item = (KeypadItem) midbtnList.get(i);
            keyRow2.addView(item.asView());
        }

        // 3열 키맵 생성.
        keyRow3 = new LinearLayout(this);
        keyRow3.setLayoutParams(rowParams);
        keyRow3.setGravity(Gravity.CENTER);
        keyRow3.setOrientation(LinearLayout.HORIZONTAL);
        if (currentRow3Keys == null || currentRow3Keys.size() == 0
                || (currentRow3BlankKeys == null || currentRow3BlankKeys.size() == 0)) {
            currentRow3Keys = new ArrayList();
            currentRow3BlankKeys = new ArrayList();

            for (int i = 0; i < upperArray2.length + upperCount3; i++) {
                KeypadItem key;
                ArrayList targetRow;

                if (i < upperArray2.length) {
                    KeypadItem recKey = new CharKeyBuilder(KeyStyle.Popup).setLabel(upperArray2[i]).build();
                    if (keypadType == exafeKeysecConfig.CharKeypadType.ENG_LOWER
                            || keypadType == exafeKeysecConfig.CharKeypadType.ENG_UPPER) {
                        key = new PairKeyBuilder(KeyStyle.MidChar).setLabel(upperArray2[i]).setBottomText(upperArray2_ko[i]).setParent((CharKey) recKey.asView()).build();
                    }else
                    {
                        key = new CharKeyBuilder(KeyStyle.MidChar).setLabel(upperArray2[i]).setParent((CharKey) recKey.asView()).build();
                    }
                    applyKeyLayout(key.asView(), 2);
                    targetRow = currentRow3Keys;
                } else {
                    key = new BlankKeyBuilder(KeyStyle.Mid_Blank).build();
                    applyKeyLayout(key.asView(), 2);
                    targetRow = currentRow3BlankKeys;
                }
                targetRow.add(key);
            }

        } else {
            for (int i = 0; i < currentRow3Keys.size(); i++) {
                KeypadItem item = (KeypadItem) currentRow3Keys.get(i);
                item.detach();
            }

            for (int i = 0; i < currentRow3BlankKeys.size(); i++) {
                KeypadItem item = (KeypadItem) currentRow3BlankKeys.get(i);
                item.detach();
            }
        }

        // The row 3 blank count is 2 in every type, so two blank cells are mixed into this row.
        ArrayList midRndListRnd = securityUtil.randomUniqueIndices(upperCount3, upperArray2.length + upperCount3);
        ArrayList midbtnRndList = securityUtil.insertAtIndices(currentRow3Keys, currentRow3BlankKeys, midRndListRnd);

        for (int i = 0; i < midbtnRndList.size(); i++) {
            KeypadItem item = (KeypadItem) midbtnRndList.get(i);
            keyRow3.addView(item.asView());
        }

        // 4열 키맵 생성.
        keyRow4 = new LinearLayout(this);
        keyRow4.setLayoutParams(rowParams);
        keyRow4.setGravity(Gravity.CENTER);
        keyRow4.setOrientation(LinearLayout.HORIZONTAL);
        if (currentRow4Keys == null || currentRow4Keys.size() == 0
                || (currentRow4BlankKeys == null || currentRow4BlankKeys.size() == 0)) {
            currentRow4Keys = new ArrayList();
            currentRow4BlankKeys = new ArrayList();

            for (int i = 0; i < upperArray3.length + upperCount4; i++) {
                KeypadItem key;
                ArrayList targetRow;

                if (i < upperArray3.length) {
                    KeypadItem recKey = new CharKeyBuilder(KeyStyle.Popup).setLabel(upperArray3[i]).build();
                    if (keypadType == exafeKeysecConfig.CharKeypadType.ENG_LOWER
                            || keypadType == exafeKeysecConfig.CharKeypadType.ENG_UPPER) {
                        key = new PairKeyBuilder(KeyStyle.MidChar).setLabel(upperArray3[i]).setBottomText(upperArray3_ko[i]).setParent((CharKey) recKey.asView()).build();
                    } else {
                        key = new CharKeyBuilder(KeyStyle.MidChar).setLabel(upperArray3[i]).setParent((CharKey) recKey.asView()).build();
                    }

                    applyKeyLayout(key.asView(), 2);
                    targetRow = currentRow4Keys;
                } else {
                    key = new BlankKeyBuilder(KeyStyle.Mid_Blank).build();
                    applyKeyLayout(key.asView(), 2);
                    targetRow = currentRow4BlankKeys;
                }
                targetRow.add(key);
            }
        } else {
            for (int i = 0; i < currentRow4Keys.size(); i++) {
                KeypadItem item = (KeypadItem) currentRow4Keys.get(i);
                item.detach();
            }
            for (int i = 0; i < currentRow4BlankKeys.size(); i++) {
                KeypadItem item = (KeypadItem) currentRow4BlankKeys.get(i);
                item.detach();
            }
        }

        // Row 4 in special mode has 5 blanks, more than any other row.
        ArrayList botRndListIdx = securityUtil.randomUniqueIndices(upperCount4, upperArray3.length + upperCount4);
        ArrayList botbtnRndList = securityUtil.insertAtIndices(currentRow4Keys, currentRow4BlankKeys, botRndListIdx);

        // Row 4 is framed by shift (index 0) on the left and delete (index 1) on the right, with
        // the mixed keys in between. These weights are 2 and 4, against 2 for each middle key.
        KeypadItem shiftkey = (KeypadItem) currentBottomKeys.get(0);

        keyRow4.addView(shiftkey.asView());

        for (int i = 0; i < botbtnRndList.size(); i++) {
            KeypadItem item = (KeypadItem) botbtnRndList.get(i);
            keyRow4.addView(item.asView());
        }
        KeypadItem delkey = (KeypadItem) currentBottomKeys.get(1);
        keyRow4.addView(delkey.asView());

        // 하단 추가버튼 열 생성.
        bottomRow = new LinearLayout(this);
        bottomRow.setLayoutParams(rowParams);
        bottomRow.setGravity(Gravity.CENTER);
        bottomRow.setOrientation(LinearLayout.HORIZONTAL);

        // The option row holds reset, special and space from the cached list, then the done key
        // built just below.
        KeypadItem resetkey = (KeypadItem) currentBottomKeys.get(2);
        bottomRow.addView(resetkey.asView());

        KeypadItem specialkey = (KeypadItem) currentBottomKeys.get(3);
        bottomRow.addView(specialkey.asView());

        KeypadItem spacekey = (KeypadItem) currentBottomKeys.get(4);
        bottomRow.addView(spacekey.asView());


        // doneKey is rebuilt on every call and starts disabled with the disabled text colour, so
        // its enabled state is never carried across a rebuild or a type switch.
        doneKey = new CharKeyBuilder(KeyStyle.Bot_Option).setLabel("ENTER").setTextColor(exafeKeysecConfig.MIDDLE_BTN_DISABLE_TITLE_COLOR).setText("완료").setTextSize(16, 16).build();
        applyKeyLayout(doneKey.asView(), 4);
        doneKey.asView().setEnabled(false);

        bottomRow.addView(doneKey.asView());


        // Clearing first stops rows from a previous build from staying on screen under the new
        // ones.
        this.bottomLayout.removeAllViews();
        this.bottomLayout.addView(keyRow1);
        this.bottomLayout.addView(keyRow2);
        this.bottomLayout.addView(keyRow3);
        this.bottomLayout.addView(keyRow4);
        this.bottomLayout.addView(bottomRow);

        // Writes the lists back to the cache of the type in effect, so the next build of that type
        // reuses its bottom keys.
        if (keypadType == exafeKeysecConfig.CharKeypadType.ENG_LOWER) {
            lowerRow1Keys = currentRow1Keys;
            lowerRow2Keys = currentRow2Keys;
            lowerRow3Keys = currentRow3Keys;
            lowerRow4Keys = currentRow4Keys;
            lowerBottomKeys = currentBottomKeys;

        } else if (keypadType == exafeKeysecConfig.CharKeypadType.ENG_UPPER) {
            upperRow1Keys = currentRow1Keys;
            upperRow2Keys = currentRow2Keys;
            upperRow3Keys = currentRow3Keys;
            upperRow4Keys = currentRow4Keys;
            upperBottomKeys = currentBottomKeys;

        } else if (keypadType == exafeKeysecConfig.CharKeypadType.SPECIAL) {

            specialRow1Keys = currentRow1Keys;
            specialRow2Keys = currentRow2Keys;
            specialRow3Keys = currentRow3Keys;
            specialRow4Keys = currentRow4Keys;
            specialBottomKeys = currentBottomKeys;
        }
        // Runs last, once every current row list is assigned.
        refreshKeys();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Sets FLAG_NOT_TOUCHABLE on the window when the first or a further finger goes down, and
        // clears it when any pointer lifts or the gesture ends or is cancelled. The event itself
        // is always passed on to super.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                break;
            // Clears the flag even when other fingers are still down.
            case MotionEvent.ACTION_POINTER_UP:
                this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // The result is set before super finishes the Activity, so the caller receives 9999.
        setResult(9999);
        super.onBackPressed();
        Manager_Bitmap.initBitmap();
        // Uses the static instance, which can be a newer keypad than this one.
        securityUtil.setDisAllowScreenCapture(activeActivity);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Runs only when the Activity handles the configuration change itself instead of being
        // recreated. It re-applies the orientation-specific sizes set in onCreate.
        this.updateOrientation();

        LinearLayout.LayoutParams params;

        // Heights are 60/56 dp for the title, 63.5/292.4 dp for the middle and 212.5/289.6 dp for
        // the keys (landscape/portrait). They must match the values in onCreate, and -1 is
        // MATCH_PARENT.
        int height = Tool_App.getPixelFromDP(Tool_App.isLandScape() ? 60.0F : 56.0F);
        params = (LinearLayout.LayoutParams) this.titleBar.getLayoutParams();
        params.width = -1;
        params.height = height;
        this.titleBar.setLayoutParams(params);
        this.titleBar.requestLayout();

        int middleLayoutHeight = Tool_App.getPixelFromDP(Tool_App.isLandScape() ? 63.5F : 292.4F);
        params = (LinearLayout.LayoutParams) this.middleLayout.getLayoutParams();
        params.width = -1;
        params.height = middleLayoutHeight;
        this.middleLayout.setLayoutParams(params);
        this.middleLayout.requestLayout();


        int bottomLayoutHeight = Tool_App.getPixelFromDP(Tool_App.isLandScape() ? 212.5F : 289.6F);
        params = (LinearLayout.LayoutParams) this.bottomLayout.getLayoutParams();
        params.width = -1;
        params.height = bottomLayoutHeight;
        this.bottomLayout.setLayoutParams(params);
        this.bottomLayout.requestLayout();

        this.inputContainer.requestLayout();
        // The key views are kept across the change and only refreshed, so their positions do not
        // reshuffle on rotation.
        refreshKeys();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JHProject_AndroidApp.init(this);

        try {
            // Runs before the flag checks below, which read LicenseManager state.
            securityUtil.checkLicense();
        } catch (ExafeException e) {
        }

        try {
            // An invalid license gives error 1301. Flag 0 gives 2007. Flag 1 rejects modes 2 and
            // 3, and flag 2 rejects mode 3, both with 2009.
            if (!LicenseManager.isLicenseValid()) {
                throw new ExafeException(this, 1301, ErrorHandler.getErrorMessage(1301));
            } else if (LicenseManager.getCheckKeysecFlag() == 0) {
                throw new ExafeException(this, 2007, ErrorHandler.getErrorMessage(2007));
            } else if (LicenseManager.getCheckKeysecFlag() == 1 && (mode == 2 || mode == 3)) {
                throw new ExafeException(this, 2009, ErrorHandler.getErrorMessage(2009));
            } else if (LicenseManager.getCheckKeysecFlag() == 2 && mode == 3) {
                throw new ExafeException(this, 2009, ErrorHandler.getErrorMessage(2009));
            }
        } catch (ExafeException ee) {
        }

        skipResume = true;
        Manager_Bitmap.initBitmap();
        // Claims the static slot for this instance, which onDestroy later compares against.
        activeActivity = this;
        securityUtil.setAllowScreenCapture(this);

        // Must come before setContentView, which runs at the end of onCreate.
        this.requestWindowFeature(1);
        Intent receiveIntent = this.getIntent();
        // getExtras() must not be null, so the caller must pass these extras. description is later
        // dereferenced with length(), so KEYPAD_DESC must be present too.
        encryptedFlag = receiveIntent.getExtras().getBoolean("KEYPAD_ENC_FLAG");
        mode = receiveIntent.getExtras().getInt("KEYPAD_MODE_FLAG");
        title = receiveIntent.getExtras().getString("KEYPAD_TITLE");
        description = receiveIntent.getExtras().getString("KEYPAD_DESC");
        this.minLength = receiveIntent.getExtras().getInt("KEYPAD_MIN");
        this.maxLength = receiveIntent.getExtras().getInt("KEYPAD_MAX");

        // The tree is rootLayout (frame) holding contentLayout and then overlay on top.
        // contentLayout stacks the title bar, a divider line, the middle area and the key area.
        this.rootLayout = new FrameLayout(this);
        ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,
                android.view.ViewGroup.LayoutParams.FILL_PARENT);
        this.rootLayout.setLayoutParams(params);
        this.rootLayout.setBackgroundColor(Color.parseColor(exafeKeysecConfig.ROOT_LAYOUT_BG_COLOR));

        this.contentLayout = new LinearLayout(this);
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        this.contentLayout.setLayoutParams(params);
        this.contentLayout.setGravity(Gravity.CENTER);
        this.contentLayout.setOrientation(LinearLayout.VERTICAL);

        int height = Tool_App.getPixelFromDP(Tool_App.isLandScape() ? 60.0F : 56.0F);
        this.titleBar = new LinearLayout(this);
        params = new LinearLayout.LayoutParams(-1, height);
        this.titleBar.setOrientation(1);
        this.titleBar.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        this.titleBar.setLayoutParams(params);

        // Middle and bottom have fixed heights plus weight 1, so in the vertical parent any
        // leftover height is split between them.
        height = Tool_App.getPixelFromDP(Tool_App.isLandScape() ? 63.5F : 292.4F);
        middleLayout = new LinearLayout(this);

        ViewGroup.MarginLayoutParams marginParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height, 1.0F);
        int margin = exafeKeysecConfig.COMMON_MARGIN;
        marginParams.setMargins(margin, 0, margin, 0);
        middleLayout.setLayoutParams(marginParams);
        middleLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        height = Tool_App.getPixelFromDP(Tool_App.isLandScape() ? 212.5F : 289.6F);
        bottomLayout = new LinearLayout(this);
        LinearLayout.LayoutParams bottomLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, 1.0F);
        int padding = Tool_App.getPixelFromDP(1.75F);
        int topPadding = Tool_App.getPixelFromDP(6.75F);
        // Extra top padding separates the first key row from the middle area.
        bottomLayout.setPadding(padding, topPadding, padding, padding);
        bottomLayoutParams.gravity = Gravity.BOTTOM;
        bottomLayout.setLayoutParams(bottomLayoutParams);
        bottomLayout.setGravity(Gravity.CENTER);
        bottomLayout.setOrientation(LinearLayout.VERTICAL);
        bottomLayout.setBackgroundColor(Color.parseColor(exafeKeysecConfig.BOTTOM_LAYOUT_BG_COLOR));

        overlay = new FrameLayout(this);
        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        overlay.setLayoutParams(params);
        // The colour's alpha byte is 00, so the overlay is fully transparent.
        overlay.setBackgroundColor(Color.parseColor("#00FFFFFF"));

        // title
        IconTextView titleView = new IconTextView(this);

        titleView.setText(title);
        titleView.initStyle();
        titleView.setTextSize(exafeKeysecConfig.TITLE_TXT_SIZE);
        titleView.setTextColor(Color.parseColor(exafeKeysecConfig.TOP_TITLE_TXT_COLOR));
        titleView.setGravity(Gravity.CENTER_VERTICAL);

        Drawable titleIcon = Manager_Bitmap
                .createCommonBitmapDrawable(exafeKeysecConfig.TOP_TITLE_ICON);
        // The icon is resized to 21.5 × 24.75 before being placed left of the title with a gap of
        // 9.
        titleIcon = Manager_Bitmap.resizeDrawable(titleIcon, 21.5f, 24.75f);
        titleView.setIcon(IconAlign.Left, titleIcon, 9);

        // description
        descriptionView = new IconTextView(this);
        descriptionView.initStyle();
        descriptionView.setText(description);

        // Same shrink rule as updateOrientation. That method runs again below and overrides this
        // size, so keep the two rules the same.
        if (Tool_App.isLandScape()) {
            //description 길이에 맞게 text size를 조절한다.
            int len = description.length();
            if (len > 7) {
                len = len - 7;
                descriptionView.setTextSize(Math.max(exafeKeysecConfig.MID_TXT_SIZE - (len * 2), exafeKeysecConfig.MID_TXT_SIZE / 2));
            } else {
                descriptionView.setTextSize(exafeKeysecConfig.MID_TXT_SIZE);
            }
        } else {
            descriptionView.setTextSize(exafeKeysecConfig.MID_TXT_SIZE);
        }
        descriptionView.setTextColor(Color.parseColor(exafeKeysecConfig.MIDDLE_TITLE_TXT_COLOR));

        inputContainer = new LinearLayout(this);
        Tool_App.setBackgroundDrawable(inputContainer, Tool_App.createEditTextBG());
        // Assigned to the static field so other classes in the package can reach the live field.
        inputField = new TaggedEditText(this);

        marginParams = new LinearLayout.LayoutParams(-1, -1);
        marginParams.setMargins(Tool_App.getPixelFromDP(10.0F), 2,
                Tool_App.getPixelFromDP(10.0F), 2);
        inputField.setLayoutParams(marginParams);
        inputField.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        inputField.setPadding(2, 2, 2, 2);
        inputField.setBackgroundColor(Color.TRANSPARENT);
        inputField.setTextColor(Color.parseColor(exafeKeysecConfig.MIDDLE_INPUT_TXT_COLOR));
        inputField.setHintTextColor(Color.parseColor("#a0a0a0"));
        inputField.setTextSize(exafeKeysecConfig.MID_EDIT_TEXT_FONT_SIZE);
        // The hint is built from minLength and maxLength and is skipped only when the hint type is
        // NONE.
        if(exafeKeysecConfig.mET_Hint_Type != exafeKeysecConfig.E_ET_Hint_Type.NONE) {
            inputField.setHint(securityUtil.getHintMessage(minLength, maxLength));
        }
        // Disabled so it takes no focus or direct typing; its text changes only through code.
        inputField.setEnabled(false);

        this.buttonRow = new LinearLayout(this);
        LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.buttonRow.setLayoutParams(bottomParams);
        this.buttonRow.setOrientation(LinearLayout.HORIZONTAL);

        //cancel
        Drawable cancel_drawable = Tool_App.createCancelBtnDrawable();

        Drawable ok_drawable = Tool_App.createEnterBtnDrawable();
        //cancel button
        cancelKey = new CharKeyBuilder(KeyStyle.Custom).setLabel("CANCEL").setText("취소").setTextSize(exafeKeysecConfig.COMMON_CONFIRM_TXT_SIZE, exafeKeysecConfig.COMMON_CONFIRM_TXT_SIZE).setTextColor(exafeKeysecConfig.MIDDLE_BTN_ENABLE_TITLE_COLOR).setBackground(cancel_drawable).build();
        applyButtonLayout(cancelKey);

        //enter button
        enterKey = new CharKeyBuilder(KeyStyle.Custom).setLabel("ENTER").setText("확인").setTextSize(exafeKeysecConfig.COMMON_CONFIRM_TXT_SIZE, exafeKeysecConfig.COMMON_CONFIRM_TXT_SIZE).setTextColor(exafeKeysecConfig.MIDDLE_BTN_DISABLE_TITLE_COLOR).setBackground(ok_drawable).build();
        applyButtonLayout(enterKey);
        // Starts disabled with the disabled text colour, like doneKey.
        enterKey.asView().setEnabled(false);

        // Must run after bottomLayout exists, since buildKeys clears and fills it, and before the
        // tree is set as content.
        buildKeys();

        marginParams = new LinearLayout.LayoutParams(-2, -2);
        marginParams.setMargins(exafeKeysecConfig.COMMON_MARGIN, 0, 0, 0);
        this.titleBar.addView(titleView, marginParams);

        middleLayout.addView(this.descriptionView);


        inputContainer.addView(inputField);
        middleLayout.addView(inputContainer);

        buttonRow.addView(cancelKey.asView());
        buttonRow.addView(enterKey.asView());
        LinearLayout.LayoutParams buttonRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonRowParams.gravity = Gravity.CENTER;
        middleLayout.addView(this.buttonRow, buttonRowParams);

        // Needs middleLayout, inputContainer and descriptionView already created and in place.
        updateOrientation();

        contentLayout.addView(titleBar);
        // A 0.5 dp divider under the title bar, created with the application context from
        // JHProject_AndroidApp.
        View line = new View(JHProject_AndroidApp.getContext());
        LinearLayout.LayoutParams line_params = new LinearLayout.LayoutParams(-1, Tool_App.getPixelFromDP(0.5f));
        line.setBackgroundColor(Color.parseColor(exafeKeysecConfig.TOP_TITLE_LINE_COLOR));
        contentLayout.addView(line, line_params);

        this.contentLayout.addView(middleLayout);
        this.contentLayout.addView(bottomLayout);

        rootLayout.addView(contentLayout);
        rootLayout.addView(overlay);

        // Called once the whole tree is built.
        super.setContentView(rootLayout);

        // The feedback helper is initialised, given this Activity as context, and then loaded, in
        // that order.
        KeypadFeedback.init();
        KeypadFeedback.setContext(this);
        KeypadFeedback.load();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending task from scheduleClearTimer so it does not run after the Activity
        // is gone.
        if (clearTimer != null) {
            clearTimer.cancel();
        }
        Manager_Bitmap.initBitmap();
        // Passes the static instance, as onBackPressed does.
        securityUtil.setDisAllowScreenCapture(activeActivity);
        if (activeActivity == this) {
            activeActivity = null;
            inputField = null;
            enterKey = null;
            doneKey = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The first resume only clears the flag. Each later one rebuilds the key rows, which
        // re-randomises the blank positions when the screen comes back.
        if (skipResume) {
            skipResume = false;
        } else {
            buildKeys();
        }
    }
}
