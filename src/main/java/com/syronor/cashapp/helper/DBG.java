package com.syronor.cashapp.helper;

import android.util.Log;

/**
 * Debug lines in the Android log, marked with a colour.
 */
public class DBG {

    public enum COLOR { GREEN, BLUE }

    public static void appendLog(String text, boolean show, COLOR color) {
        if (show) {
            Log.d("DBG", "[" + color + "] " + text);
        }
    }
}
