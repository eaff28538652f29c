/*
 * Wraps the web SDK's CookieManager in one lazily created, process-wide object. Each method
 * forwards straight to the single CookieManager that was fetched when that object was built.
 * getInstance is synchronized, so concurrent first calls create only one wrapper. The methods that
 * set or read cookie acceptance are synchronized on that wrapper; the other reads, writes and
 * removals are not.
 */
package com.renvozo.webview.core;

import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import java.util.Map;

public class WebCookieManager {

    private static WebCookieManager instance;

    private CookieManager cookieManager;

    private WebCookieManager() {
        cookieManager = CookieManager.getInstance();
    }

    /**
     * Builds the wrapper on the first call and returns the same object on every later call.
     */
    public synchronized static WebCookieManager getInstance() {
        if (null == instance) {
            instance = new WebCookieManager();
        }

        return instance;
    }

    public String getCookie(String url) {
        return cookieManager.getCookie(url);
    }

    /**
     * The ValueCallback receives the core's Boolean result; removeSessionCookie below takes no
     * callback.
     */
    public void removeSessionCookies(ValueCallback<Boolean> callback) {
        cookieManager.removeSessionCookies(callback);
    }

    public synchronized void setAcceptThirdPartyCookies(WebView webView, boolean accept) {
        cookieManager.setAcceptThirdPartyCookies(webView, accept);
    }

    public void setCookie(String url, String value) {
        cookieManager.setCookie(url, value);
    }

    public void setCookieWithCallback(String url, String value, ValueCallback<Boolean> callback) {
        cookieManager.setCookie(url, value, callback);
    }

    /**
     * Each URL maps to an array of cookie strings, and the map is handed to the core as it is.
     */
    public void setCookies(Map<String, String[]> cookieMap) {
        cookieManager.setCookies(cookieMap);
    }

    public synchronized void setAcceptCookie(boolean accept) {
        cookieManager.setAcceptCookie(accept);
    }

    public synchronized boolean acceptThirdPartyCookies(WebView webView) {
        return cookieManager.acceptThirdPartyCookies(webView);
    }

    public void removeSessionCookie() {
        cookieManager.removeSessionCookie();
    }

    public void removeAllCookies(ValueCallback<Boolean> callback) {
        cookieManager.removeAllCookies(callback);
    }

    public void removeAllCookie() {
        cookieManager.removeAllCookie();
    }

    /**
     * Writes in-memory cookies to persistent storage.
     */
    public void flushCookies() {
        cookieManager.flush();
    }

    /**
     * Removes all expired cookies
     */
    public void removeExpiredCookie() {
        cookieManager.removeExpiredCookie();
    }

    public boolean hasCookies() {
        return cookieManager.hasCookies();
    }

    public boolean acceptCookie() {
        return cookieManager.acceptCookie();
    }
}
