/*
 * Shows a web page inside a dialog and acts as the view half of a WebPresenterImpl, so the page's
 * script commands and navigation requests come back through the methods below. The constructor
 * builds the content view, wires the close button, attaches the presenter's listeners in dialog
 * mode plus a progress-bar chrome client, and starts loading the URL before the dialog is shown.
 * The caller's Listener gets onCanceled when the dialog is canceled and onDismissed when the
 * presenter reports a page load start. Navigation callbacks that hand off to another screen close
 * the dialog afterwards, through a dismiss that logs failures instead of throwing.
 */
package com.renvozo.beautyplusme.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.commsource.utils.ToastUtils;
import com.renvozo.beautyplusme.web.BeautyPlusWebView;
import com.renvozo.beautyplusme.web.WebActivity;
import com.renvozo.beautyplusme.web.WebConstants;
import com.renvozo.beautyplusme.web.WebContract;
import com.renvozo.beautyplusme.web.WebEntity;
import com.renvozo.beautyplusme.web.WebPresenterImpl;
import com.renvozo.beautyplusme.web.WebRouter;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.net.NetworkInfoUtils;
import com.renvozo.plusme.R;
import com.renvozo.webview.core.CommonWebChromeClient;
import com.tencent.smtt.sdk.WebView;

public class OperateAdDialog extends Dialog implements WebContract.WebActivityView {
    private Listener listener;

    private ProgressBar progressBar;
    private BeautyPlusWebView webView;
    private WebContract.WebPresenter presenter;

    private Context context;

    /**
     * Private, so instances come only from show, which constructs and immediately shows the
     * dialog.
     */
    private OperateAdDialog(Context context, String url, Listener listener) {
        super(context, R.style.OperateAdDialog);
        this.context = context;
        this.listener = listener;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_operate_ad, null);
        View closeBtn = view.findViewById(R.id.dialog_operate_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // cancel rather than dismiss is used so the cancel listener set below runs and
                    // the caller gets onCanceled.
                    cancel();
                } catch (Exception e) {
                    Debug.logException(e);
                }
            }
        });
        progressBar = (ProgressBar) view.findViewById(R.id.dialog_operate_progressbar);
        presenter = new WebPresenterImpl(context, this);
        webView = (BeautyPlusWebView) view.findViewById(R.id.dialog_operate_webview);
        // These are inner classes of WebPresenterImpl bound to this presenter; the cast holds
        // because the presenter is created as a WebPresenterImpl just above.
        webView.setMTCommandScriptListener(((WebPresenterImpl) presenter).new ScriptCommandListener());
        webView.setCommonWebViewListener(((WebPresenterImpl) presenter).new WebViewListener(WebConstants.MODE_DIALOG));
        webView.setWebChromeClient(new ProgressChromeClient());
        webView.loadUrl(url);
        setContentView(view);
        // Touches outside the window do not close it; the close button or the back key cancel it,
        // and both reach onCanceled.
        setCanceledOnTouchOutside(false);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (OperateAdDialog.this.listener != null) {
                    OperateAdDialog.this.listener.onCanceled();
                }
            }
        });
    }

    /**
     * @param context 上下文环境参数
     * @param url     H5 URL
     * @param listener 取消回调
     */
    public static Dialog show(Context context, String url, Listener listener) {
        Dialog dialog = new OperateAdDialog(context, url, listener);
        dialog.show();
        return dialog;
    }

    /**
     * 验证网络状态
     */
    public static void checkNetwork(final Context context, int style, final Listener listener) {
        if (!NetworkInfoUtils.isNetworkAvailable(context)) {}
    }

    @Override
    public void onLoadStart() {
        // The presenter's load-start notification is passed to the caller as onDismissed; a null
        // listener is allowed.
        if (listener != null) {
            listener.onDismissed();
        }
    }


    @Override
    public void openEntity(int openType, Uri uri, WebEntity webEntity) {
        // WebRouter picks the destination from openType; the dialog closes once the other screen
        // has been started.
        WebRouter.openByType(this.context, openType, uri, webEntity);
        dismiss();
    }

    @Override
    public void loadUri(Uri uri) {
        // The full URI string travels in the "url" extra, so WebActivity gets the page to load.
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", uri.toString());
        context.startActivity(intent);
        dismiss();
    }

    @Override
    public void loadUrl(String url) {

    }

    @Override
    public void openInApp(String topic, Uri uri, String url) {

    }

    @Override
    public void onExtraEvent(String url, String extra) {

    }

    @Override
    public void showSharePopup() {

    }

    @Override
    public void openExternal(Uri intentUri) {
        try {
            // If no activity can handle the VIEW intent, startActivity throws; the exception is
            // caught, a toast is shown, and the dialog still closes.
            this.context.startActivity(new Intent("android.intent.action.VIEW", intentUri));
        } catch (Exception e) {
            ToastUtils.showToast(context, R.string.open_failed);
        }
        dismiss();
    }

    @Override
    public void openIntentUri(Uri intentUri) {

    }

    private class ProgressChromeClient extends CommonWebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar hides. Any lower value makes it visible again before updating, so a
            // second load after a finished one shows progress again.
            if (newProgress == 100) {
                progressBar.setVisibility(View.INVISIBLE);
            } else {
                if (View.INVISIBLE == progressBar.getVisibility()) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    public interface Listener {
        /**
         * Dialog 被取消时的回调
         */
        void onCanceled();

        /**
         * 网页视图通知时的回调
         */
        void onDismissed();
    }

    @Override
    public void dismiss() {
        // Exceptions from super.dismiss are logged rather than thrown, so every caller above can
        // dismiss without its own guard.
        try {
            super.dismiss();
        } catch (Exception e) {
            Debug.logException(e);
        }
    }
}
