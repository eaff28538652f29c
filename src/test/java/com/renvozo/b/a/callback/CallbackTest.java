/*
 * Runs each response callback kind against a LocalServer through HttpClient and checks what it
 * delivers: text with headers, parsed JSON, raw bytes, a stream, and a file on disk, including
 * error routing and resumed downloads. All callbacks report through put, which stores a value
 * under a kind key in the shared results map and counts down the latch. So each test must create
 * its latch, sized to the number of callbacks it enqueues, before enqueuing any request, and then
 * await it before asserting. The server is stopped after every test.
 */
package com.renvozo.b.a.callback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.renvozo.http.client.HttpClient;
import com.renvozo.http.client.HttpRequest;
import com.renvozo.http.client.LocalServer;
import com.renvozo.http.client.util.BreakpointRecord;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CallbackTest {

    /**
     * JUnit makes a new test instance per method, so each test gets its own server, stopped in
     * tearDown.
     */
    private final LocalServer server = new LocalServer();
    /** What each callback delivered, by kind. */
    private final Map<String, Object> results = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Set by each test before it enqueues; put counts it down, so a callback firing while this is
     * still null would throw.
     */
    private CountDownLatch latch;

    public CallbackTest() throws Exception {
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Enqueues asynchronously; the callback's result only becomes visible through put and the
     * latch.
     */
    private void get(String path, com.renvozo.b.a.net.RequestCallback callback) {
        HttpClient.getInstance().enqueue(new HttpRequest("GET", server.url(path)), callback);
    }

    private void put(String kind, Object value) {
        // The value is stored before the count-down so that a test thread woken by await already
        // finds it in the map.
        results.put(kind, value);
        latch.countDown();
    }

    /**
     * Success and failure both write the "file" key, success as a Long byte total and failure as
     * an Integer status code. Assertions can therefore tell them apart: 1000L never equals the
     * Integer 1000.
     */
    private FileCallback fileCallback(final File file) {
        return new FileCallback(file.getPath()) {
            @Override
            public void onStart(long filesize, long contentlength) {
            }

            @Override
            public void onProgress(long writesize, long total, long speed) {
            }

            @Override
            public void onComplete(long totalsize, long total, long speed) {
                put("file", totalsize);
            }

            @Override
            public void onFailure(HttpRequest task, int statusCode, Exception e) {
                put("file", statusCode);
            }
        };
    }

    @Test
    public void callbacksDeliverStringJsonBytesStreamAndFile() throws Exception {
        // Five requests and five count-downs, because every callback calls put exactly once, on
        // success or on error.
        latch = new CountDownLatch(5);
        get("/echo", new StringCallback() {
            @Override
            public void onSuccess(int statusCode, Map<String, List<String>> headers, String result) {
                // The header value is a List, so the text reads like "200 [yes] hello".
                put("string", statusCode + " " + headers.get("X-Reply") + " " + result);
            }

            @Override
            public void onError(HttpRequest task, Exception e) {
                put("string", e);
            }
        });
        get("/json", new JsonCallback() {
            @Override
            public void onSuccess(int statusCode, Map<String, List<String>> headers, JSONObject response) {
                put("json", response.optString("name"));
            }

            @Override
            public void onError(HttpRequest task, Exception e) {
                put("json", e);
            }
        });
        get("/file", new ByteArrayCallback() {
            @Override
            public void onSuccess(int statusCode, Map<String, List<String>> headers, byte[] byteArray) {
                put("bytes", byteArray);
            }

            @Override
            public void onError(HttpRequest task, Exception e) {
                put("bytes", e);
            }
        });
        get("/file", new StreamCallback() {
            @Override
            public void onSuccess(int statusCode, Map<String, List<String>> headers, InputStream stream) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try {
                    // Copies the stream one byte at a time until read returns -1.
                    for (int b; (b = stream.read()) != -1; ) {
                        out.write(b);
                    }
                } catch (Exception e) {
                    // A read failure leaves an empty array, so the byte comparison fails instead
                    // of passing on a partial body.
                    out.reset();
                }
                put("stream", out.toByteArray());
            }

            @Override
            public void onError(HttpRequest task, Exception e) {
                put("stream", e);
            }
        });
        // The "sub" directory does not exist yet, so the final file check expects the download to
        // create it.
        File file = new File(Files.createTempDirectory("dl").toFile(), "sub/photo.bin");
        get("/file", fileCallback(file));

        // await returns false if any callback never fired within 10 seconds.
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        assertEquals("200 [yes] hello", results.get("string"));
        assertEquals("plusme", results.get("json"));
        assertArrayEquals(LocalServer.FILE, (byte[]) results.get("bytes"));
        assertArrayEquals(LocalServer.FILE, (byte[]) results.get("stream"));
        // Must be a Long: the onComplete total, not a failure code.
        assertEquals(1000L, results.get("file"));
        assertArrayEquals(LocalServer.FILE, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void errorsGoToTheErrorCallbacks() throws Exception {
        latch = new CountDownLatch(2);
        get("/echo", new JsonCallback() {
            @Override
            public void onSuccess(int statusCode, Map<String, List<String>> headers, JSONObject response) {
                put("json", response);
            }

            @Override
            public void onError(HttpRequest task, Exception e) {
                put("json", e);
            }
        });
        File file = File.createTempFile("missing", ".bin");
        file.delete();
        get("/missing", fileCallback(file));

        assertTrue(latch.await(10, TimeUnit.SECONDS));
        assertTrue(results.get("json") instanceof JSONException);
        // 404 is the autoboxed Integer from onFailure.
        assertEquals(404, results.get("file"));
        assertTrue(!file.exists());
    }

    @Test
    public void fileDownloadResumesAtTheRecordedOffset() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String url = server.url("/file");
        File file = File.createTempFile("part", ".bin");
        FileOutputStream out = new FileOutputStream(file);
        // The file holds the first 400 bytes of the body, matching the record of 400 of 1000 bytes
        // written just below.
        out.write(Arrays.copyOf(LocalServer.FILE, 400));
        out.close();
        new BreakpointRecord(context).put(url, 1000, 400);

        latch = new CountDownLatch(1);
        HttpRequest request = new HttpRequest("GET", url);
        // Without a context on the request, the breakpoint record would not be reachable by the
        // client.
        request.setContext(context);
        HttpClient.getInstance().enqueue(request, fileCallback(file));

        assertTrue(latch.await(10, TimeUnit.SECONDS));
        // The resumed request must ask for bytes from offset 400 to the end.
        assertEquals("bytes=400-", server.headers.getFirst("Range"));
        assertNull(server.headers.getFirst("RFBP"));
        assertEquals(1000L, results.get("file"));
        assertArrayEquals(LocalServer.FILE, Files.readAllBytes(file.toPath()));
        // A completed download must leave no breakpoint record behind.
        assertNull(new BreakpointRecord(context).get(url));
    }

    @Test
    public void newFileDownloadReplacesALongerOldFile() throws Exception {
        File file = File.createTempFile("old", ".bin");
        FileOutputStream out = new FileOutputStream(file);
        // 1500 zero bytes, longer than the 1000-byte body. The last assertion requires the file to
        // end up exactly equal to the body, not keep a 500-byte tail of zeros.
        out.write(new byte[1500]);
        out.close();

        latch = new CountDownLatch(1);
        get("/file", fileCallback(file));

        assertTrue(latch.await(10, TimeUnit.SECONDS));
        assertEquals(1000L, results.get("file"));
        assertArrayEquals(LocalServer.FILE, Files.readAllBytes(file.toPath()));
    }
}
