/*
 * Holds everything one HTTP or HTTPS call needs: URL, method, headers, form params, timeouts in
 * milliseconds and an optional proxy. RequestBuilder fills a single Request through chained calls,
 * and the clients read its public fields and call buildUrl to get the final address. Headers and
 * params start as empty HashMaps, so a later put on a key replaces its earlier value.
 */
package com.renvozo.webcore.http;

import android.net.Uri;
import android.text.TextUtils;

import java.net.Proxy;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Request {

    public static final String METHOD_POST = "POST";
    public static final String METHOD_GET = "GET";

    public String url;
    /**
     * 请求的方法
     */
    public String method;
    /**
     * 要传递的头部
     */
    public Map<String, String> headers = new HashMap<>();
    /**
     * 要传递的参数
     */
    public Map<String, String> params = new HashMap<>();
    /**
     * 设置读取的超时时间,单位毫秒
     */
    public int readTimeout = 10 * 1000;
    /**
     * 设置连接的超时时间,单位毫秒
     */
    public int connectTimeout = 5 * 1000;
    /**
     * 代理
     */
    public Proxy proxy = null;

    public String buildUrl() {
        String url = this.url;
        if (method.equals(Request.METHOD_GET) && params != null) {
            String params = url + "?";
            Iterator<Map.Entry<String, String>> iterator = this.params.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                params += Uri.encode(entry.getKey()) + "=" + Uri.encode(entry.getValue()) + "&";
            }
            // drops the trailing "&", or the "?" when there are no params
            url = params.substring(0, params.length() - 1);
        }
        return url;
    }

    /**
     * HttpRequest建造者，并指定一些属性
     */
    public static class RequestBuilder {

        private Request request;

        /**
         * A builder made without a method produces a GET request.
         */
        public RequestBuilder(String url) {
            this(url, Request.METHOD_GET);
        }

        public RequestBuilder(String url, String method) {
            // A null or empty URL is rejected here; the method is not checked.
            if (TextUtils.isEmpty(url)) {
                throw new IllegalArgumentException("url must not be empty !");
            }
            request = new Request();
            request.url = url;
            request.method = method;
        }

        public RequestBuilder setReadTimeout(int readTimeout) {
            request.readTimeout = readTimeout;
            return this;
        }

        public RequestBuilder addHeader(String key, String value) {
            request.headers.put(key, value);
            return this;
        }

        public RequestBuilder setProxy(Proxy proxy) {
            request.proxy = proxy;
            return this;
        }

        /**
         * Returns the builder's own instance rather than a copy, so later builder calls still
         * change a Request that was already built.
         */
        public Request build() {
            return request;
        }

        public RequestBuilder setConnectTimeout(int connectTimeout) {
            request.connectTimeout = connectTimeout;
            return this;
        }

        public RequestBuilder addParam(String key, String value) {
            request.params.put(key, value);
            return this;
        }
    }
}
