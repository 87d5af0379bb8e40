// Stand-in for the AppsFlyer SDK's AppsFlyerLib (the real SDK is not available here).
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Writes each call to the log under the tag "AppsFlyer".
 */
public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    /** The listener is not used (the project passes null). */
    public void start(Context context, String devKey, Object listener) {
        Log.d(TAG, "start " + devKey);
    }

    public void updateServerUninstallToken(Context context, String token) {
        Log.d(TAG, "updateServerUninstallToken " + token);
    }

    /** Logs "logEvent NAME {key=value, ...}". */
    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.d(TAG, "logEvent " + eventName + " " + eventValues);
    }

    public void setCustomerUserId(String userId) {
        Log.d(TAG, "setCustomerUserId " + userId);
    }
}
