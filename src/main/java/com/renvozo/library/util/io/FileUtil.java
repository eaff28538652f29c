/*
 * Static helpers over java.io.File for testing, creating and deleting paths and for copying or
 * writing file contents. exists, createDirectory, deleteDir and delete are aliases, and the
 * recursive deleteFile(File, boolean) does the work for every File-based delete. Most failures
 * come back as false; copyFile throws IOException instead.
 */
package com.renvozo.library.util.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
    public static boolean isFileExist(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean exists(String path) {
        return isFileExist(path);
    }

    /**
     * A path on this device, as opposed to a web address.
     */
    public static boolean isLocalFile(String path) {
        return path != null && (path.startsWith("file://") || path.startsWith("/")) && isFileExist(path.replaceFirst("^file://", ""));
    }

    /**
     * The text after the last dot of the file name, or "" when it has none.
     */
    public static String getExtension(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // For /data/x/photo.tar.gz this gives gz; a dot only in a directory name, as in /a.b/file,
        // gives "" because getName keeps just the last part.
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    public static boolean createDir(String path) {
        File dir = new File(path);
        // False when the path names an existing plain file, since it is not a directory and mkdirs
        // cannot create one there.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean createDirectory(String path) {
        return createDir(path);
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    /**
     * Deletes the file, or all that the directory holds; deleteSelf deletes the directory too.
     */
    public static boolean deleteFile(File file, boolean deleteSelf) {
        if (file == null || !file.exists()) {
            return false;
        }
        // listFiles is null for a plain file, so files skip the loop; children are always deleted
        // themselves, and their results are ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child, true);
            }
        }
        // Reads as (!deleteSelf && isDirectory) || delete(): a directory kept by deleteSelf false
        // reports true even if a child failed, while a plain file is deleted whatever deleteSelf
        // says.
        return !deleteSelf && file.isDirectory() || file.delete();
    }

    public static boolean deleteDir(File dir, boolean deleteSelf) {
        return deleteFile(dir, deleteSelf);
    }

    public static boolean delete(File file, boolean deleteSelf) {
        return deleteFile(file, deleteSelf);
    }

    public static void copyFile(String from, String to) throws IOException {
        // The nested finally blocks close the input even when opening or writing the output
        // throws; an existing target file is overwritten.
        InputStream input = new FileInputStream(from);
        try {
            OutputStream output = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = input.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                }
            } finally {
                output.close();
            }
        } finally {
            input.close();
        }
    }

    public static boolean writeString(String text, String path) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            // Parent folders are made first so a write into a new folder can succeed; createDir's
            // result is not checked, so a failure shows up as the IOException below.
            createDir(file.getParent());
        }
        try {
            OutputStream output = new FileOutputStream(file);
            try {
                output.write(text.getBytes("UTF-8"));
            } finally {
                output.close();
            }
            return true;
        } catch (IOException e) {
            // Covers opening, writing and the UTF-8 encoding, whose exception is also an
            // IOException.
            return false;
        }
    }
}
