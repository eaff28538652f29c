/*
 * Logs a Flurry event carrying exactly one parameter, wrapping the given name and value in a
 * one-entry map.
 */
package com.renvozo.beautyplusme.stats;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class FlurryEventLogger {
    public static void logEvent(String eventName, String paramName, String paramValue) {
        HashMap<String, String> params = new HashMap<>();
        params.put(paramName, paramValue);
        FlurryAgent.logEvent(eventName, params);
    }
}
