package com.commsource.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    public static final int NETWORK_OK = 1;
    /** No network is connected (the code that asks the user to check the network). */
    public static final int NETWORK_NONE = -2;

    /** NETWORK_OK while a network is connected, else NETWORK_NONE. */
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() ? NETWORK_OK : NETWORK_NONE;
    }
}
