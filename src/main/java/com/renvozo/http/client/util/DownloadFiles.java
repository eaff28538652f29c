package com.renvozo.http.client.util;

import java.io.File;
import java.io.IOException;

/**
 * File helpers for downloads, by path.
 */
public final class DownloadFiles {

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    /**
     * Creates the file and its missing parent folders.
     */
    public static void create(String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        file.createNewFile();
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    /**
     * 0 when the file is missing.
     */
    public static long fileLength(String path) {
        return new File(path).length();
    }
}
