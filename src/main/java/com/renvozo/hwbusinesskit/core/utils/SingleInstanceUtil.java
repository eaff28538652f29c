package com.renvozo.hwbusinesskit.core.utils;

import com.google.gson.Gson;

/**
 * Shared instances for the whole SDK.
 */
public class SingleInstanceUtil {
    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
