/*
 * Handles the "openCamera" command by starting the system camera with an output file, then later
 * sends the photo back to the page. openCamera stores the output path, the requested preview size
 * and the handler id in static fields. The static fetchResult reads those fields, so it must be
 * called after the capture. It builds the reply scripts on a pool thread, loads them on the main
 * thread and resets the fields. Because the state is static, only one capture can be pending, and
 * a new openCamera call overwrites the previous one.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.renvozo.library.util.io.StorageUtil;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.FileUtils;
import com.renvozo.webview.utils.LogUtils;
import com.renvozo.webview.utils.UnProguard;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.util.HashMap;

public class MTCommandOpenCameraScript extends ScriptHandler {
    public static final String OPEN_CAMERA_COMMAND = "openCamera";
    /**
     * Request code for startActivityForResult; the activity result for this capture carries this
     * value.
     */
    public static final int REQUEST_CODE_CAMERA = 680;
    /**
     * Kept until fetchResult, which uses it when no explicit path is given and then clears it.
     */
    private static String imagePath = null;
    private static int previewWidth = 0;
    private static int previewHeight = 0;
    /**
     * "0" is the value the field is reset to once a result has been delivered.
     */
    private static String requestId = "0";

    public MTCommandOpenCameraScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }

    @Override
    public boolean isValid() {
        respond(new ModelCallback<Model>(Model.class) {
            @Override
            public void onModelParsed(Model model) {
                openCamera(model);
            }
        });
        return true;
    }

    private void openCamera(Model model) {
        previewHeight = model.height;
        previewWidth = model.width;
        // Size and handler id are stored before the host check, so they are set even when the host
        // takes over the request.
        requestId = getHandlerId();
        if (callback != null) {
            // When isScriptAllowed returns true, this method returns here and no camera is
            // started.
            if (callback.isScriptAllowed(getActivity(), toJson(model.data))) {
                return;
            }
        }
        Activity activity = getActivity();
        if (activity != null) {
            // Both read and write access are required, because the camera writes the file and
            // fetchResult later reads it.
            if (StorageUtil.isExternalStorageReadable() && StorageUtil.isExternalStorageWritable()) {
                try {
                    imagePath = FileUtils.createImageFilePath();
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // EXTRA_OUTPUT makes the camera app write the full image to this file instead
                    // of returning a thumbnail in the result.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imagePath)));
                    activity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
                } catch (Exception e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            } else {
                LogUtils.logWarn("MTScript", "无法读写存储卡, 不能启动相机");
            }
        }
    }

    /**
     * A non-empty filePath takes priority; only an empty one falls back to the stored imagePath
     * and consumes it. Example: after a capture to /x.jpg, fetchResult(view, null) uses /x.jpg and
     * leaves imagePath null, so a second such call gets a null path.
     */
    public static void fetchResult(final WebView webView, final String filePath) {
        AsyncTask<Void, Void, String[]> task = new AsyncTask<Void, Void, String[]>() {
            @Override
            protected String[] doInBackground(Void... params) {
                String path = filePath;
                if (TextUtils.isEmpty(filePath)) {
                    path = imagePath;
                    imagePath = null;
                }
                return JavaScriptFactory.getCameraDataScripts(requestId, path, previewWidth, previewHeight);
            }

            @Override
            protected void onPostExecute(String[] uiScripts) {
                // Reset after the scripts are built, so a later fetch without a new capture sends
                // zero size and handler id "0".
                previewHeight = 0;
                previewWidth = 0;
                requestId = "0";

                if (webView != null) {
                    // getCameraDataScripts must return at least two scripts; they are loaded in
                    // this order.
                    webView.loadUrl(uiScripts[0]);
                    webView.loadUrl(uiScripts[1]);
                }
            }
        };
        // THREAD_POOL_EXECUTOR runs the task in parallel instead of queuing it behind other tasks
        // on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean isAuthorized() {
        return true;
    }

    public static class Model implements UnProguard {
        public HashMap data;
        public int height;
        public int width;
    }
}
