/*
 * Exposes the app name string resource id as a compile-time constant.
 */
package com.renvozo.http.client;

/**
 * 资源 id
 */
public final class AppResources {

    /**
     * 字符串资源 id
     */
    public static final class StringResources {

        public static final int app_name = 2131296510;
    }
}
