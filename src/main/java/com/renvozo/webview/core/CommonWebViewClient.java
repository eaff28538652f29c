/*
 * WebView client for CommonWebView that injects the JavaScript bridge after pages load and turns
 * non-standard URLs into native commands. onPageStarted records each page URL without its
 * fragment, and onPageFinished injects the bridge only for a recorded URL, unless the listener
 * intercepts. handleUrl tries, in order, the scheme handler, the listener, the command dispatcher
 * and the listener's load hook before reporting the URL. Error callbacks share
 * handleReceivedError, which may recover an unsupported-scheme failure through the same path.
 * Otherwise it marks loadFailed, which keeps onPageFinished from reaching the listener until a
 * network, file or content page starts again.
 */
package com.renvozo.webview.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.URLUtil;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.renvozo.webview.listener.CommonWebViewListener;
import com.renvozo.webview.listener.WebViewScriptListener;
import com.renvozo.webview.mtscript.JavaScriptFactory;
import com.renvozo.webview.mtscript.MTCommandDispatcher;
import com.renvozo.webview.mtscript.MTCommandSchemeHandler;
import com.renvozo.webview.utils.CacheUtils;
import com.renvozo.webview.utils.LogUtils;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashSet;

public class CommonWebViewClient extends WebViewClient {

    private static final String TAG = "CommonWebViewClient";

    private CommonWebView webView;

    private boolean loadFailed = false;
    /**
     * Page URLs, without fragments, started but not yet given the bridge; an entry is removed on
     * its first finish.
     */
    private HashSet<String> initializedPages = new HashSet<>();

    /**
     * Keeps the part before the first "#", so "page.html#top" becomes "page.html"; a null url
     * makes split throw, and the catch returns it unchanged.
     */
    private String stripFragment(String url) {
        try {
            return url.split("#")[0];
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return url;
        }
    }

    private boolean dispatchUrlOverride(CommonWebView view, Uri uri) {
        return getListener() != null && getListener().shouldOverrideUrl(view, uri);
    }

    /**
     * Returns false only when the view is not a CommonWebView or its context is not an Activity.
     * Otherwise every URL is consumed, including a command whose dispatch failed and one nothing
     * recognised, which is passed to reportUnknownScheme.
     */
    private boolean handleUrl(WebView view, String url) {
        boolean handled = false;
        if (view instanceof CommonWebView && view.getContext() instanceof Activity) {
            if (MTCommandSchemeHandler.handleScheme(view.getContext(), url)) {
                return true;
            }

            Uri uri = Uri.parse(url);
            if (dispatchUrlOverride((CommonWebView) view, uri)) {
                return true;
            }

            if (MTCommandDispatcher.isCommand(url)
                && MTCommandDispatcher.dispatchCommand((Activity) view.getContext(), (CommonWebView) view, uri,
                    getCommandListener())) {
                return true;
            } else if (dispatchUrlLoad((CommonWebView) view, uri)) {
                return true;
            } else if (MTCommandDispatcher.isCommand(url)) {
                return true;
            }
            MTCommandSchemeHandler.reportUnknownScheme(view.getContext(), url);
            return true;
        }
        return handled;
    }

    private boolean dispatchUrlLoad(CommonWebView view, Uri uri) {
        return getListener() != null && getListener().shouldInterceptLoad(view, uri);
    }

    /**
     * The bridge script is always loaded; the WebView init script is added only for URLs
     * CacheUtils treats as debug URLs.
     */
    private void injectJsBridge() {
        LogUtils.debug(TAG, "doInitJsWebPage");
        webView.loadUrl(JavaScriptFactory.getBridgeScript());
        if (CacheUtils.isDebugUrl(webView.getUrl())) {
            webView.loadUrl(JavaScriptFactory.getWebViewInitScript(webView));
        }
    }

    private CommonWebViewListener getListener() {
        return webView != null ? webView.getCommonWebViewListener() : null;
    }

    private WebViewScriptListener getCommandListener() {
        return webView != null ? webView.getMTCommandScriptListener() : null;
    }

    public CommonWebView getWebView() {
        return webView;
    }

    public void setWebView(CommonWebView webView) {
        this.webView = webView;
    }

    /**
     * True only for an unsupported-scheme failure that handleUrl consumed. Every other error sets
     * loadFailed and reaches the listener, and false tells the caller to run the default error
     * handling.
     */
    protected boolean handleReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        LogUtils.error(TAG, "onReceivedError[code:" + errorCode + "]:" + failingUrl);
        // -10: unsupported scheme, which may still be handled as a script command
        if (errorCode == -10 && handleUrl(view, failingUrl)) {
            LogUtils.info(TAG, "progressJS success");
            return true;
        }

        CommonWebViewListener listener;
        loadFailed = true;
        listener = getListener();
        if (listener != null) {
            listener.onReceivedError(view, errorCode, description, failingUrl);
            return false;
        }
        return false;
    }

    public boolean isLoadFailed() {
        return loadFailed;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Finishing the same URL twice without a new start injects once, because the first finish
        // removes the key and the second only logs a warning.
        boolean interceptInitJs;
        LogUtils.info(TAG, "onPageFinished:" + url);
        String key = stripFragment(url);
        if (this.initializedPages.contains(key)) {
            this.initializedPages.remove(key);
            interceptInitJs = getListener() != null ? getListener().interceptInitJs(this.webView) : false;
            if (!interceptInitJs) {
                injectJsBridge();
            }
        } else {
            LogUtils.warn(TAG, "This page already init js:" + url);
        }
        // After a failed load the listener hears of no finish, even though the bridge may already
        // be injected.
        if (!loadFailed && getListener() != null) {
            getListener().onPageFinished(view, url);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        LogUtils.info(TAG, "onPageStarted:" + url);
        // Every started URL is recorded for injection, but loadFailed is reset and the listener
        // told only for network, file or content URLs.
        this.initializedPages.add(stripFragment(url));
        if (URLUtil.isNetworkUrl(url) || URLUtil.isFileUrl(url) || URLUtil.isContentUrl(url)) {
            loadFailed = false;
            if (getListener() != null) {
                getListener().onPageStarted(view, url, favicon);
            }
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        LogUtils.info(TAG, "onReceivedError 6.0-");
        // From Android M on, this older callback goes straight to the default handling and errors
        // are handled in the request-based overload; below M, an error handleReceivedError returns
        // true for skips it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M || !handleReceivedError(view, errorCode, description, failingUrl)) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        LogUtils.info(TAG, "onReceivedError 6.0+");
        // Only main-frame errors are handled here; subresource failures and a null request go
        // straight to the default handling.
        if (!(request == null || !request.isForMainFrame())) {
            // Without an error object the code defaults to -1 and an empty description.
            int errorCode = -1;
            String description = "";
            if (error != null) {
                errorCode = error.getErrorCode();
                description = String.valueOf(error.getDescription());
            }
            Uri uri = request.getUrl();
            // Without a request URL the WebView's current URL is reported as failing.
            String failingUrl = uri != null ? uri.toString() : this.webView.getUrl();
            if (handleReceivedError(view, errorCode, description, failingUrl)) {
                return;
            }
        }
        super.onReceivedError(view, request, error);
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        super.onReceivedSslError(webView, sslErrorHandler, sslError);
        Log.e(TAG, "call WebViewClient#onReceivedSslError; Current WebPage SSL has error. "
            + "Don't ignore the problem by handler.proceed()");
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LogUtils.debug(TAG, "shouldOverrideUrlLoading:" + url);
        // Valid URLs load normally. An invalid URL that handleUrl consumes is stopped, and
        // anything handleUrl declines also goes to the default handling.
        if (URLUtil.isValidUrl(url) || !handleUrl(view, url)) {
            return super.shouldOverrideUrlLoading(view, url);
        }
        return true;
    }
}
