package com.syronor.cashapp.helper;

import android.util.Log;

/**
 * Writes to the Android log under the tag last given to setLogTag.
 */
public class Logger {

    private static String logTag = "CashApp";

    public static void setLogTag(String tag) {
        logTag = tag;
    }

    public static void showDebugLog(String message) {
        Log.d(logTag, message);
    }

    public static void showVerboseLog(String message) {
        Log.v(logTag, message);
    }

    public static void printStackTrace(Exception e) {
        Log.e(logTag, String.valueOf(e.getMessage()), e);
    }
}
