// Stand-in for the native dream (animated) filter engine's Java side: there is no engine to
// start here, so initialising it does nothing.
package com.renvozo.core;

import android.content.Context;

public class DreamFilterJNI {
    public static void ndkInit(Context context) {
    }
}
