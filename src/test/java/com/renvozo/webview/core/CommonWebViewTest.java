/*
 * Drives CommonWebView through Robolectric's ShadowWebView to check how it passes page events, URL
 * overrides, downloads and file-chooser photos to its listener and to Android services. setUp
 * wraps a fresh Activity, takes the shadow of the underlying platform WebView, and installs a
 * listener that records each callback as a string in events. The claim field decides what
 * shouldOverrideUrl and shouldStartDownload return. Tests either run the shadow's load callbacks
 * or call the installed WebViewClient, WebChromeClient and DownloadListener directly, then compare
 * the recorded events in order.
 */
package com.renvozo.webview.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.webview.listener.EmptyWebViewListener;
import com.tencent.smtt.sdk.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonWebViewTest {
    private Activity activity;
    private CommonWebView webView;
    /**
     * The shadow exposes the installed clients and records the last loaded URL and the last
     * evaluated script, which is where the assertions read the view's output.
     */
    private ShadowWebView page;
    /**
     * Compared through toString, so both the order and the exact wording of each entry matter.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * JUnit creates a new instance for each test, so claim starts false unless a test sets it.
     */
    private boolean claim;

    @Before
    public void setUp() {
        // Registers the Robolectric application with BaseApplication before the web view is built.
        BaseApplication.setApplication(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new CommonWebView(activity);
        // getView returns a platform WebView here, so Robolectric's shadow can be attached to it.
        page = shadowOf((android.webkit.WebView) webView.getView());
        webView.setCommonWebViewListener(new EmptyWebViewListener() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The listener is given the CommonWebView itself, not the inner platform view.
                assertSame(webView, view);
                events.add("start " + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                events.add("finish " + url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                events.add("error " + errorCode + " " + failingUrl);
            }

            @Override
            public boolean shouldOverrideUrl(CommonWebView view, Uri uri) {
                events.add("override " + uri);
                // claim lets a test choose whether the app takes the URL.
                return claim;
            }

            @Override
            public boolean shouldInterceptLoad(CommonWebView view, Uri uri) {
                events.add("intercept " + uri);
                // Always returns false, so only the logged entry shows whether a URL reached this
                // hook.
                return false;
            }

            @Override
            public boolean shouldStartDownload(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                events.add("download " + url + " " + mimeType);
                return claim;
            }
        });
    }

    @Test
    public void loadsPageAndReportsStartProgressAndFinish() {
        final List<Integer> progress = new ArrayList<>();
        webView.setWebChromeClient(new CommonWebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progress.add(newProgress);
            }
        });
        // Makes the next loadUrl fire start, progress and finish callbacks as a real page load
        // would.
        page.performSuccessfulPageLoadClientCallbacks();
        webView.loadUrl("https://pages.test/index.html");
        // The JS bridge that the finished page gets is a script, not another page.
        page.performNoPageLoadClientCallbacks();
        // Runs work posted to the main looper so that every callback has fired before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // Only one start and one finish are logged, so the bridge script loaded after finish did
        // not count as a second page.
        assertEquals("[start https://pages.test/index.html, finish https://pages.test/index.html]", events.toString());
        // The last progress value reported is 100.
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
        // The bridge is injected through loadUrl as a javascript: URL, and it is the last thing
        // loaded.
        assertTrue(page.getLastLoadedUrl().startsWith("javascript:!function"));
    }

    @Test
    public void resumeAfterTheFirstReachesThePage() {
        // The first onResume evaluates nothing; only a later one sends the _onResume_ event to the
        // page.
        webView.onResume();
        assertNull(page.getLastEvaluatedJavascript());
        webView.onResume();
        assertEquals("MTJs.dispatchEvent('_onResume_');", page.getLastEvaluatedJavascript());
    }

    @Test
    public void failedLoadIsReportedWithoutFinishAndBlocksBack() {
        // Two history entries and canGoBack set to true on the shadow make going back possible,
        // unless CommonWebView blocks it.
        page.pushEntryToHistory("https://pages.test/first.html");
        page.pushEntryToHistory("https://pages.test/second.html");
        page.setCanGoBack(true);
        // The view argument is null because the test calls the client directly.
        page.getWebViewClient().onPageStarted(null, "https://pages.test/second.html", null);
        // The legacy overload and the request-based overload both report the same main-frame
        // failure, yet the events below hold a single error entry.
        page.getWebViewClient().onReceivedError(null, -2, "no host", "https://pages.test/second.html");
        page.getWebViewClient().onReceivedError(null, new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse("https://pages.test/second.html");
            }

            // Marks the request as main-frame, as a failed page load would be.
            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public java.util.Map<String, String> getRequestHeaders() {
                return null;
            }
        }, new WebResourceError() {
            public int getErrorCode() {
                return -2;
            }

            public CharSequence getDescription() {
                return "no host";
            }
        });
        // A finish for a page that already failed is not passed on to the listener.
        page.getWebViewClient().onPageFinished(null, "https://pages.test/second.html");

        assertEquals("[start https://pages.test/second.html, error -2 https://pages.test/second.html]", events.toString());
        // False even though the shadow allows going back, so the failed load is what blocks it.
        assertFalse(webView.canGoBack());
    }

    @Test
    public void claimedUrlIsNotLoadedAndWebLinksAreLeftToThePage() {
        claim = true;
        // Returns true once the listener claims the URL, which stops the view from loading it.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(null, "appscheme://camera?filter=3"));
        assertEquals("[override appscheme://camera?filter=3]", events.toString());
        // No URL was loaded after the claim.
        assertNull(page.getLastLoadedUrl());

        // An https link returns false, and the event count stays at 1, so shouldOverrideUrl is not
        // asked about it.
        assertFalse(page.getWebViewClient().shouldOverrideUrlLoading(null, "https://pages.test/next.html"));
        assertEquals(1, events.size());
    }

    @Test
    public void downloadGoesToTheListenerThenToTheDownloadManager() {
        DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        // The shadow counts the requests enqueued with the download manager.
        ShadowDownloadManager downloads = shadowOf(manager);

        claim = true;
        // Claimed by the listener, so nothing is enqueued.
        page.getDownloadListener().onDownloadStart("https://files.test/a.zip", "ua", "", "application/zip", 10);
        assertEquals(0, downloads.getRequestCount());

        claim = false;
        // Not claimed, so the view enqueues this one itself.
        page.getDownloadListener().onDownloadStart("https://files.test/b.zip", "ua", "", "application/zip", 10);
        assertEquals("[download https://files.test/a.zip application/zip, download https://files.test/b.zip application/zip]", events.toString());
        assertEquals(1, downloads.getRequestCount());
        // The single enqueued request is for b.zip, not the claimed a.zip.
        assertEquals("https://files.test/b.zip", shadowOf(downloads.getRequest(0)).getUri().toString());
    }

    @Test
    public void photoTakenForAFileInputReachesThePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants the camera permission so the chooser can offer a capture intent.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The host has no media provider, which turns a file URI for the camera into a content URI below target 30.
        app.getApplicationInfo().targetSdkVersion = 30;
        // Registers a camera activity for ACTION_IMAGE_CAPTURE so that intent resolves on the
        // shadow package manager.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.camera.test";
        camera.activityInfo.name = "com.camera.test.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        List<Uri> picked = new ArrayList<>();
        // The callback collects the chosen URIs into picked; the view and the chooser params are
        // null.
        page.getWebChromeClient().onShowFileChooser(null, uris -> picked.addAll(Arrays.asList(uris)), null);

        // A chooser is started for a result, and its first initial intent is the camera capture.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent capture = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        // EXTRA_OUTPUT holds the file the camera is meant to write.
        File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // Creates the file at that path, as a camera app would.
        new FileOutputStream(photo).close();
        // The result carries no data, so the URI given to the page can only come from the
        // EXTRA_OUTPUT file.
        webView.handleActivityResult(694, Activity.RESULT_OK, null);
        // Exactly one file: URI, pointing at the photo.
        assertEquals("[" + Uri.fromFile(photo) + "]", picked.toString());
        // The photo file is kept after being handed to the page.
        assertTrue(photo.exists());
    }
}
