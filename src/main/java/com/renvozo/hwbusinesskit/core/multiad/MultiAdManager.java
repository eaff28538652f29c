/*
 * Runs a rotating carousel of native ads for one ad slot. It fills the slot's AdQueue cache up to
 * two managers, asking PlatformChooserHelper for one platform at a time, then adds one
 * MultiNativeAdView per manager to a MultiAdContainer and moves between them on a main-thread
 * timer with cross-fades. A single State field, locked with synchronized(this) in load,
 * completion, load failure and release, decides whether a finished load shows ads, only reports,
 * or is ignored. show() checks the network and calls load(false), and preload() calls load(true).
 */
package com.renvozo.hwbusinesskit.core.multiad;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.renvozo.hwbusinesskit.core.ResourceRecycleManager;
import com.renvozo.hwbusinesskit.core.bean.AdData;
import com.renvozo.hwbusinesskit.core.bean.AdSlot;
import com.renvozo.hwbusinesskit.core.bean.ErrorCode;
import com.renvozo.hwbusinesskit.core.helper.PlatformChooserHelper;
import com.renvozo.hwbusinesskit.core.manager.BaseAdManager;
import com.renvozo.hwbusinesskit.core.utils.TestLog;
import com.renvozo.hwbusinesskit.core.widget.MultiAdContainer;
import com.renvozo.hwbusinesskit.core.widget.MultiNativeAdView;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.net.NetworkInfoUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class MultiAdManager implements Animation.AnimationListener,
        MultiNativeAdView.OnAdChangeListener, MultiNativeAdView.OnAdTouchListener {

    private static final int ALPHA_ANIM_DURATION = 500;

    /**
     * Size of a full carousel: ads are shown only once AdQueue holds this many managers for the
     * slot, and doShow reads index 1, which relies on this count.
     */
    private static final int DEFAULT_AD_COUNT = 2;

    /**
     * 最多加载次数
     */
    private static final int DEFAULT_LOAD_MAX_TIMES = 15;

    //默认最小延迟时间
    private static final int DEFAULT_SHOW_NEXT_AD_DELAY_TIME = 3;

    /**
     * Only message mHandler acts on: it asks the current view to scroll to its next ad.
     */
    private static final int MSG_WHAT_NEXT_AD = 1;

    /**
     * Held weakly, so each use first checks whether the container has been cleared.
     */
    private WeakReference<MultiAdContainer> mAdContainer;

    private AdSlot mAdSlot;

    private PlatformChooserHelper mPlatformChooserHelper;

    private MultiAdManagerListener mMultiAdManagerListener;

    private List<BaseAdManager> mAdManagers;

    /**
     * Manager whose load is in progress; a success callback queues this manager, not one found
     * from the callback's ad data.
     */
    private BaseAdManager mCurrentLoadAdManager;

    private BaseAdManager mCurrentShowAdManager;

    /**
     * Successful loads still needed in this run; load sets it to the shortfall and only a load
     * with a non-empty title lowers it.
     */
    private int mLoadTimes = 0;

    /**
     * Load attempts in this run, failures included; reaching DEFAULT_LOAD_MAX_TIMES ends the run
     * even if ads are still missing.
     */
    private int mHasLoadTimes = 0;

    /**
     * Show callbacks since the last doShow; only the first mAdManagers.size() of them take an ad
     * off the queue and record a show.
     */
    private int mHasShowedTimes = 0;

    private long mShowNextAdDelayTime = DEFAULT_SHOW_NEXT_AD_DELAY_TIME * 1000;

    /**
     * Position of the visible ad, both in mAdManagers and among the container's children, which
     * doShow adds in the same order.
     */
    private int mCurrentShowAdIndex = -1;

    private View mLastAdView;

    private View mCurrentAdView;

    private State mState = State.NONE;

    /**
     * NONE allows a new load and LOAD_SUCCESS allows another run; LOAD_FAILED, SHOW_START and
     * SHOW_FAILED make load return early. PRE_LOADING differs from LOADING only in that a
     * completed run does not show.
     */
    private enum State {
        NONE, PRE_LOADING, LOADING, LOAD_SUCCESS, LOAD_FAILED, SHOW_START, SHOW_FAILED,
    }

    /**
     * Bound to the main looper, so the auto-advance message and posted tasks run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WHAT_NEXT_AD:
                    if (mCurrentAdView != null && (mCurrentAdView instanceof MultiNativeAdView)) {
                        ((MultiNativeAdView) mCurrentAdView).scrollToNextAd();
                    }
                    break;
                default:
                    break;
            }

        }
    };

    public MultiAdManager(final AdSlot adSlot, final PlatformChooserHelper platformChooserHelper,
            final MultiAdManagerListener multiAdManagerListener) {
        mAdSlot = adSlot;
        mPlatformChooserHelper = platformChooserHelper;
        mMultiAdManagerListener = multiAdManagerListener;
    }

    /**
     * Shared by every manager this class loads or shows: load callbacks drive the chain of
     * platform attempts, and show callbacks keep the queue and show records up to date.
     */
    private BaseAdManager.AdManagerListener mAdManagerListener = new BaseAdManager.AdManagerListener() {
        @Override
        public void onAdClick(final AdData adData) {
            if (mMultiAdManagerListener != null) {
                mMultiAdManagerListener.onAdClick(adData);
            }
        }

        @Override
        public void onAdClosed(final AdData adData) {
        }

        @Override
        public void onAdLoadFailed(final AdData adData, final int errorCode, final String msg) {
        }

        @Override
        public void onAdLoadSuccess(final AdData adData) {
            // A null helper leaves no platform to choose, so the run ends with whatever is already
            // cached.
            if (mPlatformChooserHelper == null) {
                onLoadCompleted();
                return;
            }
            // An ad without a title counts as a failed load for its platform and is not queued, so
            // it does not lower mLoadTimes.
            if (TextUtils.isEmpty(adData.getTitle())) {
                mPlatformChooserHelper.recordAdLoadFailed(adData.getAdSlot(), adData.getPlatformOrder());
            } else {
                mLoadTimes--;
                mPlatformChooserHelper.recordAdLoadSuccess(adData.getAdSlot(), adData.getPlatformOrder());
                AdQueue.offer(adData.getAdSlotId(), mCurrentLoadAdManager);
            }
            // Example: when 2 ads are needed, two successes take mLoadTimes from 2 to 1 to 0 and
            // the next loadNextAd completes the run; if platforms keep failing, the 15th attempt
            // ends it.
            mHasLoadTimes++;
            if (mHasLoadTimes < DEFAULT_LOAD_MAX_TIMES) {
                loadNextAd();
            } else {
                onLoadCompleted();
            }
        }

        @Override
        public void onAdPreloadFailed(final AdData adData, final int errorCode, final String msg) {
            if (mPlatformChooserHelper == null) {
                onLoadCompleted();
                return;
            }
            // A failure costs an attempt but leaves mLoadTimes unchanged, so the next platform is
            // tried.
            mPlatformChooserHelper.recordAdLoadFailed(adData.getAdSlot(), adData.getPlatformOrder());
            mHasLoadTimes++;
            if (mHasLoadTimes < DEFAULT_LOAD_MAX_TIMES) {
                loadNextAd();
            } else {
                onLoadCompleted();
            }
        }

        @Override
        public void onAdShowFailed(final AdData adData, final int errorCode) {

        }

        @Override
        public void onAdShowStop(final AdData adData, final int errorCode) {

        }

        @Override
        public void onAdShowSuccess(final AdData adData) {
            // Later show callbacks still reach the listener but no longer poll the queue or record
            // a show; onAllAdShowed fires when the count equals the list size.
            mHasShowedTimes++;
            if (mHasShowedTimes <= mAdManagers.size()) {
                AdQueue.poll(adData.getAdSlotId());
                mPlatformChooserHelper.recordAdShowed(adData.getAdSlot(), adData.getPlatformOrder());
                if (mHasShowedTimes == mAdManagers.size() && mMultiAdManagerListener != null) {
                    mMultiAdManagerListener.onAllAdShowed();
                }
            }
            if (mMultiAdManagerListener != null) {
                mMultiAdManagerListener.onAdShowSuccess(adData, adData.getPlatformOrder());
            }
        }

        @Override
        public void onAdStartRequest(final AdData adData) {
            TestLog.log("请求广告：" + adData.getAdSlotId() + "；平台：" + adData.getPlatform());
        }

        @Override
        public void onRewardedCompleted() {

        }
    };


    /**
     * 加载指定数量的广告，已缓存的广告将不做处理
     */
    public void load(boolean isPreload) {
        // This list becomes mAdManagers, the set doShow displays.
        mAdManagers = AdQueue.getBaseAdManagers(mAdSlot.getAd_slot_id(), DEFAULT_AD_COUNT);
        // 此广告位已缓存的广告数量
        int cacheAdCount = (mAdManagers == null || mAdManagers.isEmpty()) ? 0 : mAdManagers.size();
        // 差额
        int needLoadAdCount = DEFAULT_AD_COUNT - cacheAdCount;
        // A full cache skips loading: a preload just stops, and a show refreshes the platform load
        // info and displays at once.
        if (needLoadAdCount == 0) {
            if (isPreload) {
                TestLog.log("加载停止，该广告位已有缓存：" + mAdSlot.getAd_slot_id());
            } else {
                mPlatformChooserHelper.updatePlatformLoadInfo(mAdSlot);
                doShow();
            }
            return;
        }

        // A request during a running load only switches its mode, so a show that arrives during a
        // preload turns it into LOADING and completion will display; LOAD_SUCCESS runs again to
        // replace expired ads, and the failed and showing states refuse.
        synchronized (this) {
            // 当前状态
            if (mState == State.LOADING || mState == State.PRE_LOADING) {
                TestLog.log("加载停止，该广告位已处于加载状态：" + mAdSlot.getAd_slot_id());
                mState = isPreload ? State.PRE_LOADING : State.LOADING;
                return;
            } else if (mState == State.LOAD_SUCCESS) {
                TestLog.log("加载停止，该广告位已加载完成但是存在过期广告：" + mAdSlot.getAd_slot_id());
            } else if (mState != State.NONE) {
                TestLog.log("加载停止，该广告位已经下载失败或者展示成功：" + mAdSlot.getAd_slot_id());
                return;
            }
            mState = isPreload ? State.PRE_LOADING : State.LOADING;
        }

        TestLog.log("需要加载的广告个数：" + needLoadAdCount);
        // 重置加载信息
        mLoadTimes = needLoadAdCount;
        // Example: with one cached ad, mLoadTimes is 1, so one more success completes the run.
        mHasLoadTimes = 0;

        // 加载信息未更新时，为已缓存的广告记录加载成功
        if (!mPlatformChooserHelper.updatePlatformLoadInfo(mAdSlot)) {
            if (mAdManagers != null && !mAdManagers.isEmpty()) {
                TestLog.log("递减加载信息-广告缓存大小：" + mAdManagers.size());
                for (BaseAdManager adManager : mAdManagers) {
                    TestLog.log("递减加载信息 ：" + adManager.getPlatformName() + " 顺序：" + adManager.getPlatformOrder());
                    mPlatformChooserHelper.recordAdLoadSuccess(mAdSlot, adManager.getPlatformOrder());
                }
            }
        }
        doMainThreadTask(() -> {
            if (mMultiAdManagerListener != null) {
                mMultiAdManagerListener.onStartRequestAd();
            }
        });
        // If no platform is chosen, the load is reported as failed.
        mCurrentLoadAdManager = mPlatformChooserHelper.chooseNextLoadPlatform(mAdSlot, mAdManagerListener);
        if (mCurrentLoadAdManager == null) {
            TestLog.log("异常，加载失败，获取不到展示平台：" + mAdSlot.getAd_slot_id());
            // This moves the state to LOAD_FAILED, after which every later load returns early.
            onAllAdLoadFail(mAdSlot);
        } else {
            // Only the first platform starts here; loadNextAd starts each later one from the load
            // callbacks, so one load runs at a time.
            mCurrentLoadAdManager.preloadNativeAd();
        }
    }

    public void preload() {
        load(true);
    }

    /**
     * Ends the run when mLoadTimes reaches 0 or the helper has no further platform; otherwise it
     * starts the next platform, whose callback calls back here.
     */
    private void loadNextAd() {
        if (mLoadTimes == 0) {
            onLoadCompleted();
        } else {
            mCurrentLoadAdManager = mPlatformChooserHelper.chooseNextLoadPlatform(mAdSlot, mAdManagerListener);
            if (mCurrentLoadAdManager == null) {
                onLoadCompleted();
            } else {
                mCurrentLoadAdManager.preloadNativeAd();
            }
        }
    }

    /**
     * Judges the run by the queue rather than by counters, so ads cached before the run count;
     * fewer than DEFAULT_AD_COUNT is a failure even if some loads succeeded.
     */
    private void onLoadCompleted() {
        mAdManagers = AdQueue.getBaseAdManagers(mAdSlot.getAd_slot_id(), DEFAULT_AD_COUNT);
        if (mAdManagers == null || mAdManagers.size() < DEFAULT_AD_COUNT) {
            onAllAdLoadFail(mAdSlot);
        } else {
            // The success callback is sent before the state check, so it fires even when the state
            // is no longer LOADING or PRE_LOADING; only a LOADING run goes on to show.
            onLoadSuccess(mAdSlot);
            boolean isLoading = false;
            synchronized (this) {
                if (mState != State.LOADING && mState != State.PRE_LOADING) {
                    return;
                }
                isLoading = mState == State.LOADING;
                mState = State.LOAD_SUCCESS;
            }
            TestLog.log("多广告加载完成：" + mAdSlot.getAd_slot_id());
            if (isLoading) {
                doShow();
            }
        }
    }

    public void setMultiAdManagerListener(MultiAdManagerListener multiAdManagerListener) {
        mMultiAdManagerListener = multiAdManagerListener;
    }

    /**
     * Any network state other than 1 fails at once with no load; otherwise the container is kept
     * and load(false) either shows the cache or loads first and shows on completion.
     */
    public void show(final WeakReference<MultiAdContainer> adContainer) {
        if (NetworkInfoUtils.getNetworkState(BaseApplication.getApplication()) != 1) {
            onAdShowFail(ErrorCode.SHOW_FAILED_NETWORK_ERROR, "网络不可用");
            return;
        }
        mAdContainer = adContainer;
        load(false);
    }

    /**
     * Both callers reach here only with DEFAULT_AD_COUNT managers, so reading index 1 below is
     * within range.
     */
    private void doShow() {
        TestLog.log("准备展示广告");
        MultiAdContainer adContainer = mAdContainer == null ? null : mAdContainer.get();
        if (adContainer == null) {
            onAdShowStop(ErrorCode.SHOW_FAILED_AD_VIEW_NULL, "广告控件已不存在");
            return;
        }
        // Queued managers are pointed at this listener so their show and click callbacks reach
        // this instance.
        for (BaseAdManager adManager : mAdManagers) {
            adManager.setAdManagerListener(mAdManagerListener);
        }

        if (mAdManagers == null || mAdManagers.isEmpty()) {
            return;
        }
        mState = State.SHOW_START;

        adContainer.removeAllViews();
        MultiNativeAdView adView;
        for (int i = 0; i < mAdManagers.size(); i++) {
            adView = new MultiNativeAdView(adContainer.getContext());
            adView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            adView.setVisibility(View.GONE);
            adView.setOnAdChangeListener(this);
            adView.setOnAdTouchListener(this);
            // Each view gets the total and its own position, for example 2 and 0, then 2 and 1.
            adView.setIndicatorSize(mAdManagers.size(), i);
            adContainer.addView(adView);
        }
        mHasShowedTimes = 0;
        mCurrentShowAdIndex = 0;
        mCurrentAdView = adContainer.getChildAt(mCurrentShowAdIndex);
        mCurrentAdView.setVisibility(View.VISIBLE);
        mCurrentShowAdManager = mAdManagers.get(mCurrentShowAdIndex);
        // The visible ad is given its neighbours: the previous one wraps to the last, and the next
        // is index 1. With two ads both are the same ad.
        mCurrentShowAdManager.cacheAdInfos(mAdManagers.get(mAdManagers.size() - 1).getAdData(),
                mAdManagers.get(1).getAdData());
        mCurrentShowAdManager.showNativeAd(new WeakReference<>(mCurrentAdView));
        // Any pending advance is removed first, so only one timer runs.
        if (mHandler.hasMessages(MSG_WHAT_NEXT_AD)) {
            mHandler.removeMessages(MSG_WHAT_NEXT_AD);
        }
        // Show time is in seconds with a 3-second floor: 2 gives 3000 ms and 5 gives 5000 ms.
        mShowNextAdDelayTime = mAdSlot.getShowTimeSecond() < DEFAULT_SHOW_NEXT_AD_DELAY_TIME ? DEFAULT_SHOW_NEXT_AD_DELAY_TIME * 1000 : mAdSlot.getShowTimeSecond() * 1000;
        mHandler.sendEmptyMessageDelayed(MSG_WHAT_NEXT_AD, mShowNextAdDelayTime);
    }

    /**
     * Called by a view when it moves in a direction. The new view is shown with its neighbours
     * cached and faded in; the timer restarts when the fade ends.
     */
    @Override
    public void onAdChanged(final int direction) {
        MultiAdContainer adContainer = mAdContainer == null ? null : mAdContainer.get();
        if (adContainer == null) {
            onAdShowStop(ErrorCode.SHOW_FAILED_AD_VIEW_NULL, "广告容器已不存在");
            return;
        } else if (mAdManagers == null || mAdManagers.isEmpty()) {
            onAdShowFail(1006, "广告资源被释放");
            return;
        }
        // The view being left is kept for the fade-out.
        mLastAdView = adContainer.getChildAt(mCurrentShowAdIndex);
        switch (direction) {
            // 上一个
            case -1:
                mCurrentShowAdIndex--;
                if (mCurrentShowAdIndex < 0) {
                    mCurrentShowAdIndex = mAdManagers.size() - 1;
                }
                break;
            // 未切换
            case 0:
                return;
            // 下一个
            case 1:
                // Example with two ads: index 1 plus 1 is 2, past the last index 1, so it wraps to
                // 0.
                mCurrentShowAdIndex++;
                if (mCurrentShowAdIndex > mAdManagers.size() - 1) {
                    mCurrentShowAdIndex = 0;
                }
                break;
            // Any other direction keeps the index, so the current view is shown again and fades
            // from itself.
            default:
                break;
        }
        if (mHandler.hasMessages(MSG_WHAT_NEXT_AD)) {
            mHandler.removeMessages(MSG_WHAT_NEXT_AD);
        }
        mCurrentAdView = adContainer.getChildAt(mCurrentShowAdIndex);
        if (mCurrentAdView == null) {
            onAdShowFail(ErrorCode.SHOW_FAILED_AD_VIEW_NULL, "广告控件已不存在");
            return;
        }
        mCurrentAdView.setVisibility(View.VISIBLE);
        mCurrentShowAdManager = mAdManagers.get(mCurrentShowAdIndex);
        // Example with two ads at index 0: the previous one is 1, and the next is (0+1)%2 = 1.
        int pre = mCurrentShowAdIndex - 1 < 0 ? mAdManagers.size() - 1 : mCurrentShowAdIndex - 1;
        mCurrentShowAdManager.cacheAdInfos(mAdManagers.get(pre).getAdData(),
                mAdManagers.get((mCurrentShowAdIndex + 1) % mAdManagers.size()).getAdData());
        mCurrentShowAdManager.showNativeAd(new WeakReference<>(mCurrentAdView));
        startAlphaAnim();
    }

    @Override
    public void onAdTouch(final View view, final MotionEvent event) {
        // Dragging cancels auto-advance, and lifting the finger schedules it again after the same
        // interval.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (mHandler.hasMessages(MSG_WHAT_NEXT_AD)) {
                    mHandler.removeMessages(MSG_WHAT_NEXT_AD);
                }
                break;
            case MotionEvent.ACTION_UP:
                mHandler.sendEmptyMessageDelayed(MSG_WHAT_NEXT_AD, mShowNextAdDelayTime);
                break;
            default:
                break;
        }
    }

    private void onAdShowFail(final int errorCode, final String msg) {
        synchronized (this) {
            // SHOW_FAILED makes every later load on this instance return early.
            mState = State.SHOW_FAILED;
        }
        TestLog.log("多广告展示失败，" + msg);
        doMainThreadTask(() -> {
            if (mMultiAdManagerListener != null) {
                mMultiAdManagerListener.onShowFailed(errorCode);
            }
        });
    }

    private void onAdShowStop(final int errorCode, final String msg) {
        // Unlike onAdShowFail, this leaves the state unchanged.
        TestLog.log("广告展示停止，" + msg);
        doMainThreadTask(() -> {
            if (mMultiAdManagerListener != null) {
                mMultiAdManagerListener.onShowStop(errorCode);
            }
        });
    }

    private void onLoadSuccess(AdSlot adSlot) {
        doMainThreadTask(() -> {
            if (mMultiAdManagerListener != null) {
                mMultiAdManagerListener.onLoadSuccess();
            }
        });
    }

    private void onAllAdLoadFail(AdSlot adSlot) {
        boolean isPreload = false;
        // Only an active run reports, and it then becomes LOAD_FAILED, so each run reports failure
        // at most once; the callback follows the run's mode at the time it fails.
        synchronized (this) {
            if (mState != State.LOADING && mState != State.PRE_LOADING) {
                return;
            }
            isPreload = mState == State.PRE_LOADING;
            mState = State.LOAD_FAILED;
        }

        if (isPreload) {
            TestLog.log("多广告预加载失败：" + adSlot.getAd_slot_id());
            doMainThreadTask(() -> {
                if (mMultiAdManagerListener != null) {
                    mMultiAdManagerListener.onPreloadFailed();
                }
            });
        } else {
            TestLog.log("多广告加载失败：" + adSlot.getAd_slot_id());
            doMainThreadTask(() -> {
                if (mMultiAdManagerListener != null) {
                    mMultiAdManagerListener.onLoadFailed();
                }
            });
        }
    }

    /**
     * The outgoing view fades out over 500 ms and the incoming one fades in over 250 ms. Only the
     * fade-out carries this listener, so onAnimationEnd runs once the old view is fully
     * transparent. Earlier animations are cleared first, so a quick swipe restarts both.
     */
    private void startAlphaAnim() {
        AlphaAnimation lastAlphaAnim = new AlphaAnimation(1.f, 0.f);
        lastAlphaAnim.setDuration(ALPHA_ANIM_DURATION);
        lastAlphaAnim.setAnimationListener(this);
        AlphaAnimation currentAlphaAnim = new AlphaAnimation(0.f, 1.f);
        currentAlphaAnim.setDuration(ALPHA_ANIM_DURATION / 2);
        mLastAdView.clearAnimation();
        mCurrentAdView.clearAnimation();
        mLastAdView.startAnimation(lastAlphaAnim);
        mCurrentAdView.startAnimation(currentAlphaAnim);
    }


    @Override
    public void onAnimationStart(final Animation animation) {

    }

    @Override
    public void onAnimationEnd(final Animation animation) {
        // release may have set the views to null before the fade ends.
        if (mLastAdView == null || mCurrentAdView == null) {
            return;
        }
        mLastAdView.setVisibility(View.GONE);
        mCurrentAdView.setVisibility(View.VISIBLE);
        // Restarts auto-advance after each transition.
        mHandler.sendEmptyMessageDelayed(MSG_WHAT_NEXT_AD, mShowNextAdDelayTime);
    }

    @Override
    public void onAnimationRepeat(final Animation animation) {

    }

    /**
     * Always clears the container, timer, animations and the slot's recycled ad views. A run that
     * is still loading is downgraded to PRE_LOADING, so it completes without showing and keeps the
     * helper. After LOAD_SUCCESS the managers stay. Otherwise the helper is dropped and the
     * managers are detached and cleared.
     */
    public void release() {
        if (mAdContainer != null) {
            MultiAdContainer adContainer = mAdContainer.get();
            if (adContainer != null) {
                adContainer.removeAllViews();
            }
            mAdContainer.clear();
            mAdContainer = null;
        }
        if (mHandler != null) {
            mHandler.removeMessages(MSG_WHAT_NEXT_AD);
        }
        if (mLastAdView != null) {
            mLastAdView.clearAnimation();
            mLastAdView = null;
        }
        if (mCurrentAdView != null) {
            mCurrentAdView.clearAnimation();
            mCurrentAdView = null;
        }
        if (mAdSlot != null) {
            ResourceRecycleManager.recycleGoogleAdView(mAdSlot.getAd_slot_id(), true);
        }
        synchronized (this) {
            if (mState == State.LOADING || mState == State.PRE_LOADING) {
                mState = State.PRE_LOADING;
                return;
            } else if (mState == State.LOAD_SUCCESS) {
                return;
            }
        }
        mPlatformChooserHelper = null;
        if (mAdManagers != null) {
            for (BaseAdManager adManager : mAdManagers) {
                adManager.setAdManagerListener(null);
            }
            mAdManagers.clear();
            mAdManagers = null;
        }
    }

    /**
     * Runs the task inline when already on the main thread and otherwise posts it to mHandler; a
     * null task is ignored.
     */
    private void doMainThreadTask(Runnable r) {
        if (r != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                r.run();
            } else {
                mHandler.post(r);
            }
        }
    }

    /**
     * The load, failure, stop and start-request callbacks go through doMainThreadTask, while
     * click, show-success and all-showed are called directly from the ad managers' callbacks.
     */
    public interface MultiAdManagerListener {

        void onAdClick(AdData adData);

        void onAdShowSuccess(AdData adData, int platformSort);

        void onAllAdShowed();

        void onLoadFailed();

        void onLoadSuccess();

        void onPreloadFailed();

        void onShowFailed(int reason);

        void onShowStop(int reason);

        void onStartRequestAd();

    }
}
