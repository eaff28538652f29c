/*
 * Runs HTTP requests on behalf of the page for the "getproxy" and "postproxy" commands, telling
 * them apart by the command uri's host. isValid parses the parameters by hand with org.json and
 * passes them to handleRequest. handleRequest builds the parameters, headers and RequestConfig,
 * optionally shows a loading state, and starts a worker thread. The worker calls the host callback
 * and answers the page with MTJs.postMessage or an error code script. requestUrl is instance state
 * written before the thread starts and read by the worker and by showError.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.library.util.net.NetworkInfoUtils;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.CacheUtils;
import com.renvozo.webview.utils.UnProguard;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发出代理请求, 返回请求内容
 */
public class MTCommandRequestProxyScript extends ScriptHandler {
    public static final String GET_PROXY_COMMAND = "getproxy";
    public static final String POST_PROXY_COMMAND = "postproxy";
    private static final String DATA_KEY = "data";
    private static final String URL_KEY = "url";
    private static final String CACHE_KEY_KEY = "cache_key";
    private static final String SHOW_LOADING_KEY = "show_loading";
    private static final String SHOW_ERROR_KEY = "show_error";
    private static final String HEADERS_KEY = "headers";
    private static final String TIMEOUT_INTERVAL_KEY = "timeoutInterval";
    /**
     * Holds the final URL, including any GET query appended in handleRequest; the host receives
     * this value.
     */
    private String requestUrl;

    public MTCommandRequestProxyScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }

    @Override
    public boolean isValid() {
        respond(new ModelCallback<Model>(Model.class) {
            @Override
            protected void handleJson(String json) {
                Model model = new Model();

                JSONObject jsonObject;
                try {
                    // Invalid JSON is swallowed and an empty Model with a null url goes on, so
                    // handleRequest sends nothing back to the page.
                    jsonObject = new JSONObject(json);
                    model.data = jsonObject.optString(DATA_KEY);
                    model.url = jsonObject.optString(URL_KEY);
                    model.cache_key = jsonObject.optString(CACHE_KEY_KEY);
                    model.show_loading = jsonObject.optBoolean(SHOW_LOADING_KEY);
                    model.show_error = jsonObject.optBoolean(SHOW_ERROR_KEY);
                    model.headers = jsonObject.optString(HEADERS_KEY);
                    model.timeoutInterval = jsonObject.optInt(TIMEOUT_INTERVAL_KEY);
                } catch (JSONException e) {
                }

                onModelParsed(model);
            }

            @Override
            public void onModelParsed(Model model) {
                handleRequest(model);
            }
        });
        return true;
    }

    /**
     * Returns true once the worker thread is started. It returns false when there is no uri or the
     * url is empty, and then no reply script is sent.
     */
    private boolean handleRequest(Model model) {
        boolean handled = false;
        Uri uri = getUri();
        if (uri != null) {
            String host = uri.getHost();
            // Any host other than "postproxy", including "getproxy", is handled as a GET.
            boolean isPostRequest = (null != host && POST_PROXY_COMMAND.equals(host));

            requestUrl = model.url;
            if (!TextUtils.isEmpty(requestUrl)) {
                // do request
                final boolean showErrorFlag = model.show_error;
                final boolean showLoadingFlag = model.show_loading;
                final String cacheKey = model.cache_key;

                RequestConfig config = new RequestConfig();

                // The loading state is turned on here on the calling thread and turned off by the
                // worker through hideLoading, on success and on failure.
                if (showLoadingFlag && callback != null) {
                    callback.onLoadingStateChanged(getActivity(), true);
                }

                HashMap<String, String> postParams = null;
                if (isPostRequest) {
                    // For POST, the same data map is passed as the post parameters and also stored
                    // in config.headers.
                    postParams = encodeHash(model.data);
                    config.headers = postParams;
                } else {
                    HashMap<String, String> params = encodeHash(model.data);
                    String query = buildQuery(params);
                    config.headers = params;
                    if (!TextUtils.isEmpty(query)) {
                        requestUrl += query;
                    }
                }

                // Zero or negative values leave the timeout in RequestConfig unchanged.
                if (model.timeoutInterval > 0) {
                    config.timeoutMillis = model.timeoutInterval;
                }
                final HashMap headerMap = decodeHash(model.headers);
                // postParams is assigned twice, so the anonymous Runnable cannot capture it; it
                // captures these final copies instead.
                final boolean isPostCopy = isPostRequest;
                final HashMap postParamsCopy = postParams;
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String responseText = null;
                        // Without a network or a callback, responseText stays null and the failure
                        // branch below runs.
                        if (NetworkInfoUtils.isNetworkAvailable(getActivity())) {
                            if (isPostCopy) {
                                if (callback != null) {
                                    responseText = callback.executeScriptWithHeaders(getActivity(), requestUrl,
                                            postParamsCopy, headerMap, config);
                                }
                            } else {
                                if (callback != null) {
                                    responseText = callback.executeScript(getActivity(), requestUrl, headerMap, config);
                                }
                            }
                        }

                        // Only responses accepted by CacheUtils.isValidResponse are cached and
                        // sent; anything else counts as a failure.
                        if (null != responseText && CacheUtils.isValidResponse(responseText)) {
                            if (!TextUtils.isEmpty(cacheKey) && !TextUtils.isEmpty(responseText)) {
                                CacheUtils.saveCache(cacheKey, responseText);
                            }

                            // evaluateScript is called from the worker thread, while the loading
                            // and error UI changes go through runOnUi.
                            evaluateScript(buildJsCallback(responseText));
                            if (showLoadingFlag) {
                                hideLoading();
                            }
                        } else {
                            // A failure sends the handler id with code 110, the same code the
                            // other commands here use for their failure replies.
                            evaluateScript(JavaScriptFactory.getCodeScript(getHandlerId(), 110));
                            if (showLoadingFlag) {
                                hideLoading();
                            }
                            if (showErrorFlag) {
                                showError();
                            }
                        }
                    }
                }, "CommonWebView-MTCommandRequestProxyScript");
                thread.start();
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Returns null for empty input, for "{}", for invalid JSON, or when no pair has both a
     * non-empty key and a non-empty value. Example: {"X-A":"1","X-B":""} gives {X-A=1}.
     */
    private HashMap<String, String> decodeHash(String jsonString) {
        HashMap<String, String> params = null;
        if (!TextUtils.isEmpty(jsonString) && !"{}".equals(jsonString)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                Iterator<String> keys = jsonObject.keys();
                String key;
                String value;
                while (keys.hasNext()) {
                    key = keys.next();
                    value = jsonObject.optString(key);
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        if (params == null) {
                            params = new HashMap<String, String>();
                        }
                        params.put(key, value);
                    }
                }
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }

        return params;
    }

    /**
     * Unlike decodeHash, this keeps pairs with empty values and skips only empty keys. Example:
     * {"a":"","b":"2"} gives {a=, b=2}, and empty or invalid input gives null.
     */
    private HashMap<String, String> encodeHash(String jsonString) {
        HashMap<String, String> params = null;
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                Iterator<String> keys = jsonObject.keys();
                String key;
                String value;
                while (keys.hasNext()) {
                    key = keys.next();
                    value = jsonObject.optString(key);
                    if (TextUtils.isEmpty(key)) {
                        continue;
                    }
                    if (params == null) {
                        params = new HashMap<String, String>();
                    }
                    params.put(key, value);
                }
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }
        return params;
    }

    private void hideLoading() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onLoadingStateChanged(getActivity(), false);
                }
            }
        });
    }

    private void showError() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.injectScript(getActivity(), getWebView(), requestUrl);
                }
            }
        });
    }

    private String buildJsCallback(String response) {
        // The response is inserted as raw script text, so a null or empty response becomes an
        // empty string literal to keep the call well formed. Example: {"ok":1} for handler 5 gives
        // javascript:MTJs.postMessage({handler: 5, data: {"ok":1}});
        String data = (null == response || TextUtils.isEmpty(response)) ? " '' " : response;
        StringBuilder result = new StringBuilder("javascript:MTJs");
        result.append(".postMessage({handler: ");
        result.append(getHandlerId());
        result.append(", data: ");
        result.append(data);
        result.append("});");
        return result.toString();
    }

    /**
     * Keys and values are escaped with Uri.encode, and their order follows HashMap iteration. The
     * method returns null rather than "" when no pair has both parts, which is why the caller
     * checks isEmpty before appending.
     */
    private String buildQuery(HashMap<String, String> params) {
        String query = null;
        if (null != params) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (!TextUtils.isEmpty(param.getKey()) && !TextUtils.isEmpty(param.getValue())) {
                    if (TextUtils.isEmpty(query)) {
                        query = "?" + Uri.encode(param.getKey()) + "=" + Uri.encode(param.getValue());
                    } else {
                        query = query + "&" + Uri.encode(param.getKey()) + "=" + Uri.encode(param.getValue());
                    }
                }
            }
        }
        return query;
    }

    @Override
    public boolean isAuthorized() {
        return false;
    }

    public static class Model implements UnProguard {
        public String cache_key;
        public String data;
        public String headers;
        public boolean show_error;
        public boolean show_loading;
        public int timeoutInterval;
        public String url;
    }
}
