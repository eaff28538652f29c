/*
 * Hands the response body to onSuccess as an unread InputStream, along with the status code and
 * headers. Any exception thrown while doing so, including one from a subclass's onSuccess, and any
 * transport failure end in onError with the task from getTask().
 */
package com.renvozo.b.a.callback;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import com.renvozo.http.client.HttpRequest;
import com.renvozo.http.client.HttpResponse;
import com.renvozo.b.a.net.RequestCallback;

public abstract class StreamCallback extends RequestCallback {

    public abstract void onSuccess(int statusCode, Map<String, List<String>> headers, InputStream stream);

    public abstract void onError(HttpRequest task, Exception e);

    @Override
    public final void onFailure(HttpRequest task, Exception e) {
        onError(getTask(), e);
    }

    @Override
    public final void onResponse(HttpResponse resp) {
        try {
            onSuccess(resp.getResponse().code(),resp.getHeaders(),resp.getResponse().body().byteStream());
        } catch (Exception e) {
            onError(getTask(), e);
        }
    }
}
