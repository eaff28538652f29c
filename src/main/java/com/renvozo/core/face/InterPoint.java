package com.renvozo.core.face;

import android.graphics.RectF;

import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * The faces of one image mapped onto that image's pixels, which the face tools work from.
 */
public class InterPoint {
    private final List<RectF> faces = new ArrayList<>();

    public boolean run(NativeBitmap bitmap, FaceData faceData) {
        faces.clear();
        if (bitmap == null || faceData == null) {
            return false;
        }
        float sx = faceData.getDetectWidth() > 0 ? (float) bitmap.getWidth() / faceData.getDetectWidth() : 1f;
        float sy = faceData.getDetectHeight() > 0 ? (float) bitmap.getHeight() / faceData.getDetectHeight() : 1f;
        for (int i = 0; i < faceData.getFaceCount(); i++) {
            RectF face = new RectF(faceData.getFaceRect(i));
            faces.add(new RectF(face.left * sx, face.top * sy, face.right * sx, face.bottom * sy));
        }
        return !faces.isEmpty();
    }

    /**
     * Face rectangles in pixels of the image run was given.
     */
    public List<RectF> getFaces() {
        return faces;
    }
}
