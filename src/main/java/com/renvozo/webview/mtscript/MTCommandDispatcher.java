package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.listener.WebViewScriptListener;
import com.renvozo.webview.utils.LogUtils;

/**
 * Hands a page's mtcommand://&lt;command&gt;?params&amp;handler=N to the script for that command.
 */
public class MTCommandDispatcher {
    private static final String TAG = "MTCommandDispatcher";
    public static final String SCHEME = "mtcommand://";

    public static boolean isCommand(String url) {
        // A null URL is not a command, and the prefix match is case-sensitive.
        return url != null && url.startsWith(SCHEME);
    }

    /**
     * @return false for a command no script knows
     */
    public static boolean dispatchCommand(Activity activity, CommonWebView webView, Uri uri, WebViewScriptListener listener) {
        ScriptHandler script = createScript(activity, webView, uri);
        if (script == null) {
            LogUtils.logWarn(TAG, "unknown command: " + uri);
            return false;
        }
        // The listener is set before isValid, since isValid is where a handler may respond, as the
        // album handler does.
        script.setCallback(listener);
        return script.isValid();
    }

    private static ScriptHandler createScript(Activity activity, CommonWebView webView, Uri uri) {
        String command = uri.getHost();
        if (MTCommandSharePhotoScript.SHARE_PHOTO_COMMAND.equals(command)) {
            return new MTCommandSharePhotoScript(activity, webView, uri);
        } else if (MTCommandOpenAppScript.OPEN_APP_COMMAND.equals(command)) {
            return new MTCommandOpenAppScript(activity, webView, uri);
        } else if (MTCommandOpenCameraScript.OPEN_CAMERA_COMMAND.equals(command)) {
            return new MTCommandOpenCameraScript(activity, webView, uri);
        } else if (MTCommandOpenAlbumScript.OPEN_ALBUM_COMMAND.equals(command)) {
            return new MTCommandOpenAlbumScript(activity, webView, uri);
        } else if (MTCommandRequestProxyScript.GET_PROXY_COMMAND.equals(command)
                || MTCommandRequestProxyScript.POST_PROXY_COMMAND.equals(command)) {
            // Both proxy command names build the same handler type with the same URI.
            return new MTCommandRequestProxyScript(activity, webView, uri);
        } else if (MTCommandSharePageInfoScript.SHARE_PAGE_INFO_COMMAND.equals(command)) {
            return new MTCommandSharePageInfoScript(activity, webView, uri);
        } else if (MTCommandOpenWebViewScript.LINK_COMMAND.equals(command)) {
            return new MTCommandOpenWebViewScript(activity, webView, uri);
        }
        return null;
    }

    /**
     * Whether a script for the page (such as the _onResume_ event) is taken natively: none is,
     * so the caller runs it in the page.
     */
    public static boolean tryHandle(String script) {
        return false;
    }
}
