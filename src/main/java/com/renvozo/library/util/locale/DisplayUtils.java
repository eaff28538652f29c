/*
 * Static helpers for screen size, density and device identity. Every size method goes through
 * metrics, which falls back to the system display metrics when the context is null; the
 * no-argument forms pass BaseApplication.getApplication() as that context. dip2px, dipToPx, dp2px
 * and dpToPx are the same conversion under other names.
 */
package com.renvozo.library.util.locale;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.renvozo.library.application.BaseApplication;

/**
 * Screen sizes and dp conversion (from the given context, else the system's display metrics) and
 * the device's names.
 */
public class DisplayUtils {
    private static DisplayMetrics metrics(Context context) {
        // Resources.getSystem() needs no context, so a null context still yields sizes.
        return context != null ? context.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }

    public static float getDensity(Context context) {
        return metrics(context).density;
    }

    public static float getDensityValue() {
        return getDensity(BaseApplication.getApplication());
    }

    public static int dpToPx(Context context, float dp) {
        // Rounds to nearest: 10 dp at density 2.75 is 27.5 and becomes 28 px, and 1 dp at density
        // 0.75 becomes 1 px.
        return Math.round(dp * getDensity(context));
    }

    public static int dpToPx(float dp) {
        return dpToPx(BaseApplication.getApplication(), dp);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dip2px(float dp) {
        return dpToPx(dp);
    }

    public static int dipToPx(float dp) {
        return dpToPx(dp);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenWidth() {
        return getScreenWidth(BaseApplication.getApplication());
    }

    public static int getScreenHeight() {
        return metrics(BaseApplication.getApplication()).heightPixels;
    }

    public static String getDeviceId() {
        Context context = BaseApplication.getApplication();
        // Null when getApplication() returns null; otherwise the ANDROID_ID value from secure
        // settings.
        return context == null ? null : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}
