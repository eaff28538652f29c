/*
 * Reports where each request was sent. It reads the target socket address from the chain's current
 * connection before sending, then, after the response comes back, passes the URL, IP address and
 * port to the recorder if one is set. If proceed throws, the recorder is not called.
 */
package com.renvozo.http.client.internal.interceptor;

import com.renvozo.b.a.net.NetworkListener;

import java.io.IOException;
import java.net.InetSocketAddress;

import okhttp3.Connection;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Reports the address and port each request was sent to.
 */
public class ConnectInfoInterceptor implements Interceptor {

    private NetworkListener recorder;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String url = null;
        if (request != null && request.url() != null) {
            url = request.url().toString();
        }
        Connection connection = chain.connection();
        // The connection is used without a null check, so this interceptor relies on being
        // installed where OkHttp supplies a connection, as it does for network interceptors.
        InetSocketAddress address = connection.route().socketAddress();
        Response response = chain.proceed(request);
        if (null != recorder) {
            recorder.onConnected(url,address.getAddress(), address.getPort());
        }
        return response;
    }

    /**
     * Passing null turns reporting off.
     */
    public void setRecorder(NetworkListener recorder) {
        this.recorder = recorder;
    }
}
