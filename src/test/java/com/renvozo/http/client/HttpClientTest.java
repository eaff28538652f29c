/*
 * Tests HttpClient's blocking execute and its callback-based enqueue against a LocalServer on a
 * loopback port. Each test builds an HttpRequest, runs it, and then checks both what the server
 * recorded (method, raw query, headers, body) and what the HttpResponse exposes. The cases cover
 * GET query encoding, a URL-encoded form POST, a multipart POST with a text part and a file, form
 * fields turning into named parts once a file is attached, and an IOException from a closed port
 * on both the sync and async paths.
 */
package com.renvozo.http.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renvozo.b.a.callback.StringCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpClientTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own server on a fresh
     * ephemeral port.
     */
    private final LocalServer server = new LocalServer();

    /**
     * This constructor exists only so the IOException that the field initializer can throw is
     * declared.
     */
    public HttpClientTest() throws IOException {
    }

    @After
    public void tearDown() {
        // Stops the server so its port and threads do not carry over into the next test.
        server.stop();
    }

    @Test
    public void getSendsQueryAndHeaderAndReturnsStatusHeadersBody() throws Exception {
        HttpRequest request = new HttpRequest("GET", server.url("/echo"));
        request.addQueryParam("q", "cat food");
        request.addHeader("X-Token", "abc");

        HttpResponse response = HttpClient.getInstance().execute(request);

        assertEquals("GET", server.method);
        // The server keeps the query undecoded, so this checks that the space is sent as %20
        // rather than '+'.
        assertEquals("q=cat%20food", server.query);
        assertEquals("abc", server.headers.getFirst("X-Token"));
        assertEquals(200, response.getStatusCode());
        assertEquals("yes", response.getHeader("X-Reply"));
        // getHeaders maps each name to a list of values, so a single X-Reply header comes back as
        // a one-element list.
        assertEquals("[yes]", response.getHeaders().get("X-Reply").toString());
        assertEquals("hello", response.getBodyString());
    }

    @Test
    public void formPostSendsFields() throws Exception {
        HttpRequest request = new HttpRequest("POST", server.url("/form"));
        request.addFormParam("softid", "104");

        HttpResponse response = HttpClient.getInstance().execute(request);

        assertEquals(200, response.getStatusCode());
        assertEquals("POST", server.method);
        // With only a form field and no file, the body is URL-encoded pairs, here "softid=104".
        assertEquals("application/x-www-form-urlencoded", server.headers.getFirst("Content-Type"));
        assertEquals("softid=104", server.body);
    }

    @Test
    public void multipartPostSendsPartsAndFile() throws Exception {
        File file = jpegFile();
        HttpRequest request = new HttpRequest("POST", server.url("/upload"));
        request.addPartParam("photoId", "7");
        request.putFile("content", file);

        HttpResponse response = HttpClient.getInstance().execute(request);

        assertEquals(200, response.getStatusCode());
        // The boundary is generated, so only the prefix is compared.
        assertTrue(server.headers.getFirst("Content-Type").startsWith("multipart/form-data; boundary="));
        // Each text part carries its own Content-Length; "7" is one byte long.
        assertTrue(server.body.contains("name=\"photoId\"\r\nContent-Length: 1\r\n\r\n7"));
        assertTrue(server.body.contains("name=\"content\"; filename=\"" + file.getName() + "\""));
        assertTrue(server.body.contains("JPEGDATA"));
    }

    @Test
    public void formFieldsBesideAFileAreSentAsNamedParts() throws Exception {
        File file = jpegFile();
        HttpRequest request = new HttpRequest("POST", server.url("/upload"));
        request.addFormParam("softid", "104");
        request.putFile("content", file);

        HttpResponse response = HttpClient.getInstance().execute(request);

        assertEquals(200, response.getStatusCode());
        assertTrue(server.headers.getFirst("Content-Type").startsWith("multipart/form-data; boundary="));
        // "104" is three bytes, hence Content-Length: 3. Because a file is attached, the form
        // field goes out as a part instead of as URL-encoded text.
        assertTrue(server.body.contains("name=\"softid\"\r\nContent-Length: 3\r\n\r\n104"));
        assertTrue(server.body.contains("JPEGDATA"));
    }

    private static File jpegFile() throws Exception {
        // createTempFile picks a unique name, which is why the filename check reads it back with
        // file.getName().
        File file = File.createTempFile("upload", ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        out.write("JPEGDATA".getBytes("UTF-8"));
        out.close();
        return file;
    }

    @Test
    public void closedPortReportsFailure() throws Exception {
        // Port 0 lets the OS choose a free port; closing the socket straight away leaves a port
        // that nothing is listening on.
        ServerSocket socket = new ServerSocket(0);
        String url = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        socket.close();
        try {
            // On the blocking path, the connection failure comes back as a thrown IOException.
            HttpClient.getInstance().execute(new HttpRequest("GET", url));
            fail("a closed port must throw");
        } catch (IOException expected) {
        }

        final AtomicReference<Exception> error = new AtomicReference<>();
        final CountDownLatch latch = new CountDownLatch(1);
        final HttpRequest request = new HttpRequest("GET", url);
        // On the async path, the failure goes to onError instead of being thrown. onSuccess also
        // releases the latch so that an unexpected success fails at the final check rather than
        // waiting out the timeout.
        HttpClient.getInstance().enqueue(request, new StringCallback() {
            @Override
            public void onSuccess(int statusCode, Map<String, List<String>> headers, String result) {
                latch.countDown();
            }

            @Override
            public void onError(HttpRequest task, Exception e) {
                // If this assert throws, the error is never stored and the latch stays closed, so
                // the test fails at the await below.
                assertEquals(request, task);
                error.set(e);
                latch.countDown();
            }
        });
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        // When no error was stored, instanceof on null is false, so a success also fails here.
        assertTrue(error.get() instanceof IOException);
    }
}
