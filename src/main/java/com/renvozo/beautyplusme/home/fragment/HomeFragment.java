/*
 * Hosts the home screen: a two-column staggered feed of photos, plus buttons for the camera, the
 * photo album, liked photos and settings, and a retry panel. The lifecycle sets things up in
 * order: onAttach stores the activity, onCreate registers with EventBus and for the home-key
 * broadcast and builds the retry handler, and onViewCreated binds the views, the list and its
 * adapter. The first page arrives as a HomeFeedEvent, and later pages come through
 * FlippedDataHelper from the adapter's load-more callback. Each page is appended both to the
 * adapter and to likedList, which click handling indexes into. onResume fetches comments to toggle
 * the new-message badge.
 */
package com.renvozo.beautyplusme.home.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.commsource.utils.ClickUtil;
import com.commsource.utils.PreferencesStore;
import com.flurry.android.FlurryAgent;
import com.renvozo.beautyplusme.album.AlbumActivity;
import com.renvozo.beautyplusme.app.BeautyPlusMeApplication;
import com.renvozo.beautyplusme.camera.activity.FilterCameraActivity;
import com.renvozo.beautyplusme.common.utils.AppUtils;
import com.renvozo.beautyplusme.common.utils.ActivityUtils;
import com.renvozo.beautyplusme.common.utils.NetworkUtils;
import com.renvozo.beautyplusme.common.utils.PermissionUtils;
import com.renvozo.beautyplusme.common.utils.SdCardUtils;
import com.renvozo.beautyplusme.flipped.activity.LikeAlbumActivity;
import com.renvozo.beautyplusme.flipped.activity.LikeCommentActivity;
import com.renvozo.beautyplusme.flipped.bean.CommentedBean;
import com.renvozo.beautyplusme.flipped.bean.FlippedGetPhotoBean;
import com.renvozo.beautyplusme.flipped.cache.FlippedDataHelper;
import com.renvozo.beautyplusme.home.adapter.HomeLikePicsAdapter;
import com.renvozo.beautyplusme.home.event.HomeFeedEvent;
import com.renvozo.beautyplusme.home.widget.CircleImageView;
import com.renvozo.beautyplusme.home.widget.HomeLoadMoreView;
import com.renvozo.beautyplusme.setting.SettingActivity;
import com.renvozo.beautyplusme.settings.SettingsStore;
import com.renvozo.beautyplusme.share.DeviceIdUtils;
import com.renvozo.beautyplusme.stats.FirebaseEventLogger;
import com.renvozo.hwbusinesskit.core.HWBusinessSDK;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.net.NetworkInfoUtils;
import com.renvozo.library.util.locale.DisplayUtils;
import com.renvozo.plusme.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment 主页
 */
public class HomeFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = HomeFragment.class.getName();

    /**
     * Request code for LikeCommentActivity. onActivityResult removes the clicked item only for
     * this code combined with result code 2.
     */
    private static final int REQUEST_CODE_LIKE_COMMENT = 1;
    private static final int REQUEST_CODE_ALBUM = 2;

    /**
     * These share values with the activity request codes, but they arrive through
     * onRequestPermissionsResult, which is a separate path.
     */
    private static final int PERMISSION_REQUEST_STORAGE = 1;
    private static final int PERMISSION_REQUEST_ALBUM = 2;

    /**
     * A page with fewer than 8 beans tells updateList that the feed has ended.
     */
    private static final int PAGE_SIZE = 8;

    /**
     * In dp. Half of it (8 dp) is the item spacing, and 16*5/2 = 40 dp is subtracted from the
     * screen width in calcItemWidth.
     */
    private static final int DEFAULT_PADDING = 16;

    private static final int LOAD_MORE_THRESHOLD = 8;

    private RecyclerView recyclerView;
    private ImageView goCameraButton;
    private ImageView myLikeButton;
    private ImageView beautifyButton;
    private CircleImageView newMsgIcon;
    private Button retryButton;
    private ProgressBar loadingView;

    private HomeLikePicsAdapter likeAdapter;

    private Activity activity;
    /**
     * Replaced by whichever list onFeedEvent chooses.
     */
    private ArrayList<FlippedGetPhotoBean> feedList = new ArrayList<>();
    private RelativeLayout noInternetLayout;
    private ImageView secondaryImage;
    private ImageView placeholderImage;
    private int loadCount = 0;
    /**
     * Set when a permission dialog is requested and cleared on any permission result.
     */
    private boolean permissionPending = false;
    /**
     * Set after an item is removed. The scroll listener then does one full rebind once the list is
     * back at its top, and clears the flag.
     */
    private boolean needRefresh = false;
    private PreferencesStore prefs;
    /**
     * Together with retryRunnable, runs the loop that re-enables load-more. A failed page while
     * offline posts it with a 1000 ms delay, and onPause cancels it.
     */
    private Handler retryHandler;
    private LoadMoreEnabler retryRunnable;
    private int itemWidth = 0;
    /**
     * Kept index-aligned with the adapter's data: every page is appended here and to the adapter
     * in the same order. Item clicks read beans from it by position, and a removal after
     * commenting deletes from both.
     */
    private ArrayList<FlippedGetPhotoBean> likedList = new ArrayList<>();
    /**
     * Index of the last clicked item, read back in onActivityResult to remove that item.
     */
    private int selectedPosition = 0;
    /**
     * Set to true by HomeKeyReceiver when the close-system-dialogs reason is the home key.
     */
    private boolean homeKeyPressed = false;
    private HomeKeyReceiver homeKeyReceiver;
    private Handler handler;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    /**
     * 绑定界面控件
     */
    private void bindViews(View root) {
        recyclerView = root.findViewById(R.id.rv_home);
        goCameraButton = root.findViewById(R.id.iv_home_go_camera);
        beautifyButton = root.findViewById(R.id.iv_home_beautify);
        myLikeButton = root.findViewById(R.id.iv_home_my_like);
        newMsgIcon = root.findViewById(R.id.iv_home_new_msg);
        loadingView = root.findViewById(R.id.pb_home_Loading);
        noInternetLayout = root.findViewById(R.id.rl_like_home_nointernet);
        retryButton = root.findViewById(R.id.btn_like_home_again);

        goCameraButton.setOnClickListener(this);
        myLikeButton.setOnClickListener(this);
        beautifyButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        root.findViewById(R.id.iv_home_setting).setOnClickListener(this);

        // The progress bar starts visible only when the reported network type equals 1; in every
        // other case it starts hidden.
        if (1 != NetworkInfoUtils.getNetworkType(BeautyPlusMeApplication
                .getAppInstance())) {
            loadingView.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.VISIBLE);
        }

        // When SettingsStore reports the preload status, the retry panel is shown from the start.
        if (SettingsStore.isHomeLikePreloadStatus(activity)) {
            noInternetLayout.setVisibility(View.VISIBLE);
        }

        // setupRecyclerView must run before setupAdapter, which sets the adapter on the
        // RecyclerView. addEmptyHeader must follow setupAdapter because it adds to likeAdapter.
        itemWidth = calcItemWidth();

        setupRecyclerView();
        setupAdapter();
        addEmptyHeader();
    }

    /**
     * Started for a result so that onActivityResult can drop the item when the comment screen
     * returns code 2.
     */
    private void openComment(FlippedGetPhotoBean photoBean) {
        Intent intent = new Intent(getActivity(), LikeCommentActivity.class);
        intent.putExtra("bean", photoBean);
        startActivityForResult(intent, REQUEST_CODE_LIKE_COMMENT);
    }

    private void preloadAdvert(String slotKey) {
        HWBusinessSDK.preloadAdvert(slotKey);
    }

    /**
     * refresh replaces the adapter data outright; otherwise only a non-empty page is appended.
     * Worked example: an appended page of 5 is below PAGE_SIZE 8, so loadMoreEnd stops further
     * requests. A page of 8 calls loadMoreComplete so the next scroll can ask again. A null or
     * empty page counts as length 0 and also ends loading.
     */
    private void updateList(boolean refresh, List beans) {
        int len = beans == null ? 0 : beans.size();

        if (refresh) {
            likeAdapter.setNewData(beans);
        } else if (len > 0) {
            likeAdapter.addData(beans);
        }

        if (len < PAGE_SIZE) {
            likeAdapter.loadMoreEnd(refresh);
        } else {
            likeAdapter.loadMoreComplete();
        }
    }

    private void registerHomeKeyReceiver() {
        // Without an activity nothing is registered, and homeKeyReceiver stays null;
        // unregisterHomeKeyReceiver relies on that.
        if (activity == null) {
            return;
        }

        if (homeKeyReceiver == null) {
            homeKeyReceiver = new HomeKeyReceiver();
        }

        // Close-system-dialogs broadcasts carry a reason extra, which HomeKeyReceiver inspects.
        // Registration happens in onCreate and is undone in onDestroy.
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        activity.registerReceiver(homeKeyReceiver, homeFilter);
    }

    private void setupRecyclerView() {
        // Staggered grid layout.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // GAP_HANDLING_NONE tells the layout manager not to move items between the two columns to
        // close gaps, so cards of uneven height stay where they were placed.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);

        recyclerView.setLayoutManager(layoutManager);

        // Add item decoration to initialize paddings.
        SpaceItemDecoration itemDecoration = new SpaceItemDecoration(dpToPx(DEFAULT_PADDING / 2));
        recyclerView.addItemDecoration(itemDecoration);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The rebind after a removal is deferred until the first column's first visible
                // position is 0, which is the header at the top of the list. The flag is cleared
                // before notifying, so it happens once per removal.
                if (needRefresh) {
                    StaggeredGridLayoutManager mManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                    int[] first = mManager.findFirstVisibleItemPositions(null);
                    if (first != null && first[0] == 0) {
                        if (likeAdapter != null) {
                            needRefresh = false;
                            likeAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    private void setupAdapter() {
        likeAdapter = new HomeLikePicsAdapter(activity);
        // Passes the same width that bindViews computed, so card heights are derived from the real
        // column width instead of the adapter's default of 200.
        likeAdapter.setItemWidth(calcItemWidth());
        // Load-more requests from the adapter go to loadMoreFeeds, which appends the next page.
        likeAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMoreFeeds();
            }
        });
        likeAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        likeAdapter.setLoadMoreView(new HomeLoadMoreView());

        recyclerView.setAdapter(likeAdapter);

        // A click opens the comment screen for the bean at that index in likedList and stores the
        // index so onActivityResult can remove the same entry.
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                selectedPosition = position;
                openComment(likedList.get(position));
                FirebaseEventLogger.logEvent(BaseApplication.getApplication(),
                        "landingpage_likefeed_click",
                        null);
            }
        });
    }

    /**
     * Shows the progress bar, hides the retry panel and requests page 1 again. A failure, an
     * unsuccessful response or an empty list brings the panel back.
     */
    private void retryLoad() {
        loadingView.setVisibility(View.VISIBLE);
        noInternetLayout.setVisibility(View.GONE);
        FlippedDataHelper.getInstance().getOtherPictureList(DeviceIdUtils.getDeviceIdCached(),
                1, new FlippedDataHelper.PhotoListCallback() {
                            @Override
                            public void onFailure(IOException e) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingView.setVisibility(View.GONE);
                                        noInternetLayout
                                                .setVisibility(View.VISIBLE);
                                    }
                                });
                            }

                            @Override
                            public void onSuccess(final ArrayList<FlippedGetPhotoBean> photos, boolean isSuccess) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingView.setVisibility(View.GONE);

                                        if (isSuccess) {
                                            ArrayList<FlippedGetPhotoBean> tempPhotos;
                                            // The network result is used only while SettingsStore
                                            // allows it, and the flag is then cleared. Every later
                                            // call reads FlippedDataHelper's cache instead.
                                            // onFeedEvent makes the same choice.
                                            if (SettingsStore.canUseCacheLikes(activity)) {
                                                tempPhotos = photos;
                                                SettingsStore.setCanUseCacheLikes(activity, false);
                                            } else {
                                                tempPhotos = FlippedDataHelper.getInstance()
                                                        .getPictureFromCache();
                                            }
                                            // Appended before the adapter so that click positions
                                            // and likedList indices keep matching.
                                            likedList.addAll(tempPhotos);

                                            final ArrayList<FlippedGetPhotoBean> listCopy = tempPhotos;

                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // A non-empty list is appended to the adapter (not a
                                                    // refresh) and the panel hidden. An empty one leaves
                                                    // the panel showing.
                                                    if (listCopy.size() > 0) {
                                                        updateList(false, listCopy);
                                                        noInternetLayout.setVisibility(View.GONE);
                                                    } else {
                                                        loadingView.setVisibility(View.GONE);
                                                        noInternetLayout
                                                                .setVisibility(View.VISIBLE);
                                                    }
                                                }
                                            });
                                        } else {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    loadingView.setVisibility(View.GONE);
                                                    noInternetLayout.setVisibility(View.VISIBLE);
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        }
        );
    }

    /**
     * Inflated against the RecyclerView's parent for its layout params without attaching, then
     * added as the adapter's header. Adapter positions therefore include this header.
     */
    private void addEmptyHeader() {
        View empty = getLayoutInflater().inflate(R.layout
                .home_head_empty_board, (ViewGroup)
                recyclerView.getParent(), false);
        likeAdapter.addHeaderView(empty);
    }

    private void unregisterHomeKeyReceiver() {
        // homeKeyReceiver is created only in registerHomeKeyReceiver, so a null receiver means
        // registration never ran.
        if (homeKeyReceiver != null && activity != null) {
            activity.unregisterReceiver(homeKeyReceiver);
        }
    }

    private void onSelfieClick() {
        // The camera path needs only read access. After a denial the dialog result comes back as
        // PERMISSION_REQUEST_STORAGE, and onRequestPermissionsResult opens the camera directly if
        // access is granted.
        int hasPermission = PermissionUtils.checkPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            permissionPending = true;
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_STORAGE);
        } else if (SdCardUtils.ensureSdCardWritable(getActivity())) {
            FirebaseEventLogger.logEvent(BaseApplication.getApplication(),"homepage_selfie",null);
            openCamera();
        }
    }

    private void checkAlbumPermission() {
        boolean haveReadExternalStorage = PackageManager.PERMISSION_GRANTED ==
                PermissionUtils.checkPermission(activity, Manifest
                        .permission.READ_EXTERNAL_STORAGE);
        boolean haveWriteExternalStorage = PackageManager.PERMISSION_GRANTED ==
                PermissionUtils.checkPermission(activity, Manifest
                        .permission
                        .WRITE_EXTERNAL_STORAGE);
        // The album needs both read and write access, and if either is missing both are requested.
        // The result handler looks only at grantResults[0], the read permission.
        if (!haveReadExternalStorage || !haveWriteExternalStorage) {
            Debug.e(TAG, "!haveReadExternalStorage && !haveWriteExternalStorage");
            permissionPending = true;
            requestPermissions(new String[]{Manifest
                    .permission.READ_EXTERNAL_STORAGE, Manifest.permission
                    .WRITE_EXTERNAL_STORAGE,}, PERMISSION_REQUEST_ALBUM);
        } else
            if (SdCardUtils.ensureSdCardWritable(getActivity())) {
            openAlbum();
        }
    }

    private void openAlbum() {
        // Logs the event, warms the save ad slot, starts the album in its default mode, then
        // notifies ActivityUtils.
        FirebaseEventLogger.logEvent(BaseApplication.getApplication(),
                "landingpage_beautify", null);
        preloadAdvert(getString(R.string.ad_slot_save));
        Intent albumIntent = new Intent(getActivity(), AlbumActivity.class);
        albumIntent.putExtra("extra_from", AlbumActivity.TYPE_DEFAULT);
        startActivity(albumIntent);
        ActivityUtils.onAlbumOpened(activity);
    }

    private void openMyLike() {
        FirebaseEventLogger.logEvent(BaseApplication.getApplication(),
                "landingpage_me", null);
        Intent intent = new Intent(getActivity(), LikeAlbumActivity.class);
        startActivity(intent);
    }

    private void openCamera() {
        FirebaseEventLogger.logEvent(BaseApplication.getApplication(),
                "landingpage_selfie", null);
        // Mirrors openAlbum: logs the event, preloads the save ad slot, starts the camera screen,
        // then notifies ActivityUtils.
        preloadAdvert(getString(R.string.ad_slot_save));
        Intent intent = new Intent(getActivity(), FilterCameraActivity.class);
        startActivity(intent);
        ActivityUtils.onCameraOpened(activity);
    }

    private void loadMoreFeeds() {
        FirebaseEventLogger.logEvent(BaseApplication.getApplication(),
                "landingpage_likestory_pull", null);
        // Passes the literal page argument 1 and the cached device id on every call. The callbacks
        // arrive off the UI thread, so each one posts back through the activity.
        FlippedDataHelper.getInstance().getOtherPictureList(DeviceIdUtils.getDeviceIdCached(),
                1, new FlippedDataHelper.PhotoListCallback() {
                            @Override
                            public void onFailure(IOException e) {
                                activity.runOnUiThread
                                        (new Runnable() {
                                            @Override
                                            public void run() {
                                                // Clears the loading footer. If the device is also
                                                // offline, load-more is switched off and
                                                // LoadMoreEnabler is scheduled 1 s later to turn it
                                                // back on once the network returns.
                                                likeAdapter.loadMoreComplete();
                                                if (!NetworkUtils.checkNetworkAvailable(activity)) {
                                                    likeAdapter.setEnableLoadMore(false);

                                                    // Re-enable load more once the network is back.
                                                    if (retryHandler != null && retryRunnable != null) {
                                                        retryHandler.postDelayed(retryRunnable, 1000);
                                                    }
                                                }
                                            }
                                        });
                            }

                            @Override
                            public void onSuccess(final ArrayList<FlippedGetPhotoBean> photos, boolean isSuccess) {
                                // Only a successful, non-empty page reaches the UI; every other
                                // response leaves the adapter untouched.
                                if (isSuccess && photos != null && photos.size() > 0) {
                                    // Added on the UI thread just before the adapter, so likedList
                                    // stays in step with it.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            likedList.addAll(photos);
                                            updateList(false, photos);
                                        }
                                    });
                                }
                            }
                        }
        );
    }

    private int calcItemWidth() {
        // Two columns minus 40 dp of padding. Example: a 1080 px screen at density 3 gives (1080 -
        // 120) / 2 = 480 px per card.
        return (DisplayUtils.getScreenWidth() - dpToPx(DEFAULT_PADDING * 5 / 2)) / 2;
    }

    protected int dpToPx(float dp) {
        float densityDpi = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 5 dp at density 1.5 gives
        // 7.5 + 0.5 = 8.
        return (int) (dp * densityDpi + 0.5f);
    }

    /**
     * Delivered on the main thread by EventBus. It is skipped when the activity is missing or
     * finishing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFeedEvent(HomeFeedEvent feedEvent) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (!feedEvent.success) {
            // isAdded guards the view updates on failure, so nothing is touched when the fragment
            // is not attached.
            if (isAdded()) {
                loadingView.setVisibility(View.GONE);
                noInternetLayout.setVisibility(View.VISIBLE);
            }
        } else {
            ArrayList<FlippedGetPhotoBean> photos;
            if (SettingsStore.canUseCacheLikes(activity)) {
                photos = feedEvent.beans;
                SettingsStore.setCanUseCacheLikes(activity, false);
            } else {
                photos = FlippedDataHelper.getInstance().getPictureFromCache();
            }
            // The chosen list is appended to likedList and to the adapter rather than replacing
            // them, so each event adds to what is already shown.
            feedList = photos;
            if (feedList.size() > 0) {
                loadingView.setVisibility(View.GONE);
                likedList.addAll(feedList);
                updateList(false, feedList);
            } else {
                if (isAdded()) {
                    loadingView.setVisibility(View.GONE);
                    noInternetLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 2 from the comment screen removes the clicked item. The adapter and
        // likedList drop the same index, and needRefresh schedules a rebind for when the list is
        // scrolled back to the top.
        if (2 == resultCode && REQUEST_CODE_LIKE_COMMENT == requestCode) {
            likeAdapter.removeItemAt(selectedPosition);
            needRefresh = true;
            likedList.remove(selectedPosition);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Kept for the network callbacks and the retry runnable, which all hop back to the UI
        // thread through it.
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Taps that ClickUtil judges too fast are dropped before dispatch.
        if (ClickUtil.isFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_home_beautify:
                // Both ad slots are preloaded before the permission check, so they load even if
                // permission is then refused.
                preloadAdvert(getString(R.string.ad_slot_bucket));
                preloadAdvert(getString(R.string.ad_slot_album));
                checkAlbumPermission();
                break;
            case R.id.iv_home_my_like:
                openMyLike();
                break;
            case R.id.iv_home_go_camera:
                onSelfieClick();
                break;
            case R.id.btn_like_home_again:
                retryLoad();
                break;
            case R.id.iv_home_setting:
                startActivity(new Intent(activity, SettingActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e(TAG, "onCreate: homefragment");
        // Registration lasts from onCreate to onDestroy, so onFeedEvent can also be called while
        // no view exists.
        EventBus.getDefault().register(this);
        // Relies on onAttach, which runs before onCreate, having already set activity.
        registerHomeKeyReceiver();

        // Created on the main thread here, so the delayed LoadMoreEnabler posts run on that
        // looper.
        retryHandler = new Handler();
        retryRunnable = new LoadMoreEnabler();
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterHomeKeyReceiver();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (retryHandler != null && retryRunnable != null) {
            // Cancels any pending LoadMoreEnabler, which stops the retry loop. Only another failed
            // load while offline starts it again.
            retryHandler.removeCallbacks(retryRunnable);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Cleared for every request code, including codes this fragment did not issue.
        permissionPending = false;

        switch (requestCode) {
            case PERMISSION_REQUEST_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    AppUtils.showStoragePermissionDialog(activity);
                }
                // return and the break below have the same effect here: nothing follows the
                // switch.
                return;
            }
            case PERMISSION_REQUEST_ALBUM: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openAlbum();
                } else {
                    AppUtils.showStoragePermissionDialog(activity);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        FlurryAgent.logEvent(getString(R.string.flurry_home_page));
        // The stored flag sets the badge at once. The comment request below hides it on failure,
        // or shows it and stores the flag when comments exist. A successful empty response leaves
        // the badge as the flag set it.
        if (SettingsStore.hasReceivedComment(activity)) {
            newMsgIcon.setVisibility(View.VISIBLE);
        } else {
            newMsgIcon.setVisibility(View.GONE);
        }

        final String deviceId = DeviceIdUtils.getDeviceIdCached();
        FlippedDataHelper.getInstance().getCommentList(deviceId,
                new FlippedDataHelper.CommentListCallback() {
                    @Override
                    public void onFailure(IOException e) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                newMsgIcon.setVisibility(View.GONE);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(final ArrayList<CommentedBean> commentedBeans, boolean isSuccess) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (commentedBeans != null && commentedBeans.size() > 0) {
                                    newMsgIcon.setVisibility(View.VISIBLE);
                                    SettingsStore.setHasReceivedComment(activity, true);
                                }
                            }
                        });
                    }
                }
        );
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // bindViews needs the inflated root, so it runs here instead of in onCreateView.
        bindViews(view);

        // The same two ad slots are preloaded again before the album path when the beautify button
        // is tapped.
        preloadAdvert(getString(R.string.ad_slot_bucket));
        preloadAdvert(getString(R.string.ad_slot_album));
    }

    /**
     * HomeKey关闭感应器
     */
    private class HomeKeyReceiver extends BroadcastReceiver {
        /**
         * Extra key and value compared against the close-system-dialogs broadcast.
         */
        final String homeKeyValue = "homekey";
        final String reasonKey = "reason";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only a close-system-dialogs broadcast whose reason equals "homekey" sets the flag. A
            // missing or different reason is ignored.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonKey);
                if (reason != null) {
                    if (reason.equals(homeKeyValue)) {
                        homeKeyPressed = true;
                    }
                }
            }
        }
    }

    /**
     * Gives each item left and bottom spacing only. With 8 dp passed in, every card is 8 dp from
     * its left neighbour or edge and from the card below.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpaceItemDecoration(int space) {
            this.spacing = space;
        }

        @Override
        public void getItemOffsets(Rect outRect,
                                   View view,
                                   RecyclerView parent,
                                   RecyclerView.State state)
        {
            outRect.left = spacing;
            outRect.bottom = spacing;
        }
    }

    /**
     * Checks once per second: when the network type equals 1 and the adapter exists, load-more is
     * enabled again; otherwise it reposts itself with a 1000 ms delay. onPause removes any pending
     * post, and without an activity the loop stops.
     */
    private class LoadMoreEnabler implements Runnable {
        @Override
        public void run() {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (1
                                == NetworkInfoUtils.getNetworkType(BeautyPlusMeApplication
                                .getAppInstance())
                                && likeAdapter != null) {
                            likeAdapter.setEnableLoadMore(true);
                        } else {
                            if (retryHandler != null && retryRunnable != null) {
                                retryHandler.postDelayed(retryRunnable, 1000);
                            }
                        }
                    }
                });
            }
        }
    }
}
