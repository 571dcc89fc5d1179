package com.zalvara.exafe.keysec.custom.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CustomKeypadControlTest {

    @Test
    public void theWebKeypadValueIsTheEnteredText() {
        // clearing draws a new key from the toolkit's random source, which the blank tables stop
        CustomKeypadControl.mKeyInputClear = false;
        CustomKeypadControl.setKeyPadValueExchageFlag(false);
        CustomKeypadControl.m_nInputLength = 0;
        try {
            CustomKeypadControl control = new CustomKeypadControl();
            control.addChar("4");
            control.addChar("2");
            assertEquals("42", control.getWebKeypadValue());
        } finally {
            CustomKeypadControl.mKeyInputClear = true;
            CustomKeypadControl.setKeyPadValueExchageFlag(false);
            CustomKeypadControl.m_nInputLength = 0;
        }
    }
}
