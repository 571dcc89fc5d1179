package com.zalvara.exafe.keysec.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CharKeypadTest {

    private CharKeypad start(int min, int max) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CharKeypad.class)
                .putExtra("KEYPAD_MODE_FLAG", 1).putExtra("KEYPAD_TITLE", "Password")
                .putExtra("KEYPAD_DESC", "Enter password").putExtra("KEYPAD_MIN", min).putExtra("KEYPAD_MAX", max);
        return Robolectric.buildActivity(CharKeypad.class, intent).setup().get();
    }

    @Test
    public void shiftAndSymbolLayoutsTypeMaskedTextAndEnterIsRefused() {
        CharKeypad pad = start(3, 8);
        View root = pad.getWindow().getDecorView();
        KeypadViews.tap(root, "q");
        KeypadViews.tap(root, "SHIFT");
        KeypadViews.tap(root, "Q");
        KeypadViews.tap(root, "SPECIAL");
        KeypadViews.tap(root, "#");
        KeypadViews.tap(root, " ");
        assertEquals("qQ# ", CharKeypad.inputField.getExtra());
        assertEquals("****", CharKeypad.inputField.getText().toString());

        KeypadViews.tap(root, "ENTER");
        assertFalse(pad.isFinishing());
    }

    @Test
    public void inputBeyondMaxIsRefusedWithAnAlert() {
        View root = start(1, 1).getWindow().getDecorView();
        KeypadViews.tap(root, "a");
        KeypadViews.tap(root, "b");
        assertEquals("a", CharKeypad.inputField.getExtra());
        assertEquals("입력된 글자 수를 확인해 주세요. [1/1]",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
