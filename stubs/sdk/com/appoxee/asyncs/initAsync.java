/*
 * Stand-in for the Appoxee push SDK (an outside push service, served nowhere): the device's
 * registration, reported to the observer when an app key and a secret are given.
 */
package com.appoxee.asyncs;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.appoxee.AppoxeeObserver;

public class initAsync {

    private final String appKey, appSecret;
    private final AppoxeeObserver observer;

    public initAsync(Context context, String appKey, String appSecret, String pushClassName,
                     boolean callbacks, AppoxeeObserver observer) {
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.observer = callbacks ? observer : null;
    }

    public void execute() {
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            Log.w("Appoxee", "registration needs an app key and a secret");
        } else if (observer != null) {
            observer.onRegistrationCompleted();
        }
    }
}
