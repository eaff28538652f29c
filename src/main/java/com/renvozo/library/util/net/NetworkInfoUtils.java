/*
 * Answers connectivity questions from the active network that ConnectivityManager reports; each
 * check gives false, or 0, when the context, the service or the active network is missing.
 */
package com.renvozo.library.util.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkInfoUtils {
    /**
     * The network state the callers test: 1 when a network is connected, else 0.
     */
    public static int getNetworkState(Context context) {
        return isNetworkAvailable(context) ? 1 : 0;
    }

    public static int getNetworkType(Context context) {
        // Returns the 1 or 0 connection flag of getNetworkState, not a ConnectivityManager type
        // constant.
        return getNetworkState(context);
    }

    public static int getNetState(Context context) {
        return getNetworkState(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A connected mobile network gives false here while isNetworkAvailable gives true.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
