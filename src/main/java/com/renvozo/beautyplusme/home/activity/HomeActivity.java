/*
 * Runs the app's home screen. onCreate first works out the launch state, then binds the three
 * onboarding overlays and puts the home fragment into its container. It then starts a photo-list
 * preload, whose result reaches listeners through EventBus, and fetches remote config on a
 * background executor. A first launch (loading state 1 or 2) resets counters, asks for phone-state
 * permission and starts localization if coarse location is already granted; any other fresh launch
 * goes through the SIM-country check instead. The overlays' visibility is shared by onResume,
 * onClick and onBackPressed, and the app-index actions started in onStart are ended in onStop on
 * the same client.
 */
package com.renvozo.beautyplusme.home.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.commsource.utils.PreferencesStore;
import com.commsource.utils.ToastUtils;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.renvozo.beautyplusme.advertisiting.AdConfigLoader;
import com.renvozo.beautyplusme.advertisiting.AdPlatformConfig.AdConfigPrefs;
import com.renvozo.beautyplusme.app.ActivityStack;
import com.renvozo.beautyplusme.app.BeautyPlusMeApplication;
import com.renvozo.beautyplusme.common.utils.AppUtils;
import com.renvozo.beautyplusme.common.utils.CountryLocationUtils;
import com.renvozo.beautyplusme.common.utils.PermissionUtils;
import com.renvozo.beautyplusme.common.utils.StoragePaths;
import com.renvozo.beautyplusme.flipped.bean.FlippedGetPhotoBean;
import com.renvozo.beautyplusme.flipped.cache.FlippedDataHelper;
import com.renvozo.beautyplusme.home.event.HomeFeedEvent;
import com.renvozo.beautyplusme.home.fcm.GCMActivity;
import com.renvozo.beautyplusme.home.fragment.HomeFragment;
import com.renvozo.beautyplusme.settings.CameraConfig;
import com.renvozo.beautyplusme.settings.SettingsStore;
import com.renvozo.beautyplusme.settings.ShareSettings;
import com.renvozo.beautyplusme.stats.FirebaseAnalyticsAgent;
import com.renvozo.beautyplusme.stats.FirebaseEventLogger;
import com.renvozo.beautyplusme.share.DeviceIdUtils;
import com.renvozo.beautyplusme.util.math.BackgroundExecutor;
import com.renvozo.countrylocation.FallbackLocalizer;
import com.renvozo.countrylocation.LocationBean;
import com.renvozo.countrylocation.LocationListener;
import com.renvozo.countrylocation.Localizer;
import com.renvozo.countrylocation.Localizer.Type;
import com.renvozo.countrylocation.LocalizerConfig;
import com.renvozo.countrylocation.util.DeviceInfo;
import com.renvozo.hwbusinesskit.core.HWBusinessSDK;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.io.FileUtil;
import com.renvozo.plusme.R;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements View.OnClickListener so the three onboarding overlays can register this activity as
 * their click handler in bindOnboardingViews.
 */
public class HomeActivity extends GCMActivity implements View.OnClickListener  {

    /**
     * Key under which onSaveInstanceState stores mLoadingState; handleLaunchState reads it back,
     * defaulting to 0, when the activity is recreated.
     */
    public static final String LOADING_STATE_KEY = "EXTRA_LOADING_STATE";

    /**
     * When either request code comes back to onActivityResult, the loading state resets to 0 and
     * the home fragment is added again.
     */
    public static final int REQUEST_CODE_PRIMARY = 4097;
    public static final int REQUEST_CODE_SECONDARY = 4098;


    public static final String SCHEME_EXTRA = "EXTRA_SCHEME";

    /**
     * Each entry of ACTION_NAMES, with spaces removed, is appended to both prefixes to build one
     * view action in onStart and onStop.
     */
    static final String DEEP_LINK_PREFIX = "android-app://com.example.photoapp/http/photoapp.example/";
    static final String WEB_LINK_PREFIX = "http://photoapp.example/";
    static final String[] ACTION_NAMES = new String[]{"Camera", "Selfie", "Foto", "Photo", "Editor", "Beautify"};


    /**
     * Request code that onRequestPermissionsResult matches to handle the phone-state permission
     * answer.
     */
    private static final int PERMISSION_REQUEST_PHONE_STATE = 1;
    private static final int UNUSED_REQUEST_FLAG = 2;

    /**
     * onResume only checks whether the banner data file exists, and logs the cache directory when
     * it is missing.
     */
    private static final String BANNER_DIR = StoragePaths.ROOT_DIR + "/.BPMHomeTopBanner";
    private static final String BANNER_DATA_FILE = BANNER_DIR + "/BPMBanner_Data.txt";


    private GoogleApiClient mApiClient;

    /**
     * Assigned in handleLaunchState; showHomeFragment and the remote-config success listener use
     * it, so handleLaunchState must run before either.
     */
    private FragmentManager mFragmentManager;



    private Handler mHandler = new Handler();
    private boolean mFromSplash = false;
    /**
     * Set by the first back press and cleared by a runnable posted 2000 ms later; a second press
     * inside that window closes every activity on the stack.
     */
    private boolean mExitPending = false;
    /**
     * Read from SettingsStore on a fresh start, restored from the saved bundle on recreation, and
     * set to 0 after a matching activity result; values 1 and 2 select the first-launch work in
     * handleLaunchState.
     */
    private int mLoadingState = 0;

    private String mFragmentTag = HomeFragment.TAG;
    /**
     * Set in showHomeFragment when the launch intent carries the splash flag, and cleared again in
     * onResume.
     */
    private boolean mReloadPending = false;
    private boolean mPendingFlag = false;
    private RelativeLayout mCameraOnboarding;
    private RelativeLayout mBeautyOnboarding;
    private RelativeLayout mLikeOnboarding;
    private PreferencesStore mAppUtils;

    /**
     * Must run after setContentView and before showHomeFragment, because it assigns
     * mFragmentManager. The splash flag comes from the "from" boolean extra, which defaults to
     * false.
     */
    private void handleLaunchState(Bundle savedInstanceState) {
        mFromSplash = getIntent().getBooleanExtra("from", false);

        mFragmentManager = getSupportFragmentManager();
        mFragmentTag = HomeFragment.TAG;
        // Only a fresh start (no saved bundle) reads the stored loading state and resets the
        // filter and ad settings; a recreation skips all of it.
        if (savedInstanceState == null) {
            mLoadingState = SettingsStore.getLoadingState(this);
            // For example, a stored state of 1 records the first-run time, and a state of 2 sets
            // the like-cache and comment flags and clears the flipped-photo cache. Both states
            // then reset the share count and request phone permission.
            if (mLoadingState == 1 || mLoadingState == 2) {
                if (mLoadingState == 1) {
                    // trackRevenueEvent later measures minutes elapsed from this timestamp.
                    SettingsStore.setFirstRunTime(this, new Date().getTime());
                }
                if (mLoadingState == 2) {
                    SettingsStore.setCanUseCacheLikes(HomeActivity.this,true);
                    SettingsStore.setHasReceivedComment(this, true);
                    FlippedDataHelper.getInstance().clearCache();
                }
                ShareSettings.setSaveAndShareCount(this, 0);
                requestPhonePermission();

                // Location is resolved here only when coarse location is already granted. Otherwise
                // no localization runs on this launch.
                if(PermissionUtils.checkPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)==PackageManager.PERMISSION_GRANTED){
                    startLocalization();
                }
            } else {
                // Loading states other than 1 and 2 do not request permissions; they only decide
                // whether to relocalize based on the SIM country.
                checkCountryChange();
            }
            //清空存储的滤镜配置信息
            CameraConfig.setFilterBlur(this, false);
            CameraConfig.setFilterDark(this, false);
            CameraConfig.setAutoShowFilters(this, true);
            HWBusinessSDK.clearIntervalTime(getString(R.string.ad_slot_selfiesave));
            SettingsStore.setSelfieAdFlag(this, 1);
        } else {
            // On recreation only the loading state is restored, so the first-run, filter and
            // ad-flag resets do not repeat.
            mLoadingState = savedInstanceState.getInt(LOADING_STATE_KEY, 0);
        }
        // Runs on every create, whether fresh or restored.
        AdConfigPrefs.resetSaveTimes(this);
    }

    /**
     * Clears the preload-status flag, then requests page 1 of the photo list for the cached device
     * id. A failure sets the flag back to true and posts HomeFeedEvent(false, null). A response
     * posts HomeFeedEvent(true, list) when isSuccess is true, and HomeFeedEvent(true, null)
     * otherwise.
     */
    private void loadFlippedPhotos() {
        SettingsStore.setHomeLikePreloadStatus(this, false);
        FlippedDataHelper.getInstance().getOtherPictureList(DeviceIdUtils.getDeviceIdCached(), 1, new FlippedDataHelper.PhotoListCallback() {
            @Override
            public void onFailure(IOException e) {
                SettingsStore.setHomeLikePreloadStatus(HomeActivity.this, true);
                org.greenrobot.eventbus.EventBus.getDefault().post(new HomeFeedEvent(false, null));
            }

            @Override
            public void onSuccess(ArrayList<FlippedGetPhotoBean> photoList, boolean isSuccess) {
                if (isSuccess) {
                    org.greenrobot.eventbus.EventBus.getDefault().post(new HomeFeedEvent(true, photoList));
                } else {
                    org.greenrobot.eventbus.EventBus.getDefault().post(new HomeFeedEvent(true, null));
                }
            }
        });
    }

    /**
     * Must run after setContentView, because findViewById needs the inflated layout.
     * updateOnboardingVisibility and onClick use these fields without null checks.
     */
    private void bindOnboardingViews() {
        mCameraOnboarding = (RelativeLayout) findViewById(R.id.rl_home_onbording_camera);
        mBeautyOnboarding = (RelativeLayout) findViewById(R.id.rl_home_onbording_beauty);
        mLikeOnboarding = (RelativeLayout) findViewById(R.id.rl_home_onbording_like);

        mCameraOnboarding.setOnClickListener(this);
        mBeautyOnboarding.setOnClickListener(this);
        mLikeOnboarding.setOnClickListener(this);
    }

    /**
     * Runs on the background executor through checkPlayServices. It enables developer mode when
     * the feature flag is on and registers the XML defaults before anything is read, so the logged
     * values are defaults until a fetch has been activated.
     */
    private void fetchRemoteConfig() {
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        boolean isDebug = AppUtils.isFeatureEnabled();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(isDebug)
                .build();
        remoteConfig.setConfigSettings(configSettings);
        remoteConfig.setDefaults(R.xml.firebase_config_defaults);
        Log.v("HomeConfig", "updateFirebaseRemoteConfig = " +
                remoteConfig.getBoolean("mobvista_app_wall_switch") + ","
                + remoteConfig.getLong("firebase_analytics_sampling") + ","
                + remoteConfig.getLong("segment_analytics_sampling"));
        // cacheExpiration is the number of seconds to use cached data from the server.
        long cacheExpiration = isDebug ? 0 : 3600;
        remoteConfig.fetch(cacheExpiration)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // After config data is successfully fetched, it must be activated before newly fetched values are returned.
                        remoteConfig.activateFetched();
                        HomeFragment homeFragment = (HomeFragment) mFragmentManager.findFragmentByTag(HomeFragment.TAG);
                        Log.e("HomeConfig", "onSuccess: " + remoteConfig.getString("ad_appwall_home"));
                        Log.v("HomeConfig", "onSuccess = " + remoteConfig.getBoolean("mobvista_app_wall_switch") + ","
                                + remoteConfig.getLong("firebase_analytics_sampling") + ","
                                + remoteConfig.getLong("segment_analytics_sampling") + ","
                                + remoteConfig.getBoolean("roi_firebase_statistics_switch") + ","  //ROI Firebase统计开关
                                + remoteConfig.getBoolean("roi_segment_statistics_switch")); //ROI Segement统计开关
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        e.printStackTrace();
                        Log.v("HomeConfig", "onFailure = " + remoteConfig.getBoolean("mobvista_app_wall_switch") + ","
                                + remoteConfig.getLong("firebase_analytics_sampling") + ","
                                + remoteConfig.getLong("segment_analytics_sampling"));
                    }
                });

        // Called right after the fetch is started, not after it completes, so the loader sees
        // whichever values are active at that moment: the defaults or an earlier activated fetch.
        AdConfigLoader.loadConfig(this, remoteConfig);
    }

    /**
     * Works only until the achieved flag is set. Elapsed minutes = (now - first run time) / 60000.
     * For example, 13 hours after the first run gives 780 minutes; that lies strictly between 720
     * and 1440, so the flag is set and later calls do nothing. At exactly 720 minutes, or at 24
     * hours or later, nothing happens.
     */
    private void trackRevenueEvent() {
        if (!SettingsStore.hasTrack3LoyalAchieved(this)) {
            // minutes since the first run
            long hasUseTime = (new Date().getTime() - SettingsStore.getFirstRunTime(this)) / 1000 / 60;
            if(hasUseTime>12*60 && hasUseTime < 24*60){
                Map<String, Object> param = new HashMap<>();
                param.put("af_revenue", 1);
                param.put("af_content_type", "category_a");
                param.put("af_content_id", "1");
                param.put("af_currency", "USD");
                SettingsStore.setHasTrack3LoyalAchieved(this, true);
            }
        }
    }

    /**
     * Returns early once the activity is destroyed. Because replace swaps out whatever occupies
     * the container, a call from onActivityResult replaces the existing home fragment instead of
     * stacking a second one.
     */
    private void showHomeFragment() {
        if (isDestroyedState()) {
            return;
        }

        // 跳转到首页
        HomeFragment homeFragment = HomeFragment.newInstance();
        // commitNowAllowingStateLoss lets this run from onActivityResult, which can arrive before
        // state is restored. The fragment is added under mFragmentTag.
        // It adds the fragment at once, so it subscribes before loadFlippedPhotos posts its HomeFeedEvent.
        mFragmentManager.beginTransaction().replace(R.id.fragment_home, homeFragment, mFragmentTag).commitNowAllowingStateLoss();
        if (mFromSplash) {
            Log.d("reload", "from splash");
            mReloadPending = true;
        }

    }


    /**
     * Called from onResume. The first-use-like flag shows the camera overlay. Otherwise, if the
     * helper's loading flag is set, the like overlay is shown and the flag is cleared, so it
     * appears once each time the flag is set.
     */
    private void updateOnboardingVisibility() {
        if (FlippedDataHelper.getInstance().isFirstUseLike()) {
            //显示第一个view
            mCameraOnboarding.setVisibility(View.VISIBLE);
        } else if(FlippedDataHelper.getInstance().isLoading){
            //显示第三个view
            mLikeOnboarding.setVisibility(View.VISIBLE);
            FlippedDataHelper.getInstance().isLoading = false;
        }
    }

    /**
     * When the permission is already granted, the setting is recorded and no dialog appears;
     * otherwise the answer arrives in onRequestPermissionsResult under
     * PERMISSION_REQUEST_PHONE_STATE.
     */
    private void requestPhonePermission() {
        if(PermissionUtils.checkPermission(this, Manifest.permission.READ_PHONE_STATE)==PackageManager.PERMISSION_GRANTED){
            SettingsStore.setCanCollectDeviceId(this,true);
            return;
        }

        String[] permissons = {Manifest.permission.READ_PHONE_STATE};
        ActivityCompat.requestPermissions(this, permissons, PERMISSION_REQUEST_PHONE_STATE);

    }


    /**
     * The stored SIM flag and the current SIM country pick one of three cases. A null SIM with the
     * flag true localizes and clears the flag. A non-null SIM with the flag true localizes only
     * when it differs, ignoring case, from the saved country code. A false flag localizes and sets
     * the flag.
     */
    private void checkCountryChange() {
        String sim = DeviceInfo.getSimCountry(this);
        boolean isSimEmpty = SettingsStore.isSpKeySim(this);

        if (sim == null && isSimEmpty) {
            startLocalization();
            SettingsStore.setSpKeySim(this, false);
        } else {
            // Here sim is never null, because the case of a null SIM with the flag true is handled
            // by the first branch.
            if (isSimEmpty) {
                String lastCountryCode = CountryLocationUtils.getLocationOrDefault(this).getCountry_code();
                if (!sim.equalsIgnoreCase(lastCountryCode)) {
                    startLocalization();
                }
            } else {
                startLocalization();
                SettingsStore.setSpKeySim(this,true);
            }
        }
    }

    /**
     * Passes the sources in the order SIM, GPS, IP, TIMEZONE to FallbackLocalizer. The last two
     * config values differ between builds with the feature flag on and off. The listener holds
     * only a weak reference to this activity.
     */
    private void startLocalization() {
        Localizer.Type[] types = new Localizer.Type[]{
                Type.SIM, Type.GPS, Type.IP, Type.TIMEZONE
        };
        final boolean isDebug = AppUtils.isFeatureEnabled();
        FallbackLocalizer fallback = new FallbackLocalizer(this,
                new LocalizerConfig(getString(R.string.location_url),
                        SettingsStore.getGcmToken(this),
                        104,
                        null,
                        AppUtils.getMetaString(this, "ANA_CHANNEL"),
                        isDebug ? 10000 : 3000,
                        isDebug ? 1 : 0),
                types);
        fallback.setListener(new LocationCallback(this));
        fallback.start();
    }

    /**
     * Its only effect is to run fetchRemoteConfig on the shared background executor, which keeps
     * the remote-config setup off the main thread.
     */
    public void checkPlayServices() {
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                fetchRemoteConfig();

            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v("HomeResult", "requestCode:" + requestCode);
        // Results with other request codes are only logged.
        if (requestCode == REQUEST_CODE_PRIMARY || requestCode == REQUEST_CODE_SECONDARY) {
            mLoadingState = 0;
            mFragmentTag = HomeFragment.TAG;
            showHomeFragment();
        }
    }

    /**
     * Dismisses overlays before the exit logic runs: a visible camera overlay gives way to the
     * beauty overlay, and a visible beauty or like overlay is hidden. With no overlay visible, the
     * first press shows a toast and a second press within 2000 ms finishes all activities.
     */
    @Override
    public void onBackPressed() {
        if (mCameraOnboarding != null && mCameraOnboarding.getVisibility() == View.VISIBLE) {
            mCameraOnboarding.setVisibility(View.GONE);
            mBeautyOnboarding.setVisibility(View.VISIBLE);
        } else if (mBeautyOnboarding != null && mBeautyOnboarding.getVisibility() == View.VISIBLE) {
            mBeautyOnboarding.setVisibility(View.GONE);
        } else if (mLikeOnboarding != null && mLikeOnboarding.getVisibility() == View.VISIBLE) {
            mLikeOnboarding.setVisibility(View.GONE);
        } else {
            if (mExitPending) {
                ActivityStack.getInstance().finishAllActivities();
            } else {
                mExitPending = true;
                ToastUtils.showToast(getApplicationContext(), R.string.down_again_will_exit);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mExitPending = false;
                    }
                }, 2000);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Mirrors the back-press flow: tapping the camera overlay moves on to the beauty overlay,
        // and tapping the beauty or like overlay closes it.
        switch (v.getId()) {
            case R.id.rl_home_onbording_camera:
                mCameraOnboarding.setVisibility(View.GONE);
                mBeautyOnboarding.setVisibility(View.VISIBLE);
                break;
            case R.id.rl_home_onbording_beauty:
                mBeautyOnboarding.setVisibility(View.GONE);
                break;
            case R.id.rl_home_onbording_like:
                mLikeOnboarding.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Order matters here. The layout must exist before bindOnboardingViews, handleLaunchState must
     * set the fragment manager before showHomeFragment, and the fragment is committed before
     * loadFlippedPhotos posts its event. The API client is built before onStart connects it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FirebaseAnalyticsAgent.init(this);
        Log.v("HomeDebug", "isDebug = " + AppUtils.isFeatureEnabled());
        Log.v("HomeCache", "dir = " + getExternalCacheDir());

        setContentView(R.layout.activity_home);
        handleLaunchState(savedInstanceState);

        bindOnboardingViews();

        showHomeFragment();

        mApiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
        loadFlippedPhotos();
        HWBusinessSDK.loadRemoteData(this);
        checkPlayServices();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Replacing the intent lets later getIntent calls see the new extras. handleLaunchState runs
     * only in onCreate, so the splash flag is not reread here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    /**
     * An empty grantResults array, as happens when the request is cancelled, leaves the stored
     * device-id setting unchanged. A grant also calls DeviceIdUtils.getDeviceId(true) right away.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_PHONE_STATE:
                if (grantResults != null && grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        SettingsStore.setCanCollectDeviceId(this, true);
                        DeviceIdUtils.getDeviceId(true);
                    } else {
                        SettingsStore.setCanCollectDeviceId(this, false);
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Runs on each return to the foreground: it clears the reload flag, rechecks the revenue
     * window, logs the home page view and refreshes overlay visibility.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
        if (mReloadPending) {
            mReloadPending = false;
        }
        trackRevenueEvent();
        FirebaseEventLogger.logEvent(this,"ad_home_page_show",null);
        if (!FileUtil.isFileExist(BANNER_DATA_FILE)) {
            Log.v("HomeCache", "dir = " + getExternalCacheDir());
        }
        updateOnboardingVisibility();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The loading state is put into the bundle before super saves the rest of the state.
        outState.putInt(LOADING_STATE_KEY, mLoadingState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ToastUtils.reset();
        // Connects the client, then starts one view action per entry of ACTION_NAMES. Any
        // exception is caught and printed, so indexing problems do not stop the activity from
        // starting.
        try {
            mApiClient.connect();
            final String ACTION_TYPE = "http://schema.org/ViewAction";
            for (String action : ACTION_NAMES) {
                AppIndex.AppIndexApi.start(
                        mApiClient,
                        Action.newAction(
                                ACTION_TYPE, action,
                                Uri.parse(WEB_LINK_PREFIX + action.replace(" ", "")), Uri.parse(DEEP_LINK_PREFIX + action.replace(" ", ""))
                        ));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onStop() {
        // Ends the same actions that onStart began, before disconnecting the client; super.onStop
        // is called last, after this cleanup.
        try {
            final String ACTION_TYPE = "http://schema.org/ViewAction";
            for (String action : ACTION_NAMES) {
                AppIndex.AppIndexApi.end(mApiClient, Action.newAction(
                                ACTION_TYPE, action,
                                Uri.parse(WEB_LINK_PREFIX + action.replace(" ", "")), Uri.parse(DEEP_LINK_PREFIX + action.replace(" ", ""))
                        ));
            }
            mApiClient.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onStop();
    }


    /**
     * Static, and holds the activity only through a WeakReference, so a pending localization does
     * not keep a finished activity in memory.
     */
    private static final class LocationCallback implements LocationListener {

        private WeakReference<Activity> mActivityRef = null;

        LocationCallback(final Activity activity) {
            mActivityRef = new WeakReference<Activity>(activity);
        }

        /**
         * 定位失败
         */
        @Override
        public void onFailed() {
            Debug.log("HomeConfig", "LocalizerController onFailed = ");
            Activity activityRef = mActivityRef != null ? mActivityRef.get() : null;
            if (activityRef != null && !activityRef.isFinishing() &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activityRef.isDestroyed()) {
            }
        }

        /**
         * 定位结束
         */
        @Override
        public void onSuccessed(final Type type, final String country, final LocationBean res) {
            // Acts only while the activity is alive and not finishing. Before API 17, isDestroyed
            // does not exist, so the version check skips that test.
            Activity activityRef = mActivityRef != null ? mActivityRef.get() : null;
            if (activityRef != null && !activityRef.isFinishing() &&
                    (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activityRef.isDestroyed())) {

                if (res != null) {

                    // Saves the location and the source type that produced it. A null result skips
                    // both and the analytics event.
                    CountryLocationUtils.saveLocation(activityRef, res);
                    CountryLocationUtils.saveLocationType(activityRef, type);

                    // When the stored switch is on, the country code is logged under a key named
                    // after the source type, for example "gps" for a GPS fix, together with the
                    // "system" parameter.
                    if (AdConfigPrefs.getBoolean(BeautyPlusMeApplication.getAppInstance(), "location_info_statistics_switch")) {
                        Bundle eventParameters = new Bundle();
                        switch (type) {
                            case GPS: {
                                eventParameters.putString("gps", res.getCountry_code());
                                break;
                            }

                            case SIM: {
                                eventParameters.putString("sim", res.getCountry_code());
                                break;
                            }
                            case IP: {
                                eventParameters.putString("ip", res.getCountry_code());
                                break;
                            }
                            case TIMEZONE: {
                                eventParameters.putString("timezone", res.getCountry_code());
                                break;
                            }
                        }
                        eventParameters.putString("system","Android");
                        FirebaseEventLogger.logEvent(activityRef, "location_info", eventParameters);
                    }

                }
            }
        }

        /**
         * 超时
         */
        @Override
        public void onTimeOut() {
            // Only logs the timeout.
            Debug.log("HomeConfig", "LocalizerController onTimeOut = ");
            Activity activityRef = mActivityRef != null ? mActivityRef.get() : null;
            if (activityRef != null && !activityRef.isFinishing() &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activityRef.isDestroyed()) {
            }
        }

        @Override
        public void onLocationChanged(double latitude, double longitude) {

        }
    }
}
