/*
 * Exercises WebActivity in several ways: loading, back navigation, the home button, links the page
 * hands to the app, and two script commands. The commands are page sharing and picking an album
 * picture. Most tests enter through openWeb, which opens the screen from an ad the way the ad
 * layer does. page() reaches the framework WebView inside the wrapper view so Robolectric's
 * ShadowWebView can be used. Script commands go in through ScriptCommandsTest.command, and their
 * answers are read from the URL the page last loaded.
 */
package com.renvozo.beautyplusme.web;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.renvozo.beautyplusme.AppStartTest;
import com.renvozo.beautyplusme.advertisiting.AdJumpHelper;
import com.renvozo.beautyplusme.album.AlbumActivity;
import com.renvozo.beautyplusme.camera.activity.FilterCameraActivity;
import com.renvozo.beautyplusme.home.activity.HomeActivity;
import com.renvozo.http.client.LocalServer;
import com.renvozo.hwbusinesskit.core.bean.AdData;
import com.renvozo.plusme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;

import static com.renvozo.beautyplusme.album.AlbumActivityTest.waitFor;
import static com.renvozo.webview.mtscript.ScriptCommandsTest.command;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    /**
     * The address is loopback on port 18090, which the notification tests also use for their
     * pages.
     */
    private static final String PAGE = "http://127.0.0.1:18090/event.html";

    /** Home opens an ad whose action is the web screen, as the ad layer does on a click. */
    private static WebActivity openWeb(HomeActivity home) throws Exception {
        AdData ad = new AdData();
        ad.setUrl(PAGE);
        // Ad action "1" makes openAd start the web screen; openAd returns true when it handled the
        // ad.
        ad.setAction("1");
        shadowOf(home).clearNextStartedActivities();
        assertTrue(AdJumpHelper.openAd(home, ad, WebConstants.REQUEST_CODE_WEB));
        return AppStartTest.next(home, WebActivity.class);
    }

    private static ShadowWebView page(WebActivity web) {
        // The wrapper WebView exposes the framework WebView through getView(), and only that view
        // has a shadow.
        return shadowOf((WebView) ((com.tencent.smtt.sdk.WebView) web.findViewById(R.id.advert_web)).getView());
    }

    /** The screen a link on the page opens, with its extras. */
    private static Intent follow(HomeActivity home, String link) throws Exception {
        // Each link gets a freshly opened screen, so the started activity read below comes only
        // from this link.
        WebActivity web = openWeb(home);
        // A true result means the screen handled the link itself and did not load it in the page.
        assertTrue(page(web).getWebViewClient().shouldOverrideUrlLoading(null, link));
        return shadowOf(web).getNextStartedActivity();
    }

    private static void back(WebActivity web) {
        // A full down and up pair is sent so that handlers keyed to either event run.
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void loadsThePageAndBackWalksItsHistory() throws Exception {
        WebActivity web = openWeb(AppStartTest.home());
        ShadowWebView page = page(web);
        assertEquals(PAGE, page.getLastLoadedUrl());
        page.pushEntryToHistory(PAGE);
        page.pushEntryToHistory(PAGE + "#next");
        back(web);
        // With two history entries, one back goes back in the page and does not close the screen.
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(web.isFinishing());
        back(web); // the first page: back leaves the screen
        // The goBack count stays at 1, which shows the second back closed the screen without
        // touching the page history.
        assertEquals(1, page.getGoBackInvocations());
        assertTrue(web.isFinishing());
    }

    @Test
    public void homeButtonOpensHomeOnlyWhenALinkOpenedThePage() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("beautyplusme://webview?url=" + PAGE));
        WebActivity linked = AppStartTest.start(link.setClass(RuntimeEnvironment.getApplication(), WebActivity.class));
        linked.findViewById(R.id.ibtn_go_home).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(linked).getNextStartedActivity().getComponent().getClassName());
        WebActivity fromAd = openWeb(AppStartTest.home());
        fromAd.findViewById(R.id.ibtn_go_home).performClick();
        // When the page came from an ad, the home button only closes the screen and starts
        // nothing.
        assertEquals(null, shadowOf(fromAd).getNextStartedActivity());
        assertTrue(linked.isFinishing() && fromAd.isFinishing());
    }

    @Test
    public void appLinksOpenCameraAndAlbumAndMarketLinksGoOut() throws Exception {
        HomeActivity home = AppStartTest.home();
        Intent camera = follow(home, "beautyplusme://zipai?text=hi");
        assertEquals(FilterCameraActivity.class.getName(), camera.getComponent().getClassName());
        // The zipai link's text parameter reaches the camera inside a WebEntity.
        assertEquals("hi", ((WebEntity) camera.getSerializableExtra("KEY_WEB_ENTITY")).getText());
        Intent filter = follow(home, "beautyplusme://filterzipai?item=3");
        assertEquals(FilterCameraActivity.class.getName(), filter.getComponent().getClassName());
        // For filterzipai, the whole link is passed on as a string and is not parsed into parts.
        assertEquals("beautyplusme://filterzipai?item=3", filter.getStringExtra("KEY_WEB_FILTER"));
        Intent album = follow(home, "beautyplusme://meiyan");
        assertEquals(AlbumActivity.class.getName() + " 1", album.getComponent().getClassName() + " " + album.getIntExtra("extra_from", 0));
        Intent market = follow(home, "market://details?id=com.renvozo.plusme");
        // Market links leave the app as a plain ACTION_VIEW intent carrying the same URI.
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.renvozo.plusme", market.getAction() + " " + market.getDataString());
    }

    @Test
    public void pageShareSendsTheDownloadedImageToThePickedApp() throws Exception {
        LocalServer server = new LocalServer();
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // A package named like Facebook's app is installed on the shadow so the Facebook share
        // button has a target.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facebook);
        WebActivity web = openWeb(AppStartTest.home());
        shadowOf(web).clearNextStartedActivities();
        // an image the server answers 404 for is not shared
        command(page(web), "sharePageInfo", 6, "{\"title\":\"T\",\"image\":\"" + server.url("/missing") + "\"}");
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.iv_share_facebook).performClick();
        waitFor(() -> !web.loadingDialog.isShowing());
        // When the image download fails, the share intent is never started and a download-failed
        // toast is shown instead.
        assertNull(shadowOf(web).getNextStartedActivity());
        assertEquals(web.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
        SystemClock.sleep(1000);

        command(page(web), "sharePageInfo", 7, "{\"title\":\"T\",\"image\":\"" + server.url("/file") + "\"}");
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.iv_share_facebook).performClick();
        // The loading dialog is up while the image downloads, and the wait ends only when it
        // closes.
        assertTrue(web.loadingDialog.isShowing());
        waitFor(() -> !web.loadingDialog.isShowing());
        // The server stops before the shared stream is read, so the bytes must come from a local
        // copy of the image.
        server.stop();
        Intent sent = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND + " com.facebook.katana", sent.getAction() + " " + sent.getPackage());
        InputStream image = web.getContentResolver().openInputStream((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM));
        byte[] read = new byte[LocalServer.FILE.length];
        // A single read must return the whole file, and the bytes must match the ones the server
        // served.
        assertEquals(read.length, image.read(read));
        image.close();
        assertArrayEquals(LocalServer.FILE, read);
    }

    @Test
    public void albumPictureReachesThePageAfterOpenAlbum() throws Exception {
        WebActivity web = openWeb(AppStartTest.home());
        command(page(web), "openAlbum", 6, "{}");
        Intent pick = shadowOf(web).getNextStartedActivityForResult().intent;
        File picture = new File(web.getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(picture);
        // An 8×6 PNG is written to the cache dir and returned as the picked picture's Uri.
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(web).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The page's answer arrives as a script URL that names handler 6, the id the openAlbum
        // command was sent with.
        waitFor(() -> String.valueOf(page(web).getLastLoadedUrl()).contains("handler: 6"));
        // The two replaceFirst calls cut away everything up to {"img":" and the trailing "}}); so
        // only the base64 payload remains.
        String data = page(web).getLastLoadedUrl().replaceFirst(".*\\{\"img\":\"", "").replaceFirst("\"}}\\);$", "");
        // The decoded payload equals the file's bytes exactly, so the picture reaches the page as
        // the stored PNG and is not re-encoded.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Base64.decode(data, Base64.DEFAULT));
    }
}
