/*
 * Starts other apps and web pages through intents and checks what the device can resolve.
 * reportAndOpenUrl sends a statistics request off the caller's thread while the link opens.
 * openImageWithApp and hasActivityForAction build the same package, action and image type, so the
 * check tells whether that open can resolve. isAppInstalled and launchApp work from the package
 * name alone, and only constants are shared, with nothing kept between calls.
 */
package com.renvozo.beautyplusme.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.commsource.net.StatisticsRequester;
import com.commsource.utils.ThreadUtil;

import java.io.File;
import java.util.List;

public class AppIntentUtil {

	/**
	 * Package names and actions meant to be passed as appPackage and appAction to the methods
	 * below.
	 */
	public static final String WHEECAM_PACKAGE = "com.renvozo.wheecam";
	public static final String MAKEUP_PACKAGE = "com.renvozo.makeup";
	public static final String ONE_KEY_MAKEUP_ACTION = "com.renvozo.makeup.intent.action.ONEKEYMAKEUPBEAUTY";
	
	public static final String BEAUTYPLUS_PACKAGE = "com.commsource.beautyplus";

    public static final String SELFIE_CITY_EDIT_ACTION = "com.renvozo.selfiecity.intent.action.EDIT";
	
	/**
	 * Both arguments are string resource IDs; the report string is a format that takes the device
	 * ID first and the Android ID second.
	 */
	public static void reportAndOpenUrl(final Context context, final int reportUrlResId, final int openUrlResId)
    {
        // The ID lookups and the request are handed to ThreadUtil, so the VIEW intent below is
        // started without waiting for them.
        ThreadUtil.execute(new Runnable() {

            @Override
            public void run() {
                String android_id = Settings.Secure.getString(context.getContentResolver(), "android_id");
                TelephonyManager tManager = (TelephonyManager)context.getSystemService("phone");
                String deviceId = tManager.getDeviceId();

                StatisticsRequester.getInstance().request( String.format(context.getString(reportUrlResId), deviceId, android_id));
            }
        });

        // A VIEW intent with no package lets the system pick any app that handles the link's
        // scheme.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(context.getString(openUrlResId));
        intent.setData(content_url);
        context.startActivity(intent);
    }

    public static void openImageWithApp(Context context, String appPackage, String appAction, String path) {
        Intent intent = new Intent();
        intent.setPackage(appPackage);
        intent.setAction(appAction);
        Uri mediaUri = Uri.fromFile(new File(path));
        intent.setDataAndType(mediaUri, "image/*");
        context.startActivity(intent);
    }
    
    public static boolean isAppInstalled(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            // Flag 0 asks for no extra details, since only the lookup's success matters; an
            // unknown package throws NameNotFoundException, which maps to false.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null; 
        }

        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }
    
    /**
     * 判断是否装了接受此App指定Action的App
     */
    public static boolean hasActivityForAction(Context context, String appPackage, String action) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent();
        intent.setPackage(appPackage);
        intent.setAction(action);
        intent.setType("image/*");
        // MATCH_DEFAULT_ONLY keeps only activities declaring CATEGORY_DEFAULT, the ones an
        // implicit startActivity can reach; an empty list gives false.
        List<ResolveInfo> resolveInfo = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY); 
        if (resolveInfo.size() > 0) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * 打开App
     */
	public static void launchApp(Context context, String appPackage) {
		if (context != null) {
			final PackageManager packageManager = context.getPackageManager();
			if (packageManager != null) {
				// Null when the package is absent or has no launcher entry, in which case nothing
				// is started.
				final Intent launchIntent = packageManager.getLaunchIntentForPackage(appPackage);
				if (launchIntent != null) {
					// NEW_TASK lets a non-Activity context start it; CLEAR_TOP and
					// RESET_TASK_IF_NEEDED make it behave like a launch from the home screen.
					launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					context.startActivity(launchIntent);
				}
			}
		}
	}
}
