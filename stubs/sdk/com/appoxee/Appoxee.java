/*
 * Stand-in for the Appoxee push SDK (an outside push service, served nowhere): it logs the
 * calls the app makes.
 */
package com.appoxee;

import android.os.Bundle;

import com.appoxee.utils.Utils;

public class Appoxee {

    public static void parseExtraFields(Bundle extras) {
        Utils.Debug("push extras: " + extras);
    }

    public static void onStart() {
        Utils.Debug("onStart");
    }

    public static void onStop() {
        Utils.Debug("onStop");
    }
}
