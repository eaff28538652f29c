/*
 * Abstract HTTPS client; create returns a new HttpsRequestClientImpl on every call.
 */
package com.renvozo.webcore.http;

public abstract class HttpsRequestClient {

    public static HttpsRequestClient create() {
        return new HttpsRequestClientImpl();
    }

    public abstract int getStatusCode();

    /**
     * 执行一个Https请求
     */
    public abstract String execute(Request request);

}
