/*
 * Holds fixed scale values: a 750 reference width, a 0.32 large factor, and step sizes of 8/300
 * (about 0.0267) and 8/1500 (about 0.00533).
 */
package com.renvozo.beautyplusme.beautify.data;

public class BeautyScaleConfig {
    /**参考宽度*/
    public static final float REFERENCE_WIDTH = 750;
    /**缩放系数*/
    public static final float SCALE_FACTOR_LARGE = 0.32f;
    public static final float SCALE_STEP_MEDIUM = 8f/300f;
    public static final float SCALE_STEP_SMALL = 8f/1500f;
}
