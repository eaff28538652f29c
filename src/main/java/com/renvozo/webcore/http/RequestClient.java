/*
 * Abstract HTTP client; create returns a new HttpRequestClient on every call.
 */
package com.renvozo.webcore.http;

public abstract class RequestClient {

    public static RequestClient create() {
        return new HttpRequestClient();
    }

    public abstract int getStatusCode();

    public abstract String execute(Request request);
}
