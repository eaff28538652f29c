package com.renvozo.library.util.io;

import java.io.File;

/**
 * File and folder helpers.
 */
public class FileUtil {

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean isFileExist(String path) {
        return path != null && new File(path).isFile();
    }

    public static boolean createDir(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean createDirectory(String path) {
        return createDir(path);
    }

    /**
     * Deletes the folder's content, and the folder too when deleteSelf.
     */
    public static void deleteDir(File dir, boolean deleteSelf) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteFile(file, true);
            }
        }
        if (deleteSelf) {
            dir.delete();
        }
    }

    /**
     * Deletes a file, or a folder with its content.
     */
    public static void deleteFile(File file, boolean recursive) {
        if (recursive && file.isDirectory()) {
            deleteDir(file, true);
        } else {
            file.delete();
        }
    }

    public static void deleteFile(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }
}
