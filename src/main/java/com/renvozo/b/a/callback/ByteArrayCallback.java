/*
 * Delivers a response as a byte array. onResponse reads the whole body into memory and passes it
 * to onSuccess with the status code and headers. Transport failures and body read IOExceptions
 * both reach onError with the request from getTask().
 */
package com.renvozo.b.a.callback;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import com.renvozo.http.client.HttpRequest;
import com.renvozo.http.client.HttpResponse;
import com.renvozo.b.a.net.RequestCallback;

public abstract class ByteArrayCallback extends RequestCallback {

    public abstract void onSuccess(int statusCode, Map<String, List<String>> headers, byte[] byteArray);

    public abstract void onError(HttpRequest task, Exception e);

    @Override
    public final void onFailure(HttpRequest task, Exception e) {
        onError(getTask(), e);
    }

    @Override
    public final void onResponse(HttpResponse resp) {
        try {
            onSuccess(resp.getResponse().code(),resp.getHeaders(),resp.getResponse().body().bytes());
        } catch (IOException e) {
            onError(getTask(), e);
        }
    }
}
