/*
 * Lists the device's image folders and the images of the chosen folder, then either returns a
 * picked image's URI to the caller or opens it in BeautyMainActivity. onCreate reads the intent
 * and, once read permission is held, restoreState adds or reattaches fragments and starts loading.
 * loadBuckets fills the folder list in the background and selects the first folder when none is
 * chosen, which starts loadImages. The title check box opens and closes the BucketFragment
 * overlay, and the state field records which layer is showing. A tapped image is checked off the
 * UI thread, and the picking flag blocks another pick until that check ends.
 */
package com.renvozo.beautyplusme.album;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.commsource.utils.ClickUtil;
import com.commsource.utils.ThreadUtil;
import com.commsource.utils.ToastUtils;
import com.flurry.android.FlurryAgent;
import com.renvozo.beautyplusme.album.provider.BucketInfo;
import com.renvozo.beautyplusme.album.provider.MediaQuery;
import com.renvozo.beautyplusme.album.provider.PicItem;
import com.renvozo.beautyplusme.beautify.activity.BeautyMainActivity;
import com.renvozo.beautyplusme.common.activity.BaseFragmentActivity;
import com.renvozo.beautyplusme.common.utils.ActivityUtils;
import com.renvozo.beautyplusme.common.utils.AppUtils;
import com.renvozo.beautyplusme.common.utils.DialogUtils;
import com.renvozo.beautyplusme.common.utils.ImageLoader;
import com.renvozo.beautyplusme.common.utils.PermissionUtils;
import com.renvozo.beautyplusme.common.widget.WebEntityManager;
import com.renvozo.beautyplusme.home.activity.HomeActivity;
import com.renvozo.beautyplusme.stats.FirebaseEventLogger;
import com.renvozo.beautyplusme.util.math.BackgroundExecutor;
import com.renvozo.beautyplusme.web.WebEntity;
import com.renvozo.library.util.bitmap.BitmapUtil2;
import com.renvozo.library.util.locale.DisplayUtils;
import com.renvozo.plusme.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册页面
 */
public class AlbumActivity extends BaseFragmentActivity implements View.OnClickListener, BucketFragment.OnBucketListener,
        ImageFragment.OnImageAlbumListener {
    /**
     * TYPE_DEFAULT and TYPE_PICK share the value 1, so a fromType of 1 sends a picked image to the
     * editor, while TYPE_EDIT (2) returns its URI to the caller as the activity result.
     */
    public static final int TYPE_DEFAULT = 1;
    public static final int TYPE_PICK = 1;
    public static final int TYPE_EDIT = 2;

    public static final String openFilter = "openFilter";
    /**
     * Read from the "extra_from" extra in readIntent, defaulting to TYPE_DEFAULT; pickImage,
     * finishWithImage and checkImage branch on it.
     */
    protected int fromType;
    private static final String TAG = "AlbumActivity";

    /**
     * Keys for the saved instance state; onSaveInstanceState writes both and restoreState reads
     * them back.
     */
    private static final String EXTRA_ALBUM_STATE = "EXTRA_ALBUM_STATE";
    private static final String BUCKET_INFO = "BUCKET_INFO";
    private static final int STATE_BUCKET = 0;
    private static final int STATE_IMAGES = 1;
    private static final int STATE_CLOSED = 2;// 已关闭
    private static final int STATE_EMPTY = 3;
    /**
     * Which layer is showing: the folder overlay, the image grid or the empty layout; onKeyDown,
     * onResume and showEmptyState branch on it, and it survives recreation through
     * EXTRA_ALBUM_STATE.
     */
    private int state = STATE_IMAGES;
    //空布局
    private ImageEmptyFragment emptyFragment;
    private static final int MODE_BUCKET = 0;
    private static final int MODE_IMAGE = 1;
    private BucketFragment bucketFragment = null;
    private ImageFragment imageFragment = null;
    /**
     * The folder whose images are shown; it stays null until loadBuckets selects the first folder
     * or restoreState reads a saved one, and loadImages does nothing while it is null.
     */
    private BucketInfo bucketInfo;
    private FrameLayout selectorLayout;

    /**
     * Its checked state follows the folder overlay: the change listener calls setSelectorVisible,
     * so calling setChecked(false) anywhere closes the overlay.
     */
    private CheckBox titleCheckBox;
    private Button backButton;
    private LinearLayout contentLayout;

    /**
     * Created on first use and shared by loadImages and checkImage, so one dialog covers both
     * kinds of wait.
     */
    private Dialog loadingDialog;

    /**
     * Lets onResume log the choose-photo page event once; launching the editor resets it so that
     * coming back logs the event again.
     */
    private boolean photoPageLogged = false;
    /**
     * Saved state held while the permission request is open, then passed to restoreState when
     * permission is granted.
     */
    private Bundle pendingState = null; //待处理的bundle

    /**
     * Set when checkImage starts and cleared on each of its exit paths and dialog buttons; while
     * it is set, further taps on images are ignored.
     */
    private volatile boolean picking = false;

    private Handler handler = new Handler();
    /**
     * Set in onPause, so onResume reloads only after a real pause and not on the first resume.
     */
    private boolean paused = false;

    private List<BucketInfo> buckets = new ArrayList<BucketInfo>();
    private List<PicItem> images = new ArrayList<PicItem>();
    /**
     * Guards that make a second loadBuckets or loadImages call return early while a load of the
     * same kind is still running; each is cleared in the final UI-thread step of its load.
     */
    private boolean loadingBuckets = false;
    private boolean loadingImages = false;
    /**
     * web传的带进来的实体类
     */
    private WebEntity webEntity;
    /**
     * The last path segment of a VIEW intent's data, set in readIntent.
     */
    private String entryKeyword;

    /**
     * With saved state, the fragments the framework re-added are found by their tags; the saved
     * folder's images are reloaded, or the folder list is loaded when no folder was saved. Without
     * saved state, a new ImageFragment is added and folders are loaded, which then selects the
     * first folder and loads its images.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            int lastState = savedInstanceState.getInt(EXTRA_ALBUM_STATE, STATE_IMAGES);
            bucketInfo = (BucketInfo) savedInstanceState.getSerializable(BUCKET_INFO);

            bucketFragment = (BucketFragment) getSupportFragmentManager().findFragmentByTag("BucketFragment");
            imageFragment = (ImageFragment) getSupportFragmentManager().findFragmentByTag("ImageFragment");
            emptyFragment = (ImageEmptyFragment) getSupportFragmentManager().findFragmentByTag("ImageEmptyFragment");

            if (bucketInfo != null) {
                loadImages();
            } else {
                loadBuckets();
            }

            // If the overlay was open, it is reopened; showBucketSelector calls loadBuckets
            // itself, and the loadingBuckets flag makes the repeated call below return early while
            // that load runs.
            if (lastState == STATE_BUCKET) {
                showBucketSelector();
                loadBuckets();
            }
        } else {
            imageFragment = ImageFragment.newInstance();

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.album_content, imageFragment, "ImageFragment");
            // commitAllowingStateLoss lets this commit go through even after the state has been
            // saved, for example when it runs from onRequestPermissionsResult.
            transaction.commitAllowingStateLoss();

            loadBuckets();
        }
    }

    /**
     * 读取外部跳转传过来的参数
     */
    private void readIntent() {
        Intent intent = getIntent();
        webEntity = (WebEntity) intent.getSerializableExtra("KEY_WEB_ENTITY");
        // A web entity passed in is registered here and unregistered in onDestroy.
        if (webEntity != null) {
            WebEntityManager.getInstance().register(webEntity);
        }
        //用于区分来自选择图片（修图/编辑）的这两种请求
        fromType = intent.getIntExtra("extra_from", TYPE_DEFAULT);
        String action = intent.getAction();
        String data = intent.getDataString();
        // For a VIEW intent the text after the last '/' is taken as the keyword; data ending in
        // "/Beautify" gives "Beautify". With no '/', lastIndexOf returns -1 and ++index makes it
        // 0, so the whole string is taken.
        if (Intent.ACTION_VIEW.equals(action)) { //外部调用
            if (data != null) {
                int index = data.lastIndexOf("/");
                entryKeyword = data.substring(++index);

                if (!TextUtils.isEmpty(entryKeyword)) {
                    // A match forces TYPE_DEFAULT, so the picked image opens in the editor;
                    // "meiyan" and "magic" are compared case-sensitively, the other words
                    // case-insensitively.
                    if ("Foto".equalsIgnoreCase(entryKeyword) || "Photo".equalsIgnoreCase(entryKeyword)
                            || "Editor".equalsIgnoreCase(entryKeyword) || "Beautify".equalsIgnoreCase(entryKeyword) || entryKeyword.equals("meiyan")
                            || "MagicBrush".equalsIgnoreCase(entryKeyword) || entryKeyword.equals("magic")) {
                        fromType = TYPE_DEFAULT;
                    }
                }
            }
        }
    }

    private void setBucket(BucketInfo bucketInfo) {
        // Switches folders only when the new one differs: no folder yet, a different directory ID,
        // or the same ID with a new last-modified time. Passing the current, unchanged folder or
        // null does nothing; otherwise the title shows the folder name and its images reload.
        if (bucketInfo != null && (this.bucketInfo == null
                || !bucketInfo.getDirID().equals(this.bucketInfo.getDirID())
                || (bucketInfo.getDirID().equals(this.bucketInfo.getDirID())
                && this.bucketInfo.getLastModified() != bucketInfo.getLastModified()))) {
            this.bucketInfo = bucketInfo;
            titleCheckBox.setText(this.bucketInfo.getDirName());
            loadImages();
        }
    }

    private void syncSelectedBucket() {
        // Finds the freshly loaded entry with the current folder's ID, so that setBucket reloads
        // the images only if that folder's last-modified time changed. Nothing happens before the
        // overlay fragment exists or while the folder list is empty.
        if (bucketFragment != null && bucketInfo != null && !buckets.isEmpty()) {
            for (BucketInfo item : buckets) {
                if (item.getDirID().equals(bucketInfo.getDirID())) {
                    setBucket(item);
                    break;
                }
            }
        }
    }

    private void goBack() {
        finish();
        // Outside pick mode, HomeActivity is brought forward; CLEAR_TOP with SINGLE_TOP reuses an
        // existing instance in the task and removes the activities above it.
        if (!isPickMode()) {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        ActivityUtils.applyExitAnimation(this);
    }

    private boolean isPickMode() {
        return fromType == TYPE_EDIT;
    }

    public void loadImages() {
        // Returns at once while a load runs or no folder is chosen; the progress dialog stays up
        // until the worker's result reaches the UI thread.
        if (loadingImages || bucketInfo == null) {
            return;
        }
        loadingImages = true;

        images.clear();

        if (loadingDialog == null) {
            loadingDialog = DialogUtils.createProgressDialog(this, getString(R.string.toast_please_later), false);
        }
        loadingDialog.show();

        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                // Replaces the list reference with the query result instead of filling the cleared
                // list, and the UI-thread step hands that new list to the fragment.
                images = MediaQuery.getImageList(AlbumActivity.this, bucketInfo.getDirID());
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }

                        if (imageFragment != null) {
                            imageFragment.setImages(images);
                        }

                        loadingImages = false;
                    }
                });
            }
        });
    }

    private void loadBuckets() {
        // Without read permission this does nothing; after a grant, restoreState runs and calls it
        // again.
        if (PermissionUtils.checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (loadingBuckets) {
            return;
        }

        loadingBuckets = true;

        buckets.clear();

        // The scan runs in the background; an exception or an OutOfMemoryError is caught and
        // becomes a toast string ID, which the final UI-thread step checks.
        BackgroundExecutor.execute(new Runnable() {

            int errorStringId = 0;

            @Override
            public void run() {

                try {

                    MediaQuery.loadBuckets(getApplicationContext(), new MediaQuery.BucketCallback() {

                        @Override
                        public void onBucketsReady(final List<BucketInfo> buckets) {
                            // Each non-empty batch from the callback is appended on the UI thread,
                            // and the first folder is selected as soon as one exists.
                            if (buckets != null && !buckets.isEmpty()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AlbumActivity.this.buckets.addAll(buckets);
                                        if (AlbumActivity.this.bucketInfo == null) {
                                            AlbumActivity.this.bucketInfo = AlbumActivity.this.buckets.get(0);//查询第一个相册
                                            loadImages();
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onComplete(boolean noDirectories) {
                            // When the scan finds no folders, the empty layout replaces the grid.
                            if (noDirectories) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showEmptyState();
                                    }
                                });
                            }
                        }

                        @Override
                        public boolean isCancelled() {
                            return false;
                        }
                    });
                } catch (Exception e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);

                    errorStringId = R.string.initialize_failed;
                } catch (OutOfMemoryError e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);

                    errorStringId = R.string.out_of_memory;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On error only the toast is shown and the guard flag is cleared; the
                        // list, the fragment and the overlay height stay as they were.
                        if (errorStringId != 0) {
                            ToastUtils.showErrorToast(AlbumActivity.this, errorStringId);
                            loadingBuckets = false;
                            return;
                        }

                        // Falls back to the first folder when the callback selected none.
                        if (bucketInfo == null && !buckets.isEmpty()) {
                            bucketInfo = buckets.get(0);
                            loadImages();
                        }

                        if (bucketFragment != null) {
                            bucketFragment.setBuckets(buckets);
                        }

                        // Sizes the overlay to 69 dp per folder row, capped at 5.5 rows. For
                        // example, 3 folders give 207 dp, while 8 folders give 5.5 × 69 = 379.5
                        // dp, which is converted to pixels and truncated to an int.
                        View content = findViewById(R.id.album_selector_content);
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) content.getLayoutParams();
                        //单位:dp
                        float height = 69;
                        float buckSize = buckets.size();

                        // 多于5个相册,显示5.5个item的高度
                        if (buckSize > 5) {
                            buckSize = 5.5F;
                        }

                        params.height = (int) (buckSize * DisplayUtils.dpToPx(getApplicationContext(),
                                height));
                        content.setLayoutParams(params);
                        loadingBuckets = false;
                    }
                });

            }
        });
    }

    @Override
    public void onBucketItemClick(int position, BucketInfo bucketInfo) {
        // Ignored once the activity is finishing; otherwise it switches folders and closes the
        // overlay.
        if (isFinishing()) {
            return;
        }
        setBucket(bucketInfo);
        hideBucketSelector();

    }

    public void pickImage(PicItem picItem) {
        // Passes the image on without the checks in checkImage: TYPE_EDIT returns the URI as the
        // result and finishes, and a fromType of 1 opens the editor with the resolved file path
        // but without the web entity that finishWithImage adds.
        if (fromType == TYPE_EDIT) {
            Intent intent = new Intent();
            intent.setData(picItem.getUri());
            //设置result,返回后可从data中取得图片uri
            setResult(RESULT_OK, intent);
            finish();
        } else if (fromType == TYPE_DEFAULT) {
            //跳转编辑页
            Intent intent = new Intent(this, BeautyMainActivity.class);
            intent.putExtra("EXTRA_IMAGE_PATH", MediaQuery.getImagePath(this, picItem.getUri()));
            startActivity(intent);
            photoPageLogged = false;
        }
    }

    @Override
    public void onImageSelected(final PicItem picItem, int position) {
        // Logs the quick-beautify event only in TYPE_EDIT, then validates the image.
        if (fromType == TYPE_EDIT) {
            FirebaseEventLogger.logEvent(this, "selfie_to_album_quickbeautify");
        }
        checkImage(picItem);
    }

    /**
     * 检查读取的图片是否正常
     */
    private void checkImage(final PicItem picItem) {

        // Before the image is used, it is checked on a worker thread: it must resolve to a file
        // path, report non-zero bounds, and give a 100×100 test decode that BitmapUtil2 accepts. A
        // failure shows an error and clears picking, and a success goes to finishWithImage, with a
        // confirmation first for extreme aspect ratios.
        if (PermissionUtils.checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ToastUtils.showToast(this, R.string.storage_permission_tip);
            return;
        }

        // A pick already in progress or a null item is ignored.
        if (picking || picItem == null) {
            return;
        }

        picking = true;

        if (loadingDialog == null) {
            loadingDialog = DialogUtils.createProgressDialog(this, getString(R.string.toast_please_later), false);
        }
        if (isFinishing()) {
            return;
        }
        loadingDialog.show();

        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                Uri fileUri = picItem.getUri();
                String path = MediaQuery.getImagePath(AlbumActivity.this, fileUri);
                if (path == null) { //加载出错
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showErrorToast(AlbumActivity.this, R.string.image_bad);
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            picking = false;
                        }
                    });
                    return;
                }

                // inJustDecodeBounds reads only the image header into outWidth and outHeight,
                // without allocating pixels; an unreadable file leaves them at -1 or 0.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);

                if (options.mCancel || options.outWidth == 0 || options.outHeight == 0
                        || options.outWidth == -1 || options.outHeight == -1) { // invalid image
                    loadingDialog.dismiss();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.showDialogWithNegative(AlbumActivity.this, null,
                                    getString(R.string.toast_image_damaged_please_choose_again),
                                    getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();

                                            picking = false;
                                        }
                                    }, null, null, null, false);
                        }
                    });
                    return;
                }

                // A small real decode catches files whose header reads but whose pixels do not;
                // the thumbnail is recycled at once because only its validity is needed.
                Bitmap thumb = ImageLoader.loadBitmap(AlbumActivity.this, path, 100, 100, false);
                final boolean isBitmapValid = BitmapUtil2.isBitmapValid(thumb);
                BitmapUtil2.recycleBitmap(thumb);

                if (!isBitmapValid) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showErrorToast(AlbumActivity.this, R.string.image_bad);
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            picking = false;
                        }
                    });
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If the dialog is no longer showing, the result is dropped and picking is
                        // cleared without moving on.
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();

                            // Only the editor route checks the shape: a width/height ratio above
                            // 3.5 or below 2/7 (about 0.286) asks for confirmation. For example,
                            // 4000×1000 gives 4.0 and shows the dialog, while 1000×3000 gives
                            // 0.333 and goes straight on.
                            if (fromType == TYPE_DEFAULT) {
                                double ratio = ((double) options.outWidth / (double) options.outHeight);
                                if (ratio > 3.5 || ratio < (2D / 7D)) {
                                    showConfirm(picItem, getString(R.string.toast_image_aspect_ratio_too_big));
                                    return;
                                }
                            }

                            finishWithImage(picItem);
                        } else {
                            picking = false;
                        }
                    }
                });
            }
        });
    }

    private void showConfirm(final PicItem picItem, String message) {
        // OK goes on with the image despite the warning, and Cancel clears picking so that another
        // image can be tapped.
        AppUtils.showDialogWithNegative(AlbumActivity.this, null, message, getString(R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        finishWithImage(picItem);
                    }
                }, getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        picking = false;
                    }
                }, null, false);
    }

    private void finishWithImage(PicItem picItem) {
        // picking is cleared before either route, so the page accepts taps again when the user
        // comes back.
        picking = false;
        if (isPickMode()) { //直接返回调用页面
            Intent intent = new Intent();
            intent.setData(picItem.getUri());
            //设置result,返回后可从data中取得图片uri
            setResult(RESULT_OK, intent);
            finish();
        } else if (fromType == TYPE_DEFAULT) { //直接到编辑页面
            Intent intent = new Intent(this, BeautyMainActivity.class);
            intent.putExtra("EXTRA_IMAGE_PATH", MediaQuery.getImagePath(this, picItem.getUri()));
            //如果是intent是web过来的参数，需要传递一个实体对象给下一个页面
            Bundle bundle = new Bundle();
            // The web entity is passed to the editor only when its isHasPush() returns false.
            if (null != webEntity && !webEntity.isHasPush()) {
                bundle.putSerializable("KEY_WEB_ENTITY", webEntity);
            }
            intent.putExtras(bundle);

            startActivity(intent);
            photoPageLogged = false;
        }
    }

    /**
     *  处理标题选择框的勾选状态变化
     */
    public void setSelectorVisible(boolean shown) {
        // Called by the title check box listener; when closing, the current folder is synced with
        // the latest list before the overlay hides.
        if (shown) {
            showBucketSelector();
        } else {
            syncSelectedBucket();
            hideBucketSelector();
        }
    }

    /**
     * 显示文件夹选择器列表
     */
    public void showBucketSelector() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        //设置动画
        transaction.setCustomAnimations(R.anim.down_300_1, 0);
        // The fragment is created and added on first use and only slid in later; either way the
        // overlay becomes visible, folders reload (returning early while a load runs) and state
        // becomes STATE_BUCKET.
        if (bucketFragment == null) {
            bucketFragment = BucketFragment.newInstance();
            transaction.add(R.id.album_selector_content, bucketFragment, "BucketFragment");
            transaction.commitAllowingStateLoss();
            bucketFragment.slideIn();
        } else {
            bucketFragment.slideIn();
        }

        selectorLayout.setVisibility(View.VISIBLE);

        loadBuckets();
        state = STATE_BUCKET;
    }

    /**
     * 隐藏文件夹选择列表
     */
    public boolean hideBucketSelector() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(0, R.anim.up_300_1);
        // The fragment slides out at once, and the overlay container is hidden 300 ms later
        // through the handler.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                selectorLayout.setVisibility(View.GONE);
            }
        }, 300);
        // bucketFragment must already exist, which holds once showBucketSelector has run.
        bucketFragment.slideOut();
        // When the box is still checked, as after onBucketItemClick, unchecking it fires the
        // listener, which runs syncSelectedBucket and this method once more; that second pass
        // finds the box unchecked and goes no further.
        if (titleCheckBox.isChecked()) {
            titleCheckBox.setChecked(false);
        }
        state = STATE_IMAGES;

        return true;
    }

    /**
     * 显示相册为空的布局
     */
    public void showEmptyState() {
        // Runs only on the first entry into STATE_EMPTY: the empty fragment is added over the
        // content, or shown if it already exists, and the folder list fragment is hidden.
        if (state != STATE_EMPTY) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            //空图片
            if (emptyFragment == null) {
                emptyFragment = new ImageEmptyFragment();
                transaction.add(R.id.album_content, emptyFragment, "ImageEmptyFragment");
            } else {
                transaction.show(emptyFragment);
            }
            //文件夹列表
            if (bucketFragment != null) {
                transaction.hide(bucketFragment);
            }
            transaction.commitAllowingStateLoss();
            state = STATE_EMPTY;
        }

    }

    @Override
    public void onClick(View v) {
        // Repeated clicks that ClickUtil.isFastClick judges too quick, with 500 ms, are ignored.
        if (ClickUtil.isFastClick(500L)) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_back:
                goBack();
                break;
            case R.id.album_selector:
                // Tapping the overlay's container unchecks the title box, which closes the overlay
                // through the listener.
                titleCheckBox.setChecked(false);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "AlbumActivity onCreate----------");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.album_main);

        backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        titleCheckBox = (CheckBox) findViewById(R.id.cb_album_title);// 菜单按键
        titleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setSelectorVisible(isChecked);

            }
        });

        selectorLayout = (FrameLayout) findViewById(R.id.album_selector);
        selectorLayout.setOnClickListener(this);

        readIntent();

        // Content loads only when read permission is held; otherwise the saved state is kept in
        // pendingState until onRequestPermissionsResult with request code 1 resumes it.
        if (PermissionUtils.checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            restoreState(savedInstanceState);
        } else {
            pendingState = savedInstanceState;//待处理的信息

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "AlbumActivity onDestroy----------");
        // Balances the registration made in readIntent.
        if (webEntity != null) {
            WebEntityManager.getInstance().unregister(webEntity);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes the folder overlay when it is open and otherwise leaves through goBack.
            if (state == STATE_BUCKET) {//显示文件夹选择时,只隐藏选择窗口即可
                titleCheckBox.setChecked(false);
            } else {
                goBack();
            }
        }

        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();

        paused = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:
                // A grant resumes setup with the held bundle, which is null on a first start and
                // leads to a fresh ImageFragment; a denial shows the storage permission dialog.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    restoreState(pendingState);
                    pendingState = null;
                } else {
                    AppUtils.showStoragePermissionDialog(this);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!photoPageLogged) {
            FlurryAgent.logEvent(AlbumActivity.this.getString(R.string.flurry_choose_photo_page));
            photoPageLogged = true;
        }

        // After a pause, the list for the current layer reloads (folders while the overlay is
        // open, images otherwise), and the image fragment's enableAd is called.
        if (paused) {
            paused = false;

            if (state == STATE_BUCKET) {
                loadBuckets();
            } else {
                loadImages();
            }

            if (imageFragment != null) {
                imageFragment.enableAd();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // BucketInfo is stored as a Serializable, and restoreState reads it back with the state
        // value.
        outState.putInt(EXTRA_ALBUM_STATE, state);
        outState.putSerializable(BUCKET_INFO, bucketInfo);
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState");
    }

    /**
     * Shown in place of the grid when no image is found.
     */
    public static class ImageEmptyFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflated without attaching to the container; showEmptyState adds this fragment under
            // the "ImageEmptyFragment" tag.
            return inflater.inflate(R.layout.album_empty, container, false);
        }
    }
}
