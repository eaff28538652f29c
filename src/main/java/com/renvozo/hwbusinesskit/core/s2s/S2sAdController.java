/*
 * Serves server-side ads per ad slot. loadAd starts a new thread that scans the slot's cached ad
 * list and returns the first unshown, unexpired ad whose images are already cached. Otherwise it
 * posts a form request, filters the returned ads to the slot's types, stores them in memory and on
 * disk, and reports the first one. Images and videos are fetched ahead through Glide and
 * DiskCacheUtil so later loads can come from cache. The static map and the disk entry under
 * KEY_CACHE plus slot id hold one collection per slot; recordAdShowed marks an ad shown there so
 * loadAd skips it afterwards.
 */
package com.renvozo.hwbusinesskit.core.s2s;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.renvozo.http.client.HttpClient;
import com.renvozo.http.client.HttpRequest;
import com.renvozo.http.client.HttpResponse;
import com.renvozo.hwbusinesskit.core.MTHWBusinessConfig;
import com.renvozo.hwbusinesskit.core.bean.AdSlot;
import com.renvozo.hwbusinesskit.core.s2s.bean.S2sAd;
import com.renvozo.hwbusinesskit.core.s2s.bean.S2sAdCollection;
import com.renvozo.hwbusinesskit.core.utils.DiskCacheUtil;
import com.renvozo.hwbusinesskit.core.utils.GlideUtil;
import com.renvozo.hwbusinesskit.core.utils.SingleInstanceUtil;
import com.renvozo.hwbusinesskit.core.utils.TestLog;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.HashUtils;
import com.renvozo.library.util.app.AppUtils;
import com.renvozo.library.util.net.NetworkInfoUtils;
import com.renvozo.library.util.locale.DisplayUtils;
import com.renvozo.secret.MtSecret;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * 服务器广告管理者
 *
 */
public class S2sAdController {

    /**
     * 本地磁盘广告数据Key
     */
    private static final String KEY_CACHE = "hw_business_s2s_ad_data";

    /**
     * Sent as the preferCounter form value in every online request.
     */
    private static final String S2S_AD_COUNT = "3";
    private static final String S2S_OS_ANDROID = "android";
    /**
     * 线上广告服务器地址
     */
    private static final String S2S_URL = "https://ads.example/s2s/data";
    /**
     * 测试广告服务器地址
     */
    private static final String S2S_URL_TEST = "http://ads-test.example/s2s/data";

    /**
     * 本地广告缓存，减少磁盘IO
     */
    private static Map<String, S2sAdCollection> mS2sAdCollections = Collections.synchronizedMap(new HashMap<String, S2sAdCollection>());

    /**
     * 添加时间戳加密
     */
    private static void addTimestampSecret(String gaid, HttpRequest httpRequest){
        // With empty input neither the secret nor the timestamp form field is added.
        if (!TextUtils.isEmpty(gaid)) {
            /**
             * 时间戳加密
             * 取出第2、4、7、9、12、22位字符。
             */
            String content = HashUtils.hash(gaid);

            // Six fixed positions are read from the hash string, so that string must be at least
            // 23 characters long or charAt throws.
            int index2 = 2;
            int index4 = 4;
            int index7 = 7;
            int index9 = 9;
            int index12 = 12;
            int index22 = 22;
            char char2 = content.charAt(index2);
            char char4 = content.charAt(index4);
            char char7 = content.charAt(index7);
            char char9 = content.charAt(index9);
            char char12 = content.charAt(index12);
            char char22 = content.charAt(index22);

            long timestamp = System.currentTimeMillis();

            // The hour is taken in the fixed GMT+08 zone as two digits, whatever the device zone
            // is. For example, 09:40 there gives "09".
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH", new Locale("en"));
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08"));
            String hour= simpleDateFormat.format(new Date(timestamp));

            // The leading "" forces string concatenation; without it the six chars would be added
            // as numbers. The result is six hash characters followed by the two-digit hour, eight
            // characters in all.
            String key = "" + char2 + char4 + char7 + char9 + char12 + char22 + hour;
            String secret = MtSecret.encode(gaid, key);
            httpRequest.addFormParam("secret", secret);
            // The clock is read again here, in seconds: 1700000000123 ms is sent as "1700000000".
            httpRequest.addFormParam("timestamp", String.valueOf(timestamp / 1000));
        }
    }

    /**
     * 解析线上数据
     */
    private static void analyzeOnlineData(AdSlot slot, HttpResponse response, S2sAdListener s2sAdListener){
        // A null response is reported as a failure that names the slot id.
        if (response != null) {
            S2sAdCollection s2sAdCollection;
            try {
                // A failure reading the body and a failure parsing the JSON both land in the catch
                // below and produce the same message.
                String body = response.getBodyString();

                TestLog.log("s2s服务端返回数据，广告位：" + slot.getAd_slot_id() + "，内容：" + body);
                s2sAdCollection = SingleInstanceUtil.getGson().fromJson(body, S2sAdCollection.class);
            } catch (Exception e) {
                e.printStackTrace();
                if (s2sAdListener != null) {
                    s2sAdListener.onFailed("s2s服务器数据解析异常");
                }
                return;
            }

            // Parsing can succeed and still yield null, for example for an empty body. That case
            // is reported like a parse error.
            if (s2sAdCollection == null) {
                if (s2sAdListener != null) {
                    s2sAdListener.onFailed("s2s服务器数据解析异常");
                }
                return;
            }

            // 本广告位的广告，过滤出其所需的广告类型数据
            filterAndPackingAd(slot, s2sAdCollection);

            // After filtering, the list holds only ads whose type the slot accepts, with no
            // interstitials, and expirations are in milliseconds.
            ArrayList<S2sAd> s2sAdList = s2sAdCollection.getData();

            if (s2sAdList != null && !s2sAdList.isEmpty()) {
                //缓存广告数据
                S2sAdCollection localCollection = getLocalData(slot.getAd_slot_id());
                // Shown flags from the earlier cached list are copied onto matching ids before the
                // new list replaces it. Without this, already-shown ads would be served again by
                // loadAd.
                if (localCollection != null) {
                    compareOnlineAndLocal(localCollection.getData(), s2sAdList);
                }
                setLocalData(slot.getAd_slot_id(), s2sAdCollection);

                // 取第一个广告加载
                final S2sAd s2sAd = s2sAdList.get(0);

                // If the first ad's images are cached it is reported at once. Otherwise
                // downloadAdImg reports it, or a failure, when the download completes.
                if (checkAdImg(s2sAd)) {

                    TestLog.logGlide("S2sAdController", "analyzeOnlineData():广告有缓存 " + s2sAd.getAd_id());

                    if (s2sAdListener != null) {
                        s2sAdListener.onLoaded(s2sAd);
                    }
                } else {

                    TestLog.logGlide("S2sAdController", "analyzeOnlineData():广告无缓存 " + s2sAd.getAd_id());

                    downloadAdImg(s2sAd, s2sAdListener, true);
                }

                // Runs over the whole list, including the first ad. Entries already cached are
                // skipped and the rest are downloaded with no listener, so this step never fires
                // callbacks.
                preloadAdImg(s2sAdList);

            } else {
                // Reached when the server sent no ads or filtering removed them all.
                if (s2sAdListener != null) {
                    s2sAdListener.onFailed("s2s服务器数据异常");
                }
            }

        } else {
            if (s2sAdListener != null) {
                s2sAdListener.onFailed("s2s服务器数据异常，广告位：" + slot.getAd_slot_id() + "，无响应内容");
            }
        }
    }

    /**
     * 缓存视频，在非WiFi环境下判断是否选择缓存
     */
    private static void cacheVideo(S2sAd s2sAd){
        // Caches only video ads with a URL, and only when the wifi-only setting is off or wifi is
        // connected.
        if ("video".equals(s2sAd.getAd_type())
                && !TextUtils.isEmpty(s2sAd.getVideo_url())
                && (!MTHWBusinessConfig.isWifiOnly() || NetworkInfoUtils.isWifiConnected(BaseApplication.getApplicationInstance()))) {
            DiskCacheUtil.cacheUrlOnThread(false, s2sAd.getVideo_url());
        }
    }

    /**
     * 判断广告图片是否缓存
     * @param s2sAd 服务器广告
     * @return 是否有缓存
     */
    private static boolean checkAdImg(S2sAd s2sAd){
        // Interstitial and unrecognised types stay false, so they never count as cached.
        boolean hasCache = false;

        if (s2sAd != null) {
            if ("native".equals(s2sAd.getAd_type())) {
                // A native ad needs both its logo and its image cached.
                hasCache = GlideUtil.hasCached(s2sAd.getLogo_url()) && GlideUtil.hasCached(s2sAd.getImage_url());

            } else if ("banner".equals(s2sAd.getAd_type())) {

                hasCache = GlideUtil.hasCached(s2sAd.getLogo_url());

            } else if ("brand".equals(s2sAd.getAd_type())) {
                hasCache = GlideUtil.hasCached(s2sAd.getImage_url());

            } else if ("interstitial".equals(s2sAd.getAd_type())) {

            } else if ("video".equals(s2sAd.getAd_type())) {
                //视频未缓存时先缓存视频，再判断图片缓存
                if (!hasVideoCache(s2sAd)) {
                    // Checking a video ad can start caching its video as a side effect. The
                    // returned value depends only on the image, so an ad can count as cached while
                    // its video is still missing.
                    cacheVideo(s2sAd);
                }
                hasCache = GlideUtil.hasCached(s2sAd.getImage_url());

            }
        }

        return hasCache;
    }

    /**
     * 将源列表中相同id广告的展示状态同步到目标列表
     */
    private static void compareOnlineAndLocal(ArrayList<S2sAd> sourceList, ArrayList<S2sAd> targetList){
        // For each target ad, any source ad with the same non-empty id supplies its shown flag; if
        // several match, the last wins. Example: source [A shown, B unshown] and target [B, C]
        // leaves B unshown and C unchanged.
        if (targetList != null && sourceList != null) {
            for (S2sAd target : targetList) {
                for (S2sAd source : sourceList) {
                    String adId = source.getAd_id();
                    if (!TextUtils.isEmpty(adId) && adId.equals(target.getAd_id())) {
                        target.setShowed(source.isShowed());
                    }
                }
            }
        }
    }

    /**
     * 过滤出其所需的广告类型数据，并且做好打包处理
     */
    private static void filterAndPackingAd(AdSlot adSlot, S2sAdCollection s2sAdCollection){
        // Works on the collection's own list in place, so the caller sees the filtered result.
        ArrayList<S2sAd> s2sAdList = s2sAdCollection.getData();

        if (s2sAdList != null) {
            // Removals are gathered first and applied after the loop, because removing inside the
            // for-each would throw ConcurrentModificationException.
            ArrayList<S2sAd> removeList = new ArrayList<>();

            for (S2sAd s2sAd : s2sAdList) {
                //过滤出其所需的广告类型数据
                if (!adSlot.containsType(s2sAd.getAd_type())) {
                    removeList.add(s2sAd);
                } else {
                    if ("interstitial".equals(s2sAd.getAd_type())) {
                        //插页广告类型不加载
                        removeList.add(s2sAd);
                    } else {
                        //打包处理
                        if (s2sAd.getExpiration_time() != 0) {
                            // A nonzero expiration is multiplied by 1000 so loadAd can compare it
                            // with System.currentTimeMillis. For example, 1700000000 becomes
                            // 1700000000000; zero means no expiry and stays zero.
                            s2sAd.setExpiration_time(s2sAd.getExpiration_time() * 1000);
                        }
                    }
                }
            }
            s2sAdList.removeAll(removeList);
        }
    }

    /**
     * 视频广告视频是否有缓存
     */
    private static boolean hasVideoCache(S2sAd s2sAd){
        // An empty URL returns false without consulting the disk cache.
        return !TextUtils.isEmpty(s2sAd.getVideo_url()) &&
                DiskCacheUtil.hasCache(false, s2sAd.getVideo_url());
    }

    /**
     * 按优先级加载广告
     * 非线上数据安全，在线程调用
     * @param s2sAdListener 内部线程回调，需设置线程
     */
    public static void loadAd(final AdSlot adSlot, final S2sAdListener s2sAdListener){
        // This check runs on the caller's thread, so this failure fires there synchronously. Every
        // other callback comes from the worker thread or a download callback.
        if (adSlot == null || TextUtils.isEmpty(adSlot.getAd_slot_id())) {
            if (s2sAdListener != null) {
                s2sAdListener.onFailed("广告位不存在");
            }
            return;
        }

        // Each call starts its own thread. Cache reads, disk IO and the blocking HTTP call all run
        // on it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Memory is checked first, then disk; see getLocalData.
                S2sAdCollection s2sAdCollection = getLocalData(adSlot.getAd_slot_id());

                if (s2sAdCollection != null && s2sAdCollection.getData() != null) {

                    //按优先级，优先加载已缓存的未展示的广告
                    for (final S2sAd s2sAd : s2sAdCollection.getData()) {
                        // An ad is usable when it has not been shown and its expiration is zero or
                        // not yet passed. The first usable ad in list order with cached images is
                        // served, and the return skips the network.
                        if (!s2sAd.isShowed() && (s2sAd.getExpiration_time() == 0 || System.currentTimeMillis() <= s2sAd.getExpiration_time())) {

                            // This check can start caching a video ad's video as a side effect.
                            if (checkAdImg(s2sAd)) {

                                TestLog.logGlide("S2sAdController", "loadAd():广告有缓存 " + s2sAd.getAd_id());

                                if (s2sAdListener != null) {
                                    s2sAdListener.onLoaded(s2sAd);
                                }
                                return;

                            } else {

                                TestLog.logGlide("S2sAdController", "loadAd():广告无缓存 " + s2sAd.getAd_id());

                                TestLog.log("id为：" + s2sAd.getAd_id() + "的广告图片未下载成功");
                            }
                        } else {

                            TestLog.log("id为：" + s2sAd.getAd_id() + "的广告已展示或已过期");

                        }
                    }
                }

                // Reached when there is no cache, or when no cached ad is both usable and fully
                // downloaded.
                loadOnlineAd(adSlot, s2sAdListener);
            }
        }).start();

    }


    private static void loadOnlineAd(final AdSlot adSlot, final S2sAdListener s2sAdListener) {
        TestLog.log("开始获取线上s2s广告数据，广告位：" + adSlot.getAd_slot_id());
        // Without an app id the request is never sent.
        if (TextUtils.isEmpty(MTHWBusinessConfig.getS2SAppId())) {

            if (s2sAdListener != null) {
                s2sAdListener.onFailed("未设置s2s AppId");
            }
            return;
        }

        HttpRequest httpRequest = new HttpRequest();

        // The debug setting switches to the test server address.
        httpRequest.setUrl(MTHWBusinessConfig.isDebug() ? S2S_URL_TEST : S2S_URL);
        httpRequest.addFormParam("softid", MTHWBusinessConfig.getS2SAppId());
        httpRequest.addFormParam("slotid", adSlot.getAd_slot_id());
        httpRequest.addFormParam("preferCounter", S2S_AD_COUNT);
        httpRequest.addFormParam("gaid", MTHWBusinessConfig.getGaid());
        httpRequest.addFormParam("brand", DisplayUtils.getBrand());
        httpRequest.addFormParam("model", DisplayUtils.getModel());
        httpRequest.addFormParam("os", S2S_OS_ANDROID);
        httpRequest.addFormParam("osv", DisplayUtils.getOsVersion());
        httpRequest.addFormParam("language", Locale.getDefault().toString());
        httpRequest.addFormParam("area", MTHWBusinessConfig.getCountryCode());
        // Any connection other than wifi is reported as mobile.
        httpRequest.addFormParam("network", NetworkInfoUtils.isWifiConnected(BaseApplication.getApplication()) ? "wifi" : "mobile");
        httpRequest.addFormParam("appversion", AppUtils.getVersionName());
        //是否限制广告跟踪
        httpRequest.addFormParam("dnt", MTHWBusinessConfig.isIsLimitAdTrackingEnabled() ? "1" : "0");

        // Limited ad tracking is read a second time here only for logging.
        if (MTHWBusinessConfig.isIsLimitAdTrackingEnabled()) {
            TestLog.log("用户限制广告跟踪");
        }
        httpRequest.addFormParam("gender", MTHWBusinessConfig.getUserGender());
        //时间戳加密
        String timestamp = String.valueOf(System.currentTimeMillis());
        // The token is the current time in milliseconds as a string, and the same string is the
        // input that addTimestampSecret hashes to build the key.
        httpRequest.addFormParam("token", timestamp);
        addTimestampSecret(timestamp, httpRequest);

        HttpResponse response = null;
        try {
            // This call blocks on loadAd's worker thread. A thrown exception is reported as a
            // fetch failure, and parsing is skipped.
            response = HttpClient.getInstance().execute(httpRequest);
        } catch (Exception e) {
            e.printStackTrace();

            if (s2sAdListener != null) {
                s2sAdListener.onFailed("s2s服务器数据获取异常");
            }
            return;
        }

        // A null response is handled inside analyzeOnlineData.
        analyzeOnlineData(adSlot, response, s2sAdListener);
    }

    /**
     * 广告图片下载
     * @param s2sAdListener 可为空，空时静默预加载
     */
    private static void downloadAdImg(final S2sAd s2sAd, final S2sAdListener s2sAdListener, boolean isSync){
        TestLog.log("下载广告图片和视频-广告类型：" + s2sAd.getAd_type() + " 是否同步下载：" + isSync + " 广告视频链接：" + s2sAd.getVideo_url());

        // One listener serves every download for this ad. Returning true marks the event handled
        // in Glide, so the target's own callbacks are not invoked.
        RequestListener<File> requestListener = new RequestListener<File>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target,
                                        boolean isFirstResource) {

                TestLog.logGlide("S2sAdController", "downloadAdImg()->onLoadFailed()");

                if (s2sAdListener != null) {
                    s2sAdListener.onFailed("s2s广告图片下载失败");
                }
                return true;
            }

            @Override
            public boolean onResourceReady(File resource, Object model, Target<File> target,
                                           DataSource dataSource, boolean isFirstResource) {

                TestLog.logGlide("S2sAdController", "downloadAdImg()->onResourceReady():file = " + resource);

                //缓存成功，可以播放广告
                if (s2sAdListener != null) {
                    s2sAdListener.onLoaded(s2sAd);
                }
                return true;
            }
        };

        // For native ads the logo is fetched without a listener, so onLoaded depends only on the
        // image and can fire before the logo is ready.
        if ("native".equals(s2sAd.getAd_type())) {
            GlideUtil.downloadOnly(s2sAd.getLogo_url());
            GlideUtil.downloadOnly(s2sAd.getImage_url(), requestListener);
        } else if ("banner".equals(s2sAd.getAd_type())) {
            // For banner ads only the logo is fetched and reported.
            GlideUtil.downloadOnly(s2sAd.getLogo_url(), requestListener);
        } else if ("brand".equals(s2sAd.getAd_type())) {
            GlideUtil.downloadOnly(s2sAd.getImage_url(), requestListener);
        } else if ("interstitial".equals(s2sAd.getAd_type())) {

        } else if ("video".equals(s2sAd.getAd_type())) {
            //视频广告，视频连同图片一起缓存
            GlideUtil.downloadOnly(s2sAd.getImage_url(), requestListener);

            //视频广告缓存
            if (!hasVideoCache(s2sAd)) {
                // The video is cached alongside the image only if it is not already on disk. The
                // listener still reports only the image result.
                cacheVideo(s2sAd);
            }
        }
    }

    /**
     * 广告预加载，下载未缓存的广告图片
     * 仅下载，不做广告显示
     */
    private static void preloadAdImg(ArrayList<S2sAd> s2sAdCollection){
        if(s2sAdCollection != null){
            for (S2sAd s2sAd: s2sAdCollection){
                if(s2sAd != null){
                    // Ads whose images are already cached need nothing; only missing ones are
                    // downloaded.
                    if(checkAdImg(s2sAd)){

                    }else {

                        TestLog.logGlide("S2sAdController", "preloadAdImg():无缓存所以进行预加载");

                        downloadAdImg(s2sAd, null, false);
                    }
                }
            }
        }
    }

    /**
     * 记录广告展示，修改本地缓存，已展示的广告不再进行加载
     */
    public static void recordAdShowed(String adSlodId, S2sAd s2sAd){
        // An empty slot id is ignored.
        if (!TextUtils.isEmpty(adSlodId)) {
            S2sAdCollection s2sAdCollection = getLocalData(adSlodId);
            if (s2sAdCollection != null) {
                ArrayList<S2sAd> s2sAdList = s2sAdCollection.getData();

                if (s2sAdList != null) {
                    for (S2sAd item : s2sAdList) {
                        // Only the first unshown entry with the same non-empty id is flipped;
                        // entries already shown are left as they are.
                        if (!TextUtils.isEmpty(item.getAd_id()) && item.getAd_id().equals(s2sAd.getAd_id())
                                && !item.isShowed()) {
                            item.setShowed(true);
                            //有缓存才进行修改，也是一个数据保护好
                            if (DiskCacheUtil.hasCache(false, KEY_CACHE + adSlodId)) {
                                // The entry is rewritten only if it already exists on disk. The
                                // flag set above lives on the object held in the memory map, so
                                // memory reflects it either way.
                                DiskCacheUtil.cacheStringOnCurrentThread(false, SingleInstanceUtil.getGson()
                                        .toJson(s2sAdCollection), KEY_CACHE + adSlodId);
                            }
                            // Stops after the first match, so duplicate ids later in the list keep
                            // their flags.
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * @return 可为null
     */
    private static S2sAdCollection getLocalData(String adSlodId) {
        S2sAdCollection s2sAdCollection = null;

        // An empty slot id returns null without touching either cache.
        if (!TextUtils.isEmpty(adSlodId)) {
            //先读取内存缓存
            s2sAdCollection = mS2sAdCollections.get(adSlodId);

            if (s2sAdCollection == null) {
                //无则读取磁盘缓存
                try {
                    // A missing disk entry or bad JSON either throws into the catch or yields
                    // null.
                    String localData = DiskCacheUtil.getCachedString(false, KEY_CACHE + adSlodId);

                    s2sAdCollection = SingleInstanceUtil.getGson().fromJson(localData, S2sAdCollection.class);

                    // A null result is stored too. The map returns null for it on the next call,
                    // so the disk is read again.
                    mS2sAdCollections.put(adSlodId, s2sAdCollection);

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure while reading is reported to callers as no local data.
                    s2sAdCollection = null;
                }
            }
        }
        return s2sAdCollection;
    }

    /**
     * 缓存至磁盘和内存中
     */
    private static void setLocalData(String adSlodId, S2sAdCollection s2sAdCollection) {

        // Memory and disk get the same collection, which fully replaces the slot's earlier entry;
        // analyzeOnlineData carries the earlier showed flags over first.
        if (!TextUtils.isEmpty(adSlodId) && s2sAdCollection != null) {
            //缓存内存
            mS2sAdCollections.put(adSlodId, s2sAdCollection);

            //缓存磁盘
            DiskCacheUtil.cacheStringOnCurrentThread(false, SingleInstanceUtil.getGson().toJson(s2sAdCollection), KEY_CACHE + adSlodId);
        }
    }
}
