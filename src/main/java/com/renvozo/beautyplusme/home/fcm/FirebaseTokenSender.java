/*
 * Fetches the Firebase instance-ID token and reports it to a collection URL read from resources.
 * register hands the work to ThreadUtil.execute, and the runnable reads the token and passes it to
 * sendTokenToServer. That method saves the token in SettingsStore and posts it with app, device
 * and language fields. Any exception thrown inside the runnable is caught and only logged.
 */
package com.renvozo.beautyplusme.home.fcm;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.commsource.net.StatisticsRequester;
import com.commsource.net.callback.ResponseCallback;
import com.commsource.utils.ThreadUtil;
import com.commsource.utils.AppVersionUtil;
import com.google.firebase.iid.FirebaseInstanceId;
import com.renvozo.beautyplusme.common.utils.AppUtils;
import com.renvozo.beautyplusme.common.utils.LocaleUtil;
import com.renvozo.beautyplusme.settings.SettingsStore;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.plusme.R;

import java.util.HashMap;

public class FirebaseTokenSender {

	private static final String TAG = "FirebaseCloudMessageingTokenSender";

	private void sendTokenToServer(Context context,String token) {
		// A null or empty token is dropped silently: nothing is saved and no request is made.
		if (!TextUtils.isEmpty(token)) {
			// The token is stored before the request, so it is kept even when the upload does not
			// succeed.
			SettingsStore.setGcmToken(context, token);

			HashMap<String, Object> params = new HashMap<>();
			params.put("token", token);
			params.put("appid", 4);
			params.put("istest", AppUtils.isFeatureEnabled() ? 1 : 0);
			params.put("system", 1);
			params.put("version", AppVersionUtil.getAppVersion(context));
			params.put("osversion", Build.VERSION.RELEASE);
			params.put("lang", LocaleUtil.getAppLanguageCode(context));

			StatisticsRequester.getInstance().request(context.getString(R.string.gcm_collection_url), params, null, new ResponseCallback<String>() {
				@Override
				public void onResponse(int responseCode, String body) {
					if (responseCode == 200) {
						// Only a 200 whose body contains the text true counts as success. Every
						// other response, including a null body, is ignored without retry.
						if (body == null || !body.contains("true")) {
							return;
						}
						Debug.d(TAG, "success!");
					}
				}
			});
		}
	}

	public void register(final Context context) {
		if(context == null){
			throw new NullPointerException("context == null");
		}
		ThreadUtil.execute(new Runnable() {
			@Override
			public void run() {
				try {
					FirebaseInstanceId instanceID = FirebaseInstanceId.getInstance();
					String token = instanceID.getToken();
					Log.i(TAG, "GCM Registration Token: " + token);
					sendTokenToServer(context, token);
				} catch (Exception e) {
					Log.d(TAG, "Failed to complete token refresh", e);
				}
			}
		});
	}
}
