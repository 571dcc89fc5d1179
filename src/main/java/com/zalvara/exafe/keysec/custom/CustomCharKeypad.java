/*
 * Builds a custom character keypad inside a PopupWindow and drives it through the parent class's
 * lifecycle callbacks. The window stacks a transparent top strip, a title bar, and a block of four
 * key rows plus a control row, with every height derived from the screen height. onStartKeypad or
 * onShowKeypad creates the window. onResetKeypad rebuilds the rows for the current keypadType
 * (lower case, upper case or special characters), onConfiguration recomputes sizes after a
 * configuration change, and onStopKeyPad dismisses the window. Each character row mixes its keys
 * with blank keys ordered by securityUtil, and refreshPopupLayout places the window so its bottom
 * edge meets the screen bottom.
 */
package com.zalvara.exafe.keysec.custom;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.zalvara.exafe.common.core.JHProject_AndroidApp;
import com.zalvara.exafe.common.core.Tool_App;
import com.zalvara.exafe.common.log.LogManager;
import com.zalvara.exafe.common.manager.Manager_Bitmap;
import com.zalvara.exafe.config.exafeKeysecConfig;
import com.zalvara.exafe.config.exafeKeysecConfig.CharKeypadType;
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
import com.zalvara.exafe.keysec.api.IKeyPadInputResult;
import com.zalvara.exafe.keysec.custom.util.CustomKeypad_Parent;
import com.zalvara.exafe.keysec.ui.widget.IconAlign;
import com.zalvara.exafe.keysec.ui.widget.IconTextView;

import java.util.ArrayList;

public class CustomCharKeypad extends CustomKeypad_Parent {
    /**
     * Both listeners are shared by every non-blank key. applyButtonLayout attaches them, and each
     * is constructed with this keypad.
     */
    private View.OnTouchListener buttonTouchListener = new KeypadTouchListener(this);
    private View.OnLongClickListener buttonLongClickListener = new DeleteLongClickListener(this);
    /**
     * Chooses which label arrays and which cached key lists onResetKeypad uses. It starts as
     * ENG_LOWER and is package-private; nothing in this class assigns it after construction.
     */
    CharKeypadType keypadType;

    /**
     * Gravity passed to showAtLocation. The y offset that refreshPopupLayout later passes to
     * update is applied under this gravity.
     */
    private int popupGravity = Gravity.TOP;
    /**
     * A value of -1 asks PopupWindow for its default animation.
     */
    private int animationStyle = -1;
    /**
     * Null until createKeypadWindow runs, and null again after onStopKeyPad. onShowKeypad and
     * onConfiguration test this null to decide whether there is a window to work with.
     */
    private PopupWindow popupWindow;

    /**
     * Set by initConfig to 0.35 in landscape and 0.52 in portrait.
     */
    private float heightRatio; // 화면 높이 대비 상위 빈공간 비율

    private int topSpacerHeight; // 화면 상위 빈공간
    private int keypadAreaHeight; // 키패드 전체 영역
    private int bottomAreaHeight; // 키패드 영역

    /**
     * Height given to rootLayout and to the popup: key area plus title bar plus top strip. The top
     * spacer is not part of it.
     */
    private int totalKeypadHeight;
    private RelativeLayout rootLayout;

    private LinearLayout topContainer;
    private int topContainerHeight;

    private KeypadItem titleBarItem; // 타이틀바 아이템
    private int titleBarHeight; // 타이틀바 영역

    private LinearLayout keyRowsContainer; // 키패드 영역
    private int keyRowHeight; // 키 아이템 높이

    /**
     * Y position that puts the popup's bottom at the screen bottom: screenHeight minus
     * totalKeypadHeight.
     */
    private int popupYOffset;

    /**
     * Fully transparent frame added last to rootLayout and sized to fill it, so it sits above the
     * other children.
     */
    FrameLayout touchDimFrame;

    // Base row layouts
    private LinearLayout row1Layout; // row1
    private LinearLayout row2Layout; // row2
    private LinearLayout row3Layout; // row3
    private LinearLayout row4Layout; // row4
    private LinearLayout bottomLayout; // bottom

    // Base row buttons
    private ArrayList row1Buttons; // row1 buttons
    /**
     * Each rowNButtons list holds its row's character keys in creation order. bottomButtons holds
     * six control keys in the fixed order SHIFT, DELETE, RESET, SPECIAL, space, CANCEL, and
     * onResetKeypad reads them back by index 0 to 5.
     */
    private ArrayList row2Buttons; // row2 buttons
    private ArrayList row3Buttons; // row3 buttons
    private ArrayList row4Buttons; // row4 buttons
    private ArrayList bottomButtons; // bottom buttons

    // blank row buttons
    private ArrayList row1PopupButtons; // row1 blank buttons
    /**
     * Hold the blank keys from BlankKeyBuilder that are mixed into each row. onResetKeypad sets
     * all four to null before every build.
     */
    private ArrayList row2PopupButtons; // row2 blank buttons
    private ArrayList row3PopupButtons; // row3 blank buttons
    private ArrayList row4PopupButtons; // row4 blank buttons

    // save row
    private ArrayList lowerRow1Buttons;
    /**
     * Per-mode caches: the lower*, upper* and special* lists keep each mode's key lists between
     * resets, so a mode's control keys can be reused when that mode comes back.
     */
    private ArrayList lowerRow2Buttons;
    private ArrayList lowerRow3Buttons;
    private ArrayList lowerRow4Buttons;
    private ArrayList lowerBottomButtons;

    private ArrayList upperRow1Buttons;
    private ArrayList upperRow2Buttons;
    private ArrayList upperRow3Buttons;
    private ArrayList upperRow4Buttons;
    private ArrayList upperBottomButtons;

    private ArrayList specialRow1Buttons;
    private ArrayList specialRow2Buttons;
    private ArrayList specialRow3Buttons;
    private ArrayList specialRow4Buttons;
    private ArrayList specialBottomButtons;

    /**
     * Static, so this field holds the enter key from the most recent onResetKeypad of any
     * instance. It is rebuilt on every reset and starts disabled.
     */
    static KeypadItem enterButton;
    /**
     * Both references are assigned only when the control row is built fresh for a mode.
     */
    private KeypadItem spaceButton;
    private KeypadItem specialToggleButton;

    /**
     * Stores the callback, anchor view and password length bounds, starts in lower-case mode, and
     * computes the layout heights from the current heightRatio.
     */
    public CustomCharKeypad(View keypadBaseView, IKeyPadInputResult callBack, int minPwdLength, int maxPwdLength) {
        inputResult = callBack;
        view = keypadBaseView;
        minSize = minPwdLength;
        maxSize = maxPwdLength;
        keypadType = CharKeypadType.ENG_LOWER;

        initScreenSize();
    }

    /**
     * Splits the screen height into the areas the popup needs. keypadAreaHeight / 6 is integer
     * division; that sixth, minus the Tool_App.getDPFromPixel(5) amount, becomes both the key row
     * height and the title bar height, and one row height is taken off the key area. Example in
     * portrait with screenHeight 2000 and that amount at 5: spacer 1040, area 960, row 155, bottom
     * area 805, title 155, top strip 77, total 1037, popupYOffset 963.
     */
    private void initScreenSize() {
        topSpacerHeight = (int) (screenHeight * heightRatio);
        keypadAreaHeight = screenHeight - topSpacerHeight;

        keyRowHeight = (int) (keypadAreaHeight / 6) - (int) Tool_App.getDPFromPixel(5);
        bottomAreaHeight = keypadAreaHeight - keyRowHeight;
        titleBarHeight = keyRowHeight;
        // The top strip is 1.4 rows tall in landscape but half a row in portrait; with a 155-pixel
        // row that is 217 or 77.
        topContainerHeight = Tool_App.isLandScape() ? (int) (keyRowHeight * 1.4f) : keyRowHeight / 2;

        totalKeypadHeight = bottomAreaHeight + titleBarHeight + topContainerHeight;

        // Subtracting the total from the screen height lets the popup sit flush with the bottom
        // edge once refreshPopupLayout applies this offset.
        popupYOffset = screenHeight - totalKeypadHeight;
    }

    /**
     * Picks the ratio for the current orientation and recomputes every height from it.
     * onConfiguration calls this first on each configuration change.
     */
    @Override
    public void initConfig() {

        // 레이아웃 지정
        heightRatio = Tool_App.isLandScape() ? 0.35f : 0.52f; //전체 높이 결정
        initScreenSize();
    }

    /**
     * A width of 0 with a weight makes keys share the row width in proportion to their weights, so
     * a weight-2 character key gets half the width of a weight-4 control key. Margins are 0.75dp
     * on every side. Blank keys get neither of the keypad's listeners.
     */
    private void applyButtonLayout(View button, int weight) {
        LinearLayout.LayoutParams p =
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, weight);
        int m = Tool_App.getPixelFromDP(0.75f);
        p.setMargins(m, m, m, m);
        button.setLayoutParams(p);
        if (!(button instanceof BlankKeyView)) {
            button.setOnTouchListener(buttonTouchListener);
            button.setOnLongClickListener(buttonLongClickListener);
        }
    }

    /**
     * Creates the whole window in this order: bitmaps, root layout, top strip, title bar, key-row
     * container, transparent frame, popup, row build, then feedback setup. The order matters
     * because the BELOW rules reference ids of views created earlier.
     */
    private void createKeypadWindow() {

        // Bitmaps are reset before any key image is built; onStopKeyPad makes the same call after
        // dismissing.
        Manager_Bitmap.initBitmap(); // 비트맵 초기화

        // Root layout
        rootLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, totalKeypadHeight);
        rootLayout.setLayoutParams(rootParams);


        // 상단 여백 영역
        topContainer = new LinearLayout(context);
        RelativeLayout.LayoutParams topContainerParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, topContainerHeight);
        topContainerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        topContainer.setBackgroundColor(Color.TRANSPARENT);
        // The title bar's BELOW rule reads topContainer's id, so the id must be assigned before
        // that rule is built.
        Tool_App.getMakedId(topContainer);
        rootLayout.addView(topContainer, topContainerParams);


        // 타이틀바 영역
        titleBarItem = new CharKeyBuilder(KeyStyle.Custom)
                .setText("보안키패드")
                .setTextSize(14.0f, 12.0f)
                .setTextColor("#818181")
                .build();
        // The title key's id anchors the key-row container's BELOW rule further down.
        Tool_App.getMakedId(titleBarItem.asView());
        titleBarItem.asView().setBackgroundColor(Color.parseColor(exafeKeysecConfig.CUSTOM_KEYPAD_BG_COLOR));
        IconTextView iconView = ((CharKey) titleBarItem.asView()).getTextView();
        Drawable icon = Manager_Bitmap.createCommonBitmapDrawable(exafeKeysecConfig.TOP_TITLE_ICON);

        Drawable resized = Manager_Bitmap.resizeDrawable(icon, 21.5f, 24.75f);
        iconView.setIcon(IconAlign.Left, resized, 9);


        // A 1dp line pinned to the top of the title key separates it from the strip above.
        View line = new View(JHProject_AndroidApp.getContext());
        line.setBackgroundColor(Color.parseColor(exafeKeysecConfig.CUSTOM_TITLE_LINE_COLOR));
        CharKey mainView = (CharKey) titleBarItem.asView();
        RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Tool_App.getPixelFromDP(1.0f));
        lineParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        mainView.addView(line, lineParams);

        // The three areas stack through BELOW rules: top strip, then title bar, then key rows.
        // Their heights (topContainerHeight, titleBarHeight, bottomAreaHeight) add up to
        // totalKeypadHeight, the root's height.
        RelativeLayout.LayoutParams titleBarLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleBarHeight);
        titleBarLp.addRule(RelativeLayout.BELOW, topContainer.getId());
        rootLayout.addView(titleBarItem.asView(), titleBarLp);


        // 키패드 영역
        keyRowsContainer = new LinearLayout(context);
        // The container gets 1.75dp of padding on all four sides, around the five rows.
        int pad = Tool_App.getPixelFromDP(1.75f);
        int padV = Tool_App.getPixelFromDP(1.75f);
        keyRowsContainer.setPadding(pad, padV, pad, pad);
        keyRowsContainer.setGravity(Gravity.CENTER);
        keyRowsContainer.setOrientation(LinearLayout.VERTICAL);
        keyRowsContainer.setBackgroundColor(Color.parseColor(exafeKeysecConfig.BOTTOM_LAYOUT_BG_COLOR));

        RelativeLayout.LayoutParams rowsParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                bottomAreaHeight);
        rowsParams.addRule(RelativeLayout.BELOW, titleBarItem.asView().getId());
        rootLayout.addView(keyRowsContainer, rowsParams);


        // 딤드 영역

        touchDimFrame = new FrameLayout(context);
        // #00FFFFFF has zero alpha, so the frame draws nothing. Because it is the last child, it
        // covers the whole root.
        touchDimFrame.setBackgroundColor(Color.parseColor("#00FFFFFF"));
        RelativeLayout.LayoutParams dimLp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,                     // width: 화면 전체 너비
                ViewGroup.LayoutParams.MATCH_PARENT                     // height: 화면 전체 높이
        );
        rootLayout.addView(touchDimFrame, dimLp);


        popupWindow = null;

        // Width fills the screen, and height wraps rootLayout until refreshPopupLayout sets an
        // explicit size.
        popupWindow = new PopupWindow(
                rootLayout,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        popupWindow.setTouchable(true);
        // setOutsideTouchable(false) keeps touches outside the popup from being delivered to it.
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(animationStyle);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

        // Shown at gravity TOP with y 2000, then update(view, 0, 0) immediately asks for zero
        // width and height, the same call onHideKeyPad makes. The visible position and size come
        // from refreshPopupLayout.
        popupWindow.showAtLocation(view, popupGravity, 0, 2000);
        popupWindow.update(view, 0, 0);

        // Runs only after keyRowsContainer and popupWindow exist, because onResetKeypad fills the
        // container and ends in refreshPopupLayout, which uses popupWindow.
        resetKeypad();

        // Key feedback is prepared by calling init, then setting the app context, then load, in
        // that order.
        KeypadFeedback.init();
        KeypadFeedback.setContext(JHProject_AndroidApp.getContext());
        KeypadFeedback.load();
    }

    /**
     * Refreshes each key in rows 1 to 4, plus its parent key from getParentKey when that is not
     * null. Blank keys and the control row are not in these lists and are not refreshed. The four
     * row lists must be non-null, which holds once onResetKeypad has run.
     */
    private void refreshPopupLayout() {
        for (Object o : row1Buttons) {
            KeypadItem k = (KeypadItem) o;
            k.refresh();
            KeypadItem p = k.getParentKey();
            if (p != null) p.refresh();
        }
        for (Object o : row2Buttons) {
            KeypadItem k = (KeypadItem) o;
            k.refresh();
            KeypadItem p = k.getParentKey();
            if (p != null) p.refresh();
        }
        for (Object o : row3Buttons) {
            KeypadItem k = (KeypadItem) o;
            k.refresh();
            KeypadItem p = k.getParentKey();
            if (p != null) p.refresh();
        }
        for (Object o : row4Buttons) {
            KeypadItem k = (KeypadItem) o;
            k.refresh();
            KeypadItem p = k.getParentKey();
            if (p != null) p.refresh();
        }
        // With the example sizes this is update(0, 963, screenWidth, 1037), which covers y 963 to
        // 2000.
        popupWindow.update(0, popupYOffset, screenWidth, totalKeypadHeight);
    }

    /**
     * Builds the window only the first time, or after onStopKeyPad has cleared it. An existing
     * window is left as it is.
     */
    @Override
    public void onShowKeypad() {
        if (popupWindow == null)
            createKeypadWindow();

    }

    /**
     * Keeps the window and its keys, and only asks for zero width and height against view. A later
     * refreshPopupLayout sets the real size and position again.
     */
    @Override
    public void onHideKeyPad() {
        if (popupWindow != null) {
            popupWindow.update(view, 0, 0);
        }
    }

    /**
     * Heights are recomputed even when there is no window, so a later createKeypadWindow uses the
     * new values. Each area's layout params are then rewritten with the new heights, and
     * refreshPopupLayout moves and resizes the window. The keys rescale through their weights.
     */
    @Override
    public void onConfiguration() {

        // 레이아웃 지정
        initConfig(); //전체 높이 결정
        if (popupWindow == null) {
            return;
        }
        if (rootLayout != null) {
            ViewGroup.LayoutParams rp = rootLayout.getLayoutParams();
            rp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            rp.height = totalKeypadHeight;
            rootLayout.setLayoutParams(rp);
            rootLayout.requestLayout();
        }
        if (topContainer != null) {
            ViewGroup.LayoutParams tp = topContainer.getLayoutParams();
            tp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            tp.height = topContainerHeight;
            topContainer.setLayoutParams(tp);
            topContainer.requestLayout();
        }
        if (titleBarItem != null) {
            ViewGroup.LayoutParams tb = titleBarItem.asView().getLayoutParams();
            tb.width = ViewGroup.LayoutParams.MATCH_PARENT;
            tb.height = titleBarHeight;
            titleBarItem.asView().setLayoutParams(tb);
            titleBarItem.asView().requestLayout();
        }
        if (keyRowsContainer != null) {
            ViewGroup.LayoutParams rc = keyRowsContainer.getLayoutParams();
            rc.width = ViewGroup.LayoutParams.MATCH_PARENT;
            rc.height = bottomAreaHeight;
            keyRowsContainer.setLayoutParams(rc);
            keyRowsContainer.requestLayout();
        }
        if (touchDimFrame != null) {
            ViewGroup.LayoutParams tp = touchDimFrame.getLayoutParams();
            tp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            tp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            touchDimFrame.setLayoutParams(tp);
            touchDimFrame.requestLayout();
        }

        refreshPopupLayout();
    }

    /**
     * Rebuilds the four key rows and the control row for keypadType. It swaps in that mode's
     * cached lists and picks the label arrays and blank-key counts. It then builds character keys
     * and blank keys, orders them through securityUtil, and fills keyRowsContainer. Finally it
     * saves the lists into the mode's cache and repositions the window.
     */
    @Override
    public void onResetKeypad() {
        String[] numbers = null;
        String[] enCharsTop = null;
        String[] koCharsTop = null;
        String[] enCharsMid = null;
        String[] koCharsMid = null;
        String[] enCharsBot = null;
        String[] koCharsBot = null;
        // Number of blank keys added to each row: 1, 1, 2 and 1 in both English modes, and 1, 1, 2
        // and 5 in special mode. Each row has its label count plus this count.
        int Row1SpecialCount = 0;
        int Row2SpecialCount = 0;
        int Row3SpecialCount = 0;
        int Row4SpecialCount = 0;

        if (keypadType == CharKeypadType.ENG_LOWER) {
            row1Buttons = lowerRow1Buttons;
            row2Buttons = lowerRow2Buttons;
            row3Buttons = lowerRow3Buttons;
            row4Buttons = lowerRow4Buttons;
            bottomButtons = lowerBottomButtons;

            // The blank-key lists are nulled in every mode, so the row checks below see null and
            // create the row keys again.
            row1PopupButtons = null;
            row2PopupButtons = null;
            row3PopupButtons = null;
            row4PopupButtons = null;

            numbers = exafeKeysecConfig.CHAR_KEYPAD_NUMBER_ARRAY;

            enCharsTop = exafeKeysecConfig.CHAR_KEYPAD_ENG_LOWER1_ARRAY;
            // Each _KO array is read at the same index as its English array when pair keys are
            // built, so it must be at least as long.
            koCharsTop = exafeKeysecConfig.CHAR_KEYPAD_ENG_LOWER1_ARRAY_KO;

            enCharsMid = exafeKeysecConfig.CHAR_KEYPAD_ENG_LOWER2_ARRAY;
            koCharsMid = exafeKeysecConfig.CHAR_KEYPAD_ENG_LOWER2_ARRAY_KO;

            enCharsBot = exafeKeysecConfig.CHAR_KEYPAD_ENG_LOWER3_ARRAY;
            koCharsBot = exafeKeysecConfig.CHAR_KEYPAD_ENG_LOWER3_ARRAY_KO;

            Row1SpecialCount = 1;
            Row2SpecialCount = 1;
            Row3SpecialCount = 2;
            Row4SpecialCount = 1;
        } else if (keypadType == CharKeypadType.ENG_UPPER) {
            row1Buttons = upperRow1Buttons;
            row2Buttons = upperRow2Buttons;
            row3Buttons = upperRow3Buttons;
            row4Buttons = upperRow4Buttons;
            bottomButtons = upperBottomButtons;

            row1PopupButtons = null;
            row2PopupButtons = null;
            row3PopupButtons = null;
            row4PopupButtons = null;

            numbers = exafeKeysecConfig.CHAR_KEYPAD_NUMBER_ARRAY;

            enCharsTop = exafeKeysecConfig.CHAR_KEYPAD_ENG_UPPER1_ARRAY;
            koCharsTop = exafeKeysecConfig.CHAR_KEYPAD_ENG_UPPER1_ARRAY_KO;

            enCharsMid = exafeKeysecConfig.CHAR_KEYPAD_ENG_UPPER2_ARRAY;
            koCharsMid = exafeKeysecConfig.CHAR_KEYPAD_ENG_UPPER2_ARRAY_KO;

            enCharsBot = exafeKeysecConfig.CHAR_KEYPAD_ENG_UPPER3_ARRAY;
            koCharsBot = exafeKeysecConfig.CHAR_KEYPAD_ENG_UPPER3_ARRAY_KO;

            Row1SpecialCount = 1;
            Row2SpecialCount = 1;
            Row3SpecialCount = 2;
            Row4SpecialCount = 1;
        } else if (keypadType == CharKeypadType.SPECIAL) {
            row1Buttons = specialRow1Buttons;
            row2Buttons = specialRow2Buttons;
            row3Buttons = specialRow3Buttons;
            row4Buttons = specialRow4Buttons;
            bottomButtons = specialBottomButtons;

            row1PopupButtons = null;
            row2PopupButtons = null;
            row3PopupButtons = null;
            row4PopupButtons = null;

            numbers = exafeKeysecConfig.CHAR_KEYPAD_SPECIAL1_ARRAY;

            enCharsTop = exafeKeysecConfig.CHAR_KEYPAD_SPECIAL2_ARRAY;
            // There are no Korean arrays in this mode. Rows 2 to 4 take the plain CharKeyBuilder
            // branch, so these nulls are not indexed.
            koCharsTop = null;

            enCharsMid = exafeKeysecConfig.CHAR_KEYPAD_SPECIAL3_ARRAY;
            koCharsMid = null;

            enCharsBot = exafeKeysecConfig.CHAR_KEYPAD_SPECIAL4_ARRAY;
            koCharsBot = null;

            Row1SpecialCount = 1;
            Row2SpecialCount = 1;
            Row3SpecialCount = 2;
            Row4SpecialCount = 5;
        }


        // Background drawables for the CANCEL and ENTER keys.
        Drawable bgCancel = Tool_App.createCustomKeypadCancelBtnDrawable();
        Drawable bgEnter = Tool_App.createCustomKeypadEnterBtnDrawable();

        // The six control keys are built once per mode. When the mode's cached list already has
        // them, each is detached, because a view still attached to the old row would make the
        // later addView throw.
        if (bottomButtons == null || bottomButtons.size() == 0) {

            bottomButtons = new ArrayList();
            KeypadItem b;
            // 시프트
            b = ((ImageKeyBuilder) new ImageKeyBuilder(KeyStyle.MidChar)
                    .setLabel("SHIFT"))
                    .setImageName(exafeKeysecConfig.BOTTOM_CHAR_KEYPAD_SHIFT_BTN)
                    .build();
            applyButtonLayout(b.asView(), 2);
            bottomButtons.add(b);
            // INVISIBLE rather than GONE, so in special mode the shift key still takes its
            // weight-2 slot at the left of row 4.
            if (keypadType == CharKeypadType.SPECIAL) {
                // 특수문자 키패드일때 시프트 키 숨김
                b.asView().setVisibility(View.INVISIBLE);
            } else {
                b.asView().setVisibility(View.VISIBLE);
            }

            // 삭제
            b = ((ImageKeyBuilder) new ImageKeyBuilder(KeyStyle.MidChar)
                    .setLabel("DELETE"))
                    .setImageName(exafeKeysecConfig.BOTTOM_CHAR_KEYPAD_DELETE_BTN)
                    .build();
            applyButtonLayout(b.asView(), 4);
            bottomButtons.add(b);

            // 초기화
            b = ((ImageKeyBuilder) new ImageKeyBuilder(KeyStyle.Bot_Option)
                    .setLabel("RESET"))
                    .setImageName(exafeKeysecConfig.BOTTOM_CHAR_KEYPAD_RESET_BTN)
                    .build();
            applyButtonLayout(b.asView(), 4);
            bottomButtons.add(b);

            // 특문
            String text = (keypadType == CharKeypadType.SPECIAL) ? "영문" : "기호";
            // Shows 영문 in special mode and 기호 otherwise. Since each mode caches its own control
            // keys, the label stays right when that list is reused.
            b = ((CharKeyBuilder) new CharKeyBuilder(KeyStyle.Bot_Option)
                    .setLabel("SPECIAL"))
                    .setText(text)
                    .setTextSize(16.0f, 16.0f)
                    .build();
            applyButtonLayout(b.asView(), 4);
            bottomButtons.add(b);
            specialToggleButton = b;

            // 공백
            b = ((CharKeyBuilder) new CharKeyBuilder(KeyStyle.MidChar)
                    .setLabel(" "))
                    .setTextSize(16.0f, 16.0f)
                    .setTextColor(exafeKeysecConfig.CHARKEYPAD_SPACE_COLOR)
                    .setText("space")
                    .build();
            // Space has weight 6, the widest key in the bottom row.
            applyButtonLayout(b.asView(), 6);
            bottomButtons.add(b);
            spaceButton = b;

            // 취소
            b = ((CharKeyBuilder) new CharKeyBuilder(KeyStyle.Custom)
                    .setBackground(bgCancel)
                    .setLabel("CANCEL"))
                    .setText("취소")
                    .setTextSize(16.0f, 16.0f)
                    .build();
            applyButtonLayout(b.asView(), 4);
            bottomButtons.add(b);
        } else {

            for (int i = 0; i < bottomButtons.size(); i++) {
                ((KeypadItem) bottomButtons.get(i)).detach();
            }
        }


        // 키 add
        // 최상단 row1 행 ===========================================================================================================
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);

        // All five rows share rowParams: full width, MATCH_PARENT height and weight 1, so they
        // split keyRowsContainer's height evenly.
        row1Layout = new LinearLayout(context);
        row1Layout.setLayoutParams(rowParams);
        row1Layout.setGravity(Gravity.CENTER);
        row1Layout.setOrientation(LinearLayout.HORIZONTAL);

        if (row1Buttons == null || row1Buttons.size() == 0 || row1PopupButtons == null || row1PopupButtons.size() == 0) {

            row1Buttons = new ArrayList();
            row1PopupButtons = new ArrayList();
            // The first numbers.length slots each build a Popup-style key and a Top-style key that
            // takes it through setParent. The remaining Row1SpecialCount slots build blank keys.
            // With n labels and one blank, the row has n+1 keys of weight 2.
            for (int i = 0; i < numbers.length + Row1SpecialCount; i++) {
                if (i < numbers.length) {
                    KeypadItem popup = ((CharKeyBuilder) new CharKeyBuilder(KeyStyle.Popup)
                            .setLabel(numbers[i]))
                            .build();

                    KeypadItem base = ((CharKeyBuilder) ((CharKeyBuilder) new CharKeyBuilder(KeyStyle.Top)
                            .setLabel(numbers[i]))
                            .setParent((CharKey) popup.asView()))
                            .build();
                    applyButtonLayout(base.asView(), 2);
                    row1Buttons.add(base);
                } else {
                    KeypadItem blank = new BlankKeyBuilder(KeyStyle.Top_Blank).build();
                    applyButtonLayout(blank.asView(), 2);
                    row1PopupButtons.add(blank);
                }
            }
        } else {

            for (int i = 0; i < row1Buttons.size(); i++) {
                ((KeypadItem) row1Buttons.get(i)).detach();
            }
            for (int i = 0; i < row1PopupButtons.size(); i++) {
                ((KeypadItem) row1PopupButtons.get(i)).detach();
            }
        }

        // randomUniqueIndices receives the blank count and the row's total slot count.
        // insertAtIndices combines the character keys and blank keys using that index list, and
        // the row shows the keys in the returned order.
        ArrayList idx = securityUtil.randomUniqueIndices(Row1SpecialCount, numbers.length + Row1SpecialCount);
        ArrayList preView = securityUtil.insertAtIndices(row1Buttons, row1PopupButtons, idx);

        for (int i = 0; i < preView.size(); i++) {
            KeypadItem key = (KeypadItem) preView.get(i);
            row1Layout.addView(key.asView());
        }


        // ===========================================================================================================
        // row2 ===========================================================================================================
        row2Layout = new LinearLayout(context);
        row2Layout.setLayoutParams(rowParams);
        row2Layout.setGravity(Gravity.CENTER);
        row2Layout.setOrientation(LinearLayout.HORIZONTAL);

        if (row2Buttons == null || row2Buttons.size() == 0 || row2PopupButtons == null || row2PopupButtons.size() == 0) {

            row2Buttons = new ArrayList();
            row2PopupButtons = new ArrayList();
            for (int i = 0; i < enCharsTop.length + Row2SpecialCount; i++) {
                if (i < enCharsTop.length) {
                    KeypadItem popup = ((CharKeyBuilder) new CharKeyBuilder(KeyStyle.Popup)
                            .setLabel(enCharsTop[i]))
                            .build();

                    KeypadItem base;
                    // Only special mode takes the plain CharKeyBuilder branch. Both English modes
                    // build PairKeyBuilder keys with the Korean label as bottom text.
                    if (keypadType != CharKeypadType.ENG_LOWER && keypadType != CharKeypadType.ENG_UPPER) {
                        base = ((CharKeyBuilder) ((CharKeyBuilder) new CharKeyBuilder(KeyStyle.MidChar)
                                .setLabel(enCharsTop[i]))
                                .setParent((CharKey) popup.asView()))
                                .build();
                    } else {
                        base = ((PairKeyBuilder) ((PairKeyBuilder) new PairKeyBuilder(KeyStyle.MidChar)
                                .setLabel(enCharsTop[i]))
                                .setBottomText(koCharsTop[i])
                                .setParent((CharKey) popup.asView()))
                                .build();
                    }
                    applyButtonLayout(base.asView(), 2);
                    row2Buttons.add(base);
                } else {
                    KeypadItem blank = new BlankKeyBuilder(KeyStyle.Mid_Blank).build();
                    applyButtonLayout(blank.asView(), 2);
                    row2PopupButtons.add(blank);
                }
            }
        } else {

            for (int i = 0; i < row2Buttons.size(); i++) {
                ((KeypadItem) row2Buttons.get(i)).detach();
            }
            for (int i = 0; i < row2PopupButtons.size(); i++) {
                ((KeypadItem) row2PopupButtons.get(i)).detach();
            }
        }

        // Same ordering step as row 1, over enCharsTop.length plus this row's blank count.
        idx = securityUtil.randomUniqueIndices(Row2SpecialCount, enCharsTop.length + Row2SpecialCount);
        preView = securityUtil.insertAtIndices(row2Buttons, row2PopupButtons, idx);

        for (int i = 0; i < preView.size(); i++) {
            KeypadItem key = (KeypadItem) preView.get(i);
            row2Layout.addView(key.asView());
        }

        // ===========================================================================================================
        // row3
        // ===========================================================================================================
        row3Layout = new LinearLayout(context);
        row3Layout.setLayoutParams(rowParams);
        row3Layout.setGravity(Gravity.CENTER);
        row3Layout.setOrientation(LinearLayout.HORIZONTAL);

        if (row3Buttons == null || row3Buttons.size() == 0 || row3PopupButtons == null || row3PopupButtons.size() == 0) {

            row3Buttons = new ArrayList();
            row3PopupButtons = new ArrayList();
            for (int i = 0; i < enCharsMid.length + Row3SpecialCount; i++) {
                if (i < enCharsMid.length) {
                    KeypadItem popup = ((CharKeyBuilder) new CharKeyBuilder(KeyStyle.Popup)
                            .setLabel(enCharsMid[i]))
                            .build();

                    KeypadItem base;
                    if (keypadType != CharKeypadType.ENG_LOWER && keypadType != CharKeypadType.ENG_UPPER) {
                        base = ((CharKeyBuilder) ((CharKeyBuilder) new CharKeyBuilder(KeyStyle.MidChar)
                                .setLabel(enCharsMid[i]))
                                .setParent((CharKey) popup.asView()))
                                .build();
                    } else {
                        base = ((PairKeyBuilder) ((PairKeyBuilder) new PairKeyBuilder(KeyStyle.MidChar)
                                .setLabel(enCharsMid[i]))
                                .setBottomText(koCharsMid[i])
                                .setParent((CharKey) popup.asView()))
                                .build();
                    }
                    applyButtonLayout(base.asView(), 2);
                    row3Buttons.add(base);
                } else {
                    KeypadItem blank = new BlankKeyBuilder(KeyStyle.Mid_Blank).build();
                    applyButtonLayout(blank.asView(), 2);
                    row3PopupButtons.add(blank);
                }
            }
        } else {

            for (int i = 0; i < row3Buttons.size(); i++) {
                ((KeypadItem) row3Buttons.get(i)).detach();
            }
            for (int i = 0; i < row3PopupButtons.size(); i++) {
                ((KeypadItem) row3PopupButtons.get(i)).detach();
            }
        }


        // Row 3 gets two blank keys in every mode.
        idx = securityUtil.randomUniqueIndices(Row3SpecialCount, enCharsMid.length + Row3SpecialCount);
        preView = securityUtil.insertAtIndices(row3Buttons, row3PopupButtons, idx);

        for (int i = 0; i < preView.size(); i++) {
            KeypadItem key = (KeypadItem) preView.get(i);
            row3Layout.addView(key.asView());
        }

        // ===========================================================================================================
        // row4
        // ===========================================================================================================
        row4Layout = new LinearLayout(context);
        row4Layout.setLayoutParams(rowParams);
        row4Layout.setGravity(Gravity.CENTER);
        row4Layout.setOrientation(LinearLayout.HORIZONTAL);

        if (row4Buttons == null || row4Buttons.size() == 0 || row4PopupButtons == null || row4PopupButtons.size() == 0) {

            row4Buttons = new ArrayList();
            row4PopupButtons = new ArrayList();
            for (int i = 0; i < enCharsBot.length + Row4SpecialCount; i++) {
                if (i < enCharsBot.length) {
                    KeypadItem popup = ((CharKeyBuilder) new CharKeyBuilder(KeyStyle.Popup)
                            .setLabel(enCharsBot[i]))
                            .build();

                    KeypadItem base;
                    if (keypadType != CharKeypadType.ENG_LOWER && keypadType != CharKeypadType.ENG_UPPER) {
                        base = ((CharKeyBuilder) ((CharKeyBuilder) new CharKeyBuilder(KeyStyle.MidChar)
                                .setLabel(enCharsBot[i]))
                                .setParent((CharKey) popup.asView()))
                                .build();
                    } else {
                        base = ((PairKeyBuilder) ((PairKeyBuilder) new PairKeyBuilder(KeyStyle.MidChar)
                                .setLabel(enCharsBot[i]))
                                .setBottomText(koCharsBot[i])
                                .setParent((CharKey) popup.asView()))
                                .build();
                    }
                    applyButtonLayout(base.asView(), 2);
                    row4Buttons.add(base);
                } else {
                    KeypadItem blank = new BlankKeyBuilder(KeyStyle.Mid_Blank).build();
                    applyButtonLayout(blank.asView(), 2);
                    row4PopupButtons.add(blank);
                }
            }
        } else {

            for (int i = 0; i < row4Buttons.size(); i++) {
                ((KeypadItem) row4Buttons.get(i)).detach();
            }
            for (int i = 0; i < row4PopupButtons.size(); i++) {
                ((KeypadItem) row4PopupButtons.get(i)).detach();
            }
        }

        idx = securityUtil.randomUniqueIndices(Row4SpecialCount, enCharsBot.length + Row4SpecialCount);
        preView = securityUtil.insertAtIndices(row4Buttons, row4PopupButtons, idx);

        // Row 4 is framed by control keys: SHIFT (index 0, weight 2) on the left and DELETE (index
        // 1, weight 4) on the right, with the merged character and blank keys between them.
        KeypadItem key = (KeypadItem) bottomButtons.get(0);
        row4Layout.addView(key.asView());

        for (int i = 0; i < preView.size(); i++) {
            key = (KeypadItem) preView.get(i);
            row4Layout.addView(key.asView());
        }

        key = (KeypadItem) bottomButtons.get(1);
        row4Layout.addView(key.asView());

        // ===========================================================================================================
        // 하단 영역
        // ===========================================================================================================
        bottomLayout = new LinearLayout(context);
        bottomLayout.setLayoutParams(rowParams);
        bottomLayout.setGravity(Gravity.CENTER);
        bottomLayout.setOrientation(LinearLayout.HORIZONTAL);

        // The bottom row takes control keys 2 to 5 in list order: RESET, the SPECIAL toggle, space
        // and CANCEL, with weights 4, 4, 6 and 4. Changing the add order in bottomButtons changes
        // these slots.
        key = (KeypadItem) bottomButtons.get(2);
        bottomLayout.addView(key.asView());

        key = (KeypadItem) bottomButtons.get(3);
        bottomLayout.addView(key.asView());

        key = (KeypadItem) bottomButtons.get(4);
        bottomLayout.addView(key.asView());

        key = (KeypadItem) bottomButtons.get(5);
        bottomLayout.addView(key.asView());

        // 확인
        enterButton = ((CharKeyBuilder) new CharKeyBuilder(KeyStyle.Custom)
                .setLabel("ENTER"))
                .setTextColor(exafeKeysecConfig.MIDDLE_BTN_DISABLE_TITLE_COLOR)
                .setText("확인")
                .setBackground(bgEnter)
                .setTextSize(16.0f, 16.0f)
                .build();
        // Enter is built fresh on every reset rather than cached and is added last. Its weight of
        // 4 out of a bottom-row total of 22 gives it 4/22 of the width. It starts disabled with
        // the disabled title colour.
        applyButtonLayout(enterButton.asView(), 4);
        enterButton.asView().setEnabled(false);
        bottomLayout.addView(enterButton.asView());


        // Old rows are removed before the five new ones are added top to bottom, so repeated
        // resets do not stack rows.
        keyRowsContainer.removeAllViews();
        keyRowsContainer.addView(row1Layout);
        keyRowsContainer.addView(row2Layout);
        keyRowsContainer.addView(row3Layout);
        keyRowsContainer.addView(row4Layout);
        keyRowsContainer.addView(bottomLayout);


        // The lists just used are stored back under the current mode, so the next reset in this
        // mode finds its control keys.
        if (keypadType == CharKeypadType.ENG_LOWER) {
            lowerRow1Buttons = row1Buttons;
            lowerRow2Buttons = row2Buttons;
            lowerRow3Buttons = row3Buttons;
            lowerRow4Buttons = row4Buttons;
            lowerBottomButtons = bottomButtons;
        } else if (keypadType == CharKeypadType.ENG_UPPER) {
            upperRow1Buttons = row1Buttons;
            upperRow2Buttons = row2Buttons;
            upperRow3Buttons = row3Buttons;
            upperRow4Buttons = row4Buttons;
            upperBottomButtons = bottomButtons;
        } else if (keypadType == CharKeypadType.SPECIAL) {
            specialRow1Buttons = row1Buttons;
            specialRow2Buttons = row2Buttons;
            specialRow3Buttons = row3Buttons;
            specialRow4Buttons = row4Buttons;
            specialBottomButtons = bottomButtons;
        }

        // popupWindow must be non-null here, because refreshPopupLayout ends by updating it.
        refreshPopupLayout();
    }

    /**
     * Unlike onShowKeypad, this builds a new window every time, without checking popupWindow
     * first.
     */
    @Override
    public void onStartKeypad() {

        createKeypadWindow();
    }

    /**
     * Dismisses the window, nulls popupWindow so onShowKeypad will build a new one, and resets
     * bitmaps. An exception from these steps is logged and not rethrown. With no window it only
     * logs.
     */
    @Override
    public void onStopKeyPad() {
        try {
            if (popupWindow != null) {
                LogManager.debug("kepadarea dismiss");
                popupWindow.dismiss();
                popupWindow = null;
                Manager_Bitmap.initBitmap();
            }
        } catch (Exception e) {
            LogManager.debug("popupButtonBase.dismiss() exception:" + e);
        }


        LogManager.debug("Release Images");
    }
}
