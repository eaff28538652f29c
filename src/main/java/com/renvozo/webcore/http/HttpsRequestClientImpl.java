/*
 * Sends one request per execute call through HttpsURLConnection and returns the response body as a
 * string. execute builds the connection from the Request, adds headers before anything connects,
 * writes a form body only for a POST, then connects, reads the body and disconnects in every case.
 * The proxy comes from the request, else from the https.proxyHost and https.proxyPort system
 * properties, else none. statusCode is per instance and is updated only by a successful read.
 */
package com.renvozo.webcore.http;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import lombok.SneakyThrows;

/**
 * Https请求工具类
 */
public class HttpsRequestClientImpl extends HttpsRequestClient {

    private static final String TAG = "HttpsClient";
    //404
    private int statusCode = HttpURLConnection.HTTP_NOT_FOUND;

    /**
     * Reads the body before the status. getInputStream throws for error statuses, so statusCode
     * then keeps its previous value, which is 404 on a fresh client. The body is kept as sent,
     * line breaks included, and decoded with the platform default charset.
     */
    @SneakyThrows
    private String readResponse(HttpURLConnection connection) {
        InputStream inputStream;
        BufferedReader reader = null;
        StringBuilder result = new StringBuilder();
        try {
            inputStream = connection.getInputStream();
            statusCode = connection.getResponseCode();
            reader = new BufferedReader(new InputStreamReader(inputStream));
            char[] buffer = new char[4096];
            int count;
            while ((count = reader.read(buffer)) != -1) {
                result.append(buffer, 0, count);
            }
        } finally {
            if (reader != null) {
                reader.close();
            }
        }

        return result.toString();
    }

    /**
     * Only a POST (any case) with non-null params writes a body. Pairs are written as key=value
     * joined by "&", URL-encoded as UTF-8; e.g. {a=1, b=2} gives "a=1&b=2". Empty params send an empty
     * body.
     */
    @SneakyThrows
    private void writeRequestBody(URLConnection connection, Request request) {
        // Case is ignored here, but Request.buildUrl matches GET exactly, so a GET sends its
        // params in the query string instead.
        if (request.method.equalsIgnoreCase(Request.METHOD_POST) && request.params != null) {
            // Required before getOutputStream, which throws without it; set only when a body is
            // actually written.
            connection.setDoOutput(true);
            OutputStream outputStream = null;
            try {
                outputStream = connection.getOutputStream();
                Iterator<Map.Entry<String, String>> iterator = request.params.entrySet().iterator();
                String params = "";
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    params += URLEncoder.encode(entry.getKey(), "UTF-8") + "="
                            + URLEncoder.encode(entry.getValue(), "UTF-8") + "&";
                }
                if (!params.isEmpty()) {
                    params = params.substring(0, params.length() - 1);
                }
                // The encoded pairs are pure ASCII, so the default charset of getBytes yields the
                // same bytes as UTF-8.
                outputStream.write(params.getBytes());
            } finally {
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        }
    }

    /**
     * Takes URLConnection because only addRequestProperty is needed. It must be called before
     * writeRequestBody, since getOutputStream connects and later header additions throw.
     */
    private void addHeaders(URLConnection connection, Map<String, String> headers) {
        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                connection.addRequestProperty(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * The URL must use https: the cast below fails for a connection of any other scheme. Timeouts
     * are in milliseconds from Request, and redirects are followed within the same connection
     * object.
     */
    @SneakyThrows
    private HttpsURLConnection openConnection(Request request) {
        URL url = new URL(getUrl(request));
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection(getProxy(request));
        connection.setUseCaches(false);
        connection.setReadTimeout(request.readTimeout);
        connection.setConnectTimeout(request.connectTimeout);
        connection.setRequestMethod(request.method);
        connection.setInstanceFollowRedirects(true);

        return connection;
    }

    /**
     * Both https.proxyHost and https.proxyPort must be non-empty for a proxy, which is still of
     * type HTTP; e.g. a host with port "3128" gives that proxy, a missing port gives NO_PROXY. A
     * non-numeric port throws NumberFormatException.
     */
    private Proxy getSystemProxy() {
        Proxy proxy = null;
        String host = System.getProperty("https.proxyHost", "");
        String port;
        if (!TextUtils.isEmpty(host)) {
            port = System.getProperty("https.proxyPort", "");
            if (!TextUtils.isEmpty(port)) {
                proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, Integer.valueOf(port)));
            }
        }

        if (proxy == null) {
            proxy = Proxy.NO_PROXY;
        }

        return proxy;
    }

    /**
     * A proxy set on the request takes priority; only when it is null are the system properties
     * consulted.
     */
    private Proxy getProxy(Request request) {
        Proxy proxy = request.proxy;
        if (proxy == null) {
            proxy = getSystemProxy();
        }

        return proxy;
    }

    private String getUrl(Request request) {
        return request.buildUrl();
    }

    @Override
    public int getStatusCode() {
        return statusCode;
    }

    @SneakyThrows
    @Override
    public String execute(Request request) {
        // Returned as "" only for a successful empty body; on a failure the exception is logged
        // and rethrown unchanged.
        String result = "";
        HttpsURLConnection connection = null;
        try {
            connection = openConnection(request);
            addHeaders(connection, request.headers);
            writeRequestBody(connection, request);
            // After a POST body this call does nothing, since getOutputStream already connected;
            // otherwise it opens the connection.
            connection.connect();
            result = readResponse(connection);
        } catch (Exception e) {
            Log.e(TAG, "execute fail! " + e.getMessage());
            throw e;
        } finally {
            if (connection != null) {
                // Runs whether the read succeeded or threw, so each execute releases its
                // connection.
                connection.disconnect();
            }
        }
        return result;
    }

}
