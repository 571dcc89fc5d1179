/*
 * Looks up error message text by numeric code in a resource bundle loaded once, for the default
 * locale, when the class initialises. The overloads fill MessageFormat placeholders with up to
 * three arguments, and getErrorInfo pairs a code with its unformatted text.
 */
package com.zalvara.exafe.common.exception.handler;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class ErrorHandler {
    private static ResourceBundle bundle = ResourceBundle.getBundle("com.zalvara.exafe.common.exception.handler.error", Locale.getDefault());
    
    public static String getErrorMessage(int code) {
        // The code's decimal string is the bundle key, so code 101 reads key "101"; a key absent
        // from the bundle makes getString throw MissingResourceException.
        return bundle.getString(String.valueOf(code));
    }

    public static String getErrorMessage(int code, Object arg0) {
        return ErrorHandler.getMessage(code, new Object[] { arg0 });
    }

    public static String getErrorMessage(int code, Object arg0, Object arg1) {
        return ErrorHandler.getMessage(code, new Object[] { arg0, arg1 });
    }

    public static String getErrorMessage(int code, Object arg0, Object arg1, Object arg2) {
        return ErrorHandler.getMessage(code, new Object[] { arg0, arg1, arg2 });
    }

    public static ErrorInfo getErrorInfo(int code) {
        // The text is stored as is, so any {0}-style placeholders stay literal in the ErrorInfo.
        return new ErrorInfo(code, getErrorMessage(code));
    }
    
    public static String getMessage(int code, Object[] args) {
        String value = getErrorMessage(code);
        // Arguments fill {0}, {1}, {2} in order; text "File {0} not found" with arg "a.txt" gives
        // "File a.txt not found".
        return MessageFormat.format(value, args);
    }

}
