/*
 * Walks from Home into the settings screens and checks that what each screen writes is read back
 * by a fresh instance. open() clicks a button and returns the activity of the expected class that
 * the click started. flipAndReadBack flips toggles on one instance and reads them on a second one,
 * which proves the values were stored and not merely held in views. The remaining tests cover the
 * shutter-sound permission round trip and a language switch that restarts Home.
 */
package com.renvozo.beautyplusme.setting;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renvozo.beautyplusme.AppStartTest;
import com.renvozo.beautyplusme.home.activity.HomeActivity;
import com.renvozo.beautyplusme.settings.CameraConfig;
import com.renvozo.beautyplusme.settings.SettingsStore;
import com.renvozo.plusme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private static <T extends Activity> T open(Activity from, int button, Class<T> screen) throws Exception {
        // Clearing the queue first means AppStartTest.next sees only the activity this click
        // starts.
        shadowOf(from).clearNextStartedActivities();
        from.findViewById(button).performClick();
        AppStartTest.idle();
        return AppStartTest.next(from, screen);
    }

    /** Flips each toggle, then checks that a new screen reads every one back flipped. */
    private static void flipAndReadBack(Activity settings, int button, Class<? extends Activity> screen, int... toggles) throws Exception {
        Activity first = open(settings, button, screen);
        boolean[] was = new boolean[toggles.length];
        for (int i = 0; i < toggles.length; i++) {
            ToggleButton toggle = first.findViewById(toggles[i]);
            was[i] = toggle.isChecked();
            // The original state is recorded before flipping, so the check works whatever the
            // stored defaults are.
            toggle.toggle();
        }
        Activity again = open(settings, button, screen);
        for (int i = 0; i < toggles.length; i++) {
            // The second instance is a new activity, so a toggled state can only come back from
            // storage.
            assertEquals(!was[i], ((ToggleButton) again.findViewById(toggles[i])).isChecked());
        }
    }

    @Test
    public void homeOpensSettingsWhoseScreensStoreWhatTheyReadBack() throws Exception {
        SettingActivity settings = open(AppStartTest.home(), R.id.iv_home_setting, SettingActivity.class);

        TextView version = open(settings, R.id.setting_about, AboutActivity.class).findViewById(R.id.app_version);
        // The About screen shows the app version with a "V " prefix.
        assertEquals("V 1.4.1.3", version.getText().toString());

        flipAndReadBack(settings, R.id.setting_camera, CameraSettingActivity.class,
                R.id.tb_front_camera_mirror, R.id.tb_sound, R.id.tb_saveori);
        flipAndReadBack(settings, R.id.btn_setting_camera_effect, EffectSettingActivity.class,
                R.id.tb_setting_effect_smart_beauty, R.id.tb_setting_effect_skin_whitening,
                R.id.tb_setting_effect_desalt_dark_circle, R.id.tb_setting_effect_acne_spot,
                R.id.tb_setting_effect_smart_embellish_lip);

        CameraSettingActivity camera = open(settings, R.id.setting_camera, CameraSettingActivity.class);
        camera.findViewById(R.id.rl_camera_setting_image_quality).performClick();
        // The quality option is picked from the latest dialog, the one opened by the click above.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_btn_standard).performClick();
        AppStartTest.idle();
        assertEquals(camera.getString(R.string.setting_image_quality_lower),
                ((TextView) camera.findViewById(R.id.tv_image_quality)).getText().toString());
        // A freshly opened camera screen shows the same "lower" label, so the choice was saved and
        // not just displayed.
        assertEquals(camera.getString(R.string.setting_image_quality_lower), ((TextView) open(settings,
                R.id.setting_camera, CameraSettingActivity.class).findViewById(R.id.tv_image_quality)).getText().toString());
    }

    @Test
    public void shutterSoundGoesOffOnlyOnceDoNotDisturbAccessIsGranted() throws Exception {
        SettingActivity settings = open(AppStartTest.home(), R.id.iv_home_setting, SettingActivity.class);
        CameraSettingActivity camera = open(settings, R.id.setting_camera, CameraSettingActivity.class);
        ToggleButton shutter = camera.findViewById(R.id.tb_takepicture_sound);
        shutter.setChecked(false);
        // Turning the shutter sound off first asks for Do Not Disturb access, using
        // startActivityForResult.
        Intent access = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, access.getAction());
        // Until that access is granted, the stored shutter-sound setting stays on.
        assertTrue(CameraConfig.isSoundTakePictureSetting(camera));
        shadowOf((NotificationManager) camera.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        // The access is granted on the shadow before the result is delivered, so the result
        // handler finds it and stores the sound as off.
        shadowOf(camera).receiveResult(access, Activity.RESULT_OK, null);
        assertFalse(CameraConfig.isSoundTakePictureSetting(camera));
    }

    @Test
    public void languageChangeRestartsHomeInThatLanguage() throws Exception {
        SettingActivity settings = open(AppStartTest.home(), R.id.iv_home_setting, SettingActivity.class);
        LanguageSettingActivity language = open(settings, R.id.setting_language, LanguageSettingActivity.class);
        // Choosing Hindi restarts into Home, and open() returns that new Home.
        HomeActivity home = open(language, R.id.btn_language_hindi, HomeActivity.class);
        assertEquals("hi", home.getResources().getConfiguration().locale.getLanguage());
        assertEquals(LanguageSettingActivity.LANGUAGE_HINDI, SettingsStore.getLocaleLanguage(home));
        // Reopening the language screen from settings marks Hindi as the selected language.
        assertEquals(View.VISIBLE, open(settings, R.id.setting_language, LanguageSettingActivity.class)
                .findViewById(R.id.iv_language_hindi_selected).getVisibility());
    }
}
