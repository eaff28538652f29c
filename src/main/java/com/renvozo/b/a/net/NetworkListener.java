package com.renvozo.b.a.net;

import java.net.InetAddress;

/**
 * Per-request network events, each tagged with the request URL.
 */
public interface NetworkListener {

    void onConnected(String url, InetAddress address, int port);

    void onSpeed(String url, float millis);

    void onException(String url, Exception e);
}
