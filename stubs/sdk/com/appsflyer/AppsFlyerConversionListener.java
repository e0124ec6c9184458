/*
 * Stand-in for AppsFlyer's attribution SDK (an outside service; the served SDK lacks the static
 * calls the app makes): the listener of install conversion data.
 */
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onInstallConversionDataLoaded(Map<String, String> conversionData);

    void onInstallConversionFailure(String errorMessage);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String errorMessage);
}
