/*
 * Handles the "sharePhoto" command. Most types share the given image url through the host dialog
 * and optionally copy it to the album. For type 2, handleShare records itself in the static
 * pendingInstance and asks the page to call window.postImageData(). The image then arrives as
 * base64 through the static saveShareImage, which decodes it, saves a JPEG and shares it with type
 * 3. saveLock runs one decode-and-save at a time, and the pendingInstance checks make sure a
 * result reaches only the request that is still waiting.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.renvozo.library.util.bitmap.BitmapUtil2;
import com.renvozo.library.util.io.FileUtil;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.download.DownloadUtils;
import com.renvozo.webview.listener.WebViewScriptListener;
import com.renvozo.webview.utils.FileUtils;
import com.renvozo.webview.utils.LogUtils;
import com.renvozo.webview.utils.UnProguard;

import java.io.File;
import java.io.IOException;

public class MTCommandSharePhotoScript extends ScriptHandler {
    public static final String SHARE_PHOTO_COMMAND = "sharePhoto";
    public static final int TYPE_DOWNLOAD = 1;
    public static final int TYPE_SAVE_AND_SHARE = 3;
    public static final String SAVE_SHARE_IMAGE_MESSAGE = "MTJs:saveShareImage";
    private static final int TYPE_POST_IMAGE_DATA = 2;
    private static final int ERROR_CODE_FAILED = 110;
    /**
     * The one request waiting for base64 data. A newer type 2 request or clearPending replaces it,
     * and an earlier result then arriving is neither shared nor reported as failed.
     */
    private static MTCommandSharePhotoScript pendingInstance;
    private static final Object saveLock = new Object();
    private String shareTitle;
    private boolean shouldSaveAlbum;
    private boolean awaitingImageData = false;

    public MTCommandSharePhotoScript() {
        super(null, null, null);
    }

    public MTCommandSharePhotoScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }

    /**
     * pendingInstance is read before the thread starts, so the data is tied to the request that
     * was waiting when it arrived.
     */
    public static void saveShareImage(final String base64) {
        // Empty data only clears the pending request, and no reply script is sent to the page.
        if (!TextUtils.isEmpty(base64)) {
            final MTCommandSharePhotoScript instance = pendingInstance;
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (saveLock) {
                        boolean shared = false;
                        try {
                            byte[] decoded = Base64.decode(base64, Base64.NO_WRAP);
                            Bitmap bitmap = BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
                            // A failed decode leaves shared false, so the finally block reports a
                            // failure.
                            if (BitmapUtil2.isBitmapValid(bitmap)) {
                                String path = FileUtils.createShareFilePath();
                                //保存bitmap的方法
                                BitmapUtil2.saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG);

                                LogUtils.logDebug(path);
                                // Checked again under the lock, because clearPending or a newer
                                // request may have replaced the instance while this thread waited.
                                if (instance != null && pendingInstance == instance) {
                                    instance.shareImage(path, TYPE_SAVE_AND_SHARE);
                                    shared = true;
                                }
                            }
                        } catch (Exception e) {
                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                        } finally {
                            // 分享后清除
                            if (pendingInstance == instance) {
                                if (!shared && instance != null) {
                                    instance.onShareFailed();
                                }
                                pendingInstance = null;
                            }
                        }
                    }
                }
            }, "CommonWebView-MTCommandSharePhotoScript-saveShareImage");
            thread.start();
        } else {
            // 未分享
            pendingInstance = null;
        }
    }

    /**
     * Runs on the UI thread; the dialog replies follow the same cancel, result and dismiss scheme
     * as the page-info share.
     */
    private void shareImage(final String url, final int type) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    // The loading state is turned off only if handleShare turned it on for a type
                    // 2 request.
                    if (awaitingImageData) {
                        callback.onLoadingStateChanged(getActivity(), false);
                    }
                    LogUtils.logDebug("MTScript", "onWebViewSharePhoto [title]" + shareTitle + " [img]" +
                            url + " [type]" + type);
                    callback.showDialogWithCallback(getActivity(), shareTitle, url, type,
                            new WebViewScriptListener.ScriptCallback() {
                                @Override
                                public void onCancel() {
                                    evaluateScript(getHandlerScript());
                                }

                                @Override
                                public void onResult(String result) {
                                    evaluateScript(JavaScriptFactory.getDataScript(getHandlerId(),
                                            "{type:'" + result + "'}"));
                                }

                                @Override
                                public void onDismiss() {
                                    evaluateScript(JavaScriptFactory.getCodeScript(getHandlerId(), ERROR_CODE_FAILED));
                                }
                            });
                }
                // The album copy runs after the dialog is requested, and even when there is no
                // callback.
                if (shouldSaveAlbum) {
                    saveImageAlbum(url, type);
                }
            }
        });
    }

    private void onShareFailed() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (callback != null && awaitingImageData) {
                    callback.onLoadingStateChanged(getActivity(), false);
                }
                evaluateScript(JavaScriptFactory.getCodeScript(getHandlerId(), ERROR_CODE_FAILED));
            }
        });
    }

    /**
     * Drops the waiting request without replying to the page.
     */
    public static void clearPending() {
        pendingInstance = null;
    }

    @Override
    public boolean isValid() {
        respond(new ModelCallback<Model>(Model.class) {
            @Override
            public void onModelParsed(Model model) {
                handleShare(model);
            }
        });
        return true;
    }

    protected void handleShare(Model model) {
        shareTitle = model.title;
        shouldSaveAlbum = model.saveAlbum;
        // Reset on every request because these are instance fields read later by shareImage and
        // onShareFailed.
        awaitingImageData = false;

        String image = model.image;
        int type = model.type;

        if (type == TYPE_POST_IMAGE_DATA) {
            if (callback != null) {
                awaitingImageData = true;
                callback.onLoadingStateChanged(getActivity(), true);
            }
            pendingInstance = this;
            // pendingInstance is set before the page is asked, so data posted back right away is
            // matched to this request.
            evaluateScript("javascript:window.postImageData()");
        } else {
            shareImage(image, type);
        }
    }

    /**
     * Type 1 downloads the url. Other types copy the file only when isInShareFolder accepts it, so
     * a remote url is skipped without an error.
     */
    protected void saveImageAlbum(final String url, final int type) {
        LogUtils.logDebug("MTScript", "saveImageAlbum type:" + type);
        if (type == TYPE_DOWNLOAD) {
            DownloadUtils.downloadImage(url);
        } else {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!isInShareFolder(url)) {
                            return;
                        }
                        String filePath = FileUtils.createImageFilePath();
                        FileUtil.copyFile(url, filePath);
                        LogUtils.logDebug(filePath);
                    } catch (Exception e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }
                }
            }, "CommonWebView-MTCommandSharePhotoScript-saveImageAlbum");
            thread.start();
        }
    }

    /**
     * The folder is the canonical parent of a fresh createShareFilePath result. Example: with
     * folder /s, the path /s/../x.jpg resolves to /x.jpg and is rejected. The trailing separator
     * keeps /s2/a.jpg from matching /s.
     */
    private static boolean isInShareFolder(String path) throws IOException {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File base = new File(FileUtils.createShareFilePath()).getCanonicalFile().getParentFile();
        if (base == null) {
            return false;
        }
        String basePath = base.getPath().endsWith(File.separator) ? base.getPath() : base.getPath() + File.separator;
        return new File(path).getCanonicalPath().startsWith(basePath);
    }

    @Override
    public boolean isAuthorized() {
        return true;
    }

    public static class Model implements UnProguard {
        public String image;
        public boolean saveAlbum;
        public String title;
        /**
         * 1 is download, 2 asks the page for base64 data, and 3 is used for images saved from that
         * data.
         */
        public int type;
    }
}
