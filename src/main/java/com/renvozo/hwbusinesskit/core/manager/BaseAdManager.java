/*
 * Base class for one ad platform's loader in one ad slot. It moves a private load state through
 * preload and show requests, hands the SDK work to the subclass's abstract load and show methods,
 * and receives the results through the protected onAd* hooks. Those hooks update the state, cancel
 * the pending timeout, cache the ad with an expiry time and forward each event to the
 * AdManagerListener on the main thread. init must run before any other call, because every entry
 * point reads the slot, platform and AdData it sets.
 */
package com.renvozo.hwbusinesskit.core.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.renvozo.hwbusinesskit.core.MTHWBusinessConfig;
import com.renvozo.hwbusinesskit.core.bean.AdData;
import com.renvozo.hwbusinesskit.core.bean.AdSlot;
import com.renvozo.hwbusinesskit.core.bean.ErrorCode;
import com.renvozo.hwbusinesskit.core.bean.Platform;
import com.renvozo.hwbusinesskit.core.config.StartUpAdvertConfig;
import com.renvozo.hwbusinesskit.core.utils.TestLog;
import com.renvozo.hwbusinesskit.core.widget.BaseAdView;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.net.NetworkInfoUtils;

import java.lang.ref.WeakReference;

/**
 * NativeAd and InterstitialAd are type variables, not classes, so each subclass binds them to its
 * SDK's ad types for the mNativeAd and mInterstitialAd fields.
 */
public abstract class BaseAdManager<NativeAd, InterstitialAd> {
    /**
     * 默认加载广告超时
     */
    private static final long LOAD_OVERTIME = 30 * 1000;
    /**
     * 预加载广告超时
     */
    private static final long PRELOAD_OVERTIME = 45 * 1000;

    /**
     * 默认广告缓存有效期 1 个小时
     */
    private static final long DEFAULT_AD_VALID_TIME = 60 * 60 * 1000;

    /**
     * 不过期
     */
    public static final long NO_EXPIRATION_TIME = 0;

    /**
     * 加载状态
     */
    private enum State {
        /**
         * A new request starts only from NONE. State goes back to NONE only when a cached ad is
         * found expired. Nothing in this class moves LOAD_FAILED or SHOW_FAILED back to NONE, so
         * once a manager reaches either of them, later show and preload calls stop at the state
         * check.
         */
        NONE, // 默认状态
        PRE_LOADING,  // 预加载中
        LOADING,  // 加载中
        LOAD_FAILED,  // 加载失败
        LOAD_SUCCESS, // 加载成功
        SHOW_FAILED; // 展示失败
    }


    /**
     * Held weakly so this manager does not keep a finished Activity alive; setCurrentActivity
     * fills it and destroyNativeAd clears it.
     */
    protected WeakReference<Activity> mCurrentActivity;


    protected String mAdSlotId;
    /**
     * Every read and write of the state is inside synchronized(this), so a load callback and a
     * timeout that race can only change it once.
     */
    private State mState = State.NONE;
    protected AdSlot mAdSlot;
    protected Platform mPlatform;
    protected String mPlatformName;
    protected String mMediationPlatform;
    private int mPlatformOrder;
    protected AdData mAdData;

    protected MTHWBusinessConfig mConfig;

    /**
     * 过期时间，单位 ms
     */
    protected long mExpirationTime = NO_EXPIRATION_TIME;
    /**
     * Set when a loaded ad is kept for later; cleared only when hasValidNativeAd or
     * hasValidInterstitialAd finds the cache stale.
     */
    private boolean mHasCacheAd = false;

    /**
     * Bound to the main looper, so the timeout runnables and the posted listener callbacks all run
     * on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private AdManagerListener mAdManagerListener;

    /**
     * 广告对象
     */
    protected NativeAd mNativeAd;
    /**
     * 插入式广告对象
     */
    protected InterstitialAd mInterstitialAd;

    protected AdData mPreviousAdData;

    protected AdData mNextAdData;


    /**
     * Read only by onRewardedVideoAdLoadSuccess; showRewardedVideoAd sets it back to true, so a
     * dontShow call lasts until the next show request.
     */
    private boolean mShowRvAdAfterLoaded = true;


    /**
     * Stored by showNativeAd only when a load has to start, so that onAdLoadSuccess can later find
     * the container to draw into.
     */
    protected WeakReference<BaseAdView> mAdView;


    /**
     * 初始化
     *
     * @param order 平台顺序
     */
    public void init(AdSlot adSlot, int order, MTHWBusinessConfig config) {
        mAdSlot = adSlot;
        mAdSlotId = mAdSlot.getAd_slot_id();
        mPlatformOrder = order;
        // The order value picks which of the slot's platforms this manager serves; mAdSlot must be
        // non-null here.
        mPlatform = mAdSlot.getPlatform(order);
        mPlatformName = mPlatform.getPlatform();
        mConfig = config;

        // This AdData is built once and is the object passed to every listener callback, so
        // listeners can tell slot, platform and order apart.
        mAdData = new AdData.Builder().setAdSlotId(mAdSlotId).setAdSlot(mAdSlot).setTag(mAdSlot.getTag()).setPlatform(mPlatformName).setPlatformOrder(mPlatformOrder).setAdType(mPlatform.getType()).setShowTimeSecond(mAdSlot.getShowTimeSecond()).build();
    }

    /** 检查加载超时 */
    private Runnable loadOvertimeRunnable;

    /**
     * Removing before posting keeps at most one load timer pending, and the Runnable object is
     * reused. If the ad is still loading 30 s later, onAdLoadFail reports an overtime error; if
     * the state has already left LOADING/PRE_LOADING, that call returns without effect.
     */
    private void checkLoadOvertime() {
        mHandler.removeCallbacks(loadOvertimeRunnable);
        if (loadOvertimeRunnable == null) {
            loadOvertimeRunnable = new Runnable() {
                @Override
                public void run() {
                    onAdLoadFail(ErrorCode.LOAD_FAILED_OVERTIME, "加载广告超时");
                }
            };
        }
        mHandler.postDelayed(loadOvertimeRunnable, LOAD_OVERTIME);
    }

    /** 检查预加载超时 */
    private Runnable preloadOvertimeRunnable;

    /**
     * Same pattern as the load timer, but with a 45 s limit and the preload overtime error code.
     */
    private void checkPreloadOvertime() {
        mHandler.removeCallbacks(preloadOvertimeRunnable);
        if (preloadOvertimeRunnable == null) {
            preloadOvertimeRunnable = new Runnable() {
                @Override
                public void run() {
                    onAdLoadFail(ErrorCode.PRELOAD_FAILED_OVERTIME, "预加载广告超时");
                }
            };
        }
        mHandler.postDelayed(preloadOvertimeRunnable, PRELOAD_OVERTIME);
    }

    /** 移除超时检测任务 */
    private void removeOvertimeRunnable() {
        // Called by the success and failure handlers after the state has changed, so a timer that
        // fires afterwards finds no loading state and does nothing.
        mHandler.removeCallbacks(loadOvertimeRunnable);
        mHandler.removeCallbacks(preloadOvertimeRunnable);
    }


    /**
     * 设置广告缓存过期时间
     */
    protected void setExpirationTime() {
        // For example, an ad loaded at time T ms is treated as expired after T + 3,600,000 ms.
        mExpirationTime = System.currentTimeMillis() + DEFAULT_AD_VALID_TIME;
    }


    /**
     * The test id is used only when debug is on, the formal id is not forced, and the platform has
     * a non-empty test id. Otherwise the id comes from the slot's style and mode. The result is
     * null when no platform is set.
     */
    protected String getAdvertId() {
        String advertId = null;
        if (mPlatform != null) {
            if (MTHWBusinessConfig.isUseFormalAdId() || !MTHWBusinessConfig.isDebug() || TextUtils.isEmpty(mPlatform.getTest_id())) {
                advertId = mPlatform.getAdIdByStyleAndMode(mAdSlot.getStyle(), mAdSlot.getMode());
            } else {
                advertId = mPlatform.getTest_id();
            }
        }
        TestLog.log("使用广告id：" + advertId);
        return advertId;
    }

    /**
     * A debug build with a non-empty test custom id uses that id; every other case, empty test id
     * included, falls back to the normal custom id.
     */
    protected String getCustomId() {
        String customId = null;
        if (mPlatform != null) {
            if (MTHWBusinessConfig.isDebug() && !TextUtils.isEmpty(mPlatform.getTest_custom_id())) {
                customId = mPlatform.getTest_custom_id();
            } else {
                customId = mPlatform.getCustom_id();
            }
        }
        return customId;
    }


    /** 加载插屏广告，子类需要重写 */
    protected abstract void doLoadInterstitialAdvert(Activity activity);

    /**
     * The subclass starts the SDK request here. It must end with a success hook or onAdLoadFail;
     * if neither is called, the state stays loading until the timeout fails it.
     */
    protected abstract void doLoadAdvert(Context context);


    /**
     * 销毁插屏广告
     */
    public abstract void destroyInterstitialAd();


    /**
     * 销毁原生广告
     */
    public void destroyNativeAd() {
        // Only the Activity reference is dropped; mNativeAd and the cache flag are left as they
        // are.
        if (mCurrentActivity != null) {
            mCurrentActivity.clear();
            mCurrentActivity = null;
        }
    }


    /**
     * 在主线程执行任务
     */
    public void doMainThreadTask(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        // On the main thread the task runs at once. From other threads it is posted, so it runs
        // later, in posting order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }

    protected void onAdStartRequest() {
        // The lambda reads mAdManagerListener when it runs, not when it is posted, so a listener
        // set or replaced in between is the one called.
        doMainThreadTask(() -> {
            if (mAdManagerListener != null) {
                mAdManagerListener.onAdStartRequest(mAdData);
            }
        });
    }

    private void callbackAdLoadSuccess() {
        doMainThreadTask(() -> {
            if (mAdManagerListener != null) {
                mAdManagerListener.onAdLoadSuccess(mAdData);
            }
        });
    }

    /**
     * A LOADING state means a show is waiting, either from a direct show call or from a preload
     * that a show call upgraded. PRE_LOADING means the ad is only cached. Any other state means
     * this is a late or duplicate callback, and it is dropped.
     */
    protected void onAdLoadSuccess(NativeAd nativeAd) {
        boolean doShow = false;
        synchronized (this) {
            if (mState != State.LOADING && mState != State.PRE_LOADING) {
                return;
            }
            if (mState == State.LOADING) {
                doShow = true;
            }
            mState = State.LOAD_SUCCESS;
        }
        removeOvertimeRunnable();
        TestLog.log("预加载成功：" + mAdSlotId + "；平台：" + mPlatformName);
        // The ad is cached even when it is about to be shown, so hasValidNativeAd stays true until
        // it expires.
        mNativeAd = nativeAd;
        setExpirationTime();
        mHasCacheAd = true;
        TestLog.log("缓存广告成功：" + mAdSlotId + "；广告对象：" + mPlatformName + "@" + (nativeAd == null ? "null" : Integer.toHexString(nativeAd.hashCode())));
        callbackAdLoadSuccess();
        if (doShow) {
            TestLog.log("加载成功：" + mAdSlotId + "；平台：" + mPlatformName);
            BaseAdView adView = null;
            if (mAdView != null) {
                adView = mAdView.get();
            }
            // The container is held weakly; if it was collected while the ad loaded, the show is
            // stopped rather than attempted.
            if (adView == null) {
                // 广告展示的时候 View 不存在的情况，停止展示
                onAdShowStop(ErrorCode.SHOW_FAILED_AD_VIEW_NULL, "广告控件已不存在");
                return;
            }
            final BaseAdView adViewF = adView;

            int timeout = mAdSlot.getWaitTimeSecond();
            // Whole seconds since the load time recorded in StartUpAdvertConfig for this slot,
            // truncated by the int cast. For example, with a wait of 5 s and a load started 7.4 s
            // ago, 7 > 5, so the show is stopped. A wait of 0 or less turns the check off.
            int elapsedTime = (int) ((System.currentTimeMillis() - StartUpAdvertConfig.getAdDoLoadTime(mAdSlotId)) / 1000f);
            TestLog.log("线上设置等待时间(s)：" + timeout + " 本地拉取等待时间(s)：" + elapsedTime);
            // 广告展示的时候，当前时间大于最大拉取广告时间，停止展示
            if (timeout > 0 && elapsedTime > timeout) {
                onAdShowStop(1001, "广告拉取超过等待时间");
            } else {
                doMainThreadTask(() -> doShowAdvert(BaseApplication.getApplication(), adViewF, nativeAd));
            }
        }
    }


    /**
     * Rewarded-video variant of onAdLoadSuccess. There is no container to check, and a waiting
     * show goes ahead only if dontShowRewardedVideoAdAfterLoaded was not called since the last
     * showRewardedVideoAd.
     */
    protected void onRewardedVideoAdLoadSuccess(NativeAd nativeAd) {
        boolean doShow = false;
        synchronized (this) {
            if (mState != State.LOADING && mState != State.PRE_LOADING) {
                return;
            }
            if (mState == State.LOADING) {
                doShow = true;
            }
            mState = State.LOAD_SUCCESS;
        }
        removeOvertimeRunnable();
        TestLog.log("预加载成功：" + mAdSlotId + "；平台：" + mPlatformName);
        mNativeAd = nativeAd;
        setExpirationTime();
        mHasCacheAd = true;
        TestLog.log("缓存广告成功：" + mAdSlotId + "；广告对象：" + mPlatformName + "@" + (nativeAd == null ? "null" : Integer.toHexString(nativeAd.hashCode())));
        callbackAdLoadSuccess();
        if (doShow && mShowRvAdAfterLoaded) {
            int timeout = mAdSlot.getWaitTimeSecond();
            int elapsedTime = (int) ((System.currentTimeMillis() - StartUpAdvertConfig.getAdDoLoadTime(mAdSlotId)) / 1000f);
            TestLog.log("线上设置等待时间(s)：" + timeout + " 本地拉取等待时间(s)：" + elapsedTime);
            // 广告展示的时候，当前时间大于最大拉取广告时间，停止展示
            if (timeout > 0 && elapsedTime > timeout) {
                onAdShowStop(1001, "广告拉取超过等待时间");
            } else {
                doMainThreadTask(() -> doShowAdvert(BaseApplication.getApplication(), null, nativeAd));
            }
        }
    }


    /**
     * Unlike the native path, an interstitial loaded for an immediate show is not cached and gets
     * no expiry. Only the preload branch sets mHasCacheAd.
     */
    protected void onInterstitialAdLoadSuccess() {
        boolean doShow = false;
        synchronized (this) {
            if (mState != State.LOADING && mState != State.PRE_LOADING) {
                return;
            }
            if (mState == State.LOADING) {
                doShow = true;
            }
            mState = State.LOAD_SUCCESS;
        }
        removeOvertimeRunnable();

        if (doShow) {
            TestLog.log("加载插屏广告成功：" + mAdSlotId + "；平台：" + mPlatformName);
            callbackAdLoadSuccess();
            doMainThreadTask(this::doShowInterstitialAdvert);
            // Success is reported right after the show is handed to the main thread, without
            // waiting for the SDK; the state is LOAD_SUCCESS here, so the check in onAdShowSuccess
            // passes.
            onAdShowSuccess(mInterstitialAd, null);
        } else {
            TestLog.log("预加载插屏广告成功：" + mAdSlotId + "；平台：" + mPlatformName);
            setExpirationTime();
            mHasCacheAd = true;
            TestLog.log("缓存插屏广告成功：" + mAdSlotId + "；广告对象：" + mPlatformName + "@" + (mInterstitialAd == null ? "null" : Integer.toHexString(mInterstitialAd.hashCode())));
            callbackAdLoadSuccess();
        }
    }

    /**
     * Failures outside a loading state, such as a timeout after a success, are dropped. Each
     * accepted failure leaves the state at LOAD_FAILED.
     */
    protected void onAdLoadFail(int errorCode, String errorMsg) {
        boolean doShow = false;
        synchronized (this) {
            if (mState != State.LOADING && mState != State.PRE_LOADING) {
                return;
            }
            // Despite its name, the flag here is true when the failed request was a preload, and
            // it selects onAdPreloadFailed; a failed show request goes to onAdLoadFailed.
            if (mState == State.PRE_LOADING) {
                doShow = true;
            }
            mState = State.LOAD_FAILED;
        }
        removeOvertimeRunnable();
        if (doShow) {
            TestLog.log("预加载失败：" + mAdSlotId + "；平台：" + mPlatformName + "；错误信息：" + errorMsg);
            doMainThreadTask(() -> {
                if (mAdManagerListener != null) {
                    mAdManagerListener.onAdPreloadFailed(mAdData, errorCode, errorMsg);
                }
            });
        } else {
            TestLog.log("下载失败：" + mAdSlotId + "；平台：" + mPlatformName + "；错误信息：" + errorMsg);
            doMainThreadTask(() -> {
                if (mAdManagerListener != null) {
                    mAdManagerListener.onAdLoadFailed(mAdData, errorCode, errorMsg);
                }
            });
        }
    }


    protected void onAdShowFailed(int errorCode, String errorMsg) {
        // The state is left alone while a load is running. From NONE, for example after a network
        // error in a show call, it becomes SHOW_FAILED, which blocks later requests.
        synchronized (this) {
            if (mState != State.LOADING && mState != State.PRE_LOADING) {
                mState = State.SHOW_FAILED;
            }
        }
        TestLog.log("广告展示失败，" + errorMsg);
        doMainThreadTask(() -> {
            if (mAdManagerListener != null) {
                mAdManagerListener.onAdShowFailed(mAdData, errorCode);
            }
        });
    }

    /**
     * Reports a cancelled show without touching the state, so an ad cached by the success handler
     * stays cached.
     */
    protected void onAdShowStop(int errorCode, String errorMsg) {
        TestLog.log("广告展示停止，" + errorMsg);
        doMainThreadTask(() -> {
            if (mAdManagerListener != null) {
                mAdManagerListener.onAdShowStop(mAdData, errorCode);
            }
        });
    }

    protected void onAdShowSuccess(Object object, BaseAdView baseAdView) {
        synchronized (this) {
            // Only a LOAD_SUCCESS state is reported; the state is not changed, so the cached ad
            // can be shown again until it expires.
            if (mState != State.LOAD_SUCCESS) {
                TestLog.log("展示异常，展示前不是加载成功状态");
                return;
            }
        }
        final BaseAdView view = baseAdView;
        TestLog.log("展示广告：" + mAdSlotId + "；广告对象：" + mPlatformName + "@" + (object == null ? "null" : Integer.toHexString(object.hashCode())));
        doMainThreadTask(() -> {
            if (mAdManagerListener != null) {
                // The container is made visible only inside the listener check, so with no
                // listener set it stays as it was.
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
                mAdManagerListener.onAdShowSuccess(mAdData);
            }
        });
    }


    protected void onAdClosed() {
        doMainThreadTask(() -> {
            if (mAdManagerListener != null) {
                mAdManagerListener.onAdClosed(mAdData);
            }
        });
    }


    protected void onAdClick() {
        doMainThreadTask(() -> {
            if (mAdManagerListener != null) {
                mAdManagerListener.onAdClick(mAdData);
            }
        });
    }

    protected void onRewardedCompleted() {
        TestLog.log("激励广告展示完毕：" + mAdSlotId);
        doMainThreadTask(() -> {
            if (mAdManagerListener != null) {
                mAdManagerListener.onRewardedCompleted();
            }
        });
    }

    /**
     * Should be set before any load starts, since callbacks that run while it is null are skipped,
     * not queued.
     */
    public void setAdManagerListener(AdManagerListener adManagerListener) {
        mAdManagerListener = adManagerListener;
    }


    public int getPlatformOrder() {
        return mPlatformOrder;
    }

    public String getPlatformName() {
        return mPlatformName;
    }

    /**
     * 提供回调接口
     */
    public interface AdManagerListener {

        void onAdStartRequest(AdData adData);

        void onAdLoadSuccess(AdData adData);

        void onAdLoadFailed(AdData adData, int errorCode, String errorMsg);

        void onAdPreloadFailed(AdData adData, int errorCode, String errorMsg);

        void onAdShowSuccess(AdData adData);

        void onAdShowFailed(AdData adData, int errorCode);

        void onAdShowStop(AdData adData, int errorCode);

        void onAdClosed(AdData adData);

        void onAdClick(AdData adData);


        //激励广告播放完毕
        void onRewardedCompleted();

    }


    /**
     * 设置当前Activity
     */
    public void setCurrentActivity(Activity activity) {
        mCurrentActivity = new WeakReference<>(activity);
    }

    /**
     * 是否有已过期的缓存广告
     */
    public boolean hasExpireAd() {
        // Read-only check, unlike hasValidNativeAd, which clears an expired cache. An ad that
        // never had an expiry set (0) never counts as expired.
        return mHasCacheAd && mExpirationTime != NO_EXPIRATION_TIME && System.currentTimeMillis() > mExpirationTime;
    }

    public void cacheAdInfos(AdData previousAdData, AdData nextAdData) {
        this.mPreviousAdData = previousAdData;
        this.mNextAdData = nextAdData;
    }

    /**
     * The passed slot decides only whether the interstitial or the native cache of this manager is
     * checked; its id is used just for logging.
     */
    public boolean hasCacheAd(AdSlot adSlot) {
        //条件校验
        if (adSlot == null) {
            return false;
        }
        if (adSlot.containsType("interstitial")) {
            return hasValidInterstitialAd(adSlot.getAd_slot_id());
        } else {
            return hasValidNativeAd(adSlot.getAd_slot_id());
        }
    }

    /**
     * 有缓存广告，且未过期，返回 true
     */
    private boolean hasValidNativeAd(String adId) {
        //条件校验
        boolean result = false;
        // Has a side effect: a stale cache is dropped and the state reset to NONE so that a new
        // request can start. A null ad counts as stale. Example: expiry at 1000 and now at 1001
        // makes the call return false and clear the cache.
        if (mHasCacheAd) {
            long currentTime = System.currentTimeMillis();
            if (mNativeAd == null || (mExpirationTime != NO_EXPIRATION_TIME && currentTime > mExpirationTime)) {
                //缓存的广告过期
                TestLog.log("缓存的广告过期：" + adId + "，过期时间：" + mExpirationTime + "，当前时间：" + currentTime);
                mNativeAd = null;
                mHasCacheAd = false;
                synchronized (this) {
                    mState = State.NONE;
                }
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * 加载广告
     */
    public void showNativeAd(WeakReference<BaseAdView> adContainer) {
        // Order of checks: a valid cache is shown straight away, then any network state other than
        // 1 fails the show, and only then is a new load considered.
        if (hasValidNativeAd(mAdSlotId)) {
            TestLog.log("获取到缓存广告：" + mAdSlotId + "；平台：" + mPlatformName);
            BaseAdView adView = adContainer.get();
            if (adView == null) {
                // 广告展示的时候 View 不存在的情况，停止展示
                onAdShowStop(ErrorCode.SHOW_FAILED_AD_VIEW_NULL, "广告控件已不存在");
            } else {
                doMainThreadTask(() -> doShowAdvert(BaseApplication.getApplication(), adView, mNativeAd));
            }
        } else if (NetworkInfoUtils.getNetworkState(BaseApplication.getApplication()) != 1) {
            onAdShowFailed(ErrorCode.SHOW_FAILED_NETWORK_ERROR, "网络不可用");
        } else {
            // Stored before the state check, so a show that joins an ongoing preload still hands
            // its container to the success handler.
            this.mAdView = adContainer;
            synchronized (this) {
                // A show arriving during a preload turns it into LOADING, so the pending result
                // will be displayed; no second request or timer is started.
                if (mState == State.LOADING || mState == State.PRE_LOADING) {
                    mState = State.LOADING;
                    TestLog.log("加载停止，该广告位已处于加载状态：" + mAdSlotId);
                    return;
                } else if (mState != State.NONE) {
                    TestLog.log("加载停止，该广告位已经下载失败或者展示成功：" + mAdSlotId);
                    return;
                }
                mState = State.LOADING;
            }
            onAdStartRequest();
            doLoadAdvert(BaseApplication.getApplication());
            // 在主线中判断超时
            checkLoadOvertime();
        }
    }

    /**
     * 预加载广告
     */
    public void preloadNativeAd() {
        // Also used to refresh the cache: hasValidNativeAd resets an expired ad to NONE, letting
        // the preload go ahead.
        if (hasValidNativeAd(mAdSlotId)) {
            TestLog.log("预加载停止，该广告位已有缓存：" + mAdSlotId);
            return;
        } else {
            synchronized (this) {
                // A preload arriving during a show request turns it back into PRE_LOADING, so the
                // pending result will be cached but not displayed.
                if (mState == State.LOADING || mState == State.PRE_LOADING) {
                    mState = State.PRE_LOADING;
                    TestLog.log("预加载停止，该广告位已处于加载状态：" + mAdSlotId);
                    return;
                } else if (mState != State.NONE) {
                    TestLog.log("预加载停止，该广告位已经下载失败或者展示成功：" + mAdSlotId);
                    return;
                }
                mState = State.PRE_LOADING;
            }
            TestLog.log("预加载中：" + mAdSlotId + "；平台：" + mPlatformName);
            onAdStartRequest();
            doLoadAdvert(BaseApplication.getApplication());
            // The 45 s preload timer is posted after the SDK request begins; a success hook called
            // earlier finds the state already changed, and any late timer is then dropped by the
            // state check.
            checkPreloadOvertime();
        }
    }

    public AdData getAdData() {
        return mAdData;
    }

    /**
     * 加载插屏广告
     */
    public void showInterstitialAd(Activity activity) {
        // The activity is needed only to load; a cached interstitial is shown and reported as
        // shown without it.
        if (hasValidInterstitialAd(mAdSlotId)) {
            TestLog.log("获取到缓存插屏广告：" + mAdSlotId + "；平台：" + mPlatformName);
            doMainThreadTask(this::doShowInterstitialAdvert);
            onAdShowSuccess(mInterstitialAd, null);
        } else if (NetworkInfoUtils.getNetworkState(BaseApplication.getApplication()) != 1) {
            onAdShowFailed(ErrorCode.SHOW_FAILED_NETWORK_ERROR, "网络不可用");
        } else {
            synchronized (this) {
                if (mState == State.LOADING || mState == State.PRE_LOADING) {
                    mState = State.LOADING;
                    TestLog.log("加载插屏广告停止，该广告位已处于加载状态：" + mAdSlot);
                    return;
                } else if (mState != State.NONE) {
                    TestLog.log("加载插屏广告停止，该广告位已经下载失败或者展示成功：" + mAdSlot);
                    return;
                }
                mState = State.LOADING;
            }
            TestLog.log("插屏广告下载中：" + mAdSlot + "；平台：" + mPlatformName);
            onAdStartRequest();
            doLoadInterstitialAdvert(activity);
            checkLoadOvertime();
        }
    }


    protected abstract void doShowAdvert(Context context, BaseAdView baseAdContainer, NativeAd nativeAd);


    /**
     * Does nothing here; a subclass can override it to stop image animations on a view it filled.
     */
    protected void destroyImageLoaderGifAnim(final ImageView iv) {
    }

    /**
     * 展示激励广告
     */
    public void showRewardedVideoAd() {
        // Reset on every show request so that an earlier dontShowRewardedVideoAdAfterLoaded does
        // not suppress this one.
        mShowRvAdAfterLoaded = true;
        if (hasValidNativeAd(mAdSlotId)) {
            TestLog.log("获取到缓存广告：" + mAdSlotId + "；平台：" + mPlatformName);
            // The cached rewarded ad is shown without a container, as in
            // onRewardedVideoAdLoadSuccess.
            doMainThreadTask(() -> doShowAdvert(BaseApplication.getApplication(), null, mNativeAd));
        } else if (NetworkInfoUtils.getNetworkState(BaseApplication.getApplication()) != 1) {
            onAdShowFailed(ErrorCode.SHOW_FAILED_NETWORK_ERROR, "网络不可用");
        } else {
            synchronized (this) {
                if (mState == State.LOADING || mState == State.PRE_LOADING) {
                    mState = State.LOADING;
                    TestLog.log("加载停止，该广告位已处于加载状态：" + mAdSlotId);
                    return;
                } else if (mState != State.NONE) {
                    TestLog.log("加载停止，该广告位已经下载失败或者展示成功：" + mAdSlotId);
                    return;
                }
                mState = State.LOADING;
            }
            onAdStartRequest();
            doLoadAdvert(BaseApplication.getApplication());
            checkLoadOvertime();
        }
    }

    /**
     * 如果激励广告缓存被准备好后，广告无需立即展示
     */
    public void dontShowRewardedVideoAdAfterLoaded() {
        // Lets a rewarded video be loaded for later: the success hook then caches it without
        // showing, until showRewardedVideoAd is called.
        mShowRvAdAfterLoaded = false;
    }

    /**
     * 插屏广告是否已准备好
     */
    protected abstract boolean isInterstitialAdPrepared();

    /**
     * 展示插屏广告
     */
    protected abstract void doShowInterstitialAdvert();

    /**
     * 预加载插屏广告
     */
    public void preloadInterstitialAd(Activity activity) {
        // Mirrors preloadNativeAd, but checks the interstitial cache and asks the subclass to load
        // with the given activity.
        if (hasValidInterstitialAd(mAdSlotId)) {
            TestLog.log("预加载插屏广告停止，该广告位已有缓存：" + mAdSlotId);
            return;
        } else {
            synchronized (this) {
                if (mState == State.LOADING || mState == State.PRE_LOADING) {
                    mState = State.PRE_LOADING;
                    TestLog.log("预加载插屏广告停止，该广告位已处于加载状态：" + mAdSlotId);
                    return;
                } else if (mState != State.NONE) {
                    TestLog.log("预加载插屏广告停止，该广告位已经下载失败或者展示成功：" + mAdSlotId);
                    return;
                }
                mState = State.PRE_LOADING;
            }
            TestLog.log("预加载插屏广告中：" + mAdSlotId + "；平台：" + mPlatformName);
            onAdStartRequest();
            doLoadInterstitialAdvert(activity);
            checkPreloadOvertime();
        }
    }

    /**
     * 是否缓存了可用的插屏广告
     */
    protected boolean hasValidInterstitialAd(String adId) {
        //条件校验
        boolean result = false;
        if (mHasCacheAd) {
            // Readiness comes from the subclass's SDK check. An ad that is not ready or has
            // expired is destroyed through the subclass and the state reset to NONE, so a new load
            // can start.
            if (!isInterstitialAdPrepared() || (mExpirationTime != NO_EXPIRATION_TIME && System.currentTimeMillis() > mExpirationTime)) {
                //缓存的广告过期
                TestLog.log("缓存的广告过期：" + adId);
                destroyInterstitialAd();
                mHasCacheAd = false;
                synchronized (this) {
                    mState = State.NONE;
                }
            } else {
                //缓存广告可用
                result = true;
            }
        }
        return result;
    }
}
