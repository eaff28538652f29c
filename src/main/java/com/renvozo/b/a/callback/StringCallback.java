/*
 * Delivers a response as text. onResponse reads the whole body into a String and passes it to
 * onSuccess with the status code and headers. Transport failures and read IOExceptions both reach
 * onError with the task from getTask().
 */
package com.renvozo.b.a.callback;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import com.renvozo.http.client.HttpRequest;
import com.renvozo.http.client.HttpResponse;
import com.renvozo.b.a.net.RequestCallback;

public abstract class StringCallback extends RequestCallback {

    public abstract void onSuccess(int statusCode, Map<String, List<String>> headers, String result);

    public abstract void onError(HttpRequest task, Exception e);

    @Override
    public final void onFailure(HttpRequest task, Exception e) {
        onError(getTask(), e);
    }

    @Override
    public final void onResponse(HttpResponse resp) {
        try {
            // The body can be read only once, so the string is fetched here a single time and then
            // passed on.
            StringBuffer buffer = new StringBuffer(resp.getResponse().body().string());
            onSuccess(resp.getResponse().code(),resp.getHeaders(),buffer.toString());
        } catch (IOException e) {
            onError(getTask(), e);
        }
    }
}
