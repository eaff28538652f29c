/*
 * Turns a URL into a DownloadManager request saved in a public external folder. The request has a
 * notification that stays after completion. A toast shows on start or on failure. The three public
 * methods differ only in folder, MIME type and start text.
 */
package com.renvozo.webview.download;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.webview.WebViewResources;
import com.renvozo.webview.utils.LogUtils;

/**
 * Downloads from the web view through the system DownloadManager, with a notice when done.
 */
public class DownloadUtils {
    private static final String TAG = "DownloadUtils";

    /**
     * Saves a picture into the album's Pictures folder.
     */
    public static void downloadImage(String url) {
        download(url, Environment.DIRECTORY_PICTURES, null, WebViewResources.StringResIds.meitu_webview_saving);
    }

    public static void downloadFile(String url) {
        download(url, Environment.DIRECTORY_DOWNLOADS, null, WebViewResources.StringResIds.meitu_webview_start_download);
    }

    public static void downloadApk(String url) {
        // The APK MIME type is passed both to guessFileName and, through the non-null check below,
        // to the request.
        download(url, Environment.DIRECTORY_DOWNLOADS, "application/vnd.android.package-archive",
                WebViewResources.StringResIds.meitu_webview_start_download);
    }

    private static void download(String url, String folder, String mimeType, int startText) {
        Context context = BaseApplication.getApplication();
        try {
            // With a null content disposition, the name comes from the URL, helped by the MIME
            // type when one is given.
            String name = URLUtil.guessFileName(url, null, mimeType);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                    .setDestinationInExternalPublicDir(folder, name)
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            if (mimeType != null) {
                request.setMimeType(mimeType);
            }
            ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
            Toast.makeText(context, startText, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            LogUtils.logError(TAG, "download failed: " + url + " " + e);
            Toast.makeText(context, WebViewResources.StringResIds.meitu_webview_download_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
