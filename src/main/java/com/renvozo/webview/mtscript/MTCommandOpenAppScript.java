/*
 * Handles the "openapp" command, where the page sends a package name, a scheme and a url. isValid
 * hands the parsed Model to openApp and returns true at once. If a package name is given but not
 * installed, openApp falls back to an APK download, the app market or loading the url. Otherwise
 * it opens the scheme through a VIEW intent, or launches the package when only that is usable.
 * loadUrl is the overridable step for the plain-page fallback.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.renvozo.library.util.app.AppUtils;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.download.DownloadUtils;
import com.renvozo.webview.utils.LogUtils;
import com.renvozo.webview.utils.UnProguard;

public class MTCommandOpenAppScript extends ScriptHandler {
    public static final String OPEN_APP_COMMAND = "openapp";

    public MTCommandOpenAppScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }

    /**
     * Used only for a fallback url that LogUtils.isAppUrl rejects, so subclasses can route such
     * pages elsewhere.
     */
    protected void loadUrl(CommonWebView webView, String url) {
        webView.loadUrl(url);
    }

    @Override
    public boolean isValid() {
        respond(new ModelCallback<Model>(Model.class) {
            @Override
            public void onModelParsed(Model model) {
                openApp(model);
            }
        });
        return true;
    }

    /**
     * Returns false only when the package is missing and there is no web view; every other path
     * returns true, even if the intent fails.
     */
    protected boolean openApp(Model model) {
        boolean handled = true;
        String packageName = model.packageName;
        String scheme = model.scheme;
        String uriString = model.url;

        // An empty package name skips this branch entirely and goes to the scheme branch.
        if (!TextUtils.isEmpty(packageName) && !AppUtils.isPackageInstalled(packageName)) {
            CommonWebView webView = getWebView();
            if (webView == null) {
                handled = false;
            } else if (!TextUtils.isEmpty(uriString)) {
                if (LogUtils.isAppUrl(uriString)) {
                    // App links are downloaded directly only if the web view allows APK downloads;
                    // otherwise the store page for the package opens.
                    if (webView.getIsCanDownloadApk()) {
                        DownloadUtils.downloadApk(uriString);
                    } else {
                        LogUtils.openAppMarket(webView.getContext(), packageName);
                    }
                } else {
                    loadUrl(webView, uriString);
                }
            } else {
                LogUtils.openAppMarket(webView.getContext(), packageName);
            }
        } else {
            Activity activity = getActivity();
            // The scheme wins over the package: with both set and an activity present, only the
            // VIEW intent is fired.
            if (activity != null && !TextUtils.isEmpty(scheme)) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(scheme));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            } else if (!TextUtils.isEmpty(packageName) && AppUtils.isPackageInstalled(packageName)) {
                AppUtils.launchApp(activity, packageName);
            }
        }
        return handled;
    }

    @Override
    public boolean isAuthorized() {
        return true;
    }

    public static class Model implements UnProguard {
        /**
         * The JSON key is "package", which is a reserved word in Java, so it is mapped onto
         * packageName.
         */
        @SerializedName("package")
        public String packageName;
        public String scheme;
        public String url;
    }
}
