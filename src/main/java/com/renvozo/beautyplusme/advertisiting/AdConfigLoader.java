/*
 * Reads Firebase Remote Config JSON for several ad slots, writes their switches and counts to
 * local preferences, and returns an AdPlatformConfig holding per-slot platform lists, show counts
 * and modes. loadConfig parses each slot with Gson and passes its platform list to
 * collectPlatforms, which saves the list as a JSON array through AdvertPreferences and fills two
 * SparseArrays keyed by slot type. Only the selfie-save, album and share banner slots feed the
 * returned config; the app wall, wrinkle video and statistics keys only write preferences. An
 * exception anywhere discards the returned config, but preferences already written stay written.
 */
package com.renvozo.beautyplusme.advertisiting;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.renvozo.beautyplusme.advert.config.AdvertPreferences;

import java.util.List;

/**
 * Firebase 远程配置加载器，负责从 FireBase 拉取广告配置解析后更新数据
 */

public class AdConfigLoader {

    /**
     * 拉取当前广告配置信息，将拿到的数据写入本地配置，并返回各广告位的平台配置
     *
     * @param context              上下文
     * @param firebaseRemoteConfig Firebase 远程配置
     */
    public static AdPlatformConfig loadConfig(
            final Context context, FirebaseRemoteConfig firebaseRemoteConfig) {

        // Callers get this empty config, not null, when either argument is null.
        AdPlatformConfig adPlatformConfig = new AdPlatformConfig();
        if (context == null || firebaseRemoteConfig == null) {
            return adPlatformConfig;
        }
        try {
            // collectPlatforms fills these two maps and they reach adPlatformConfig only at the
            // setter calls after the three banner slots; a slot whose list is null or empty has no
            // entry in either map.
            SparseArray<SparseArray> switchPlatforms = new SparseArray<>(); // 各广告位的拉取平台
            SparseArray<SparseIntArray> adRule = new SparseArray<>(); // 各广告位各平台的展示次数
            SparseIntArray showLimits = new SparseIntArray();  // 各个页面广告拉取模式
            Gson gson = new Gson();

            // 获取自拍确认页的广告位配置信息
            String selfieAdConfig = firebaseRemoteConfig.getString("ad_banner_selfiesave");
            // Malformed JSON makes fromJson throw and jumps to the catch; a null result skips this
            // slot entirely, leaving its earlier stored switch untouched.
            FireBaseAdConfig fireBaseSelfieAdConfig = gson.fromJson(selfieAdConfig, FireBaseAdConfig.class);
            if (fireBaseSelfieAdConfig != null) {
                AdPlatformConfig.AdConfigPrefs.putBoolean(context, "key_selfiesave_ad_sw", fireBaseSelfieAdConfig.ad_switch); // 存储自拍确认页的广告开关
                AdPlatformConfig.AdConfigPrefs.putInt(context, "key_selfiesave_ad_interval_times", fireBaseSelfieAdConfig.interval_times); // 存储自拍确认页的广告间隔次数
                // With a null or empty platform list nothing is saved, so platform data stored by
                // an earlier load stays in AdvertPreferences for this slot.
                collectPlatforms(context, fireBaseSelfieAdConfig.platforms, AdConstants.TYPE_SELFIE_SAVE,
                        switchPlatforms, adRule);// 存储并收集自拍确认页的拉取平台与展示次数

                // The mode is recorded even when the slot has no platforms, so showLimits can hold
                // types missing from the other two maps.
                showLimits.put(AdConstants.TYPE_SELFIE_SAVE, fireBaseSelfieAdConfig.mode);
                Log.v("Advert_Log", "自拍确认页配置信息---"
                        + " 开关:" + fireBaseSelfieAdConfig.ad_switch
                        + " 间隔次数:" + fireBaseSelfieAdConfig.interval_times
                        + " 拉取模式:" + fireBaseSelfieAdConfig.mode);
            }

            // 获取相册页的广告位配置信息
            String albumAdConfig = firebaseRemoteConfig.getString("ad_banner_album");
            FireBaseAdConfig fireBaseAlbumAdConfig = gson.fromJson(albumAdConfig, FireBaseAdConfig.class);
            if (fireBaseAlbumAdConfig != null) {
                // Unlike the selfie slot, only the switch is stored here; no interval count is
                // written for the album slot.
                AdPlatformConfig.AdConfigPrefs.putBoolean(context, "key_ablum_ad_sw", fireBaseAlbumAdConfig.ad_switch); // 存储相册页的广告开关
                collectPlatforms(context, fireBaseAlbumAdConfig.platforms, AdConstants.TYPE_ALBUM,
                        switchPlatforms, adRule);// 存储并收集相册页的拉取平台与展示次数

                showLimits.put(AdConstants.TYPE_ALBUM, fireBaseAlbumAdConfig.mode);
                Log.v("Advert_Log", "相册页配置信息---"
                        + " 开关:" + fireBaseAlbumAdConfig.ad_switch
                        + " 拉取模式:" + fireBaseAlbumAdConfig.mode);
            }

            // 获取保存与分享页的广告位配置信息
            String saveAdConfig = firebaseRemoteConfig.getString("ad_banner_save");
            FireBaseAdConfig fireBaseSaveAdConfig = gson.fromJson(saveAdConfig, FireBaseAdConfig.class);
            // Share-page data is collected under TYPE_SHARE although its remote key is
            // ad_banner_save.
            if (fireBaseSaveAdConfig != null) {
                AdPlatformConfig.AdConfigPrefs.putBoolean(context, "key_save_ad_sw", fireBaseSaveAdConfig.ad_switch); // 存储保存与分享页的广告开关
                collectPlatforms(context, fireBaseSaveAdConfig.platforms, AdConstants.TYPE_SHARE,
                        switchPlatforms, adRule);// 存储并收集保存与分享页的拉取平台与展示次数
                showLimits.put(AdConstants.TYPE_SHARE, fireBaseSaveAdConfig.mode);
                Log.v("Advert_Log", "保存与分享页页配置信息---"
                        + " 开关:" + fireBaseSaveAdConfig.ad_switch
                        + " 拉取模式:" + fireBaseSaveAdConfig.mode);
            }
            // Setting these before the remaining reads still lets a later exception discard them,
            // because the catch replaces adPlatformConfig with a new instance.
            adPlatformConfig.setPlatformAndPosition(switchPlatforms);
            adPlatformConfig.setPlatformWeights(adRule);
            adPlatformConfig.setShowLimits(showLimits);

            // 获取首页应用墙的广告位配置信息
            String homeAppWallConfig = firebaseRemoteConfig.getString("ad_appwall_home");
            // The app wall only stores its switch; its platforms and mode are ignored and never
            // enter the returned config.
            FireBaseAdConfig fireBaseAppWallAdConfig = gson.fromJson(homeAppWallConfig, FireBaseAdConfig.class);
            if (fireBaseAppWallAdConfig != null) {
                AdPlatformConfig.AdConfigPrefs.putBoolean(context, "key_appwall_home_ad_sw", fireBaseAppWallAdConfig.ad_switch); // 存储首页应用墙的广告开关
                Log.v("Advert_Log", "首页应用墙配置信息---"
                        + " 开关:" + fireBaseAppWallAdConfig.ad_switch);
            }

            // 获取祛皱广告位配置信息
            String removeWrinkleAdConfig = firebaseRemoteConfig.getString("ad_video_removewrinkle");
            // As with the app wall, only the on/off switch of the wrinkle video slot is kept.
            FireBaseAdConfig fireBaseRWAdConfig = gson.fromJson(removeWrinkleAdConfig, FireBaseAdConfig.class);
            if (fireBaseRWAdConfig != null) {
                AdPlatformConfig.AdConfigPrefs.putBoolean(context, "key_rw_video_ad_sw", fireBaseRWAdConfig.ad_switch); // 存储祛皱广告开关
                Log.v("Advert_Log", "祛皱广告配置信息---"
                        + " 开关:" + fireBaseRWAdConfig.ad_switch);
            }

            // 获取统计信息开关
            boolean firebase_sta_sw = firebaseRemoteConfig.getBoolean("roi_firebase_statistics_switch");
            // These three flags are read directly as booleans rather than parsed from JSON, so
            // they cannot throw a Gson parse error.
            boolean segmention_sta_sw = firebaseRemoteConfig.getBoolean("roi_segment_statistics_switch");
            boolean location_sta_sw = firebaseRemoteConfig.getBoolean("location_info_statistics_switch");
            AdPlatformConfig.AdConfigPrefs.putBoolean(context, "roi_firebase_statistics_switch", firebase_sta_sw); // 存储 FIREBASE 统计开关
            AdPlatformConfig.AdConfigPrefs.putBoolean(context, "roi_segment_statistics_switch", segmention_sta_sw); // 存储 SEGMENT 统计开关
            AdPlatformConfig.AdConfigPrefs.putBoolean(context, "location_info_statistics_switch", location_sta_sw); // 存储定位库统计开关
            Log.v("Advert_Log", "统计配置信息---"
                    + " FIREBASE统计开关:" + firebaseRemoteConfig.getBoolean("roi_firebase_statistics_switch")
                    + " SEGMENT统计开关:" + firebaseRemoteConfig.getBoolean("roi_segment_statistics_switch")
                    + " 定位库统计开关:" + firebaseRemoteConfig.getBoolean("location_info_statistics_switch")
            );

        }catch (Exception e){
            // Returning a fresh empty config means a bad value in a later slot also hides the
            // earlier valid slots from the caller, while their preferences have already been
            // written.
            adPlatformConfig = new AdPlatformConfig();
            Log.v("Advert_Log", "配置信息异常");
        }
        return adPlatformConfig;
    }


    /**
     * 将从 FireBase 拉取的平台数据整理成 Json 数组并保存
     *
     * @param context      上下文
     * @param platformList 平台数组
     * @param type         广告位类型：相册页=0 保存与分享页=1 自拍确认页=2
     */
    private static void saveAdPlatforms(Context context, List<FireBasePlatformData> platformList, int type) {
        // toJsonTree on a List always yields a JSON array, which is why getAsJsonArray can be
        // called without a type check.
        Gson gson = new GsonBuilder().create();
        JsonElement platformElement = gson.toJsonTree(platformList);
        JsonArray jsonArray = platformElement.getAsJsonArray();
        // The array string is stored per slot type, replacing the previous value for that type.
        AdvertPreferences.savePlatformsData(context, type, jsonArray.toString());
    }

    /**
     * Records one slot's platforms in the shared maps passed in by loadConfig, keyed by type;
     * within the slot, entries are keyed by their position in platformList.
     */
    private static void collectPlatforms(Context context, List<FireBasePlatformData> platformList, int type,
                                         SparseArray<SparseArray> switchPlatforms, SparseArray<SparseIntArray> adRules) {
        // The check returns without doing anything for null or empty input, so no empty
        // SparseArray is ever put for a slot.
        if (platformList != null && platformList.size() > 0) {
            saveAdPlatforms(context, platformList, type);
            SparseArray platfroms = new SparseArray<>();
            SparseIntArray adRule = new SparseIntArray();
            for (int ii = 0, max = platformList.size(); ii < max; ii++) {
                FireBasePlatformData platformItem = platformList.get(ii);
                // Keys are list indexes, so remote order is kept: for [{platform A, show_times 2},
                // {platform B, show_times 1}] this builds platforms {0:A, 1:B} and rules {0:2,
                // 1:1}.
                platfroms.put(ii, platformItem.platform);
                adRule.put(ii, platformItem.show_times);
                // The switch only chooses the log text; a type outside the three cases is still
                // collected, just not logged.
                switch (type) {
                    case AdConstants.TYPE_SELFIE_SAVE: // 自拍确认页
                        Log.v("Advert_Log", "自拍确认页配置信息---"
                                + " 拉取平台与次数---"
                                + " 平台:" + platformItem.platform
                                + " 展示次数:" + platformItem.show_times);
                        break;
                    case AdConstants.TYPE_ALBUM: // 相册页
                        Log.v("Advert_Log", "相册页配置信息---"
                                + " 拉取平台与次数---"
                                + " 平台:" + platformItem.platform
                                + " 展示次数:" + platformItem.show_times);
                        break;
                    case AdConstants.TYPE_SHARE: // 保存与分享页
                        Log.v("Advert_Log", "保存与分享页配置信息---"
                                + " 拉取平台与次数---"
                                + " 平台:" + platformItem.platform
                                + " 展示次数:" + platformItem.show_times);
                        break;
                }
            }
            // put replaces any entry already stored for the same type, so the last call for a slot
            // wins.
            switchPlatforms.put(type, platfroms);
            adRules.put(type, adRule);
        }
    }
}
