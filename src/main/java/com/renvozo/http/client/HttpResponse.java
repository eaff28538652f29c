/*
 * Pairs an HttpRequest with the OkHttp Response it produced and exposes status, headers and body
 * through ResponseInfo; a null response gives -1 or null results. The body accessors read OkHttp's
 * body, which can be consumed only once, and close releases the connection.
 */
package com.renvozo.http.client;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.renvozo.b.a.net.ResponseInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class HttpResponse implements ResponseInfo {

    private Response response;
    private HttpRequest request;

    public HttpResponse(HttpRequest request, Response response) {
        this.request = request;
        this.response = response;
    }

    public String getUrl() {
        return request == null ? "" : request.getUrl();
    }

    @Override
    public String getHeader(String name) {
        return response != null ? response.header(name) : null;
    }

    public HttpRequest getRequest() {
        return request;
    }

    public Response getResponse() {
        return response;
    }

    @Override
    public int getStatusCode() {
        // -1 only marks a missing response; it is never a real HTTP status.
        return response != null ? response.code() : -1;
    }

    @Override
    public Map<String, List<String>> getHeaders() {
        return response != null ? response.headers().toMultimap() : null;
    }

    /**
     * Reads the whole body and closes it, rethrowing an IOException unchecked; after this, a
     * second read through any body accessor fails.
     */
    public String getBodyString() {
        String result = null;
        if (response != null) {
            try {
                result = response.body().string();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return result;
    }

    public byte[] getBodyBytes() {
        byte[] result = null;
        if (response != null) {
            try {
                result = response.body().bytes();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return result;
    }

    /**
     * The caller must close the stream or this response so the connection is freed.
     */
    public InputStream getBodyStream() {
        return response != null ? response.body().byteStream() : null;
    }

    /**
     * Any exception from closing is swallowed, so this can be called unconditionally during
     * cleanup.
     */
    public void close() {
        try {
            if (this.response != null) {
                this.response.close();
            }
        } catch (Exception e) {
        }
    }
}
