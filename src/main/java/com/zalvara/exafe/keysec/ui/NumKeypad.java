/*
 * Full-screen Android activity that shows a numeric keypad: digit keys and two blank keys are
 * placed at indices from securityUtil on every build, above a row of RESET and DELETE keys.
 * onCreate reads its settings from Intent extras and builds a header, a middle area with
 * description, input field and cancel/enter buttons, and a bottom area that buildKeypad fills.
 * Every key and button shares one touch listener and one long-click listener. Package-visible
 * static fields expose the input field and enter key, and onDestroy clears them. Rotation is
 * handled in place: applyOrientationLayout and onConfigurationChanged resize the same views
 * without rebuilding the keys.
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
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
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
import com.zalvara.exafe.keysec.keypad.CharKeyBuilder;
import com.zalvara.exafe.keysec.keypad.ImageKeyBuilder;
import com.zalvara.exafe.keysec.keypad.KeyStyle;
import com.zalvara.exafe.keysec.keypad.KeypadItem;
import com.zalvara.exafe.keysec.keypad.TaggedEditText;
import com.zalvara.exafe.keysec.ui.widget.IconAlign;
import com.zalvara.exafe.keysec.ui.widget.IconTextView;

import java.util.ArrayList;
import java.util.Timer;

public class NumKeypad extends Activity {

    /**
     * Static so the static helpers and onDestroy can reach the live instance; onDestroy clears it
     * only while it still points at this instance.
     */
    private static Activity activity = null;			// 담당 Activity
    
    /**
     * Package-visible and static, so it can be reached without a reference to the activity;
     * onDestroy nulls it together with activity and enterButton.
     */
    static TaggedEditText inputField = null;    	// 입력 Editable
    static KeypadItem enterButton;					// 확인 (DISABLED / ENABLED Icon용 변수)

    public static final String KEYPAD_ENC_MESSAGE = "KEYPAD_ENC_MESSAGE";
    public static final String KEYPAD_MESSAGE_LENGTH = "KEYPAD_MESSAGE_LENGTH";

    // 키패드 구성 키 변수
    private ArrayList numberKeys = null;			// 숫자키 Array
    /**
     * These raw ArrayLists hold KeypadItem objects and are cast on each read; numberKeys and
     * blankKeys are filled once by buildKeypad and later only detached and re-added.
     */
    private ArrayList blankKeys = null;				// 블랭크키 Array
    private ArrayList optionKeys = null;			// RESET, DELETE 버튼 Array

    private FrameLayout rootLayout = null;
    private LinearLayout contentLayout = null;
    
    private LinearLayout headerLayout = null;
    private LinearLayout middleLayout = null;
    private IconTextView descriptionView;
    private LinearLayout inputContainer ;
    private LinearLayout bottomLayout = null;
    
    private LinearLayout buttonRow;

    /**
     * Added to rootLayout after contentLayout, so this full-screen frame is drawn on top of it;
     * alpha 00 in its color makes it fully transparent.
     */
    private FrameLayout overlayLayout = null;
    
    private LinearLayout firstRow;
    private LinearLayout secondRow;
    private LinearLayout thirdRow;
    private LinearLayout bottomRow;
    
    NumKeypadMaskHandler inputState = new NumKeypadMaskHandler();
    /**
     * Null until the first restartTimer call; each restart replaces it, and onDestroy cancels it.
     */
    Timer timer = null;
    
    boolean encEnabled = false;			// 암복호화 적용 여부
    int mode = 0;						// 키패드 모드
    private String title = "";			// 키패드 Title
    private String description = ""; 	// 키패드 설명
    
    /**
     * Both bounds come from Intent extras and, in this class, are used only to build the hint
     * text.
     */
    int minLength = 0;					// 최소 길이 설정값
    int maxLength = 0;					// 최대 길이 설정값

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JHProject_AndroidApp.init(this);

        // License Check
		try {
			securityUtil.checkLicense(); 
		} catch (ExafeException e) {
        }
		
		try {
			if (!LicenseManager.isLicenseValid()) {
				throw new ExafeException(this, 1301 , ErrorHandler.getErrorMessage(1301));
			} else if (LicenseManager.getCheckKeysecFlag() == 0) {
				throw new ExafeException(this, 2007 , ErrorHandler.getErrorMessage(2007));
			} else if (LicenseManager.getCheckKeysecFlag() == 1) {
				if(mode == 2 || mode == 3) {
					throw new ExafeException(this, 2009 , ErrorHandler.getErrorMessage(2009));
				} 
			} else if (LicenseManager.getCheckKeysecFlag() == 2) {
				if(mode == 3) {
					throw new ExafeException(this, 2009 , ErrorHandler.getErrorMessage(2009));
				} 				
			}
		} catch(ExafeException e) {
		}
		
		// Stored before the screen-capture call and before any view is built; onBackPressed and
		// onDestroy pass this same static reference when lifting the capture setting.
		activity = this;
		// 화면 캡쳐 방지 flag 설정
		securityUtil.setAllowScreenCapture(activity);
    
        // Must come before setContentView, which runs at the end of onCreate; Android rejects
        // window features requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // Activity로 전달된 값에 맞게 키패드 재설정
        Intent newIntent = getIntent();
        // Assumes the Intent carries an extras Bundle. Missing keys fall back to Bundle defaults:
        // false for the flag, 0 for mode and lengths, null for the strings; KEYPAD_DESC must be
        // present because description.length() is called in landscape.
        encEnabled = newIntent.getExtras().getBoolean("KEYPAD_ENC_FLAG");
        mode = newIntent.getExtras().getInt("KEYPAD_MODE_FLAG");
        title = newIntent.getExtras().getString("KEYPAD_TITLE");
        description = newIntent.getExtras().getString("KEYPAD_DESC");
        minLength = newIntent.getExtras().getInt("KEYPAD_MIN");
        maxLength = newIntent.getExtras().getInt("KEYPAD_MAX");

        // rootLayout 생성
        rootLayout = new FrameLayout(this);
        // Tree built below: rootLayout holds contentLayout and, above it, overlayLayout;
        // contentLayout stacks header, a 0.5 dp header line, middle and bottom vertically.
        FrameLayout.LayoutParams rootLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(rootLayoutParams);
        rootLayout.setBackgroundColor(Color.parseColor(exafeKeysecConfig.ROOT_LAYOUT_BG_COLOR));

        // contentLayout 생성
        contentLayout = new LinearLayout(this);
        LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentLayout.setLayoutParams(contentLayoutParams);
        
        contentLayout.setGravity(Gravity.CENTER);
        
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        
        // Header 생성
        headerLayout = new LinearLayout(this);
        
        // Header, middle and bottom heights are chosen per orientation in dp and converted to
        // pixels; onConfigurationChanged repeats the same three pairs of values, so a change here
        // must be made there as well.
        int headerHeight;
        if(Tool_App.isLandScape()){
        	headerHeight = Tool_App.getPixelFromDP(60.0f);
        }else{
        	headerHeight = Tool_App.getPixelFromDP(56.0f);
        }
        
        LinearLayout.LayoutParams headerLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        headerLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        headerLayout.setLayoutParams(headerLayoutParams);
        
        // Middle 생성
        
        int middleHeight;
        if(Tool_App.isLandScape()){
        	middleHeight = Tool_App.getPixelFromDP(63.5f);
        }else{
        	middleHeight = Tool_App.getPixelFromDP(286.0f);
        }
        
        middleLayout = new LinearLayout(this);
        // Middle and bottom both carry weight 1.0, so they share any remaining vertical space in
        // contentLayout equally beyond their fixed heights.
        LinearLayout.LayoutParams middleLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, middleHeight, 1.0f);
        middleLayoutParams.setMargins(exafeKeysecConfig.COMMON_MARGIN, 0, exafeKeysecConfig.COMMON_MARGIN, 0);
        middleLayout.setLayoutParams(middleLayoutParams);        
        
        middleLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        
        // Bottom 생성
        
        int bottomHeight;
        
        if(Tool_App.isLandScape()){
        	bottomHeight = Tool_App.getPixelFromDP(212.5f);
        }else{
        	bottomHeight = Tool_App.getPixelFromDP(274.0f);
        }
        
        bottomLayout = new LinearLayout(this);
        LinearLayout.LayoutParams bottomLayoutParams =
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, bottomHeight, 1.0f);
        
        bottomLayoutParams.gravity = Gravity.BOTTOM;
        
        int padding_size = Tool_App.getPixelFromDP(3.75f);
        bottomLayout.setPadding(padding_size, padding_size, padding_size, padding_size);
        bottomLayout.setLayoutParams(bottomLayoutParams);
        
        bottomLayout.setGravity(Gravity.CENTER);
        bottomLayout.setOrientation(LinearLayout.VERTICAL);
        bottomLayout.setBackgroundColor(Color.parseColor(exafeKeysecConfig.BOTTOM_LAYOUT_BG_COLOR));

        // overlayLayout 생성
        overlayLayout = new FrameLayout(this);
        FrameLayout.LayoutParams overlayLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        overlayLayout.setLayoutParams(overlayLayoutParams);
        overlayLayout.setBackgroundColor(Color.parseColor("#00FFFFFF"));
        
        // Header Content
        IconTextView titleTextView = new IconTextView(this);
        titleTextView.setText(title);
        titleTextView.initStyle();
        titleTextView.setTextSize(exafeKeysecConfig.TITLE_TXT_SIZE);
        titleTextView.setTextColor(Color.parseColor(exafeKeysecConfig.TOP_TITLE_TXT_COLOR));
        titleTextView.setGravity(Gravity.CENTER_VERTICAL);
        
        Drawable icon = Manager_Bitmap.createCommonBitmapDrawable(exafeKeysecConfig.TOP_TITLE_ICON);
        icon = Manager_Bitmap.resizeDrawable(icon,
                21.5f, 24.75f);
        titleTextView.setIcon(IconAlign.Left, icon, 9);
        
        // Middle Content
        descriptionView = new IconTextView(this);
        descriptionView.initStyle();
        String desc = description;
        
        descriptionView.setText(desc);

        float descSize = exafeKeysecConfig.MID_TXT_SIZE;
        
	    // In landscape, a description longer than 7 characters shrinks the text by 2 per extra
	    // character, but never below half the base size. With a base of 20 and 12 characters: 20 -
	    // 2*5 = 10, max(10, 10) = 10; with 15 characters 20 - 16 = 4 is raised to 10.
	    // applyOrientationLayout applies the same rule again.
	    if(Tool_App.isLandScape()){
	    		int length = description.length();
	    		if(length > 7){
	    			length  = length - 7;
	    			descSize = Math.max(descSize - 2*length, descSize / 2);
	    			descriptionView.setTextSize(descSize);
	    		}else{
	    			descriptionView.setTextSize(descSize);
	    		}
	    }else{
	    	 	descriptionView.setTextSize(descSize);
	    }
        
        descriptionView.setTextColor(Color.parseColor(exafeKeysecConfig.MIDDLE_TITLE_TXT_COLOR));
       
        inputContainer = new LinearLayout(this);
        
        LinearLayout.LayoutParams inputContainerParams = null;
        
        Tool_App.setBackgroundDrawable(inputContainer, Tool_App.createEditTextBG());
        
        inputField = new TaggedEditText(this);
        inputContainerParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        inputContainerParams.setMargins(Tool_App.getPixelFromDP(10.0f),
                2, Tool_App.getPixelFromDP(10.0f), 2);
        
        inputField.setLayoutParams(inputContainerParams);
        
        inputField.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        inputField.setPadding(2, 2, 2, 2);
        inputField.setBackgroundColor(Color.TRANSPARENT);
        inputField.setTextColor(Color.parseColor(exafeKeysecConfig.MIDDLE_INPUT_TXT_COLOR));
        inputField.setHintTextColor(Color.parseColor("#a0a0a0"));
        inputField.setTextSize(exafeKeysecConfig.MID_EDIT_TEXT_FONT_SIZE);
     // Hint Setting
	    if( exafeKeysecConfig.mET_Hint_Type != exafeKeysecConfig.E_ET_Hint_Type.NONE){
	    	// The hint is built from minLength and maxLength only when the configured hint type is
	    	// not NONE; otherwise the field shows no hint.
	    	String hint = securityUtil.getHintMessage(minLength, maxLength);
	    	inputField.setHint(hint);
	    }
        // Disabled, so the user cannot edit the field directly.
        inputField.setEnabled(false);
        
        buttonRow = new LinearLayout(this);
        LinearLayout.LayoutParams buttonRowParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        buttonRow.setLayoutParams(buttonRowParams);
        
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);

        Drawable cancelButtonDrawable = Tool_App.createCancelBtnDrawable();
        Drawable enterButtonDrawable = Tool_App.createEnterBtnDrawable();

        // Cancel and enter are Custom-style text keys; configureButton gives them a fixed size and
        // the same listeners the keypad keys use.
        KeypadItem cancelButtonKey = ((CharKeyBuilder) new CharKeyBuilder(KeyStyle.Custom)
                .setLabel("CANCEL"))
                .setText("\ucde8\uc18c")
                .setTextSize(
                		exafeKeysecConfig.COMMON_CONFIRM_TXT_SIZE,
                		exafeKeysecConfig.COMMON_CONFIRM_TXT_SIZE)
                .setTextColor(exafeKeysecConfig.MIDDLE_BTN_ENABLE_TITLE_COLOR)
                .setBackground(cancelButtonDrawable)
                .build();
        
        configureButton(cancelButtonKey);

        // ENTER
        enterButton = ((CharKeyBuilder) new CharKeyBuilder(KeyStyle.Custom)
                        .setLabel("ENTER"))
                        .setText("\ud655\uc778")
                        .setTextSize(
                        		exafeKeysecConfig.COMMON_CONFIRM_TXT_SIZE,
                        		exafeKeysecConfig.COMMON_CONFIRM_TXT_SIZE)
                        .setTextColor(exafeKeysecConfig.MIDDLE_BTN_DISABLE_TITLE_COLOR)
                        .setBackground(enterButtonDrawable)
                        .build();

        configureButton(enterButton);
        // The enter key starts disabled and drawn in the disabled title color. buildKeypad, called
        // next, needs bottomLayout from above because it clears and refills it.
        enterButton.asView().setEnabled(false);
        
        // 키패드 생성
        buildKeypad();

        LinearLayout.LayoutParams titleTextParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleTextParams.setMargins(exafeKeysecConfig.COMMON_MARGIN, 0, 0, 0);
        headerLayout.addView(titleTextView, titleTextParams);

        middleLayout.addView(descriptionView);

        inputContainer.addView(inputField);
        
        middleLayout.addView(inputContainer);

        buttonRow.addView(cancelButtonKey.asView());
        buttonRow.addView(enterButton.asView());
        
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        param.gravity = Gravity.CENTER;

        // Middle 버튼 위치 설정
        middleLayout.addView(buttonRow, param);
        
        // Runs after inputContainer has been added to middleLayout, because it reads and casts
        // inputContainer's layout params before replacing them with orientation-specific ones.
        applyOrientationLayout();
        
        // contentLayout에 header 추가
        contentLayout.addView(headerLayout);

        // 헤더 라인 추가
        View headerLine;
        LinearLayout.LayoutParams headerLineParams;
    	headerLine = new View(JHProject_AndroidApp.getContext());
    	headerLineParams= new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, Tool_App.getPixelFromDP(0.5f));
    	headerLine.setBackgroundColor(Color.parseColor(exafeKeysecConfig.TOP_TITLE_LINE_COLOR));
    	contentLayout.addView(headerLine, headerLineParams);

        contentLayout.addView(middleLayout);

        contentLayout.addView(bottomLayout);

        // rootLayout에 contentLayout 추가
        rootLayout.addView(contentLayout);

        rootLayout.addView(overlayLayout);
        
        super.setContentView(rootLayout);
		
		// Feedback is initialized, given this activity as context and loaded, in that order, only
		// after the view tree is in place.
		KeypadFeedback.init();
		KeypadFeedback.setContext(activity);
		KeypadFeedback.load();
    }

    // Key별 버튼 크기 및 리스너 설정
    private void configureKey(View btn) {
        // Every key shares its row equally through weight 1.0 with MATCH_PARENT sizes and a 1.25
        // dp margin on each side. Blank keys get the same layout so they fill a cell like any
        // other key, but they return before listeners are set, so these listeners never handle
        // them.
        LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(
        		LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
        int margin = Tool_App.getPixelFromDP(1.25f);

        btnLayoutParams.setMargins(margin, margin, margin, margin);

        btn.setLayoutParams(btnLayoutParams);

        if ( btn instanceof BlankKeyView ) {
            return;
        }
        
        btn.setOnTouchListener(touchListener);
        btn.setOnLongClickListener(longClickListener);
    }

    // 버튼 크기 및 리스너 설정
    private void configureButton(KeypadItem key) {

        // Unlike keypad keys, cancel and enter get a fixed 70 x 40 dip size; the 10 and 5 margins
        // passed to setMargins are raw pixels, not dip.
        LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(
                securityUtil.dipToPx(NumKeypad.this, 70), securityUtil.dipToPx(NumKeypad.this, 40));

        btnLayoutParams.setMargins(10, 5, 10, 5);

        key.asView().setLayoutParams(btnLayoutParams);
        key.asView().setPadding(0, 0, 0, 0);
        key.asView().setOnTouchListener(touchListener);
        key.asView().setOnLongClickListener(longClickListener);
    }

    // 알림 다이얼로그 표시
    static void showAlertDialog(NumKeypad keypad, String title, String message) {
        // The keypad activity is the dialog's context, so it can be shown only while that activity
        // is alive; NumKeypadDialogClickListener handles the OK button.
        new AlertDialog.Builder(keypad).setTitle(title).setMessage(message)
                .setPositiveButton("OK", new NumKeypadDialogClickListener()).create().show();
    }

    // 기존 타이머를 취소하고 1초 후 실행되는 타이머 재시작
    static void restartTimer(NumKeypad keypad) {
        // Only one timer is kept per keypad: the previous one is cancelled, which drops its
        // pending task. A cancelled Timer cannot schedule again, so a new one runs
        // NumKeypadHideTask once after 1000 ms on the Timer's own background thread, not the UI
        // thread.
        Timer timer = keypad.timer;
        if (timer != null) {
            timer.cancel();
        }
        keypad.timer = new Timer();
        NumKeypadHideTask task = new NumKeypadHideTask(keypad);
        keypad.timer.schedule(task, 1000L);
    }

    // 키패드 생성
    final void buildKeypad() {

        // Key object를 생성하고 화면에 그려진 Key가 있다면 해당 버튼 제거
        if ( numberKeys == null || numberKeys.size() == 0
                || blankKeys == null || blankKeys.size() == 0) {

            // Used on the first build, or when either list is null or empty: both lists are
            // recreated. The loop makes one character key for each entry of
            // NUM_KEYPAD_NUMBER_ARRAY, and the last two passes make exactly two blank keys.
            numberKeys = new ArrayList();
            blankKeys = new ArrayList();

            for (int keyCount = 0;
            		keyCount < exafeKeysecConfig.NUM_KEYPAD_NUMBER_ARRAY.length+2;
            		keyCount++) {

                KeypadItem keypad;
                ArrayList targetList = null;

                if (keyCount < exafeKeysecConfig.NUM_KEYPAD_NUMBER_ARRAY.length) {
                    keypad = ((CharKeyBuilder) new CharKeyBuilder(KeyStyle.Num_Char)
                    		.setLabel(exafeKeysecConfig.NUM_KEYPAD_NUMBER_ARRAY[keyCount]))
                    		.setTextSize(exafeKeysecConfig.NUM_KEYPAD_TXT_SIZE,
                    				exafeKeysecConfig.NUM_KEYPAD_TXT_SIZE)
                    		.setTextColor(exafeKeysecConfig.NUM_KEYPAD_TXT_COLOR)
                    		.build();
                    configureKey(keypad.asView());
                    targetList = numberKeys;

                } else {
                    keypad = new BlankKeyBuilder(KeyStyle.Num_Blank)
                            .build();
                    configureKey(keypad.asView());
                    targetList = blankKeys;
                }

                targetList.add(keypad);
            }
        } else {
            // Later builds reuse the same key objects; each is detached before being added to the
            // new rows below, since Android refuses to add a view that still has a parent.
            for (int i = 0; i < numberKeys.size(); i++) {
                KeypadItem keypad = (KeypadItem)numberKeys.get(i);
                keypad.detach();
            }
            for (int i = 0; i < blankKeys.size(); i++) {
                KeypadItem keypad = (KeypadItem)blankKeys.get(i);
                keypad.detach();
            }
        }
        
        // 숫자 및 공백 랜덤 배치
        // InsertAtIndices(A,B,Idx)
        // A : array to be inserted into
        // B : array to be inserted into A
        // Idx : indeces where elements from B are inserted into A

        // 1. Random Idx 생성
        ArrayList idx = securityUtil.randomUniqueIndices(2, 12);
        
  		// The blank keys are merged into the number keys at the positions in idx, which is
  		// generated again on every call. The rows below read items 0 to 11, so the merged list
  		// must hold at least twelve keys, for example ten digit labels plus the two blanks.
  		ArrayList tmpArray =  securityUtil.insertAtIndices(numberKeys, blankKeys, idx);
  		
		// RESET and DELETE image keys are created once and reused like the digit keys; later
		// builds only detach them. bottomRow reads positions 0 and 1, so RESET sits to the left of
		// DELETE.
		if ( optionKeys == null || optionKeys.size() == 0 ) {
        	optionKeys = new ArrayList();

            KeypadItem keypad;
            keypad = ((ImageKeyBuilder) new ImageKeyBuilder(KeyStyle.Num_Option)
                    .setLabel("RESET"))
                    .setImageName(exafeKeysecConfig.BOTTOM_NUM_KEYPAD_RESET_BTN_BG_FILENAME)
                    .build();
            configureKey(keypad.asView());
            optionKeys.add(keypad);

            keypad = ((ImageKeyBuilder) new ImageKeyBuilder(KeyStyle.Num_Option)
                    .setLabel("DELETE"))
                    .setImageName(exafeKeysecConfig.BOTTOM_NUM_KEYPAD_DELETE_BTN_BG_FILENAME)
                    .build();
            configureKey(keypad.asView());
            optionKeys.add(keypad);

        } else {
        	
        	for (int i = 0; i < optionKeys.size(); i++) {
                KeypadItem keypad = (KeypadItem)optionKeys.get(i);
                keypad.detach();
            }
        }
        
        // Each of the three key rows takes four consecutive merged keys: items 0-3, 4-7 and 8-11.
        // All four rows, bottomRow included, have weight 1.0, so they split bottomLayout's height
        // evenly.
        firstRow = new LinearLayout(this);
        LinearLayout.LayoutParams firstRowParams = new LinearLayout.LayoutParams(
        		LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
        firstRow.setLayoutParams(firstRowParams);
        firstRow.setGravity(Gravity.CENTER);
        firstRow.setOrientation(LinearLayout.HORIZONTAL);
        
        firstRow.addView(((KeypadItem)tmpArray.get(0)).asView());
        firstRow.addView(((KeypadItem)tmpArray.get(1)).asView());
        firstRow.addView(((KeypadItem)tmpArray.get(2)).asView());
        firstRow.addView(((KeypadItem)tmpArray.get(3)).asView());
        
        secondRow = new LinearLayout(this);
        LinearLayout.LayoutParams secondRowParams = new LinearLayout.LayoutParams(
        		LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
        secondRow.setLayoutParams(secondRowParams);
        secondRow.setGravity(Gravity.CENTER);
		secondRow.setOrientation(LinearLayout.HORIZONTAL);
		
		secondRow.addView(((KeypadItem)tmpArray.get(4)).asView());
		secondRow.addView(((KeypadItem)tmpArray.get(5)).asView());
		secondRow.addView(((KeypadItem)tmpArray.get(6)).asView());
		secondRow.addView(((KeypadItem)tmpArray.get(7)).asView());
		
		thirdRow = new LinearLayout(this);
        LinearLayout.LayoutParams thirdRowParams = new LinearLayout.LayoutParams(
        		LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
        thirdRow.setLayoutParams(thirdRowParams);
        thirdRow.setGravity(Gravity.CENTER);
        thirdRow.setOrientation(LinearLayout.HORIZONTAL);
        
        thirdRow.addView(((KeypadItem)tmpArray.get(8)).asView());
        thirdRow.addView(((KeypadItem)tmpArray.get(9)).asView());
        thirdRow.addView(((KeypadItem)tmpArray.get(10)).asView());
        thirdRow.addView(((KeypadItem)tmpArray.get(11)).asView());

        bottomRow = new LinearLayout(this);
        LinearLayout.LayoutParams optionRowParams = new LinearLayout.LayoutParams(
        		LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);

        bottomRow.setLayoutParams(optionRowParams);
        bottomRow.setGravity(Gravity.CENTER);
        bottomRow.setOrientation(LinearLayout.HORIZONTAL);

        bottomRow.addView(((KeypadItem)optionKeys.get(0)).asView());
        bottomRow.addView(((KeypadItem)optionKeys.get(1)).asView());

        // Old rows are removed before the new ones are added, so repeated builds do not stack
        // extra rows.
        bottomLayout.removeAllViews();
        bottomLayout.addView(firstRow);
        bottomLayout.addView(secondRow);
        bottomLayout.addView(thirdRow);
        bottomLayout.addView(bottomRow);
    }

    // 화면 방향에 따른 레이아웃 변경
    @SuppressWarnings("deprecation")
	private void applyOrientationLayout() {
        // Both branches replace inputContainer's params with new ones. Landscape: the middle row
        // turns horizontal, the container is 40 dip high, takes the leftover width by weight 1.0
        // with side margins, and the description shrinks as in onCreate. Portrait: the middle
        // stacks vertically, the container is full width with top and bottom margins, and the
        // description uses the base size.
        LinearLayout.LayoutParams containerLayoutParams =
        		(LinearLayout.LayoutParams) inputContainer.getLayoutParams();
        
        int margin = exafeKeysecConfig.COMMON_MARGIN;
        
        if (Tool_App.isLandScape()) {
            middleLayout.setOrientation(LinearLayout.HORIZONTAL);
            middleLayout.setGravity(Gravity.CENTER);
            
            containerLayoutParams = new LinearLayout.LayoutParams(
            		LayoutParams.WRAP_CONTENT, securityUtil.dipToPx(this, 40), 1.0f);
            
            containerLayoutParams.setMargins(margin, 0, margin, 0);
            inputContainer.setLayoutParams(containerLayoutParams);
            
            float descSize = exafeKeysecConfig.MID_TXT_SIZE;

            int length = description.length();
            		
            if(length > 7){
            	length  = length - 7;
            	descSize = Math.max(descSize - 2*length, descSize / 2);
            	descriptionView.setTextSize(descSize);
            }else{
    			descriptionView.setTextSize(descSize);
    		}
        } else {
            middleLayout.setOrientation(LinearLayout.VERTICAL);
            middleLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

            containerLayoutParams = new LinearLayout.LayoutParams(
            		LayoutParams.MATCH_PARENT, securityUtil.dipToPx(this, 40));
            
            containerLayoutParams.setMargins(0, margin, 0, margin);
            inputContainer.setLayoutParams(containerLayoutParams);

            descriptionView.setTextSize(exafeKeysecConfig.MID_TXT_SIZE);
        }
    }

    /**
     * 터치 중에는 창에 FLAG_NOT_TOUCHABLE 설정, 터치가 끝나면 해제
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // After the flag change the event still goes to super, so the view under the finger gets
        // both DOWN and UP. Other actions, such as MOVE, leave the flag unchanged.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // back Key Event 발생시
        this.setResult(9999);
        // The setResult(9999) call above must come before super.onBackPressed(), which finishes
        // the activity by default; the caller then receives result code 9999.
        super.onBackPressed();
        
        // 화면 캡쳐 방지 flag 해제
		securityUtil.setDisAllowScreenCapture(activity);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Android calls this instead of recreating the activity only for changes the manifest
        // declares as handled. The keys and their current arrangement are kept: only sizes change,
        // using the same dp pairs as onCreate, and each layout is requested again.
        super.onConfigurationChanged(newConfig);
        
        applyOrientationLayout();
        
        //화면 회전시 header의 사이즈 조절
        
        int headerHeight;
        if(Tool_App.isLandScape()){
        	headerHeight = Tool_App.getPixelFromDP(60.0f);
        }else{
        	headerHeight = Tool_App.getPixelFromDP(56.0f);
        }

		LinearLayout.LayoutParams headerLayoutParams = (LinearLayout.LayoutParams)headerLayout.getLayoutParams();
		headerLayoutParams.width = LayoutParams.MATCH_PARENT;
		headerLayoutParams.height = headerHeight;
		headerLayout.setLayoutParams(headerLayoutParams);
		headerLayout.requestLayout();

		//화면 회전시 middle 사이즈 조절
		
		int middleHeight;
        
        if(Tool_App.isLandScape()){
        	middleHeight = Tool_App.getPixelFromDP(63.5f);
        }else{
        	middleHeight = Tool_App.getPixelFromDP(286.0f);
        }
        
		LinearLayout.LayoutParams middleLayoutParams = (LinearLayout.LayoutParams)middleLayout.getLayoutParams();
		middleLayoutParams.width = LayoutParams.MATCH_PARENT;
		middleLayoutParams.height = middleHeight;
		middleLayout.setLayoutParams(middleLayoutParams);
		middleLayout.requestLayout();

		//화면 회전시 bottom 사이즈 조절
		int bottomHeight;

        if(Tool_App.isLandScape()){
        	bottomHeight = Tool_App.getPixelFromDP(212.5f);
        }else{
        	bottomHeight = Tool_App.getPixelFromDP(274.0f);
        }
        
		LinearLayout.LayoutParams bottomLayoutParams = (LinearLayout.LayoutParams)bottomLayout.getLayoutParams();
		bottomLayoutParams.width = LayoutParams.MATCH_PARENT;
		bottomLayoutParams.height = bottomHeight;
		bottomLayout.setLayoutParams(bottomLayoutParams);
		bottomLayout.requestLayout();
		
		//화면 회전시 inputField 사이즈 조절
		inputContainer.requestLayout();
    }
    
    /**
     * Field initializers run while the object is constructed, before onCreate, so configureKey and
     * configureButton already see both listeners even though they are declared further down. Every
     * key and button shares these two instances.
     */
    private View.OnTouchListener touchListener = new NumKeypadTouchListener(NumKeypad.this);
    private View.OnLongClickListener longClickListener = new NumKeypadLongClickListener();

    @Override
    protected void onDestroy() {
        // Cancelled first so a pending hide task cannot fire after the activity is gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
        // 화면 캡쳐 방지 flag 해제
		securityUtil.setDisAllowScreenCapture(activity);
        // The static fields are cleared only while they still belong to this instance, so
        // destroying an older keypad after a newer one has started leaves the newer one's
        // references in place.
        if (activity == this) {
            activity = null;
            inputField = null;
            enterButton = null;
        }
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    }
}
