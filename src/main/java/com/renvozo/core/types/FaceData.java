/*
 * Holds face rectangles and the detector's image size. Each Rect is copied on the way in and on
 * the way out, so callers never share the stored objects. The detect size is set separately from
 * the faces, and clear empties only the rectangles.
 */
package com.renvozo.core.types;

import android.graphics.Rect;

import java.util.ArrayList;

/**
 * The faces found in one image: their rectangles in pixels of the image the detector saw.
 */
public class FaceData {
    private final ArrayList<Rect> faceRects = new ArrayList<>();
    private int detectWidth;
    private int detectHeight;

    public void setDetectSize(int width, int height) {
        detectWidth = width;
        detectHeight = height;
    }

    public void addFace(Rect rect) {
        faceRects.add(new Rect(rect));
    }

    public int getFaceCount() {
        return faceRects.size();
    }

    public Rect getFaceRect(int index) {
        return new Rect(faceRects.get(index));
    }

    public ArrayList<Rect> getFaceRectList() {
        ArrayList<Rect> rects = new ArrayList<>();
        for (Rect rect : faceRects) {
            rects.add(new Rect(rect));
        }
        return rects;
    }

    public int getDetectWidth() {
        return detectWidth;
    }

    public int getDetectHeight() {
        return detectHeight;
    }

    public void clear() {
        faceRects.clear();
    }

    public long nativeInstance() {
        // Returns the identity hash of this object, which stays the same for the whole life of the
        // instance.
        return System.identityHashCode(this);
    }
}
