/*
 * Delivers a response as a JSON object. onResponse reads the full body as a string, parses it into
 * a JSONObject and passes it to onSuccess with the status code and headers. Transport failures,
 * read IOExceptions and JSONExceptions all reach onError with the task from getTask().
 */
package com.renvozo.b.a.callback;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.renvozo.http.client.HttpRequest;
import com.renvozo.http.client.HttpResponse;
import com.renvozo.b.a.net.RequestCallback;

public abstract class JsonCallback extends RequestCallback {

    public abstract void onSuccess(int statusCode, Map<String, List<String>> headers, JSONObject response);

    public abstract void onError(HttpRequest task, Exception e);

    @Override
    public final void onFailure(HttpRequest task, Exception e) {
        onError(getTask(), e);
    }

    @Override
    public final void onResponse(HttpResponse resp) {
        try {
            // A body that is not a JSON object, such as an array or an empty string, fails here
            // with a JSONException.
            JSONObject json = new JSONObject(resp.getResponse().body().string());
            onSuccess(resp.getResponse().code(),resp.getHeaders(), json);
        } catch (JSONException e) {
            onError(getTask(), e);
        } catch (IOException e) {
            onError(getTask(), e);
        }
    }
}
