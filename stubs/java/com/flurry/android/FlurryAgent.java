// Stand-in for the Flurry analytics SDK (com.flurry.android.FlurryAgent): events are written to the log only.
package com.flurry.android;

import android.util.Log;

public class FlurryAgent {

    public static void logEvent(String eventId) {
        Log.d("FlurryAgent", eventId);
    }
}
