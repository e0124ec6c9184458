/*
 * Stand-in for the Appoxee push SDK (an outside push service, served nowhere): its debug log.
 */
package com.appoxee.utils;

import android.util.Log;

public class Utils {

    public static boolean debug = true;

    public static void Debug(String message) {
        if (debug) {
            Log.d("Appoxee", message);
        }
    }
}
