/*
 * Stores camera, sound, filter, beauty and home-scroll settings as typed key/value pairs in a
 * single lazily created PreferencesStore named KEY_CAMERA_CONFIG. Every accessor is static and
 * goes through getConfigStore, which builds that one instance from the first Context it receives.
 * Getters return a per-key default when nothing is stored. Null-context handling differs between
 * accessors: some throw NullPointerException, some skip the write, and some return a fixed value.
 * The random-filter map is saved as a JSON array of Gson strings and rebuilt into a map keyed by
 * filter id.
 */
package com.renvozo.beautyplusme.settings;

import android.content.Context;
import android.text.TextUtils;

import com.commsource.utils.PreferencesStore;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.renvozo.beautyplusme.camera.utils.FilterRecord;
import com.renvozo.library.camera.CameraSupport;

import java.util.HashMap;

import org.json.JSONArray;

/**
 * 相机参数设置
 */
public class CameraConfig extends PreferencesStore {

    /**
     * Assigned only inside getConfigStore and never cleared, so every accessor shares this one
     * store.
     */
    private static CameraConfig sInstance;

    /**
     * The constructor is private, so the only instance is the one getConfigStore creates, always
     * with the name KEY_CAMERA_CONFIG.
     */
    private CameraConfig(Context context, String name) {
        super(context, name);
    }

    /**
     * This is the name of the backing store, not a key stored inside it.
     */
    public static final String KEY_CAMERA_CONFIG = "CAMERACONFIG";
    public static final String KEY_CAMERA_ID = "CAMERA_ID";
    public static final String KEY_CAMERA_FLASH_MODE = "CAMERA_FLASH_MODE";
    public static final String KEY_CAMERA_TAKE_PHOTO_TYPE = "CAMERA_TAKE_PHOTO_TYPE";

    public static final String KEY_SUPPORT_TOUCH_TAKE_PICTURE = "SUPPORT_TOUCH_TAKE_PICTURE";
    /**
     * Saved values sit under this exact string, so editing its text would make getPictureRatio
     * fall back to its default of 1.
     */
    public static final String KEY_PICTURE_RATIO = "PICTRURE_RATIO";

    /**
     * Delay modes stored under KEY_CAMERA_TAKE_PHOTO_TYPE. PHOTO_TYPE_NO_DELAY is also the default
     * when nothing has been stored.
     */
    public static final int PHOTO_TYPE_NO_DELAY = 0;
    public static final int PHOTO_TYPE_DELAY_3S = 1;
    public static final int PHOTO_TYPE_DELAY_5S = 2;

    /**
     * These hold the same values as PHOTO_TYPE_DELAY_3S and PHOTO_TYPE_DELAY_5S, so a stored type cannot
     * show which of the two names was used.
     */
    public static final int PHOTO_TYPE_DELAY_3S_ALT = 1;
    public static final int PHOTO_TYPE_DELAY_5S_ALT = 2;

    /**
     * 拍照声音
     */
    public static final String KEY_SOUND_TAKEPICTURE_SETTING = "SOUND_TAKEPICTURE_SETTING";

    /**
     * 声音
     */
    public static final String KEY_SOUND_SETTING = "SOUND_SETTING";

    /**
     * 是否已选择过拍照模式
     */
    public static final String KEY_IS_CHOOSE_CAMERA_MODE = "IS_CHOOSE_CAMERA_MODE";

    /**
     * 静音模式tips提示
     */
    public static final String KEY_CAMERA_SOUND_TIPS = "CAMERA_SOUND_TIPS";

    // start filter
    public static final String KEY_PICTURE_FILTER_ID = "PICTURE_FILTER_ID";
    /**
     * Both filter flags default to false when unset.
     */
    public static final String KEY_FILTER_BLUR = "FILTER_BLUR";
    public static final String KEY_FILTER_DARK = "FILTER_DARK";

    //拍照静音提示
    public static final String KEY_CAMERA_MUTE_TIPS = "CAMERA_MUTE_TIPS";
    //智能美肤
    public static final String KEY_CAMERA_SETTING_SMART_BEAUTY = "CAMERA_SETTING_SMART_BEAUTY";
    //皮肤美白
    public static final String KEY_CAMERA_SETTING_SKIN_WHITENING = "CAMERA_SETTING_SKIN_WHITENING";
    //祛黑眼圈
    public static final String KEY_CAMERA_SETTING_DESALT_DARK_CIRCLE = "CAMERA_SETTING_DESALT_DARK_CIRCLE";
    //去除痘痘斑点
    public static final String KEY_CAMERA_SETTING_ACNE_SPOT = "CAMERA_SETTING_ACNE_SPOT";
    //智能美唇
    public static final String KEY_CAMERA_SETTING_SMART_EMBELLISH_LIP = "CAMERA_SETTING_SMART_EMBELLISH_LIP";
    // end

    public static final String KEY_FRONT_ZOOM = "FRONT_ZOOM";
    /**
     * Front and back zoom are stored under separate keys, and each getter returns -1 until a value
     * has been saved.
     */
    public static final String KEY_BACK_ZOOM = "BACK_ZOOM";

    /**
     * The value under this key is a JSON array string written by setRandomFilterBeans, not a
     * single setting.
     */
    public static final String KEY_RANDOM_FILTER_BEANS = "RANDOM_FILTER_BEANS";


    /**
     * This setter throws on a null context, whereas several setters below simply return.
     */
    public static void setCameraId(Context context, int id) {
        if (context == null) {
            throw new NullPointerException("context == null");
        }
        getConfigStore(context).putInt(KEY_CAMERA_ID, id);
    }

    /**
     * A null context skips the write. The type is stored as given, without checking it against the
     * PHOTO_TYPE constants.
     */
    public static void setCameraTakePhotoType(Context context, int type) {
        if (context == null) {
            return;
        }
        getConfigStore(context).putInt(KEY_CAMERA_TAKE_PHOTO_TYPE, type);
    }

    public static int getCameraTakePhotoType(Context context) {
        if (context == null) {
            // Returns PHOTO_TYPE_NO_DELAY, the same value passed with the key below, so a null context
            // and an unset type give the same result.
            return PHOTO_TYPE_NO_DELAY;
        }
        return getConfigStore(context).getInt(KEY_CAMERA_TAKE_PHOTO_TYPE, PHOTO_TYPE_NO_DELAY);
    }

    public static void setSupportTouchTakePicture(Context context, boolean supportTouchTakePicture) {
        if (context == null) {
            return;
        }
        getConfigStore(context).putBoolean(KEY_SUPPORT_TOUCH_TAKE_PICTURE, supportTouchTakePicture);
    }

    /**
     * Returns false both for a null context and when nothing is stored.
     */
    public static boolean isSupportTouchTakePicture(Context context) {
        if (context == null) {
            return false;
        }
        return getConfigStore(context).getBoolean(KEY_SUPPORT_TOUCH_TAKE_PICTURE, false);
    }

    public static int getCameraId(Context context) {
        if (context == null) {
            throw new NullPointerException("context == null");
        }
        // When no id is stored, the default is 1 if a front camera exists and 0 otherwise. The
        // default is computed on each call and never saved, so it follows the device until
        // setCameraId stores a value.
        return getConfigStore(context).getInt(KEY_CAMERA_ID, CameraSupport.hasFrontCamera(context) ? 1 : 0);
    }

    public static void setPictureFilterId(Context context, int id) {
        if (context == null) {
            return;
        }
        getConfigStore(context).putInt(KEY_PICTURE_FILTER_ID, id);
    }

    public static int getPictureFilterId(Context context) {
        if (context == null) {
            throw new NullPointerException("context == null");
        }
        // 118 is returned as the filter id until a filter has been saved.
        return getConfigStore(context).getInt(KEY_PICTURE_FILTER_ID, 118);
    }

    public static void setPictureRatio(Context context, int ratio) {
        if (context == null) {
            throw new NullPointerException("context == null");
        }
        getConfigStore(context).putInt(KEY_PICTURE_RATIO, ratio);
    }

    public static int getPictureRatio(Context context) {
        if (context == null) {
            throw new NullPointerException("context == null");
        }
        // Defaults to 1 when no ratio has been stored.
        return getConfigStore(context).getInt(KEY_PICTURE_RATIO, 1);
    }

    public static void setFrontZoom(Context context, int zoom) {
        if (context == null) {
            throw new NullPointerException("context == null");
        }
        getConfigStore(context).putInt(KEY_FRONT_ZOOM, zoom);
    }

    public static int getFrontZoom(Context context) {
        if (context == null) {
            throw new NullPointerException("context == null");
        }
        return getConfigStore(context).getInt(KEY_FRONT_ZOOM, -1);
    }

    public static void setBackZoom(Context context, int zoom) {
        if (context == null) {
            throw new NullPointerException("context == null");
        }
        getConfigStore(context).putInt(KEY_BACK_ZOOM, zoom);
    }

    public static int getBackZoom(Context context) {
        if (context == null) {
            throw new NullPointerException("context == null");
        }
        return getConfigStore(context).getInt(KEY_BACK_ZOOM, -1);
    }

    public static void setCameraFlashMode(Context context, String mode) {
        // A null or empty mode is not written, so any previously saved mode stays in place.
        if (context == null || TextUtils.isEmpty(mode)) {
            return;
        }
        // If putString throws, the key is removed and the write is tried once more. An exception
        // on that retry propagates to the caller.
        try {
            getConfigStore(context).putString(KEY_CAMERA_FLASH_MODE, mode);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            getConfigStore(context).remove(KEY_CAMERA_FLASH_MODE);
            getConfigStore(context).putString(KEY_CAMERA_FLASH_MODE, mode);
        }
    }


    public static String getCameraFlashMode(Context context) {
        try {
            // A null context yields null here, not "OFF", and never reaches the catch block.
            return context == null ? null : getConfigStore(context).getString(KEY_CAMERA_FLASH_MODE, "OFF");
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            getConfigStore(context).remove(KEY_CAMERA_FLASH_MODE);
        }

        // This line is reached only after the catch block runs, because the try block always
        // returns.
        return getConfigStore(context).getString(KEY_CAMERA_FLASH_MODE, "OFF");
    }


    public static void setSoundTakePictureSetting(Context context, boolean isSoundSetting) {
        if (context == null) {
            throw new NullPointerException("context == null");
        }
        getConfigStore(context).putBoolean(KEY_SOUND_TAKEPICTURE_SETTING, isSoundSetting);
    }

    /**
     * Both sound settings default to true when nothing is stored.
     */
    public static boolean isSoundTakePictureSetting(Context context) {
        if (context == null) {
            throw new NullPointerException("context == null");
        }
        return getConfigStore(context).getBoolean(KEY_SOUND_TAKEPICTURE_SETTING, true);
    }

    public static void setSoundSetting(Context context, boolean isSoundSetting) {
        if (context == null) {
            throw new NullPointerException("context == null");
        }
        getConfigStore(context).putBoolean(KEY_SOUND_SETTING, isSoundSetting);
    }

    public static boolean isSoundSetting(Context context) {
        if (context == null) {
            throw new NullPointerException("context == null");
        }
        return getConfigStore(context).getBoolean(KEY_SOUND_SETTING, true);
    }

    public static void setExtraFromHomeScroll(Context context, boolean extraFromHomeScroll) {
        if (context == null) {
            throw new NullPointerException("context == null");
        }
        getConfigStore(context).putBoolean(KEY_EXTRA_FROM_HOME_SCROLL, extraFromHomeScroll);
    }

    public static boolean isExtraFromHomeScroll(Context context) {
        if (context == null) {
            throw new NullPointerException("context == null");
        }
        return getConfigStore(context).getBoolean(KEY_EXTRA_FROM_HOME_SCROLL, false);
    }

    /**
     * This key is private, unlike most of the keys above, so other classes can reach this flag
     * only through these accessors.
     */
    private static final String KEY_EXTRA_FROM_HOME_SCROLL = "EXTRA_FROM_HOME_SCROLL";

    public static void setExtraFromHomeScrollCount(Context context, int extraFromHomeScrollCount) {
        if (context == null) {
            throw new NullPointerException("context == null");
        }
        getConfigStore(context).putInt(KEY_EXTRA_FROM_HOME_SCROLL_COUNT, extraFromHomeScrollCount);
    }

    public static int getExtraFromHomeScrollCount(Context context) {
        if (context == null) {
            throw new NullPointerException("context == null");
        }
        // The count starts at 0 until a value has been stored.
        return getConfigStore(context).getInt(KEY_EXTRA_FROM_HOME_SCROLL_COUNT, 0);
    }

    private static final String KEY_EXTRA_FROM_HOME_SCROLL_COUNT = "EXTRA_FROM_HOME_SCROLL_COUNT";

    /**
     * A null context is ignored here, while isFilterBlur throws on one.
     */
    public static void setFilterBlur(Context context, boolean filterBlur) {
        if (context == null) {
            return;
        }
        getConfigStore(context).putBoolean(KEY_FILTER_BLUR, filterBlur);
    }

    public static boolean isFilterBlur(Context context) {
        if (context == null) {
            throw new NullPointerException("context == null");
        }
        return getConfigStore(context).getBoolean(KEY_FILTER_BLUR, false);
    }

    public static void setFilterDark(Context context, boolean filterDark) {
        if (context == null) {
            throw new NullPointerException("context == null");
        }
        getConfigStore(context).putBoolean(KEY_FILTER_DARK, filterDark);
    }

    public static boolean isFilterDark(Context context) {
        if (context == null) {
            throw new NullPointerException("context == null");
        }
        return getConfigStore(context).getBoolean(KEY_FILTER_DARK, false);
    }


    public static void setAutoShowFilters(Context context, boolean autoShowFilters) {
        if (context == null) {
            throw new NullPointerException("context == null");
        }
        getConfigStore(context).putBoolean(KEY_AUTO_SHOW_FILTERS, autoShowFilters);
    }

    /**
     * Defaults to false, and its count defaults to 0.
     */
    public static boolean isAutoShowFilters(Context context) {
        if (context == null) {
            throw new NullPointerException("context == null");
        }
        return getConfigStore(context).getBoolean(KEY_AUTO_SHOW_FILTERS, false);
    }

    public static final String KEY_AUTO_SHOW_FILTERS = "AUTO_SHOW_FILTERS";

    public static void setAutoShowFiltersCount(Context context, int autoShowFiltersCount) {
        if (context == null) {
            throw new NullPointerException("context == null");
        }
        getConfigStore(context).putInt(KEY_AUTO_SHOW_FILTERS_COUNT, autoShowFiltersCount);
    }

    public static int getAutoShowFiltersCount(Context context) {
        if (context == null) {
            throw new NullPointerException("context == null");
        }
        return getConfigStore(context).getInt(KEY_AUTO_SHOW_FILTERS_COUNT, 0);
    }

    public static final String KEY_AUTO_SHOW_FILTERS_COUNT = "AUTO_SHOW_FILTERS_COUNT";

    /**
     * 保存显示出来的filter集合
     *
     * @param context
     * @param beans
     */
    public static void setRandomFilterBeans(Context context, HashMap<Integer, FilterRecord> beans) {
        // A null or empty map is never written, so an earlier saved array stays in place instead
        // of being cleared.
        if (context == null || beans == null || beans.isEmpty()) {
            return;
        }
        // Gson turns each record into a JSON string, which is added as a string element, so the
        // array holds strings rather than nested objects. Map keys are not saved; the getter
        // rebuilds them from each record's filter id.
        JSONArray array = new JSONArray();
        Gson gson = new Gson();
        for (FilterRecord record : beans.values()) {
            array.put(gson.toJson(record));
        }
        getConfigStore(context).putString(KEY_RANDOM_FILTER_BEANS, array.toString());
    }

    /**
     * 获取显示出来的filter集合
     *
     * @param context
     * @return
     */
    public static HashMap<Integer, FilterRecord> getRandomFilterBeans(Context context) {
        // A null context returns null, which is also what an absent key gives.
        if (context == null) {
            return null;
        }
        // The null default means that when nothing is stored, the method returns null rather than
        // an empty map.
        String filterBeans = getConfigStore(context).getString(KEY_RANDOM_FILTER_BEANS, null);
        HashMap<Integer, FilterRecord> beans = null;
        // Non-empty stored text always yields a map, though it may be partial. Entries parsed
        // before an exception are kept and the rest are dropped.
        if (!TextUtils.isEmpty(filterBeans)) {
            beans = new HashMap<>();
            try {
                JSONArray array = new JSONArray(filterBeans);
                Gson gson = new Gson();
                for (int i = 0; i < array.length(); i++) {
                    FilterRecord record = gson.fromJson(array.getString(i), FilterRecord.class);
                    // Each record is keyed by its own filter id, so when two records share an id
                    // only the later one is kept.
                    beans.put(record.getFilterId(), record);
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        return beans;
    }

    public static void setCameraSoundTips(Context context, boolean isCameraSoundTips) {
        if (context == null) {
            return;
        }
        getConfigStore(context).putBoolean(KEY_CAMERA_SOUND_TIPS, isCameraSoundTips);
    }

    /**
     * Returns true both for a null context and for an unset key.
     */
    public static boolean isCameraSoundTips(Context context) {
        if (context == null) {
            return true;
        }
        return getConfigStore(context).getBoolean(KEY_CAMERA_SOUND_TIPS, true);
    }

    /**
     * 祛黑眼圈
     *
     * @param context
     * @param value
     */
    public static void setCameraSettingDesaltDarkCircle(Context context, boolean value) {
        if (context == null) {
            return;
        }
        getConfigStore(context).putBoolean(KEY_CAMERA_SETTING_DESALT_DARK_CIRCLE, value);
    }

    /**
     * Like the other beauty toggles near it, this returns true whether the context is null or the
     * key is unset.
     */
    public static boolean isCameraSettingDesaltDarkCircle(Context context) {
        if (context == null) {
            return true;
        }
        return getConfigStore(context).getBoolean(KEY_CAMERA_SETTING_DESALT_DARK_CIRCLE, true);
    }

    /**
     * 去除痘痘斑点
     *
     * @param context
     * @param value
     */
    public static void setCameraSettingAcneSpot(Context context, boolean value) {
        if (context == null) {
            return;
        }
        getConfigStore(context).putBoolean(KEY_CAMERA_SETTING_ACNE_SPOT, value);
    }

    public static boolean isCameraSettingAcneSpot(Context context) {
        if (context == null) {
            return true;
        }
        return getConfigStore(context).getBoolean(KEY_CAMERA_SETTING_ACNE_SPOT, true);
    }

    /**
     * 智能美唇
     *
     * @param context
     * @param value
     */
    public static void setCameraSettingSmartEmbellishLip(Context context, boolean value) {
        if (context == null) {
            return;
        }
        getConfigStore(context).putBoolean(KEY_CAMERA_SETTING_SMART_EMBELLISH_LIP, value);
    }

    public static boolean isCameraSettingSmartEmbellishLip(Context context) {
        if (context == null) {
            return true;
        }
        return getConfigStore(context).getBoolean(KEY_CAMERA_SETTING_SMART_EMBELLISH_LIP, true);
    }

    /**
     * 设置智能美肤
     *
     * @param context
     * @param value
     */
    public static void setCameraSettingSmartBeauty(Context context, boolean value) {
        if (context == null) {
            return;
        }
        getConfigStore(context).putBoolean(KEY_CAMERA_SETTING_SMART_BEAUTY, value);
    }

    public static boolean isCameraSettingSmartBeauty(Context context) {
        if (context == null) {
            return true;
        }
        return getConfigStore(context).getBoolean(KEY_CAMERA_SETTING_SMART_BEAUTY, true);
    }

    public static void setCameraSettingSkinWhitening(Context context, boolean value) {
        if (context == null) {
            return;
        }
        getConfigStore(context).putBoolean(KEY_CAMERA_SETTING_SKIN_WHITENING, value);
    }

    /**
     * A null context gives false, but an unset key gives true, so the two cases return different
     * values here.
     */
    public static boolean isCameraSettingSkinWhitening(Context context) {
        if (context == null) {
            return false;
        }
        return getConfigStore(context).getBoolean(KEY_CAMERA_SETTING_SKIN_WHITENING, true);
    }

    /**
     * 保存原图
     *
     * @param context
     * @param value
     */
    public static void setSaveOriginalImage(Context context, boolean value) {
        if (context == null) {
            return;
        }
        getConfigStore(context).putBoolean(KEY_SAVE_ORIGINAL_IMAGE, value);
    }

    /**
     * As with skin whitening, a null context returns false while an unset key returns true.
     */
    public static boolean isSaveOriginalImage(Context context) {
        if (context == null) {
            return false;
        }
        return getConfigStore(context).getBoolean(KEY_SAVE_ORIGINAL_IMAGE, true);
    }

    private static final String KEY_SAVE_ORIGINAL_IMAGE = "SAVE_ORIGINAL_IMAGE";

    /**
     * 固定返回 3，context 为空时抛出异常
     *
     * @param context
     * @return
     */
    public static int getDefaultCount(Context context) {
        if (context == null) {
            throw new NullPointerException("context == null");
        }
        return 3;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. The Context from the
     * first call builds it, and contexts passed later have no effect on it.
     */
    private static synchronized PreferencesStore getConfigStore(Context context) {
        if (sInstance == null) {
            sInstance = new CameraConfig(context, KEY_CAMERA_CONFIG);
        }
        return sInstance;
    }
}
