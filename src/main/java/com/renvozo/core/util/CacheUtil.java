/*
 * Writes and reads two cache formats: images as PNG through NativeBitmap, and face data as a text
 * file. The text file's first line holds the detect width and height, and each later line holds
 * one face's left, top, right and bottom. The writers create missing parent directories first. The
 * readers return null or false instead of throwing when the file is absent or unreadable.
 */
package com.renvozo.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * Images and face data kept in cache files: images as PNG, faces as lines of numbers.
 */
public class CacheUtil {

    public static boolean image2cache(NativeBitmap bitmap, String path) {
        // getImage hands out a copy, so recycling it in the finally block leaves the
        // NativeBitmap's own image intact.
        Bitmap image = bitmap == null ? null : bitmap.getImage();
        if (image == null || path == null) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            return image.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        } finally {
            image.recycle();
        }
    }

    public static NativeBitmap cache2image(String path) {
        NativeBitmap bitmap = NativeBitmap.createBitmap();
        return cache2image(path, bitmap) ? bitmap : null;
    }

    /**
     * Loads the cached image into bitmap; false when there is none.
     */
    public static boolean cache2image(String path, NativeBitmap bitmap) {
        if (path == null || bitmap == null || !new File(path).exists()) {
            return false;
        }
        Bitmap image = BitmapFactory.decodeFile(path);
        if (image == null) {
            return false;
        }
        bitmap.setImage(image);
        return true;
    }

    public static boolean faceData2Cache(FaceData faceData, String path) {
        if (faceData == null || path == null) {
            return false;
        }
        // Taking the absolute path first gives a parent directory even for a bare file name.
        new File(path).getAbsoluteFile().getParentFile().mkdirs();
        try (Writer out = new FileWriter(path)) {
            // A detect size of 640 by 480 with one face writes "640 480" and then a line such as
            // "100 80 220 230".
            out.write(faceData.getDetectWidth() + " " + faceData.getDetectHeight() + "\n");
            for (int i = 0; i < faceData.getFaceCount(); i++) {
                Rect r = faceData.getFaceRect(i);
                out.write(r.left + " " + r.top + " " + r.right + " " + r.bottom + "\n");
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static FaceData cache2FaceData(String path) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        try (BufferedReader in = new BufferedReader(new FileReader(path))) {
            FaceData faceData = new FaceData();
            // An empty file makes readLine return null, and the exception that follows is caught.
            // Any line with too few fields or a non-number is caught the same way, and the whole
            // result becomes null.
            String[] size = in.readLine().split(" ");
            faceData.setDetectSize(Integer.parseInt(size[0]), Integer.parseInt(size[1]));
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                String[] v = line.split(" ");
                faceData.addFace(new Rect(Integer.parseInt(v[0]), Integer.parseInt(v[1]), Integer.parseInt(v[2]), Integer.parseInt(v[3])));
            }
            return faceData;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
