/*
 * Builds and shows a numeric secure keypad in a PopupWindow anchored to the given view. Heights
 * come from the inherited screen height through initScreenSize, and the window is built by
 * createKeypadWindow when the keypad starts or is first shown. Keys are created on the first
 * onResetKeypad and reused afterwards: each reset detaches them, moves the two blanks to new
 * random slots and rebuilds the four rows. Hiding shrinks the popup to zero size, while stopping
 * dismisses it so the next show builds a new window.
 */
package com.zalvara.exafe.keysec.custom;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.zalvara.exafe.common.core.JHProject_AndroidApp;
import com.zalvara.exafe.common.core.Tool_App;
import com.zalvara.exafe.common.log.LogManager;
import com.zalvara.exafe.common.manager.Manager_Bitmap;
import com.zalvara.exafe.config.exafeKeysecConfig;
import com.zalvara.exafe.enc.util.securityUtil;
import com.zalvara.exafe.keysec.api.IKeyPadInputResult;
import com.zalvara.exafe.keysec.custom.util.CustomKeypad_Parent;
import com.zalvara.exafe.keysec.feedback.KeypadFeedback;
import com.zalvara.exafe.keysec.keypad.BlankKeyBuilder;
import com.zalvara.exafe.keysec.keypad.CharKey;
import com.zalvara.exafe.keysec.keypad.CharKeyBuilder;
import com.zalvara.exafe.keysec.keypad.ImageKeyBuilder;
import com.zalvara.exafe.keysec.keypad.KeyStyle;
import com.zalvara.exafe.keysec.keypad.KeypadItem;
import com.zalvara.exafe.keysec.ui.widget.IconAlign;
import com.zalvara.exafe.keysec.ui.widget.IconTextView;

import java.util.ArrayList;

/**
 * 数字キーパッド。
 * Custom numeric keypad in a popup window, the numeric twin of CustomCharKeypad. Top to bottom it
 * has a spacer, a title bar, three rows of four keys (the ten digits and two blank keys at random
 * places) and a row with reset, delete, cancel and enter. Every reset shuffles the keys again.
 */
public class CustomNumKeypad extends CustomKeypad_Parent {
    /**
     * Created once per keypad and shared: every digit key gets the same numKeyClickListener, and
     * the delete key gets both the backspace and the long-press clear listeners.
     */
    private View.OnClickListener numKeyClickListener = new NumKeyClickListener(this);
    private View.OnClickListener backspaceClickListener = new NumBackspaceClickListener(this);
    private View.OnLongClickListener clearLongClickListener = new NumClearLongClickListener(this);
    private View.OnClickListener resetClickListener = new NumResetClickListener(this);
    private View.OnClickListener cancelClickListener = new NumCancelClickListener(this);
    private View.OnClickListener enterClickListener = new NumEnterClickListener(this);

    private int popupGravity = Gravity.BOTTOM;
    /**
     * -1 asks PopupWindow for its default animation.
     */
    private int animationStyle = -1;
    private PopupWindow popupWindow;

    private float heightRatio; // 화면 높이 대비 상위 빈공간 비율
    /**
     * All heights are in px, set by initScreenSize and read when the layouts are built or resized.
     */
    private int keyRowHeight;
    private int titleBarHeight;
    private int topContainerHeight;
    private int bottomAreaHeight;
    private int totalKeypadHeight;
    /**
     * Screen height minus totalKeypadHeight, so a popup placed at this y ends at the screen's
     * bottom edge.
     */
    private int popupYOffset;

    private RelativeLayout rootLayout;
    private LinearLayout topContainer;
    private KeypadItem titleBarItem;
    private LinearLayout keyRowsContainer;

    /**
     * Null until the first onResetKeypad, which takes that null as the sign that the keys still
     * have to be built.
     */
    private ArrayList numberButtons; // digit keys
    private ArrayList blankButtons; // blank keys
    private ArrayList optionButtons; // reset, delete, cancel, enter

    /**
     * Sizes are computed at once from the inherited screen size and the current heightRatio;
     * initConfig recomputes them.
     */
    public CustomNumKeypad(View keypadBaseView, IKeyPadInputResult callBack, int minLength, int maxLength) {
        inputResult = callBack;
        view = keypadBaseView;
        minSize = minLength;
        maxSize = maxLength;

        initScreenSize();
    }

    /**
     * Four key rows and the title bar share the keypad area equally; the top container is half a
     * row in portrait and 1.4 rows in landscape.
     */
    private void initScreenSize() {
        // Portrait example with screenHeight 2000 and heightRatio 0.6: area 800, keyRowHeight 160,
        // bottomAreaHeight 640, title bar 160, spacer 80, total 880 and popupYOffset 1120.
        int keypadAreaHeight = screenHeight - (int) (screenHeight * heightRatio);
        keyRowHeight = keypadAreaHeight / 5;
        bottomAreaHeight = keypadAreaHeight - keyRowHeight;
        titleBarHeight = keyRowHeight;
        topContainerHeight = Tool_App.isLandScape() ? (int) (keyRowHeight * 1.4f) : keyRowHeight / 2;
        totalKeypadHeight = bottomAreaHeight + titleBarHeight + topContainerHeight;
        popupYOffset = screenHeight - totalKeypadHeight;
    }

    @Override
    public void initConfig() {
        // Recomputing here lets a rotation change the sizes, since the ratio depends on
        // orientation.
        heightRatio = Tool_App.isLandScape() ? 0.45f : 0.6f;
        initScreenSize();
    }

    private void applyButtonLayout(View button) {
        // Zero width with weight 1 makes the keys of a row share its width equally; the 0.75 dp
        // margin on every side leaves gaps between them.
        LinearLayout.LayoutParams p =
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        int m = Tool_App.getPixelFromDP(0.75f);
        p.setMargins(m, m, m, m);
        button.setLayoutParams(p);
    }

    private void createKeypadWindow() {
        Manager_Bitmap.initBitmap();

        rootLayout = new RelativeLayout(context);
        rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, totalKeypadHeight));

        // 상단 여백 영역
        topContainer = new LinearLayout(context);
        RelativeLayout.LayoutParams topContainerParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, topContainerHeight);
        topContainerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        topContainer.setBackgroundColor(Color.TRANSPARENT);
        Tool_App.getMakedId(topContainer);
        rootLayout.addView(topContainer, topContainerParams);

        // 타이틀바 영역
        titleBarItem = new CharKeyBuilder(KeyStyle.Custom)
                .setText("보안키패드")
                .setTextSize(14.0f, 12.0f)
                .setTextColor("#818181")
                .build();
        Tool_App.getMakedId(titleBarItem.asView());
        titleBarItem.asView().setBackgroundColor(Color.parseColor(exafeKeysecConfig.CUSTOM_KEYPAD_BG_COLOR));
        IconTextView iconView = ((CharKey) titleBarItem.asView()).getTextView();
        Drawable icon = Manager_Bitmap.createCommonBitmapDrawable(exafeKeysecConfig.TOP_TITLE_ICON);
        iconView.setIcon(IconAlign.Left, Manager_Bitmap.resizeDrawable(icon, 21.5f, 24.75f), 9);

        View line = new View(JHProject_AndroidApp.getContext());
        // A 1 dp strip in the theme accent colour, pinned to the top edge of the title bar.
        line.setBackgroundColor(Color.parseColor(exafeKeysecConfig.CUSTOM_TITLE_LINE_COLOR));
        RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Tool_App.getPixelFromDP(1.0f));
        lineParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        ((CharKey) titleBarItem.asView()).addView(line, lineParams);

        RelativeLayout.LayoutParams titleBarLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleBarHeight);
        // The title bar is stacked below the spacer by the spacer's view id, and the key rows
        // below the title bar by its id, so each id must already be set when its rule is made.
        titleBarLp.addRule(RelativeLayout.BELOW, topContainer.getId());
        rootLayout.addView(titleBarItem.asView(), titleBarLp);

        // 키패드 영역
        keyRowsContainer = new LinearLayout(context);
        int pad = Tool_App.getPixelFromDP(1.75f);
        keyRowsContainer.setPadding(pad, pad, pad, pad);
        keyRowsContainer.setGravity(Gravity.CENTER);
        keyRowsContainer.setOrientation(LinearLayout.VERTICAL);
        keyRowsContainer.setBackgroundColor(Color.parseColor(exafeKeysecConfig.BOTTOM_LAYOUT_BG_COLOR));
        RelativeLayout.LayoutParams rowsParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bottomAreaHeight);
        rowsParams.addRule(RelativeLayout.BELOW, titleBarItem.asView().getId());
        rootLayout.addView(keyRowsContainer, rowsParams);

        popupWindow = new PopupWindow(rootLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(animationStyle);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        // Shown with popupGravity and a large y offset, then sized to 0 by 0 at once; the real
        // position and size come from the update that ends onResetKeypad.
        popupWindow.showAtLocation(view, popupGravity, 0, 2000);
        popupWindow.update(view, 0, 0);

        // The key layout needs the popup and keyRowsContainer already made, since onResetKeypad
        // uses both without null checks.
        resetKeypad();

        KeypadFeedback.init();
        KeypadFeedback.setContext(JHProject_AndroidApp.getContext());
        KeypadFeedback.load();
    }

    /**
     * Builds the keys once, then lays the digits and blanks out in a new random order.
     */
    @Override
    public void onResetKeypad() {
        if (numberButtons == null) {
            numberButtons = new ArrayList();
            blankButtons = new ArrayList();
            optionButtons = new ArrayList();

            // Digit keys are built in the order of NUM_KEYPAD_NUMBER_ARRAY, 1 to 9 then 0, and
            // keep that order in every layout.
            for (int i = 0; i < exafeKeysecConfig.NUM_KEYPAD_NUMBER_ARRAY.length; i++) {
                KeypadItem b = new CharKeyBuilder(KeyStyle.Num_Char)
                        .setLabel(exafeKeysecConfig.NUM_KEYPAD_NUMBER_ARRAY[i])
                        .setTextSize(exafeKeysecConfig.NUM_KEYPAD_TXT_SIZE, exafeKeysecConfig.NUM_KEYPAD_TXT_SIZE)
                        .setTextColor(exafeKeysecConfig.NUM_KEYPAD_TXT_COLOR)
                        .build();
                applyButtonLayout(b.asView());
                b.asView().setOnClickListener(numKeyClickListener);
                numberButtons.add(b);
            }
            // Two blank keys without a click listener fill the 12 slots of three rows of four.
            for (int i = 0; i < 2; i++) {
                KeypadItem b = new BlankKeyBuilder(KeyStyle.Num_Blank).build();
                applyButtonLayout(b.asView());
                blankButtons.add(b);
            }

            // Option keys in this order: reset, delete, cancel, enter; together they form the last
            // row.
            KeypadItem b = new ImageKeyBuilder(KeyStyle.Num_Option).setLabel("RESET")
                    .setImageName(exafeKeysecConfig.BOTTOM_NUM_KEYPAD_RESET_BTN_BG_FILENAME).build();
            b.asView().setOnClickListener(resetClickListener);
            optionButtons.add(b);

            b = new ImageKeyBuilder(KeyStyle.Num_Option).setLabel("DELETE")
                    .setImageName(exafeKeysecConfig.BOTTOM_NUM_KEYPAD_DELETE_BTN_BG_FILENAME).build();
            b.asView().setOnClickListener(backspaceClickListener);
            b.asView().setOnLongClickListener(clearLongClickListener);
            optionButtons.add(b);

            b = new CharKeyBuilder(KeyStyle.Custom).setLabel("CANCEL")
                    .setBackground(Tool_App.createCustomKeypadCancelBtnDrawable())
                    .setText("취소").setTextSize(16.0f, 16.0f).build();
            b.asView().setOnClickListener(cancelClickListener);
            optionButtons.add(b);

            b = new CharKeyBuilder(KeyStyle.Custom).setLabel("ENTER")
                    .setBackground(Tool_App.createCustomKeypadEnterBtnDrawable())
                    .setTextColor(exafeKeysecConfig.MIDDLE_BTN_ENABLE_TITLE_COLOR)
                    .setText("확인").setTextSize(16.0f, 16.0f).build();
            b.asView().setOnClickListener(enterClickListener);
            optionButtons.add(b);

            for (int i = 0; i < optionButtons.size(); i++) {
                applyButtonLayout(((KeypadItem) optionButtons.get(i)).asView());
            }
        } else {
            // The keys are still children of the previous rows.
            for (int i = 0; i < numberButtons.size(); i++) {
                ((KeypadItem) numberButtons.get(i)).detach();
            }
            for (int i = 0; i < blankButtons.size(); i++) {
                ((KeypadItem) blankButtons.get(i)).detach();
            }
            for (int i = 0; i < optionButtons.size(); i++) {
                ((KeypadItem) optionButtons.get(i)).detach();
            }
        }

        // Only the blanks move: two distinct slots out of 12 are drawn, and insertAtIndices fills
        // the rest with digits in array order. With slots [3, 9] the rows read 1 2 3 blank, 4 5 6
        // 7, and 8 blank 9 0.
        ArrayList idx = securityUtil.randomUniqueIndices(blankButtons.size(), numberButtons.size() + blankButtons.size());
        ArrayList keys = securityUtil.insertAtIndices(numberButtons, blankButtons, idx);

        // Drops the previous rows; the keys were detached from them above, so they can be added to
        // new rows.
        keyRowsContainer.removeAllViews();
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        LinearLayout row = null;
        for (int i = 0; i < keys.size(); i++) {
            // A new row starts at every fourth key, so the 12 keys give exactly three rows and row
            // is never null when used.
            if (i % 4 == 0) {
                row = newRow(rowParams);
            }
            row.addView(((KeypadItem) keys.get(i)).asView());
        }
        // The option keys always take a fourth row of their own.
        row = newRow(rowParams);
        for (int i = 0; i < optionButtons.size(); i++) {
            row.addView(((KeypadItem) optionButtons.get(i)).asView());
        }

        for (int i = 0; i < numberButtons.size(); i++) {
            ((KeypadItem) numberButtons.get(i)).refresh();
        }
        // Places the popup at popupYOffset with full screen width and totalKeypadHeight, e.g. y
        // 1120 and height 880 on a 2000 px screen.
        popupWindow.update(0, popupYOffset, screenWidth, totalKeypadHeight);
    }

    private LinearLayout newRow(LinearLayout.LayoutParams rowParams) {
        LinearLayout row = new LinearLayout(context);
        // Weight 1 lets the four rows split bottomAreaHeight evenly, 160 each in the example
        // above, less the container's padding.
        row.setLayoutParams(rowParams);
        row.setGravity(Gravity.CENTER);
        row.setOrientation(LinearLayout.HORIZONTAL);
        keyRowsContainer.addView(row);
        return row;
    }

    @Override
    public void onShowKeypad() {
        // Builds the window only when none exists; after a hide, the same popup is reused.
        if (popupWindow == null)
            createKeypadWindow();
    }

    @Override
    public void onHideKeyPad() {
        if (popupWindow != null) {
            // Shrinks the popup to 0 by 0 relative to the anchor instead of dismissing it, so its
            // layouts and keys stay for the next show.
            popupWindow.update(view, 0, 0);
        }
    }

    @Override
    public void onConfiguration() {
        // Sizes are recomputed even without a window, so the next createKeypadWindow uses the new
        // orientation.
        initConfig();
        if (popupWindow == null) {
            return;
        }
        rootLayout.getLayoutParams().height = totalKeypadHeight;
        topContainer.getLayoutParams().height = topContainerHeight;
        titleBarItem.asView().getLayoutParams().height = titleBarHeight;
        keyRowsContainer.getLayoutParams().height = bottomAreaHeight;
        rootLayout.requestLayout();
        for (int i = 0; i < numberButtons.size(); i++) {
            ((KeypadItem) numberButtons.get(i)).refresh();
        }
        popupWindow.update(0, popupYOffset, screenWidth, totalKeypadHeight);
    }

    @Override
    public void onStartKeypad() {
        // Builds a new window every time, unlike onShowKeypad, which checks for an existing one.
        createKeypadWindow();
    }

    @Override
    public void onStopKeyPad() {
        try {
            if (popupWindow != null) {
                popupWindow.dismiss();
                // Nulling the popup makes the next onShowKeypad build a new window; the key lists
                // are kept, so the next onResetKeypad takes the detach path instead of building
                // them again.
                popupWindow = null;
                Manager_Bitmap.initBitmap();
            }
        } catch (Exception e) {
            // A failure to dismiss is only logged, and popupWindow then stays set.
            LogManager.debug("popupWindow.dismiss() exception:" + e);
        }
    }
}
