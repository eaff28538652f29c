/*
 * Serves launch ads from a locally cached collection and shows one ad picture through Glide,
 * rotating through the ads so that unseen ones go first. One static collection is shared by every
 * instance, held in memory and persisted as JSON on disk under KEY_CACHE, and all reads and writes
 * of it happen under the MTAdManager.class monitor. setMtData takes new online data, keeps the
 * local showed flags, stores the data and prefetches the pictures. doLoadAdvert picks an ad on a
 * worker thread. doShowAdvert binds that ad to a view, and once the image is ready recordAdShowed
 * marks it shown and persists the change. Interstitial calls are not supported and report failure.
 */
package com.renvozo.hwbusinesskit.core.mt;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.renvozo.hwbusinesskit.core.bean.ErrorCode;
import com.renvozo.hwbusinesskit.core.manager.BaseAdManager;
import com.renvozo.hwbusinesskit.core.mt.bean.HWBusinessMtAd;
import com.renvozo.hwbusinesskit.core.mt.bean.HWBusinessMtAdCollection;
import com.renvozo.hwbusinesskit.core.utils.DiskCacheUtil;
import com.renvozo.hwbusinesskit.core.utils.GlideUtil;
import com.renvozo.hwbusinesskit.core.utils.SingleInstanceUtil;
import com.renvozo.hwbusinesskit.core.utils.TestLog;
import com.renvozo.hwbusinesskit.core.utils.ThreadExecutorUtil;
import com.renvozo.hwbusinesskit.core.widget.BaseAdView;
import com.renvozo.hwbusinesskit.core.widget.NativeAdView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MTAdManager extends BaseAdManager<HWBusinessMtAd, Object> {
    /**
     * Disk cache key shared by setMtData, getLocalData, clearMtAdData and recordAdShowed, so all
     * of them read and write the same entry.
     */
    private static final String KEY_CACHE = "mt_ad_data";

    /**
     * Static, so every manager instance sees the same ads and showed flags; null means nothing has
     * been loaded into memory yet.
     */
    private static HWBusinessMtAdCollection mMTAdCollection;

    @Override
    protected void setExpirationTime() {
        mExpirationTime = NO_EXPIRATION_TIME;
    }

    @Override
    protected void doLoadAdvert(Context context) {
        // Runs off the calling thread because the fallback to getLocalData reads the disk and
        // parses JSON.
        ThreadExecutorUtil.executeTask(new Runnable() {
            @Override
            public void run() {
                // Locks the same monitor that the static synchronized setMtData and clearMtAdData
                // use, so the collection cannot be replaced or cleared while an ad is being
                // chosen.
                synchronized (MTAdManager.class) {
                    if (mMTAdCollection == null) { //若内存缓存数据为空，获取本地磁盘缓存数据
                        // If the disk entry is missing or cannot be parsed, this stays null and
                        // the code falls through to the no-cache failure.
                        mMTAdCollection = getLocalData();
                    }
                    if (mMTAdCollection != null && getAdsByType(mMTAdCollection, mAdSlot.getMt_ad_type()) != null) { //如果存在广告缓存数据
                        HWBusinessMtAd ad = getAdToShow(mMTAdCollection, mAdSlot.getMt_ad_type()); //筛选出未被展示过但是又存在本地缓存图片的广告
                        if (ad != null) {
                            TestLog.log("示例待展示广告id：" + ad.getId());
                            // The show duration is set before the success callback, so the base
                            // class has it when it reacts to the loaded ad.
                            mAdData.setShowTimeSecond(ad.getLoading_time());
                            onAdLoadSuccess(ad); //获得待展示的广告
                            return;
                        }
                    }
                }
                // Reached when there is no collection, no list for this slot type, or no ad that
                // can be shown; it is called after the lock has been released.
                onAdLoadFail(ErrorCode.LOAD_FAILED_NO_CACHE, "无缓存广告");
            }

        });
    }

    @Override
    protected void doLoadInterstitialAdvert(Activity activity) {
        onAdLoadFail(ErrorCode.LOAD_FAILED_NOT_SUPPORT, "未支持插屏广告");
    }

    @Override
    protected boolean isInterstitialAdPrepared() {
        return false;
    }

    @Override
    public void destroyInterstitialAd() {

    }

    /**
     * 通过type从合集中获取一组广告
     *
     * @param adCollection 广告合集
     * @param adType       广告类型
     * @return 一组广告
     */
    private ArrayList<HWBusinessMtAd> getAdsByType(HWBusinessMtAdCollection adCollection, String adType) {
        ArrayList<HWBusinessMtAd> adList = null;
        // Only "launch_ad" maps to a list; any other type gets null. The collection's own list is
        // returned, so flag changes made by callers change mMTAdCollection directly.
        if (adCollection != null && "launch_ad".equals(adType)) {
            adList = adCollection.getLaunchAds();
        }
        return adList;
    }

    /**
     * 广告展示
     *
     * @param context      Context
     * @param nativeAdView 需要填充广告的View容器
     * @param ad           显示的广告
     */
    @Override
    protected void doShowAdvert(final Context context, BaseAdView nativeAdView, final HWBusinessMtAd ad) {
        // Returns with no show callback at all when any argument is null.
        if (context == null || nativeAdView == null || ad == null) return;

        mAdData.setAction(String.valueOf(ad.getAfter_action()));
        mAdData.setAdId(String.valueOf(ad.getId()));
        mAdData.setUrl(ad.getUrl());
        mAdData.setAdType("brand");

        NativeAdView adView = null;
        // Only a NativeAdView supplies background and cover views; other BaseAdView types have no
        // image target here and end in the image-view failure below.
        if (nativeAdView instanceof NativeAdView) {
            adView = (NativeAdView) nativeAdView;
        }
        //填充View
        nativeAdView.inflateContentView();
        //添加View到父容器中
        nativeAdView.addContentView();
        //移除旧广告容器内容
        nativeAdView.removeOldAdContentView();

        //获取各个控件实例
        ImageView adChoicesView = nativeAdView.getIvAdChoices();
        ImageView bgView = null;
        ImageView coverView = null;
        ImageView logoView = null;
        if (adView != null) {
            bgView = adView.getIvBackground();
            coverView = adView.getIvCover();
            logoView = adView.getIvBottom();
        }
        //隐藏控件
        if (adChoicesView != null) {
            adChoicesView.setVisibility(View.GONE);
        }
        if (logoView != null) {
            logoView.setVisibility(View.GONE);
        }
        //选取用于显示图片的控件
        ImageView targetView = null;
        // The background view is preferred over the cover view when both exist.
        if (bgView != null) {
            targetView = bgView;
        } else if (coverView != null) {
            targetView = coverView;
        }

        if (targetView != null) {
            // adView cannot be null here, because targetView is only ever taken from adView's
            // getters.
            adView.setVisibility(View.VISIBLE);
            targetView.setVisibility(View.VISIBLE);
            targetView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click tracking request is queued asynchronously before the click
                    // callback, so the callback does not wait on the network.
                    accessTrackerUrl(ad.getBlock_click());
                    onAdClick();
                }
            });

            TestLog.logGlide("MTAdManager", "load():thread = " + Thread.currentThread().getName() + ", url = " + ad.getPicture());
            final BaseAdView finalNativeAdView = nativeAdView;
            // Uses the current activity held by the base class when it is still available, and
            // otherwise the passed context, as the Glide context.
            GlideUtil.show(mCurrentActivity != null && mCurrentActivity.get() != null ? mCurrentActivity.get() : context, ad.getPicture(), targetView, new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    TestLog.logGlide("MTAdManager", "doShowAdvert()->onLoadFailed(): e = " + e);
                    onAdShowFailed(ErrorCode.SHOW_FAILED_IMAGE_LOAD_FAILED, "图片加载失败");
                    // Returning false leaves Glide's normal failure handling for the target in
                    // place.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    TestLog.logGlide("MTAdManager", "doShowAdvert()->onResourceReady():drawable = " + resource);
                    // The ad is marked shown only after its image is ready, so a failed image load
                    // leaves it eligible next time.
                    recordAdShowed(ad.getId());
                    onAdShowSuccess(ad, finalNativeAdView);
                    accessTrackerUrl(ad.getBlock_show());
                    // Returning false lets Glide place the drawable into targetView itself.
                    return false;
                }
            });

        } else {
            onAdShowFailed(1006, "图片控件不存在");
        }
    }

    @Override
    protected void doShowInterstitialAdvert() {
        onAdShowFailed(ErrorCode.SHOW_FAILED_NOT_SUPPORT, "未支持插屏广告");
    }

    /**
     * 过滤出要显示的一条广告<br>
     * <pre>
     *     筛选修改ad的两个属性(1)isShowed  (2)isShowFailed三种情况
     *     (1) 未展示-有缓存<br>
     *     (2) 未展示-无缓存<br>
     *     (3) 已展示-有缓存<br>
     * </pre>
     *
     * @param adCollection 广告集合
     * @param adType       广告类型
     * @return 待展示的广告，没有则为null
     */
    private HWBusinessMtAd getAdToShow(HWBusinessMtAdCollection adCollection, String adType) {
        HWBusinessMtAd ad = null;
        if (adCollection != null) {
            ArrayList<HWBusinessMtAd> adList = getAdsByType(adCollection, adType);
            if (adList != null && !adList.isEmpty()) {
                boolean allShow = true;
                for (HWBusinessMtAd item : adList) {
                    if (!item.isShowed())
                        allShow = false;
                }
                // Once every ad in the list has been shown, all flags are reset so the rotation
                // starts over.
                if (allShow == true) {
                    for (HWBusinessMtAd item : adList) {
                        item.setShowed(false);
                    }
                }
                // The first unshown ad with a cached picture wins, in list order. Unshown ads
                // without a cached picture are flagged showFailed and showed and their download is
                // started, so later calls skip them until the next reset. For example, with A
                // shown and cached and B unshown and uncached, B is flagged and downloaded here
                // and the next loop returns A.
                for (HWBusinessMtAd item : adList) {
                    if (!item.isShowed()) { //未展示过的广告
                        if (GlideUtil.hasCached(item.getPicture())) { //本地存在着对应的缓存
                            TestLog.logGlide("MTAdManager", "getAdToShow():未展示-有缓存 url = " + item.getPicture());
                            item.setShowFailed(false);
                            return item;
                        } else {  //本地不存在对应的缓存
                            TestLog.logGlide("MTAdManager", "getAdToShow():未展示-无缓存 url = " + item.getPicture());
                            item.setShowFailed(true);
                            item.setShowed(true);
                            GlideUtil.downloadOnly(item.getPicture());
                            TestLog.log("广告图片未加载完成，重新尝试下载图片，广告id:" + item.getId() + ", 图片地址：" + item.getPicture());
                        }
                    }
                }
                // Fallback when no unseen ad is ready: take the first ad whose picture is cached
                // and which was not flagged in the loop above.
                for (HWBusinessMtAd item : adList) {
                    if (!item.isShowFailed() && GlideUtil.hasCached(item.getPicture())) { //已经展示过的广告并本地存在着对应的缓存
                        TestLog.logGlide("MTAdManager", "getAdToShow():已展示-有缓存 url = " + item.getPicture());
                        item.setShowFailed(false);
                        ad = item;
                        break;
                    }
                }
            }
        }
        return ad;
    }

    /**
     * 访问广告返回的追踪链接（展示链接和点击链接）
     *
     * @param url 待访问的链接
     */
    private void accessTrackerUrl(String url) {
        // Null or empty tracking links are skipped.
        if (!TextUtils.isEmpty(url)) {
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            OkHttpClient okHttpClient = new OkHttpClient();
            Call call = okHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // The body is never read; closing the response frees the connection. Failures
                    // are ignored.
                    response.close();
                }
            });
        }
    }


    /**
     * 更新开屏广告（广告数据和广告图片）
     *
     * @param adCollection 线上广告数据
     */
    public static synchronized void setMtData(HWBusinessMtAdCollection adCollection) {
        if (adCollection != null) {
            ArrayList<HWBusinessMtAd> launchAds = adCollection.getLaunchAds();
            // A null collection or a null launch list leaves both the memory and the disk data
            // unchanged.
            if (launchAds != null) {
                TestLog.log("更新示例开屏广告缓存数据");
                // The comparison uses the disk copy, not mMTAdCollection.
                HWBusinessMtAdCollection localData = MTAdManager.getLocalData(); //获取用于比较是否更新的本地数据
                if (localData != null) {
                    compareOnlineAndLocal(localData.getLaunchAds(), launchAds); //比较本地和线上数据（线上线下相同拷贝showed属性）
                }
                // The memory copy is replaced before the disk write, and both happen under the
                // class lock.
                mMTAdCollection = adCollection;
                DiskCacheUtil.cacheStringOnCurrentThread(false, SingleInstanceUtil.getGson().toJson(adCollection), KEY_CACHE);
                // Prefetching every picture lets GlideUtil.hasCached succeed later in getAdToShow.
                cacheAdPicture(launchAds); //更新广告图片
            }
        }
    }


    /**
     * 从本地缓存中获取数据
     *
     * @return 开屏广告合集
     */
    private static HWBusinessMtAdCollection getLocalData() {
        HWBusinessMtAdCollection mtAdCollection = null;
        String localDataStr = DiskCacheUtil.getCachedString(false, KEY_CACHE);
        // An empty or missing string gives null. A JSON parse error is printed and also gives
        // null.
        if (!TextUtils.isEmpty(localDataStr)) {
            Gson gson = SingleInstanceUtil.getGson();
            try {
                mtAdCollection = gson.fromJson(localDataStr, HWBusinessMtAdCollection.class);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return mtAdCollection;
    }

    /**
     * 清除本地缓存
     */
    public synchronized static void clearMtAdData() {
        TestLog.log("线上无示例开屏广告，清除本地缓存");
        // Clearing both disk and memory makes the next doLoadAdvert find nothing, so it reports
        // the no-cache failure.
        DiskCacheUtil.removeCacheOnCurrentThread(false, KEY_CACHE);
        mMTAdCollection = null;
    }


    /**
     * 缓存广告图片
     *
     * @param mtAdList 广告合集list
     */
    private static void cacheAdPicture(List<HWBusinessMtAd> mtAdList) {
        if (mtAdList != null) {
            for (HWBusinessMtAd mtAd : mtAdList) {
                GlideUtil.downloadOnly(mtAd.getPicture());
            }
        }
    }

    /**
     * 比较线上数据和本地数据，把线上跟本地相同的广告的showed属性拷贝给线上
     *
     * @param localLaunchAds  本地数据
     * @param onlineLaunchAds 线上数据
     */
    private static void compareOnlineAndLocal(List<HWBusinessMtAd> localLaunchAds, List<HWBusinessMtAd> onlineLaunchAds) {
        if (onlineLaunchAds != null && localLaunchAds != null) {
            for (HWBusinessMtAd onlineAd : onlineLaunchAds) {
                for (HWBusinessMtAd localAd : localLaunchAds) {
                    // Ids are compared as ints. For example, a local id 7 with showed=true makes
                    // an online id 7 showed=true, while online ads with new ids keep their own
                    // value.
                    if (localAd.getId() == onlineAd.getId()) {
                        onlineAd.setShowed(localAd.isShowed());
                    }
                }
            }
        }
    }

    /**
     * 记录广告已展示
     *
     * @param id 广告id
     */
    private void recordAdShowed(final int id) {
        // Runs on a worker thread under the class monitor, so it is ordered with respect to
        // setMtData, clearMtAdData and doLoadAdvert.
        ThreadExecutorUtil.executeTask(new Runnable() {
            @Override
            public void run() {
                synchronized (MTAdManager.class) {
                    // Looks up the current in-memory collection, which setMtData may have replaced
                    // since the ad was chosen, so the ad is matched by id rather than by object.
                    ArrayList<HWBusinessMtAd> adList = getAdsByType(mMTAdCollection, mAdSlot.getMt_ad_type());
                    if (adList != null) {
                        for (HWBusinessMtAd item : adList) {
                            if (item.getId() == id) {//id一致
                                item.setShowed(true);
                                TestLog.logGlide("MTAdManager", "记录已经展示：" + item.getPicture());
                                // Disk is rewritten only while the cache entry exists, so a
                                // clearMtAdData that ran in between is not undone.
                                if (DiskCacheUtil.hasCache(false, KEY_CACHE)) {//本地缓存数据存在时更新
                                    Gson gson = SingleInstanceUtil.getGson();
                                    DiskCacheUtil.cacheStringOnCurrentThread(false, gson.toJson(mMTAdCollection), KEY_CACHE);
                                }
                                // Stops at the first ad with a matching id.
                                break;
                            }
                        }
                    }
                }
            }
        });
    }
}
