/*
 * Plays the page side of the mtcommand bridge against a real CommonWebView, and plays the app side
 * with AppSide. AppSide is a WebViewScriptListener that logs its calls into events, keeps the last
 * dialog callback and returns the response string. The command helper follows a link, checks that
 * the view asks the page for that handler's params, and feeds them back. Answers are read from the
 * shadow's last loaded URL as javascript:MTJs.postMessage calls carrying the same handler number.
 * Work done off the main thread is waited for with await, and image results are checked by
 * decoding the saved file or the posted base64.
 */
package com.renvozo.webview.mtscript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.listener.EmptyWebViewListener;
import com.renvozo.webview.listener.WebViewScriptListener;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowJsPromptResult;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The JS bridge: mtcommand:// links from the page, through the dispatcher, to each command's script.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScriptCommandsTest {
    private Activity activity;
    private CommonWebView webView;
    private ShadowWebView page;
    /**
     * Entries from both the web view listener and AppSide go into this one list, so their order
     * shows the sequence of calls across both.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * The last callback passed to a share or confirm dialog; tests call onResult or onDismiss on
     * it to answer the page.
     */
    private WebViewScriptListener.ScriptCallback dialog;
    /**
     * What both proxy methods of AppSide return, set by a test before it sends a proxy command.
     */
    private String response;

    @Before
    public void setUp() {
        BaseApplication.setApplication(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new CommonWebView(activity);
        page = shadowOf((android.webkit.WebView) webView.getView());
        // Only shouldInterceptLoad is logged here, so an intercept entry means the dispatcher
        // passed the URL on unhandled.
        webView.setCommonWebViewListener(new EmptyWebViewListener() {
            @Override
            public boolean shouldInterceptLoad(CommonWebView view, Uri uri) {
                events.add("intercept " + uri);
                return false;
            }
        });
        webView.setMTCommandScriptListener(new AppSide());
    }

    /** The page follows mtcommand://command?handler=N, then hands its params over MTJs.getParams(N). */
    public static void command(ShadowWebView page, String command, int handler, String params) {
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(null, "mtcommand://" + command + "?handler=" + handler));
        assertEquals("MTJs.getParams(" + handler + ")", page.getLastEvaluatedJavascript());
        page.getLastEvaluatedJavascriptCallback().onReceiveValue(JSONObject.quote(params));
    }

    /**
     * Tries up to 500 times with 10 ms sleeps, about 5 seconds, and drains the main looper each
     * time so results posted from worker threads get delivered. It checks once more after the loop
     * and fails the test naming what it waited for.
     */
    private void await(String what, java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!done.call()) {
            fail("timed out waiting for " + what);
        }
    }

    /**
     * An 8x6 PNG encoded with NO_WRAP, so the base64 has no line breaks and can be passed as a
     * single prompt value.
     */
    private static String pngBase64() {
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Saves a blank PNG of the given size, used as the file a camera or gallery would supply.
     */
    private static void writeImage(File file, int width, int height) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    @Test
    public void commandReachesItsScriptAndTheAnswerGoesBackToItsHandler() {
        // AppSide logs type, title, content and coverUrl in that order, so the event shows which
        // JSON field ends up in each parameter.
        command(page, "sharePageInfo", 7, "{\"title\":\"T\",\"image\":\"https://img.test/i.jpg\",\"link\":\"https://pages.test/\",\"description\":\"D\"}");
        assertEquals("[share https://img.test/i.jpg T D https://pages.test/]", events.toString());

        // onResult sends back handler 7 with the chosen type.
        dialog.onResult("facebook");
        assertEquals("javascript:MTJs.postMessage({handler: 7, data: {type:'facebook'}});", page.getLastLoadedUrl());
        // Dismissing sends back the same handler with a code object instead.
        dialog.onDismiss();
        assertEquals("javascript:MTJs.postMessage({handler: 7, data: { code:110}});", page.getLastLoadedUrl());
    }

    @Test
    public void unknownCommandIsOfferedToTheListenerAndNotLoaded() {
        // An unknown command is still consumed, offered only to shouldInterceptLoad, and its
        // params are never requested.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(null, "mtcommand://noSuchCommand?handler=4"));
        assertEquals("[intercept mtcommand://noSuchCommand?handler=4]", events.toString());
        assertNull(page.getLastEvaluatedJavascript());
        assertNull(page.getLastLoadedUrl());
    }

    @Test
    public void sharePhotoAsksThePageForItsImageAndSharesTheSavedJpeg() throws Exception {
        command(page, "sharePhoto", 2, "{\"title\":\"T\",\"type\":2}");
        // The command asks the page to post its image by loading window.postImageData().
        assertEquals("javascript:window.postImageData()", page.getLastLoadedUrl());

        // The page answers through a JS prompt whose message names the command and whose default
        // value carries the base64 image; returning true means the prompt was handled.
        assertTrue(page.getWebChromeClient().onJsPrompt(null, "", "MTJs:saveShareImage", pngBase64(), ShadowJsPromptResult.newInstance()));
        // Expects three events: loading on, loading off, then the dialog.
        await("share dialog", () -> events.size() == 3);
        // Split on spaces, the dialog entry gives the title at 1, the saved file path as content
        // at 2, and the type at 3.
        String[] shared = events.get(2).split(" ");
        // Cuts everything from the title onward so only the order of the events is compared.
        assertEquals("[loading true, loading false, dialog]", events.toString().replaceAll(" T .*]", "]"));
        assertEquals("3", shared[3]);
        byte[] head = new byte[2];
        java.io.FileInputStream in = new java.io.FileInputStream(shared[2]);
        in.read(head);
        in.close();
        // A JPEG file starts with bytes 0xFF 0xD8, 255 and 216, so the saved file is JPEG even
        // though a PNG was sent.
        assertEquals("JPEG", (head[0] & 0xff) + " " + (head[1] & 0xff), "255 216");
        // The saved image keeps the 8-pixel width of the source.
        assertEquals(8, BitmapFactory.decodeFile(shared[2]).getWidth());
    }

    @Test
    public void sharePhotoThatIsNoImageEndsTheLoadingAndAnswersFailed() throws Exception {
        command(page, "sharePhoto", 2, "{\"title\":\"T\",\"type\":2}");
        // Valid base64 that does not decode as an image.
        String notAnImage = Base64.encodeToString("not an image".getBytes(), Base64.NO_WRAP);
        assertTrue(page.getWebChromeClient().onJsPrompt(null, "", "MTJs:saveShareImage", notAnImage, ShadowJsPromptResult.newInstance()));
        await("failure answer", () -> String.valueOf(page.getLastLoadedUrl()).contains("handler: 2"));
        assertEquals("javascript:MTJs.postMessage({handler: 2, data: { code:110}});", page.getLastLoadedUrl());
        // Loading is still switched off on failure, and no dialog is shown.
        assertEquals("[loading true, loading false]", events.toString());
    }

    @Test
    public void openAppSendsAMissingAppToTheStore() {
        // Robolectric has no such package installed, so the command opens the market details page
        // for it.
        command(page, "openapp", 3, "{\"package\":\"com.absent.app\"}");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.absent.app", started.getDataString());
    }

    @Test
    public void openCameraTakesAPictureAndPostsItScaled() throws Exception {
        // Reports external storage as mounted, with free space, before the camera command runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        command(page, "openCamera", 5, "{\"width\":40,\"height\":0}");
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        // The camera is started for a result with request code 680, which the test passes back
        // below.
        assertEquals(680, camera.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Writes an 80x60 image where the camera was told to save its output.
        writeImage(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 80, 60);

        webView.handleActivityResult(680, Activity.RESULT_OK, null);
        await("camera data", () -> String.valueOf(page.getLastLoadedUrl()).contains("handler: 5"));
        // With width 40 and height 0, the height follows the aspect ratio: 60 * 40 / 80 = 30.
        assertTrue(page.getLastLoadedUrl().startsWith("javascript:MTJs.postMessage({handler: 5, data: [{width:40,height:30,img:'"));
    }

    @Test
    public void openAlbumPicksAPictureAndPostsItAsBase64() throws Exception {
        command(page, "openAlbum", 6, "{}");
        ShadowActivity.IntentForResult album = shadowOf(activity).getNextStartedActivityForResult();
        // The album is started with request code 681 and ACTION_PICK.
        assertEquals(681, album.requestCode);
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        writeImage(picture, 8, 6);

        // The picked image comes back as the result's data URI.
        webView.handleActivityResult(681, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        await("album data", () -> String.valueOf(page.getLastLoadedUrl()).contains("handler: 6"));
        // Drops everything up to {"img":" and the closing "}}); so only the base64 text is left.
        String data = page.getLastLoadedUrl().replaceFirst(".*\\{\"img\":\"", "").replaceFirst("\"}}\\);$", "");
        Bitmap posted = BitmapFactory.decodeByteArray(Base64.decode(data, Base64.DEFAULT), 0, Base64.decode(data, Base64.DEFAULT).length);
        // The posted image keeps the picked 8-pixel width.
        assertEquals(8, posted.getWidth());
    }

    @Test
    public void proxyRequestsGoThroughTheAppAndAnswerTheirHandler() throws Exception {
        response = "{\"items\":[1]}";
        // The data map becomes the query string, and cache_key does not appear in the URL that is
        // logged.
        command(page, "getproxy", 8, "{\"url\":\"https://api.test/list\",\"data\":{\"page\":\"2\"},\"cache_key\":\"list\"}");
        await("get answer", () -> String.valueOf(page.getLastLoadedUrl()).contains("handler: 8"));
        assertEquals("get https://api.test/list?page=2", events.get(0));
        // A JSON response is passed back verbatim as the handler's data.
        assertEquals("javascript:MTJs.postMessage({handler: 8, data: {\"items\":[1]}});", page.getLastLoadedUrl());

        // A response that is not JSON makes the command answer with the code object instead.
        response = "not json";
        command(page, "postproxy", 9, "{\"url\":\"https://api.test/save\",\"data\":{\"name\":\"a\"}}");
        await("post answer", () -> String.valueOf(page.getLastLoadedUrl()).contains("handler: 9"));
        // POST params arrive as a map, which prints as {name=a}.
        assertEquals("post https://api.test/save {name=a}", events.get(1));
        assertEquals("javascript:MTJs.postMessage({handler: 9, data: { code:110}});", page.getLastLoadedUrl());
    }

    @Test
    public void proxyQueryKeepsEachValueWhole() throws Exception {
        response = "{}";
        command(page, "getproxy", 11, "{\"url\":\"https://api.test/find\",\"data\":{\"q\":\"salt & pepper\"}}");
        await("get answer", () -> String.valueOf(page.getLastLoadedUrl()).contains("handler: 11"));
        // Spaces and the ampersand are percent-encoded, spaces as %20 rather than +, so the value
        // stays one parameter.
        assertEquals("get https://api.test/find?q=salt%20%26%20pepper", events.get(0));
    }

    @Test
    public void linkOpensThePageInTheAppWithItsOptions() {
        // A type 1 link goes to showPermissionDialog with the share button option, and the handler
        // is answered with no data.
        command(page, "link", 10, "{\"url\":\"https://pages.test/more\",\"type\":1,\"show_shareButton\":true}");
        assertEquals("[open https://pages.test/more share=true]", events.toString());
        assertEquals("javascript:MTJs.postMessage({handler: 10});", page.getLastLoadedUrl());
    }

    @Test
    public void externalLinkWithNoAppToOpenItStillAnswersThePage() {
        // With checkActivities on, Robolectric throws when no activity resolves an intent, so the
        // external link has nothing to open it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        command(page, "link", 12, "{\"url\":\"https://pages.test/out\",\"type\":2}");
        // The page still gets its handler answer.
        assertEquals("javascript:MTJs.postMessage({handler: 12});", page.getLastLoadedUrl());
    }

    @Test
    public void saveToClientSavesThePagesImageToTheAlbum() throws Exception {
        final File album = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // saveToClient takes a data URL, prefix included, rather than bare base64.
        assertTrue(page.getWebChromeClient().onJsPrompt(null, "", "MTJs:saveToClient", "data:image/png;base64," + pngBase64(),
                ShadowJsPromptResult.newInstance()));
        // Waits until exactly one non-empty file is in the pictures directory.
        await("album file", () -> album.list() != null && album.list().length == 1 && new File(album, album.list()[0]).length() > 0);
        // The PNG that was sent is saved as a .jpg file.
        assertTrue(album.list()[0].endsWith(".jpg"));
    }

    /**
     * The app side of the bridge: each method that a test checks logs a line into events, and the
     * other methods do nothing.
     */
    private class AppSide implements WebViewScriptListener {
        @Override
        public String executeScript(Context context, String url, HashMap<String, String> headers, RequestConfig config) {
            events.add("get " + url);
            return response;
        }

        @Override
        public String executeScriptWithHeaders(Context context, String url, HashMap<String, String> params, HashMap<String, String> headers, RequestConfig config) {
            events.add("post " + url + " " + params);
            return response;
        }

        @Override
        public void injectScript(Context context, WebView view, String jsCallback) {
        }

        @Override
        public void showDialogWithCallback(Context context, String title, String content, int type, ScriptCallback callback) {
            events.add("dialog " + title + " " + content + " " + type);
            dialog = callback;
        }

        @Override
        public void showLoadingDialog(Context context, String jsCallback, String cancelable, LoadCallback callback) {
        }

        @Override
        public void showShareDialog(Context context, String type, String title, String content, String coverUrl, ScriptCallback callback) {
            events.add("share " + type + " " + title + " " + content + " " + coverUrl);
            dialog = callback;
        }

        @Override
        public void showMessage(Context context, String type, HashMap<String, String> map) {
        }

        @Override
        public void onLoadingStateChanged(Context context, boolean state) {
            events.add("loading " + state);
        }

        @Override
        public void showPermissionDialog(Context context, boolean local, String url, String data, ShareOptions shareOptions) {
            events.add("open " + url + " share=" + shareOptions.showShareButton);
        }

        @Override
        public boolean isScriptAllowed(Context context, String scriptId) {
            return false;
        }

        @Override
        public void onModularStateChanged(Context context, boolean modular) {
        }

        @Override
        public boolean hasPendingScript(Context context, String method) {
            return false;
        }
    }
}
