/*
 * Chrome client for CommonWebView that serves page file pickers, full-screen custom views and
 * prompt-based messages. A file request stores the page's callback, then startFileChooser launches
 * a system chooser for images. When the camera may be used, it adds camera apps that write to a
 * fresh image path. onActivityResult, which the host must forward, delivers the picked or captured
 * URI to the stored callback and clears it. That method also routes camera and album results to
 * their script commands. onJsPrompt consumes executor results and two fixed command messages, and
 * setWebView must be called before any of this runs.
 */
package com.renvozo.webview.core;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.os.Process;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.renvozo.webview.WebViewResources;
import com.renvozo.webview.mtscript.MTCommandOpenAlbumScript;
import com.renvozo.webview.mtscript.MTCommandOpenCameraScript;
import com.renvozo.webview.mtscript.MTCommandSaveToClient;
import com.renvozo.webview.mtscript.MTCommandSharePhotoScript;
import com.renvozo.webview.utils.FileUtils;
import com.renvozo.webview.utils.LogUtils;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CommonWebChromeClient extends WebChromeClient {

    private static final String TAG = "CommonWebChromeClient";

    /**
     * Video or other view shown in place of the WebView while full screen; non-null means one is
     * showing.
     */
    private View customView;
    private IX5WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Pending single-URI callback, used with REQUEST_CODE_FILE_CHOOSER and answered once in
     * onActivityResult.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending URI-array callback from onShowFileChooser, used with
     * REQUEST_CODE_FILE_CHOOSER_LOLLIPOP.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;

    private static final int REQUEST_CODE_FILE_CHOOSER = 693;
    private static final int REQUEST_CODE_FILE_CHOOSER_LOLLIPOP = 694;
    /**
     * File a camera app was told to write to; used as the result when the chooser returns no data
     * URI.
     */
    private String cameraImagePath;

    private CommonWebView webView;

    /**
     * Returns true below Android M or when the manifest does not request CAMERA; otherwise it
     * returns whether CAMERA is granted to this process. Any failure reading package info yields
     * false, which leaves camera options out of the chooser.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean hasCameraPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            boolean declared = false;
            String[] requestedPermissions = info.requestedPermissions;
            if (requestedPermissions != null) {
                for (String permission : requestedPermissions) {
                    if (Manifest.permission.CAMERA.equals(permission)) {
                        declared = true;
                        break;
                    }
                }
            }
            // Only a declared camera permission needs to be granted at runtime
            return !declared ? true : context.checkPermission(Manifest.permission.CAMERA, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
        } catch (Throwable e) {
            ThrowableExtension.printStackTrace(e);
            return false;
        }
    }

    public CommonWebView getWebView() {
        return webView;
    }

    /**
     * Opens the chooser for the given request code, whose result comes back through
     * onActivityResult. A non-Activity context cannot start it, so the request is cancelled at
     * once and the pending callback gets an empty result instead of waiting forever.
     */
    protected void startFileChooser(int requestCode) {
        boolean hasDeclaredCameraPermission;
        Context context = webView.getContext();
        if (context instanceof Activity) {
            List<Intent> cameraIntentList = null;
            hasDeclaredCameraPermission = hasCameraPermission(context);
            if (hasDeclaredCameraPermission) {
                cameraIntentList = new ArrayList<>();
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                List<ResolveInfo> cameras = context.getPackageManager().queryIntentActivities(cameraIntent, 0);
                // One image path is shared by every camera intent, so any camera app the user
                // picks writes to the same file.
                if (cameras != null && cameras.size() > 0) {
                    cameraImagePath = FileUtils.createImagePath();
                    for (ResolveInfo resolveInfo : cameras) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        Intent intent = new Intent(cameraIntent);
                        // "output" is the MediaStore extra that tells the camera app where to save
                        // the full-size image.
                        intent.putExtra("output", Uri.fromFile(new File(cameraImagePath)));
                        intent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
                        intent.setPackage(packageName);
                        cameraIntentList.add(intent);
                    }
                }
            }
            Intent mediaIntent = new Intent(Intent.ACTION_GET_CONTENT);
            mediaIntent.addCategory(Intent.CATEGORY_OPENABLE);
            mediaIntent.setType("image/*");
            Intent chooser = Intent.createChooser(mediaIntent, context.getString(WebViewResources.StringResIds.meitu_webview_choose_file));
            if (cameraIntentList != null && cameraIntentList.size() > 0) {
                // Camera intents are added as initial intents, so they appear in the chooser next
                // to the gallery pickers.
                chooser.putExtra("android.intent.extra.INITIAL_INTENTS", cameraIntentList.toArray(new Parcelable[0]));
            }
            ((Activity) context).startActivityForResult(chooser, requestCode);
        } else {
            onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
        }
    }

    /**
     * Dispatches by request code. The two file-chooser codes answer and clear their own callback,
     * and a RESULT_OK with no data URI falls back to the camera file if it exists. The single-URI
     * callback gets null and the array callback gets an empty array when nothing was chosen or the
     * user cancelled. The camera code reports only on RESULT_OK, and the album code also needs a
     * non-null intent.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_CODE_FILE_CHOOSER) {
            if (uploadMessage != null) {
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = intent == null ? null : intent.getData();
                    if (uri == null && cameraImagePath != null) {
                        File cameraFile = new File(cameraImagePath);
                        if (cameraFile.exists()) {
                            uri = Uri.fromFile(cameraFile);
                        }
                    }
                    uploadMessage.onReceiveValue(uri);
                } else {
                    uploadMessage.onReceiveValue(null);
                }
                // Clearing here makes a repeated or late result for this code do nothing.
                uploadMessage = null;
                cameraImagePath = null;
            }
        } else if (requestCode == REQUEST_CODE_FILE_CHOOSER_LOLLIPOP) {
            if (uploadMessageAboveL != null) {
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = intent == null ? null : intent.getData();
                    if (uri == null && cameraImagePath != null) {
                        File cameraFile = new File(cameraImagePath);
                        if (cameraFile.exists()) {
                            uri = Uri.fromFile(cameraFile);
                        }
                    }
                    if (uri != null) {
                        uploadMessageAboveL.onReceiveValue(new Uri[]{uri});
                    } else {
                        uploadMessageAboveL.onReceiveValue(new Uri[0]);
                    }
                } else {
                    uploadMessageAboveL.onReceiveValue(new Uri[0]);
                }
                uploadMessageAboveL = null;
                cameraImagePath = null;
            }
        } else if (requestCode == MTCommandOpenCameraScript.REQUEST_CODE_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                MTCommandOpenCameraScript.fetchResult(getWebView(), null);
            }
        } else if (requestCode == MTCommandOpenAlbumScript.REQUEST_CODE_ALBUM
                && resultCode == Activity.RESULT_OK && intent != null) {
            MTCommandOpenAlbumScript.fetchResult(getWebView(), intent.getData());
        }
    }

    public void setWebView(CommonWebView webView) {
        this.webView = webView;
    }

    /**
     * Stores the callback before starting the chooser, because the non-Activity path answers it
     * synchronously.
     */
    public void chooseFile(ValueCallback<Uri> uploadMessage) {
        this.uploadMessage = uploadMessage;
        startFileChooser(REQUEST_CODE_FILE_CHOOSER);
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        chooseFile(valueCallback);
    }

    public void chooseFile(ValueCallback<Uri> valueCallback, String acceptType) {
        chooseFile(valueCallback);
    }

    protected void notifyFullScreen(boolean isFullScreen) {
        LogUtils.info(TAG, "onWebViewRequestFullScreen " + isFullScreen);
    }

    /**
     * A second request while a view is already showing is refused by calling its hidden callback
     * right away. Otherwise the WebView is hidden and the custom view is added to the WebView's
     * parent, which must be a ViewGroup.
     */
    @Override
    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        this.webView.setVisibility(View.GONE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        notifyFullScreen(true);
        ViewGroup container = (ViewGroup) (this.webView.getParent());
        container.addView(view);
        customView = view;
        customViewCallback = callback;
        container.setVisibility(View.VISIBLE);
    }

    /**
     * Undoes onShowCustomView in reverse: removes the view, tells the page it was hidden, then
     * shows the WebView again; does nothing if no view is showing.
     */
    @Override
    public void onHideCustomView() {
        if (customView != null) {
            customView.setVisibility(View.GONE);
            notifyFullScreen(false);
            ViewGroup viewGroup = (ViewGroup) this.webView.getParent();
            viewGroup.removeView(customView);
            customView = null;
            if (customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
                customViewCallback = null;
            }
            this.webView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cancelling the prompt result after handling keeps any prompt dialog from showing; unmatched
     * messages go to the default handling.
     */
    @Override
    public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult jsPromptResult) {
        if (CommonJsExecutor.getInstance().handlePrompt(message, defaultValue)) {
            jsPromptResult.cancel();
        } else if ("MTJs:saveToClient".equals(message)) {
            MTCommandSaveToClient.saveToClient(defaultValue);
            jsPromptResult.cancel();
        } else if ("MTJs:saveShareImage".equals(message)) {
            MTCommandSharePhotoScript.saveShareImage(defaultValue);
            jsPromptResult.cancel();
        } else {
            return super.onJsPrompt(webView, url, message, defaultValue, jsPromptResult);
        }
        return true;
    }

    /**
     * Returning true tells the WebView this client will answer filePathCallback, which happens
     * later in onActivityResult.
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        uploadMessageAboveL = filePathCallback;
        startFileChooser(REQUEST_CODE_FILE_CHOOSER_LOLLIPOP);
        return true;
    }
}
