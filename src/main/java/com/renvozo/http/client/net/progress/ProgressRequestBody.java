/*
 * Wraps another request body, passing its content type and length through unchanged, and counts
 * the bytes that reach the network sink so the listener hears the running count and the total
 * after each write.
 */
package com.renvozo.http.client.net.progress;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Sends a request body unchanged and reports the bytes written so far to a listener (if any).
 */
public class ProgressRequestBody extends RequestBody {

    public interface ProgressListener {
        void onProgress(long written, long total);
    }

    private final RequestBody body;
    private final ProgressListener listener;

    public ProgressRequestBody(RequestBody body, ProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Without a listener, the wrapped body writes straight to the sink with no counting layer.
        if (listener == null) {
            body.writeTo(sink);
            return;
        }
        // The total comes from the wrapped body; OkHttp uses -1 for an unknown length, and the
        // listener then gets -1 as the total.
        final long total = contentLength();
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            private long written;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                written += byteCount;
                listener.onProgress(written, total);
            }
        });
        body.writeTo(counting);
        // The counting layer is buffered and holds bytes until flushed, so this flush pushes the
        // tail through write and reports the final count.
        counting.flush();
    }
}
