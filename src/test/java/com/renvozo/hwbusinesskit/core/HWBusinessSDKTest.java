/*
 * Runs HWBusinessSDK through the calls the app makes, under Robolectric. A global listener records
 * every ad request as "slot:platform", and every show collects its failure code through
 * OnAdListener. setUp registers the Robolectric application with BaseApplication; each test then
 * calls init, sometimes after writing a saved config to hw-business-data, and may call it again to
 * re-read what was saved. Async results are awaited by pumping the main looper. The tests cover
 * config version gating, platform rotation and failure codes, hot-start detection from the
 * activity lifecycle, preload and interval counters, and merging Remote Config values into the
 * saved config.
 */
package com.renvozo.hwbusinesskit.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.renvozo.hwbusinesskit.core.ad.NativeAd;
import com.renvozo.hwbusinesskit.core.bean.AdData;
import com.renvozo.hwbusinesskit.core.listener.GlobalAdListener;
import com.renvozo.hwbusinesskit.core.listener.OnAdListener;
import com.renvozo.hwbusinesskit.core.utils.ThreadExecutorUtil;
import com.renvozo.hwbusinesskit.core.widget.NativeAdView;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.io.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The ad SDK as the app drives it, over the bundled assets/hw-business-config.json (every slot:
 * admob then facebook, one show each; album mode 2, selfiesave mode 1 with interval_times 2). The
 * ad stand-ins answer "no fill".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HWBusinessSDKTest {
    private static final String ALBUM = "ad_slot_album";
    private static final String SAVE = "ad_slot_save";
    private static final String SELFIE = "ad_slot_selfiesave";

    private Application app;
    /** slot:platform of every ad request, in order. */
    private final List<String> requests = new ArrayList<>();
    /**
     * Failure codes passed to onFailed, in order, across all show calls in a test.
     */
    private final List<Integer> failures = new ArrayList<>();
    /** The ad holds its view weakly; kept here as the app's layout keeps it, so a GC cannot drop it mid-show. */
    private NativeAdView adView;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Done before any init in every test.
        BaseApplication.setApplication(app);
    }

    private void init() {
        HWBusinessSDK.init(false);
        // Set again on each init, and always writes into the same requests list.
        HWBusinessSDK.setGlobalAdListener(new GlobalAdListener() {
            @Override
            public void onStartRequest(AdData adData) {
                requests.add(adData.getAdSlotId() + ":" + adData.getPlatform());
            }
        });
    }

    private void show(String adSlotId) {
        NativeAd nativeAd = HWBusinessSDK.getNativeAd(adSlotId);
        nativeAd.setOnAdListener(new OnAdListener() {
            @Override
            public void onFailed(int errorCode) {
                failures.add(errorCode);
            }
        });
        // Each show overwrites the field, so only the latest view is held.
        adView = new NativeAdView(app);
        nativeAd.show(adView);
    }

    /** Runs the main looper until done holds, for at most 5 s. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // After 5 s this returns quietly, leaving the assertions that follow to report the
        // failure.
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // idle runs the main-looper tasks that are due; the sleep gives background work time
            // to post its answers.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void initLoadsTheSavedConfigOnlyWhenItsVersionMatchesTheBundledOne() {
        String saved = new File(app.getFilesDir(), "hw-business-data").getPath();
        // config_version 1 matches the bundled config, so this file replaces the bundled slots:
        // the custom slot opens, and album, which is not in the file, is closed.
        FileUtil.writeString("{\"config_version\":1,\"ads\":[{\"ad_slot_id\":\"ad_slot_custom\",\"ad_switch\":true,\"mode\":1}]}", saved);
        init();
        assertTrue(HWBusinessSDK.isAdSlotOpen("ad_slot_custom"));
        assertFalse(HWBusinessSDK.isAdSlotOpen(ALBUM));

        // Version 2 does not match, so init ignores the file and falls back to the bundled slots,
        // where album is open with mode 2.
        FileUtil.writeString("{\"config_version\":2,\"ads\":[{\"ad_slot_id\":\"ad_slot_custom\",\"ad_switch\":true,\"mode\":1}]}", saved);
        init();
        assertFalse(HWBusinessSDK.isAdSlotOpen("ad_slot_custom"));
        assertTrue(HWBusinessSDK.isAdSlotOpen(ALBUM));
        assertEquals(2, HWBusinessSDK.getAdSlotMode(ALBUM));
    }

    @Test
    public void aNativeAdTriesEachPlatformInRotationThenFails() throws InterruptedException {
        init();
        show(ALBUM);
        // admob and then facebook are both asked before the single failure, code 1002, is
        // reported.
        await(() -> !failures.isEmpty());
        assertEquals(Arrays.asList(ALBUM + ":admob", ALBUM + ":facebook"), requests);
        assertEquals(Arrays.asList(1002), failures);

        // All failed: the next request starts a new round at the first platform.
        show(ALBUM);
        // The second show starts again at admob, which makes four requests and a second 1002.
        await(() -> failures.size() == 2);
        assertEquals(Arrays.asList(ALBUM + ":admob", ALBUM + ":facebook", ALBUM + ":admob", ALBUM + ":facebook"), requests);
        assertEquals(Arrays.asList(1002, 1002), failures);

        // An unknown slot fails at once with 1007, with no looper pumping needed.
        show("ad_slot_unknown");
        assertEquals(Arrays.asList(1002, 1002, 1007), failures);
    }

    @Test
    public void aShowFailsWithTheCodeOfWhatIsMissing() {
        // Album is switched off, save is switched on with no platforms list, and bucket is
        // switched on with a single admob platform.
        FileUtil.writeString("{\"config_version\":1,\"ads\":[{\"ad_slot_id\":\"ad_slot_album\",\"ad_switch\":false},"
                + "{\"ad_slot_id\":\"ad_slot_save\",\"ad_switch\":true},"
                + "{\"ad_slot_id\":\"ad_slot_bucket\",\"ad_switch\":true,\"platforms\":[{\"platform\":\"admob\"}]}]}",
                new File(app.getFilesDir(), "hw-business-data").getPath());
        init();
        show(ALBUM);
        show(SAVE);
        // The network is cleared only before the bucket show, so that show's failure comes from
        // connectivity and not from the config.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        show("ad_slot_bucket");
        // Switch off, no platform, no network.
        assertEquals(Arrays.asList(1004, 1008, 1003), failures);
        // None of the three shows got as far as requesting an ad.
        assertTrue(requests.isEmpty());
    }

    @Test
    public void aReturnToTheForegroundIsAHotStart() {
        init();
        // setup takes the activity through create, start and resume, so a first launch is not
        // counted as a return.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class, new Intent(Intent.ACTION_MAIN)).setup();
        assertFalse(HWBusinessSDK.isFromInvoke());
        // pause and stop send the app to the background; the start that follows brings it back.
        controller.pause().stop();
        controller.start();
        assertTrue(HWBusinessSDK.isFromInvoke());
    }

    @Test
    public void preloadAndTheIntervalGateFollowTheSlotModeAndCounters() throws InterruptedException {
        init();
        // Album, with mode 2, ignores a plain preload, while the forced preload below does request
        // it.
        HWBusinessSDK.preloadAdvert(ALBUM);
        assertTrue(requests.isEmpty());
        HWBusinessSDK.forcePreloadAdvert(ALBUM);
        HWBusinessSDK.preloadAdvert(SELFIE);
        // Four requests means two per slot.
        await(() -> requests.size() == 4);
        // The two slots' answers interleave in any order; each slot goes admob then facebook.
        requests.sort(Comparator.comparing(request -> request.split(":")[0]));
        assertEquals(Arrays.asList(ALBUM + ":admob", ALBUM + ":facebook", SELFIE + ":admob", SELFIE + ":facebook"), requests);
        // Every platform failed, so nothing is cached for the slot.
        assertFalse(HWBusinessSDK.hasCacheAd(SELFIE));

        List<Boolean> reached = new ArrayList<>();
        // Traced with interval_times 2: the checks at counts 0 and 3 pass and those at 1 and 2
        // fail, so two shows are skipped between passes.
        for (int i = 0; i < 4; i++) {
            reached.add(HWBusinessSDK.isReachIntervalTime(SELFIE));
            HWBusinessSDK.countIntervalTime(SELFIE);
        }
        assertEquals(Arrays.asList(true, false, false, true), reached);
        // Count 4 is inside the gap again; clearing resets the count to 0, so the gate passes.
        assertFalse(HWBusinessSDK.isReachIntervalTime(SELFIE));
        HWBusinessSDK.clearIntervalTime(SELFIE);
        assertTrue(HWBusinessSDK.isReachIntervalTime(SELFIE));
        // A negative interval_times turns the gate off.
        assertFalse(HWBusinessSDK.isReachIntervalTime(ALBUM));
    }

    @Test
    public void remoteDataMergesIntoTheConfigAndIsKept() throws InterruptedException {
        init();
        Map<String, Object> defaults = new HashMap<>();
        defaults.put(ALBUM, "{\"ad_switch\":true,\"mode\":1,\"platforms\":[{\"platform\":\"mt\",\"show_times\":1},"
                + "{\"platform\":\"facebook\",\"type\":\"native\",\"show_times\":2}]}");
        defaults.put(SAVE, "{\"ad_switch\":false}");
        // A boolean value, unlike the slot entries, which are JSON strings.
        defaults.put("business_network_wifiOnly", true);
        // These defaults are the remote values that loadRemoteData reads in this test.
        FirebaseRemoteConfig.getInstance().setDefaults(defaults);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HWBusinessSDK.loadRemoteData(activity);
        // Runs the main-thread work started by loadRemoteData, which hands the merge to the SDK's
        // executor.
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch merged = new CountDownLatch(1);
        // A marker task queued behind the merge; the test relies on it running after the merge has
        // finished.
        ThreadExecutorUtil.executeTask(merged::countDown);
        assertTrue(merged.await(5, TimeUnit.SECONDS));

        assertTrue(MTHWBusinessConfig.isWifiOnly());
        assertEquals(1, HWBusinessSDK.getAdSlotMode(ALBUM));
        // Switched off, or not in the remote data at all: dropped.
        assertFalse(HWBusinessSDK.isAdSlotOpen(SAVE));
        assertFalse(HWBusinessSDK.isAdSlotOpen(SELFIE));
        // Only the remote platforms the slot already had are kept, in remote order.
        show(ALBUM);
        // After the merge, album's only request is to facebook before it fails.
        await(() -> !failures.isEmpty());
        assertEquals(Arrays.asList(ALBUM + ":facebook"), requests);

        // The merged config is saved under the bundled config_version, so the next start loads it.
        init();
        // The re-run init reads the saved, merged file, so album keeps mode 1 and the selfie slot
        // stays closed.
        assertEquals(1, HWBusinessSDK.getAdSlotMode(ALBUM));
        assertFalse(HWBusinessSDK.isAdSlotOpen(SELFIE));
    }
}
