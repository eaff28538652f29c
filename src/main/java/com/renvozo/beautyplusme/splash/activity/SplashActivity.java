/*
 * Launch activity. On creation it works out and stores the app's version state, schedules daily
 * push notices, and adds SplashFragment. That fragment later calls back onEnterHome or
 * onEnterGuide to pick the next screen. Either route starts the target activity with a fade and
 * finishes this one. When the version state is 2, going home first applies the app's chosen
 * locale. Each resume logs a Facebook app event.
 */
package com.renvozo.beautyplusme.splash.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;

import com.facebook.appevents.AppEventsLogger;
import com.renvozo.beautyplusme.common.activity.BaseActivity;
import com.renvozo.beautyplusme.common.utils.AppUtils;
import com.renvozo.beautyplusme.common.utils.LocaleUtil;
import com.renvozo.beautyplusme.common.utils.PushAlarmUtil;
import com.renvozo.beautyplusme.home.activity.HomeActivity;
import com.renvozo.beautyplusme.settings.SettingsStore;
import com.renvozo.beautyplusme.splash.fragment.SplashFragment;
import com.renvozo.plusme.R;

import java.util.Locale;

public class SplashActivity extends BaseActivity implements SplashFragment.OnSplashFragmentCallBack {

    private SplashFragment splashFragment;
    /**
     * Value from AppUtils.checkVersionState, read in onCreate. The code here tests 0, 1 and 2.
     */
    private int versionState = 0;
    public AppEventsLogger facebookLogger;

    private void goHome() {
        // Writes the app locale into the shared Resources configuration before HomeActivity
        // starts, so that screen loads with the chosen language.
        if (versionState == 2) {
            Locale locale = LocaleUtil.getAppLocale(this);
            Resources mResources = getResources();
            Configuration mConfiguration = mResources.getConfiguration();
            DisplayMetrics mDisplayMetrics = mResources.getDisplayMetrics();
            mConfiguration.locale = locale;
            mResources.updateConfiguration(mConfiguration, mDisplayMetrics);
        }
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("from", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.fragment_alpha_in, R.anim.fragment_alpha_out);
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public void onEnterHome() {
        goHome();
    }

    @Override
    public void onEnterGuide() {
        goToGuide();
    }

    /**
     * Uses CLEAR_TOP only, unlike goHome, which also adds SINGLE_TOP.
     */
    public void goToGuide() {
        Intent intent = new Intent(this, GuideActivity.class);
        intent.putExtra("from", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.fragment_alpha_in, R.anim.fragment_alpha_out);
        if (!isFinishing()) {
            finish();
        }
    }

    public void logFriendRequestEvent () {
        // facebookLogger is assigned at the end of onCreate, which runs before onResume calls
        // this.
        facebookLogger.logEvent("sentFriendRequest");
    }

    /**
     * Every finish of this activity, including the ones from goHome and goToGuide, ends with a
     * fade-out exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.alpha_out);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        if (getWindow() != null) {
            // Drops the window's own background so only the layout draws behind the splash.
            getWindow().setBackgroundDrawable(null);
        }
        versionState = AppUtils.checkVersionState(this, true);
        // Stored so GuideFragment can later read the same state through
        // SettingsStore.getLoadingState.
        SettingsStore.setLoadingState(this, versionState);
        // The 7-day and 30-day notices count from the first start (or an upgrade) on.
        PushAlarmUtil.scheduleDailyPushNotifications(this, versionState == 0);
        // State 1 also turns on device-id collection and the policy notice.
        if (versionState == 1){
            SettingsStore.setCanCollectDeviceId(this, true);
            SettingsStore.setShouldShowPolicy(this, true);
        }

        splashFragment = SplashFragment.newInstance();

        // SplashFragment is a platform fragment, so the platform FragmentManager is used, not the
        // support one. commitAllowingStateLoss does not throw if the state has already been saved.
        getFragmentManager().beginTransaction().add(R.id.splashcontainer, splashFragment).commitAllowingStateLoss();
        facebookLogger = AppEventsLogger.newLogger(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        logFriendRequestEvent();
    }
}
