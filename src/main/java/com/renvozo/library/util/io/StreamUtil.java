/*
 * Opens assets, files and byte ranges as InputStreams. Asset and file streams are read whole into
 * a byte array by rewindable, which closes the source, so callers get an in-memory stream and the
 * entire content sits in memory.
 */
package com.renvozo.library.util.io;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Streams that open whole in memory, so reset() rewinds them to the start.
 */
public class StreamUtil {
    public static InputStream openAssetStream(Context context, String path) throws IOException {
        return openAssetStream(context.getAssets(), path);
    }

    public static InputStream openAssetStream(AssetManager assets, String path) throws IOException {
        return rewindable(assets.open(path));
    }

    public static InputStream openFileStream(String path) throws IOException {
        return rewindable(new FileInputStream(path));
    }

    public static InputStream openByteStream(byte[] data, int offset, int length) {
        // reset on this stream returns to offset, not to index 0 of data.
        return new ByteArrayInputStream(data, offset, length);
    }

    /**
     * Reads to end of stream but does not close input; the caller still owns it.
     */
    public static String readString(InputStream input) throws IOException {
        return new String(readBytes(input), "UTF-8");
    }

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * The source is closed in finally, even when reading it fails.
     */
    private static InputStream rewindable(InputStream input) throws IOException {
        try {
            return new ByteArrayInputStream(readBytes(input));
        } finally {
            close(input);
        }
    }

    private static byte[] readBytes(InputStream input) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = input.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }
}
