/*
 * Stand-in for AppsFlyer's attribution SDK (an outside service; the served SDK lacks the static
 * calls the app makes). It keeps what it is given, writes tracking to the log, and delivers the
 * install conversion data of the system property "appsflyer.conversion" (key=value pairs joined
 * by '&'), or af_status=Organic when it is not set.
 */
package com.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {

    private static final String TAG = "AppsFlyer";
    private static String appsFlyerKey, currencyCode, customerUserId, appUserId;

    public static void setAppsFlyerKey(String key) {
        appsFlyerKey = key;
    }

    public static void setCurrencyCode(String code) {
        currencyCode = code;
    }

    public static void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public static void setAppUserId(String id) {
        appUserId = id;
    }

    public static String getAppUserId() {
        return appUserId;
    }

    /**
     * Made once per install and kept in the app's preferences.
     */
    public static String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + UUID.randomUUID().getMostSignificantBits();
            prefs.edit().putString("uid", uid).commit();
        }
        return uid;
    }

    public static void sendTracking(Context context) {
        Log.d(TAG, "tracking launch of " + context.getPackageName() + " key=" + appsFlyerKey
                + " currency=" + currencyCode + " customer=" + customerUserId);
    }

    public static void onActivityResume(Activity activity) {
        Log.d(TAG, "resume " + activity.getLocalClassName());
    }

    public static void onActivityPause(Activity activity) {
        Log.d(TAG, "pause " + activity.getLocalClassName());
    }

    public static void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.d(TAG, "event " + eventName + " " + eventValues);
    }

    public static void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
        Map<String, String> conversionData = new LinkedHashMap<>();
        for (String pair : System.getProperty("appsflyer.conversion", "af_status=Organic").split("&")) {
            String[] keyValue = pair.split("=", 2);
            conversionData.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
        }
        listener.onInstallConversionDataLoaded(conversionData);
    }
}
