/*
 * Checks external storage before writes and defines the app's folders on it. The paths are
 * resolved once, when the class is loaded.
 */
package com.renvozo.beautyplusme.common.utils;

import android.content.Context;
import android.os.Environment;

import com.commsource.utils.MemoryUtils;
import com.commsource.utils.ToastUtils;
import com.renvozo.plusme.R;

public class SdCardUtils {

    /**
     * Read at class load, so the paths keep the storage directory as it was then.
     */
    private static final String EXTERNAL_STORAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

    public static final String APP_DIR = EXTERNAL_STORAGE_PATH + "/BeautyPlusMe";
    public static final String TEMP_DIR = APP_DIR + "/.temp";

    public static boolean isSdCardAvailable() {
        // 存储卡需可用且剩余空间足够
        if (!MemoryUtils.isExternalStorageAvailable() || !MemoryUtils.hasEnoughSpace(10)) {
            // The availability and space checks come first; the mounted state is read only when
            // both pass.
            return false;
        }

        // 判断 SDCard 是否已挂载
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static boolean ensureSdCardWritable(Context context) {
        if (!MemoryUtils.isExternalStorageAvailable()) {
            ToastUtils.showToast(context, R.string.sdcard_unable);
            return false;
        }

        // This threshold of 25 is stricter than the 10 used by isSdCardAvailable. Each failure
        // shows its own toast, so callers only need the boolean.
        if (!MemoryUtils.hasEnoughSpace(25)) {
            ToastUtils.showToast(context, R.string.sdcard_space_insufficient);
            return false;
        }

        return true;
    }

}
