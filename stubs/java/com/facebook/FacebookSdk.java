// Stand-in for the Facebook SDK core (com.facebook): the served SDK needs an app id and calls its servers at start.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    private static Context sContext;

    public static synchronized void sdkInitialize(Context context) {
        sContext = context.getApplicationContext();
    }
}
