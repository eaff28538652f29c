/*
 * When created, this activity checks Google Play services and starts a FirebaseTokenSender to
 * register and upload the messaging token only if they are available.
 */
package com.renvozo.beautyplusme.home.fcm;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.renvozo.beautyplusme.common.activity.BaseActivity;

public class GCMActivity extends BaseActivity {

	private final static String TAG = "GCMActivity";
	private static final int PLAY_SERVICES_REQUEST_CODE = 9000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Checking whether google play services are available or not
		if (checkPlayServices()) {
			FirebaseTokenSender tokenSender = new FirebaseTokenSender();
			tokenSender.register(GCMActivity.this);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 *  Checking whether google play services are available or not
	 */
	private boolean checkPlayServices() {
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int result = googleAPI.isGooglePlayServicesAvailable(this);
		// Any non-SUCCESS result returns false. A user-resolvable problem shows the library's
		// error dialog with request code 9000, and any other problem is only logged. In neither
		// case is the token sent.
		if (result != ConnectionResult.SUCCESS) {
			if (googleAPI.isUserResolvableError(result)) {
				googleAPI.getErrorDialog(this, result,
						PLAY_SERVICES_REQUEST_CODE).show();
			} else {
				Log.i(TAG, "This device is not supported.");
			}
			return false;
		}
		return true;
	}
}
