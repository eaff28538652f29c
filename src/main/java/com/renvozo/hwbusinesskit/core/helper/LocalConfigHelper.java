/*
 * Loads the Business configuration as JSON through Gson, either from a bundled asset or from a
 * file in the app's private files directory, and writes it back to that file. Both loaders pass
 * their stream to parse, which reads it fully, always closes it and returns null when the stream
 * could not be opened or read, when the text is empty or when the JSON is malformed. Callers must
 * therefore handle a null result. loadLocalConfig and writeLocalConfig share the class lock, so a
 * read of the saved file does not interleave with a write by this class.
 */
package com.renvozo.hwbusinesskit.core.helper;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.renvozo.hwbusinesskit.core.bean.Business;
import com.renvozo.hwbusinesskit.core.utils.TestLog;
import com.renvozo.library.util.io.FileUtil;
import com.renvozo.library.util.io.StreamUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 本地配表帮助类
 */
public class LocalConfigHelper {
    /**
     * Name of the asset bundled with the app.
     */
    private static final String DEFAULT_LOCAL_CONFIG_NAME = "hw-business-config.json";
    /**
     * Name of the file that writeLocalConfig saves and loadLocalConfig reads back.
     */
    private static final String LOCAL_CONFIG_NAME = "hw-business-data";

    private static String getLocalConfigFilePath(Context context) {
        String path;
        // getFilesDir() may return null. In that case the path is built by hand from the package
        // name under the conventional /data/data/<package>/files location.
        if (context.getFilesDir() != null) {
            path = context.getFilesDir() + File.separator + LOCAL_CONFIG_NAME;
        } else {
            path = "/data/data/" + context.getApplicationInfo().packageName + "/files/" + LOCAL_CONFIG_NAME;
        }
        return path;
    }

    /**
     * 加载assets中默认的本地配表
     */
    public static Business loadDefaultLocalConfig(Context context, Gson gson) {
        // Stays null if there is no AssetManager or the asset cannot be opened; parse then returns
        // null.
        InputStream is = null;
        AssetManager assetsManager = context.getAssets();
        if (assetsManager != null) {
            try {
                is = StreamUtil.openAssetStream(assetsManager, DEFAULT_LOCAL_CONFIG_NAME);
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return parse(gson, is);
    }

    /**
     * Open failures, such as the file not yet having been written, are only printed, and the
     * method returns null.
     */
    public synchronized static Business loadLocalConfig(Context context, Gson gson) {
        InputStream is = null;
        try {
            is = StreamUtil.openFileStream(getLocalConfigFilePath(context));
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return parse(gson, is);
    }

    private static Business parse(Gson gson, InputStream is) {
        Business business = null;
        if (is != null) {
            String result = null;
            try {
                result = StreamUtil.readString(is);
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                // Closed in finally so the stream is released whether or not reading succeeded.
                StreamUtil.close(is);
            }

            if (!TextUtils.isEmpty(result)) {
                try {
                    // Only JsonSyntaxException is caught here; a syntax error is logged and the
                    // method returns null.
                    business = gson.fromJson(result, Business.class);
                } catch (JsonSyntaxException e) {
                    TestLog.log("本地配置解析失败");
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }

        return business;
    }

    /**
     * 将配表存储到本地文件
     */
    public synchronized static void writeLocalConfig(Context context, Gson gson, Business business) {
        // A null config is ignored rather than written, so the previously saved file stays in
        // place.
        if (business != null) {
            FileUtil.writeString(gson.toJson(business), getLocalConfigFilePath(context));
        }
    }
}
