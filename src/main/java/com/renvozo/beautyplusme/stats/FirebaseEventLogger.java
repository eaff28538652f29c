/*
 * Sends named events straight to Firebase Analytics, dropping calls with a null context or empty
 * name, and echoes each event to logcat when debug logging is on.
 */
package com.renvozo.beautyplusme.stats;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseEventLogger {
    private static final String TAG = "MTFirebaseAnalytics";
    /**
     * Set by the application's background SDK setup from its feature flag; off until then.
     */
    private static boolean debugEnabled = false;

    public static void logEvent(Context context, String eventName) {
        logEvent(context, eventName, null);
    }

    public static void logEvent(Context context, String eventName, Bundle params) {
        if (context == null || TextUtils.isEmpty(eventName)) {
            return;
        }

        FirebaseAnalytics.getInstance(context).logEvent(eventName, params);

        if (debugEnabled) {
            Log.v(TAG, eventName + ":" + params);
        }
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }
}
