// Stand-in for the Evlara store-ad SDK (not served): StoreAdHelper. Tracking has no server to report to, and opening an
// ad shows its store page.
package com.evlara.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

public class StoreAdHelper {

    /** The ads' ids joined by commas, e.g. "a,b". */
    public static String buildAdsKey(List ads, boolean all) {
        StringBuilder key = new StringBuilder();
        for (Object ad : ads) {
            if (key.length() > 0) {
                key.append(',');
            }
            key.append(((StoreAdItem) ad).getId());
        }
        return key.toString();
    }

    public static void trackAds(Context context, List ads, String adsKey, int action) {
        EvlaraLog.warn("track " + action + " " + adsKey + ": no store server to report to");
    }

    public static void preloadAds(Context context, List ads) {
    }

    public static void openAd(Context context, StoreAdItem ad, DownloadCallback callback) {
        callback.onStart();
        if (!TextUtils.isEmpty(ad.getId())) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ad.getId()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        callback.onFinish();
    }
}
