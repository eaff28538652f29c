/*
 * Runs a live camera screen with real-time filters. initCamera builds an MTCamera from face, YUV,
 * focus, zoom, filter and event components, and every effect change in this class goes through
 * beautyComponent's filter builder. Filters are picked in a CameraFilterFragment panel, by
 * horizontal flings or at random. Each FilterBean keeps its own 0–100 strength, while
 * currentFilterId and filterAlpha hold the live choice that the vertical seek bar and vertical
 * scrolls adjust. Shots come from the shutter button, a tap, volume or camera keys, or a 3 s or 5
 * s countdown, and the captureInProgress flag lets only one run at a time. cameraCallback crops
 * and decodes the JPEG on a background thread, saves it and opens PictureEffectActivity, whose
 * result is passed back to the caller for capture intents.
 */
package com.renvozo.beautyplusme.camera.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.commsource.utils.BitmapUtil;
import com.commsource.utils.FileHelper;
import com.commsource.utils.ScreenUtils;
import com.commsource.utils.ToastUtils;
import com.flurry.android.FlurryAgent;
import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.builders.Actions;
import com.renvozo.beautyplusme.advertisiting.AdPlatformConfig;
import com.renvozo.beautyplusme.app.BeautyPlusMeApplication;
import com.renvozo.beautyplusme.camera.beauty.CameraFilterFragment;
import com.renvozo.beautyplusme.camera.data.CameraSettings;
import com.renvozo.beautyplusme.camera.data.PictureEntity;
import com.renvozo.beautyplusme.camera.filter.PhotoProcessor;
import com.renvozo.beautyplusme.camera.params.CameraConfigurator;
import com.renvozo.beautyplusme.camera.utils.RandomFilterPicker;
import com.renvozo.beautyplusme.camera.widget.CameraAnimationView;
import com.renvozo.beautyplusme.camera.widget.CameraSettingPopup;
import com.renvozo.beautyplusme.camera.widget.SimpleFocusView;
import com.renvozo.beautyplusme.common.activity.BaseFragmentActivity;
import com.renvozo.beautyplusme.common.utils.ActivityUtils;
import com.renvozo.beautyplusme.common.utils.AppUtils;
import com.renvozo.beautyplusme.common.utils.BitmapSaver;
import com.renvozo.beautyplusme.common.utils.PermissionUtils;
import com.renvozo.beautyplusme.common.utils.SdCardUtils;
import com.renvozo.beautyplusme.common.utils.StoragePaths;
import com.renvozo.beautyplusme.common.widget.AuthorityDialog;
import com.renvozo.beautyplusme.common.widget.FlashModePopup;
import com.renvozo.beautyplusme.common.widget.VerticalSeekBar;
import com.renvozo.beautyplusme.util.math.BackgroundExecutor;
import com.renvozo.beautyplusme.filter.entity.FilterBean;
import com.renvozo.beautyplusme.filter.entity.FilterParams;
import com.renvozo.beautyplusme.filter.loader.FilterManager;
import com.renvozo.beautyplusme.flipped.cache.FlippedDataHelper;
import com.renvozo.beautyplusme.flipped.cache.ToggleView;
import com.renvozo.beautyplusme.home.activity.HomeActivity;
import com.renvozo.beautyplusme.settings.CameraConfig;
import com.renvozo.beautyplusme.settings.PictureQualitySettings;
import com.renvozo.beautyplusme.settings.SettingsStore;
import com.renvozo.beautyplusme.stats.FirebaseEventLogger;
import com.renvozo.beautyplusme.stats.SelfieTakePhotoAnalytics;
import com.renvozo.core.imageloader.MteImageLoader;
import com.renvozo.core.processor.ImageEditProcessor;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.hwbusinesskit.core.HWBusinessSDK;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.MTCameraLayout;
import com.renvozo.library.camera.CameraPreferences;
import com.renvozo.library.camera.CameraComponent;
import com.renvozo.library.camera.component.TouchFocusComponent;
import com.renvozo.library.camera.component.ZoomComponent;
import com.renvozo.library.camera.component.facedetect.FaceDetectComponent;
import com.renvozo.library.camera.component.filter.FilterComponent;
import com.renvozo.library.camera.component.yuvview.MTYuvViewAgent;
import com.renvozo.library.camera.AppSettingsPage;
import com.renvozo.plusme.R;
import com.renvozo.realtimefilter.param.EffectParam;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Acts as the click listener for every top-bar, bottom-bar and flash-option button, as the seek
 * bar listener for the filter strength bar, and as a layout listener on the root. Most methods
 * read cameraDevice, which is only set once the camera reports its info in onCameraInfoReady.
 */
public class FilterCameraActivity extends BaseFragmentActivity implements View.OnClickListener, View.OnLayoutChangeListener, SeekBar.OnSeekBarChangeListener {

    public static final String EXTRA_FROM = "EXTRA_FROM";
    protected static final String CROP_TEMP_NAME = "crop-temp";
    public static final String EXTRA_ACTIVITY_INTENT = "ACTIVITY_INTENT";
    protected static final int REQUEST_CODE_CROP = 10000;
    public static final int MODE_PHOTO = 1;
    public static final int MODE_VIDEO = 2;
    private static final String TAG = "FilterCameraActivity";
    /**
     * Bundle key that init reads on restore to learn whether the filter panel was showing; a
     * missing key counts as false.
     */
    private static final String KEY_SHOW_FILTERS = "SHOW_FILTERS";
    /**
     * Checked one by one in requestCameraPermissions on Android M and later, and only the entries
     * still denied are requested.
     */
    private static final String[] REQUIRED_PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Upper end of the 0–100 strength scale shared by the seek bar, FilterBean strengths and the
     * filter builder's setAlpha.
     */
    private static final int MAX_PROGRESS = 100;
    /**
     * Request code for the normal flow; onActivityResult ignores its result, so the camera stays
     * open after the effect screen returns.
     */
    private static final int REQUEST_CODE_PICTURE_EFFECT = 300;
    /**
     * Request code used when the activity was started by an image-capture intent; an OK result for
     * it is forwarded to the caller and the activity finishes.
     */
    private static final int REQUEST_CODE_PICTURE_EFFECT_CAMERA = 200;
    private static final int PERMISSION_REQUEST_CODE = 1;
    private RelativeLayout topBar;
    private ConstraintLayout rootLayout;
    private ConstraintLayout bottomBar;
    private FrameLayout filtersContainer;
    private TextView filterNameView;
    private VerticalSeekBar filterLevelSeekBar;
    private LinearLayout adjustTipContainer;
    private TextView adjustNameView;
    private TextView adjustValueView;
    private ImageView flashView;
    private ImageView lightenView;
    private ImageView settingView;
    private ImageView ratioView;
    private ImageView takePictureView;
    private ImageView switchCameraView;
    private ImageView backView;
    private ImageView filtersView;
    private ImageView filterRandomView;
    private MTCameraLayout cameraLayout;
    private SimpleFocusView focusView;
    private AlertDialog permissionDialog;
    /**
     * Holds "touch", "volume_button" or "selfie_button", set by the code path that triggers a
     * shot, and logTakePhotoEvent reports it as the capture method.
     */
    private String captureSource; // 照片来源(Touch, Volume, Selfie), 用于统计
    // 引导透出
    private View introTipsView;
    private ViewStub introTipsStub;
    /**
     * Created only on first use of the preview. While it is visible, clicks, the back key and the
     * panel arrow just hide it and do nothing else.
     */
    private ToggleView introTipsController;
    // 透出动画相关
    private RelativeLayout topSettingBar;
    private RelativeLayout topFlashBar;
    /**
     * These three x positions are captured by recordIconPositions before each panel animation, and
     * the slide distances are differences between them.
     */
    private float settingIconX;
    private float backIconX;
    private float flashIconX;
    private TextView flashOffView;
    private TextView flashOnView;
    private TextView flashAutoView;
    private ImageView flashTorchView;
    private CheckBox timingCheckBox;
    private CheckBox snapCheckBox;
    private CheckBox liftCheckBox;
    /**
     * Created in init; it delays the filter panel's auto-hide by 1 s after the intro animation
     * ends.
     */
    private Handler uiHandler;
    private String storagePath; // 图片存储路径
    private MTCamera.AspectRatio aspectRatioValue;

    private CameraFilterFragment cameraFilterFragment;
    /**
     * Filter groups loaded by loadFilterData; the first group is marked disabled and the random
     * picker is fed from this list.
     */
    private ArrayList<FilterParams> filterEntities;

    /**
     * blurEnabled and darkEnabled start from the saved CameraConfig values and follow the panel's
     * toggles; filtersShown turns true once the panel's slide-up is posted and false as soon as
     * hideFilterPanel starts hiding it.
     */
    private boolean blurEnabled, darkEnabled, filtersShown;
    /**
     * Bit 0 is set by randomFilter and bit 1 by a panel selection, so after both kinds of change
     * the value is 3.
     */
    private int changeFlags = 0;
    private RandomFilterPicker filterRandomizer = new RandomFilterPicker();
    /**
     * Collects every id returned by the random picker.
     */
    private HashSet<Integer> randomFilterIds = new HashSet<>();
    private boolean statisticsEnabled = false;
    private boolean pendingReset = false;
    /**
     * Both panel flags turn true only when the icon slide ends, but turn false at once when a hide
     * starts.
     */
    private boolean settingPanelOpen = false;
    private boolean flashPanelOpen = false;
    public PhotoProcessor beautyFilterController;
    /**
     * Built once in initCamera, and every lifecycle callback of this activity is forwarded to it.
     */
    private MTCamera camera;
    /**
     * Set in onCameraInfoReady; flash, ratio and camera-id logic dereferences it, so those paths
     * assume the camera has reported its info.
     */
    private MTCamera.CameraInfo cameraDevice;
    /**
     * Its filter builder receives every blur, dark-corner, filter, strength and smart-beauty
     * change, each followed by apply().
     */
    private FilterComponent beautyComponent;
    private MTYuvViewAgent yuvViewAgent;
    /**
     * Intro animation view added on top of the root layout in init; it is removed when its
     * animation finishes or when the camera error dialog appears.
     */
    private CameraAnimationView animationView;
    private AuthorityDialog cameraErrorDialog;
    /**
     * Initialised from the saved ratio in init and overwritten whenever the camera reports a ratio
     * change.
     */
    private MTCamera.AspectRatio aspectRatio = MTCamera.AspectRatio.FULL_SCREEN;
    /**
     * Turned off on first use so the intro tips and filter panel are not hidden 1 s after the
     * intro animation.
     */
    private boolean autoHideEnabled = true;
    private boolean restoredFromState = false;
    /**
     * Read from the KEY_WEB_FILTER intent extra; filterChooseInit compares it with one fixed link
     * to pick a filter.
     */
    private String webFilterUrl = "";
    private PopupWindow popupWindow = null;
    /**
     * When non-null, it is told about timing, touch-shoot and smart-beauty toggles from the
     * setting panel.
     */
    private BeautyChangeListener filterListener = null;
    private CameraSettingPopup settingPopup = null;
    /**
     * Set as soon as the camera error dialog is requested, so the praise dialog is not shown on
     * top of it.
     */
    private boolean cameraErrorShown = false;
    private FlashModePopup flashPopup = null;
    /**
     * Single-shot guard. takePicture sets it, and it is cleared by a failed capture, a camera
     * start, a capture with no JPEG data, or a countdown cancelled in onPause.
     */
    private boolean captureInProgress = false;
    private boolean animating = false;
    /**
     * Created on the thread that constructs the activity. It runs the delayed hide runnables, the
     * countdown ticks and the short delay after a night-mode front shot.
     */
    private Handler mainHandler = new Handler();
    private CountdownRunnable countdown = null;
    /**
     * True when the launching intent's action is MediaStore.ACTION_IMAGE_CAPTURE; it picks the
     * effect-screen request code and marks the saved PictureEntity.
     */
    protected boolean isCaptureIntent = false;
    private boolean lightenEnabled = false; // 夜间美拍
    /**
     * Loaded from CameraConfig by loadFlashMode and written back after clicks; updateFlashIcon
     * reads the device's current mode instead.
     */
    private MTCamera.FlashMode flashMode = MTCamera.FlashMode.OFF;
    private String flashModeName = "off";
    /**
     * Flat list of every filter in display order. Flings step through it, and each bean stores the
     * strength last used for that filter so coming back to it restores that value.
     */
    private ArrayList<FilterBean> filterBeans = new ArrayList<>();
    private Rect previewRect = new Rect();
    /**
     * The id of the filter applied to the preview; 0 means no filter, and then the strength bar is
     * hidden.
     */
    private int currentFilterId = 0;
    /**
     * Loaded from CameraConfig in init and again in filterChooseInit before the fragment is asked
     * to select it.
     */
    private int savedFilterId = 0;// 默认
    /**
     * Live filter strength as a 0–1 float; applyFilter multiplies it by 100 for the builder, so
     * 0.8 is sent as 80.
     */
    private float filterAlpha = 0.8f;   // 透明度
    /**
     * Only randomFilter sets this to true; a selection from the panel sets it back to false.
     */
    private boolean filterChanged = false; // 随机切换滤镜时为true
    private boolean blurChanged = false;
    private boolean darkChanged = false;
    /**
     * Vertical position passed to ToastUtils.showTip for the blur and dark-corner toggle tips;
     * computed in init.
     */
    private int tipsTopOffset;
    /**
     * Lets logSwitchEffect send its event only once; it is reset when a normal capture opens the
     * effect screen.
     */
    private boolean effectUsageLogged = false;
    /**
     * Gets the id of every filter applied through a panel selection.
     */
    private HashSet<Integer> usedFilterIds = new HashSet<>();

    /**
     * Shows the filter panel fragment, creating it and loading filter data when needed. Each call
     * installs a new listener, so that listener's state starts again.
     */
    private void showFilters() {
        Log.e(TAG, "showFilters: ");
        // The strength bar is shown now, so any pending 2 s hide is cancelled first.
        mainHandler.removeCallbacks(hideSeekBarRunnable);
        filterLevelSeekBar.setVisibility(View.VISIBLE);
        mainHandler.removeCallbacks(hideFiltersRunnable);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (cameraFilterFragment == null) {
            cameraFilterFragment = new CameraFilterFragment();
        }
        // Filter data is loaded on demand here as well, so the panel has a list even when init got
        // an empty or null result.
        if (filterEntities == null || filterEntities.isEmpty()) {
            loadFilterData();
        }
        cameraFilterFragment.setFilterList(filterEntities);
        cameraFilterFragment.setAnchorPosition(R.drawable.beauty_filter_selected_ic);
        cameraFilterFragment.setListener(new CameraFilterFragment.CameraFilterListener() {

            // The first selection this listener receives leaves a pending panel auto-hide in
            // place; later selections cancel it.
            boolean firstEvent = true;

            @Override
            public void onReset() {

            }

            @Override
            public void onPanelHidden() {
                // The panel closed by itself, so a queued auto-hide is no longer needed.
                mainHandler.removeCallbacks(hideFiltersRunnable);
            }

            @Override
            public void onDarkChanged(boolean enabled) {
                darkEnabled = enabled;
                // Records that the user touched the toggle; the new state is sent to the preview
                // at the end of this callback.
                darkChanged = true;
                if (darkEnabled) {
                    ToastUtils.showTip(FilterCameraActivity.this, getString(R.string.beauty_submodule_dark_open), tipsTopOffset);
                } else {
                    ToastUtils.showTip(FilterCameraActivity.this, getString(R.string.beauty_submodule_dark_close), tipsTopOffset);
                }
                mainHandler.removeCallbacks(hideFiltersRunnable);
                // The preview changes only after apply() on the builder.
                beautyComponent.getFilterBuilder().setDarkCornerEnabled(darkEnabled).apply();
            }

            @Override
            public void onArrowClicked() {
                // While the intro tips are showing, the arrow only hides the tips and the panel
                // stays open.
                if (introTipsController != null && introTipsController.isVisible()) {
                    introTipsController.hide();
                } else {
                    mainHandler.removeCallbacks(hideFiltersRunnable);
                    // The strength bar follows the panel out 2 s later.
                    mainHandler.postDelayed(hideSeekBarRunnable, 2000);
                    hideFilterPanel();
                }
            }

            @Override
            public void onBlurChanged(boolean enabled) {
                blurEnabled = enabled;
                blurChanged = true;
                if (blurEnabled) {
                    ToastUtils.showTip(FilterCameraActivity.this, getString(R.string.beauty_submodule_blur_open), tipsTopOffset);
                } else {
                    ToastUtils.showTip(FilterCameraActivity.this, getString(R.string.beauty_submodule_blur_close), tipsTopOffset);
                }
                mainHandler.removeCallbacks(hideFiltersRunnable);
                beautyComponent.getFilterBuilder().setFocusBlurEnabled(blurEnabled).apply();
                Log.e(TAG, "doChangeBlur: "+blurEnabled);
            }

            @Override
            public void onFilterSelected(FilterBean filterBean, boolean viaRandom) {
                if (firstEvent) {
                    firstEvent = false;
                } else {
                    mainHandler.removeCallbacks(hideFiltersRunnable);
                }

                // A null bean is only logged, and nothing else changes.
                if (filterBean == null) {
                    Log.e(TAG, String.valueOf("doChangeEffect: " + filterBean == null));
                } else {
                    Log.e(TAG, "doChangeEffect: " + currentFilterId + filterBean.getFilterId());

                    // Re-selecting the current filter is ignored, so the strength bar keeps the
                    // value the user set.
                    if (currentFilterId != filterBean.getFilterId()) {
                        // Id 0 is the no-filter entry, so the strength bar is hidden; any other id
                        // shows the bar and cancels its pending hide.
                        if (filterBean.getFilterId() == 0) {
                            filterLevelSeekBar.setVisibility(View.GONE);
                        } else {
                            filterLevelSeekBar.setVisibility(View.VISIBLE);
                            mainHandler.removeCallbacks(hideSeekBarRunnable);
                        }
                        // For a direct panel pick, the bar's progress is saved into the outgoing
                        // filter's bean so it comes back when that filter is chosen again; the
                        // random and fling paths save it before they ask the fragment to select.
                        if (!viaRandom) {
                            for (int i = 0; i < filterBeans.size(); i++) {
                                if (currentFilterId == filterBeans.get(i).getFilterId()) {
                                    filterBeans.get(i).setFilterAlpha(filterLevelSeekBar.getProgress());
                                    break;
                                }
                            }
                        }
                        currentFilterId = filterBean.getFilterId();
                        // Converts the bean's 0–100 strength to a fraction, e.g. 70 becomes 0.7.
                        // It must run before applyFilter, which sends filterAlpha to the builder.
                        filterAlpha = (float) filterBean.getFilterAlpha() / 100;
                        // Persists the choice; filterChooseInit reselects this id on the next
                        // resume.
                        CameraConfig.setPictureFilterId(FilterCameraActivity.this, currentFilterId);
                        // A programmatic setProgress arrives in onProgressChanged with fromUser
                        // false, so it does not call setFilterLevel again.
                        filterLevelSeekBar.setProgress(filterBean.getFilterAlpha());
                        Log.e(TAG, "doChangeEffect: mFilterId:" + currentFilterId + "  \r"
                                + filterBean.getResourcePath() + "  \r" + filterBean.getPreviewPath());
                        applyFilter(currentFilterId, filterBean.getResourcePath(), filterBean.getPreviewPath());
                        showFilterName(filterBean.getFirstTagName());
                        logSwitchEffect();
                        usedFilterIds.add(currentFilterId);
                        // Marks a panel selection in bit 1 while keeping the random bit, e.g. 1
                        // becomes 3.
                        changeFlags |= 1 << 1;
                        filterChanged = false;
                    }
                }
            }

            @Override
            public void onIntensityChanged(float intensity) {

            }
        });
        FlurryAgent.logEvent(getString(R.string.flurry_selfie_filters_page));
        Log.e(TAG, "showFilters: " + currentFilterId);
        // When no filter is active the strength bar stays hidden, even though it was made visible
        // at the top of this method.
        if (currentFilterId == 0) {
            filterLevelSeekBar.setVisibility(View.GONE);
        }
        // Gives the fragment the current toggle states so its switches match the preview.
        cameraFilterFragment.setBlurEnabled(blurEnabled);
        cameraFilterFragment.setDarkEnabled(darkEnabled);
        // An added fragment is only un-hidden; otherwise it is placed in the container by tag,
        // which is how init finds it again. commitAllowingStateLoss avoids an exception if state
        // has already been saved.
        if (cameraFilterFragment.isAdded()) {
            transaction.show(cameraFilterFragment).commitAllowingStateLoss();
        } else {
            transaction.replace(R.id.fl_filters_container, cameraFilterFragment, CameraFilterFragment.TAG).commitAllowingStateLoss();
        }
        cameraFilterFragment.unlockScroll();
        // Posted to the main handler, so the flag and the slide-up animation run after the current
        // message instead of inside this call.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                filtersShown = true;
                showBeautyLevelOrFiltersAnimation(filtersContainer);
            }
        });
    }

    /**
     * Starts hiding the filter panel and returns true only if a visible panel was actually hidden.
     * onClick and onBackPressed use true to consume the event, so an open panel swallows the first
     * click or back press.
     */
    private boolean hideFilterPanel() {
        boolean hidden = false;
        // The bottom bar is made visible on every call, whether or not the panel was open.
        if (!bottomBar.isShown()) {
            bottomBar.setVisibility(View.VISIBLE);
        }
        if (filtersShown && cameraFilterFragment != null && !cameraFilterFragment.isHidden()) {
            mainHandler.postDelayed(hideSeekBarRunnable, 2000);
            hidden = true;
            filtersShown = false;
            // The fragment is hidden only after the slide-down ends, and the check is repeated
            // because the panel may have changed during the animation.
            startAnimationWithListener(filtersContainer, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (cameraFilterFragment != null && !cameraFilterFragment.isHidden()) {
                        getSupportFragmentManager().beginTransaction().hide(cameraFilterFragment).commitAllowingStateLoss();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        return hidden;
    }

    /**
     * Hides the filter panel when run; interactions such as toggles, strength changes and panel
     * selections cancel it with removeCallbacks.
     */
    private Runnable hideFiltersRunnable = new Runnable() {
        @Override
        public void run() {
            hideFilterPanel();
        }
    };

    /**
     * Fills filterEntities and the flattened filterBeans from FilterManager, stores the groups
     * back in FilterManager, disables the first group and loads the random picker. The last two
     * steps are skipped when the group list is null or empty.
     */
    private void loadFilterData() {
        filterEntities = FilterManager.getGroups();
        filterBeans = FilterManager.flattenFilters(filterEntities);
        FilterManager.setGroups(filterEntities);
        if (filterEntities != null && filterEntities.size() > 0) {
            filterEntities.get(0).enabled = false;
            filterRandomizer.loadFilters(this, filterEntities);
        }
    }

    /**
     * Sends the effect-switch analytics event once; later calls do nothing until a normal capture
     * resets effectUsageLogged.
     */
    private void logSwitchEffect() {
        if (!effectUsageLogged) {
            FlurryAgent.logEvent(getString(R.string.flurry_switch_effect_or_vignette_blur));
            effectUsageLogged = true;
        }
    }

    /**
     * Starts a capture after the storage permission, writable storage and single-shot checks pass.
     * Each early return leaves captureInProgress untouched, so the user can try again.
     */
    private void takePicture() {
        // Needs READ_EXTERNAL_STORAGE to be granted; otherwise it shows a tip and takes no
        // picture.
        if (PermissionUtils.checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            ToastUtils.showTip(this, R.string.storage_permission_tip);
            return;
        }
        if (!SdCardUtils.ensureSdCardWritable(this)) {
            return;
        }
        // A second trigger while a shot or countdown is running is ignored; this also turns the
        // key-up half of a key press into a no-op.
        if (captureInProgress) {
            return;
        }
        // Set before any shot starts, so a tap, button press and key press at the same moment
        // produce a single capture.
        captureInProgress = true;
        // 0 shoots at once, while 1 and 2 start a 3 s or 5 s countdown that calls camera.takePicture when it
        // reaches zero.
        if (CameraConfig.getCameraTakePhotoType(this) == CameraConfig.PHOTO_TYPE_NO_DELAY) {
            // The shutter-sound setting is read again for each shot, so a change in settings takes
            // effect on the next picture.
            camera.setShutterSoundEnabled(CameraConfig.isSoundTakePictureSetting(this)); camera.takePicture();

        } else if (CameraConfig.getCameraTakePhotoType(this) == CameraConfig.PHOTO_TYPE_DELAY_3S) { //定时三秒
            countdown = new CountdownRunnable(3);
            countdown.startCountdown();
        } else if (CameraConfig.getCameraTakePhotoType(this) == CameraConfig.PHOTO_TYPE_DELAY_5S) { //定时五秒
            countdown = new CountdownRunnable(5);
            countdown.startCountdown();
        }

    }

    /**
     * Called before each new permission dialog, so only one of them is on screen at a time.
     */
    private void dismissPermissionDialog() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
    }

    /**
     * Returns true only if it closed a showing popup, and it drops the reference so the next
     * toggle builds a new one. onScrolled treats true as a consumed tap.
     */
    private boolean dismissSettingPopup() {
        if (settingPopup != null && settingPopup.isShowing()) {
            settingView.setSelected(false);
            settingPopup.dismiss();
            settingPopup = null;
            return true;
        }
        return false;
    }

    /**
     * Picks the flash icon from the mode the device reports, not from flashMode. A mode that
     * matches none of the four, or null, shows the off icon.
     */
    private void updateFlashIcon() {
        if (MTCamera.FlashMode.ON.equals(cameraDevice.getCurrentFlashMode())) {
            flashView.setImageResource(R.drawable.camera_flash_on_iv_ic_sel);
        } else if (MTCamera.FlashMode.OFF.equals(cameraDevice.getCurrentFlashMode())) {
            flashView.setImageResource(R.drawable.camera_flash_off_iv_ic_sel);
        } else if (MTCamera.FlashMode.TORCH.equals(cameraDevice.getCurrentFlashMode())) {
            flashView.setImageResource(R.drawable.camera_flash_light_iv_ic_sel);
        } else if (MTCamera.FlashMode.AUTO.equals(cameraDevice.getCurrentFlashMode())) {
            flashView.setImageResource(R.drawable.camera_flash_auto_iv_ic_sel);
        } else {
            flashView.setImageResource(R.drawable.camera_flash_off_iv_ic_sel);
        }
    }

    /**
     * Same contract as dismissSettingPopup, for the flash popup.
     */
    private boolean dismissFlashPopup() {
        if (flashPopup != null && flashPopup.isShowing()) {
            flashPopup.dismiss();
            flashView.setSelected(false);
            flashPopup = null;
            return true;
        }
        return false;
    }

    /**
     * Parses the camera id string and treats id 1 as the front camera, e.g. "1" gives true and "0"
     * gives false; a non-numeric id would throw NumberFormatException.
     */
    private boolean isFrontCamera() {
        return Integer.parseInt(cameraDevice.getCameraId()) == 1;
    }

    /**
     * Builds the analytics bundle for a finished capture from live settings; saveCapture calls it
     * on its background thread.
     */
    private void logTakePhotoEvent() {
        CameraSettings settings = new CameraSettings();
        settings.setFlash(flashMode.toString());

        if (lightenEnabled) {
            settings.setNightMode("on");
        } else {
            settings.setNightMode("off");
        }

        // A delay type other than the three known values leaves the delay field unset.
        switch (CameraConfig.getCameraTakePhotoType(this)) {
            case CameraConfig.PHOTO_TYPE_NO_DELAY:
                settings.setDelay("off");
                break;
            case CameraConfig.PHOTO_TYPE_DELAY_3S:
                settings.setDelay("3s");
                break;
            case CameraConfig.PHOTO_TYPE_DELAY_5S:
                settings.setDelay("5s");
                break;
        }

        if (CameraConfig.isSupportTouchTakePicture(this)) {
            settings.setTouchScreen("on");
        } else {
            settings.setTouchScreen("off");
        }

        if (CameraConfig.isCameraSettingSmartBeauty(this)) {
            settings.setAutoBeautify("on");
        } else {
            settings.setAutoBeautify("off");
        }

        // Camera id 0 is reported as "back", and any other id as "front".
        if (Integer.parseInt(cameraDevice.getCameraId()) == 0) {
            settings.setCamera("back");
        } else {
            settings.setCamera("front");
        }

        settings.setMethod(captureSource);

        // A 4:3 ratio is reported as "3_4"; every other ratio, including full screen, is reported
        // as "1_1".
        if (cameraDevice.getAspectRatio() == MTCamera.AspectRatio.RATIO_4_3) {
            settings.setScale("3_4");
        } else {
            settings.setScale("1_1");
        }

        FirebaseEventLogger.logEvent(this, "selfiepage_takephoto", settings.getBundle());

    }

    /**
     * Shows a non-cancellable camera error dialog whose only button finishes the activity. The
     * flag is set immediately, but the UI work is posted to the main thread, since camera errors
     * may be reported off it.
     */
    private void showCameraErrorDialog() {
        cameraErrorShown = true;
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                // Skipped when the activity is already finishing, so no dialog is attached to a
                // closing window.
                if (!isFinishing()) {
                    if (animationView != null) {
                        // The intro animation is removed so it does not play over the error
                        // dialog.
                        rootLayout.removeView(animationView);
                    }
                    // The dialog is built once and reused, and it is shown only if not already
                    // visible.
                    if (cameraErrorDialog == null) {
                        cameraErrorDialog = new AuthorityDialog.AuthorityDialogBuilder(FilterCameraActivity.this)
                                .setCancelable(false)
                                .setCanceledOnTouchOutside(false)
                                .setIcon(R.drawable.authority_camera_ic)
                                .setTitle(getString(R.string.authority_camera_error_title))
                                .setMessage(getString(R.string.authority_camera_error_tips))
                                .setPositiveButton(getString(R.string.dialog_i_konw), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                }).create();
                    }
                    if (!cameraErrorDialog.isShowing()) {
                        cameraErrorDialog.show();
                    }
                }
            }
        });
    }

    /**
     * Receives capture results from the camera, converts the crop area, then decodes, crops and
     * saves the picture before opening the effect screen.
     */
    private MTCamera.CaptureCallback cameraCallback = new MTCamera.CaptureCallback() {
        @Override
        protected void onCaptureStarted(
                @NonNull MTCamera camera, @NonNull MTCamera.CameraInfo info) {
        }

        @Override
        protected void onCaptureFailed(@NonNull MTCamera camera, @NonNull MTCamera.CameraInfo info) {
            // A failed capture clears the guard so the next shot can start.
            captureInProgress = false;
        }

        @Override
        protected void onCaptureCancelled(@NonNull MTCamera camera, @NonNull MTCamera.CameraInfo info) {
            super.onCaptureCancelled(camera, info);
        }

        // The crop rect is built in preview space from pictureInfo.cropRect, whose edges are multiplied
        // by previewSize.height (horizontal) and previewSize.width (vertical). If previewSize or
        // pictureInfo.cropRect is null, screenCropRect is left as a fresh RectF.
        @Override
        protected void onCaptureCompleted(
                @NonNull MTCamera camera, @NonNull MTCamera.CameraInfo info, @NonNull final MTCamera.PictureInfo pictureInfo) {
            // May be null; the crop rect is then left empty.
            final MTCamera.PreviewSize previewSize = info.getCurrentPreviewSize();
            final RectF screenCropRect = new RectF();//截图矩形
            final byte[] data = pictureInfo.jpegData;
            final int exif = pictureInfo.exif;
            final int screenOrientation = pictureInfo.deviceOrientation;
            if (previewSize != null && pictureInfo.cropRect != null) {
                if (screenOrientation % 180 == 0) {
                    // For screenOrientation 0 or 180, the edges map straight across. Example:
                    // previewSize.height = 1080, previewSize.width = 1440 and pictureInfo.cropRect = (0.1, 0.2,
                    // 0.9, 0.8) give (108, 288, 972, 1152).
                    screenCropRect.left = previewSize.height * pictureInfo.cropRect.left;
                    screenCropRect.top = previewSize.width * pictureInfo.cropRect.top;
                    screenCropRect.right = previewSize.height * pictureInfo.cropRect.right;
                    screenCropRect.bottom = previewSize.width * pictureInfo.cropRect.bottom;
                } else {
                    // For 90 or 270, the two axes of pictureInfo.cropRect are swapped. Its top/bottom set
                    // the horizontal edges and its left/right set the vertical ones, and the scale
                    // factors stay the same.
                    screenCropRect.left = previewSize.height * pictureInfo.cropRect.top;
                    screenCropRect.top = previewSize.width * pictureInfo.cropRect.left;
                    screenCropRect.right = previewSize.height * pictureInfo.cropRect.bottom;
                    screenCropRect.bottom = previewSize.width * pictureInfo.cropRect.right;
                }
            }
            // A front-camera shot with night mode on shows the camera_take_photo_end view for 150
            // ms before saving; every other shot is saved at once.
            if (Integer.parseInt(FilterCameraActivity.this.cameraDevice.getCameraId()) == 1 && lightenEnabled) {
                findViewById(R.id.camera_take_photo_end).setVisibility(View.VISIBLE);
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.camera_take_photo_end).setVisibility(View.GONE);
                        saveCapture(isFrontCamera(), null,
                                data, exif, screenOrientation, false, screenCropRect);
                    }
                }, 150l);
            } else {
                saveCapture(isFrontCamera(), null, data,
                        exif, screenOrientation, false, screenCropRect);
            }

            // The countdown has done its job once a capture completes, so the reference is
            // dropped.
            if (countdown != null) {
                countdown = null;
            }
        }

        // Processes the capture off the UI thread and opens PictureEffectActivity on success. The
        // calls shown pass false for withFlurry, so a null JPEG goes straight to the failure
        // branch.
        private void saveCapture(
                final boolean isFront,
                final String picturePath,
                final byte[] jpegData,
                final int exif,
                final int screenOrientation,
                boolean withFlurry,
                final RectF screenCropRect) {

            if (withFlurry || jpegData != null) {
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // decodeCapture scales and crops the JPEG to the saved resolution; it may
                        // call showErrorAndFinish when decoding fails.
                        NativeBitmap nativeBitmap = decodeCapture(jpegData, screenCropRect, exif, screenOrientation);
                        // Front-camera pictures are flipped horizontally only when the mirror
                        // preference is on.
                        if (isFront && CameraPreferences.isFrontCameraMirror(FilterCameraActivity.this)) {
                            ImageEditProcessor.rotate(nativeBitmap, ExifInterface.ORIENTATION_FLIP_HORIZONTAL);
                        }
                        // The result is written to the temp image path, and its directory is
                        // created first if needed.
                        String path = StoragePaths.tempImagePath(FilterCameraActivity.this);
                        FileHelper.ensureDirectory(path);
                        // If the write fails, the user gets an error toast and the activity
                        // finishes instead of opening the effect screen.
                        boolean ok = BitmapSaver.saveNativeBitmap(nativeBitmap, path);
                        if (ok) {
                            final PictureEntity entity = new PictureEntity();
                            entity.setPicturePath(picturePath);
                            entity.setFront(isFront);
                            entity.setAddLighten(lightenEnabled);
                            entity.setExif(exif);
                            entity.setScreenOrientation(screenOrientation);
                            // Crop values are truncated to ints, e.g. a left of 108.6 and a right
                            // of 972 give x 108 and width 863.
                            entity.setX((int) screenCropRect.left);
                            entity.setY((int) screenCropRect.top);
                            entity.setWidth((int) screenCropRect.width());
                            entity.setHeight((int) screenCropRect.height());
                            // Stores the live strength as a 0–1 fraction, e.g. 0.8.
                            entity.setFilterAlpha(filterAlpha);
                            logTakePhotoEvent();
                            if (isCaptureIntent) {
                                entity.setCameraCapture(isCaptureIntent);
                            }

                            // Activity start and transition calls must run on the UI thread, so
                            // they are posted back from the background task.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(FilterCameraActivity.this, PictureEffectActivity.class);
                                    intent.putExtra("EXTRA_PICTURE_ENTITY", entity);
                                    // Capture intents use request code 200 so onActivityResult can
                                    // forward the result. Normal captures use 300 and reset
                                    // effectUsageLogged, so the next filter switch is logged
                                    // again.
                                    if (isCaptureIntent) {
                                        startActivityForResult(intent, REQUEST_CODE_PICTURE_EFFECT_CAMERA);
                                    } else {
                                        effectUsageLogged = false;
                                        startActivityForResult(intent, REQUEST_CODE_PICTURE_EFFECT);
                                    }
                                    ActivityUtils.setNoAnimation(FilterCameraActivity.this);
                                    ActivityUtils.applyTransition(FilterCameraActivity.this);
                                }
                            });
                        } else {
                            showErrorAndFinish(R.string.initialize_failed);
                        }
                    }
                });
            } else {
                // Without JPEG data nothing is saved; the guard is cleared and a save-failure
                // toast is shown.
                captureInProgress = false;
                ToastUtils.showToast(FilterCameraActivity.this, R.string.save_image_failure);
            }
        }

        // Scales the preview-space crop rect to the saved output resolution, capped at the crop
        // height. For example, a resolution of 1080 with a crop of (0, 0, 1080, 1440) gives scale
        // 0.75 and cropRect (0, 0, 810, 1080), while 2000 against the same crop is capped to 1440
        // with scale 1.
        private NativeBitmap decodeCapture(byte[] jpegData,
                                           RectF screenCropRect,
                                           int exif,
                                           int screenOrientation) {
            int targetSize = PictureQualitySettings.getSavedResolution(FilterCameraActivity.this);

            // The saved resolution is capped at the crop height, so the crop is never scaled up.
            if (targetSize >= screenCropRect.height()) {
                targetSize = (int) screenCropRect.height();
            }

            // With an empty crop rect the target becomes 0 and 0/0 gives NaN; casting NaN to int
            // gives 0, so every edge is 0.
            float scale = (float) targetSize / screenCropRect.height();
            Rect cropRect = new Rect();
            cropRect.left = (int) (screenCropRect.left * scale);
            cropRect.top = (int) (screenCropRect.top * scale);
            cropRect.right = (int) (screenCropRect.width() * scale) + cropRect.left;
            // The bottom uses targetSize directly rather than the scaled height, so the crop
            // height equals the target exactly.
            cropRect.bottom = targetSize + cropRect.top;
            NativeBitmap nativeBitmap = loadCroppedBitmap(cropRect, jpegData, exif, screenOrientation);

            // A failed decode shows an error toast and finishes the activity.
            if (nativeBitmap == null) {
                nativeBitmap = null;
                showErrorAndFinish(R.string.initialize_failed);
            }
            return nativeBitmap;
        }

        // Decodes the JPEG at a size large enough for the crop, applies the EXIF rotation, remaps
        // the crop for the device orientation, shifts it inside the bitmap and cuts the bitmap in
        // place. The crop rect argument is modified by this method.
        public NativeBitmap loadCroppedBitmap(Rect screenCropRect, byte[] jpegData, int exif, int screenOrientation) {
            NativeBitmap nativeBitmap;
            // 原始图片size
            int[] bitmapSize = BitmapUtil.getImageSize(jpegData);
            // The image's long side is treated as the height and its short side as the width, so
            // the ratio is at least 1, e.g. 4000×3000 gives 1.333.
            int viewFinderHeight = Math.max(bitmapSize[0], bitmapSize[1]);
            int viewFinderWidth = Math.min(bitmapSize[0], bitmapSize[1]);
            float viewFinderRatio = (float) viewFinderHeight / viewFinderWidth;
            float previewRatio = (float) screenCropRect.height() / screenCropRect.width();
            int previewWidth = screenCropRect.width();
            int previewHeight = (int) (previewWidth * previewRatio);
            int decodeSize;
            // Stretches one side of the crop box to the image's aspect ratio, and the longer
            // result is the decode size. For example, a square 810×810 crop against 1.333 has
            // ratio 1 < 1.333, so previewHeight becomes 1080 and decodeSize is 1080.
            if (previewRatio > viewFinderRatio) {
                previewWidth = (int) (previewHeight / viewFinderRatio);
            } else if (previewRatio < viewFinderRatio) {
                previewHeight = (int) (previewWidth * viewFinderRatio);
            }
            decodeSize = Math.max(previewWidth, previewHeight);
            nativeBitmap = MteImageLoader.loadImageFromMemoryToNativeBitmap(jpegData, decodeSize, false, true);

            if (nativeBitmap == null) {
                nativeBitmap = null;
            } else {
                // Any EXIF orientation other than normal is applied to the pixels before the crop
                // is mapped.
                if (exif != ExifInterface.ORIENTATION_NORMAL) {
                    ImageEditProcessor.rotate(nativeBitmap, exif);
                }

                Log.v("zsy", "bitmap = " + nativeBitmap.getWidth() + nativeBitmap.getHeight());
                // Remaps the crop for the orientation at shot time. For example, with a bitmap
                // width of 1080 and a crop of (0, 0, 810, 810), 90 degrees gives (270, 0, 1080,
                // 810).
                if (screenOrientation == 90) {
                    screenCropRect.set(nativeBitmap.getWidth() - screenCropRect.bottom, screenCropRect.left,
                            nativeBitmap.getWidth() - screenCropRect.bottom + screenCropRect.height(),
                            screenCropRect.right);
                } else if (screenOrientation == 180) {
                    screenCropRect.set(screenCropRect.left, nativeBitmap.getHeight() - screenCropRect.bottom,
                            screenCropRect.right,
                            nativeBitmap.getHeight() - screenCropRect.bottom + screenCropRect.height());
                } else if (screenOrientation == 270) {
                    screenCropRect.set(screenCropRect.top, screenCropRect.left,
                            screenCropRect.bottom, screenCropRect.right);
                }

                // A rect that runs past the right edge is moved left, keeping its width, e.g. a
                // right edge of 1100 on a 1080-wide bitmap shifts it by −20.
                if (screenCropRect.right > nativeBitmap.getWidth()) {
                    screenCropRect.offset(nativeBitmap.getWidth() - screenCropRect.right, 0);
                }

                // Same shift for the bottom edge, keeping the height.
                if (screenCropRect.bottom > nativeBitmap.getHeight()) {
                    screenCropRect.offset(0, nativeBitmap.getHeight() - screenCropRect.bottom);
                }

                // Left and top are clamped to 0 after the shifts, which can shrink a rect that is
                // larger than the bitmap.
                if (screenCropRect.left < 0) {
                    screenCropRect.left = 0;
                }

                if (screenCropRect.top < 0) {
                    screenCropRect.top = 0;
                }

                ImageEditProcessor.cut(nativeBitmap, screenCropRect);
            }

            return nativeBitmap;
        }

        // Shows an error toast and finishes the activity on the UI thread, since callers run on
        // the background executor. Non-positive resource ids do nothing.
        public void showErrorAndFinish(final int msgRes) {
            if (msgRes > 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showError(FilterCameraActivity.this, msgRes);
                        finish();
                    }

                });
            }
        }

    };

    /**
     * Handles camera lifecycle callbacks as well as ratio changes. It records the device info,
     * keeps the flash controls in line with the active camera, and persists the ratio and camera
     * id.
     */
    private MTCamera.CameraListener aspectRatioListener = new MTCamera.CameraListener() {
        @Override
        protected void onAspectRatioChanged(@NonNull final MTCamera.AspectRatio ratio) {
            super.onAspectRatioChanged(ratio);
            Log.e(TAG, "afterSwitchCamera: " + ratio);
            // Saves 1 for 4:3 and 2 for anything else; init reads 1 back as 4:3 and every other
            // value as 1:1.
            aspectRatio = ratio;
            if (MTCamera.AspectRatio.RATIO_4_3.equals(ratio)) {
                CameraConfig.setPictureRatio(FilterCameraActivity.this, 1);
            } else {
                CameraConfig.setPictureRatio(FilterCameraActivity.this, 2);
            }
        }

        @Override
        protected void onCameraInfoReady(@NonNull MTCamera camera, @NonNull MTCamera.CameraInfo info) {
            super.onCameraInfoReady(camera, info);
            Log.e(TAG, "onCameraOpenSuccess: ");
            // First point at which cameraDevice is set; the flash icon is refreshed right away
            // from its current mode.
            cameraDevice = info;
            updateFlashIcon();
        }

        @Override
        protected void onCameraPreviewStarted(@NonNull MTCamera camera, @NonNull MTCamera.CameraInfo info) {
            // Stops any focus animation left from before the preview restarted.
            focusView.stopFocus();
            // The flash button is hidden when cameraDevice.isFlashSupported() is false or the front camera is
            // active. The same condition controls the fade-in in hideTopSettingBar.
            if (!cameraDevice.isFlashSupported() || isFrontCamera()) {
                hideFlashPanel();
                flashView.setVisibility(View.GONE);
            } else {
                updateFlashOptions();
                flashView.setVisibility(View.VISIBLE);
            }
            super.onCameraPreviewStarted(camera, info);
        }

        @Override
        protected void onCameraStarted(@NonNull MTCamera camera, @NonNull MTCamera.CameraInfo info) {
            super.onCameraStarted(camera, info);
            // A started camera clears the capture guard, so a stuck flag does not block the next
            // shot.
            captureInProgress = false;
        }

        @Override
        protected void onCameraStopped(@NonNull MTCamera camera, @NonNull MTCamera.CameraInfo info) {
            super.onCameraStopped(camera, info);
        }

        @Override
        protected void onCameraResumed(@NonNull MTCamera camera, @NonNull MTCamera.CameraInfo info) {
            super.onCameraResumed(camera, info);
            //切换闪光灯模式
            if (cameraDevice.isFlashSupported() && !isFrontCamera()) {
                updateFlashOptions();
            }
            CameraConfig.setCameraId(FilterCameraActivity.this, Integer.parseInt(info.getCameraId()));
        }
    };

    /**
     * Turns preview gestures into actions: a tap shoots or focuses, a horizontal fling switches
     * filters, and a vertical scroll changes filter strength.
     */
    private MTCamera.GestureListener gestureListener = new MTCamera.GestureListener() {
        @Override
        protected boolean onTouchEvent(MotionEvent down) {
            Log.e(TAG, "onDown: ");
            return super.onTouchEvent(down);
        }

        @Override
        protected boolean onKeyEvent(MotionEvent down) {
            // Hides the strength tip and schedules the bar to hide 2 s later, unless the filter
            // panel is visible.
            hideAdjustTip();
            if (cameraFilterFragment != null) {
                if (cameraFilterFragment.isHidden()) {
                    mainHandler.postDelayed(hideSeekBarRunnable, 2000);
                }
            } else {
                mainHandler.postDelayed(hideSeekBarRunnable, 2000);
            }
            return super.onKeyEvent(down);
        }

        @Override
        public void setLayout(MTCameraLayout layout) {
            super.setLayout(layout);
        }

        @Override
        protected void onScrolled(MotionEvent e1, MotionEvent e2, boolean fromTouch) {
            super.onScrolled(e1, e2, fromTouch);
            // When a popup was open, the tap only closes it and nothing else happens.
            if (dismissSettingPopup() || dismissFlashPopup()) {
                return;
            }
            // When isTouchInsideLayout(e2) holds and touch-to-shoot is on, the tap takes a picture. Otherwise the
            // same condition starts the focus animation.
            if (isTouchInsideLayout(e2) && CameraConfig.isSupportTouchTakePicture(FilterCameraActivity.this)) {
                captureSource = "touch";
                takePicture();
                return;
            }
            if (isTouchInsideLayout(e2)) {
                focusView.startFocus();
            }
        }

        @Override
        protected boolean onFlingEvent(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Flings are ignored during a capture or when there are no filters.
            if (captureInProgress || filterEntities == null || filterEntities.isEmpty()) {
                return false;
            }
            // Needs more than 200 px of horizontal travel and a horizontal speed above 1000 in
            // either direction, e.g. from x 600 to 300 at −1500 moves to the next filter.
            if (Math.abs(e1.getX() - e2.getX()) > 200 && (velocityX < -1000f || velocityX > 1000f)) {
                int position;
                // Saves the bar's value into the current filter's bean. If the current id is not
                // in the list, position ends equal to the list size.
                for (position = 0; position < filterBeans.size(); position++) {
                    if (currentFilterId == filterBeans.get(position).getFilterId()) {
                        filterBeans.get(position).setFilterAlpha(filterLevelSeekBar.getProgress());
                        break;
                    }
                }
                // A left fling moves forward and wraps to 0 at the end, e.g. position 9 of 10 goes
                // to 0. A right fling moves back and wraps to the last entry. If the id was not
                // found, a left fling gives 0 and a right fling gives size − 1.
                if (velocityX < -1000f) {
                    position++;
                    if (position >= filterBeans.size()) {
                        position = 0;
                    }
                } else if (velocityX > 1000f && --position < 0) {
                    position = filterBeans.size() - 1;
                }
                FilterBean filterBean = filterBeans.get(position);
                final int filterId = filterBean.getFilterId();
                // Persists the new id before the fragment is told, so a resume reselects it.
                CameraConfig.setPictureFilterId(FilterCameraActivity.this, filterId);
                if (filterBean != null) {
                    filterAlpha = (float) filterBean.getFilterAlpha() / 100;
                } else {
                    filterAlpha = filterId == 113 ? 1.0f : 0.8f;
                }
                // The first entry of the list hides the strength bar; any other entry shows it at
                // that bean's stored strength.
                if (position == 0) {
                    filterLevelSeekBar.setVisibility(View.GONE);
                } else {
                    filterLevelSeekBar.setVisibility(View.VISIBLE);
                    filterLevelSeekBar.setProgress(filterBean.getFilterAlpha());
                }
                Log.e(TAG, "onFling: " + filterAlpha + " " + filterId + filterBean.getFilterAlpha());

                // The fling does not call applyFilter itself; the preview changes only if the
                // fragment reports the selection back through onFilterSelected, where the true
                // flag skips saving strength again.
                if (cameraFilterFragment != null) {
                    cameraFilterFragment.changeSelectedFilter(filterId, true);
                }
                if (filterBean != null) {
                    showFilterName(filterBean.getFirstTagName());
                }
                return false;
            }
            return false;
        }

        // Scratch values for onScrollEvent, reused across scroll events.
        private int targetProgress = 0;
        private float movedPercentage = 0;

        @Override
        protected boolean onScrollEvent(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Strength can only be scrolled while a filter is active.
            if (currentFilterId != 0) {
                // Only mostly vertical scrolls count. A zero horizontal value makes the ratio
                // infinite, which passes; both zero gives NaN, which fails.
                if (Math.abs(velocityY / velocityX) > 1) {
                    filterLevelSeekBar.setVisibility(View.VISIBLE);
                    mainHandler.removeCallbacks(hideSeekBarRunnable);
                    // Skipped until the bar has a laid-out height, because the height is the
                    // divisor below.
                    if (filterLevelSeekBar.getHeight() != 0) {
                        // Converts the vertical value to strength points relative to the bar
                        // height, e.g. 30 on a 600 px bar is 5 points, so progress 60 becomes 65.
                        movedPercentage = MAX_PROGRESS * velocityY / filterLevelSeekBar.getHeight();
                        targetProgress = (filterLevelSeekBar.getProgress() + ((int) (movedPercentage)));
                        // Out-of-range targets are clamped, e.g. 98 + 5 is set to 100, and −3 is
                        // set to 0.
                        if (targetProgress >= 0 && targetProgress <= MAX_PROGRESS) {
                            setFilterLevel(filterLevelSeekBar, targetProgress);
                        } else if (targetProgress > MAX_PROGRESS) {
                            setFilterLevel(filterLevelSeekBar, MAX_PROGRESS);
                        } else if (targetProgress < 0) {
                            setFilterLevel(filterLevelSeekBar, 0);
                        }
                    }
                }
            }
            return super.onScrollEvent(e1, e2, velocityX, velocityY);
        }
    };

    /**
     * Camera component that plays the intro animation once the camera is ready and shows the error
     * dialog on a camera error.
     */
    class CameraEventCallback extends CameraComponent {
        public CameraEventCallback() {
        }

        @Override
        protected void onReady() {
            // The view is copied into a final local so the listener removes this exact view.
            final CameraAnimationView animationView = FilterCameraActivity.this.animationView;
            // Radius and bottom padding are set before the animation starts.
            animationView.setRadius(100);
            animationView.setPaddingBottom(2);
            animationView.setOnAnimListener(new CameraAnimationView.AnimListener() {
                @Override
                public void onAnimationFinished() {
                    // When the animation ends, the view is removed. The praise dialog appears
                    // unless a camera error was shown, and the panel auto-hide is scheduled only
                    // when enabled.
                    rootLayout.removeView(animationView);
                    if (!cameraErrorShown) {
                        AppUtils.showPraiseDialog(FilterCameraActivity.this);
                    }
                    if (autoHideEnabled && uiHandler != null) {
                        uiHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                hideFilterPanel();
                            }
                        }, 1000);
                    }
                    animating = false;
                }
            });
            animationView.startAnimation();
            super.onReady();
        }

        @Override
        protected void onCameraError(@NonNull MTCamera camera, @NonNull MTCamera.CameraError error) {
            showCameraErrorDialog();
            super.onCameraError(camera, error);
        }
    }

    /**
     * Capture callback for the YUV view agent that ignores captured frames.
     */
    private class EmptyYuvFrameListener extends MTYuvViewAgent.CaptureCallback {
        @Override
        protected void onPhotoCaptured(Bitmap photo, int rawOrientation) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before init, because init looks up views right after building the
        // camera.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filtercamera);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(null);
        }

        // Stores the temp image path that saveCapture also writes to.
        storagePath = StoragePaths.tempImagePath(this);
        init(savedInstanceState);
    }

    /**
     * Restores settings, builds the camera and binds views. Blur, dark and ratio must be read
     * before initCamera because addBeautyComponent uses them for the first filter state, and
     * camera.onCreate must run after the camera is built.
     */
    private void init(Bundle savedInstanceState) {
        getWindowManager().getDefaultDisplay();

        uiHandler = new Handler();
        // Loads filters before the camera exists, so the random picker and flat list are ready for
        // the first gesture.
        loadFilterData();
        loadFlashMode();
        savedFilterId = CameraConfig.getPictureFilterId(this);
        Log.e(TAG, "init: " + currentFilterId);
        blurEnabled = CameraConfig.isFilterBlur(this);
        darkEnabled = CameraConfig.isFilterDark(this);
        // Saved ratio 1 maps to 4:3 and any other value to 1:1.
        aspectRatio = CameraConfig.getPictureRatio(this) == 1 ? MTCamera.AspectRatio.RATIO_4_3 : MTCamera.AspectRatio.RATIO_1_1;
        initCamera();
        camera.onCreate(savedInstanceState);

        rootLayout = (ConstraintLayout) findViewById(R.id.cl_root);
        // Registers this activity for layout changes of the root layout.
        rootLayout.addOnLayoutChangeListener(this);
        topSettingBar = (RelativeLayout) findViewById(R.id.rl_top_bar_setting);
        topFlashBar = (RelativeLayout) findViewById(R.id.rl_top_bar_flash);

        filterRandomView = (ImageView) findViewById(R.id.iv_filter_random);
        filterRandomView.setOnClickListener(this);

        // The intro animation view is added last in the root, so it draws over the preview until
        // it is removed.
        animationView = new CameraAnimationView(this);
        rootLayout.addView(animationView);

        lightenView = (ImageView) findViewById(R.id.iv_lighten);
        lightenView.setOnClickListener(this);
        takePictureView = (ImageView) findViewById(R.id.iv_take_picture);
        takePictureView.setOnClickListener(this);
        ratioView = (ImageView) findViewById(R.id.iv_switch_picture_ratio);
        ratioView.setOnClickListener(this);
        // The ratio icon is set from the saved ratio before the camera reports one.
        updateRatioIcon(aspectRatio);
        switchCameraView = (ImageView) findViewById(R.id.iv_switch_camera);
        switchCameraView.setOnClickListener(this);
        settingView = (ImageView) findViewById(R.id.iv_setting);
        settingView.setOnClickListener(this);
        topBar = (RelativeLayout) findViewById(R.id.rl_top_bar);
        topBar.setOnClickListener(this);
        focusView = (SimpleFocusView) findViewById(R.id.camera_focus_view);

        filterNameView = (TextView) findViewById(R.id.tv_filter_name);
        flashView = (ImageView) findViewById(R.id.iv_flash);
        flashView.setOnClickListener(this);
        backView = (ImageView) findViewById(R.id.iv_back);
        backView.setOnClickListener(this);
        filtersView = (ImageView) findViewById(R.id.iv_filters);
        filtersView.setOnClickListener(this);

        filterLevelSeekBar = (VerticalSeekBar) findViewById(R.id.sb_camera_filter_level);
        // This activity receives the bar's changes through onProgressChanged and its touch
        // callbacks.
        filterLevelSeekBar.setOnSeekBarChangeListener(this);
        filtersContainer = (FrameLayout) findViewById(R.id.fl_filters_container);

        bottomBar = (ConstraintLayout) findViewById(R.id.cl_bottom_bar);

        adjustTipContainer = (LinearLayout) findViewById(R.id.ll_camera_seekbar_adjust_tip_container);
        // The strength tip starts hidden and appears only while strength is being changed.
        adjustTipContainer.setVisibility(View.GONE);
        adjustNameView = (TextView) findViewById(R.id.tv_camera_adjust_name);
        adjustValueView = (TextView) findViewById(R.id.tv_camera_adjust_value);
        introTipsStub = (ViewStub) findViewById(R.id.mRlGuideTips);

        liftCheckBox = (CheckBox) findViewById(R.id.cb_setting_lift);
        snapCheckBox = (CheckBox) findViewById(R.id.cb_setting_snap);
        timingCheckBox = (CheckBox) findViewById(R.id.cb_setting_timing);
        flashAutoView = (TextView) findViewById(R.id.iv_flashAuto);
        flashTorchView = (ImageView) findViewById(R.id.iv_flashLight);
        flashOffView = (TextView) findViewById(R.id.iv_flashOff);
        flashOnView = (TextView) findViewById(R.id.iv_flashOn);

        initSettingViews();
        CameraConfig.getAutoShowFiltersCount(this);

        FragmentManager fm = getSupportFragmentManager();
        cameraFilterFragment = (CameraFilterFragment) fm.findFragmentByTag(CameraFilterFragment.TAG);
        // A fresh launch resets both saved zoom levels to −1.
        if (savedInstanceState == null) {
            CameraConfig.setFrontZoom(this, -1);
            CameraConfig.setBackZoom(this, -1);
        } else {
            // On restore, the fragment found by tag is dropped and restoredFromState is set.
            // Neither branch below runs, so the panel is not shown until the user asks for it.
            cameraFilterFragment = null;
            restoredFromState = true;
            filtersShown = savedInstanceState.getBoolean(KEY_SHOW_FILTERS, false);
        }
        // This path only runs when a fragment reference is still set, which after the restore
        // branch does not happen.
        if (cameraFilterFragment != null) {
            if (filtersShown) {
                showFilters();
            } else {
                fm.beginTransaction().hide(cameraFilterFragment).commitAllowingStateLoss();
            }
        } else if (!restoredFromState) {
            showFilters();
        }
        // Places tips just below mid-screen, e.g. a 40 px dimension, a 1920 px screen and 17 dp at
        // density 3 give 40 + 960 + 51 = 1051.
        tipsTopOffset = getResources().getDimensionPixelOffset(R.dimen.camera_effect_seekbar_tips_with_dialog_top_margin) + (ScreenUtils.getScreenHeight(this) / 2 + ScreenUtils.dpToPx(this, 17.0F));
        statisticsEnabled = AdPlatformConfig.AdConfigPrefs.getBoolean(this, "roi_firebase_statistics_switch");

        Intent intent = getIntent();
        webFilterUrl = intent.getStringExtra("KEY_WEB_FILTER");
        // Marks a launch for an image-capture request from another app.
        isCaptureIntent = MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction());
        // On first use, auto-hide is turned off, the tips stub is inflated and shown, and the
        // guide is stored as shown so this runs only once.
        if (FlippedDataHelper.getInstance().isFirstUsePreview()) {
            autoHideEnabled = false;
            introTipsStub.inflate();
            introTipsView = findViewById(R.id.rl_introduce_tips);
            introTipsController = new ToggleView(introTipsView);
            introTipsController.show();
            SettingsStore.setFlippedGuideShowed(this, true);
        }
    }

    /**
     * Plays the shared click scale animation on a control.
     */
    private void playScaleAnimation(final View v) {
        Animation aScale = AnimationUtils.loadAnimation(this, R.anim.selfie_scale);
        v.startAnimation(aScale);
    }


    /**
     * Posted with a 2 s delay after interactions end, and removed whenever the bar should stay
     * visible; the null check covers a post that runs before the bar is bound.
     */
    private Runnable hideSeekBarRunnable = new Runnable() {
        @Override
        public void run() {
            if (filterLevelSeekBar != null) filterLevelSeekBar.setVisibility(View.GONE);
        }
    };

    /**
     * Reselects a filter on every resume. A matching web link selects id 763, a different
     * non-empty link selects nothing, and with no link the saved id is reselected. Nothing happens
     * if the fragment is not set.
     */
    private void filterChooseInit() {
        if (!TextUtils.isEmpty(webFilterUrl)) {
            if (webFilterUrl.equals("beautyplusme://filterzipai") && cameraFilterFragment != null) {
                Log.e(TAG, "filterChooseInit: " +
                        "FilterID:763");
                cameraFilterFragment.changeSelectedFilter(763, false);
            }
        } else if (cameraFilterFragment != null) {
            savedFilterId = CameraConfig.getPictureFilterId(this);
            cameraFilterFragment.changeSelectedFilter(savedFilterId, false);
        }
    }

    /**
     * Applies a 0–100 strength from the bar or a scroll. The builder is called only when the
     * fraction changes, e.g. 65 becomes 0.65 and is sent as 65. The tip shows "+ 65", or "0" at
     * zero. The bean gets this value later, when the user switches away.
     */
    private void setFilterLevel(VerticalSeekBar seekBar, int value) {
        mainHandler.removeCallbacks(hideFiltersRunnable);
        float alpha = (float) value / 100;
        if (alpha != filterAlpha) {
            filterAlpha = alpha;
            beautyComponent.getFilterBuilder().setAlpha(value).apply();
        }
        if (value > 0) {
            showAdjustTip("+ " + value);
        } else {
            showAdjustTip(String.valueOf(value));
        }
        // Programmatic progress comes back with fromUser false, so there is no recursion through
        // onProgressChanged.
        seekBar.setProgress(value);
    }

    /**
     * Restores the flash mode by comparing saved names with the enum names; a name that matches
     * none of ON, OFF or TORCH becomes AUTO.
     */
    private void loadFlashMode() {
        String name = CameraConfig.getCameraFlashMode(this).toString();
        if (name.equals(MTCamera.FlashMode.ON.toString())) {
            flashMode = MTCamera.FlashMode.ON;
        } else if (name.equals(MTCamera.FlashMode.OFF.toString())) {
            flashMode = MTCamera.FlashMode.OFF;
        } else if (name.equals(MTCamera.FlashMode.TORCH.toString())) {
            flashMode = MTCamera.FlashMode.TORCH;
        } else {
            flashMode = MTCamera.FlashMode.AUTO;
        }
    }

    /**
     * Binds the setting panel's touch-shoot, timer and smart-beauty controls to CameraConfig and
     * shows their saved state.
     */
    private void initSettingViews() {
        Resources resources = getResources();
        boolean snap = CameraConfig.isSupportTouchTakePicture(this);
        snapCheckBox.setChecked(snap);
        snapCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CameraConfig.setSupportTouchTakePicture(FilterCameraActivity.this, isChecked);
                playScaleAnimation(snapCheckBox);
                if (filterListener != null) {
                    filterListener.onSnapChanged(isChecked);
                }
            }
        });
        // The timer icon is set from the saved type; an unknown type leaves the layout's default
        // drawable.
        switch (CameraConfig.getCameraTakePhotoType(this)) {
            case CameraConfig.PHOTO_TYPE_NO_DELAY:
                timingCheckBox.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.camera_popup_setting_timing_none), null, null);
                break;
            case CameraConfig.PHOTO_TYPE_DELAY_3S:
                timingCheckBox.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.camera_popup_setting_timing_3_checked), null, null);
                break;
            case CameraConfig.PHOTO_TYPE_DELAY_5S:
                timingCheckBox.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.camera_popup_setting_timing_5_checked), null, null);
                break;
        }
        timingCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The next type comes from the saved value, not from isChecked, so each tap cycles
                // none → 3 s → 5 s → none.
                int type = CameraConfig.getCameraTakePhotoType(FilterCameraActivity.this);
                playScaleAnimation(timingCheckBox);
                switch (type) {
                    case CameraConfig.PHOTO_TYPE_NO_DELAY:
                        type = CameraConfig.PHOTO_TYPE_DELAY_3S;
                        buttonView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.camera_popup_setting_timing_3_checked), null, null);
                        break;
                    case CameraConfig.PHOTO_TYPE_DELAY_3S:
                        type = CameraConfig.PHOTO_TYPE_DELAY_5S;
                        buttonView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.camera_popup_setting_timing_5_checked), null, null);
                        break;
                    case CameraConfig.PHOTO_TYPE_DELAY_5S:
                        type = CameraConfig.PHOTO_TYPE_NO_DELAY;
                        buttonView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.camera_popup_setting_timing_none), null, null);
                        break;
                }
                CameraConfig.setCameraTakePhotoType(FilterCameraActivity.this, type);
                if (filterListener != null) {
                    filterListener.onTimingChanged(type);
                }
            }
        });
        liftCheckBox.setChecked(CameraConfig.isCameraSettingSmartBeauty(this));
        liftCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CameraConfig.setCameraSettingSmartBeauty(FilterCameraActivity.this, isChecked);
                playScaleAnimation(liftCheckBox);
                // Smart beauty sets beauty and whitening to 50 when on and to 0 when off, the same
                // values addBeautyComponent uses at start.
                if (CameraConfig.isCameraSettingSmartBeauty(FilterCameraActivity.this)) {
                    beautyComponent.getFilterBuilder().setBeautyLevel(50).setWhiteLevel(50).apply();
                } else {
                    beautyComponent.getFilterBuilder().setBeautyLevel(0).setWhiteLevel(0).apply();
                }
                if (filterListener != null) {
                    filterListener.onLiftChanged(isChecked);
                }
            }
        });

    }

    /**
     * Wires the capture, lifecycle and gesture listeners into the builder, adds all components and
     * builds the camera; beautyComponent and yuvViewAgent are assigned while the components are
     * added.
     */
    private void initCamera() {
        MTCamera.Builder builder = new MTCamera.Builder(this, SurfaceTexture.class, R.id.camera_layout);
        builder.setStrategy(new CameraConfigurator(this));
        builder.setCaptureCallback(cameraCallback);
        builder.setCameraListener(aspectRatioListener);
        builder.setGestureListener(gestureListener);
        builder.setLegacyMode(true);
        builder.setDebug(true);
        addFaceComponent(builder);
        addYuvComponent(builder);
        addFocusComponent(builder);
        addDefaultComponent(builder);
        addBeautyComponent(builder);
        addCameraListener(builder);
        camera = builder.build();
    }

    private void addCameraListener(MTCamera.Builder builder) {
        builder.addComponent(new CameraEventCallback());
    }

    /**
     * Adds face detection that draws into the camera_face_view.
     */
    private void addFaceComponent(MTCamera.Builder builder) {
        FaceDetectComponent.FaceDetectComponentBuilder componentBuilder = new FaceDetectComponent.FaceDetectComponentBuilder();
        componentBuilder.setComponentKey(R.id.camera_face_view);
        builder.addComponent(componentBuilder.build());
    }

    private void addFocusComponent(MTCamera.Builder builder) {
        // Focus feedback is drawn in the same camera_focus_view that onScrolled animates.
        builder.addComponent(new TouchFocusComponent(R.id.camera_focus_view, true, true));
    }

    private void addYuvComponent(MTCamera.Builder builder) {
        MTYuvViewAgent.Builder yuvAgentBuilder = new MTYuvViewAgent.Builder();
        yuvAgentBuilder.setCaptureCallback(new EmptyYuvFrameListener());
        yuvAgentBuilder.setRotation(MTYuvViewAgent.ROTATION_AUTO);
        yuvAgentBuilder.setScaleMode(MTYuvViewAgent.SCALE_FIT);
        yuvViewAgent = yuvAgentBuilder.build();
        builder.addComponent(yuvViewAgent);
    }

    private void addBeautyComponent(MTCamera.Builder builder) {
        FilterComponent.FilterComponentBuilder filterComponentBuilder = new FilterComponent.FilterComponentBuilder();
        // Builds the real-time filter component with dream mode off and keeps it in
        // beautyComponent for later changes.
        filterComponentBuilder.setDreamEnabled(false);
        beautyComponent = filterComponentBuilder.build();
        // The initial state mirrors the saved blur, dark and smart-beauty settings. The 80 here
        // matches filterAlpha's default 0.8 on the 0–100 scale that setFilterLevel also passes to
        // setAlpha().
        beautyComponent.getFilterBuilder()
                .setBeautyEnabled(true)
                .setDarkCornerEnabled(darkEnabled)
                .setFocusBlurEnabled(blurEnabled)
                .setBeautyLevel(CameraConfig.isCameraSettingSmartBeauty(this) ? 50 : 0)
                .setWhiteLevel(CameraConfig.isCameraSettingSmartBeauty(this) ? 50 : 0)
                .setAlpha(80)
                .setTargetType(EffectParam.RealFilterTargetType.MT_TAKE_PHOTO)
                .setMeiYanType(EffectParam.RealFilterMeiYanType.MT_MEIYAN_NEW)
                .apply();
        builder.addComponent(beautyComponent);
    }

    private void addDefaultComponent(MTCamera.Builder builder) {
        // Adds a zoom component with a null argument.
        builder.addComponent(new ZoomComponent(null));
    }

    /**
     * Applies a filter with the current strength converted back to 0–100 and truncated, e.g. 0.65
     * becomes 65.
     */
    private void applyFilter(int filterId, String configPath, String materialDir) {
        beautyComponent.getFilterBuilder()
                .setFilter(filterId, configPath, materialDir)
                .setAlpha((int) (filterAlpha * 100))
                .apply();
    }

    /**
     * Shows the filter's name and fades it out; empty names are skipped. Clearing the old
     * animation first restarts the fade when the user switches quickly.
     */
    private void showFilterName(String name) {
        if (!TextUtils.isEmpty(name)) {
            filterNameView.setText(name);
            filterNameView.clearAnimation();
            filterNameView.setVisibility(View.VISIBLE);
            Animation alphaOutAnim = AnimationUtils.loadAnimation(this, R.anim.filter_name_alpha_out);
            alphaOutAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    filterNameView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            filterNameView.startAnimation(alphaOutAnim);
        }
    }

    /**
     * Handles every button. Visible intro tips swallow the click, the setting and flash panels
     * close unless the click belongs to them, and an open filter panel also swallows it. The flash
     * mode is saved after any click that reaches the switch.
     */
    @Override
    public void onClick(View v) {
        if (introTipsController != null && introTipsController.isVisible()) {
            introTipsController.hide();
            return;
        } else if (v.getId() != R.id.iv_setting) {
            hideSettingPanel();
        }
        if (v.getId() != R.id.iv_flash &&
                v.getId() != R.id.iv_flashAuto &&
                v.getId() != R.id.iv_flashLight &&
                v.getId() != R.id.iv_flashOff &&
                v.getId() != R.id.iv_flashOn) {
            hideFlashPanel();
        }

        if (hideFilterPanel()) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_back: {
                goHome();
                break;
            }
            case R.id.iv_setting: {
                playScaleAnimation(settingView);
                toggleSettingPanel();
                break;
            }
            case R.id.iv_lighten: {
                lightenEnabled = !lightenEnabled;
                updateLightenIcon();
                playScaleAnimation(lightenView);
                // Toasts sit left of centre below the top bar, e.g. on a 1080 px screen at density
                // 3 the offset is −270 + 30 = −240.
                int xOffset = -ScreenUtils.getScreenWidth(this) / 4 + ScreenUtils.dpToPx(this, 10.0F);
                int yOffset = topBar.getHeight();

                ToastUtils.cancelToast();
                if (lightenEnabled) {
                    ToastUtils.showToastAt(this, getString(R.string.camera_light_on), xOffset, yOffset);
                } else {
                    ToastUtils.showToastAt(this, getString(R.string.camera_light_off), xOffset, yOffset);
                }
                break;
            }
            case R.id.iv_flash: {
                playScaleAnimation(flashView);
                toggleFlashPanel(v);
                break;
            }
            case R.id.iv_switch_camera: {
                playScaleAnimation(switchCameraView);
                // Flash visibility for the new camera is updated in onCameraPreviewStarted.
                camera.switchCamera();
                break;
            }
            case R.id.iv_flashOn: {
                // Each flash option updates flashMode and the camera, refreshes the icon, and
                // closes the panel if it is open.
                flashMode = MTCamera.FlashMode.ON;
                setFlashMode(flashMode);
                playScaleAnimation(flashOnView);
                updateFlashIcon();
                if (flashPanelOpen) {
                    hideFlashPanel();
                }
                break;
            }
            case R.id.iv_flashOff: {
                flashMode = MTCamera.FlashMode.OFF;
                setFlashMode(flashMode);
                playScaleAnimation(flashOffView);
                updateFlashIcon();
                if (flashPanelOpen) {
                    hideFlashPanel();
                }
                break;
            }
            case R.id.iv_flashAuto: {
                flashMode = MTCamera.FlashMode.AUTO;
                setFlashMode(flashMode);
                playScaleAnimation(flashAutoView);
                updateFlashIcon();
                if (flashPanelOpen) {
                    hideFlashPanel();
                }
                break;
            }
            case R.id.iv_flashLight: {
                flashMode = MTCamera.FlashMode.TORCH;
                setFlashMode(flashMode);
                playScaleAnimation(flashTorchView);
                updateFlashIcon();
                if (flashPanelOpen) {
                    hideFlashPanel();
                }
                break;
            }
            case R.id.iv_take_picture:
                // Analytics mode 0 marks a shutter-button shot; volume keys use 2.
                SelfieTakePhotoAnalytics.getInstance().setTakePhotoMode(0);

                Bundle bundle = new Bundle();
                bundle.putString("FilterId",currentFilterId+"");
                FirebaseEventLogger.logEvent(BeautyPlusMeApplication.getAppInstance(), "selfiepage_takephoto", bundle);

                takePicture();
                // captureSource is assigned after takePicture returns.
                captureSource = "selfie_button";
                break;
            case R.id.iv_switch_picture_ratio:
                // Toggles between 4:3 and 1:1 based on the ratio the device reports.
                switchPictureRatio(cameraDevice.getAspectRatio());
                break;
            case R.id.iv_filter_random:
                logSwitchEffect();
                randomFilter();
                break;
            case R.id.iv_filters:
                showFilters();
                break;
        }
        if (flashMode != null) {
            CameraConfig.setCameraFlashMode(this, flashMode.toString());
        }
    }

    /**
     * Shows the 4:3 icon for 4:3 and the 1:1 icon for every other ratio.
     */
    private void updateRatioIcon(MTCamera.AspectRatio ratio) {
        if (ratio == MTCamera.AspectRatio.RATIO_4_3) {
            ratioView.setImageResource(R.drawable.camera_picture_ratio_43_iv_ic_sel);
        } else {
            ratioView.setImageResource(R.drawable.camera_picture_ratio_11_iv_ic_sel);
        }
    }

    /**
     * Switches 4:3 to 1:1 and any other ratio to 4:3 through the preview params. The saved setting
     * is updated later in onAspectRatioChanged.
     */
    private void switchPictureRatio(MTCamera.AspectRatio ratio) {
        if (ratio == MTCamera.AspectRatio.RATIO_4_3) {
            MTCamera.PreviewParams params = camera.getPreviewParams();
            params.aspectRatio = MTCamera.AspectRatio.RATIO_1_1;
            camera.setPreviewParams(params);
            ratioView.setImageResource(R.drawable.camera_picture_ratio_11_iv_ic_sel);
        } else {
            MTCamera.PreviewParams params = camera.getPreviewParams();
            params.aspectRatio = MTCamera.AspectRatio.RATIO_4_3;
            camera.setPreviewParams(params);
            ratioView.setImageResource(R.drawable.camera_picture_ratio_43_iv_ic_sel);
        }
    }

    /**
     * Chooses a random filter. It saves the current strength into the outgoing bean, records the
     * pick, sets bit 0 of changeFlags, updates the bar and asks the fragment to select it; the
     * preview follows only if the fragment reports the selection back.
     */
    private void randomFilter() {
        for (int i = 0; i < filterBeans.size(); i++) {
            if (currentFilterId == filterBeans.get(i).getFilterId()) {
                filterBeans.get(i).setFilterAlpha(filterLevelSeekBar.getProgress());
                break;
            }
        }
        FilterBean filter;
        int randomId = filterRandomizer.pickRandomFilter();
        randomFilterIds.add(randomId);
        changeFlags |= 1;
        filterChanged = true;
        filter = FilterManager.findFilter(randomId);
        // Uses the bean's stored strength when the id is known; otherwise id 113 falls back to 1.0
        // and any other id to 0.8.
        if (filter != null) {
            filterAlpha = (float) filter.getFilterAlpha() / 100;
        } else {
            filterAlpha = randomId == 113 ?
                    1.0f : 0.8f;
        }
        // Rounds to the bar's 0–100 scale, e.g. 0.8 gives 80.
        filterLevelSeekBar.setProgress(Math.round(filterAlpha * 100));
        if (cameraFilterFragment != null) {
            cameraFilterFragment.changeSelectedFilter(randomId, true);
        }
        if (filter != null) {
            showFilterName(filter.getFirstTagName());
        }
    }

    /**
     * Shows the night-mode icon for the current lightenEnabled state.
     */
    public void updateLightenIcon() {
        if (lightenEnabled) {
            lightenView.setImageResource(R.drawable.camera_lighten_on_iv_ic_sel);
        } else {
            lightenView.setImageResource(R.drawable.camera_lighten_off_iv_ic_sel);
        }
    }

    /**
     * Slides a view with the down animation and reports its end to the caller; hideFilterPanel
     * uses this to hide the fragment afterwards.
     */
    public void startAnimationWithListener(View view, Animation.AnimationListener listener) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.down_400_1);
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }

    /**
     * Slides a view with the up animation; its listener does nothing.
     */
    public void showBeautyLevelOrFiltersAnimation(View view) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.up_300_2);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation);
    }

    /**
     * Passes a non-null mode to the camera; null is ignored.
     */
    public void setFlashMode(MTCamera.FlashMode flashMode) {
        if (flashMode != null) {
            camera.setFlashMode(flashMode);
        }
    }

    /**
     * Shows the strength label and value, but only once all three tip views are bound.
     */
    protected void showAdjustTip(String num) {
        if (adjustTipContainer != null && adjustNameView != null && adjustValueView != null) {
            adjustNameView.setText(getString(R.string.beauty_main_filter_alpha));
            adjustValueView.setText(String.valueOf(num));
            adjustTipContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fades the tip out, then hides it and clears both texts when the fade ends.
     */
    protected void hideAdjustTip() {
        if (adjustTipContainer != null && adjustNameView != null && adjustValueView != null && this != null) {
            Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    adjustTipContainer.setVisibility(View.GONE);
                    adjustNameView.setText("");
                    adjustValueView.setText("");
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            adjustTipContainer.startAnimation(animation);
        }
    }

    /**
     * Prepares a key-triggered shot by closing all panels and setting the source and analytics
     * mode; the caller then calls takePicture.
     */
    public void onVolumeKeyPressed() {
        captureSource = "volume_button";
        hideSettingPanel();
        hideFlashPanel();
        hideFilterPanel();
        SelfieTakePhotoAnalytics.getInstance().setTakePhotoMode(2);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets camera add its own state, which init() passes back through
        // camera.onCreate(savedInstanceState).
        camera.onSaveState(outState);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_CAMERA:
                onVolumeKeyPressed();
                takePicture();
                return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Brings HomeActivity to the front, reusing an existing instance; this activity is not
     * finished here.
     */
    public void goHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The error dialog is dismissed before the camera is released, so no window is left
        // attached.
        if (cameraErrorDialog != null && cameraErrorDialog.isShowing()) {
            cameraErrorDialog.dismiss();
            cameraErrorDialog = null;
        }
        camera.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Missing permissions are requested before the camera starts.
        requestCameraPermissions();
        camera.onStart();
        // Starts the indexing action that onStop ends.
        FirebaseUserActions.getInstance().start(getIndexAction());
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
    }

    @Override
    public void onBackPressed() {
        // Back closes things in priority order: tips, then the filter panel, flash panel and
        // setting panel. Only when nothing is open is it recorded and passed on.
        if (introTipsController != null && introTipsController.isVisible()) {
            introTipsController.hide();
        } else if (hideFilterPanel()) {
        } else if (flashPanelOpen) {
            hideFlashPanel();
        } else if (settingPanelOpen) {
            hideSettingPanel();
        } else {
            ActivityUtils.recordBackPress(this);
            super.onBackPressed();
        }
    }

    /**
     * The picture-effect screen opened for a capture intent returns the saved path, which is
     * handed on to the app that asked for the picture.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from a capture-intent flow is forwarded; other results keep the camera
        // open.
        if (requestCode == REQUEST_CODE_PICTURE_EFFECT_CAMERA && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The camera sees the result first, then the dialogs below handle any denial.
        camera.onRequestPermissionsResult(requestCode, permissions, grantResults);
        handlePermissionResult(permissions, grantResults);
    }

    /**
     * On Android M and later, shows one dialog for the first denied permission and stops there. If
     * a rationale is allowed, the dialog asks again; otherwise it links to the app settings. The
     * negative button always closes the camera.
     */
    private void handlePermissionResult(String[] permissions, int[] grantResults) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int size = permissions.length;
            for (int i = 0; i < size; i++) {
                // Only the first denied entry is reported; the rest are checked again on the next
                // request.
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    // should show rationale
                    if (shouldShowRequestPermissionRationale(permissions[i])) {
                        dismissPermissionDialog();
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("权限不可用");
                        builder.setMessage("检测到" + permissionLabel(permissions[i]) + "未被授予，请确保该权限被正常授予。");
                        builder.setCancelable(false);
                        builder.setPositiveButton("去授权", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestCameraPermissions();
                            }
                        });
                        builder.setNegativeButton("关闭相机", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                        permissionDialog = builder.show();
                    } else {
                        // No rationale after a denial means it is permanently refused. The
                        // positive button hands off to AppSettingsPage.open instead of requesting again.
                        dismissPermissionDialog();
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("权限不可用");
                        builder.setMessage("检测到" + permissionLabel(permissions[i]) + "被永久拒绝，相机无法正常工作，请在应用程序设置页授予该权限。");
                        builder.setCancelable(false);
                        builder.setPositiveButton("去授权", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppSettingsPage.open(FilterCameraActivity.this);
                            }
                        });
                        builder.setNegativeButton("关闭相机", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                        permissionDialog = builder.show();
                    }
                    return;
                }
            }
        }
    }

    /**
     * Returns the display label for the camera or storage permission; any other permission gives
     * null.
     */
    private String permissionLabel(String permission) {
        String label = null;
        switch (permission) {
            case Manifest.permission.CAMERA:
                label = "【相机权限】";
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                label = "【存储权限】";
                break;
        }
        return label;
    }

    /**
     * Cancels a countdown that has not fired yet. After the shot, run decrements remainingSeconds
     * to −1, so a finished countdown is left alone.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (countdown != null && captureInProgress) {
            int remaining = countdown.getRemainingSeconds();
            if (remaining >= 0) {
                mainHandler.removeCallbacks(countdown);
                captureInProgress = false;
                countdown.hideHint();
                countdown = null;
            }
        }
        // Pending toasts are cancelled so they do not outlive the screen.
        ToastUtils.cancelToast();
        camera.onPause();
    }

    /**
     * On Android M and later, requests only the required permissions that are still denied, and
     * sends nothing when all are granted.
     */
    public void requestCameraPermissions() {
        final List<String> permissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : REQUIRED_PERMISSIONS) {
                if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED) {
                    permissions.add(permission);
                }
            }
            if (!permissions.isEmpty()) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), PERMISSION_REQUEST_CODE);
            }
        }
    }

    /**
     * Opens or closes the setting bar. Opening fades the top icons, slides the setting icon to the
     * back icon's x (e.g. from 900 to 40, a −860 translation), then shows the bar and sets the
     * open flag when the slide ends.
     */
    private void toggleSettingPanel() {
        recordIconPositions();

        if (settingPanelOpen) {
            hideSettingPanel();
        } else {
            hideTopIcons();
            ObjectAnimator oa = ObjectAnimator.ofFloat(settingView, "translationX", 0, backIconX - settingIconX);
            oa.setDuration(200);
            oa.start();
            // The listener is added just after start(), which still gets it before the 200 ms
            // animation ends.
            oa.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    showTopSettingBar();
                    settingPanelOpen = true;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }


                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            settingView.setSelected(true);
        }
    }

    /**
     * Toggles the settings popup below the top bar, creating it on first use.
     */
    private void toggleSettingPopup(View v) {
        if (settingPopup == null) {
            settingPopup = new CameraSettingPopup(this);
        }

        if (settingPopup.isShowing()) {
            dismissSettingPopup();
        } else {
            settingView.setSelected(true);
            settingPopup.showAtLocation(v, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, topBar.getHeight());
        }
    }

    /**
     * Slides the setting bar in from the right by its own width, and fades out the flash icon if
     * it is visible.
     */
    private void showTopSettingBar() {
        ObjectAnimator oa = ObjectAnimator.ofFloat(topSettingBar, "translationX", topSettingBar.getWidth(), 0);
        oa.setDuration(200);
        oa.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                topSettingBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        oa.start();

        // 隐藏顶部 flash icon
        if (flashView.getVisibility() == View.VISIBLE) {
            ObjectAnimator oa1 = ObjectAnimator.ofFloat(flashView, "alpha", 1, 0);
            oa1.setDuration(200);
            oa1.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    flashView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            oa1.start();
        }
    }

    /**
     * Closes the setting bar and restores the top icons; returns true only if the bar was open.
     */
    private boolean hideSettingPanel() {
        recordIconPositions();
        if (settingPanelOpen) {
            showTopIcons();
            hideTopSettingBar();
            settingPanelOpen = false;
            return true;
        }
        return false;
    }

    /**
     * Fades lighten, back and switch-camera icons in over 200 ms and makes each visible when its
     * fade ends.
     */
    private void showTopIcons() {
        ObjectAnimator oaIn = ObjectAnimator.ofFloat(lightenView, "alpha", 0, 1);
        oaIn.setDuration(200);
        oaIn.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                lightenView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        ObjectAnimator oaIn1 = ObjectAnimator.ofFloat(backView, "alpha", 0, 1);
        oaIn1.setDuration(200);
        oaIn1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                backView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        ObjectAnimator oaIn2 = ObjectAnimator.ofFloat(switchCameraView, "alpha", 0, 1);
        oaIn2.setDuration(200);
        oaIn2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                switchCameraView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        oaIn.start();
        oaIn1.start();
        oaIn2.start();
    }

    /**
     * Slides the setting bar out to the right, then hides it and animates the setting icon's
     * translationX from 0 with an accelerating curve, clearing its selected state.
     */
    private void hideTopSettingBar() {
        ObjectAnimator oa = ObjectAnimator.ofFloat(topSettingBar, "translationX", 0, topSettingBar.getWidth());
        oa.setDuration(200);
        oa.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                topSettingBar.setVisibility(View.GONE);

                // 开始 setting -> 原位 动画
                ObjectAnimator oa1 = ObjectAnimator.ofFloat(settingView, "translationX", 0, settingIconX - backIconX);
                oa1.setInterpolator(new AccelerateInterpolator());
                oa1.setDuration(200);
                oa1.start();
                settingView.setSelected(false);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        oa.start();

        // 显示 flash icon (alpha)
        if (cameraDevice.isFlashSupported() && !isFrontCamera()) {
            // Flash returns only where the open callback would show it: cameraDevice.isFlashSupported() true and
            // a back camera.
            ObjectAnimator oa1 = ObjectAnimator.ofFloat(flashView, "alpha", 0, 1);
            oa1.setDuration(200);
            oa1.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    flashView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            oa1.start();
        }
    }

    /**
     * Opens or closes the flash bar. Opening fades the top icons, slides the flash icon to the
     * back icon's x, then shows the bar and sets the open flag when the slide ends.
     */
    private void toggleFlashPanel(View v) {
        recordIconPositions();

        // Nothing happens unless cameraDevice.isFlashSupported() is true.
        if (cameraDevice.isFlashSupported()) {
            if (flashPanelOpen) {
                hideFlashPanel();
            } else {
                hideTopIcons();
                ObjectAnimator oa = ObjectAnimator.ofFloat(flashView, "translationX", 0, backIconX - flashIconX);
                oa.setDuration(200);
                oa.start();
                oa.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        showTopFlashBar();
                        flashPanelOpen = true;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

                // Every option is reset to its normal look, then the one matching flashMode is
                // highlighted; torch uses its pressed image, and any mode not ON, OFF or TORCH
                // highlights auto.
                flashOnView.setTextColor(getResources().getColor(R.color.ad_title_black));
                flashOffView.setTextColor(getResources().getColor(R.color.ad_title_black));
                flashAutoView.setTextColor(getResources().getColor(R.color.ad_title_black));
                flashTorchView.setImageResource(R.drawable.camera_flash_light_ic_normal);

                if (MTCamera.FlashMode.ON.equals(flashMode)) {
                    flashOnView.setTextColor(getResources().getColor(R.color.ios7_pink));
                } else if (MTCamera.FlashMode.OFF.equals(flashMode)) {
                    flashOffView.setTextColor(getResources().getColor(R.color.ios7_pink));
                } else if (MTCamera.FlashMode.TORCH.equals(flashMode)) {
                    flashTorchView.setImageResource(R.drawable.camera_flash_light_ic_pressed);
                } else {
                    flashAutoView.setTextColor(getResources().getColor(R.color.ios7_pink));
                }
            }
        }
    }

    /**
     * Shows a flash-mode popup built from the device's supported modes. Choosing a mode sets it,
     * saves it and refreshes the icon, and a failure to set it shows an error toast.
     */
    private void showFlashPopup(View v) {
        if (cameraDevice == null || cameraDevice.isFlashSupported()) {

            if (flashPopup == null) {
                flashPopup = new FlashModePopup(this, cameraDevice.getSupportedFlashModes());
                flashPopup.setListener(new FlashModePopup.FlashModeListener() {
                    @Override
                    public void onFlashModeSelected(MTCamera.FlashMode flashMode) {
                        dismissFlashPopup();
                        try {
                            setFlashMode(flashMode);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showError(FilterCameraActivity.this, R.string.set_flash_failed);
                        }
                        CameraConfig.setCameraFlashMode(FilterCameraActivity.this, flashMode.toString());
                        updateFlashIcon();
                    }
                });
            }

            if (flashPopup.isShowing()) {
                dismissFlashPopup();
            } else {
                int[] flashLoc = new int[2];
                flashView.getLocationInWindow(flashLoc);
                flashView.setSelected(true);

                // Centres the popup under the flash icon, e.g. an icon at x 900 that is 80 px wide
                // with a 300 px popup gives 900 + 40 − 150 = 790.
                flashPopup.showAtLocation(v, Gravity.LEFT | Gravity.TOP,
                        flashLoc[0] + flashView.getWidth() / 2 -
                                getResources().getDimensionPixelSize(R.dimen.camera_popup_width) / 2,
                        topBar.getHeight());

            }
        }
    }

    /**
     * Clears the open flag right away, restores the top icons and slides the flash bar out;
     * returns true only if the bar was open.
     */
    private boolean hideFlashPanel() {
        recordIconPositions();
        if (flashPanelOpen) {
            flashPanelOpen = false;
            showTopIcons();
            hideTopFlashBar();

            return true;
        }
        return false;
    }

    /**
     * Slides the flash bar out to the right, then hides it and animates the flash icon's
     * translationX from 0 over 200 ms.
     */
    private void hideTopFlashBar() {
        ObjectAnimator oa = ObjectAnimator.ofFloat(topFlashBar, "translationX", 0, topFlashBar.getWidth());
        oa.setDuration(200);
        oa.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                topFlashBar.setVisibility(View.GONE);

                // 开始 flash -> back 动画
                ObjectAnimator oa1 = ObjectAnimator.ofFloat(flashView, "translationX", 0, flashIconX - backIconX);
                oa1.setDuration(200);
                oa1.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        oa.start();

        // 显示 settingview (alpha)
        if (settingView.getVisibility() == View.GONE) {
            ObjectAnimator oa1 = ObjectAnimator.ofFloat(settingView, "alpha", 0, 1);
            oa1.setDuration(200);
            oa1.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    settingView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            oa1.start();
        }
    }

    /**
     * Fades lighten, back and switch-camera icons out over 200 ms and sets each to GONE when its
     * fade ends, clearing room for a panel.
     */
    private void hideTopIcons() {
        ObjectAnimator oaOut = ObjectAnimator.ofFloat(lightenView, "alpha", 1, 0);
        oaOut.setDuration(200);
        oaOut.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                lightenView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        ObjectAnimator oaOut1 = ObjectAnimator.ofFloat(backView, "alpha", 1, 0);
        oaOut1.setDuration(200);
        oaOut1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                backView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        ObjectAnimator oaOut2 = ObjectAnimator.ofFloat(switchCameraView, "alpha", 1, 0);
        oaOut2.setDuration(200);
        oaOut2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                switchCameraView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        oaOut.start();
        oaOut1.start();
        oaOut2.start();
    }

    /**
     * Fades out the setting icon if visible and slides the flash bar in from the right by its own
     * width.
     */
    private void showTopFlashBar() {

        // 隐藏顶部 setting icon
        if (settingView.getVisibility() == View.VISIBLE) {
            ObjectAnimator oa1 = ObjectAnimator.ofFloat(settingView, "alpha", 1, 0);
            oa1.setDuration(200);
            oa1.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    settingView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            oa1.start();
        }

        ObjectAnimator oa = ObjectAnimator.ofFloat(topFlashBar, "translationX", topFlashBar.getWidth(), 0);
        oa.setDuration(200);
        oa.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                topFlashBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        oa.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Preloads the ad for the selfie-save slot on each resume.
        HWBusinessSDK.preloadAdvert(getString(R.string.ad_slot_selfiesave));
        // The praise dialog appears here only when there is no intro animation view and no camera
        // error was shown.
        if (animationView == null && !cameraErrorShown) {
            AppUtils.showPraiseDialog(this);
        }
        camera.onResume();
        // Reselects the filter after camera.onResume(), on every resume.
        filterChooseInit();
    }

    /**
     * Builds the app-indexing view action that onStart starts and onStop ends.
     */
    public Action getIndexAction() {
        return Actions.newView("FilterCamera", "http://[ENTER-YOUR-URL-HERE]");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FirebaseUserActions.getInstance().end(getIndexAction());
        camera.onStop();
    }

    /**
     * Enables clicks on each flash option the device supports and hides the rest, based on
     * cameraDevice's supported list.
     */
    private void updateFlashOptions() {
        List<MTCamera.FlashMode> options = cameraDevice.getSupportedFlashModes();
        if (options.contains(MTCamera.FlashMode.OFF)) {
            flashOffView.setOnClickListener(this);
        } else {
            flashOffView.setVisibility(View.GONE);
        }
        if (options.contains(MTCamera.FlashMode.ON)) {
            flashOnView.setOnClickListener(this);
        } else {
            flashOnView.setVisibility(View.GONE);
        }
        if (options.contains(MTCamera.FlashMode.AUTO)) {
            flashAutoView.setOnClickListener(this);
        } else {
            flashAutoView.setVisibility(View.GONE);
        }
        if (options.contains(MTCamera.FlashMode.TORCH)) {
            flashTorchView.setOnClickListener(this);
        } else {
            flashTorchView.setVisibility(View.GONE);
        }
    }

    /**
     * Stores current x positions, which include any translation, for the panel slide animations.
     */
    private void recordIconPositions() {
        settingIconX = settingView.getX();
        backIconX = backView.getX();
        flashIconX = flashView.getX();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // While the user drags the bar, its pending hide is cancelled.
        mainHandler.removeCallbacks(hideSeekBarRunnable);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // When dragging ends, the tip fades, and the bar hides 2 s later unless the filter panel
        // is visible.
        hideAdjustTip();
        if (cameraFilterFragment != null) {
            if (cameraFilterFragment.isHidden()) {
                mainHandler.postDelayed(hideSeekBarRunnable, 2000);
            }
        } else {
            mainHandler.postDelayed(hideSeekBarRunnable, 2000);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags get here; programmatic setProgress calls skip this, which prevents a
        // loop with setFilterLevel.
        if (fromUser) {
            if (progress > 0) {
                showAdjustTip("+ " + progress);
            } else {
                showAdjustTip(String.valueOf(progress));
            }
            if (seekBar.getId() == R.id.sb_camera_filter_level) {
                setFilterLevel(filterLevelSeekBar, progress);
            }
        }
    }

    /**
     * Callback for setting panel changes; onTimingChanged gets the new timer type, and the others
     * get the new checked state.
     */
    public interface BeautyChangeListener {

        void onTimingChanged(int type);

        void onSnapChanged(boolean enabled);

        void onLiftChanged(boolean enabled);
    }

    /**
     * Runs the countdown on mainHandler, one tick per second, and shoots at zero. With 3 seconds
     * it shows 3, 2 and 1 at 0, 1 and 2 s, shoots at 3 s, and leaves remainingSeconds at −1.
     */
    private class CountdownRunnable implements Runnable {
        /**
         * The 3 is overwritten by the constructor.
         */
        private int remainingSeconds = 3; // 剩余秒数
        private Animation hintAnimation;
        private ImageView hintView;

        public CountdownRunnable(int second) {
            remainingSeconds = second;
            hintAnimation = AnimationUtils.loadAnimation(FilterCameraActivity.this, R.anim.timing_hint);
            hintView = (ImageView) findViewById(R.id.iv_timing_text);
        }

        public int getRemainingSeconds() {
            return remainingSeconds;
        }

        /**
         * Posts the first tick immediately, so the first number shows without waiting.
         */
        public void startCountdown() {
            mainHandler.post(this);
        }

        /**
         * Used by onPause to remove the countdown number when a countdown is cancelled.
         */
        public void hideHint() {
            hintView.clearAnimation();
            hintView.setVisibility(View.GONE);
        }

        @Override
        public void run() {
            if (remainingSeconds > 0) {
                if (hintView.getVisibility() != View.VISIBLE) {
                    hintView.setVisibility(View.VISIBLE);
                }
                // Images exist only for 1 to 5; a larger start value keeps whatever image the view
                // already had.
                switch (remainingSeconds) {
                    case 5:
                        hintView.setImageResource(R.drawable.icon_timing_text_5);
                        break;
                    case 4:
                        hintView.setImageResource(R.drawable.icon_timing_text_4);
                        break;
                    case 3:
                        hintView.setImageResource(R.drawable.icon_timing_text_3);
                        break;
                    case 2:
                        hintView.setImageResource(R.drawable.icon_timing_text_2);
                        break;
                    case 1:
                        hintView.setImageResource(R.drawable.icon_timing_text_1);
                        break;
                }
                hintView.clearAnimation();
                hintView.startAnimation(hintAnimation);
                // Each positive tick schedules the next one 1 s later; the zero tick schedules
                // none, which ends the countdown.
                mainHandler.postDelayed(this, 1000);
            } else if (remainingSeconds == 0) {
                // At 0 the hint is removed and camera.takePicture is called with the same arguments as an
                // immediate shot in takePicture.
                hintView.clearAnimation();
                hintView.setVisibility(View.GONE);
                camera.setShutterSoundEnabled(CameraConfig.isSoundTakePictureSetting(FilterCameraActivity.this)); camera.takePicture();
            }
            // The decrement runs after every tick, including the shot, so the −1 it leaves tells
            // onPause the shot has already fired.
            remainingSeconds--;
        }
    }
}
