package com.zalvara.exafe.keysec.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalvara.exafe.common.exception.handler.ErrorHandler;
import com.zalvara.exafe.keysec.keypad.KeypadItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NumKeypadTest {

    private NumKeypad start(int min, int max) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NumKeypad.class)
                .putExtra("KEYPAD_ENC_FLAG", false).putExtra("KEYPAD_MODE_FLAG", 1)
                .putExtra("KEYPAD_TITLE", "PIN").putExtra("KEYPAD_DESC", "Enter PIN")
                .putExtra("KEYPAD_MIN", min).putExtra("KEYPAD_MAX", max);
        return Robolectric.buildActivity(NumKeypad.class, intent).setup().get();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void digitsAreMaskedAndEnterIsRefusedWithoutLicence() {
        NumKeypad pad = start(2, 4);
        View root = pad.getWindow().getDecorView();
        assertEquals(ErrorHandler.getErrorMessage(1301), message(ShadowAlertDialog.getLatestAlertDialog()));
        assertTrue((pad.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);

        KeypadViews.tap(root, "7");
        KeypadViews.tap(root, "3");
        KeypadViews.tap(root, "DELETE");
        KeypadViews.tap(root, "1");
        assertEquals("71", NumKeypad.inputField.getExtra());
        assertEquals("**", NumKeypad.inputField.getText().toString());

        KeypadViews.tap(root, "ENTER");
        assertFalse(pad.isFinishing());

        KeypadViews.tap(root, "CANCEL");
        assertTrue(pad.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pad).getResultCode());
    }

    @Test
    @Config(qualifiers = "land")
    public void aLongDescriptionKeepsAReadableSizeInLandscape() {
        String description = "Enter the PIN that you chose for this account";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NumKeypad.class)
                .putExtra("KEYPAD_TITLE", "PIN").putExtra("KEYPAD_DESC", description)
                .putExtra("KEYPAD_MIN", 4).putExtra("KEYPAD_MAX", 6);
        View root = Robolectric.buildActivity(NumKeypad.class, intent).setup().get().getWindow().getDecorView();
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, description, View.FIND_VIEWS_WITH_TEXT);
        assertTrue(((TextView) found.get(0)).getTextSize() > 0);
    }

    @Test
    public void resetMovesTheBlankKeys() {
        View root = start(4, 6).getWindow().getDecorView();
        List<String> layouts = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            StringBuilder sb = new StringBuilder();
            for (KeypadItem k : KeypadViews.keys(root)) sb.append('[').append(k.getLabel()).append(']');
            layouts.add(sb.toString());
            KeypadViews.tap(root, "RESET");
        }
        assertNotEquals(1, layouts.stream().distinct().count());
    }

    @Test
    public void inputBeyondMaxIsRefusedWithAnAlert() {
        NumKeypad pad = start(1, 2);
        View root = pad.getWindow().getDecorView();
        KeypadViews.tap(root, "5");
        KeypadViews.tap(root, "5");
        KeypadViews.tap(root, "5");
        assertEquals("55", NumKeypad.inputField.getExtra());
        assertEquals("입력된 글자 수를 확인해 주세요. [2/2]", message(ShadowAlertDialog.getLatestAlertDialog()));

        pad.onBackPressed();
        assertEquals(9999, shadowOf(pad).getResultCode());
    }
}
