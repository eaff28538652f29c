/*
 * Measures how long each request takes through the rest of the chain and reports it to the
 * reporter, if one is set. The finally block runs on success and on failure, so a failed request
 * produces onException followed by onSpeed. The exception is then rethrown unchanged.
 */
package com.renvozo.http.client.internal.interceptor;

import com.renvozo.b.a.net.NetworkListener;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 测速拦截器
 *
 */
public class TimingInterceptor implements Interceptor {

    private NetworkListener reporter;

    public void setReporter(NetworkListener reporter) {
        this.reporter = reporter;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // The timer starts before the request is read, so the measured span covers proceed and
        // everything below it in the chain.
        long startTime = 0;
        long endTime = 0;
        Request request = null;
        try {
            startTime = System.nanoTime();
            request = chain.request();
            return chain.proceed(request);
        } catch (Exception e) {
            if (null != reporter) {
                String url = null;
                if (request != null && request.url() != null) {
                    url = request.url().toString();
                }
                reporter.onException(url, e);
            }
            throw e;
        } finally {
            endTime = System.nanoTime();
            if (null != reporter) {
                String url = null;
                if (request != null && request.url() != null) {
                    url = request.url().toString();
                }
                // Converts nanoseconds to milliseconds: 250,000,000 ns gives 250.0.
                reporter.onSpeed(url, (float) ((endTime - startTime) / 1E06));
            }
        }
    }
}
