// Stand-in for the Evlara store-ad SDK (not served): EvlaraLog, the SDK's logcat output.
package com.evlara.android;

import android.util.Log;

public class EvlaraLog {
    private static final String TAG = "Evlara";

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
