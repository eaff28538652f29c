/*
 * Application entry point that applies the user's saved language, then starts the app's analytics,
 * ad, native image-processing and web view libraries. onCreate fixes the order: the locale is set
 * first so later reads of the resource configuration see it, and the static instance is stored
 * before AppsFlyer tracking reads it back. The native and settings setup in initSdks runs on the
 * executor from BackgroundExecutor while the rest runs on the calling thread. MultiDex is
 * installed in attachBaseContext, before onCreate, and the locale logic is re-run on every
 * configuration change.
 */
package com.renvozo.beautyplusme.app;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.evlara.android.EvlaraSdk;
import com.appsflyer.AppsFlyerLib;
import com.bumptech.glide.request.target.ViewTarget;
import com.facebook.FacebookSdk;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.renvozo.beautyplusme.advertisiting.AdStatistics;
import com.renvozo.beautyplusme.common.utils.AppUtils;
import com.renvozo.beautyplusme.common.utils.PermissionUtils;
import com.renvozo.beautyplusme.common.utils.StoragePaths;
import com.renvozo.beautyplusme.setting.LanguageSettingActivity;
import com.renvozo.beautyplusme.settings.AppSettings;
import com.renvozo.beautyplusme.settings.SettingsStore;
import com.renvozo.beautyplusme.stats.FirebaseEventLogger;
import com.renvozo.beautyplusme.util.math.BackgroundExecutor;
import com.renvozo.core.JNIConfig;
import com.renvozo.core.MteApplication;
import com.renvozo.core.facedetect.FaceDetector;
import com.renvozo.hwbusinesskit.core.HWBusinessSDK;
import com.renvozo.hwbusinesskit.core.MTHWBusinessConfig;
import com.renvozo.hwbusinesskit.core.bean.AdData;
import com.renvozo.hwbusinesskit.core.listener.GlobalAdListener;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.locale.DisplayUtils;
import com.renvozo.plusme.R;
import com.renvozo.webview.core.CommonWebView;

import java.util.ArrayList;
import java.util.Currency;
import java.util.Locale;

public class BeautyPlusMeApplication extends BaseApplication {
    private static final String TAG = BeautyPlusMeApplication.class.getName();
    /**
     * Copied from AppUtils.isFeatureEnabled in onCreate before initSdks is queued; initSdks and
     * initAdSdks read it for their SDK debug switches.
     */
    private boolean debug;
    /**
     * Static handle set in onCreate; initAppsFlyer passes it to startTracking, so it must be set
     * before that call.
     */
    private static Application sAppInstance = null;
    private boolean firebaseInited = false;
    private boolean glideInited = false;
    private boolean appsFlyerInited = false;

    public static Application getAppInstance() {
        return sAppInstance;
    }

    public static void setAppInstance(Application appInstance) {
        com.renvozo.beautyplusme.app.BeautyPlusMeApplication.sAppInstance = appInstance;
    }

    /**
     * The native setup is wrapped in a catch for Error, so a failed native library load is only
     * logged and the Firebase, Flurry and settings setup below still runs.
     */
    private void initSdks() {

        try {
            MteApplication.getInstance().init(this);
            JNIConfig.instance().ndkInit(this, StoragePaths.beautyCacheDir());
            FaceDetector detector = FaceDetector.instance();
            detector.faceDetect_init(this);
            detector.faceDetect_setMaxFaceCount(5);
        } catch (Error error) {
            Debug.log("lier", "init ndk error ");
        }

        FirebaseEventLogger.setDebugEnabled(this.debug);

        // Flurry Analytics init
        boolean featureEnabled = AppUtils.isFeatureEnabled();
        // The feature flag picks both Flurry logging and which key resource is used: the test key
        // when enabled, the release key otherwise.
        new FlurryAgent.Builder()
                .withLogEnabled(featureEnabled)
                .build(this, getResources().getString(featureEnabled ? R.string.flurry_key_for_test : R.string.flurry_key));

        SettingsStore.initSettings(this);
        AppSettings.init(this);
    }

    /**
     * Reads the saved language code and, for each code listed below, swaps the resource
     * configuration's locale; an unlisted code leaves the current locale but still writes the
     * configuration back.
     */
    private void updateLocale() {
        int language = SettingsStore.getLocaleLanguage(this);
        // 0 keeps the system language
        if (language != LanguageSettingActivity.LANGUAGE_DEFAULT) {
            Resources resources = getResources();
            Configuration configuration = resources.getConfiguration();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            switch (language) {
                case LanguageSettingActivity.LANGUAGE_ENGLISH:
                    configuration.locale = Locale.ENGLISH;
                    break;
                case LanguageSettingActivity.LANGUAGE_HINDI:
                    configuration.locale = new Locale("hi");
                    break;
                case LanguageSettingActivity.LANGUAGE_ASSAMESE:
                    configuration.locale = new Locale("as");
                    break;
                case LanguageSettingActivity.LANGUAGE_BENGALI:
                    configuration.locale = new Locale("bn");
                    break;
                case LanguageSettingActivity.LANGUAGE_GUJARATI:
                    configuration.locale = new Locale("gu");
                    break;
                case LanguageSettingActivity.LANGUAGE_KANNADA:
                    configuration.locale = new Locale("kn");
                    break;
                case LanguageSettingActivity.LANGUAGE_MALAYALAM:
                    configuration.locale = new Locale("ml");
                    break;
                case LanguageSettingActivity.LANGUAGE_MARATHI:
                    configuration.locale = new Locale("mr");
                    break;
                case LanguageSettingActivity.LANGUAGE_ORIYA:
                    configuration.locale = new Locale("or");
                    break;
                case LanguageSettingActivity.LANGUAGE_PUNJABI:
                    configuration.locale = new Locale("pa");
                    break;
                case LanguageSettingActivity.LANGUAGE_TAMIL:
                    configuration.locale = new Locale("ta");
                    break;
                case LanguageSettingActivity.LANGUAGE_TELUGU:
                    configuration.locale = new Locale("te");
                    break;
                case LanguageSettingActivity.LANGUAGE_URDU:
                    configuration.locale = new Locale("ur");
                    break;
            }
            // Pushes the changed locale into the app's Resources so later string lookups use it.
            resources.updateConfiguration(configuration, displayMetrics);
        }
    }

    private void initAdSdks() {
        // Reads the locale that updateLocale may already have replaced, so the ad SDK is told the
        // user's chosen language; an empty language code becomes "en".
        String lang = getResources().getConfiguration().locale.getLanguage();
        if (TextUtils.isEmpty(lang)) {
            lang = Locale.ENGLISH.getLanguage();
        }
        HWBusinessSDK.init(new MTHWBusinessConfig.Builder()
                .isDebug(this.debug)
                .setLanguage(lang)
                .setS2SAppId(getString(R.string.s2s_app_id))
                .build());
        // Test devices are registered only when the feature flag is on.
        if (AppUtils.isFeatureEnabled()) {
            ArrayList<String> strings = new ArrayList<>();
            strings.add("0f0f474f5b6c57f8e6c0cd36b0214621");
            HWBusinessSDK.setFacebookTestDevices(strings);
        }
        EvlaraSdk.init(this, getString(R.string.evlara_app_id), getString(R.string.evlara_app_secret));
        // The global listener reports ad events only for the launch ad slot: a request event when
        // loading starts and a success event when it loads, each tagged with the ad platform.
        HWBusinessSDK.setGlobalAdListener(new GlobalAdListener() {
            @Override
            public void onLoaded(AdData adData) {
                if (getString(R.string.ad_slot_launch_ad).equals(adData.getAdSlotId())) {
                    AdStatistics.logPlatformEvent("business_start_ad_load_success", adData.getPlatform());
                }
            }

            @Override
            public void onStartRequest(AdData adData) {
                if (getString(R.string.ad_slot_launch_ad).equals(adData.getAdSlotId())) {
                    AdStatistics.logPlatformEvent("business_start_ad_request", adData.getPlatform());
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here, before onCreate, so classes in secondary dex files can be loaded by
        // everything onCreate starts.
        MultiDex.install(this);
    }

    /**
     * Hands AppsFlyer the device identifiers it can get, the currency of the default locale and,
     * when Play Services is usable, uninstall tracking, then starts tracking; any exception along
     * the way is printed and stops the remaining steps.
     */
    public void initAppsFlyer() {
        try {
            // The phone-based device id is read only when READ_PHONE_STATE is granted, and an
            // empty result is not passed on.
            if (PermissionUtils.checkPermission(BeautyPlusMeApplication.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                String deviceId = DisplayUtils.getDeviceId();
                if (!TextUtils.isEmpty(deviceId)) {
                    AppsFlyerLib.getInstance().setImeiData(deviceId);
                }
            }
            String androidId = Settings.Secure.getString(BeautyPlusMeApplication.this.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(androidId)) {
                AppsFlyerLib.getInstance().setAndroidIdData(androidId);
            }
            // Currency.getInstance throws IllegalArgumentException for a country it does not know.
            // The catch below then skips the start call.
            Locale defaultLocale = Locale.getDefault();
            // A locale without a country, such as plain "en", is skipped, since
            // Currency.getInstance needs a country.
            if (!TextUtils.isEmpty(defaultLocale.getCountry())) {
                Currency currency = Currency.getInstance(defaultLocale);
                if (currency != null) {
                    AppsFlyerLib.getInstance().setCurrencyCode(currency.getCurrencyCode());
                }
            }
            // ConnectionResult.SUCCESS means Play Services is usable.
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
                AppsFlyerLib.getInstance().enableUninstallTracking(getString(R.string.gcm_sender_id));
            }
            AppsFlyerLib.getInstance().startTracking(BeautyPlusMeApplication.getAppInstance(), getString(R.string.AppsFlyer_key));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the saved language after the system configuration changes.
        updateLocale();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Locale first, so the locale read in initAdSdks and any string lookups below use the
        // saved language.
        updateLocale();
        setAppInstance(this);

        this.debug = AppUtils.isFeatureEnabled();

        // Queued after debug is set, because initSdks reads it; initSdks then runs concurrently
        // with the rest of onCreate.
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                initSdks();
            }
        });

        CommonWebView.setSoftId(106);
        CommonWebView.initEnvironmentWithSystemCore(this);

        ViewTarget.setTagId(R.id.glide_tag);

        BaseApplication.setApplication(this);
        FacebookSdk.sdkInitialize(getApplicationContext());
        // Runs after setAppInstance, which startTracking depends on.
        initAppsFlyer();
        initAdSdks();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }
}
