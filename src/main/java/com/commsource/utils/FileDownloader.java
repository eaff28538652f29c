/*
 * Enqueues a download with the system DownloadManager. When a receiver is given, download
 * registers it on the application context for the download-complete broadcast. The nested receiver
 * compares the broadcast's id with the id stored into it, asks DownloadManager for the file's Uri,
 * unregisters itself and opens the package installer on that Uri.
 */
package com.commsource.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;

/**
 * Hands a download to the system DownloadManager, saving it as name in the Downloads folder.
 */
public class FileDownloader {

    /**
     * Starts the download. A receiver given here hears when it completes.
     */
    public static long download(Context context, String url, String name, BroadcastReceiver receiver) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The id returned here is what completion broadcasts carry; it is stored before
        // registration so the receiver can filter from its first broadcast.
        long id = manager.enqueue(request);
        if (receiver != null) {
            // Other receiver types get no id and hear every download's completion.
            if (receiver instanceof DownloadInStallBroadcastReceiver) {
                ((DownloadInStallBroadcastReceiver) receiver).downloadId = id;
            }
            // Registered on the application context, which is also where the install receiver
            // unregisters itself, so the pair must match.
            context.getApplicationContext().registerReceiver(receiver,
                    new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
        return id;
    }

    /**
     * Opens the installer for a downloaded package once its download completes.
     */
    public static class DownloadInStallBroadcastReceiver extends BroadcastReceiver {
        private long downloadId = -1;

        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // While the id is still -1 any completion is accepted; otherwise another download's
            // broadcast is ignored and the receiver stays registered for its own.
            if (downloadId != -1 && id != downloadId) {
                return;
            }
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = manager.getUriForDownloadedFile(id);
            // Unregistered before the Uri check, so the receiver acts at most once per
            // registration even when no file Uri is found.
            context.getApplicationContext().unregisterReceiver(this);
            if (uri != null) {
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(uri, "application/vnd.android.package-archive");
                // NEW_TASK lets a non-activity context start the installer; the read grant lets it
                // open a content Uri.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(install);
            }
        }
    }
}
