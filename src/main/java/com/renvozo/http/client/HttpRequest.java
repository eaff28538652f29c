/*
 * Collects the parts of one HTTP request in concurrent maps: method, URL, query, header and body
 * parameters. build turns them into an OkHttp Request. It picks GET or POST, and for POST the mix
 * of filled maps decides the body shape: empty, URL-encoded form, a single raw body, or multipart.
 * The Call that HttpClient creates is stored back here for cancel and isCanceled, and setTag and
 * setContext feed cancellation by tag and resumable downloads in HttpClient.
 */
package com.renvozo.http.client;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.renvozo.http.client.internal.log.Logger;
import com.renvozo.b.a.net.TaskStore;
import com.renvozo.http.client.net.progress.ProgressRequestBody;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpRequest implements TaskStore {

    private static final String TAG = HttpRequest.class.getSimpleName();

    /**
     * The constructor keeps only GET or POST, in any case and with surrounding spaces allowed;
     * otherwise the method stays null and build chooses by whether any body map has entries.
     */
    private String method = null;
    /**
     * Normalized by setUrl; it becomes empty when the given string does not parse as an http or
     * https URL.
     */
    private String url = "";
    /**
     * ConcurrentHashMap rejects null keys and values, so every add and put method throws
     * NullPointerException on null, and iteration order, which is the order of query parameters,
     * headers and parts, is not insertion order.
     */
    private ConcurrentHashMap<String, String> queryParams = new ConcurrentHashMap();
    private ConcurrentHashMap<String, String> headers = new ConcurrentHashMap();
    private ConcurrentHashMap<String, String> formParams = new ConcurrentHashMap();
    private ConcurrentHashMap<String, String> partParams = new ConcurrentHashMap();
    private ConcurrentHashMap<String, File> fileParams = new ConcurrentHashMap();
    private ConcurrentHashMap<String, byte[]> byteParams = new ConcurrentHashMap();


    private Context context;
    private ProgressRequestBody.ProgressListener progressListener;

    private Call call = null;

    private Object tag = null;


    /**
     * One builder serves every build call; setTag writes into it directly, so a tag set any time
     * before build is carried onto the built request.
     */
    private Request.Builder requestBuilder = new Request.Builder();


    /**
     * GET Request
     */
    public HttpRequest() {
        // No method and no URL: build later sends this as a GET as long as no body parameters are
        // added.
        this(null);
    }

    /**
     * @param method GET/POST
     */
    public HttpRequest(String method) {
        this(method, null);
    }

    /**
     * @param method      GET/POST
     * @param url
     */
    public HttpRequest(String method, String url) {
        this(method, url, null);
    }

    /**
     * @param method      GET/POST
     * @param url
     * @param headers
     */
    public HttpRequest(String method, String url, Map<String, String> headers) {
        this(method, url, headers, null);
    }

    /**
     * @param method      GET/POST
     * @param url
     * @param headers
     * @param formParams
     */
    public HttpRequest(String method, String url, Map<String, String> headers, Map<String, String> formParams) {
        // Example: " post " is kept as given and matched by build after trimming; "PUT" is dropped
        // and the method stays null.
        if (method != null && method.length() > 0
                && (method.trim().equalsIgnoreCase("GET") || method.trim().equalsIgnoreCase("POST"))) {
            this.method = method;
        }

        // A null or empty URL is skipped, so the field stays empty.
        if (url != null && url.length() > 0) {
            setUrl(url);
        }
        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                addHeader(entry.getKey(), entry.getValue());
            }
        }
        if (formParams != null && !formParams.isEmpty()) {
            for (Map.Entry<String, String> entry : formParams.entrySet()) {
                addFormParam(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * wrapRequestBody(RequestBody requestBody)
     *
     * @param requestBody
     * @return
     */
    private RequestBody wrapRequestBody(RequestBody requestBody) {
        // Every non-empty POST body goes through ProgressRequestBody with the listener set at
        // build time; the empty POST body does not.
        return new ProgressRequestBody(requestBody, progressListener);
    }

    /**
     * buildUrl()
     *
     * @return
     */
    private String buildUrl() {
        String buildUrl;
        // 构建URL
        if (queryParams != null && !queryParams.isEmpty()) {
            HttpUrl httpUrl = HttpUrl.parse(this.url);
            if (httpUrl == null) {
                buildUrl = this.url;
            } else {
                HttpUrl.Builder httpBuilder = httpUrl.newBuilder();
                for (Map.Entry<String, String> entry : queryParams.entrySet()) {
                    httpBuilder.addQueryParameter(entry.getKey(), entry.getValue());
                }
                buildUrl = httpBuilder.build().toString();
            }
        } else {
            buildUrl = this.url;
        }
        return buildUrl;
    }


    /**
     * buildHeaders()
     *
     * @return header
     */
    private Headers buildHeaders() {
        // Headers.of copies the map and throws if a name or value is not valid header text.
        return Headers.of(headers);
    }

    /**
     * 创建 Get 请求类型
     *
     * @return
     */
    private Request buildGetRequest() {
        // Relies on Request.Builder defaulting to GET; URL, headers and tag are already on the
        // builder.
        return requestBuilder.build();
    }

    /**
     * 创建 Post 请求类型
     *
     * @return
     */
    private Request buildPostRequest() {
        // When exactly one kind of body map is filled, it gets its own shape; two or more kinds
        // fall through to one multipart form that holds them all. Example: form {a=1} alone gives
        // the URL-encoded body a=1, while form {a=1} plus one file gives a multipart body with a
        // field a and a file part.
        if (hasNoBody()) {
            // A POST with no parameters still sends an empty octet-stream body, because OkHttp
            // requires a body for POST.
            requestBuilder.post(RequestBody.create(MediaType.parse("application/octet-stream"), ""));
        } else if (!formParams.isEmpty() && partParams.isEmpty() && fileParams.isEmpty() && byteParams.isEmpty()) {
            FormBody.Builder formBuilder = new FormBody.Builder();
            for (Map.Entry<String, String> entry : formParams.entrySet()) {
                formBuilder.add(entry.getKey(), entry.getValue());
            }
            requestBuilder.post(wrapRequestBody(formBuilder.build()));
        } else if (formParams.isEmpty() && !partParams.isEmpty() && fileParams.isEmpty() && byteParams.isEmpty()) {
            // Two or more parts become multipart form fields; exactly one is sent as the whole
            // body.
            if (partParams.size() > 1) {
                MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
                multipartBuilder.setType(MultipartBody.FORM);
                for (Map.Entry<String, String> entry : partParams.entrySet()) {
                    multipartBuilder.addFormDataPart(entry.getKey(), entry.getValue());
                }
                requestBuilder.post(wrapRequestBody(multipartBuilder.build()));
            } else {  // 单个参数时以key作为MediaType
                for (Map.Entry<String, String> entry : partParams.entrySet()) {
                    // Example: key "application/json" with value {"x":1} sends that JSON as the
                    // raw body with that content type.
                    requestBuilder.post(wrapRequestBody(RequestBody.create(MediaType.parse(entry.getKey()), entry.getValue())));
                    break;
                }
            }
        } else if (formParams.isEmpty() && partParams.isEmpty() && !fileParams.isEmpty() && byteParams.isEmpty()) {
            // Several files become multipart parts named by their key, with each file's own name
            // as the filename; a single file is streamed as the raw body, with no part name.
            if (fileParams.size() > 1) {
                MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
                multipartBuilder.setType(MultipartBody.FORM);
                for (Map.Entry<String, File> entry : fileParams.entrySet()) {
                    File uploadFile = entry.getValue();
                    multipartBuilder.addFormDataPart(entry.getKey(), uploadFile.getName(),
                            RequestBody.create(MediaType.parse("application/octet-stream"), uploadFile));
                }
                requestBuilder.post(wrapRequestBody(multipartBuilder.build()));
            } else {
                for (Map.Entry<String, File> entry : fileParams.entrySet()) {
                    File uploadFile = entry.getValue();
                    requestBuilder.post(wrapRequestBody(RequestBody.create(MediaType.parse("application/octet-stream"), uploadFile)));
                    break;
                }
            }
        } else if (formParams.isEmpty() && partParams.isEmpty() && fileParams.isEmpty() && !byteParams.isEmpty()) {
            if (byteParams.size() > 1) {
                MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
                multipartBuilder.setType(MultipartBody.FORM);
                for (Map.Entry<String, byte[]> entry : byteParams.entrySet()) {
                    // The map key serves as both the part name and the filename, since a byte
                    // array carries no name of its own.
                    String fileName = entry.getKey();
                    byte[] uploadFile = entry.getValue();
                    multipartBuilder.addFormDataPart(entry.getKey(), fileName,
                            RequestBody.create(MediaType.parse("application/octet-stream"), uploadFile));
                }
                requestBuilder.post(wrapRequestBody(multipartBuilder.build()));
            } else {
                for (Map.Entry<String, byte[]> entry : byteParams.entrySet()) {
                    byte[] uploadFile = entry.getValue();
                    requestBuilder.post(wrapRequestBody(RequestBody.create(MediaType.parse("application/octet-stream"), uploadFile)));
                    break;
                }
            }
        } else {
            // Mixed case: every entry of every map becomes one part of a single multipart form,
            // added as form fields, then raw parts, then files, then byte arrays. A lone raw part
            // is a plain field here, and its key is not used as a media type.
            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
            multipartBuilder.setType(MultipartBody.FORM);
            if (!formParams.isEmpty()) {
                for (Map.Entry<String, String> entry : formParams.entrySet()) {
                    multipartBuilder.addFormDataPart(entry.getKey(), entry.getValue());
                }
            }
            if (!partParams.isEmpty()) {
                for (Map.Entry<String, String> entry : partParams.entrySet()) {
                    multipartBuilder.addFormDataPart(entry.getKey(), entry.getValue());
                }
            }
            if (!fileParams.isEmpty()) {
                for (Map.Entry<String, File> entry : fileParams.entrySet()) {
                    File uploadFile = entry.getValue();
                    multipartBuilder.addFormDataPart(entry.getKey(), uploadFile.getName(),
                            RequestBody.create(MediaType.parse("application/octet-stream"), uploadFile));
                }
            }
            if (!byteParams.isEmpty()) {
                for (Map.Entry<String, byte[]> entry : byteParams.entrySet()) {
                    String fileName = entry.getKey();
                    byte[] uploadFile = entry.getValue();
                    multipartBuilder.addFormDataPart(entry.getKey(), fileName,
                            RequestBody.create(MediaType.parse("application/octet-stream"), uploadFile));
                }
            }
            requestBuilder.post(wrapRequestBody(multipartBuilder.build()));
        }
        return requestBuilder.build();
    }

    /**
     * True only when all four body maps are empty; query parameters and headers don't count.
     */
    private boolean hasNoBody() {
        return formParams.isEmpty() && partParams.isEmpty() && fileParams.isEmpty() && byteParams.isEmpty();
    }


    public Context getContext() {
        return context;
    }

    /**
     * 将上下文传进来开启断点续传功能
     *
     * @param context
     */
    public void setContext(Context context) {
        addHeader("RFBP", "enable");
        this.context = context;
    }

    /**
     * 上传下载 ProgressListener
     *
     * @param httpProgress
     */
    public void setProgressListener(ProgressRequestBody.ProgressListener httpProgress) {
        this.progressListener = httpProgress;
    }

    /**
     * The tag goes into the shared builder so it travels on the OkHttp request, where
     * HttpClient.cancelByTag reads it.
     */
    public void setTag(Object tag) {
        this.tag = tag;
        requestBuilder.tag(tag);
    }

    /**
     * --------------------------- override the functions of TaskStore---------------------------
     */

    /**
     * setUrl(URL)
     *
     * @param url
     */
    @Override
    public void setUrl(String url) {
        HttpUrl httpUrl = null;
        try {
            httpUrl = HttpUrl.parse(url);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        if (httpUrl == null) {
            this.url = "";
        } else {
            this.url = httpUrl.toString();
        }
    }

    /**
     * putFile(KEY, value<File>)
     *
     * @param key
     * @param file
     */
    @Override
    public void putFile(String key, File file) {
        // The file is not read here; its contents are streamed only when the request body is
        // written.
        fileParams.put(key, file);
    }

    /**
     * addQueryParam(Key, Value<String>)
     *
     * @param key
     * @param value
     */
    @Override
    public void addQueryParam(String key, String value) {
        queryParams.put(key, value);
    }

    /**
     * putBytes(Key, Value<byte[]>)
     *
     * @param key
     * @param bytes
     */
    @Override
    public void putBytes(String key, byte[] bytes) {
        byteParams.put(key, bytes);
    }

    /**
     * setCall(Call call)
     *
     * @param call
     */
    public void setCall(Call call) {
        // HttpClient calls this right after creating the Call and before running it, so cancel
        // works even while a blocking execute is in progress.
        this.call = call;
    }

    /**
     * build()
     *
     * @return
     */
    protected Request build() {
        // buildUrl(URL)
        requestBuilder.url(buildUrl());
        // buildHeaders()
        requestBuilder.headers(buildHeaders());
        // buildRequest
        if (method != null) {
            // By now URL and headers are on the builder. An explicit GET ignores any body
            // parameters that were added.
            if (method.trim().equalsIgnoreCase("GET")) {
                return buildGetRequest();
            } else if (method.trim().equalsIgnoreCase("POST")) {
                return buildPostRequest();
            }
        }
        // With no usable method, the body maps decide: all empty gives a GET, otherwise a POST.
        // For example, new HttpRequest() plus addFormParam("a","1") sends a form POST.
        return hasNoBody() ? buildGetRequest() : buildPostRequest();
    }

    /**
     * addHeader(k, v)
     *
     * @param key
     * @param value
     */
    @Override
    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    public String getUrl() {
        return url;
    }


    /**
     * addFormParam(k, v)
     *
     * @param key
     * @param value
     */
    @Override
    public void addFormParam(String key, String value) {
        formParams.put(key, value);
    }

    /**
     * The getters return the live maps, not copies, so changes made through them affect the next
     * build.
     */
    public ConcurrentHashMap getQueryParams() {
        return queryParams;
    }

    /**
     * addPartParam(k, v)
     *
     * @param key
     * @param value
     */
    @Override
    public void addPartParam(String key, String value) {
        partParams.put(key, value);
    }

    public ConcurrentHashMap getHeaders() {
        return headers;
    }

    public ConcurrentHashMap getFormParams() {
        return formParams;
    }

    public ConcurrentHashMap getPartParams() {
        return partParams;
    }

    public ConcurrentHashMap getFileParams() {
        return fileParams;
    }

    public ConcurrentHashMap getByteParams() {
        return byteParams;
    }

    /**
     * cancel()
     */
    @Override
    public void cancel() {
        // Before HttpClient attaches a Call there is nothing to cancel, and the request can still
        // be sent afterwards.
        if (call != null) {
            Logger.info(TAG, "cancel in httprequest.");
            call.cancel();
        }
    }

    public boolean isCanceled() {
        // False until a Call has been attached.
        return call != null ? call.isCanceled() : false;
    }

    public Object getTag() {
        return tag;
    }
}
