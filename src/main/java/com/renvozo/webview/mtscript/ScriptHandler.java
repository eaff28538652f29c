/*
 * Base for handlers of one bridge command, each built from the Activity, the CommonWebView and the
 * command Uri the page sent. It reads query parameters from that Uri as strings, ints, booleans or
 * a map, and sends replies by loading javascript: URLs on the UI thread. When the Uri carries a
 * handler id, respond instead fetches the parameters from the page through MTJs.getParams. It then
 * hands the JSON to a ModelCallback that parses it into a model. Subclasses decide validity and
 * authorization.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.core.JsResultCallback;
import com.renvozo.webview.listener.WebViewScriptListener;
import com.renvozo.webview.utils.CacheUtils;
import com.renvozo.webview.utils.JsonUtils;
import com.renvozo.webview.utils.LogUtils;
import com.renvozo.webview.utils.UnProguard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ScriptHandler {

    protected static final String TAG = "MTScript";

    public static final String HANDLER = "handler";

    /**
     * Set through setCallback and null until then; subclasses read it directly.
     */
    protected WebViewScriptListener callback;

    private final Activity activity;

    private final CommonWebView webView;

    private final Uri uri;


    public ScriptHandler(Activity activity, CommonWebView webView, Uri uri) {
        this.activity = activity;
        this.webView = webView;
        this.uri = uri;
    }

    /**
     * Uri.parse would read '#' as the start of a fragment and cut off any query value containing
     * it. It is swapped for a placeholder before parsing, and decodeHash restores it.
     */
    private String encodeHash(String str) {
        return str.replaceAll("#", "@_@");
    }

    private String decodeHash(String str) {
        return str.replaceAll("@_@", "#");
    }

    /**
     * A null object becomes an empty JSON object rather than the text null.
     */
    protected String toJson(Object object) {
        return object == null ? "{}" : JsonUtils.getGson().toJson(object);
    }

    public void setCallback(WebViewScriptListener callback) {
        this.callback = callback;
    }

    /**
     * 解析原生跳转参数中的Json, 并自动转换为java bean
     */
    public <T extends UnProguard> void respond(final ModelCallback<T> callback) {
        if (callback == null) {
            return;
        }
        // With a handler id, the parameters live on the page, so they are read back through
        // MTJs.getParams and the callback fires later with the script's result; without a view it
        // never fires. Otherwise the query parameters are converted right away, and a missing map
        // passes null to handleJson.
        if (hasHandler()) { // 异步调用返回数据
            CommonWebView web = getWebView();
            if (web != null) {
                web.executeJavascriptWithCallback(getParamsScript(), new JsResultCallback() {
                    @Override
                    public void onResult(String result) {
                        callback.handleJson(result);
                    }
                });
            }
        } else {
            HashMap<String, Object> map = getParamMap();
            String json = map != null ? JsonUtils.getGson().toJson(map) : null;
            callback.handleJson(json);
        }
    }

    /**
     * 解析原生跳转参数中的Json, 并自动转换为java bean
     */
    public abstract class ModelCallback<T extends UnProguard> {

        /**
         * Used both for parsing and, when parsing yields null, for a no-arg newInstance fallback.
         */
        private Class<T> modelClass;

        public ModelCallback(Class<T> clazz) {
            this.modelClass = clazz;
            // Checking in the constructor makes an unusable model class fail at creation, when
            // LogUtils reports debug mode, instead of on the first response.
            checkModelClass();
        }

        protected abstract void onModelParsed(T model);

        /**
         * 由于是反射获取实例, 所以数据对象不应该被混淆, 此处检查合法性
         */
        protected void checkModelClass() {
            if (LogUtils.isDebug() && modelClass != null) {
                try {
                    modelClass.newInstance();
                } catch (Exception e) {
                    throw new IllegalArgumentException(
                            "代码错误:当前的"
                                    + "参数模型class, 对外不可见! 请修改class的可见性 eg:[public static class Model implements UnProguard]");
                }
            }
        }

        /**
         * Parses result into modelClass. If that yields null, a fresh no-arg instance is used
         * instead, so onModelParsed gets a non-null model. The callback is skipped only when that
         * instance also cannot be created, for example with no public no-arg constructor.
         */
        protected void handleJson(String result) {
            Debug.d(TAG, "Auto parse json:" + result);
            T data = JsonUtils.fromJson(result, modelClass);
            if (data == null) {
                Debug.w(TAG, "Auto parse json to model failed, use the default model instance.");
                try {
                    data = modelClass.newInstance();
                } catch (Exception e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            }

            if (data != null) {
                onModelParsed(data);
            }
        }
    }

    /**
     * Without an Activity the runnable is dropped, so evaluateScript then does nothing.
     */
    public void runOnUi(Runnable r) {
        if (activity != null) {
            activity.runOnUiThread(r);
        }
    }

    public abstract boolean isValid();

    public abstract boolean isAuthorized();

    /**
     * Empty scripts are skipped. The script is loaded as a URL, so it needs the javascript: prefix
     * that the JavaScriptFactory builders add. A null view at the time the runnable runs is
     * ignored.
     */
    public synchronized void evaluateScript(final String script) {
        if (!TextUtils.isEmpty(script)) {
            runOnUi(new Runnable() {

                @Override
                public void run() {
                    if (webView != null) {
                        webView.loadUrl(script);
                    }
                }
            });
        }
    }

    public String getQueryParam(String key) {
        if (uri != null) {
            String encodedUrl = encodeHash(uri.toString());
            Uri parsedUri = Uri.parse(encodedUrl);
            String result = parsedUri.getQueryParameter(key);
            if (!TextUtils.isEmpty(result)) {
                return decodeHash(result);
            }
        }
        return null;
    }

    /**
     * Returns 0 when the value is absent or not an integer, so 0 also stands for missing. For
     * example, ?count=abc yields 0.
     */
    public int getIntParam(String key) {
        String value = getQueryParam(key);
        if (!TextUtils.isEmpty(value)) {
            try {
                return Integer.parseInt(value);
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }
        return 0;
    }

    /**
     * Only a case-insensitive "true" gives true; an absent value or any other text gives false.
     */
    public boolean getBooleanParam(String key) {
        String value = getQueryParam(key);
        return TextUtils.isEmpty(value) ? false : Boolean.valueOf(value);
    }

    /**
     * Percent-decodes the whole Uri text, returning null when there is no Uri.
     */
    protected String getDecodedUrl() {
        if (uri == null) {
            return null;
        }
        return Uri.decode(uri.toString());
    }

    /**
     * Acknowledges the call with the handler id and no data. An absent or non-numeric id becomes
     * 0.
     */
    public String getHandlerScript() {
        return "javascript:MTJs.postMessage({handler: " + getHandlerId() + "});";
    }

    /**
     * True only when a view exists and CacheUtils treats its current URL as a debug URL.
     */
    public boolean isDebugPage() {
        return webView != null && CacheUtils.isDebugUrl(webView.getUrl());
    }

    /**
     * Builds a map of every query parameter. Each value is tried as a JSON object (stored as a
     * map), then as a JSON array (stored as a list of strings), and otherwise kept as plain text.
     * Empty values are stored as null because getQueryParam returns null for them. Returns null
     * when there is no Uri or no parameters. Example: ?a={"x":1}&b=[1,2]&c=hi gives a map of x to
     * 1, a list of "1" and "2", and "hi".
     */
    public HashMap<String, Object> getParamMap() {
        if (uri != null) {
            String encodeUrl = encodeHash(uri.toString());
            Uri parseUri = Uri.parse(encodeUrl);
            Set<String> names = parseUri.getQueryParameterNames();
            if (names != null && names.size() > 0) {
                HashMap<String, Object> map = new HashMap<String, Object>(names.size());
                for (String name : names) {
                    // The value is read again through getQueryParam, which re-parses the Uri for
                    // each name.
                    String value = getQueryParam(name);
                    if (TextUtils.isEmpty(value)) {
                        map.put(name, value);
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(value);
                            HashMap<String, Object> valueMap = new HashMap<String, Object>();
                            Iterator<?> it = jsonObject.keys();
                            while (it.hasNext()) {
                                String key = String.valueOf(it.next());
                                valueMap.put(key, jsonObject.get(key));
                            }
                            map.put(name, valueMap);
                            Debug.d(TAG, "getParamMap, is jsonObject");
                        } catch (Exception e) {
                            try {
                                JSONArray jsonArray = new JSONArray(value);
                                List<String> list = new ArrayList<String>(jsonArray.length());

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    list.add(jsonArray.getString(i));
                                }
                                map.put(name, list);
                                Debug.d(TAG, "getParamMap, is jsonArray");
                            } catch (Exception ee) {
                                map.put(name, value);
                                Debug.d(TAG, "getParamMap, is normal string");
                            }
                        }
                    }
                }
                return map;
            }
        }
        return null;
    }

    /**
     * The id is used as a bare number in scripts, so anything empty or not all digits is replaced
     * by 0. For example, handler=12 gives 12 and handler=ab gives 0.
     */
    public String getHandlerId() {
        String handlerId = getQueryParam(HANDLER);
        return TextUtils.isEmpty(handlerId) || !TextUtils.isDigitsOnly(handlerId) ? "0" : handlerId;
    }

    /**
     * Unlike getHandlerId, this accepts any non-empty value. A non-numeric handler therefore still
     * sends respond down the asynchronous path, where getParams is called with 0.
     */
    public boolean hasHandler() {
        return !TextUtils.isEmpty(getQueryParam(HANDLER));
    }

    /**
     * Has no javascript: prefix, so it suits executeJavascriptWithCallback as used in respond.
     */
    public String getParamsScript() {
        return "MTJs.getParams(" + getHandlerId() + ")";
    }

    public Activity getActivity() {
        return activity;
    }

    public CommonWebView getWebView() {
        return webView;
    }

    public Uri getUri() {
        return uri;
    }

    public String getDecodedUri() {
        if (uri == null) {
            return null;
        }
        return Uri.decode(uri.toString());
    }
}
