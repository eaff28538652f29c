package com.renvozo.webview.listener;

import android.content.Context;

import com.renvozo.webview.mtscript.RequestConfig;
import com.renvozo.webview.mtscript.ShareOptions;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;

/**
 * WEB和native交互事件回调接口
 */
public interface WebViewScriptListener {

    String executeScript(Context context, String scriptId, HashMap<String, String> map, RequestConfig config);

    String executeScriptWithHeaders(Context context, String scriptId, HashMap<String, String> map, HashMap<String, String> headerParams, RequestConfig config);

    /**
     * JS内容注入
     *
     * @param context
     * @param view       注入JS的WebView
     * @param jsCallback 注入JS内容
     */
    void injectScript(Context context, WebView view, String jsCallback);

    /**
     * 弹出带回调的dialog
     *
     * @param context
     * @param title    标题
     * @param content  内容
     * @param type     弹出类别
     * @param callback js回调
     */
    void showDialogWithCallback(Context context, String title, String content, int type, ScriptCallback callback);

    /**
     * 显示加载等待对话框
     *
     * @param context
     * @param jsCallback
     * @param cancelable
     * @param callback
     */
    void showLoadingDialog(Context context, String jsCallback, String cancelable, LoadCallback callback);

    /**
     * 分享界面
     *
     * @param context
     * @param type     分享平台类型
     * @param title    分享内容
     * @param content  分享内容
     * @param coverUrl 分享头像链接
     * @param callback js回调
     */
    void showShareDialog(Context context, String type, String title, String content, String coverUrl, ScriptCallback callback);

    /**
     * @param context
     * @param type    类型
     * @param map     消息参数
     */
    void showMessage(Context context, String type, HashMap<String, String> map);

    /**
     * 加载状态变化
     *
     * @param state
     */
    void onLoadingStateChanged(Context context, boolean state);

    void showPermissionDialog(Context context, boolean isLocalUrl, String title, String message, ShareOptions shareOptions);

    boolean isScriptAllowed(Context context, String scriptId);

    void onModularStateChanged(Context context, boolean modular);

    boolean hasPendingScript(Context context, String method);

    public interface LoadCallback {
        void onShow();

        void onHide();
    }

    public interface ScriptCallback {
        void onResult(String result);

        void onDismiss();

        @Deprecated
        void onCancel();
    }
}
