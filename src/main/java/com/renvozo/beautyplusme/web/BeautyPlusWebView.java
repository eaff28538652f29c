/*
 * Extends the shared web view with a thin horizontal loading bar across its top and its own
 * handling for file downloads. The two-argument constructor, the one used when the view is
 * inflated from a layout, adds the bar and installs both the chrome client that drives the bar and
 * the download listener. The single-argument constructor sets up neither of them, so the bar field
 * stays null on that path.
 */
package com.renvozo.beautyplusme.web;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.commsource.utils.FileDownloader;
import com.commsource.utils.ToastUtils;
import com.renvozo.plusme.R;
import com.renvozo.webview.core.CommonWebChromeClient;
import com.renvozo.webview.core.CommonWebView;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebView;

public class BeautyPlusWebView extends CommonWebView {

    /**
     * Created only in the layout constructor and read only by ProgressChromeClient, which is also
     * attached only there.
     */
    private ProgressBar progressBar;

    public BeautyPlusWebView(Context context) {
        super(context);
    }

    @SuppressWarnings({"deprecation", "MissingPermission"})
    public BeautyPlusWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // The layout params give the bar the full width and a height of 3 pixels, anchored at the
        // view's top-left corner.
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 3, 0, 0));
        addView(progressBar);

        setWebChromeClient(new ProgressChromeClient());
        setDownloadListener(new DownloadStartListener());

    }

    /**
     * Turns each download the page starts into a FileDownloader request and shows a toast for the
     * outcome.
     */
    private class DownloadStartListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                    long contentLength) {
            Context context = getContext();
            if (TextUtils.isEmpty(url)) {
                ToastUtils.showToast(context, R.string.link_not_correct);
            } else {
                try {
                    String name = url.substring(url.lastIndexOf("/") + 1, url.length());
                    // Only a URL that ends in ".apk" gets the install receiver. A query string
                    // after the extension, as in "a.apk?v=2", fails that check, so no receiver is
                    // passed.
                    FileDownloader.download(BeautyPlusWebView.this.getContext(), url, name,
                            url.endsWith(".apk") ? new FileDownloader.DownloadInStallBroadcastReceiver() : null);
                    ToastUtils.showToast(context, R.string.downloading);
                } catch (Exception e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    ToastUtils.showToast(context, R.string.download_failed);
                }
            }
        }
    }

    public class ProgressChromeClient extends CommonWebChromeClient {

        @SuppressWarnings("deprecation")
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            // Progress 100 hides the bar. Any lower value shows it again if it was hidden and then
            // sets the value, so the bar reappears when the next page starts loading.
            if (newProgress == 100) {
                progressBar.setVisibility(GONE);
            } else {
                if (progressBar.getVisibility() == GONE) {
                    progressBar.setVisibility(VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }

        }

    }

}
