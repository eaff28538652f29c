package com.renvozo.webview.listener;

import android.graphics.Bitmap;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;
import com.tencent.smtt.sdk.WebView;

/**
 * What CommonWebView tells its owner, and what the owner may take over.
 */
public interface CommonWebViewListener {

    /**
     * @return true when the owner handles the link itself, so the page does not load it
     */
    boolean shouldOverrideUrl(CommonWebView view, Uri uri);

    /**
     * A link of a scheme the web view cannot load and no script command took.
     *
     * @return true when the owner handled it
     */
    boolean shouldInterceptLoad(CommonWebView view, Uri uri);

    /**
     * @return true to keep the JS bridge out of the page that just finished
     */
    boolean interceptInitJs(CommonWebView view);

    /**
     * @return true when the owner starts the download itself
     */
    boolean shouldStartDownload(String url, String userAgent, String contentDisposition, String mimeType, long contentLength);

    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url);
}
