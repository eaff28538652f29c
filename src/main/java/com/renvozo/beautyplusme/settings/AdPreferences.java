/*
 * Keeps ad-related settings in the "AdConfig" preferences store: one JSON string for each of four
 * ad slots, an app-wall show counter and an app-wall shown flag. All access goes through static
 * getters and setters that share one lazily created instance. Getters and setters that take a
 * plain context treat null as a no-op: getters return "" or 0 and setters do nothing. The two
 * app-wall status methods have no such guard and expect a non-null context.
 */
package com.renvozo.beautyplusme.settings;

import android.content.Context;
import android.support.annotation.NonNull;

import com.commsource.utils.PreferencesStore;

/**
 * 广告相关的Preference
 * 
 */
public class AdPreferences extends PreferencesStore {

	private static final String PREF_NAME = "AdConfig";

	private static final String comicAdvertKey = "comic_advert";
	private static final String spreadAdvertKey = "spread_advert";
	private static final String spreadAdvert2Key = "spread_advert_2";
	private static final String bigAdvertKey = "big_advert";

	/**
	 * Public so other code can refer to the same counter key; the other keys stay private.
	 */
	public static final String appWallShowTimesKey = "KEY_APP_WALL_SHOW_TIMES";

	private static final String needShowLaunchAdKey = "NEED_SHOW_LAUNCH_AD";
	/**
	 * Created on the first getPreferences call and reused for the life of the process.
	 */
	private static AdPreferences instance;

	private static final String appWallStatusKey = "app_wall_show_status";

	/**
	 * Any name can be passed here, but the static accessors always build their instance with
	 * PREF_NAME.
	 */
	public AdPreferences(Context context, String preferencesName) {
		super(context, preferencesName);
	}

	/**
	 * The stored value is a JSON string saved by setBigAdvert; "" means nothing has been stored
	 * yet.
	 */
	public static String getBigAdvert(Context context) {
		if (context == null) {
			return "";
		}
		return getPreferences(context).getString(bigAdvertKey, "");
	}

	public static void setBigAdvert(Context context, String jsonResult) {
		if (context == null) {
			return;
		}
		getPreferences(context).putString(bigAdvertKey, jsonResult);
	}

	public static String getSpreadAdvert(Context context) {
		if (context == null) {
			return "";
		}
		return getPreferences(context).getString(spreadAdvertKey, "");
	}

	public static void setSpreadAdvert(Context context, String jsonResult) {
		if (context == null) {
			return;
		}
		getPreferences(context).putString(spreadAdvertKey, jsonResult);
	}

    public static String getComicAdvert(Context context){
        if (context == null) {
            return "";
        }
        return getPreferences(context).getString(comicAdvertKey, "");
    }

    public static void setComicAdvert(Context context, String jsonResult){
        if (context == null) {
            return;
        }
        getPreferences(context).putString(comicAdvertKey, jsonResult);

    }

	public static String getSpreadAdvert2(Context context) {
		if (context == null) {
			return "";
		}
		return getPreferences(context).getString(spreadAdvert2Key, "");
	}

	public static void setSpreadAdvert2(Context context, String jsonResult) {
		if (context == null) {
			return;
		}
		getPreferences(context).putString(spreadAdvert2Key, jsonResult);
	}

	/**
	 * Returns 0 when the count was never set, the same as when the context is null.
	 */
	public static int getAppWallShowTimes(Context context) {
		if (context == null) {
			return 0;
		}
		return getPreferences(context).getInt(appWallShowTimesKey, 0);
	}

	public static void setAppWallShowTimes(Context context, int times) {
		if (context == null)
			return;
		getPreferences(context).putInt(appWallShowTimesKey, times);
	}

	/**
	 * No null guard, unlike the other setters, so the caller must pass a real context.
	 */
	public static void setAppWallShowStatus(@NonNull Context context, boolean isShow) {
		getPreferences(context).putBoolean(appWallStatusKey, isShow);
	}

	public static boolean isAppWallShown(@NonNull Context context) {
		return getPreferences(context).getBoolean(appWallStatusKey, false);
	}

	/**
	 * Synchronized so two threads making the first call together still create a single instance;
	 * only the first caller's context is kept, and contexts passed later are ignored.
	 */
	private static synchronized PreferencesStore getPreferences(Context context) {
		if (instance == null) {
			instance = new AdPreferences(context, PREF_NAME);
		}
		return instance;
	}

}
