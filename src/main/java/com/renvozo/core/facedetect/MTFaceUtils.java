/*
 * Rewrites a FaceData in place so that its face rects match the upright image. Each rect is mapped
 * by the rotation, the face list is replaced, and the detect size is swapped for quarter turns.
 */
package com.renvozo.core.facedetect;

import android.graphics.Rect;
import android.media.ExifInterface;

import com.renvozo.core.types.FaceData;

import java.util.ArrayList;
import java.util.List;

public class MTFaceUtils {
    /**
     * Turns the face rects found in a frame stored with the given EXIF orientation (6: rotate 90,
     * 3: 180, 8: 270 clockwise) into rects on the upright image; the detect size turns with them.
     */
    public static void rotateFaceDataByExifOrientation(FaceData faceData, int exifOrientation) {
        if (faceData == null || (exifOrientation != ExifInterface.ORIENTATION_ROTATE_180 && exifOrientation != ExifInterface.ORIENTATION_ROTATE_90 && exifOrientation != ExifInterface.ORIENTATION_ROTATE_270)) {
            return;
        }
        int w = faceData.getDetectWidth();
        int h = faceData.getDetectHeight();
        List<Rect> rotated = new ArrayList<>();
        for (int i = 0; i < faceData.getFaceCount(); i++) {
            Rect r = faceData.getFaceRect(i);
            if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
                // Example: a detect size of 100×200 (w 100, h 200) with rect (10, 20, 30, 40)
                // becomes (160, 10, 180, 30) on the new 200×100 frame.
                rotated.add(new Rect(h - r.bottom, r.left, h - r.top, r.right));
            } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotated.add(new Rect(w - r.right, h - r.bottom, w - r.left, h - r.top));
            } else {
                rotated.add(new Rect(r.top, w - r.right, r.bottom, w - r.left));
            }
        }
        // The rects are collected first because clear drops the originals that the loop reads.
        faceData.clear();
        for (Rect r : rotated) {
            faceData.addFace(r);
        }
        // A half turn keeps width and height; a quarter turn swaps them.
        if (exifOrientation != ExifInterface.ORIENTATION_ROTATE_180) {
            faceData.setDetectSize(h, w);
        }
    }
}
