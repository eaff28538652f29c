/*
 * Groups the per-frame inputs of a filter pass as public mutable fields with defaults: region,
 * type, drawing bounds, face placement and skin settings. Building a FilterParameter creates one
 * Bounds, one FaceParam and one SkinParam, and callers write their fields directly.
 */
package com.renvozo.realtimefilter.param;

public class FilterParameter {
    public MTArea area = MTArea.ASIA;
    public Bounds bounds = new Bounds();
    public FaceParam face = new FaceParam();
    public SkinParam skin = new SkinParam();
    public int type = 0;

    public enum MTArea {
        ASIA,
        USEuro
    }

    /**
     * An inner class, not a static one, so code outside FilterParameter needs an enclosing
     * instance to create it, as in outer.new Bounds().
     */
    public class Bounds {
        /**
         * The defaults span -1 to 1 on both axes.
         */
        public float maxX = 1.0f;
        public float maxY = 1.0f;
        public float minX = -1.0f;
        public float minY = -1.0f;
        /** Filter alpha and dark-corner strength; a negative value keeps the filter's own. */
        public float alpha = -1.0f;
        public float strength = -1.0f;

        public Bounds() {
        }
    }

    /**
     * Also an inner class, so each SkinParam is tied to the FilterParameter that created it.
     */
    public class SkinParam {
        public float contrast = 0.65f;
        public boolean enabled = true;
        public float offset = -1.0f;
        public float screenHeight = 640.0f;
        public float screenWidth = 852.0f;
        public float smoothing = 0.49803922f;
        public float strength = 0.8f;
        public float whitening = 0.54901963f;

        public SkinParam() {
        }
    }

    public class FaceParam {
        public int angle = 90;
        public int height = 0;
        public int mode = 0;
        public boolean mirrored = false;
        public float offsetX = 0.0f;
        public float offsetY = 0.0f;
        public float scaleX = 0.0f;
        public float scaleY = 0.0f;
        public int width = 0;
        /** The first detected face: its corner (x, y) in a detectWidth x detectHeight frame. */
        public int faceCount = 0;
        public int x = 0;
        public int y = 0;
        public int detectWidth = 0;
        public int detectHeight = 0;

        public FaceParam() {
        }
    }
}
