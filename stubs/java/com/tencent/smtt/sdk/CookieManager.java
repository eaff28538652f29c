// Stand-in for the Tencent X5 CookieManager: passes each call to the system android.webkit.CookieManager.
package com.tencent.smtt.sdk;

import java.util.Map;

public class CookieManager {
    private static CookieManager instance;
    private final android.webkit.CookieManager cookies = android.webkit.CookieManager.getInstance();

    public static synchronized CookieManager getInstance() {
        if (instance == null) {
            instance = new CookieManager();
        }
        return instance;
    }

    public String getCookie(String url) {
        return cookies.getCookie(url);
    }

    public void removeSessionCookies(ValueCallback<Boolean> callback) {
        cookies.removeSessionCookies(callback);
    }

    /**
     * The view from webView.getView() must be a system android.webkit.WebView, or this cast throws
     * ClassCastException; acceptThirdPartyCookies casts it the same way.
     */
    public void setAcceptThirdPartyCookies(WebView webView, boolean accept) {
        cookies.setAcceptThirdPartyCookies((android.webkit.WebView) webView.getView(), accept);
    }

    public boolean acceptThirdPartyCookies(WebView webView) {
        return cookies.acceptThirdPartyCookies((android.webkit.WebView) webView.getView());
    }

    public void setCookie(String url, String value) {
        cookies.setCookie(url, value);
    }

    public void setCookie(String url, String value, ValueCallback<Boolean> callback) {
        cookies.setCookie(url, value, callback);
    }

    public void setCookies(Map<String, String[]> cookieMap) {
        for (Map.Entry<String, String[]> entry : cookieMap.entrySet()) {
            for (String value : entry.getValue()) {
                cookies.setCookie(entry.getKey(), value);
            }
        }
    }

    public void setAcceptCookie(boolean accept) {
        cookies.setAcceptCookie(accept);
    }

    public boolean acceptCookie() {
        return cookies.acceptCookie();
    }

    public void removeSessionCookie() {
        cookies.removeSessionCookie();
    }

    public void removeAllCookies(ValueCallback<Boolean> callback) {
        cookies.removeAllCookies(callback);
    }

    public void removeAllCookie() {
        cookies.removeAllCookie();
    }

    public void removeExpiredCookie() {
        cookies.removeExpiredCookie();
    }

    public void flush() {
        cookies.flush();
    }

    public boolean hasCookies() {
        return cookies.hasCookies();
    }
}
