package com.renvozo.webview.core;

/**
 * 通用的处理js调用方法返回数据的 Callback
 */
public interface JsResultCallback {
    /**
     * 收到了 Js 执行的返回值
     */
    public void onResult(String value);

}
