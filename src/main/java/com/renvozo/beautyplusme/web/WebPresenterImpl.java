/*
 * Holds the web page logic behind WebActivity. The script listener receives share requests from
 * the page and stores the shared data. The web view listener sorts every overridden URL by scheme,
 * builds a WebEntity for it, and either opens an external app, asks the activity to open an in-app
 * screen, or lets the page load it. prepareShare then turns the stored share data into a cached
 * file on a worker thread and hands its path, plus the last entity's copy text, back to the view.
 */
package com.renvozo.beautyplusme.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.commsource.utils.ThreadUtil;
import com.renvozo.beautyplusme.share.CacheFileDownloader;
import com.renvozo.beautyplusme.stats.FirebaseEventLogger;
import com.renvozo.beautyplusme.web.WebContract.WebActivityView;
import com.renvozo.beautyplusme.web.WebContract.WebPresenter;
import com.renvozo.library.util.app.ResourceUtils;
import com.renvozo.plusme.R;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.listener.CommonWebViewListener;
import com.renvozo.webview.listener.WebViewScriptListener;
import com.renvozo.webview.mtscript.RequestConfig;
import com.renvozo.webview.mtscript.ShareOptions;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.util.HashMap;

public class WebPresenterImpl implements WebPresenter {

    private WebActivityView view;
    private WebEntity entity;
    /**
     * Set by showShareDialog and read later by prepareShare, so a share needs the page's share
     * request to come first.
     */
    private String shareText;
    private Context context;
    private int advertId;
    private String fromTag;

    /**
     * Leaves advertId at 0 and fromTag null, so this instance never logs the out-push event.
     */
    public WebPresenterImpl(Context context, WebActivityView view) {
        this.view = view;
        this.context = context;
    }

    public WebPresenterImpl(Context context, WebActivityView view, int advertId, String fromTag) {
        this.context = context;
        this.view = view;
        this.advertId = advertId;
        this.fromTag = fromTag;
    }

    @Override
    public void prepareShare() {
        // Runs off the main thread because the download blocks. The view's onExtraEvent posts back
        // to the UI thread itself.
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                String shareUrl = CacheFileDownloader.download(shareText, WebConstants.MIME_HTML);
                // 路径中带 "!" 时截掉其后的部分并重命名文件
                if (!TextUtils.isEmpty(shareUrl)) {
                    // If the cached path contains "!", the file is renamed to the part before the
                    // first "!". For example, "/cache/a.html!x" becomes "/cache/a.html". Without
                    // "!", the path is used as it is.
                    String[] parts = shareUrl.split("!");
                    if (parts.length > 1) {
                        new File(shareUrl).renameTo(new File(parts[0]));
                        shareUrl = parts[0];
                    }
                }
                // Copy text comes from the entity built by the most recent shouldOverrideUrl call
                // and is null if no URL has been overridden yet.
                view.onExtraEvent(shareUrl, entity != null ? entity.getCopyWriting() : null);
            }
        });
    }


    /**
     * Of the script callbacks, only showShareDialog does anything. The others are empty, and the
     * boolean and String queries return false or null.
     */
    public class ScriptCommandListener implements WebViewScriptListener {
        @Override
        public void showLoadingDialog(Context context, String jsCallback, String cancelable, LoadCallback loadCallback) {

        }

        @Override
        public void showDialogWithCallback(Context context, String message, String forceStopMessage, int forceStopable, ScriptCallback callback) {

        }

        @Override
        public void showShareDialog(Context context, String shareData, String title, String text, String extraData, ScriptCallback callback) {
            // Stores the data for prepareShare before the popup opens, since picking a target
            // triggers the download.
            shareText = shareData;
            view.showSharePopup();
        }

        @Override
        public void showMessage(Context context, String messageData, HashMap<String, String> hashMap) {
        }

        @Override
        public void onLoadingStateChanged(Context context, boolean loading) {

        }

        @Override
        public boolean hasPendingScript(Context context, String scriptData) {
            return false;
        }

        @Override
        public String executeScript(Context context, String scriptData, HashMap<String, String> hashMap, RequestConfig requestConfig) {
            return null;
        }

        @Override
        public String executeScriptWithHeaders(Context context, String scriptData, HashMap<String, String> scriptHeaders, HashMap<String, String> extra, RequestConfig requestConfig) {
            return null;
        }

        @Override
        public void onModularStateChanged(Context context, boolean modular) {
        }

        @Override
        public void showPermissionDialog(Context context, boolean loading, String titlePrompt, String permission, ShareOptions shareOptions) {

        }

        @Override
        public boolean isScriptAllowed(Context context, String scriptData) {
            return false;
        }

        @Override
        public void injectScript(Context context, WebView webView, String script) {
        }
    }


    public class WebViewListener implements CommonWebViewListener {

        /**
         * Chosen by the caller. Only MODE_ACTIVITY makes the URL handlers call trackOutPush.
         */
        private int openMode = WebConstants.MODE_ACTIVITY;

        public WebViewListener(int openMode) {
            this.openMode = openMode;
        }

        private void trackWebViewStatistic() {
            Bundle bundle = new Bundle();
            // The event's only parameter is the ad id as a string, under a key name read from
            // resources.
            bundle.putString(ResourceUtils.getString(R.string.meitu_statistics_webviewtrans_key), String.valueOf(advertId));
            FirebaseEventLogger.logEvent(context, ResourceUtils.getString(R.string.meitu_statistics_webviewtrans), bundle);
        }

        public void trackOutPush() {
            // Logs only when fromTag equals out_push. A null or empty tag, or any other tag, logs
            // nothing.
            if (!TextUtils.isEmpty(fromTag)) {
                switch (fromTag) {
                    case WebConstants.FROM_OUT_PUSH:
                        trackWebViewStatistic();
                        break;
                }
            }
        }

        @Override
        public boolean shouldInterceptLoad(CommonWebView view, Uri intentUri) {
            // Every intercepted URI is passed to the activity's loadUri, and true is returned each
            // time.
            WebPresenterImpl.this.view.loadUri(intentUri);
            return true;
        }

        @Override
        public boolean interceptInitJs(CommonWebView view) {
            return false;
        }

        @Override
        public boolean shouldOverrideUrl(CommonWebView webView, Uri uri) {
            boolean result = true;
            String url = uri.toString();

            // mz 协议处理
            entity = WebEntity.generateWebEntity(uri);
            // Checked in order: market scheme, onelink host, then the zipai, filterzipai and
            // meiyan prefixes. The first match wins, and each match returns true.
            if (url.startsWith(WebConstants.SCHEME_MARKET)) {
                if (openMode == WebConstants.MODE_ACTIVITY) {
                    trackOutPush();
                }
                // is market(google play store or third app market)
                view.openExternal(uri);
            } else if (uri.getHost() != null && uri.getHost().contains(WebConstants.ONELINK_HOST)) {
                view.openExternal(uri);
            } else if (url.startsWith(WebConstants.SCHEME_ZIPAI)) {
                // Each in-app scheme goes to openEntity, and WebActivity.openEntity then finishes
                // the activity.
                view.onLoadStart();
                if (openMode == WebConstants.MODE_ACTIVITY) {
                    trackOutPush();
                }
                view.openEntity(WebConstants.TYPE_ZIPAI, uri, entity);
            } else if (url.startsWith(WebConstants.SCHEME_FILTER_ZIPAI)) {
                view.onLoadStart();
                if (openMode == WebConstants.MODE_ACTIVITY) {
                    trackOutPush();
                }
                view.openEntity(WebConstants.TYPE_FILTER_ZIPAI, uri, entity);
            } else if (url.startsWith(WebConstants.SCHEME_MEIYAN)) {
                view.onLoadStart();
                if (openMode == WebConstants.MODE_ACTIVITY) {
                    trackOutPush();
                }
                view.openEntity(WebConstants.TYPE_MEIYAN, uri, entity);
            } else {

                // Any other URL returns false.
                result = false;
            }
            return result;
        }

        @Override
        public boolean shouldStartDownload(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
            return false;
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {

        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {

        }

        @Override
        public void onPageFinished(WebView webView, String url) {
        }

    }

}
