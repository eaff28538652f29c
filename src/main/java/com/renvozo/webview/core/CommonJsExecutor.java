/*
 * Runs JavaScript in a CommonWebView and hands each result back to a Java callback through the
 * prompt channel. executeJs stores the callback under a new numeric id and makes the page call
 * prompt with a tagged message. onJsPrompt in CommonWebChromeClient passes that prompt to
 * handlePrompt, which finds the id, removes it and posts the decoded value to the callback. One
 * shared instance holds the map and counter for every WebView, and clear resets both.
 */
package com.renvozo.webview.core;

import android.text.TextUtils;

import com.renvozo.webview.utils.DelayedRunner;
import com.renvozo.webview.utils.LogUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 专对 Js 执行的返回值处理
 */
public class CommonJsExecutor {

    /**
     * Callbacks waiting for a result, keyed by the id as a decimal string; removal on arrival
     * means each callback fires at most once.
     */
    private Map<String, JsResultCallback> callbacks = new ConcurrentHashMap<>();

    private static CommonJsExecutor instance;

    /**
     * Last id handed out; after construction or clear the next call uses "1".
     */
    private long callbackCounter = 0;

    public static final String COMMON_JS_EXECUTE = "MTJs:" + "commonJsExecute";

    public static CommonJsExecutor getInstance() {
        if (instance == null) {
            synchronized (CommonJsExecutor.class) {
                if (instance == null) {
                    instance = new CommonJsExecutor();
                }
            }
        }
        return instance;
    }

    public void executeJs(CommonWebView webView, String js, JsResultCallback callback) {

        callbackCounter += 1;
        String callbackCountString = String.valueOf(callbackCounter);
        callbacks.put(callbackCountString, callback);
        // The script becomes prompt's second argument, so its value arrives as defaultValue; for
        // id 3 the message is COMMON_JS_EXECUTE followed by "#3".
        webView.loadUrl("javascript:" + "prompt('" + COMMON_JS_EXECUTE + "#" + callbackCountString + "'," + js + ")");
    }

    public boolean handlePrompt(String message, String defaultValue) {
        if (!TextUtils.isEmpty(message) && message.startsWith(COMMON_JS_EXECUTE)) {
            String[] split = message.split("#");
            // Only a message that splits into exactly two parts is taken as a result; anything
            // else returns false.
            if (split.length == 2) {
                String callbackCountString = split[1];
                final String value = LogUtils.decode(defaultValue);
                LogUtils.debug("CommonWebView", "onReceiveValue:" + value);

                final JsResultCallback callback = callbacks.remove(callbackCountString);
                if (callback != null) {
                    DelayedRunner.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(value);
                        }
                    });
                }

                // Still true when no callback matched, for example after clear, so the prompt is
                // consumed either way.
                return true;
            }
        }
        return false;
    }

    public void clear() {
        callbacks.clear();
        callbackCounter = 0;
    }
}
