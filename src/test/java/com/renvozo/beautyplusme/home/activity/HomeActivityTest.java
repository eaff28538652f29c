/*
 * Drives Home through AppStartTest and checks three things: where its buttons lead, how the ad
 * config persists across starts, and how the double-back exit works. The helper opened() turns the
 * activity started by a click into a comparable string. It uses the target's class name, plus ":"
 * and the extra_from value when one is present. Each test grants storage permissions first where
 * the album path needs them.
 */
package com.renvozo.beautyplusme.home.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.renvozo.beautyplusme.AppStartTest;
import com.renvozo.beautyplusme.album.AlbumActivity;
import com.renvozo.beautyplusme.album.AlbumActivityTest;
import com.renvozo.beautyplusme.camera.activity.FilterCameraActivity;
import com.renvozo.beautyplusme.flipped.activity.LikeAlbumActivity;
import com.renvozo.hwbusinesskit.core.HWBusinessSDK;
import com.renvozo.plusme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private static String opened(Activity home, int button) throws Exception {
        // Clearing the queue first means the started activity read below comes from this click,
        // not from an earlier one.
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(button).performClick();
        AppStartTest.idle();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // For example, the beautify button starts the album with extra_from 1, which gives
        // "…AlbumActivity:1"; the camera button has no such extra, so only its class name is
        // returned.
        return intent.getComponent().getClassName() + (intent.hasExtra("extra_from") ? ":" + intent.getIntExtra("extra_from", 0) : "");
    }

    @Test
    public void buttonsOpenCameraAlbumAndLikes() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = AppStartTest.home();
        assertEquals(FilterCameraActivity.class.getName(), opened(home, R.id.iv_home_go_camera));
        assertEquals(AlbumActivity.class.getName() + ":1", opened(home, R.id.iv_home_beautify));
        assertEquals(LikeAlbumActivity.class.getName(), opened(home, R.id.iv_home_my_like));
    }

    /** Home's remote-config merge keeps the ad slots and saves them for the next start: opening the album preloads the share slot. */
    @Test
    public void theShareSlotAsksItsPlatformsAfterHomeAndOnASecondStart() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The second pass runs after the onCreate below, so it checks that the saved config still
        // yields both platform requests.
        for (int start = 0; start < 2; start++) {
            HomeActivity home = AppStartTest.home();
            List<String> asked = AppStartTest.adRequests();
            opened(home, R.id.iv_home_beautify);
            // The ad requests arrive asynchronously after the album opens, so the test waits for
            // both before comparing their order: admob first, then facebook.
            AlbumActivityTest.waitFor(() -> asked.size() == 2);
            assertEquals(Arrays.asList("ad_slot_save:admob", "ad_slot_save:facebook"), asked);
            // A new process: the ad SDK starts from the config saved after Home.
            RuntimeEnvironment.getApplication().onCreate();
            // After the re-run onCreate, the slot must be open from saved state alone.
            assertTrue(HWBusinessSDK.isAdSlotOpen("ad_slot_save"));
        }
    }

    @Test
    public void backTwiceWithinTwoSecondsCloses() throws Exception {
        HomeActivity home = AppStartTest.home();
        // The first back only shows the "press again" toast and does not finish.
        home.onBackPressed();
        assertEquals(home.getString(R.string.down_again_will_exit), ShadowToast.getTextOfLatestToast());
        AppStartTest.idle(); // the 2 s pass: the next back only shows the hint again
        home.onBackPressed();
        assertFalse(home.isFinishing());
        // This back falls within the window that the previous one opened, so Home finishes.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
