/*
 * Result screen shown after a picture is saved. It reads the saved path and save outcome from the
 * launching intent, shows the folder or a failure message, and loads a native ad. It offers
 * buttons to return home, open the camera or album, share to other apps, or upload the picture to
 * the flipped feed. The upload runs from the like button through an optional privacy-policy dialog
 * to a confirm dialog, then decodes the file, caches it, uploads it and shows a result dialog.
 * sendingLayout is shared state: while it is visible, back or any click only hides it. Each resume
 * logs page events and refreshes the flag for new flipped pictures.
 */
package com.renvozo.beautyplusme.common.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.commsource.utils.ClickUtil;
import com.commsource.utils.PreferencesStore;
import com.commsource.utils.ToastUtils;
import com.renvozo.beautyplusme.advertisiting.AdJumpHelper;
import com.renvozo.beautyplusme.advertisiting.AdStatistics;
import com.renvozo.beautyplusme.album.AlbumActivity;
import com.renvozo.beautyplusme.camera.activity.FilterCameraActivity;
import com.renvozo.beautyplusme.common.utils.PermissionUtils;
import com.renvozo.beautyplusme.common.widget.FlippedSendDialog;
import com.renvozo.beautyplusme.common.widget.FlippedSendListener;
import com.renvozo.beautyplusme.flipped.bean.FlippedGetPhotoBean;
import com.renvozo.beautyplusme.flipped.activity.FlippedCommentActivity;
import com.renvozo.beautyplusme.flipped.cache.FlippedDataHelper;
import com.renvozo.beautyplusme.flipped.cache.PolicyDialogHelper;
import com.renvozo.beautyplusme.flipped.listener.FlippedActionListener;
import com.renvozo.beautyplusme.home.activity.HomeActivity;
import com.renvozo.beautyplusme.settings.SettingsStore;
import com.renvozo.beautyplusme.share.DeviceIdUtils;
import com.renvozo.beautyplusme.share.ShareHelper;
import com.renvozo.beautyplusme.stats.FirebaseEventLogger;
import com.renvozo.hwbusinesskit.core.HWBusinessSDK;
import com.renvozo.hwbusinesskit.core.ad.NativeAd;
import com.renvozo.hwbusinesskit.core.bean.AdData;
import com.renvozo.hwbusinesskit.core.listener.OnAdListener;
import com.renvozo.hwbusinesskit.core.widget.NativeAdView;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.plusme.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ImageShareActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Display name and package for the hike button. The click handler passes the same values as
     * literals.
     */
    public static final String HIKE_APP_NAME = "hikemessenger";
    public static final String HIKE_PACKAGE = "com.bsb.hike";

    /**
     * Intent extra keys, read once by initData during onCreate.
     */
    public static final String EXTRA_SAVE_PIC_PATH = "EXTRA_SAVE_PIC_PATH";
    public static final String EXTRA_SHARE_PIC_FROM = "EXTRA_SHARE_PIC_FROM";
    public static final String EXTRA_NEED_SAVE_PIC = "EXTRA_NEED_SAVE_PIC";
    public static final String EXTRA_SAVE_PIC_SUCCESSFUL = "EXTRA_SAVE_PIC_SUCCESSFUL";
    public static final String EXTRA_NEED_SHARE_PIC = "EXTRA_NEED_SHARE_PIC";

    //保存图片以及分享图片的来源
    public static final int SHARE_FROM_CAMERA = 1;    // 保存和分享的照片是拍照得来的
    public static final int SHARE_FROM_FLIPPED = 2;   // 保存和分享的照片是flipped里面的图片

    /**
     * Set from EXTRA_SAVE_PIC_PATH and null when the extra is absent. A null or empty value means
     * no folder path is shown and the flipped upload does nothing.
     */
    private String savePicPath;             // 保存图片的真实路径
    private int sharePicFrom = SHARE_FROM_CAMERA;
    private boolean saveSuccessful;         // 保存图片是否成功
    /**
     * Example: an extra of true gives false here, which is the case where initViews shows the
     * folder.
     */
    private boolean needSavePic;            // 外部传入的“是否需要保存图片”取反
    private boolean needSharePic;

    private TextView saveToAlbumText;       // 保存图片文案
    private TextView savePathText;          // 显示图片保存路径

    private ImageView likeButton;

    /**
     * Created only when the policy must be shown first, and kept so onDestroy can close its
     * dialogs.
     */
    private PolicyDialogHelper flippedController;
    /**
     * Both dialogs are kept so onDestroy can dismiss them if they are still showing.
     */
    private FlippedSendDialog shareDialog;
    private FlippedSendDialog resultDialog;


    private PreferencesStore preferences;


    //加载广告
    private NativeAd nativeAd;
    private NativeAdView adView;

    /**
     * Upload progress overlay. onBackPressed and onClick read its visibility to tell whether an
     * upload is in progress.
     */
    private RelativeLayout sendingLayout;
    private TextView loadingText;

    private String getParentDirectory(@NonNull String filePath) {
        // Returns everything before the last slash. "/sdcard/DCIM/Camera/a.jpg" gives
        // "/sdcard/DCIM/Camera", "/a.jpg" gives an empty string, and a path with no slash is
        // returned unchanged.
        int lastIndex = filePath.lastIndexOf('/');
        if (lastIndex >= 0 && lastIndex < filePath.length()) {
            return filePath.substring(0, lastIndex);
        }
        return filePath;
    }

    private void showShareDialog() {
        // Confirm dialog for uploading the saved picture. It is built non-cancelable, and its
        // cancel button does nothing.
        FlippedSendDialog.FlippedSendDialogBuilder builder = new FlippedSendDialog
                .FlippedSendDialogBuilder(this);
        builder.setCancelable(false);
        builder.setSendText(R.string.save_share_positive);
        builder.setCancelText(R.string.save_share_negative);
        builder.setSubtitle(R.string.save_share_share_content);
        builder.setImageUrl(this.savePicPath);
        builder.setShowCancel(true);
        builder.setListener(new FlippedSendListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onSend() {

                // With a null or empty path, confirming does nothing. Otherwise the overlay is
                // shown before decoding, caching and the upload request begin.
                if(savePicPath != null && !TextUtils.isEmpty(savePicPath)) {
                    sendingLayout.setVisibility(View.VISIBLE);
                    FirebaseEventLogger.logEvent(BaseApplication.getApplication(),"flippedfilter_beautify_share",null);
                    try {
                        // The decoded bitmap is saved again to a cache file by FlippedDataHelper.
                        // That file, not the original, is uploaded with the cached device id.
                        Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(savePicPath));
                        File file = FlippedDataHelper.getInstance().saveBitmapToCache(bitmap);
                        FlippedDataHelper.getInstance().uploadAndShare(DeviceIdUtils.getDeviceIdCached(), file,
                                new FlippedDataHelper.UploadCallback() {
                                    @Override
                                    public void onFailure(IOException e) {
                                        Log.e("fli", "onConfirm: send failed");
                                        runOnUiThread(  new Runnable() {
                                            @Override
                                            public void run() {
                                                showSendResultDialog(false);
                                                sendingLayout.setVisibility(View.GONE);
                                            }
                                        });

                                    }

                                    @Override
                                    public void onSuccess(final String photoId, boolean success) {
                                        // Only a true success records that the user has shared and
                                        // stores the returned photo id. A false flag is handled
                                        // like a network failure.
                                        if (success) {
                                            Debug.log("fli", "onConfirm: send success ");
                                            runOnUiThread( new Runnable() {
                                                @Override
                                                public void run() {
                                                    showSendResultDialog(true);
                                                    SettingsStore.setHasSharedFlipped(ImageShareActivity.this, true);
                                                    SettingsStore.setLastSharePhoto(ImageShareActivity.this, photoId);
                                                    sendingLayout.setVisibility(View.GONE);
                                                }
                                            });
                                        } else {
                                            Debug.log("fli", "onConfirm: send failed");
                                            runOnUiThread( new Runnable() {
                                                @Override
                                                public void run() {
                                                    showSendResultDialog(false);
                                                    sendingLayout.setVisibility(View.GONE);
                                                }
                                            });
                                        }
                                    }
                                });
                    } catch (IOException e) {
                        // Reached on the calling thread when opening or caching the saved file
                        // fails, so the UI is updated directly without runOnUiThread.
                        showSendResultDialog(false);
                        sendingLayout.setVisibility(View.GONE);
                    }
                }

            }
        });
        shareDialog = builder.create();
        shareDialog.show();
    }

    private void shareToApp(String appName, String packageName) {
        // ShareHelper targets the given package. When no activity can handle the request, a toast
        // names the app as not installed.
        try {
            ShareHelper.shareImage(this, packageName, this.savePicPath);
        } catch (ActivityNotFoundException ex) {
            ToastUtils.showToast(this, String.format(getString(R.string.share_app_not_installed) , appName));
        } catch (NullPointerException ex) {
            ToastUtils.showToast(this, String.format("Error" , appName));
        }
    }

    private void showSendResultDialog(boolean isSucceed) {
        // Upload callbacks can arrive after the user has left the page, so no dialog is built for
        // a finishing activity.
        if (isFinishing()) {
            return;
        }
        // Single-button dialog whose subtitle reflects the outcome. The button opens the comment
        // feed only after a success.
        FlippedSendDialog.FlippedSendDialogBuilder builder = new FlippedSendDialog.FlippedSendDialogBuilder(this);

        builder.setCancelable(false);
        if(isSucceed) {
            builder.setSubtitle(R.string.send_flipped_success);
        } else {
            builder.setSubtitle(R.string.send_flipped_failed);
        }
        builder.setSendText(R.string.flipped_got);
        builder.setShowCancel(false);
        builder.setListener(new FlippedSendListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onSend() {
                // After a successful share the feed's card deck opens with the photos fetched so far.
                if (isSucceed) {
                    startActivity(new Intent(ImageShareActivity.this, FlippedCommentActivity.class)
                            .putExtra("pics", FlippedDataHelper.getInstance().getPictureFromCache()));
                }
            }
        });
        resultDialog = builder.create();
        resultDialog.show();
    }

    private void fetchFlippedPictures() {
        // Requests the picture list for the cached device id. Failures are ignored, leaving the
        // stored flag as it was.
        FlippedDataHelper.getInstance().getOtherPictureList(
                DeviceIdUtils.getDeviceIdCached(),
                0,
                new FlippedDataHelper.PhotoListCallback() {

                    @Override
                    public void onFailure(IOException e) {
                    }

                    @Override
                    public void onSuccess(ArrayList<FlippedGetPhotoBean> gatherList, boolean succeed) {
                        // A successful response sets the flag even when the list is empty, and
                        // nothing here clears it.
                        if (succeed) {
                            // 获取flipped好友图片成功后，设置是否有新好友图片的标志位
                            preferences.putBoolean("isHaveNewPicture", true);
                        }
                    }
                });
    }

    private void initData() {
        Intent intent = getIntent();
        // Without an intent, the fields keep their defaults: camera source, null path and all
        // flags false. With an intent that lacks EXTRA_NEED_SAVE_PIC, needSavePic becomes true
        // instead.
        if (intent != null) {
            savePicPath = intent.getStringExtra(EXTRA_SAVE_PIC_PATH);
            sharePicFrom = intent.getIntExtra(EXTRA_SHARE_PIC_FROM, SHARE_FROM_CAMERA);
            saveSuccessful = intent.getBooleanExtra(EXTRA_SAVE_PIC_SUCCESSFUL, false);
            needSavePic = !intent.getBooleanExtra(EXTRA_NEED_SAVE_PIC, false);
            needSharePic = intent.getBooleanExtra(EXTRA_NEED_SHARE_PIC, false);
        }
        // preferences must exist before onResume calls fetchFlippedPictures, which writes to it.
        // onCreate runs initData first, which ensures this.
        preferences = new PreferencesStore(this, "LikeConfig");
    }

    private void initViews() {

        // Must run after setContentView, because every view is looked up by id.
        findViewById(R.id.ibtn_toolbar_home).setOnClickListener(this);
        findViewById(R.id.iv_image_save_share_btn_camera).setOnClickListener(this);
        findViewById(R.id.iv_image_save_share_btn_beauty).setOnClickListener(this);
        findViewById(R.id.iv_facebook).setOnClickListener(this);
        findViewById(R.id.iv_twitter).setOnClickListener(this);
        findViewById(R.id.iv_instagram).setOnClickListener(this);
        findViewById(R.id.iv_hikemessenger).setOnClickListener(this);
        adView = (NativeAdView) findViewById(R.id.csav_ad_view);

        saveToAlbumText = (TextView) findViewById(R.id.tv_image_save_to_album);
        savePathText = (TextView) findViewById(R.id.tv_save_share_save_path);
        likeButton = (ImageView) findViewById(R.id.iv_save_share_like);
        likeButton.setOnClickListener(this);
        sendingLayout = (RelativeLayout) findViewById(R.id.rl_sending_flipped);
        loadingText = (TextView) findViewById(R.id.tv_flipped_loading);
        loadingText.setText("Sending…");
        likeButton.setVisibility(View.VISIBLE);

        // On a successful save, the folder is shown only when the caller passed
        // EXTRA_NEED_SAVE_PIC as true along with a path. On a failed save, the label switches to a
        // failure icon and text.
        if (saveSuccessful) {
            if (!needSavePic && !TextUtils.isEmpty(savePicPath)) {
                savePathText.setText(getParentDirectory(savePicPath));
            }
        } else {
            Drawable topDrawable = getResources().getDrawable(R.drawable.save_share_fail_btn_ic);
            saveToAlbumText.setCompoundDrawables(topDrawable, null, null, null);
            saveToAlbumText.setText(R.string.save_share_save_fail);
        }
    }

    private void loadNativeAd() {
        // The ad slot name comes from a string resource. The listener opens a clicked ad in the
        // browser and logs both clicks and impressions.
        nativeAd = HWBusinessSDK.getNativeAd(getString(R.string.ad_slot_save));
        nativeAd.setOnAdListener(new OnAdListener() {
            @Override
            public void onClick(AdData ad) {
                AdJumpHelper.openAdInBrowser(ImageShareActivity.this, ad);
                AdStatistics.logAdClick(ad);
            }

            @Override
            public void onShowed(AdData ad) {
                AdStatistics.logAdShow(ad);
            }
        });

        // adView must already have been found by initViews, which onCreate runs first.
        nativeAd.show(adView);
    }

    private void exitPage() {
        finish();
        // The transition is overridden after finish, which replaces the default exit animation
        // with a slide to the right.
        overridePendingTransition(R.anim.alpha_1_to_1, R.anim.slide_right_out);
    }

    private void jumpToCamera() {
        // 判断启动权限是否允许
        if (PermissionUtils.checkPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ToastUtils.showToast(this, R.string.storage_permission_tip);
        } else {
            //回退栈管理
            Intent homeIntent = new Intent(this, HomeActivity.class);
            // CLEAR_TOP with SINGLE_TOP brings an existing HomeActivity to the front and finishes
            // the activities above it in the task, this page included. The camera then opens on
            // top of home, so back returns there.
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(homeIntent);

            // 启动相机activity
            Intent intent = new Intent(this, FilterCameraActivity.class);
            startActivity(intent);
        }
    }

    private void jumpToAlbum() {
        // Checks read-storage permission before opening the album. The back-stack handling is the
        // same as for the camera, and the album opens with its default type.
        if (PermissionUtils.checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ToastUtils.showToast(this, R.string.storage_permission_tip);
        } else {

            Intent homeIntent = new Intent(this, HomeActivity.class);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(homeIntent);

            Intent intent = new Intent(this, AlbumActivity.class);
            intent.putExtra("extra_from", AlbumActivity.TYPE_DEFAULT);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {

        // While an upload runs, back only hides the overlay. The upload is not cancelled, and its
        // callback still shows the result dialog.
        if(sendingLayout.getVisibility() == View.VISIBLE) {
            sendingLayout.setVisibility(View.GONE);
        } else {
            FirebaseEventLogger.logEvent(BaseApplication.getApplication(),"saveandshare_back",null);
            exitPage();
        }
    }

    @Override
    public void onClick(View view) {
        // Repeated fast taps are dropped by ClickUtil.
        if (ClickUtil.isFastClick()) {
            return;
        }

        // Any tap while the overlay is visible only hides it, and the tapped button is ignored.
        if(sendingLayout.getVisibility() == View.VISIBLE) {
            sendingLayout.setVisibility(View.GONE);
        } else {

            switch (view.getId()) {

                // Title的主页按钮
                case R.id.ibtn_toolbar_home:
                    FirebaseEventLogger.logEvent(BaseApplication.getApplication(),"saveandshare_homepage",null);
                    Intent homeIntent = new Intent(this, HomeActivity.class);
                    homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(homeIntent);
                    break;
                case R.id.iv_image_save_share_btn_camera:
                    // 跳转至相机
                    FirebaseEventLogger.logEvent(BaseApplication.getApplication(),"saveandshare_selfie",null);

                    // Both ad slots are preloaded before leaving, whether or not the camera
                    // permission check then passes.
                    HWBusinessSDK.preloadAdvert(getString(R.string.ad_slot_selfiesave));
                    HWBusinessSDK.preloadAdvert(getString(R.string.ad_slot_save));
                    jumpToCamera();
                    break;
                case R.id.iv_image_save_share_btn_beauty:
                    FirebaseEventLogger.logEvent(BaseApplication.getApplication(),"saveandshare_beautify",null);
                    jumpToAlbum();
                    break;
                case R.id.iv_save_share_like:
                    // When the policy must be shown, the share dialog opens only after the user
                    // continues past it.
                    if (!SettingsStore.shouldShowPolicy(this)) {
                        showShareDialog();
                    } else {
                        flippedController = new PolicyDialogHelper(this);
                        flippedController.setCallback(new FlippedActionListener() {
                            @Override
                            public void onContinue() {
                                showShareDialog();
                            }
                        });
                        flippedController.showPrivacyPolicy();
                    }
                    break;
                case R.id.iv_facebook:
                    // Each share button passes a display name for the not-installed toast and the
                    // package of the target app.
                    shareToApp("Facebook", "com.facebook.katana");
                    break;
                case R.id.iv_instagram:
                    shareToApp("Instagram", "com.instagram.android");
                    break;
                case R.id.iv_hikemessenger:
                    shareToApp("hikemessenger", "com.bsb.hike");
                    break;
                case R.id.iv_twitter:
                    shareToApp("Twitter", "com.twitter.android");
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_share);
        initData();
        initViews();
        loadNativeAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the ad and dismisses any dialog still showing, so no window stays attached to
        // the destroyed activity.
        if (nativeAd != null) {
            nativeAd.destroy();
        }

        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
            shareDialog = null;
        }
        if (resultDialog != null && resultDialog.isShowing()) {
            resultDialog.dismiss();
            resultDialog = null;
        }
        if (flippedController != null) {
            flippedController.dismissDialogs();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the new-picture flag is refreshed each time the user returns to
        // this page.
        FirebaseEventLogger.logEvent(BaseApplication.getApplication(),"saveandshare_show",null);
        fetchFlippedPictures();
        FirebaseEventLogger.logEvent(this,"ad_save_page_show",null);
    }
}
