package com.renvozo.beautyplusme.app;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ViewTarget;
import com.commsource.utils.ClickUtil;

import java.lang.reflect.Field;

/**
 * The host's part that Robolectric leaves undone: it runs a new application in the same process for
 * each test, while Glide keeps its instance and its view tag id process-wide and refuses a second
 * setTagId; ClickUtil keeps its last tap time while the clock restarts; the settings stores keep the
 * previous test's preferences. Robolectric picks this class up in place of BeautyPlusMeApplication
 * by its name.
 */
public class TestBeautyPlusMeApplication extends BeautyPlusMeApplication {

    @Override
    public void onCreate() {
        Glide.tearDown();
        try {
            for (String name : new String[]{"tagId", "isTagUsedAtLeastOnce"}) {
                Field field = ViewTarget.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, name.equals("tagId") ? null : Boolean.FALSE);
            }
            Field lastClick = ClickUtil.class.getDeclaredField("lastClickTime");
            lastClick.setAccessible(true);
            lastClick.set(null, 0L);
            for (String store : new String[]{"settings.SettingsStore.INSTANCE", "settings.CameraConfig.sInstance",
                    "settings.ShareSettings.instance", "settings.PictureQualitySettings.instance", "settings.AppSettings.instance",
                    "settings.AdPreferences.instance", "advertisiting.AdPlatformConfig$AdConfigPrefs.instance",
                    "advert.config.AdvertPreferences.instance"}) {
                int dot = store.lastIndexOf('.');
                Field field = Class.forName("com.renvozo.beautyplusme." + store.substring(0, dot)).getDeclaredField(store.substring(dot + 1));
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
