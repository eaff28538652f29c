/*
 * No-op CommonWebViewListener: every callback is empty and every decision method returns false, so
 * a subclass can override only the methods it needs.
 */
package com.renvozo.webview.listener;

import android.graphics.Bitmap;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;
import com.tencent.smtt.sdk.WebView;

public class EmptyWebViewListener implements CommonWebViewListener {

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    @Override
    public void onPageFinished(WebView view, String url) {
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    @Override
    public boolean interceptInitJs(CommonWebView view) {
        return false;
    }

    @Override
    public boolean shouldOverrideUrl(CommonWebView view, Uri uri) {
        return false;
    }

    /**
     * Returning false lets CommonWebView's download listener go on to its own DownloadUtils
     * download.
     */
    @Override
    public boolean shouldStartDownload(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        return false;
    }

    @Override
    public boolean shouldInterceptLoad(CommonWebView view, Uri uri) {
        return false;
    }
}
