/*
 * Wraps Firebase Analytics so events are sent only after init has been called, and each carries
 * the app's channel name when one is known.
 */
package com.renvozo.beautyplusme.stats;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.renvozo.beautyplusme.common.utils.AppUtils;

public class FirebaseAnalyticsAgent {
	private static final String TAG = "FirebaseAnalyticsAgent";
	private static boolean initialized = false;
	/**
	 * Cached channel name; it is looked up again on each event until a non-empty value is found.
	 */
	private static String channel = null;

	/**
	 * 调用此方法以初始化Firebase Analytics
	 */
	public static void init(Context context) {
		if (context == null) {
			throw new NullPointerException("context == null");
		}

		initialized = true;
		Log.v(TAG, "init " + initialized);
	}

	/**
	 * 记录一个事件
	 */
	public static void logEvent(Context context, String eventID) {
		logEvent(context, eventID, null);
	}

	/**
	 * 记录一个事件
	 */
	public static void logEvent(Context context, String eventID, Bundle bundle) {
		if (context == null) {
			throw new NullPointerException("context == null");
		}

		if (!initialized) {
			return;
		}

		if (TextUtils.isEmpty(channel)) {
			channel = AppUtils.getChannelName(context);
		}

		// With a channel of "store", logEvent(ctx, "open") sends a new bundle holding
		// channel=store; a caller's bundle gets the key added in place.
		if (!TextUtils.isEmpty(channel)) {
			if (bundle == null) {
				bundle = new Bundle();
			}

			bundle.putString("channel", channel);
		}

		FirebaseAnalytics.getInstance(context).logEvent(eventID, bundle);
		Log.v(TAG, "logEvent " + eventID);
	}
}
