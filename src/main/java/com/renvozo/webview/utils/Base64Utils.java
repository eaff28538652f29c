/*
 * Reads a whole file into memory and returns it as one Base64 string with no line breaks.
 */
package com.renvozo.webview.utils;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Base64Utils {

    /**
     * The whole file as one line of Base64.
     */
    public static String encodeFileToBase64(String path) throws IOException {
        File file = new File(path);
        // The array is sized from the file length before reading.
        byte[] data = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int read = 0;
            // read may fill only part of the array, so this loops until the array is full or the
            // stream ends.
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } finally {
            in.close();
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
