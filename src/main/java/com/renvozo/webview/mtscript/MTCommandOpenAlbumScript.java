/*
 * Handles the openAlbum command in two halves joined by the static requestId. isValid records the
 * handler id and opens the system picker with REQUEST_CODE_ALBUM. fetchResult later takes that id,
 * copies a non-file picture into a new cache file on a pool thread, and loads the resulting script
 * into the page on the main thread. Only one pending request is remembered, and a newer one
 * replaces the id.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.FileUtils;
import com.renvozo.webview.utils.LogUtils;
import com.renvozo.webview.utils.UnProguard;
import com.tencent.smtt.sdk.WebView;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the page pick a picture from the album; the picture goes back to the page as Base64.
 */
public class MTCommandOpenAlbumScript extends ScriptHandler {
    public static final String OPEN_ALBUM_COMMAND = "openAlbum";
    public static final int REQUEST_CODE_ALBUM = 681;
    /**
     * Holds the handler id of the request awaiting a picture; it is "0" when none waits.
     */
    private static String requestId = "0";

    public MTCommandOpenAlbumScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }

    @Override
    public boolean isValid() {
        respond(new ModelCallback<Model>(Model.class) {
            @Override
            public void onModelParsed(Model model) {
                // Stored before the picker opens so fetchResult can address the answer; with no
                // Activity, no picker starts but the id stays set.
                requestId = getHandlerId();
                Activity activity = getActivity();
                if (activity != null) {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    activity.startActivityForResult(intent, REQUEST_CODE_ALBUM);
                }
            }
        });
        // True once the response is set up, whether or not a picker opened.
        return true;
    }

    /**
     * The picked picture is copied to a file of its own, then posted to the page.
     */
    public static void fetchResult(final WebView webView, final Uri data) {
        final String handler = requestId;
        // Reset at once, so a second result for the same request goes out with handler "0".
        requestId = "0";
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    String path = data.getPath();
                    // A file: URI is read in place. Any other scheme, such as content:, is first
                    // copied through the content resolver into a new camera-cache path.
                    if (!"file".equals(data.getScheme())) {
                        path = FileUtils.createImagePath();
                        try (InputStream in = webView.getContext().getContentResolver().openInputStream(data);
                             OutputStream out = new FileOutputStream(path)) {
                            byte[] buffer = new byte[8192];
                            int n;
                            // Stops when read returns -1 at the end of the stream.
                            while ((n = in.read(buffer)) > 0) {
                                out.write(buffer, 0, n);
                            }
                        }
                    }
                    return JavaScriptFactory.getImageDataScript(handler, path);
                } catch (Exception e) {
                    LogUtils.logError("MTScript", "album picture not read: " + e);
                    // Any failure, including a stream that cannot be opened, answers the page with
                    // code 110 instead of image data.
                    return JavaScriptFactory.getCodeScript(handler, 110);
                }
            }

            @Override
            protected void onPostExecute(String script) {
                // onPostExecute runs on the main thread, where the web view is used.
                webView.loadUrl(script);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean isAuthorized() {
        return true;
    }

    public static class Model implements UnProguard {
    }
}
