// Stand-in for the Evlara store-ad SDK (not served): DensityUtils.
package com.evlara.android;

import android.content.Context;

public class DensityUtils {
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
