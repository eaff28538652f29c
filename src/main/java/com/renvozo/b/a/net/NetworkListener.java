package com.renvozo.b.a.net;

import java.net.InetAddress;

/**
 * Per-host network events, each tagged with its ip string.
 */
public interface NetworkListener {

    void onConnected(String ip, InetAddress address, int time);

    void onSpeed(String ip, float speed);

    void onException(String ip, Exception e);
}
