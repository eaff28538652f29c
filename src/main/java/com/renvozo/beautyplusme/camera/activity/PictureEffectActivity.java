/*
 * Shows a just-captured selfie after beauty processing and lets the user save it, share it, open
 * it in the full beauty editor, or upload it through the Flipped flow. onCreate reads a
 * PictureEntity from the intent or from saved state. initProcess then shows a quick preview loaded
 * at display size and, on a worker thread, feeds a full-size copy through the shared
 * PhotoProcessor singleton with the current filter settings before swapping the processed result
 * into the preview. The save, share and beautify paths each write the processor's result on a
 * worker thread behind the waiting dialog, then return to the UI thread to dismiss it and
 * continue. Clicks and the volume-key shortcut are ignored until isReady is set, and savedPicPath
 * lets later save or share requests reuse a finished save.
 */
package com.renvozo.beautyplusme.camera.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.commsource.utils.BitmapUtil;
import com.commsource.utils.ClickUtil;
import com.commsource.utils.FileHelper;
import com.commsource.utils.ScreenUtils;
import com.commsource.utils.ThreadUtil;
import com.commsource.utils.ToastUtils;
import com.flurry.android.FlurryAgent;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.renvozo.beautyplusme.app.BeautyPlusMeApplication;
import com.renvozo.beautyplusme.beautify.activity.BeautyMainActivity;
import com.renvozo.beautyplusme.camera.data.PictureEntity;
import com.renvozo.beautyplusme.camera.filter.PhotoProcessor;
import com.renvozo.beautyplusme.camera.widget.AdvertDialog;
import com.renvozo.beautyplusme.camera.widget.RealtimeFilterImageView;
import com.renvozo.beautyplusme.common.activity.BaseFragmentActivity;
import com.renvozo.beautyplusme.common.activity.ImageShareActivity;
import com.renvozo.beautyplusme.common.utils.AppUtils;
import com.renvozo.beautyplusme.common.utils.ActivityUtils;
import com.renvozo.beautyplusme.common.utils.BitmapSaver;
import com.renvozo.beautyplusme.common.utils.ExifUtils;
import com.renvozo.beautyplusme.common.utils.FileUtils;
import com.renvozo.beautyplusme.common.utils.PermissionUtils;
import com.renvozo.beautyplusme.common.utils.StoragePaths;
import com.renvozo.beautyplusme.common.widget.CommonProgressDialog;
import com.renvozo.beautyplusme.common.widget.FlippedSendDialog;
import com.renvozo.beautyplusme.common.widget.FlippedSendListener;
import com.renvozo.beautyplusme.filter.entity.FilterBean;
import com.renvozo.beautyplusme.filter.loader.FilterManager;
import com.renvozo.beautyplusme.flipped.activity.FlippedCommentActivity;
import com.renvozo.beautyplusme.flipped.cache.FlippedDataHelper;
import com.renvozo.beautyplusme.flipped.cache.PolicyDialogHelper;
import com.renvozo.beautyplusme.flipped.listener.FlippedActionListener;
import com.renvozo.beautyplusme.settings.CameraConfig;
import com.renvozo.beautyplusme.settings.PictureQualitySettings;
import com.renvozo.beautyplusme.settings.SettingsStore;
import com.renvozo.beautyplusme.settings.ShareSettings;
import com.renvozo.beautyplusme.share.DeviceIdUtils;
import com.renvozo.beautyplusme.stats.FirebaseEventLogger;
import com.renvozo.beautyplusme.stats.SelfieTakePhotoAnalytics;
import com.renvozo.core.imageloader.MteImageLoader;
import com.renvozo.core.processor.ImageEditProcessor;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.hwbusinesskit.core.HWBusinessSDK;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.plusme.R;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own click listener for the bottom buttons and as the touch listener for the
 * hold-to-compare original button, both wired in bindViews.
 */
public class PictureEffectActivity extends BaseFragmentActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Key under which the PictureEntity arrives in the launching intent and is kept across
     * recreation in onSaveInstanceState.
     */
    public static final String pictureEntityKey = "EXTRA_PICTURE_ENTITY";
    /**
     * Bundle keys for the saved result path and the original-image path; onSaveInstanceState
     * writes them only when non-empty and onCreate reads them back.
     */
    public static final String imageSavePathKey = "EXTRA_IMAGE_SAVE_PATH";
    public static final String orgImageSavePathKey = "EXTRA_ORG_IMAGE_SAVE_PATH";
    /**
     * Result-intent key that carries the written file path back to the caller when the photo came
     * from a camera-capture request.
     */
    public static final String imagePathKey = "EXTRA_IMAGE_PATH";

    /**
     * Filter ids that the waiting dialog's dismiss listener maps to analytics labels 1 to 4; any
     * other id logs the event without a filterid entry.
     */
    public static final int filterIdOne = 635;
    public static final int filterIdTwo = 636;
    public static final int filterIdThree = 637;
    public static final int filterIdFour = 638;

    private static final String filterAlphaKey = "KEY_FILTER_ALPHA";

    /**
     * Used as renderStrength in applyFilterParams. It is taken from the PictureEntity on first
     * launch and from the saved bundle after recreation.
     */
    private float filterAlpha = 1f;

    /**
     * Reused on every applyFilterParams call, which resets intensity and the dark-corner values
     * each time so they do not carry over between calls.
     */
    public PhotoProcessor.FilterParams processParams = new PhotoProcessor.FilterParams();

    protected PictureEntity pictureEntity = null;

    protected CommonProgressDialog waitingDialog = null;
    /**
     * Path of the processed image written by savePicture. hasSavedPicture treats the photo as
     * saved only while this file still exists, and the path survives recreation through the
     * bundle.
     */
    private String savedPicPath = null;
    /**
     * Set on the UI thread once the processed image is on screen; until then onClick and the
     * volume keys do nothing.
     */
    private boolean isReady = false;
    /**
     * Set when the share screen opens after a fresh save; onPause turns it into shouldRefresh so
     * onResume offers the praise dialog once on return.
     */
    private boolean needSaveOnResume = false;
    /**
     * Longest edge used to load the fast preview. adjustLayout computes it from the screen and
     * caps it at maxSize, and it must be set before loadBitmap runs.
     */
    protected int displaySize;
    private boolean shouldRefresh = false;
    /**
     * Stops the beautify button from rewriting the temp image on repeated taps; the first write is
     * reused.
     */
    private boolean isBeautyPathSaved = false;

    private ImageView originalImageView;
    private ImageButton backButton, saveAndBackButton, saveAndShareButton, goToBeautyButton;
    protected RealtimeFilterImageView previewImageView;
    private ImageView flippedButton;
    public RelativeLayout bottomLayout;
    /**
     * Shared singleton whose bitmaps are recycled on finish, on back and on destroy.
     */
    public PhotoProcessor imageProcessor;

    /**
     * Looked up in onCreate from the configured picture filter id. It may be null, in which case
     * no mask or dark-corner values are applied.
     */
    private FilterBean filterBean;

    private RelativeLayout sendingLayout;
    private RelativeLayout rootLayout;
    private FlippedSendDialog confirmDialog, resultDialog;
    private AdvertDialog adDialog;

    /**
     * Saved resolution setting. It is the size limit for the full-quality load in
     * processBeautyEffect and the cap on displaySize.
     */
    private int maxSize;

    private TextView loadingText;

    /**
     * Assigned only when the picture has no path of its own, which matches the first guard in
     * saveOriginalImage; imagePath is the temp file holding the capture.
     */
    private String orgImagePath;
    private String imagePath;

    /**
     * Held so onDestroy can dismiss any policy dialog it opened.
     */
    private PolicyDialogHelper flippedHelper;

    public Handler handler = new Handler();

    /**
     * Reports the outcome of an upload in a one-button dialog. It returns early when the activity
     * is finishing, since the upload callback can arrive after the user has left.
     */
    private void showFlippedResult(boolean isSuccess) {
        if (isFinishing()) {
            return;
        }
        FlippedSendDialog.FlippedSendDialogBuilder builder = new FlippedSendDialog.FlippedSendDialogBuilder(this);
        builder.setCanceledOnTouchOutside(false);
        if (isSuccess) {
            builder.setSubtitle(R.string.send_flipped_success);
        } else {
            builder.setSubtitle(R.string.send_flipped_failed);
        }
        builder.setSendText(R.string.flipped_got);
        builder.setCancelable(true);
        builder.setShowCancel(false);
        builder.setListener(new FlippedSendListener() {
            @Override
            public void onSend() {
                // After a successful share the feed's card deck opens with the photos fetched so far.
                if (isSuccess) {
                    startActivity(new Intent(PictureEffectActivity.this, FlippedCommentActivity.class)
                            .putExtra("pics", FlippedDataHelper.getInstance().getPictureFromCache()));
                }
            }

            @Override
            public void onCancel() {

            }
        });
        // Kept in a field so onDestroy can dismiss it if it is still showing.
        resultDialog = builder.create();
        resultDialog.show();
    }

    /**
     * Decides whether to show the cached save-slot advert after a save; with false it does
     * nothing. With true, a selfie ad counter that is not 3 is incremented. Only when the counter
     * equals 3 is the advert considered: if the slot's interval has elapsed and an ad is cached,
     * it is shown, otherwise the interval count is advanced. Example: starting from 1, two
     * qualifying saves raise the counter to 3, and the third is the first to consider the advert.
     */
    private void handleSaveAd(boolean needShowProcessCacheAd) {
        if (needShowProcessCacheAd) {
            if (SettingsStore.getSelfieAdFlag(this) == 3) {
                if (HWBusinessSDK.isReachIntervalTime(getString(R.string.ad_slot_selfiesave))) {
                    // The isFinishing check avoids showing a dialog on a window that is going
                    // away.
                    if (HWBusinessSDK.hasCacheAd(getString(R.string.ad_slot_selfiesave)) && !isFinishing()) {
                        adDialog = new AdvertDialog.Builder(this).build();
                        adDialog.show();
                    }
                } else {
                    HWBusinessSDK.countIntervalTime(getString(R.string.ad_slot_selfiesave));
                }
            } else {
                SettingsStore.setSelfieAdFlag(this, SettingsStore.getSelfieAdFlag(this) + 1);
            }
        }
    }

    /**
     * Tests the lowest bit, which is 0 for every even value, negative ones included, in two's
     * complement.
     */
    private static boolean isEven(int data) {
        return (data & 0x01) == 0;
    }

    /**
     * Binary greatest common divisor. It pulls out shared factors of 2, drops lone factors of 2,
     * and replaces two odd values by the smaller one and their difference, always recursing with
     * the larger argument first. Example gcd(1080, 2400): the arguments are swapped to (2400,
     * 1080), and three shared halvings give 8 × gcd(300, 135). The halving and subtract steps then
     * shrink that pair down to (15, 0), giving 8 × 15 = 120. A zero second argument returns the
     * first, so gcd(0, 0) is 0.
     */
    public int greatestCommonDivisor(int data1, int data2) {
        int result = data1;
        // The remaining cases rely on data1 >= data2, so a smaller first argument is swapped
        // before anything else.
        if (data1 < data2) {
            result = greatestCommonDivisor(data2, data1);
        } else if (data2 == 0) {
            result = data1;
        } else {
            if (isEven(data1)) {
                if (isEven(data2)) {
                    result = 2 * greatestCommonDivisor(data1 / 2, data2 / 2);
                } else {
                    result = greatestCommonDivisor(data1 / 2, data2);
                }
            } else {
                if (isEven(data2)) {
                    result = greatestCommonDivisor(data1, data2 / 2);
                } else {
                    // When both are odd, their difference is even and shares every common divisor,
                    // so the pair shrinks while the result stays the same.
                    result = greatestCommonDivisor(data2, data1 - data2);
                }
            }
        }
        return result;
    }

    /**
     * Decodes encoded image bytes at just the size needed to cover the crop frame. It rotates the
     * result upright from the entity's EXIF value, maps the frame into the rotated bitmap's
     * coordinates and cuts it in place. The frame is modified, so the caller sees the final crop
     * rectangle after the call. It returns null when decoding fails, and the frame is then left
     * unchanged.
     */
    public NativeBitmap loadResizedBitmap(Rect frame, byte[] originBytes) {
        NativeBitmap newNativeBitmap = null;
        int[] originSize = BitmapUtil.decodeSizeFromBytes(originBytes);
        // Width and height are taken as the short and long sides, so the ratio is always that of a
        // portrait image, whichever way the bytes were stored.
        int originWidth = Math.min(originSize[0], originSize[1]);
        int originHeight = Math.max(originSize[0], originSize[1]);
        float frameRatio = 1.0f * frame.height() / frame.width();
        float imageRatio = 1.0f * originHeight / originWidth;
        // Starts from the frame size, then grows one side so the scaled image covers the frame.
        // Example: a 1080×2400 frame (ratio 2.22) with a 3000×4000 image (ratio 1.33) means the
        // frame is taller. newHeight stays about 2400, newWidth becomes about 1800, and the decode
        // edge is about 2400. A 1080×1440 frame matches the image ratio and gives an edge of about
        // 1440.
        int newWidth = frame.width();
        int newHeight = (int) (frame.width() * frameRatio);
        if (frameRatio > imageRatio) {
            newWidth = (int) (newHeight / imageRatio);
        } else if (frameRatio < imageRatio) {
            newHeight = (int) (newWidth * imageRatio);
        }
        // The longer side is handed to the loader as its size limit.
        int bitmapEdge = Math.max(newWidth, newHeight);
        newNativeBitmap = MteImageLoader.loadImageFromMemoryToNativeBitmap(originBytes, bitmapEdge, false, true);

        if (newNativeBitmap != null) {
            // Rotation happens before the frame is remapped, so the frame coordinates below refer
            // to the upright bitmap.
            if (pictureEntity.getExif() != ExifInterface.ORIENTATION_NORMAL) {
                ImageEditProcessor.rotate(newNativeBitmap, pictureEntity.getExif());
            }

            Log.v("zsy", "bitmap = " + newNativeBitmap.getWidth() + newNativeBitmap.getHeight());
            // At 90 degrees the frame is turned into the bitmap's axes: its x comes from the gap
            // between the frame's bottom and the bitmap width, and its y from the old left. At 180
            // only y is mirrored against the height. At 270, x and y are swapped.
            if (pictureEntity.getScreenOrientation() == 90) {
                frame.set(newNativeBitmap.getWidth() - frame.bottom, frame.left,
                        newNativeBitmap.getWidth() - frame.bottom + frame.height(), frame.right);
            } else if (pictureEntity.getScreenOrientation() == 180) {
                frame.set(frame.left, newNativeBitmap.getHeight() - frame.bottom, frame.right,
                        newNativeBitmap.getHeight() - frame.bottom + frame.height());
            } else if (pictureEntity.getScreenOrientation() == 270) {
                frame.set(frame.top, frame.left, frame.bottom, frame.right);
            }

            // A frame that overhangs the right or bottom edge is slid back inside without changing
            // its size. Left and top are then clamped at 0, which shrinks the frame only when it
            // is larger than the bitmap.
            if (frame.right > newNativeBitmap.getWidth()) {
                frame.offset(newNativeBitmap.getWidth() - frame.right, 0);
            }
            if (frame.bottom > newNativeBitmap.getHeight()) {
                frame.offset(0, newNativeBitmap.getHeight() - frame.bottom);
            }
            if (frame.left < 0) {
                frame.left = 0;
            }
            if (frame.top < 0) {
                frame.top = 0;
            }

            Log.v("zsy", "Bitmap = " + newNativeBitmap.getWidth() + " " + newNativeBitmap.getHeight());
            Log.v("zsy", frame.toString());

            // Crops the native bitmap in place to the final frame.
            ImageEditProcessor.cut(newNativeBitmap, frame);
        }
        return newNativeBitmap;
    }

    /**
     * Asks for confirmation, then uploads the filtered image behind the sending overlay. Each
     * outcome (success, rejected upload, I/O failure) shows the result dialog and hides the
     * overlay, and every UI change in the callbacks goes through runOnUiThread.
     */
    private void showFlippedDialog() {

        FlippedSendDialog.FlippedSendDialogBuilder builder = new FlippedSendDialog.FlippedSendDialogBuilder(this);
        builder.setCanceledOnTouchOutside(false);
        builder.setTitle(R.string.send_flipped);
        builder.setSendText(R.string.send_positive);
        builder.setCancelText(R.string.send_cancel);
        builder.setCancelable(true);
        builder.setShowCancel(true);
        builder.setListener(new FlippedSendListener() {
            @Override
            public void onSend() {

                // No upload starts while the processor has no beauty image, for example before
                // processing has produced one.
                if (imageProcessor.getBeautyBitmap().getImage() == null) {
                    return;
                }

                sendingLayout.setVisibility(View.VISIBLE);
                FirebaseEventLogger.logEvent(BaseApplication.getApplication(), "flippedfilter_selfie_share", null);

                Bundle bundle = new Bundle();
                bundle.putString("FilterId", "" + CameraConfig.getPictureFilterId(PictureEffectActivity.this));
                FirebaseEventLogger.logEvent(BaseApplication.getApplication(), "selfieconfirm_like", bundle);

                // The filtered bitmap, not the beauty bitmap checked above, is what gets cached
                // and uploaded.
                Bitmap bitmap = imageProcessor.getFilteredBitmap().getImage();

                File cachedImage = FlippedDataHelper.getInstance().saveBitmapToCache(bitmap);

                FlippedDataHelper.getInstance().uploadAndShare(DeviceIdUtils.getDeviceIdCached(), cachedImage, new FlippedDataHelper.UploadCallback() {
                    @Override
                    public void onSuccess(String url, boolean isSuccess) {

                        if (isSuccess) {
                            Debug.d("fli", "onConfirm: send success !!!!!");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showFlippedResult(true);
                                    // On success the share is recorded, and the returned url is
                                    // kept as the last shared photo.
                                    SettingsStore.setHasSharedFlipped(PictureEffectActivity.this, true);
                                    SettingsStore.setLastSharePhoto(PictureEffectActivity.this, url);
                                    sendingLayout.setVisibility(View.GONE);
                                }
                            });

                            // Sets FlippedDataHelper's isLoading on first take-picture use. This
                            // runs on the callback's own thread, not inside the posted runnable.
                            if (FlippedDataHelper.getInstance().isFirstUseTakePicture()) {
                                FlippedDataHelper.getInstance().isLoading = true;
                            }


                        } else {
                            Debug.d("fli", "onConfirm: send failed");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showFlippedResult(false);
                                    sendingLayout.setVisibility(View.GONE);
                                }
                            });
                        }
                    }

                    // A network error shows the same failure dialog as a rejected upload.
                    @Override
                    public void onFailure(IOException e) {
                        Log.e("fli", "onConfirm: send failed");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showFlippedResult(false);
                                sendingLayout.setVisibility(View.GONE);
                            }
                        });
                    }
                });
            }

            @Override
            public void onCancel() {
            }
        });
        // Kept in a field so onDestroy can dismiss it.
        confirmDialog = builder.create();
        confirmDialog.show();
    }

    /**
     * play save anim
     */
    private void playSaveAnimation() {
        // set visible
        saveAndShareButton.setVisibility(View.VISIBLE);

        // Per the startAnimation calls below, the up animation runs on the share button and the
        // down animation on the save button. Only the save button's end listener does anything.
        Animation saveAndBackAnim = AnimationUtils.loadAnimation(this, R.anim.camera_save_btn_up);
        saveAndBackAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationStart(Animation arg0) {
            }

        });
        Animation saveAndShareAnim = AnimationUtils.loadAnimation(this, R.anim.camera_save_btn_down);
        saveAndShareAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
                // Hides the save button once it has moved out, leaving the share button in its
                // place.
                saveAndBackButton.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationStart(Animation arg0) {
            }
        });
        saveAndBackButton.startAnimation(saveAndShareAnim);
        saveAndShareButton.startAnimation(saveAndBackAnim);
    }

    /**
     * Writes the original capture, when configured, and then the processed result to a new
     * fast-image path recorded in savedPicPath. Failures in the original-image step, out-of-memory
     * included, are logged and ignored so the processed save still runs. Returns false when there
     * is no processor or saveResult fails. It runs on a worker thread, called from saveAndExit and
     * saveAndShare.
     */
    private boolean savePicture() {
        boolean isSavePicSuccessful = false;
        try {
            saveOriginalImage();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } catch (OutOfMemoryError e) {
            ThrowableExtension.printStackTrace(e);
        }
        if (imageProcessor != null) {
            Log.e("csm", "savePic: ");
            // savedPicPath is assigned before the write, so hasSavedPicture still depends on the
            // file actually existing.
            savedPicPath = StoragePaths.fastImagePath();
            isSavePicSuccessful = imageProcessor.saveResult(savedPicPath);
            if (isSavePicSuccessful) {
                // Sets the saved file's EXIF orientation to 0, then registers it with the media
                // store and scans it so galleries can list it.
                ExifUtils.setOrientation(savedPicPath, 0);
                FileUtils.insertImageToMediaStore(savedPicPath, getApplicationContext());
                FileUtils.scanMediaFile(savedPicPath, getApplicationContext());
            }
        }
        return isSavePicSuccessful;
    }

    /**
     * Moves the save-and-share count toward the praise-dialog flag. At 0 the flag is set without
     * changing the count. At 1 or 2 the count goes up, and the flag is set when it reaches 3 (2
     * becomes 3). From 3 on, nothing changes.
     */
    private void updateSaveCount() {
        int mSaveAndShareCount = ShareSettings.getSaveAndShareCount(this);
        if (mSaveAndShareCount == 0) {
            ShareSettings.setPraiseDialogNeeded(this, true);
        } else if (mSaveAndShareCount < 3) {
            ShareSettings.setSaveAndShareCount(this, mSaveAndShareCount + 1);
            if (mSaveAndShareCount + 1 == 3) {
                ShareSettings.setPraiseDialogNeeded(this, true);
            }
        }
    }

    /**
     * Counts a save that followed a launch from the home scroll, capped at 5. It then clears the
     * from-home flag so later saves in the same flow are not counted again.
     */
    private void updateGuideCount() {
        if (CameraConfig.isExtraFromHomeScroll(this)) {
            int mCount = CameraConfig.getExtraFromHomeScrollCount(this);
            if (mCount < 5) {
                CameraConfig.setExtraFromHomeScrollCount(this, mCount + 1);
            }
            CameraConfig.setExtraFromHomeScroll(this, false);
        }
    }

    /**
     * Used when the activity was opened as a capture request. It writes the processed image to a
     * new path, releases the processor, and returns the path to the caller under imagePathKey with
     * RESULT_OK. The result intent is set whether or not the processor existed.
     */
    private void saveCameraCapture() {
        String mNewSaveFileName = StoragePaths.fastImagePath();
        File mNewSaveFile = new File(mNewSaveFileName);
        FileHelper.prepareFile(mNewSaveFile);
        if (imageProcessor != null) {
            imageProcessor.saveResult(mNewSaveFileName);
            imageProcessor.release();
        }
        Intent mResultIntent = new Intent();
        mResultIntent.putExtra(PictureEffectActivity.imagePathKey, mNewSaveFileName);
        setResult(Activity.RESULT_OK, mResultIntent);
    }

    /**
     * Loads the temp capture at displaySize for a fast first preview, and shows it as both the
     * plain and the filter bitmap of the preview view. On failure it queues an error toast and
     * finish, then returns null.
     */
    private NativeBitmap loadBitmap() {
        NativeBitmap bmp = MteImageLoader.loadImageFromFileToNativeBitmap(imagePath, displaySize);

        if (bmp == null) {
            showErrorAndFinish(R.string.initialize_failed);
        } else {
            Bitmap image = bmp.getImage();
            previewImageView.setImageBitmap(image);
            previewImageView.setFilterBitmap(image);
        }

        return bmp;
    }

    /**
     * Runs on the worker thread from initProcess. It reloads the capture at maxSize, hands it to
     * the processor as its source, and applies the current filter settings, logging the time taken
     * in milliseconds.
     */
    private void processBeautyEffect() {
        long start = System.currentTimeMillis();
        NativeBitmap bmp = MteImageLoader.loadImageFromFileToNativeBitmap(imagePath, maxSize);

        if (bmp == null) {
            showErrorAndFinish(R.string.initialize_failed);
        } else {
            if (imageProcessor != null) {
                imageProcessor.setSourceImage(bmp);
            }
            applyFilterParams();
            Log.v("zsy", "processBeautyEffect " + (System.currentTimeMillis() - start));
        }
    }

    /**
     * Runs on the UI thread after processing, whether or not processing succeeded. It swaps the
     * beauty bitmap into the preview when one exists and refreshes the filter layers, which also
     * dismisses the waiting dialog. It then plays the one-second overlay and, the first time only,
     * a sound tip. Setting isReady last opens the screen to clicks and volume keys.
     */
    private void showProcessedImage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (imageProcessor != null && imageProcessor.getBeautyBitmap().getImage() != null) {
                    previewImageView.setImageBitmap(imageProcessor.getBeautyBitmap().getImage());
                }
                refreshPreview(false, true);
                showLoadingAnimation();

                // The tip is shown once: its flag is cleared before the toast appears.
                if (CameraConfig.isCameraSoundTips(PictureEffectActivity.this)) {
                    CameraConfig.setCameraSoundTips(PictureEffectActivity.this, false);
                    showRepeatingToast(R.string.camera_sound_tips);
                }

                isReady = true;
            }
        });
    }

    /**
     * Cleared when a preview refresh completes and on every resume.
     */
    protected boolean isProcessing = false;

    /**
     * Keeps an unprocessed copy of the capture. It is skipped when the entity has a picture path
     * of its own, when the save-original setting is off, or when a copy was already written (so
     * repeat saves do not rewrite it). It is also skipped for a camera-capture request.
     * orgImagePath is only set when the picture path is empty, so it is non-null past the first
     * guard.
     */
    private void saveOriginalImage() {
        if (!TextUtils.isEmpty(pictureEntity.getPicturePath())) {
            return;
        }
        if (!CameraConfig.isSaveOriginalImage(this)) {
            return;
        }
        if (FileHelper.isFileExists(orgImagePath)) {
            return;
        }
        if (pictureEntity.isCameraCapture()) {
            return;
        }
        // Creates the parent folder on first use.
        File orgImageFile = new File(orgImagePath);
        File orgDir = orgImageFile.getParentFile();
        if (!orgDir.exists()) {
            orgDir.mkdirs();
        }
        long start = System.currentTimeMillis();
        NativeBitmap originalBitmap = MteImageLoader.loadImageFromFileToNativeBitmap(imagePath, -1);

        if (originalBitmap == null) {
            showErrorAndFinish(R.string.initialize_failed);
        } else {
            boolean success = BitmapSaver.saveNativeBitmap(originalBitmap, orgImagePath);
            // EXIF device info and media-store registration only happen when the write succeeded
            // and storage permission is granted; otherwise the file is kept but not indexed.
            if (success && PermissionUtils.checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                ExifUtils.writeDeviceInfo(orgImagePath);
                FileUtils.insertImageToMediaStore(orgImagePath, this);
                FileUtils.scanMediaFile(orgImagePath, this);
            }
            Log.v("zsy", "saveOrgImage " + (System.currentTimeMillis() - start));
        }
    }

    /**
     * Schedules a task every 2.5 seconds starting at once. The Timer runs off the UI thread, so
     * the task posts the toast through runOnUiThread, and that runnable cancels the timer as soon
     * as it has shown the toast.
     */
    private void showRepeatingToast(final int resId) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                PictureEffectActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        ToastUtils.showShort(PictureEffectActivity.this, resId);
                        timer.cancel();
                    }
                });
            }
        }, 0, 2500);


    }

    /**
     * Adds a full-size overlay whose bottom margin is the bottom bar's current height, so the bar
     * stays uncovered. It plays the camera_picture_beauty frame animation for one second, then
     * stops it and removes the overlay. The drawable must be an AnimationDrawable, or the cast
     * fails.
     */
    private void showLoadingAnimation() {
        final Handler handler = new Handler();
        ImageView loadingView = new ImageView(this);
        loadingView.setImageResource(R.drawable.camera_picture_beauty);
        RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        loadingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        final RelativeLayout loadingLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams loadingLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        loadingLayoutParams.bottomMargin = bottomLayout.getHeight();
        rootLayout.addView(loadingLayout, loadingLayoutParams);
        loadingLayout.addView(loadingView, loadingParams);
        final AnimationDrawable anim = (AnimationDrawable) loadingView.getDrawable();
        anim.start();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                anim.stop();
                rootLayout.removeView(loadingLayout);
            }
        }, 1000);
    }

    /**
     * Sets up the screen and starts processing, in a set order. The waiting dialog is shown first
     * and the shared processor's previous bitmaps are recycled. bindViews then runs adjustLayout
     * so displaySize is known before loadBitmap uses it, and only after that does the worker
     * start. The worker sets the preview bitmap as the processor's input, runs the full-size
     * beauty pass, and always ends with showProcessedImage, even after an error has queued finish.
     */
    protected void initProcess() {
        showWaitingDialog();
        imageProcessor = PhotoProcessor.getInstance();
        imageProcessor.recycleBitmaps();
        bindViews();
        final NativeBitmap bitmap = loadBitmap();
        if (bitmap == null) {
            // loadBitmap has already queued its own error toast and finish; this adds the
            // bad-image toast and finishes at once.
            ToastUtils.showShort(this, R.string.image_bad);
            finish();
        } else {
            ThreadUtil.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (bitmap != null && imageProcessor != null) {
                            imageProcessor.setInputBitmap(bitmap);
                        }
                        processBeautyEffect();
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                        // Exceptions and out-of-memory errors each become a toast with a matching
                        // message, followed by finish.
                        showErrorAndFinish(R.string.initialize_failed);
                    } catch (OutOfMemoryError e) {
                        ThrowableExtension.printStackTrace(e);
                        showErrorAndFinish(R.string.out_of_memory);
                    }
                    showProcessedImage();
                }
            });
        }
    }

    /**
     * Can be called from any thread, because it posts the toast and finish to the UI thread. A
     * resource id of 0 or less does nothing.
     */
    public void showErrorAndFinish(int stringResId) {
        if (stringResId > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showShort(PictureEffectActivity.this, stringResId);
                    finish();
                }
            });
        }
    }

    /**
     * Updates the preview layers on the UI thread. With updateFilter, the filtered bitmap becomes
     * the blur-dark layer and the beauty bitmap becomes the filter layer at full alpha; showOrg
     * toggles the original image. It also dismisses the waiting dialog, which fires the apply
     * analytics in its dismiss listener, and clears isProcessing.
     */
    public void refreshPreview(final boolean showOrg, final boolean updateFilter) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (updateFilter) {
                    if (imageProcessor != null && imageProcessor.getFilteredBitmap() != null) {
                        Bitmap blurDark = imageProcessor.getFilteredBitmap().getImage();
                        previewImageView.setBlurDarkBitmap(blurDark);
                    }
                    if (imageProcessor != null && imageProcessor.getBeautyBitmap() != null) {
                        previewImageView.setFilterBitmap(imageProcessor.getBeautyBitmap().getImage());
                        previewImageView.setFilterAlpha(1.0F);
                    }
                }
                previewImageView.setShowOriginalBitmap(showOrg);
                if (waitingDialog != null && waitingDialog.isShowing()) {
                    waitingDialog.dismiss();
                    waitingDialog = null;
                }
                isProcessing = false;
            }
        });
    }

    /**
     * Builds the non-cancelable waiting dialog once and reuses it while the field is non-null. The
     * dismissing code paths null the field, so the next call builds a fresh dialog. The dialog is
     * not shown if the activity is finishing. The dismiss listener is reset on every call and logs
     * the filter-apply events on every dismissal, including after saves.
     */
    protected void showWaitingDialog() {
        if (waitingDialog == null) {
            CommonProgressDialog.CommonProgressDialogBuilder builder = new CommonProgressDialog.CommonProgressDialogBuilder(this);

            waitingDialog = builder.setTheme(R.style.waitingDialog).setCancelable(false).setCanceledOnTouchOutside(false).create();

        }
        if (!isFinishing()) {
            waitingDialog.show();
        }
        waitingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                FirebaseEventLogger.logEvent(BaseApplication.getApplication(), "flippedfilter_selfie_apply", null);
                Bundle bundle = new Bundle();

                // Maps the four known filter ids to labels 1 to 4. Any other id, or a null
                // filterBean, logs the event with an empty bundle.
                if (filterBean != null) {
                    switch (filterBean.getFilterId()) {
                        case filterIdOne:
                            bundle.putString("filterid", "1");
                            break;
                        case filterIdTwo:
                            bundle.putString("filterid", "2");
                            break;
                        case filterIdThree:
                            bundle.putString("filterid", "3");
                            break;
                        case filterIdFour:
                            bundle.putString("filterid", "4");
                            break;
                    }
                }
                FirebaseEventLogger.logEvent(BeautyPlusMeApplication.getAppInstance(), "easter_selfie_apply", bundle);
            }
        });
    }

    /**
     * Saves the processed photo along one of three paths; without storage read permission it shows
     * a tip and stops. If a saved file already exists, it releases the processor and sets
     * RESULT_OK without finishing. A camera-capture request writes the result, returns its path
     * and finishes. Otherwise the photo is saved to the gallery. On success a toast confirms it,
     * the save button shows the saved icon and animates away two seconds later to reveal the share
     * button, and the save-ad logic runs.
     */
    protected void saveAndExit(int mode) {
        if (PermissionUtils.checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ToastUtils.showCenter(this, R.string.storage_permission_tip);
            return;
        }
        if (hasSavedPicture()) {
            if (imageProcessor != null) {
                imageProcessor.release();
            }
            setResult(Activity.RESULT_OK);
            // Passing false means no advert is considered for a repeat save.
            handleSaveAd(false);
        } else {
            if (pictureEntity != null && pictureEntity.isCameraCapture()) {
                showWaitingDialog();
                ThreadUtil.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            saveCameraCapture();
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                            // A failed capture write turns the result into RESULT_CANCELED; the
                            // activity finishes either way.
                            setResult(RESULT_CANCELED);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The dialog is only dismissed while the window is alive, and
                                    // the field is nulled so showWaitingDialog builds a new one
                                    // next time.
                                    if (waitingDialog != null && waitingDialog.isShowing() && !isFinishing()) {
                                        waitingDialog.dismiss();
                                        waitingDialog = null;
                                    }
                                    finish();
                                } catch (Exception e) {
                                    ThrowableExtension.printStackTrace(e);
                                }
                            }
                        });
                    }
                });
            } else {
                showWaitingDialog();
                ThreadUtil.execute(new Runnable() {
                    @Override
                    public void run() {
                        final boolean isSuccess = savePicture();
                        if (isSuccess) {
                            updateSaveCount();
                            updateGuideCount();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if ((waitingDialog != null) && waitingDialog.isShowing() && !isFinishing()) {
                                        waitingDialog.dismiss();
                                        waitingDialog = null;
                                    }
                                    // A failed save only dismisses the dialog and leaves the user
                                    // on this screen with no message.
                                    if (!isSuccess) {
                                        return;
                                    }
                                    Toast mSaveToast = Toast.makeText(getApplicationContext(), getString(R.string.save_tip),
                                            Toast.LENGTH_SHORT);
                                    mSaveToast.setGravity(Gravity.CENTER, 0, 0);
                                    mSaveToast.show();

                                    setResult(Activity.RESULT_OK);

                                    saveAndBackButton.setImageResource(R.drawable.camera_beauty_saved_btn_ic);
                                    // This Handler is created on the UI thread here, so the
                                    // delayed animation also runs there.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            playSaveAnimation();
                                        }
                                    }, 2000);


                                    handleSaveAd(true);
                                } catch (Exception e) {
                                    ThrowableExtension.printStackTrace(e);
                                }
                            }
                        });
                    }
                });

            }
        }
    }

    /**
     * Opens the share screen with the save result and path. needSave marks a fresh save, which
     * arms the praise dialog for when the user returns (see onPause and onResume).
     */
    protected void openShareActivity(boolean needSave, boolean isSaveSuccess) {
        if (needSave) {
            needSaveOnResume = true;
        }
        Intent intent = new Intent(this, ImageShareActivity.class);
        intent.putExtra("EXTRA_SAVE_PIC_SUCCESSFUL", isSaveSuccess);
        intent.putExtra("EXTRA_SHARE_PIC_FROM", 1);
        intent.putExtra("EXTRA_SAVE_PIC_PATH", savedPicPath);
        intent.putExtra("EXTRA_NEED_SAVE_PIC", needSave);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.alpha_1_to_1);
    }

    /**
     * Uses the same permission check and save paths as saveAndExit, but ends on the share screen.
     * A photo already saved opens sharing at once with needSave false. A camera-capture request
     * only writes the result and dismisses the dialog, without opening sharing. Otherwise the
     * share screen opens after the save even if it failed, and receives the outcome.
     */
    protected void saveAndShare(int mode) {
        if (PermissionUtils.checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ToastUtils.showCenter(this, R.string.storage_permission_tip);
            return;
        }
        if (hasSavedPicture()) {
            openShareActivity(false, true);
        } else {
            if (pictureEntity != null && pictureEntity.isCameraCapture()) {
                showWaitingDialog();
                ThreadUtil.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            saveCameraCapture();
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                            setResult(Activity.RESULT_CANCELED);
                            // On a failed capture write the activity finishes from the worker
                            // thread, before the dialog-dismiss runnable runs.
                            finish();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (waitingDialog != null && waitingDialog.isShowing() && !isFinishing()) {
                                        waitingDialog.dismiss();
                                        waitingDialog = null;
                                    }
                                } catch (Exception e) {
                                    ThrowableExtension.printStackTrace(e);
                                }
                            }
                        });
                    }
                });
            } else {
                showWaitingDialog();
                ThreadUtil.execute(new Runnable() {
                    @Override
                    public void run() {
                        final boolean isSuccess = savePicture();
                        if (isSuccess) {
                            updateSaveCount();
                            updateGuideCount();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (waitingDialog != null && waitingDialog.isShowing() && !isFinishing()) {
                                        waitingDialog.dismiss();
                                        waitingDialog = null;
                                    }

                                    openShareActivity(true, isSuccess);
                                } catch (Exception e) {
                                    ThrowableExtension.printStackTrace(e);
                                }
                            }
                        });

                    }
                });

            }
        }
    }

    /**
     * A save counts only while the path is set and the file is still on disk; if the file was
     * deleted, the next save writes a new one.
     */
    public boolean hasSavedPicture() {
        return savedPicPath != null && com.renvozo.library.util.io.FileUtil.exists(savedPicPath);
    }

    /**
     * Looks up the views and registers this activity as their listener. The original-image button
     * uses touch rather than click so it can show the original only while held. Ends with
     * adjustLayout, which needs pictureEntity and maxSize to be set already.
     */
    protected void bindViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.rl_root);
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_camera_beauty_bottom);
        previewImageView = (RealtimeFilterImageView) findViewById(R.id.riv_camera_beauty_process_show);

        backButton = (ImageButton) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        saveAndBackButton = (ImageButton) findViewById(R.id.btn_save_and_back);
        saveAndBackButton.setOnClickListener(this);

        saveAndShareButton = (ImageButton) findViewById(R.id.btn_save_and_share);
        saveAndShareButton.setOnClickListener(this);

        goToBeautyButton = (ImageButton) findViewById(R.id.btn_go_to_beauty_main);
        goToBeautyButton.setOnClickListener(this);
        flippedButton = (ImageView) findViewById(R.id.iv_camera_beauty_flipped);
        flippedButton.setOnClickListener(this);

        originalImageView = (ImageView) findViewById(R.id.iv_original);
        originalImageView.setOnTouchListener(this);
        sendingLayout = (RelativeLayout) findViewById(R.id.rl_sending_flipped);

        loadingText = (TextView) findViewById(R.id.tv_flipped_loading);
        loadingText.setText("Sending…");

        adjustLayout();
    }

    /**
     * Turns a volume key press into save-and-exit. Only the first down event counts (repeat count
     * 0), and only once isReady is set. Volume key downs are consumed even when ignored, so they
     * never reach the default handling; key-ups and other keys go to the superclass.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean isKeyEventConsumed = false;

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();

            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (isReady && event.getRepeatCount() == 0) {
                        saveAndExit(2);
                    }
                    isKeyEventConsumed = true;
                    break;
                default:
                    isKeyEventConsumed = super.dispatchKeyEvent(event);
                    break;
            }
        } else {
            isKeyEventConsumed = super.dispatchKeyEvent(event);
        }
        return isKeyEventConsumed;
    }

    /**
     * Chooses between a full-screen preview and a 3:4 preview above a taller bottom bar, and sets
     * displaySize for the fast preview load. Full screen is used only when the picture has a path
     * and its height-to-width ratio lies within the screen ratio widened by half a unit.
     */
    public void adjustLayout() {
        boolean fullScreen = true;
        String path = pictureEntity.getPicturePath();
        if (!TextUtils.isEmpty(path)) {
            int[] imageSize = BitmapUtil.decodeSizeFromFile(path);
            int imageWidth = imageSize[0];
            int imageHeight = imageSize[1];
            //获取屏幕的宽高
            int SCREEN_WIDTH = ScreenUtils.getScreenWidth(this);
            int SCREEN_HEIGHT = ScreenUtils.getScreenHeight(this);
            //获取宽高的最大公约数
            int divisor = greatestCommonDivisor(SCREEN_WIDTH, SCREEN_HEIGHT);
            //除去最大公约数后,获取到最简的屏幕宽高比
            int ratioWidth = SCREEN_WIDTH / divisor;
            int ratioHeight = SCREEN_HEIGHT / divisor;
            //获取到屏幕宽高比范围
            float targetRatio1 = 1.0f * ratioHeight / (ratioWidth + 0.5f);
            float targetRatio2 = 1.0f * (ratioHeight + 0.5f) / ratioWidth;
            //获取到原图的尺寸比例
            float imageRatio = 1.0f * imageHeight / imageWidth;

            //判断原图的尺寸比例是否在屏幕的宽高比之间,是则铺满全屏,否则不铺满
            if (imageRatio >= targetRatio1 && imageRatio <= targetRatio2)
                fullScreen = true;
            else
                fullScreen = false;
            Log.d("zby log", "screenWidth:" + SCREEN_WIDTH + ",screenHeight：" + SCREEN_HEIGHT + ",maxDivisor:" + divisor +
                    ",screenRatio:" + targetRatio1 + "," + targetRatio2 + ",imageRatio:" + imageRatio);
        } else {
            fullScreen = false;
        }
        // In full-screen mode the preview runs under the bottom bar, which gets the color_ccffffff
        // background. displaySize becomes the longer display edge, capped at maxSize.
        if (TextUtils.isEmpty(path) ? false : fullScreen) {
            // full screen
            RelativeLayout.LayoutParams filterLayoutParams = (android.widget.RelativeLayout.LayoutParams) previewImageView.getLayoutParams();
            filterLayoutParams.bottomMargin = 0;
            previewImageView.setLayoutParams(filterLayoutParams);
            bottomLayout.setBackgroundColor(this.getResources().getColor(R.color.color_ccffffff));

            Display mDisplay = ScreenUtils.getDisplay(this);
            displaySize = Math.min(Math.max(mDisplay.getWidth(), mDisplay.getHeight()), maxSize);
        } else {
            // ori
            Display display = getWindowManager().getDefaultDisplay();
            RelativeLayout.LayoutParams rlp = (android.widget.RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
            // Otherwise the bottom bar takes the height left under a 3:4 area of full screen
            // width, but no less than the minimum dimen, and the preview stops above it. Example:
            // 1080×2400 gives 2400 − 1440 = 960, so displaySize is min(max(1080, 1440), maxSize).
            rlp.height = display.getHeight() - display.getWidth() * 4 / 3;
            int minBottomHeight = getResources().getDimensionPixelSize(R.dimen.camera_bottom_min_height);
            if (rlp.height < minBottomHeight) {
                rlp.height = minBottomHeight;
            }
            bottomLayout.setLayoutParams(rlp);
            displaySize = Math.min(Math.max(display.getWidth(), display.getHeight() - rlp.height), maxSize);
            bottomLayout.setBackgroundColor(this.getResources().getColor(R.color.white));
            RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) previewImageView.getLayoutParams();
            lp.bottomMargin = rlp.height;
            previewImageView.setLayoutParams(lp);
        }
    }

    /**
     * Pushes the current filter settings into the processor. It runs on the worker thread, so a
     * missing pictureEntity is reported by posting an out-of-memory toast and finish. Dark corners
     * apply only when a filter was found and the dark setting is on. Their strength is stored as a
     * percentage, so 60 becomes 0.6.
     */
    protected void applyFilterParams() {
        if (pictureEntity == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showShort(PictureEffectActivity.this, R.string.out_of_memory);
                    finish();
                }
            });
            return;
        }

        if (imageProcessor != null) {
            imageProcessor.setSkinLighten(pictureEntity.isAddLighten());
        }

        processParams.intensity = 0.0f;
        processParams.darkCornerValue = 0;
        processParams.darkCornerRange = 0.0f;

        if (CameraConfig.isFilterBlur(this)) {
            processParams.blurEnabled = true;
        } else {
            processParams.blurEnabled = false;
        }

        processParams.filterId = CameraConfig.getPictureFilterId(this);

        processParams.renderStrength = filterAlpha;
        if (filterBean != null) {
            processParams.filterName = filterBean.maskPath;

            if (CameraConfig.isFilterDark(this)) {
                processParams.darkCornerValue = filterBean.getDarkCornerType();
                processParams.darkCornerRange = filterBean.getDarkCornerAlpha() / 100.0F;
            }
        }

        if (imageProcessor != null) {
            imageProcessor.updateFilter(processParams);
        }
    }

    /**
     * Recycles the shared processor's bitmaps right after the base finish, then runs
     * ActivityUtils' finish handling and cleanup.
     */
    @Override
    public void finish() {
        super.finish();

        if (imageProcessor != null) {
            imageProcessor.recycleBitmaps();
        }

        ActivityUtils.handleFinish(this);

        ActivityUtils.cleanUp(this);
    }

    /**
     * While the sending overlay is visible, back only hides it; nothing here stops an upload
     * already under way. Otherwise it logs the discard event when no saved file exists, then the
     * back and page events. It then leaves the screen and recycles the processor's bitmaps.
     */
    @Override
    public void onBackPressed() {

        if (sendingLayout.getVisibility() == View.VISIBLE) {
            sendingLayout.setVisibility(View.GONE);
        } else {
            if (!hasSavedPicture()) {
                FirebaseEventLogger.logEvent(BaseApplication.getApplication(), "selfieconfirm_discard", null);
            }
            FirebaseEventLogger.logEvent(BaseApplication.getApplication(), "selfieconfirm_back", null);

            FlurryAgent.logEvent(getString(R.string.flurry_selfie_page));

            super.onBackPressed();
            if (imageProcessor != null) {
                imageProcessor.recycleBitmaps();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until processing is ready and on fast double taps. A visible sending
        // overlay swallows the click and hides itself.
        if ((!isReady) || (ClickUtil.isFastDoubleClick())) {
            return;
        }

        if (sendingLayout.getVisibility() == View.VISIBLE) {
            sendingLayout.setVisibility(View.GONE);
            return;
        }

        switch (v.getId()) {
            case R.id.btn_back:
                // Back releases the processor before finishing, in addition to the recycle in
                // finish.
                if (imageProcessor != null) {
                    imageProcessor.release();
                }
                if (!hasSavedPicture()) {
                    FirebaseEventLogger.logEvent(BaseApplication.getApplication(), "selfieconfirm_discard", null);
                }
                FirebaseEventLogger.logEvent(BaseApplication.getApplication(), "selfieconfirm_back", null);

                FlurryAgent.logEvent(getString(R.string.flurry_selfie_page));

                finish();
                break;
            case R.id.btn_save_and_back:
                FlurryAgent.logEvent(getString(R.string.flurry_selfie_page));
                FirebaseEventLogger.logEvent(BaseApplication.getApplication(), "selfieconfirm_save", null);
                saveAndExit(1);
                break;
            case R.id.btn_save_and_share:
                FirebaseEventLogger.logEvent(BaseApplication.getApplication(), "selfieconfirm_saveandshare", null);
                FlurryAgent.logEvent(getString(R.string.flurry_selfie_share_page));

                saveAndShare(0);
                break;
            case R.id.btn_go_to_beauty_main:
                // Beautify writes the processed result to a temp path once, reuses that file on
                // later taps, and opens the editor with it.
                if (PermissionUtils.checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ToastUtils.showCenter(this, R.string.storage_permission_tip);
                    return;
                }

                FirebaseEventLogger.logEvent(BaseApplication.getApplication(), "selfieconfirm_beautify", null);
                showWaitingDialog();
                ThreadUtil.execute(new Runnable() {
                    @Override
                    public void run() {
                        final String seePath = StoragePaths.otherTempImagePath(PictureEffectActivity.this);
                        if (!isBeautyPathSaved) {
                            File file = new File(seePath);
                            FileHelper.prepareFile(file);
                            if (imageProcessor != null) {
                                imageProcessor.saveResult(seePath);
                            }
                            isBeautyPathSaved = true;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (waitingDialog != null && waitingDialog.isShowing() && !isFinishing()) {
                                        waitingDialog.dismiss();
                                        waitingDialog = null;
                                    }
                                    Intent intent = new Intent(PictureEffectActivity.this, BeautyMainActivity.class);
                                    intent.putExtra("EXTRA_FROM", 2);
                                    intent.putExtra("EXTRA_IMAGE_PATH", seePath);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    ThrowableExtension.printStackTrace(e);
                                }
                            }
                        });
                    }
                });
                break;

            case R.id.iv_camera_beauty_flipped:
                // Uploading shows the privacy policy dialog first when required; continuing from
                // it opens the same confirm dialog.
                if (!SettingsStore.shouldShowPolicy(this)) {
                    showFlippedDialog();
                } else {
                    flippedHelper = new PolicyDialogHelper(this);
                    flippedHelper.setCallback(new FlippedActionListener() {
                        @Override
                        public void onContinue() {
                            showFlippedDialog();
                        }
                    });
                    flippedHelper.showPrivacyPolicy();
                }

            default:
                break;
        }
    }

    /**
     * Reads state in the order initProcess needs it, after preloading the save-slot advert when
     * its slot mode is 2. After recreation, the entity, saved path, original path and filter alpha
     * come from the bundle. On first launch the entity comes from the intent, and if it is missing
     * the activity finishes before any processing. filterBean is resolved before initProcess
     * because applyFilterParams reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_effect_activity);

        if (HWBusinessSDK.getAdSlotMode(getString(R.string.ad_slot_selfiesave)) == 2) {
            HWBusinessSDK.forcePreloadAdvert(getString(R.string.ad_slot_selfiesave));
        }

        imagePath = StoragePaths.tempImagePath(this);

        maxSize = PictureQualitySettings.getSavedResolution(this);

        if (savedInstanceState != null) {
            pictureEntity = (PictureEntity) savedInstanceState.getSerializable(pictureEntityKey);
            savedPicPath = savedInstanceState.getString(imageSavePathKey);
            orgImagePath = savedInstanceState.getString(orgImageSavePathKey);
            filterAlpha = savedInstanceState.getFloat(filterAlphaKey);
        } else {
            pictureEntity = (PictureEntity) this.getIntent().getSerializableExtra(pictureEntityKey);
            if (pictureEntity == null) {
                ToastUtils.showLong(this, R.string.lose_data);
                finish();
                return;
            }
            filterAlpha = pictureEntity.getFilterAlpha();
            if (TextUtils.isEmpty(pictureEntity.getPicturePath())) {
                orgImagePath = StoragePaths.originalImagePath();
            }
            SelfieTakePhotoAnalytics.getInstance().collectParams(this);
        }

        FlurryAgent.logEvent(getString(R.string.flurry_selfie_save_page));

        filterBean = FilterManager.findFilter(CameraConfig.getPictureFilterId(this));

        initProcess();
    }



    /**
     * Recycles the processor's bitmaps and dismisses every dialog still showing, plus any policy
     * dialog, so none outlives the activity's window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (imageProcessor != null) {
            imageProcessor.recycleBitmaps();
        }

        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }

        if (resultDialog != null && resultDialog.isShowing()) {
            resultDialog.dismiss();
            resultDialog = null;
        }

        if (adDialog != null && adDialog.isShowing()) {
            adDialog.dismiss();
            adDialog = null;
        }

        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
            waitingDialog = null;
        }

        if (flippedHelper != null) {
            flippedHelper.dismissDialogs();
        }

    }

    /**
     * Converts the one-shot needSaveOnResume into shouldRefresh when leaving for the share screen,
     * so returning shows the praise dialog once.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (needSaveOnResume) {
            shouldRefresh = true;
            needSaveOnResume = false;
        }

    }

    /**
     * Logs the show event and clears isProcessing on every resume. shouldRefresh is cleared as
     * soon as the praise dialog is requested.
     */
    @Override
    protected void onResume() {
        super.onResume();

        FirebaseEventLogger.logEvent(BaseApplication.getApplication(), "selfieconfirm_show", null);
        isProcessing = false;
        if (shouldRefresh) {
            AppUtils.showPraiseDialog(this);
            shouldRefresh = false;
        }
    }

    /**
     * filterAlpha is always stored, but the entity and the paths only when present, so onCreate
     * reads null for any that were missing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putFloat(filterAlphaKey, filterAlpha);
        if (pictureEntity != null) {
            outState.putSerializable(pictureEntityKey, pictureEntity);
        }
        if (!TextUtils.isEmpty(savedPicPath)) {
            outState.putString(imageSavePathKey, savedPicPath);
        }
        if (!TextUtils.isEmpty(orgImagePath)) {
            outState.putString(orgImageSavePathKey, orgImagePath);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Shows the unprocessed image while the compare button is pressed and restores the processed
     * one on release or cancel, without updating the filter layers. Returning true keeps the
     * button receiving the rest of the gesture after ACTION_DOWN.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                refreshPreview(true, false);
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                refreshPreview(false, false);
                break;
            }
        }
        return true;
    }
}
