// Stand-in for Firebase Analytics (the real Firebase SDK is not available here).
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * Writes each user id and event to the log under the tag "FirebaseAnalytics".
 */
public class FirebaseAnalytics {
    public static class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String PRICE = "price";
        public static final String CURRENCY = "currency";
    }

    private static final String TAG = "FirebaseAnalytics";
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public void setUserId(String userId) {
        Log.d(TAG, "setUserId " + userId);
    }

    /** Logs "logEvent NAME {key=value, ...}" with the keys sorted. */
    public void logEvent(String name, Bundle params) {
        Map<String, Object> values = new TreeMap<>();
        for (String key : params.keySet()) values.put(key, params.get(key));
        Log.d(TAG, "logEvent " + name + " " + values);
    }
}
