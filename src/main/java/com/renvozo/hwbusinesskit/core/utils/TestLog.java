/*
 * Debug logging helpers that write to Logcat under one fixed tag and do nothing unless
 * MTHWBusinessConfig.isDebug() returns true.
 */
package com.renvozo.hwbusinesskit.core.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.renvozo.hwbusinesskit.core.MTHWBusinessConfig;
import com.renvozo.hwbusinesskit.core.bean.AdSlot;
import com.renvozo.hwbusinesskit.core.bean.Business;
import com.renvozo.hwbusinesskit.core.bean.RemoteAdSlot;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 测试打印Log方法
 */
public class TestLog {
    private static final String TAG = "HWBusinessSDK_Tester";

    public static void log(String msg) {
        if (MTHWBusinessConfig.isDebug()) {
            Log.d(TAG, msg);
        }
    }

    /**
     * A null business and one with a null or empty ad list both log the tag with the "空" marker.
     * Otherwise each ad slot is logged as its own JSON line, using the shared Gson from
     * SingleInstanceUtil.
     */
    public static void logBusinessAds(String tag, Business business) {
        if (MTHWBusinessConfig.isDebug()) {
            if (business == null) {
                Log.d(TAG, tag + "：空");
                return;
            }
            ArrayList<AdSlot> adSlotList = business.getAds();
            if (adSlotList == null || adSlotList.isEmpty()) {
                Log.d(TAG, tag + "：空");
            } else {
                Gson gson = SingleInstanceUtil.getGson();
                Log.d(TAG, tag + "：");
                for (AdSlot adSlot : adSlotList) {
                    Log.d(TAG, "广告位：" + gson.toJson(adSlot));
                }
            }
        }
    }

    /**
     * The gson argument must be non-null whenever remoteAdSlot is non-null.
     */
    public static void logFirebase(String tag, RemoteAdSlot remoteAdSlot, Gson gson) {
        // A null remoteAdSlot logs the "空" marker and returns before gson is used.
        if (MTHWBusinessConfig.isDebug()) {
            if (remoteAdSlot == null) {
                Log.d(TAG, tag + "：空");
                return;
            }
            Log.d(TAG, tag + "：" + gson.toJson(remoteAdSlot));
        }
    }

    /**
     * Formats as Glide>>method#msg; for example, ("GlideUtil", "hasCached()") logs
     * Glide>>GlideUtil#hasCached().
     */
    public static void logGlide(String method, String msg) {
        if (MTHWBusinessConfig.isDebug()) {
            Log.d(TAG, "Glide>>" + method + "#" + msg);
        }
    }

    /**
     * The map is printed through HashMap.toString, giving {key=value, ...} in no guaranteed order.
     */
    public static void logPostParams(String tag, HashMap<String, String> paramsMap) {
        if (MTHWBusinessConfig.isDebug()) {
            if (paramsMap == null) {
                Log.d(TAG, tag + "：空");
                return;
            }
            Log.d(TAG, tag + "：" + paramsMap);
        }
    }
}
