/*
 * Base for the typed callbacks. It stores the request set by setTask and exposes, through
 * getCallback, an OkHttp Callback whose two methods forward to the abstract onFailure and
 * onResponse. Raw responses are wrapped in an HttpResponse tied to the stored task, so setTask
 * should run before the call completes.
 */
package com.renvozo.b.a.net;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import com.renvozo.http.client.HttpRequest;
import com.renvozo.http.client.HttpResponse;

public abstract class RequestCallback {
    private HttpRequest task;

    private Callback callback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            RequestCallback.this.onFailure(task, e);
        }

        @Override
        public void onResponse(Call call, Response resp) {
            RequestCallback.this.onResponse(new HttpResponse(getTask(), resp));
        }
    };


    public void setTask(HttpRequest task) {
        this.task = task;
    }

    public abstract void onFailure(HttpRequest task, Exception e);

    public abstract void onResponse(HttpResponse resp);

    public HttpRequest getTask() {
        return task;
    }

    public Callback getCallback() {
        return callback;
    }
}
