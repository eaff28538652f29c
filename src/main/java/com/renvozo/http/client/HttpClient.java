/*
 * Wraps a shared OkHttp client behind a lazily created singleton and runs HttpRequest objects on
 * it, either blocking or queued. Each entry point turns the HttpRequest into an OkHttp Request,
 * stores the resulting Call back on the request so it can be cancelled, and wraps the Response in
 * an HttpResponse. Calls that take a RequestConfig run on a client derived from the current one
 * for that call only, while updateConfig replaces the shared client itself. Callback-based entry
 * points first call onRequestStart, so the callback and the resume interceptor know the task
 * before the request is built.
 */
package com.renvozo.http.client;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.renvozo.b.a.callback.FileCallback;
import com.renvozo.http.client.internal.interceptor.ConnectInfoInterceptor;
import com.renvozo.http.client.internal.interceptor.ResumeRangeInterceptor;
import com.renvozo.http.client.internal.interceptor.TimingInterceptor;
import com.renvozo.http.client.internal.log.Logger;
import com.renvozo.b.a.net.NetworkListener;
import com.renvozo.b.a.net.RequestCallback;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dns;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpClient {

    private static final String TAG = HttpClient.class.getSimpleName();

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed client.
     */
    private static volatile HttpClient instance;
    /**
     * Used by every method that gets no RequestConfig and by cancelByTag and cancelAll;
     * updateConfig replaces it, so those methods see whichever client is current when they run.
     */
    private OkHttpClient okHttpClient;

    /**
     * Kept as fields so that setNetworkListener and onRequestStart can reach the same instances
     * after the client is built; clients derived with newBuilder carry these same instances.
     */
    private ConnectInfoInterceptor connectInfoInterceptor;
    private TimingInterceptor timingInterceptor;
    private ResumeRangeInterceptor resumeRangeInterceptor;

    /**
     * Builds the base client from the static defaults in RequestConfig as they stand at
     * construction time; changing those statics later does not affect an instance that already
     * exists.
     */
    public HttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        //超时设置，默认超时时间均为1分钟(60000ms)
        builder.connectTimeout(RequestConfig.DEFAULT_CONNECT_TIMEOUT, TimeUnit.MILLISECONDS);
        builder.readTimeout(RequestConfig.DEFAULT_READ_TIMEOUT, TimeUnit.MILLISECONDS);
        builder.writeTimeout(RequestConfig.DEFAULT_WRITE_TIMEOUT, TimeUnit.MILLISECONDS);

        // Redirects are followed, including between http and https, and OkHttp may retry after a
        // connection failure, so one call can touch the network more than once.
        builder.followRedirects(true);
        builder.followSslRedirects(true);
        builder.retryOnConnectionFailure(true);

        // 拦截器
        timingInterceptor = new TimingInterceptor();
        resumeRangeInterceptor = new ResumeRangeInterceptor();
        connectInfoInterceptor = new ConnectInfoInterceptor();
        // Application interceptors run once per call in the order they are added, timing first and
        // then resume range; the connect-info one is a network interceptor, so it sees each real
        // network exchange, including redirects and retries.
        builder.addInterceptor(timingInterceptor);
        builder.addInterceptor(resumeRangeInterceptor);
        builder.addNetworkInterceptor(connectInfoInterceptor);
        okHttpClient = builder.build();
    }

    /**
     * 获取单例对象
     *
     * @return
     */
    public static HttpClient getInstance() {
        // The unsynchronized check skips locking once the instance exists; the second check inside
        // the lock stops two threads that both passed the first check from each building a client.
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    /**
     * 根据传入的okhttpclient实例和request执行请求
     *
     * @param request
     * @param okhttpclient
     * @return
     * @throws IOException
     */
    private final Response executeWithClient(HttpRequest request, OkHttpClient okhttpclient) throws IOException {

        // If request.build() throws, the exception goes straight to the caller and no Call is
        // created. The Call is stored on the request before execute so that HttpRequest.cancel can
        // abort it from another thread while execute blocks.
        Call call = okhttpclient.newCall(request.build());
        request.setCall(call);
        return call.execute();
    }

    /**
     * 根据传入的okhttpclient实例、request和callback异步执行请求
     *
     * @param request
     * @param callback
     * @param okhttpclient
     */
    private final void enqueueWithClient(HttpRequest request, RequestCallback callback, OkHttpClient okhttpclient) {
        Request okRequest;
        try {
            // Build errors are handled here instead of being thrown, because the queued path has
            // no caller to throw to. They reach the callback's OkHttp callback with a null Call
            // and an IOException that carries only the original message.
            okRequest = request.build();
        } catch (Exception e) {
            if (callback == null) {
                Logger.error(TAG, "not set callback . use default callback onFailure " + e.getMessage());
            } else {
                callback.getCallback().onFailure(null, new IOException(e.getMessage()));
            }
            return;
        }

        Call call = okhttpclient.newCall(okRequest);
        request.setCall(call);
        // Without a callback a logging default is used; its onResponse closes the response,
        // because an OkHttp response left open keeps its connection from being released.
        if (callback == null) {
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Logger.error(TAG, "not set callback . use default callback onFailure " + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    Logger.info(TAG, "not set callback . use default callback onResponse");
                    response.close();
                }
            });
        } else {
            call.enqueue(callback.getCallback());
        }
    }

    /**
     * 根据传入配置参数，重新构建okhttpclient
     *
     * @param parameters
     * @return
     */
    private OkHttpClient buildClient(RequestConfig parameters) {
        // newBuilder keeps the current client's dispatcher, connection pool and interceptor
        // instances. A derived client therefore still reports through the same listeners, and its
        // calls are reached by cancelByTag and cancelAll. Only timeouts, DNS and optionally TLS
        // settings are overridden.
        if (okHttpClient == null) {
            throw new NullPointerException("okhttpclient instance is null.");
        }
        OkHttpClient.Builder builder;
        builder = okHttpClient.newBuilder();
        //超时设置，默认超时时间均为1分钟(60000ms)
        builder.connectTimeout(parameters.getConnectTimeout(), TimeUnit.MILLISECONDS);
        builder.readTimeout(parameters.getReadTimeout(), TimeUnit.MILLISECONDS);
        builder.writeTimeout(parameters.getWriteTimeout(), TimeUnit.MILLISECONDS);

        // dns
        builder.dns((parameters.getDns() != null ? parameters.getDns() : Dns.SYSTEM));

        // sslSocketFactory https证书
        if (parameters.isTrustAllCerts()) {
            SSLSocketFactory sslSocketFactory = null;
            X509TrustManager trustManager = null;
            try {
                trustManager = new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(X509Certificate[] chain, String authType) {
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] chain, String authType) {
                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }
                };
                SSLContext sslContext = SSLContext.getInstance("SSL");
                sslContext.init(null, new TrustManager[]{trustManager}, null);
                sslSocketFactory = sslContext.getSocketFactory();
            } catch (NoSuchAlgorithmException e) {
                Logger.printError(e);
            } catch (KeyManagementException e) {
                Logger.printError(e);
            } finally {
                if (sslSocketFactory != null && trustManager != null) {
                    builder.sslSocketFactory(sslSocketFactory, trustManager);
                    builder.hostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname, SSLSession session) {
                            return true;
                        }
                    });
                }
            }
        }
        return builder.build();
    }

    /**
     * 请求开始前调用callback的setTask方法，用于内部判断是否需要断点续传
     *
     * @param request
     * @param callback
     */
    private void onRequestStart(HttpRequest request, RequestCallback callback) {
        // setTask runs before the request is built or sent, so the callback knows its task first.
        // A FileCallback with a non-empty save path is registered with the resume interceptor only
        // when the request has a context, which HttpRequest.setContext supplies; without it the
        // download is sent without that registration.
        if (request != null && callback != null) {
            callback.setTask(request);
            if (callback instanceof FileCallback && request.getContext() != null && !TextUtils.isEmpty(((FileCallback) callback).getFileSavePath()) && connectInfoInterceptor != null) {
                resumeRangeInterceptor.putTask(request, ((FileCallback) callback).getFileSavePath());
            }
        }
    }

    // ======================= 阻塞请求 ========================

    /**
     * 阻塞请求
     *
     * @param request
     * @return
     * @throws IOException
     */
    public HttpResponse execute(HttpRequest request) throws IOException {
        // Blocking call on the current shared client with no onRequestStart step, so no callback
        // learns of the task and no resume registration happens. The caller owns the returned
        // response and should close it.
        Response response = executeWithClient(request, this.okHttpClient);
        return new HttpResponse(request, response);
    }

    /**
     * 根据传入的配置参数构建okhttpclient实例，然后执行阻塞请求
     *
     * @param request
     * @param parameters
     * @return
     * @throws IOException
     */
    public HttpResponse executeWithConfig(HttpRequest request, RequestConfig parameters) throws IOException {
        OkHttpClient okhttpclient;
        // A null config means the shared client as it is. Otherwise a client is derived for this
        // one call and is not stored.
        if (parameters == null) {
            okhttpclient = this.okHttpClient;
        } else {
            okhttpclient = buildClient(parameters);
        }

        Response response = executeWithClient(request, okhttpclient);
        return new HttpResponse(request, response);
    }

    /**
     * 更新默认的配置参数，更新后的新配置默认全局使用
     *
     * @param parameters
     */
    public void updateConfig(RequestConfig parameters) {
        if (this.okHttpClient == null) {
            throw new NullPointerException("okhttpclient instance is null.");
        }
        if (parameters == null) {
            throw new NullPointerException("parameters is null.");
        }
        // The new client is derived from the current one, so settings build up across updates,
        // except timeouts and DNS, which buildClient always overwrites. Calls already running keep
        // the client they started on.
        this.okHttpClient = buildClient(parameters);
    }

    /**
     * 发送同步请求
     *
     * @param request
     * @param callback
     */
    public void dispatchSync(final HttpRequest request, final RequestCallback callback) {
        try {
            // Runs on the caller's thread. Any Exception, including one from building the request,
            // goes to callback.onFailure instead of being thrown; on success the response is
            // handed to callback.onResponse, which then owns it.
            onRequestStart(request, callback);
            Response response = executeWithClient(request, this.okHttpClient);
            callback.onResponse(new HttpResponse(request, response));
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            callback.onFailure(request, e);
        }
    }

    /**
     * 以传入的配置参数构造okhttpclient实例来执行同步请求
     *
     * @param request
     * @param callback
     * @param parameters
     */
    public void dispatchSyncWithConfig(final HttpRequest request, final RequestCallback callback, final RequestConfig parameters) {
        // Same flow as dispatchSync, but the client is chosen inside the try, so a failure in
        // buildClient also reaches onFailure.
        try {
            onRequestStart(request, callback);
            OkHttpClient okhttpclient;

            if (parameters == null) {
                okhttpclient = this.okHttpClient;
            } else {
                okhttpclient = buildClient(parameters);
            }
            Response response = executeWithClient(request, okhttpclient);
            callback.onResponse(new HttpResponse(request, response));
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            callback.onFailure(request, e);
        }
    }

    /**
     * 设置网络监听回调
     *
     * @param networkListener 回调方法
     */
    public void setNetworkListener(NetworkListener networkListener) {
        // One listener is given to both interceptors; because derived clients share these
        // instances, it also covers calls made with a RequestConfig.
        if (timingInterceptor != null) {
            timingInterceptor.setReporter(networkListener);
        }
        if (connectInfoInterceptor != null) {
            connectInfoInterceptor.setRecorder(networkListener);
        }
    }

    /**
     * 根据tag取消请求
     *
     * @param tag
     */
    public synchronized void cancelByTag(Object tag) {
        // The tag compared here is the one HttpRequest.setTag placed on the OkHttp request,
        // matched with equals, so a request without a tag is never cancelled here. Both the queued
        // and the running lists of the shared dispatcher are scanned, and derived clients use that
        // same dispatcher.
        for (Call call : okHttpClient.dispatcher().queuedCalls()) {
            Object requestTag = call.request().tag();
            if (requestTag != null && requestTag.equals(tag)) {
                Logger.info(TAG, "cancelByTag in queuedCalls: " + call.request().url().toString());
                call.cancel();
            }
        }
        for (Call call : okHttpClient.dispatcher().runningCalls()) {
            Object requestTag = call.request().tag();
            if (requestTag != null && requestTag.equals(tag)) {
                Logger.info(TAG, "cancelByTag in runningCalls: " + call.request().url().toString());
                call.cancel();
            }
        }
    }

    /**
     * 取消所有请求
     */
    public synchronized void cancelAll() {
        // Cancels every call in the shared dispatcher, including calls made through derived
        // clients, since they share it.
        okHttpClient.dispatcher().cancelAll();
    }

    // ======================= 异步请求 ===========================

    /**
     * 异步请求
     *
     * @param request
     * @param callback
     */
    public void enqueue(final HttpRequest request, final RequestCallback callback) {
        // onRequestStart must come before enqueueWithClient, so the task is registered before the
        // call can reach the interceptors on a dispatcher thread.
        onRequestStart(request, callback);
        enqueueWithClient(request, callback, this.okHttpClient);
    }

    /**
     * 以传入的配置参数和callback构造okhttpclient实例来执行异步请求
     *
     * @param request
     * @param callback
     * @param parameters
     */
    public void enqueueWithConfig(final HttpRequest request, final RequestCallback callback, final RequestConfig parameters) {
        // Unlike dispatchSyncWithConfig, an exception from buildClient here is thrown to the
        // caller instead of being reported through the callback.
        OkHttpClient okhttpclient;
        onRequestStart(request, callback);
        if (parameters == null) {
            okhttpclient = this.okHttpClient;
        } else {
            okhttpclient = buildClient(parameters);
        }

        enqueueWithClient(request, callback, okhttpclient);
    }
}
