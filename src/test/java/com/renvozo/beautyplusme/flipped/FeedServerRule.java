package com.renvozo.beautyplusme.flipped;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.renvozo.beautyplusme.share.DeviceIdUtils;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import feedserver.FlippedServer;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the feed server from stubs/ for one test on the port flipped_base_url names, and talks to it
 * over HTTP as another device would.
 */
public class FeedServerRule extends ExternalResource {
    private static final String BASE = "http://127.0.0.1:" + FlippedServer.DEFAULT_PORT + "/api/";
    private final OkHttpClient client = new OkHttpClient();
    private FlippedServer server;

    @Override
    protected void before() throws IOException {
        // Each test JVM is a device of its own, so test runs side by side on this machine don't share one.
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        Random random = new Random();
        shadowOf(wifi.getConnectionInfo()).setMacAddress(String.format("02:00:00:%02x:%02x:%02x",
                random.nextInt(256), random.nextInt(256), random.nextInt(256)));
        DeviceIdUtils.getDeviceId(true);
        server = new FlippedServer(FlippedServer.DEFAULT_PORT);
        server.start();
    }

    @Override
    protected void after() {
        stop();
    }

    public void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Posts deviceId and the given name, value pairs to the endpoint; returns the reply. */
    public String post(String endpoint, String deviceId, String... fields) throws IOException {
        FormBody.Builder form = new FormBody.Builder().add("deviceId", deviceId);
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        return call(form.build(), endpoint);
    }

    /** Shares a small JPEG as deviceId; returns its photoId. */
    public String upload(String deviceId) throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("deviceId", deviceId)
                .addFormDataPart("content", "1.jpg", RequestBody.create(MediaType.parse("image/jpeg"), jpeg.toByteArray()))
                .build();
        return new JSONObject(call(body, "uploadAndShare")).getJSONObject("data").getString("photoId");
    }

    /** Reacts to a photo count times with the emoji name, as reactor. */
    public void react(String reactor, String photoId, String emoji, int count) throws IOException {
        for (int i = 0; i < count; i++) {
            post("commentPhoto", reactor, "photoId", photoId, "type", "1", "content", emoji);
        }
    }

    private String call(RequestBody body, String endpoint) throws IOException {
        return client.newCall(new Request.Builder().url(BASE + endpoint).post(body).build()).execute().body().string();
    }

    /**
     * Runs the main looper, its clock moving on, until the condition holds (the app's okhttp calls
     * answer on okhttp's threads); fails after 10 s.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }
}
