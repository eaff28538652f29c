/*
 * Decodes a Base64 image string, optionally behind a data-URI prefix, on its own named thread and
 * saves it to a new album file as a JPEG. Empty input returns at once, and any decode or save
 * failure is only logged.
 */
package com.renvozo.webview.mtscript;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.renvozo.library.util.bitmap.BitmapUtil2;
import com.renvozo.webview.utils.FileUtils;
import com.renvozo.webview.utils.LogUtils;

/**
 * A page's MTJs.saveToClient(base64): the picture is saved to the album as a JPEG.
 */
public class MTCommandSaveToClient {

    public static void saveToClient(final String base64) {
        if (TextUtils.isEmpty(base64)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Drops everything through the first comma, e.g. data:image/png;base64,AAAA
                    // keeps AAAA; with no comma indexOf gives -1, so the whole string is kept.
                    String data = base64.substring(base64.indexOf(',') + 1);
                    byte[] decoded = Base64.decode(data, Base64.DEFAULT);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
                    // Bytes that do not decode to a picture leave a null or invalid bitmap, and
                    // nothing is written.
                    if (BitmapUtil2.isBitmapValid(bitmap)) {
                        String path = FileUtils.createImageFilePath();
                        BitmapUtil2.saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG);
                        LogUtils.logDebug(path);
                    }
                } catch (Exception e) {
                    LogUtils.logError("MTScript", "saveToClient failed: " + e);
                }
            }
        }, "CommonWebView-MTCommandSaveToClient").start();
    }
}
