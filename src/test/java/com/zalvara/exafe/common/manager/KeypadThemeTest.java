package com.zalvara.exafe.common.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvara.exafe.common.core.JHProject_AndroidApp;
import com.zalvara.exafe.config.exafeKeysecConfig;
import com.zalvara.exafe.config.exafeKeysecConfig.KeypadUIType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeypadThemeTest {

    @Test
    public void themeIsStoredAndApplied() {
        JHProject_AndroidApp.init(RuntimeEnvironment.getApplication());
        assertEquals(KeypadUIType.YELLOW, Manager_Pref.E_Keypad_UI_Type.get());
        Manager_Pref.E_Keypad_UI_Type.set(KeypadUIType.BLUE);
        assertEquals(KeypadUIType.BLUE, Manager_Pref.E_Keypad_UI_Type.get());
        // What the keypad Activities call as they start.
        JHProject_AndroidApp.init(RuntimeEnvironment.getApplication());
        assertEquals("#455054", exafeKeysecConfig.TOP_TITLE_LINE_COLOR);
        assertEquals("#DDE3E6", exafeKeysecConfig.BOTTOM_LAYOUT_BG_COLOR);
    }

    @Test
    public void unknownStoredThemeFallsBackToYellow() {
        JHProject_AndroidApp.init(RuntimeEnvironment.getApplication());
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Pref", Context.MODE_PRIVATE);
        prefs.edit().putString("E_Keypad_UI_Type", "PURPLE").commit();
        assertEquals(KeypadUIType.YELLOW, Manager_Pref.E_Keypad_UI_Type.get());
        assertFalse(prefs.contains("E_Keypad_UI_Type"));
    }
}
