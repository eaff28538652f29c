/*
 * Exposes the application name string resource id as a fixed constant.
 */
package com.renvozo.library.config;

public final class AppResIds {
    public static final class StringRes {
        public static final int app_name = 2131296510;
    }
}
