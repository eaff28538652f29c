package com.commsource.net.callback;

/**
 * Hears how a request ended: the HTTP status and the body, or -1 and null when no answer came.
 */
public interface ResponseCallback<T> {
    void onResponse(int responseCode, T body);
}
