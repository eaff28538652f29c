/*
 * Opens an ad's URL for the user, either in the in-app WebActivity or in an external app through
 * an ACTION_VIEW intent, choosing by the ad's numeric action string. openAd reports whether a
 * launch was attempted and swallows a browser launch failure. openAdInBrowser always uses
 * ACTION_VIEW and ignores the action field.
 */
package com.renvozo.beautyplusme.advertisiting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renvozo.beautyplusme.web.WebActivity;
import com.renvozo.hwbusinesskit.core.bean.AdData;

/**
 * desc : 广告跳转操作辅助类
 */

public class AdJumpHelper {

    private static final String TAG = AdJumpHelper.class.getSimpleName();
    /** 广告操作类型 */
    private static final int ACTION_WEB = 1;
    private static final int ACTION_BROWSER = 2;

    /**
     * Returns false for null data, an empty URL, or a browser launch that throws; an action value
     * other than 1 or 2 opens nothing yet still returns true. RequestCode reaches only the
     * WebActivity launch, so the caller's onActivityResult sees it.
     */
    public static boolean openAd(@NonNull Activity activity, AdData adData, int RequestCode) {
        if (adData == null) return false;
        String url = adData.getUrl();
        boolean isOpenSuccess = false;
        if (!TextUtils.isEmpty(url)) {
            if ("mt".equals(adData.getPlatform())) {
            }
            // An empty action keeps the browser default; a non-numeric action also keeps it
            // because the parse exception is swallowed, e.g. "1" opens WebActivity while "abc"
            // opens the browser.
            int adAction = ACTION_BROWSER;
            if (TextUtils.isEmpty(adData.getAction())) {
                adAction = ACTION_BROWSER;
            } else {
                try {
                    adAction = Integer.parseInt(adData.getAction());
                } catch (Exception e) {
                }
            }

            if (adAction == ACTION_WEB) {//WebView
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("url", adData.getUrl());
                activity.startActivityForResult(intent, RequestCode);
            } else if (adAction == ACTION_BROWSER) {//系统浏览器
                try {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(adData.getUrl()));
                    // startActivity throws ActivityNotFoundException when no installed app handles
                    // the URL, which the catch turns into a false result.
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();//没有浏览器的异常
                    return false;
                }
            }
            // 其他操作类型不做跳转，同样返回成功
            isOpenSuccess = true;
        }
        return isOpenSuccess;
    }

    /**
     * 使用浏览器打开广告链接
     * @param context 上下文对象
     * @param adData 广告数据
     * @return 浏览器是否打开成功
     */
    public static boolean openAdInBrowser(@NonNull Context context, AdData adData) {
        // Unlike openAd, there is no catch here, so a launch exception reaches the caller.
        if (adData == null || TextUtils.isEmpty(adData.getUrl())) {
            return false;
        }
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(adData.getUrl()));
        context.startActivity(intent);
        return true;
    }
}
