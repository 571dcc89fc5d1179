package com.zalvara.exafe.common.exception.handler;

import static org.junit.Assert.assertEquals;

import java.util.MissingResourceException;

import org.junit.Test;

public class ErrorHandlerTest {

    @Test
    public void messagesComeFromTheErrorBundle() {
        assertEquals("The SDK licence is not valid.", ErrorHandler.getErrorMessage(1301));
        ErrorInfo info = ErrorHandler.getErrorInfo(1102);
        assertEquals(1102, info.getErrorCode());
        assertEquals("Encryption failed.", info.getErrorMessage());
    }

    @Test(expected = MissingResourceException.class)
    public void unknownCodeHasNoMessage() {
        ErrorHandler.getErrorMessage(4242);
    }
}
