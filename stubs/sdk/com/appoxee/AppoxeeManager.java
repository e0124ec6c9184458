/*
 * Stand-in for the Appoxee push SDK (an outside push service, served nowhere): its debug switch.
 */
package com.appoxee;

import com.appoxee.utils.Utils;

public class AppoxeeManager {

    public static void setDebug(boolean debug) {
        Utils.debug = debug;
    }
}
