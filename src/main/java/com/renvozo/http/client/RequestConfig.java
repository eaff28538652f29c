/*
 * Holds per-call settings that HttpClient applies to a client derived from its shared one: three
 * timeouts in milliseconds, a DNS resolver and a certificate-trust flag. Each new instance starts
 * from the static defaults as they are at that moment.
 */
package com.renvozo.http.client;

import okhttp3.Dns;

public final class RequestConfig {

    /**
     * Mutable statics of 60000 ms, one minute each: changing them affects RequestConfig objects
     * and an HttpClient created afterwards, but not existing ones.
     */
    public static long DEFAULT_CONNECT_TIMEOUT = 60000;
    public static long DEFAULT_READ_TIMEOUT = 60000;
    public static long DEFAULT_WRITE_TIMEOUT = 60000;

    /**
     * Passed to OkHttp as milliseconds when the derived client is built, where 0 means no limit
     * and a negative value throws.
     */
    private long connectTimeout = DEFAULT_CONNECT_TIMEOUT;
    private long readTimeout = DEFAULT_READ_TIMEOUT;
    private long writeTimeout = DEFAULT_WRITE_TIMEOUT;

    private boolean trustAllCerts = false;

    /**
     * Null means HttpClient falls back to the system resolver.
     */
    private Dns dns = null;

    /**
     * 获取连接超时
     *
     * @return
     */
    public long getConnectTimeout() {
        return connectTimeout;
    }

    /**
     * 设置连接超时
     *
     * @param connectTimeout
     */
    public void setConnectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    /**
     * 设置 DNS 服务
     *
     * @param dns
     */
    public void setDns(Dns dns) {
        this.dns = dns;
    }

    /**
     * 是否忽略https证书，默认false
     *
     * @param b
     */
    public void setTrustAllCerts(boolean b) {
        this.trustAllCerts = b;
    }

    /**
     * 获取读超时
     *
     * @return
     */
    public long getReadTimeout() {
        return readTimeout;
    }

    /**
     * 设置读超时
     *
     * @param readTimeout
     */
    public void setReadTimeout(long readTimeout) {
        this.readTimeout = readTimeout;
    }

    /**
     * 获取写超时
     *
     * @return
     */
    public long getWriteTimeout() {
        return writeTimeout;
    }

    /**
     * 设置写超时
     *
     * @param writeTimeout
     */
    public void setWriteTimeout(long writeTimeout) {
        this.writeTimeout = writeTimeout;
    }

    /**
     * 是否忽略https证书，默认false
     *
     * @return
     */
    public boolean isTrustAllCerts() {
        return trustAllCerts;
    }

    /**
     * 获取 dns
     *
     * @return
     */
    public Dns getDns() {
        return dns;
    }
}
