/*
 * Sets or clears one proxy for both HTTP and HTTPS through JVM system properties. It then reaches
 * the framework's registered receivers by reflection and calls onReceive directly on each
 * ProxyChangeListener receiver with a proxy-change intent. The WebView overloads only swap in its
 * application context. The result is whether that notification went through.
 */
package com.renvozo.webcore.proxy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Proxy;
import android.webkit.WebView;

import com.renvozo.webcore.log.LogFacade;

import java.util.Map;

/**
 * Points the system WebView at an HTTP proxy: sets the JVM proxy properties and hands the
 * proxy-change broadcast to the receivers the WebView registered in the app.
 */
public class ProxyHelper {

    public static boolean setProxy(WebView webView, String host, int port, String applicationClassName) {
        return setProxy(webView.getContext().getApplicationContext(), host, port, applicationClassName);
    }

    public static boolean setProxy(Context appContext, String host, int port, String applicationClassName) {
        // The same host and port go to both http and https, e.g. host h and port 8888 set all four
        // properties.
        System.setProperty("http.proxyHost", host);
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("https.proxyHost", host);
        System.setProperty("https.proxyPort", String.valueOf(port));
        return notifyProxyChange(appContext, applicationClassName);
    }

    public static boolean revertProxy(WebView webView, String applicationClassName) {
        return revertProxy(webView.getContext().getApplicationContext(), applicationClassName);
    }

    public static boolean revertProxy(Context appContext, String applicationClassName) {
        // All four properties are cleared, not set empty, before the same notification runs.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        return notifyProxyChange(appContext, applicationClassName);
    }

    /**
     * False when the app's receivers cannot be reached.
     */
    private static boolean notifyProxyChange(Context appContext, String applicationClassName) {
        try {
            // Starts at the app's own Application subclass when one is named, else the platform
            // Application, and walks up the superclasses until one declares mLoadedApk.
            Class<?> appClass = Class.forName(applicationClassName != null ? applicationClassName : "android.app.Application");
            while (appClass != null && ReflectUtil.findField(appClass, "mLoadedApk") == null) {
                appClass = appClass.getSuperclass();
            }
            Object loadedApk = ReflectUtil.findField(appClass, "mLoadedApk").get(appContext);
            // mReceivers maps each registering context to a map whose keys are its receivers; only
            // those keys are visited.
            Map<?, ?> receivers = (Map<?, ?>) ReflectUtil.getField(loadedApk, "mReceivers");
            Intent intent = new Intent(Proxy.PROXY_CHANGE_ACTION);
            for (Object receiverMap : receivers.values()) {
                for (Object receiver : ((Map<?, ?>) receiverMap).keySet()) {
                    // Receivers are matched by class name, and onReceive is called directly on
                    // this thread rather than through a system broadcast.
                    if (receiver.getClass().getName().contains("ProxyChangeListener")) {
                        ((BroadcastReceiver) receiver).onReceive(appContext, intent);
                    }
                }
            }
            return true;
        } catch (Throwable t) {
            LogFacade.warn(t, "proxy change not delivered");
            return false;
        }
    }
}
