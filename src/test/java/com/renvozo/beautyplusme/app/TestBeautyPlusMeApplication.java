package com.renvozo.beautyplusme.app;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ViewTarget;

import java.lang.reflect.Field;

/**
 * The host's part that Robolectric leaves undone: it runs a new application in the same process for
 * each test, while Glide keeps its instance and its view tag id process-wide and refuses a second
 * setTagId. Robolectric picks this class up in place of BeautyPlusMeApplication by its name.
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
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
