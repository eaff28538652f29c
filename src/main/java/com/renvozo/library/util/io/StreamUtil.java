package com.renvozo.library.util.io;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers.
 */
public class StreamUtil {

    public static InputStream openAssetStream(AssetManager assetManager, String name) throws IOException {
        return assetManager.open(name);
    }

    public static InputStream openFileStream(String path) throws IOException {
        return new FileInputStream(path);
    }

    /**
     * Reads the stream to its end as UTF-8 text; the stream stays open.
     */
    public static String readString(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = is.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toString("UTF-8");
    }

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
