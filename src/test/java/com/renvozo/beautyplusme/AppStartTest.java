/*
 * Drives the app's start the way the host does and offers helpers that the other screen tests
 * reuse. launch resolves the manifest's launcher activity. start builds any activity from an
 * intent and calls idle, which alternates short sleeps for pool threads with main-looper runs.
 * next takes the intent an activity started and builds it. home first writes the language and
 * guide flags into SettingsStore so that launch leads straight to Home. adRequests installs a
 * global listener that records every ad request from then on. Helpers that rely on what an
 * activity started must follow the start that produced it.
 */
package com.renvozo.beautyplusme;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.renvozo.beautyplusme.common.widget.LanguageDialog;
import com.renvozo.beautyplusme.home.activity.HomeActivity;
import com.renvozo.beautyplusme.settings.SettingsStore;
import com.renvozo.beautyplusme.splash.activity.GuideActivity;
import com.renvozo.beautyplusme.splash.activity.SplashActivity;
import com.renvozo.hwbusinesskit.core.HWBusinessSDK;
import com.renvozo.hwbusinesskit.core.bean.AdData;
import com.renvozo.hwbusinesskit.core.listener.GlobalAdListener;
import com.renvozo.plusme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start from the manifest's launcher: first run through the language dialog and guide, then a second start. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** Starts the manifest's launcher activity, as the host does, and returns it with its pending posts run. */
    public static Activity launch() throws Exception {
        // The intent matches the launcher's query, limited to this package.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first launcher activity the package manager resolves from the manifest.
        intent.setClassName(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(intent, 0).get(0).activityInfo.name);
        return start(intent);
    }

    /** Builds the activity an intent names and runs the main looper and the background work it posts. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws Exception {
        // setup runs the activity through create, start and resume before the queued work is run.
        T activity = (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        idle();
        return activity;
    }

    public static void idle() throws InterruptedException {
        // Five rounds: each 100 ms sleep lets pool threads post results, then the main looper's
        // clock is advanced 3 s. Posts delayed up to about 15 s in total therefore run.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
    }

    /** The activity the given one started, built and resumed. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
        // Returns null if nothing was started, which makes the next line throw rather than assert.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return start(intent);
    }

    /** Builds Home as a start after the language pick and the guide reaches it, on a host with free storage. */
    public static HomeActivity home() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // External storage is mounted, with 100000 blocks in total, free and available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        SettingsStore.setHasLanguageDialogShowed(RuntimeEnvironment.getApplication(), true);
        // With both flags set, the splash shows neither the language dialog nor the guide.
        SettingsStore.setWelcomePageShowed(RuntimeEnvironment.getApplication(), true);
        return next(launch(), HomeActivity.class);
    }

    /** The slot:platform of each ad the app asks from now on, in order. */
    public static List<String> adRequests() {
        List<String> asked = new ArrayList<>();
        // Replaces any global ad listener set before; the returned list keeps filling as later
        // requests start.
        HWBusinessSDK.setGlobalAdListener(new GlobalAdListener() {
            @Override
            public void onStartRequest(AdData adData) {
                asked.add(adData.getAdSlotId() + ":" + adData.getPlatform());
            }
        });
        return asked;
    }

    @Test
    public void firstRunPicksLanguageAndGuideThenSecondStartGoesHome() throws Exception {
        Activity splash = launch();
        assertEquals(SplashActivity.class, splash.getClass());
        // On a first run the splash shows the language dialog right away.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.radio_language_hindi).performClick();
        // Picking Hindi and tapping send should switch the resources' locale to "hi" and store
        // HINDI_ID.
        dialog.findViewById(R.id.filpped_send).performClick();
        idle();
        assertEquals("hi", splash.getResources().getConfiguration().locale.getLanguage());
        assertEquals(LanguageDialog.HINDI_ID, SettingsStore.getLocaleLanguage(splash));

        GuideActivity guide = next(splash, GuideActivity.class);
        ViewPager pager = guide.findViewById(R.id.viewpager);
        // Three guide pages; item 2 is the last one, where the start button is tapped.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        idle();
        guide.findViewById(R.id.tv_guide_start).performClick();
        next(guide, HomeActivity.class);

        // The flags saved during the first run persist within the test, so a second launch goes
        // straight to Home.
        next(launch(), HomeActivity.class);
    }

    @Test
    public void startingHomeFromTheGuideFinishesTheGuide() throws Exception {
        Activity splash = launch();
        // Cancelling skips the language choice, yet the guide must still follow.
        ShadowDialog.getLatestDialog().cancel();
        idle();
        GuideActivity guide = next(splash, GuideActivity.class);
        ((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(2);
        idle();
        guide.findViewById(R.id.tv_guide_start).performClick();
        next(guide, HomeActivity.class);
        // Home's start must also finish the guide, so that Back does not return to it.
        assertTrue(guide.isFinishing());
    }

    @Test
    public void cancellingTheLanguageDialogStillOpensTheGuide() throws Exception {
        Activity splash = launch();
        ShadowDialog.getLatestDialog().cancel();
        idle();
        // Without a pick the locale stays English.
        assertEquals("en", splash.getResources().getConfiguration().locale.getLanguage());
        next(splash, GuideActivity.class);
    }
}
