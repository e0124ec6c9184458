/*
 * Holds process-wide static values that the screens share. It also reads and writes string
 * preferences in one private file, checks for an active network, and shows the one-button message
 * popup that the tests read back.
 */
package com.syronor.cashapp.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.syronor.cashapp.R;

/**
 * Values the screens share, the app's string preferences and the common popup.
 */
public class AppData {

    /**
     * The tests open this same file by name.
     */
    private static final String PREFS_NAME = "cashapp_sp";

    /**
     * In memory only, for the whole process, and "" until something sets them; tests reset the
     * advertising id before each run.
     */
    public static String GOOGLE_ADVERTISING_ID = "";
    public static String APP_USER_ID = "";
    public static String APPSFLYER_USER_ID = "";
    /**
     * Display texts that MyAccountFragment stores for MakeMoneyFragment.
     */
    public static String BALANCE = "";
    public static String POINTS = "";
    public static float TOTAL_PRICE = 0;

    /**
     * A key never set reads as "".
     */
    public static String getPref(String key, Context context) {
        // The file is opened fresh on every call, so getPref and setPref hold no state of their
        // own.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void setPref(String key, String value, Context context) {
        // commit writes synchronously, so a getPref straight after it, as in the tests, sees the
        // value.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service and no active network both count as offline.
        NetworkInfo info = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showPopup(String message, Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup);
        ((TextView) dialog.findViewById(R.id.popup_text)).setText(message);
        // OK only dismisses the popup, so the caller learns nothing of the press.
        dialog.findViewById(R.id.dialogButtonOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
