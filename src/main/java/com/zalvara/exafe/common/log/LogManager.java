package com.zalvara.exafe.common.log;

import android.util.Log;

public class LogManager {
    public static final String TAG = "Exafe";

    /**
     * Logs at debug level, only when debugging is enabled.
     */
    public static void debug(String msg) {
        if(debugEnabled) {
            Log.d(TAG, msg);
        }
    }
    
    /**
     * Static field, so it is false until setDebug(true) is called.
     */
    private static boolean debugEnabled;

    /**
     * Logs at info level.
     */
    public static void info(String msg) {
    	Log.i(TAG, msg);
    }

    /**
     * Prints the stack trace and logs it at error level.
     */
    public static void printStackTrace(Throwable e) {
    	// Only this throwable's own frames reach Log.e. Causes appear only in the standard error
    	// output printed here.
    	e.printStackTrace();
        Log.e(TAG, e.toString());
        StackTraceElement[] stackTrace = e.getStackTrace();
        for (int i = 0; i < stackTrace.length; i++) {
            // Each frame is a separate log entry, so a long trace is not cut off by the per-entry
            // size limit.
            Log.e(TAG, stackTrace[i] + "\n");
        }
    }

    public static boolean isDebug() {
        return debugEnabled;
    }

    public static void setDebug(boolean flag) {
        debugEnabled = flag;
    }
}
