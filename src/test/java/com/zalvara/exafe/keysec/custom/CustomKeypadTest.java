package com.zalvara.exafe.keysec.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

import com.zalvara.exafe.common.core.JHProject_AndroidApp;
import com.zalvara.exafe.keysec.custom.util.CharKeyFactory;
import com.zalvara.exafe.keysec.custom.util.CustomFactory;
import com.zalvara.exafe.keysec.custom.util.CustomKeypadControl;
import com.zalvara.exafe.keysec.custom.util.CustomKeypad_Parent;
import com.zalvara.exafe.keysec.custom.util.NumKeyFactory;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Popup keypads built through CustomFactory: without a licence they do not open and give "".
 */
@RunWith(RobolectricTestRunner.class)
public class CustomKeypadTest {
    private Activity activity;
    private View base;
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        base = new View(activity);
        activity.setContentView(base);
        JHProject_AndroidApp.init(activity);
        CustomKeypadControl.clearChar();
    }

    @Test
    public void numericPadIsRefusedWithoutLicence() {
        CustomKeypad_Parent pad = CustomFactory.getProduct(new NumKeyFactory(1, base, (r, n) -> results.add(r), 2, 4));
        assertTrue(pad instanceof CustomNumKeypad);
        pad.startKeypad(activity);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        assertTrue(results.isEmpty());

        pad.addInputChar("1");
        pad.addInputChar("2");
        assertEquals("[*, *]", results.toString());
        assertEquals("", CustomKeypadControl.getInstance().getKeyPadValueResult(activity));
    }

    @Test
    public void charPadReportsLengthErrors() {
        CustomKeypad_Parent pad = CustomFactory.getProduct(new CharKeyFactory(1, base, (r, n) -> results.add(r + n), 2, 3));
        pad.startKeypad(activity);
        pad.addInputChar("a");
        pad.confirmInput();
        pad.addInputChar("b");
        pad.addInputChar("c");
        pad.addInputChar("d");
        pad.cancelInput();
        assertEquals("[*1, Input length Error1, *2, *3, Input length Error3, CANCEL0]", results.toString());
    }
}
