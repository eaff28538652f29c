/*
 * Runs the photo beautify editor. It resolves an image path from an intent extra or from a view,
 * edit or send intent, loads the image into the shared EditSession on a background thread, and
 * draws it through a PreviewController on the GL surface. The bottom tab menu fragment calls the
 * on*Click handlers; each records the current mode and opens one submodule fragment in a single
 * container under one tag. That fragment reports back through onSubmoduleApplied or
 * onSubmoduleCancelled, which remove it and redraw the preview. Undo, redo, compare and save all
 * read the session, and the image path and edit stack go into the saved state so loadImage can
 * rebuild the session after recreation.
 */
package com.renvozo.beautyplusme.beautify.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.commsource.utils.BitmapUtil;
import com.commsource.utils.ThreadUtil;
import com.commsource.utils.ToastUtils;
import com.commsource.utils.UriPathUtil;
import com.flurry.android.FlurryAgent;
import com.renvozo.beautyplusme.app.BeautyPlusMeApplication;
import com.renvozo.beautyplusme.beautify.brush.PreviewController;
import com.renvozo.beautyplusme.beautify.fragment.AcneFragment;
import com.renvozo.beautyplusme.beautify.fragment.BaseBeautifyFragment;
import com.renvozo.beautyplusme.beautify.fragment.BeautyFilterEffectsFragment;
import com.renvozo.beautyplusme.beautify.fragment.BeautyOneKeyFragment;
import com.renvozo.beautyplusme.beautify.fragment.BeautyTabMenuFragment;
import com.renvozo.beautyplusme.beautify.fragment.CropFragment;
import com.renvozo.beautyplusme.beautify.fragment.DarkCirclesFragment;
import com.renvozo.beautyplusme.beautify.fragment.EyeAdjustCallback;
import com.renvozo.beautyplusme.beautify.fragment.EyeBrightenFragment;
import com.renvozo.beautyplusme.beautify.fragment.EyeEnlargeFragment;
import com.renvozo.beautyplusme.beautify.fragment.GlPreviewFragment;
import com.renvozo.beautyplusme.beautify.fragment.SlimFragment;
import com.renvozo.beautyplusme.beautify.fragment.SmoothFragment;
import com.renvozo.beautyplusme.beautify.fragment.TeethWhitenFragment;
import com.renvozo.beautyplusme.beautify.fragment.TonesFragment;
import com.renvozo.beautyplusme.beautify.nativecontroller.EditSession;
import com.renvozo.beautyplusme.beautify.nativecontroller.ImageStack;
import com.renvozo.beautyplusme.beautify.opengl.MTGLSurfaceView;
import com.renvozo.beautyplusme.beautify.utils.OperatorMenuHelper;
import com.renvozo.beautyplusme.common.activity.BaseFragmentActivity;
import com.renvozo.beautyplusme.common.activity.ImageShareActivity;
import com.renvozo.beautyplusme.common.utils.AppUtils;
import com.renvozo.beautyplusme.common.utils.ExifUtils;
import com.renvozo.beautyplusme.common.utils.FileUtils;
import com.renvozo.beautyplusme.common.utils.PermissionUtils;
import com.renvozo.beautyplusme.common.utils.SdCardUtils;
import com.renvozo.beautyplusme.common.utils.StoragePaths;
import com.renvozo.beautyplusme.common.widget.CommonProgressDialog;
import com.renvozo.beautyplusme.filter.loader.FilterGroupLoader;
import com.renvozo.beautyplusme.flipped.cache.FlippedDataHelper;
import com.renvozo.beautyplusme.flipped.cache.ToggleView;
import com.renvozo.beautyplusme.home.activity.HomeActivity;
import com.renvozo.beautyplusme.settings.SettingsStore;
import com.renvozo.beautyplusme.settings.ShareSettings;
import com.renvozo.beautyplusme.stats.FirebaseEventLogger;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapUtil2;
import com.renvozo.library.util.io.FileUtil;
import com.renvozo.library.util.io.SharedPreferencesUtils;
import com.renvozo.library.util.io.StreamUtil;
import com.renvozo.plusme.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 美化 Activity
 */
public class BeautyMainActivity extends BaseFragmentActivity implements View.OnClickListener, BeautyTabMenuFragment.OnBeautyTabMenuClickListener, EyeAdjustCallback {

    public static final String SP_KEY_MENU_HEIGHT = "SHAREPREFERENCE_KEY_OPERATOR_MENU_HEIGHT";

    public static final String TAG_LOG = "BeautyMainActivity";

    /**
     * One key serves two purposes: onCreate reads the intent extra under it, and
     * onSaveInstanceState and loadImage use it in the saved-state bundle.
     */
    public static final String EXTRA_IMAGE_PATH_KEY = "EXTRA_IMAGE_PATH";

    public static final String EXTRA_FROM_KEY = "EXTRA_FROM";

    /**
     * This custom action is handled like ACTION_VIEW and ACTION_EDIT: isEditIntent accepts it, and
     * resolveImagePath takes the image uri from the intent data.
     */
    public static final String ACTION_EDIT = "com.renvozo.beautyplusme.intent.action.EDIT";

    /**
     * onCreate compares the EXTRA_FROM extra against this value; a missing extra reads as 0 and
     * leaves fromOneKey false.
     */
    public static final int FROM_ONE_KEY_SOURCE = 2;

    /**
     * Every submodule fragment goes into the container under this one tag, so a lookup by tag
     * finds the open submodule, including after recreation.
     */
    private static final String TAG_SUBMODULE_PAGE = "BEAUTY_SUBMODULE_PAGE_TAG";

    /**
     * Both tab containers get these two margins through OperatorMenuHelper.adjustMenuHeight.
     */
    private static final int TAB_LEFT_MARGIN = 110;
    private static final int TAB_RIGHT_MARGIN = 120;

    /**
     * currentMode holds these values, and applyTabMode passes them to the tab menu's markApplied;
     * tones uses MODE_NONE, and the filter effects path stores -1, which lies outside this set.
     */
    private static final int MODE_NONE = 0x0;

    private static final int MODE_SMOOTH = 0x1;
    private static final int MODE_ACNE = 0x2;
    private static final int MODE_SLIM = 0x3;

    private static final int MODE_TALLER = 0x4;
    private static final int MODE_ENLARGE = 0x5;

    private static final int MODE_EYE_BRIGHTEN = 0x6;
    private static final int MODE_DARK_CIRCLES = 0x7;
    private static final int MODE_TEETH = 0x8;
    private static final int MODE_CROP = 0x9;

    /**
     * initTabFragment looks up the bottom tab menu by this tag and reuses it when found, so
     * recreation does not add a second menu.
     */
    private static final String TAG_ADVANCE_EDIT = "BEAUTY_ADVANCE_EDIT_TAG";

    private static final String IMAGE_STACK_KEY = "IMAGE_STACK";

    /**
     * refreshPreview maps exactly these four ids to the event labels "1" to "4"; any other
     * filterId is logged with an empty bundle.
     */
    private static final int FILTER_ID_1 = 635;
    private static final int FILTER_ID_2 = 636;

    private static final int FILTER_ID_3 = 637;

    private static final int FILTER_ID_4 = 638;

    private int currentMode = MODE_NONE;// 当前模式
    /**
     * closeSubmodule refreshes this from shared preferences when a filter effects fragment closes,
     * and only refreshPreview's analytics reads it.
     */
    private int filterId = 0;
    /**
     * The worker thread in loadImage assigns this, so it is null until the first load starts, and
     * every UI path checks for null.
     */
    private EditSession imageStackEngine;
    private String imagePath = null;
    /**
     * This flag is set only when the share screen opens after a real save. onPause moves it into
     * resumeRefresh, and onResume uses that flag to show the praise dialog once on return.
     */
    private boolean pendingShareReturn = false;
    private boolean resumeRefresh = false;
    /**
     * Holds the file the last save wrote, or originalImagePath when the image had no changes.
     */
    private String savePath;

    private PreviewController previewController;

    /**
     * saveImage hands this path to the share screen when the session is unmodified, so nothing is
     * written.
     */
    private String originalImagePath;

    private boolean fromOneKey = false;
    private Handler uiHandler = new Handler();
    private boolean firstLoad = true;

    private View tipsView;

    private ToggleView tipsController;

    /**
     * Keeps setStatusBarLight(false) to the first onStart of this instance.
     */
    private boolean hasStarted;

    private MTGLSurfaceView glSurfaceView; // 图片显示控件

    private ImageButton exitButton;  //退出按钮
    private ImageButton saveButton;  //保存按钮
    private ImageButton undoButton;  //撤销按钮
    private ImageButton redoButton;  //重做按钮

    private ImageButton contrastButton;

    private ImageButton filterEffectButton; //特效

    //一键美化
    private Button oneKeyButton;
    //一键美化小圆点
    private ImageView oneKeyCircleView;

    private BeautyTabMenuFragment tabFragment; //底部美化功能菜单
    private BaseBeautifyFragment submoduleFragment;  //每一个美化具体子功能的 Fragment

    private Animation menuShowAnimation;

    private Animation menuHideAnimation;

    //底部layout
    private ConstraintLayout bottomMenuLayout;
    private ViewStub guideTipsStub;
    /**
     * While visible, this overlay sits over the screen and swallows taps; setCatchClickVisible
     * toggles it.
     */
    private View catchClickView;

    public Handler mainHandler = new Handler();

    @Override
    protected void onStart() {
        super.onStart();

        // Later onStart calls, such as returning from another activity, skip this block.
        if (!hasStarted) {
            hasStarted = true;
            setStatusBarLight(false);
        }
    }

    /**
     * 重新加载
     */
    public void reloadFromIntent() {
        // The open submodule is cancelled before reloading. loadImage(null) always takes the
        // fresh-load path: it clears the session cache and loads imagePath. For a non-edit intent
        // the earlier imagePath stays, because the EXTRA_IMAGE_PATH extra is read only in
        // onCreate.
        if (submoduleFragment != null) {
            submoduleFragment.cancelPage();
        }
        loadImage(null);
    }

    @Override
    public void showLabelValue(String label, String value) {
    }

    protected void setContrastEnabled(boolean enabled) {
        // contrastButton is assigned in initContrastButton, and the check covers calls made before
        // that.
        if (contrastButton != null) {
            contrastButton.setEnabled(enabled);
        }
    }

    /**
     * 刷新图片
     */
    public void refreshPreview() {
        Log.d("统计", "刷新图片");
        // A null real bitmap means the session lost its image. The user is sent to HomeActivity
        // with CLEAR_TOP and SINGLE_TOP, which reuses an existing home instance and clears the
        // activities above it.
        if (imageStackEngine != null) {
            NativeBitmap bitmap = imageStackEngine.getRealBitmap();
            if (bitmap == null) {
                ToastUtils.showShort(this, R.string.beauty_lose_image);
                startActivity(new Intent(this, HomeActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP));
            } else {
                // Both analytics events are logged on every successful refresh, including after
                // undo, redo and the initial load, not only after a filter is applied.
                String eventId = "flippedfilter_beautify_apply";
                FirebaseEventLogger.logEvent(BaseApplication.getApplication(), eventId, null);

                //统计参数
                Bundle bundle = new Bundle();

                eventId = "easter_beautify_apply";
                // Example: a filterId of 636 puts filterid "2" in the bundle; the default 0,
                // before any filter fragment has closed, adds nothing.
                switch (filterId) {
                    case FILTER_ID_1:
                        bundle.putString("filterid", "1");
                        break;
                    case FILTER_ID_2:
                        bundle.putString("filterid", "2");
                        break;
                    case FILTER_ID_3:
                        bundle.putString("filterid", "3");
                        break;
                    case FILTER_ID_4:
                        bundle.putString("filterid", "4");
                        break;
                }


                FirebaseEventLogger.logEvent(BeautyPlusMeApplication.getApplication(), eventId, bundle);

                // Only this branch redraws; refreshUndoRedo below runs in both branches and does
                // nothing while the session is null.
                previewController.showBitmap(bitmap);
            }
        }

        refreshUndoRedo();
    }


    @Override
    public void onSmoothClick() {
        // Each manual tab handler keeps this order: it records the mode, which applyTabMode reads
        // when the submodule is applied, slides the bottom menu down, then opens the fragment with
        // seekbar tips and compare allowed. showFragment takes a fresh instance bound to
        // glSurfaceView, whereas showFragmentOfClass reuses any fragment already under the tag.
        setCurrentMode(MODE_SMOOTH);
        bottomMenuLayout.startAnimation(menuHideAnimation);
        showFragment(SmoothFragment.create(glSurfaceView),
                buildFragmentArgs(true, true));
    }

    @Override
    public void onTonesClick() {
        // Tones records MODE_NONE, so applying it marks tab value 0.
        setCurrentMode(MODE_NONE);
        bottomMenuLayout.startAnimation(menuHideAnimation);
        showFragment(TonesFragment.create(glSurfaceView),
                buildFragmentArgs(true, true));
    }

    @Override
    public void onAcneClick() {
        setCurrentMode(MODE_ACNE);
        bottomMenuLayout.startAnimation(menuHideAnimation);
        showFragmentOfClass(AcneFragment.class,
                buildFragmentArgs(true, true));
    }

    @Override
    public void onSlimClick() {
        setCurrentMode(MODE_SLIM);
        bottomMenuLayout.startAnimation(menuHideAnimation);
        showFragmentOfClass(SlimFragment.class,
                buildFragmentArgs(true, true));
    }

    @Override
    public void finish() {
        // The session is destroyed on every finish path, including the load failures in loadImage;
        // it is skipped if the worker thread has not yet assigned it.
        super.finish();

        if (imageStackEngine != null) {
            imageStackEngine.destroy();
        }
    }

    @Override
    public void onEyeEnlargeClick() {
        setCurrentMode(MODE_ENLARGE);
        bottomMenuLayout.startAnimation(menuHideAnimation);
        showFragmentOfClass(EyeEnlargeFragment.class,
                buildFragmentArgs(true, true));
    }

    @Override
    public void onEyeBrightenClick() {
        setCurrentMode(MODE_EYE_BRIGHTEN);
        bottomMenuLayout.startAnimation(menuHideAnimation);
        showFragment(EyeBrightenFragment.create(glSurfaceView),
                buildFragmentArgs(true, true));
    }

    @Override
    public void onDarkCirclesClick() {
        setCurrentMode(MODE_DARK_CIRCLES);
        bottomMenuLayout.startAnimation(menuHideAnimation);
        showFragmentOfClass(DarkCirclesFragment.class,
                buildFragmentArgs(true, true));
    }

    @Override
    public void onTeethClick() {
        setCurrentMode(MODE_TEETH);
        bottomMenuLayout.startAnimation(menuHideAnimation);
        showFragment(TeethWhitenFragment.create(glSurfaceView),
                buildFragmentArgs(true, true));
    }

    @Override
    public void onTallerClick() {

        if (!isFastClick(300)) {   // 拷贝 showFragment 的防误点逻辑
            // TallerActivity does not start here. It starts only when the GL view reports an
            // animation end, and then it runs on the UI thread. Opening any submodule fragment
            // first clears this listener. The menu is not animated and the mode is not set until
            // launch.
            previewController.setGLViewListener(new MTGLSurfaceView.AnimationEndListener() {
                @Override
                public void onAnimationEnd() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setCurrentMode(MODE_TALLER);
                            Intent intent = new Intent(BeautyMainActivity.this, TallerActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            // onActivityResult matches request code 25; NO_ANIMATION suppresses
                            // the window transition.
                            startActivityForResult(intent, 25);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onCropClick() {
        // Crop skips the menu hide animation and disables both seekbar tips and compare.
        setCurrentMode(MODE_CROP);
        showFragmentOfClass(CropFragment.class, buildFragmentArgs(false, false));
    }

    @Override
    public void onOneKeyClick() {
        // Auto mode stays on until some manual mode is chosen, and onSubmoduleApplied reads it to
        // choose between updating the one-key label and marking a tab.
        SettingsStore.setAutoMode(this, true);
        showFragmentOfClass(BeautyOneKeyFragment.class, buildFragmentArgs(false, false));
    }

    @Override
    public void onSubmoduleCancelled() {
        // The controller is reset and the current frame redrawn without rereading the session,
        // because a cancel leaves the edit stack unchanged.
        closeSubmodule();
        previewController.resetToDefault();

        previewController.refresh();
        bottomMenuLayout.startAnimation(this.menuShowAnimation);
    }

    @Override
    public void onSubmoduleApplied() {
        // In auto mode the one-key label shows the level; otherwise the tab for currentMode is
        // marked as applied.
        if (SettingsStore.isAutoMode(this)) {
            updateOneKeyButton();
        } else {
            applyTabMode();
        }

        closeSubmodule();
        previewController.resetToDefault();

        // refreshPreview, unlike the cancel path's refresh, reads the session's new bitmap and
        // also updates undo, redo and compare.
        refreshPreview();
        bottomMenuLayout.startAnimation(menuShowAnimation);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result marks the taller tab (currentMode was set to MODE_TALLER just before
        // launch) and redraws; any other result goes to super with no redraw.
        if (requestCode == 25 && resultCode == Activity.RESULT_OK) {

            applyTabMode();
            refreshPreview();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    private void closeSubmodule() {
        // The guide tips are hidden and the overlay hidden so taps reach the main screen again.
        if (tipsController != null && tipsController.isVisible()) {
            tipsController.hide();
        }
        setCatchClickVisible(true);
        if (submoduleFragment != null) {
            // Before a filter effects fragment is removed, its default filter id is copied from
            // preferences, so the next refreshPreview logs that filter.
            if (submoduleFragment instanceof BeautyFilterEffectsFragment) {
                filterId = SharedPreferencesUtils.getInt("TABLE_NAME_BEAUTY_FILTER_EFFECTS",
                        "SP_KEY_DEFAULT_FILTER_ID");
            }

            FragmentTransaction fts = getSupportFragmentManager().beginTransaction();
            fts.remove(submoduleFragment);
            // commitAllowingStateLoss lets removal run even after the state was saved, for example
            // from loadImage's UI callback. Clearing the field matters: onKeyDown uses null to
            // choose between cancelling a submodule and leaving the editor.
            fts.commitAllowingStateLoss();
            submoduleFragment = null;
            showBottomButtons();
        }
    }

    /**
     * This restores the four buttons that hideActionButtons hides, plus the contrast button, which
     * hideActionButtons leaves alone.
     */
    private void showBottomButtons() {
        exitButton.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.VISIBLE);
        undoButton.setVisibility(View.VISIBLE);
        redoButton.setVisibility(View.VISIBLE);
        contrastButton.setVisibility(View.VISIBLE);
    }


    /**
     * Runs on the save worker thread after a successful save. A count of 0 sets the praise flag
     * and keeps the count; 1 becomes 2 with no flag; 2 becomes 3 and sets the flag; 3 or more
     * changes nothing.
     */
    private void incrementSavePrompt() {
        int count = ShareSettings.getSaveAndShareCount(this);
        if (count == 0) {
            ShareSettings.setPraiseDialogNeeded(this, true);
        } else if (count < 3) {
            count++;
            ShareSettings.setSaveAndShareCount(this, count);
            if (count == 3) {
                ShareSettings.setPraiseDialogNeeded(this, true);
            }
        }
    }

    /**
     * Level 0 leaves the label unchanged and the dot hidden; level 3 makes the label the one-key
     * text followed by " 3".
     */
    private void updateOneKeyButton() {
        int level = SettingsStore.getAutoBeautyLevel(this);
        if (level != 0) {
            oneKeyButton.setText(getString(R.string.beauty_main_one_key_beauty) + " " + level);
            oneKeyCircleView.setVisibility(View.VISIBLE);
        }
    }

    private void applyTabMode() {
        tabFragment.markApplied(currentMode);
    }

    private boolean isEditIntent() {
        String action = getIntent().getAction();
        return Intent.ACTION_VIEW.equals(action) ||
                Intent.ACTION_SEND.equals(action) ||
                Intent.ACTION_EDIT.equals(action) ||
                BeautyMainActivity.ACTION_EDIT.equals(action);
    }

    private void discardAndExit() {
        if (imageStackEngine != null) {
            // The confirm dialog appears only for a modified session that is not at its initial
            // state, so edits undone back to the start exit straight away. Cancel has no listener,
            // so it just dismisses the dialog.
            if (imageStackEngine.isModified() && !imageStackEngine.isAtInitialState()) {
                AppUtils.showDialogWithNegative(this, null, getString(R.string.alert_dialog_img_edit_back_title),
                        getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                String eventId = "beautify_discard";
                                FirebaseEventLogger.logEvent(BaseApplication.getApplication(), eventId, null);

                                finish();
                            }
                        }, getString(R.string.cancel), null, null, false);
            } else {

                String eventId = "beautify_discard";
                FirebaseEventLogger.logEvent(BaseApplication.getApplication(), eventId, null);
                // An exit with nothing to discard logs a second, separate event.
                eventId = "beautify_discard_noops";
                FirebaseEventLogger.logEvent(BaseApplication.getApplication(), eventId, null);

                finish();
            }
        } else {

            String eventId = "beautify_discard";
            FirebaseEventLogger.logEvent(BaseApplication.getApplication(), eventId, null);

            finish();
        }
    }

    /**
     * View, edit and the custom edit action carry the uri in the intent data; send carries it in
     * EXTRA_STREAM. Every failure shows a toast, calls finish and returns null, and loadImage
     * stops on null.
     */
    private String resolveImagePath() {
        Intent intent = getIntent();
        String action = intent.getAction();

        Uri uri = null;
        if (Intent.ACTION_VIEW.equals(action) || Intent.ACTION_EDIT.equals(action) ||
                BeautyMainActivity.ACTION_EDIT.equals(action)) {
            uri = intent.getData();
        } else if (Intent.ACTION_SEND.equals(action)) {
            uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        }

        String filePath = null;
        if (uri != null) {
            filePath = UriPathUtil.getPathFromUri(this, uri);
            // When the resolver gives no path, a file: uri still yields its own path.
            if (filePath == null && uri != null && uri.getScheme() != null && uri.getScheme().equals("file")) {
                filePath = uri.getPath();
            }

            boolean fileReady = false;
            if (filePath != null) {
                fileReady = BitmapUtil.isImageFile(filePath);
            }

            // A path that is missing or not an image file is replaced by a copy of the uri's
            // stream. Every such load overwrites the same temp file.
            if (!fileReady) {
                fileReady = copyUriToFile(this, uri, SdCardUtils.TEMP_DIR + "/uri.tmp");
                filePath = SdCardUtils.TEMP_DIR + "/uri.tmp";
            }

            if (fileReady) {
                File file = new File(filePath);
                // A ready path whose file does not exist still counts as a failure.
                if (!file.exists()) {
                    //强关
                    ToastUtils.showShort(this, R.string.beauty_load_image_failed);
                    finish();
                    filePath = null;
                }
            } else {
                ToastUtils.showShort(this, R.string.beauty_load_image_failed);
                finish();
                filePath = null;
            }
        } else {
            ToastUtils.showShort(this, R.string.beauty_load_image_failed);
            finish();
        }
        return filePath;
    }

    /**
     * Crop and one-key pass false for both flags; every other submodule passes true for both.
     */
    private Bundle buildFragmentArgs(boolean supportSeekbarTips, boolean supportContrast) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("EXTRA_SUPPORT_SEEKBAR_TIPS_VIEW", supportSeekbarTips);
        bundle.putBoolean("EXTRA_SUPPORT_CONTRAST_VIEW", supportContrast);
        return bundle;
    }


    /**
     * Every manual mode turns auto mode off; onOneKeyClick turns it back on without changing
     * currentMode.
     */
    private void setCurrentMode(int mode) {
        currentMode = mode;
        SettingsStore.setAutoMode(this, false);
    }


    private void loadImage(final Bundle savedInstanceState) {
        // 加载 native 的图片数据
        if (imageStackEngine == null) {
            // The controller is created only while there is no session, so a reload through
            // reloadFromIntent keeps the existing controller.
            previewController = new PreviewController(this, glSurfaceView);
        }

        if (isEditIntent()) {
            imagePath = resolveImagePath();
            if (imagePath == null) {
                return;
            }
            // An edit intent carries no path extra: its own file is the path an unchanged save passes on.
            originalImagePath = imagePath;
        }

        // These animations are reloaded on every call, including reloads.
        menuHideAnimation = AnimationUtils.loadAnimation(this, R.anim.beauty_bottom_menu_down);
        menuShowAnimation = AnimationUtils.loadAnimation(this, R.anim.beauty_bottom_menu_up);

        final Dialog loadingDialog = new CommonProgressDialog.CommonProgressDialogBuilder(this)
                .setCancelable(false)
                .setTheme(R.style.waitingDialog)
                .setCanceledOnTouchOutside(false)
                .create();

        // The dialog is not shown once the activity is finishing.
        if (!isFinishing()) {
            loadingDialog.show();
        }

        if (savedInstanceState != null) {
            // After recreation the fragment manager restores the submodule itself. A GL fragment
            // is reattached to this instance's new surface view, and the action buttons are hidden
            // to match the open submodule.
            submoduleFragment = (BaseBeautifyFragment) getSupportFragmentManager().findFragmentByTag(TAG_SUBMODULE_PAGE);
            if (submoduleFragment instanceof GlPreviewFragment) {
                ((GlPreviewFragment) submoduleFragment).setGlView(glSurfaceView);
            }

            if (submoduleFragment != null) {
                hideActionButtons();
            }
        }

        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                // The session is a shared instance. Non-null saved state means the activity was
                // recreated: a session that lost its bitmap has its submodule closed, the saved
                // path must still exist, and the saved stack is replayed onto that path.
                imageStackEngine = EditSession.getInstance();

                if (savedInstanceState != null) {// 不为空代表异常了
                    if (imageStackEngine.getRealBitmap() == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                closeSubmodule();
                            }
                        });
                    }

                    // The "" default lets one isEmpty check cover both a missing key and a null
                    // saved path.
                    imagePath = savedInstanceState.getString(EXTRA_IMAGE_PATH_KEY, "");
                    if (TextUtils.isEmpty(imagePath) || !FileUtil.isFileExist(imagePath)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showShort(BeautyMainActivity.this, R.string.beauty_lose_image);
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                finish();
                            }
                        });

                        return;
                    }

                    ImageStack stack = (ImageStack) savedInstanceState.getSerializable(IMAGE_STACK_KEY);
                    imageStackEngine.initSession(imagePath, stack);
                } else {
                    // A fresh load clears the session's cache before loading, so nothing from a
                    // previous image carries over.
                    imageStackEngine.clearCache();
                    imageStackEngine.loadImage(imagePath);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The loaded display bitmap is checked on the UI thread; a missing or
                        // invalid one ends the editor without drawing.
                        if (imageStackEngine.getShowBitmap() == null ||
                                !BitmapUtil2.isBitmapValid(imageStackEngine.getShowBitmap().getImage())) {
                            ToastUtils.showShort(BeautyMainActivity.this, R.string.image_bad);
                            imagePath = null;
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            finish();
                            return;
                        }

                        refreshPreview();
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }

                        // An openFilter intent goes straight into filter effects once loading
                        // ends. showFragmentOfClass skips its fast-click guard for that class, so
                        // this automatic open is never dropped.
                        if (getIntent().getBooleanExtra("openFilter", false)) {
                            setCurrentMode(-1);
                            showFragmentOfClass(BeautyFilterEffectsFragment.class, buildFragmentArgs(true, true));
                        }
                    }
                });
            }
        });
    }

    private void playScaleAnimation(View view) {
        Animation scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.selfie_scale);
        view.startAnimation(scaleAnimation);
    }

    private void showFragment(final BaseBeautifyFragment fragment) {
        showFragment(fragment, null);
    }

    /**
     * A second call within 300 ms is ignored. The overlay is shown (false) to block taps until the
     * fragment calls onSubmoduleReady. Then the action buttons are hidden, and onPageReady runs
     * before the fragment is added.
     */
    private void showFragment(final BaseBeautifyFragment fragment, Bundle bundle) {
        //防止快速重复点击
        if (isFastClick(300)) {
            return;
        }

        setCatchClickVisible(false);
        hideActionButtons();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        submoduleFragment = fragment;
        if (bundle != null) {
            submoduleFragment.setArguments(bundle);
        }
        submoduleFragment.onPageReady();

        // This path adds rather than replaces. A fragment that is already added gets no
        // transaction.
        if (!submoduleFragment.isAdded()) {
            ft.add(R.id.fl_beauty_submodule, submoduleFragment, TAG_SUBMODULE_PAGE);
            ft.commitAllowingStateLoss();
        }

        // Clearing the GL listener drops any pending taller launch from onTallerClick once a
        // fragment opens.
        previewController.setGLViewListener((MTGLSurfaceView.AnimationEndListener) null);
    }

    private <T extends BaseBeautifyFragment> void showFragmentOfClass(Class<T> clazz) {
        showFragmentOfClass(clazz, null);
    }

    /**
     * Only the filter effects class skips the fast-click guard. Any fragment already under the tag
     * is reused whatever its class, and the bundle applies only to a new instance. Unlike
     * showFragment, the action buttons are not hidden here.
     */
    private <T extends BaseBeautifyFragment> void showFragmentOfClass(Class<T> clazz, Bundle bundle) {
        if (clazz != BeautyFilterEffectsFragment.class && isFastClick(300)) {
            return;
        }

        setCatchClickVisible(false);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        try {
            submoduleFragment = (BaseBeautifyFragment) fm.findFragmentByTag(TAG_SUBMODULE_PAGE);
            if (submoduleFragment == null) {
                // newInstance needs a public no-argument constructor. Any failure is caught and
                // printed, and the GL listener is still cleared below.
                submoduleFragment = clazz.newInstance();
                if (bundle != null) {
                    submoduleFragment.setArguments(bundle);
                }
            }

            submoduleFragment.onPageReady();

            if (!submoduleFragment.isAdded()) {
                ft.replace(R.id.fl_beauty_submodule, submoduleFragment, TAG_SUBMODULE_PAGE);
                ft.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            Debug.printStackTrace(e);
        }

        previewController.setGLViewListener((MTGLSurfaceView.AnimationEndListener) null);
    }

    private void openImageShare(boolean saved, String savePath, boolean saveSuccessful, boolean showPraise) {
        if (saved) {
            // Only a real save arms the praise dialog for the return trip through onPause and
            // onResume.
            pendingShareReturn = true;
        }

        Intent intent = new Intent(this, ImageShareActivity.class);
        intent.putExtra("EXTRA_SAVE_PIC_SUCCESSFUL", saveSuccessful);
        intent.putExtra("EXTRA_SHARE_PIC_FROM", 2);
        intent.putExtra("EXTRA_SAVE_PIC_PATH", savePath);
        intent.putExtra("EXTRA_NEED_SAVE_PIC", saved);
        // The caller's save flag arrives as showPraise and goes out as EXTRA_NEED_SHARE_PIC.
        intent.putExtra("EXTRA_NEED_SHARE_PIC", showPraise);

        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.alpha_1_to_1);
    }

    public static boolean copyUriToFile(Context context, Uri uri, String dest) {
        boolean result = false;
        if (uri != null) {
            File file = null;
            InputStream in = null;
            FileOutputStream out = null;
            BufferedOutputStream bout = null;
            try {
                file = new File(dest);
                // Missing parent directories are created; the destination is opened with append
                // false, so an old copy is truncated.
                File parentDir = file.getParentFile();
                if (!parentDir.exists()) {
                    parentDir.mkdirs();
                }

                ContentResolver contentResolver = context.getContentResolver();
                in = contentResolver.openInputStream(uri);
                // Copies in 8 KB chunks: a 20,000-byte stream is read as 8192, 8192 and 3616
                // bytes, then read returns -1.
                byte[] buf = new byte[8192];
                out = new FileOutputStream(file, false);
                bout = new BufferedOutputStream(out);
                BufferedInputStream bin = new BufferedInputStream(in);
                int n;
                while ((n = bin.read(buf, 0, buf.length)) != -1) {
                    bout.write(buf, 0, n);
                }

                bout.flush();
                bout.close();
                bin.close();
                in.close();
                out.close();
                result = true;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The result is true only when the whole stream was copied. The streams are
                // closed on every path.
                StreamUtil.close(bout);
                StreamUtil.close(out);
                StreamUtil.close(in);
            }
        }

        return result;
    }

    /**
     * true hides the overlay so taps pass through; false shows it so it swallows them.
     * showFragment passes false, and onSubmoduleReady passes true.
     */
    private void setCatchClickVisible(boolean visibleToCatch) {
        if (visibleToCatch) {
            catchClickView.setVisibility(View.GONE);
        } else {
            catchClickView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 保存图片（将图片保存到系统目录下）
     *
     * @param save 是否需要分享
     */
    private void saveImage(final boolean save) {

        FirebaseEventLogger.logEvent(BaseApplication.getApplication(),
                "flippedfilter_beautify_save", null);

        // Without storage read permission the user only sees a toast and nothing is saved.
        if (PermissionUtils.checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ToastUtils.showShort(this, R.string.storage_permission_tip);
        } else if (imageStackEngine != null) {
            final boolean modified = imageStackEngine.isModified();
            if (modified) {
                // Each modified save gets a new path from StoragePaths; the work runs on a worker
                // thread behind a non-cancelable progress dialog.
                this.savePath = StoragePaths.saveImagePath();
                final Dialog progress = new CommonProgressDialog.CommonProgressDialogBuilder(this)
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .create();
                if (!isFinishing()) {
                    progress.show();
                }
                ThreadUtil.execute(new Runnable() {
                    @Override
                    public void run() {
                        final boolean saveSuccessful = imageStackEngine.saveImage(savePath);
                        // Only a successful write resets the EXIF orientation to 0, registers the
                        // file with the media store, raises the save count and marks the session's
                        // save position. The share screen opens either way with the result.
                        if (saveSuccessful) {
                            ExifUtils.setOrientation(savePath, 0);
                            FileUtils.insertImageToMediaStore(savePath, BeautyMainActivity.this);
                            FileUtils.scanMediaFile(savePath, BeautyMainActivity.this);

                            incrementSavePrompt();
                            if (imageStackEngine != null) {
                                imageStackEngine.markPrevSavePosition();
                            }
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progress != null && progress.isShowing()) {
                                    progress.dismiss();
                                }
                                openImageShare(modified, savePath, saveSuccessful, save);
                            }
                        });
                    }
                });
            } else {
                // An unchanged image is not written again; the share screen gets the original file
                // and is told the save succeeded.
                savePath = originalImagePath;
                openImageShare(modified, savePath, true, save);
            }
        }
    }

    private void refreshUndoRedo() {
        if (imageStackEngine != null) {
            undoButton.setEnabled(imageStackEngine.canUndo());
            redoButton.setEnabled(imageStackEngine.canRedo());
            // Compare needs an earlier state to show, so it follows canUndo.
            setContrastEnabled(imageStackEngine.canUndo());
        }
    }

    /**
     * 初始化 View
     */
    private void initViews() {
        glSurfaceView = (MTGLSurfaceView) findViewById(R.id.surface_view_beauty);
        bottomMenuLayout = (ConstraintLayout) findViewById(R.id.cl_bottom_menu);

        catchClickView = findViewById(R.id.view_catch_click);

        oneKeyCircleView = (ImageView) findViewById(R.id.iv_auto_circle);


        exitButton = (ImageButton) findViewById(R.id.ibtn_beauty_exit);
        exitButton.setOnClickListener(this);

        saveButton = (ImageButton) findViewById(R.id.ibtn_beauty_save);
        saveButton.setOnClickListener(this);

        undoButton = (ImageButton) findViewById(R.id.ibtn_beauty_main_undo);
        undoButton.setOnClickListener(this);
        // Undo and redo stay disabled until the first refreshPreview runs refreshUndoRedo.
        undoButton.setEnabled(false);
        redoButton = (ImageButton) findViewById(R.id.ibtn_beauty_main_redo);
        redoButton.setOnClickListener(this);
        redoButton.setEnabled(false);

        filterEffectButton = (ImageButton) findViewById(R.id.ibtn_beauty_filter_effect);
        filterEffectButton.setOnClickListener(this);

        //设置tablayout布局
        int barHeight = getResources().getDimensionPixelOffset(R.dimen.beauty_bottom_bar_height);
        // imagePath here is whatever onCreate read from the extra; an edit intent's path is
        // resolved only later in loadImage.
        int[] size = BitmapUtil2.getImageSize(imagePath);
        FrameLayout tabContainer = (FrameLayout) findViewById(R.id.fl_beauty_tab_contaner);
        RelativeLayout autoContainer = (RelativeLayout) findViewById(R.id.rl_beauty_auto_container);

        OperatorMenuHelper.adjustMenuHeight(size, barHeight, tabContainer, TAB_LEFT_MARGIN, TAB_RIGHT_MARGIN);
        OperatorMenuHelper.adjustMenuHeight(size, barHeight, autoContainer, TAB_LEFT_MARGIN, TAB_RIGHT_MARGIN);


        //一键美化按钮
        oneKeyButton = (Button) findViewById(R.id.btn_beauty_auto);
        Drawable drawable = getResources().getDrawable(R.drawable.beauty_auto_btn_icon_sel);
        oneKeyButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        oneKeyButton.setText(getString(R.string.beauty_main_one_key_beauty));
        oneKeyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOneKeyClick();
            }
        });

        initContrastButton();

        guideTipsStub = (ViewStub) findViewById(R.id.mRlBeautyGuideTips);
        // The dot stays hidden until updateOneKeyButton sees a nonzero level.
        oneKeyCircleView.setVisibility(View.INVISIBLE);
    }

    private void initContrastButton() {
        contrastButton = (ImageButton) findViewById(R.id.ibtn_beauty_contrast);
        setContrastEnabled(false);
        this.contrastButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Holding the button shows the latest bitmap, and release or cancel goes back to
                // the current one. Returning true consumes the gesture so UP and CANCEL arrive
                // here. The view's own touch handling is skipped, so the pressed state is set by
                // hand.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setPressed(true);
                        previewController.showLatestBitmap();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setPressed(false);
                        previewController.showCurrentBitmap();
                        break;
                }
                return true;
            }
        });
    }

    private void initTabFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // After recreation the existing menu is reused; otherwise it is built from this JSON list
        // of ten tabs.
        tabFragment = (BeautyTabMenuFragment) fm.findFragmentByTag(TAG_ADVANCE_EDIT);
        if (tabFragment == null) {
            // 底部美化功能菜单
            tabFragment = BeautyTabMenuFragment.newInstance("[" +
                    "{'title':'beauty_main_tones', 'drawable':'beauty_tones_btn_icon_sel', 'type':21, 'showNewIcon':false}," +
                    "{'title':'beauty_main_smooth', 'drawable':'beauty_skin_btn_icon_sel', 'type':20, 'showNewIcon':false}, " +
                    "{'title':'beauty_main_acne', 'drawable':'beauty_acne_btn_icon_sel', 'type':22, 'showNewIcon':false}, " +
                    "{'title':'beauty_main_slim', 'drawable':'beauty_slim_btn_icon_sel', 'type':23, 'showNewIcon':false}," +
                    "{'title':'beauty_main_taller', 'drawable':'beauty_taller_btn_icon_sel', 'type':25, 'showNewIcon':false}, " +
                    "{'title':'beauty_main_eyes_enlarge', 'drawable':'beauty_eyes_enlarge_btn_icon_sel', 'type':26, 'showNewIcon':false}, " +
                    "{'title':'beauty_main_eyes_brighten', 'drawable':'beauty_eyes_brighten_btn_icon_sel', 'type':27, 'showNewIcon':false}, " +
                    "{'title':'beauty_main_dark_circles', 'drawable':'beauty_dark_cricles_btn_icon_sel', 'type':28, 'showNewIcon':false}, " +
                    "{'title':'beauty_main_beauty_teeth', 'drawable':'beauty_teeth_whiten_btn_icon_sel', 'type':29, 'showNewIcon':false}, " +
                    "{'title':'beauty_main_edit_crop', 'drawable':'beauty_crop_btn_icon_sel', 'type':0, 'showNewIcon':false}" + "]");
            ft.add(R.id.fl_beauty_tab_contaner, tabFragment, TAG_ADVANCE_EDIT);
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * The contrast button stays visible while a submodule is open.
     */
    private void hideActionButtons() {
        exitButton.setVisibility(View.GONE);
        saveButton.setVisibility(View.GONE);
        undoButton.setVisibility(View.GONE);
        redoButton.setVisibility(View.GONE);
    }

    /**
     * 初始化组件
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.beauty_main_activity);

        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(null);
        }

        // The extra's path is also the original path for an unchanged save; for edit intents
        // loadImage overwrites both.
        this.imagePath = getIntent().getStringExtra(EXTRA_IMAGE_PATH_KEY);
        this.originalImagePath = this.imagePath;
        if (getIntent().getIntExtra(EXTRA_FROM_KEY, 0) == FROM_ONE_KEY_SOURCE) {
            fromOneKey = true;
        }

        initTabFragment();

        // The order matters: initViews needs the tab container from initTabFragment and reads
        // imagePath, and loadImage needs the glSurfaceView that initViews finds.
        initViews();

        loadImage(savedInstanceState);

        // 仅在首次创建时统计
        if (savedInstanceState == null) {
            FlurryAgent.logEvent(getString(R.string.flurry_beautify_main_page));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FilterGroupLoader.clearCache();
    }

    /**
     * 重写返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //引导层显示时，先关闭引导层
            if (tipsController != null && tipsController.isVisible()) {
                tipsController.hide();
            } else {
                if (submoduleFragment != null) {
                    submoduleFragment.cancelPage();
                    return true;
                }
                discardAndExit();
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes isEditIntent, resolveImagePath and the openFilter check read the new
        // intent. Unsaved edits past the initial state need confirmation before the reload;
        // cancelling keeps the current image.
        setIntent(intent);
        if (imageStackEngine != null) {
            if (imageStackEngine.isModified() && !imageStackEngine.isAtInitialState()) {
                AppUtils.showDialogWithNegative(this, null,
                        getString(R.string.alert_dialog_img_edit_back_title),
                        getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                reloadFromIntent();
                            }
                        }, getString(R.string.cancel), null, null, false);
            } else {

                reloadFromIntent();
            }
        } else {

            reloadFromIntent();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // onPause always runs when the share screen covers this one, so the flag moves here and
        // onResume sees it only after the return.
        if (pendingShareReturn) {
            resumeRefresh = true;
            pendingShareReturn = false;
        }
    }

    /**
     * 重新返回界面之后
     */
    @Override
    protected void onResume() {
        super.onResume();

        String eventId = "beautify_show";
        FirebaseEventLogger.logEvent(BaseApplication.getApplication(), eventId, null);

        if (resumeRefresh) {
            // The praise dialog shows at most once per real save.
            AppUtils.showPraiseDialog(this);
            resumeRefresh = false;
        }
    }

    /**
     * 保存图片路径和编辑栈
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_IMAGE_PATH_KEY, imagePath);
        // With no session yet, no stack is stored, and a restore then passes null to initSession.
        if (imageStackEngine != null) {
            outState.putSerializable(IMAGE_STACK_KEY, imageStackEngine.getImageStack());
        }
    }

    /**
     * 控件点击
     */
    @Override
    public void onClick(View v) {
        // One 300 ms fast-click guard covers all buttons here.
        if (isFastClick(300)) {
            return;
        }
        switch (v.getId()) {
            case R.id.ibtn_beauty_exit:   //退出
                discardAndExit();
                break;
            case R.id.ibtn_beauty_save:   //保存
                String eventId = "beautify_save";
                FirebaseEventLogger.logEvent(BaseApplication.getApplication(), eventId, null);

                saveImage(true);
                FlurryAgent.logEvent(getString(R.string.flurry_beautify_share_page));
                break;
            case R.id.ibtn_beauty_main_undo: //撤销
                if (imageStackEngine != null && imageStackEngine.canUndo()) {
                    imageStackEngine.undo();
                    refreshPreview();
                }
                break;
            case R.id.ibtn_beauty_main_redo: //重做
                if (imageStackEngine != null && imageStackEngine.canRedo()) {
                    imageStackEngine.redo();
                    refreshPreview();
                }
                break;


            case R.id.ibtn_beauty_filter_effect:

                //首次进入且当前时间允许时，显示引导图
                Date currentDate = new Date(System.currentTimeMillis());
                // The time is formatted as hours and minutes, for example "14:05", and the guide
                // appears only on the first flipped-beauty visit when that time is allowed.
                SimpleDateFormat df = new SimpleDateFormat("HH:mm");
                String trendTime = df.format(currentDate);
                if (FlippedDataHelper.getInstance().isFirstFlippedBeauty() && FlippedDataHelper.isPathAllowed(trendTime)) {
                    //显示引导图
                    guideTipsStub.inflate();
                    tipsView = findViewById(R.id.rl_beauty_tips);
                    tipsController = new ToggleView(tipsView);
                    tipsController.show();
                    SettingsStore.setFlippedGuideShowed(this, true);

                }

                bottomMenuLayout.startAnimation(menuHideAnimation);
                // Filter effects store -1 as the mode, so applying it without auto mode passes -1
                // to markApplied.
                setCurrentMode(-1);
                showFragmentOfClass(BeautyFilterEffectsFragment.class, buildFragmentArgs(true, true));
                break;
        }
    }

    @Override
    public void onSubmoduleClosing() {
        // The overlay is shown while the submodule is closing, so taps are blocked until
        // onSubmoduleReady or closeSubmodule hides it.
        setCatchClickVisible(false);
    }

    @Override
    public void onSubmoduleReady() {
        setCatchClickVisible(true);
    }
}
