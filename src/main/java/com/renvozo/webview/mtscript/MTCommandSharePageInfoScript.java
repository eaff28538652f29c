/*
 * Handles the "sharePageInfo" command by passing the title, description, image and link from the
 * page to the host's share dialog and reporting the outcome back. Each dialog outcome becomes one
 * script: a cancel sends the default handler script, a result sends a data object with that result
 * as its type, and a dismiss sends error code 110. Without a callback, no dialog is shown and the
 * page gets no reply.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.listener.WebViewScriptListener;
import com.renvozo.webview.utils.LogUtils;
import com.renvozo.webview.utils.UnProguard;

public class MTCommandSharePageInfoScript extends ScriptHandler {
    public static final String SHARE_PAGE_INFO_COMMAND = "sharePageInfo";

    public MTCommandSharePageInfoScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }

    @Override
    public boolean isValid() {
        respond(new ModelCallback<Model>(Model.class) {
            @Override
            public void onModelParsed(Model model) {
                String shareContent = model.description;
                String shareImageUrl = model.image;
                String link = model.link;
                // The decoded command url is used only in the log line below and is not passed to
                // the dialog.
                String shareUrl = getDecodedUrl();
                String title = model.title;

                LogUtils.logDebug("MTScript", "title==" + title + "==localUri=" + shareUrl
                        + " shareContent="
                        + shareContent + " shareImageUrl=" + shareImageUrl
                        + " link:"
                        + link);
                if (callback != null) {
                    callback.showShareDialog(getActivity(), shareImageUrl, title, shareContent, link,
                            new WebViewScriptListener.ScriptCallback() {
                                @Override
                                public void onCancel() {
                                    evaluateScript(getHandlerScript());
                                }

                                @Override
                                public void onResult(String result) {
                                    // Example: a result "wechat" is sent as the data object
                                    // {type:'wechat'}; the text is placed between single quotes as
                                    // is.
                                    evaluateScript(JavaScriptFactory.getDataScript(getHandlerId(), "{type:'" + result + "'}"));
                                }

                                @Override
                                public void onDismiss() {
                                    // Dismissal is reported as a failure with the same code the
                                    // other commands use.
                                    evaluateScript(JavaScriptFactory.getCodeScript(getHandlerId(), 110));
                                }
                            });
                }
            }
        });
        return true;
    }

    @Override
    public boolean isAuthorized() {
        return true;
    }

    /**
     * Field names match the JSON keys directly, since there are no SerializedName annotations.
     */
    public static class Model implements UnProguard {
        public String description;
        public String image;
        public String link;
        public String title;
    }
}
