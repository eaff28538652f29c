/*
 * Base activity that registers each instance with ActivityStack from onCreate until onDestroy,
 * tracks resumed and destroyed state for subclasses, reports activation and deactivation to the
 * Facebook app events logger on resume and pause, and manages an immersive full-screen mode. The
 * immersive choice is kept in a field and reapplied whenever window focus changes, so a subclass
 * only needs to call setImmersiveMode once.
 */
package com.renvozo.beautyplusme.common.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.commsource.utils.ToastUtils;
import com.facebook.appevents.AppEventsLogger;
import com.renvozo.beautyplusme.app.ActivityStack;
import com.renvozo.beautyplusme.settings.AdPreferences;
import com.renvozo.beautyplusme.stats.FirebaseEventLogger;
import com.renvozo.hwbusinesskit.core.HWBusinessSDK;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.ui.StatusBarUtils;

public class BaseActivity extends FragmentActivity {

	private static final String TAG = BaseActivity.class.getSimpleName();

	protected boolean isResumed = false;    // Activity是否处于resume。
	protected boolean isDestroyed = false;  // Activity是否已经调用onDestroy()

	private boolean immersive = false;      // 是否全屏

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void setImmersiveMode(boolean immersive) {
		if (immersive && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			this.immersive = true;

			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);  // 沉浸式隐藏导航栏和状态栏
		} else if (!immersive && this.immersive && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			this.immersive = false;
			View decorView = getWindow().getDecorView();
			decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
					& ~(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));
		}
	}

	protected void setStatusBarLight(boolean light){
		// Failures in the status bar helper are only logged, so a caller never sees an exception.
		try {
			ViewGroup mContent = (ViewGroup) getWindow().getDecorView().getRootView();
			StatusBarUtils.setStatusBarLight(mContent, light);
		} catch (Exception e) {
			Debug.printStackTrace(e);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 记录Activity的启动情况
		ActivityStack.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		// The flag is set before unregistering and before super, so it already reads true while
		// teardown runs.
		isDestroyed = true;
		ActivityStack.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		isResumed = false;
		// Any pending toast is cancelled when the page pauses, so it does not carry over to the
		// next screen.
		ToastUtils.cancelToast();
		super.onPause();
		AppEventsLogger.deactivateApp(this);
	}

	@Override
	protected void onResume() {

		if(HWBusinessSDK.isFromInvoke()) {
			FirebaseEventLogger.logEvent(this,"ad_awake_page_show",null);
		}
		// Reset to false on every resume, including when returning from another screen.
		AdPreferences.setAppWallShowStatus(this,false);
		super.onResume();
		isResumed = true;
		AppEventsLogger.activateApp(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Reapplies the stored mode on each focus change. When immersive is false and was never
		// enabled, the call changes nothing.
		setImmersiveMode(immersive);
	}

	public boolean isPaused() {
		return !isResumed;
	}

	public boolean isResumedState() {
		return isResumed;
	}

	public boolean isDestroyedState() {
		return isDestroyed;
	}

	public void setSoftInputAdjustResize() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
}
