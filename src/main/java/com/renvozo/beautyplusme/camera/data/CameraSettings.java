/*
 * Collects camera shooting options as strings in an Android Bundle, one fixed key per option, so a
 * caller can run the setters and then pass the whole set on through getBundle. Each setter
 * overwrites any earlier value for its key, and a null argument is stored as a null string under
 * that key.
 */
package com.renvozo.beautyplusme.camera.data;

import android.os.Bundle;

/**
 * description 拍摄过程中保存的参数
 */

public class CameraSettings {

    /**
     * Bundle keys, one per option; whoever reads the bundle must use these same strings.
     */
    private static final String flashKey = "flash";
    private static final String nightModeKey = "nightmode";
    private static final String delayKey = "delay";
    private static final String touchScreenKey = "touch_screen";
    private static final String autoBeautifyKey = "auto_beautify";
    private static final String seriesKey = "series";
    private static final String cameraKey = "camera";
    private static final String methodKey = "method";
    private static final String scaleKey = "scale";

    private Bundle bundle = new Bundle();

    /**
     * Makes a new bundle only if the field is null. The field starts non-null and is assigned
     * nowhere else, so the setters write into the same instance this returns.
     */
    public Bundle getBundle() {
        if (bundle == null)
            bundle = new Bundle();
        return bundle;
    }

    public void setFlash(String flash) {
        bundle.putString(flashKey, flash);
    }

    public void setNightMode(String nightMode) {
        bundle.putString(nightModeKey, nightMode);
    }

    public void setDelay(String delay) {
        bundle.putString(delayKey, delay);
    }

    public void setTouchScreen(String touchScreen) {
        bundle.putString(touchScreenKey, touchScreen);
    }

    public void setAutoBeautify(String autoBeautify) {
        bundle.putString(autoBeautifyKey, autoBeautify);
    }

    public void setSeries(String series) {
        bundle.putString(seriesKey, series);
    }

    public void setCamera(String camera) {
        bundle.putString(cameraKey, camera);
    }

    public void setMethod(String method) {
        bundle.putString(methodKey, method);
    }

    public void setScale(String scale) {
        bundle.putString(scaleKey, scale);
    }
}
