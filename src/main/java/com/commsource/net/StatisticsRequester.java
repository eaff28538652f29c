/*
 * Holds one lazily created instance that owns one OkHttpClient with 10-second connect and read
 * timeouts, and routes both request forms through send as asynchronous calls. The GET form passes
 * no callback, so its outcome is dropped. The POST form builds a form body from params and
 * optional headers. Its callback runs on OkHttp's worker thread, with the status and body string,
 * or -1 and null when the call fails.
 */
package com.commsource.net;

import com.commsource.net.callback.ResponseCallback;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends statistics reports: a plain GET, or a form POST whose answer goes to a callback.
 */
public class StatisticsRequester {
    private static StatisticsRequester sInstance;
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();

    /**
     * Synchronized so two first callers cannot each create an instance with its own client.
     */
    public static synchronized StatisticsRequester getInstance() {
        if (sInstance == null) {
            sInstance = new StatisticsRequester();
        }
        return sInstance;
    }

    /** GETs the url; the answer is not looked at. */
    public void request(String url) {
        send(new Request.Builder().url(url).build(), null);
    }

    /** POSTs params as a form, with the given headers (may be null), and hands the answer on. */
    public void request(String url, Map<String, Object> params, Map<String, String> headers,
                        ResponseCallback<String> callback) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // String.valueOf turns a null value into the text "null" rather than skipping the
                // field.
                form.add(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        Request.Builder builder = new Request.Builder().url(url).post(form.build());
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // header() replaces any earlier value under the same name, so duplicate keys
                // cannot occur here.
                builder.header(entry.getKey(), entry.getValue());
            }
        }
        send(builder.build(), callback);
    }

    private void send(Request request, final ResponseCallback<String> callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Null for the plain GET form.
                if (callback != null) {
                    callback.onResponse(-1, null);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before close, because string() consumes the stream; code()
                // stays readable after close.
                String body = response.body() == null ? null : response.body().string();
                response.close();
                if (callback != null) {
                    callback.onResponse(response.code(), body);
                }
            }
        });
    }
}
