/*
 * Holds fixed integer resource ids, grouped into nested classes by kind, plus styleable arrays
 * with index constants into them. Every value is a compile-time constant; nothing here is
 * computed.
 */
package com.renvozo.library.camera.component.filter;

/**
 * 该类为R.java文件的复制。
 */
public final class ResourceIds {
    
    /**
     * One id per maker name; the values are consecutive, in the same order as the names.
     */
    public static final class SystemResources {
        public static final int mtcamera_system_htc = 0x7f0900ca;
        public static final int mtcamera_system_huawei = 0x7f0900cb;
        public static final int mtcamera_system_meizu = 0x7f0900cc;
        public static final int mtcamera_system_samsung = 0x7f0900cd;
        public static final int mtcamera_system_xiaomi = 0x7f0900ce;
    }
    
    /**
     * The only constant in its group.
     */
    public static final class XmlResources {
        public static final int mtcamera_security_programs = 0x7f060002;
    }
    
    /**
     * Each int[] lists attribute ids. Each int whose name starts with the array's name and an
     * underscore is an index into that array, not an id.
     */
    public static final class StyleableAttrs {
        /**
         * Thirteen entries, so valid indexes run from 0 to 12; for example
         * MTCameraLayout_coverAnimDuration = 12 selects the last entry, which equals
         * AttrIds.coverAnimDuration.
         */
        public static final int[] MTCameraLayout = {0x7f010190, 0x7f010191, 0x7f010192, 0x7f010193, 0x7f010194,
                0x7f010195, 0x7f010196, 0x7f010197, 0x7f010198, 0x7f010199, 0x7f01019a, 0x7f01019b, 0x7f01019c};
        public static final int MTCameraLayout_coverAnimDuration = 12;
        public static final int MTCameraLayout_coverBackgroundColor = 11;
        public static final int MTCameraLayout_coverColor = 10;
        public static final int MTCameraLayout_coverIcon = 7;
        public static final int MTCameraLayout_coverIconHeight = 9;
        public static final int MTCameraLayout_coverIconWidth = 8;
        public static final int MTCameraLayout_previewCoverAnimDuration = 4;
        public static final int MTCameraLayout_previewCoverAnimInterpolator = 5;
        public static final int MTCameraLayout_previewCoverColor = 3;
        public static final int MTCameraLayout_previewCoverIcon = 0;
        public static final int MTCameraLayout_previewCoverIconHeight = 2;
        public static final int MTCameraLayout_previewCoverIconWidth = 1;
        public static final int MTCameraLayout_surfaceCoverColor = 6;
        /**
         * Six entries, so indexes run from 0 to 5; MTCameraSecurityProgram_packageName = 0 selects
         * the first entry, which equals AttrIds.packageName.
         */
        public static final int[] MTCameraSecurityProgram = {0x7f01019d, 0x7f01019e, 0x7f01019f, 0x7f0101a0, 0x7f0101a1,
                0x7f0101a2};
        public static final int MTCameraSecurityProgram_brand = 3;
        public static final int MTCameraSecurityProgram_manufacturer = 4;
        public static final int MTCameraSecurityProgram_name = 1;
        public static final int MTCameraSecurityProgram_packageName = 0;
        public static final int MTCameraSecurityProgram_type = 2;
        public static final int MTCameraSecurityProgram_value = 5;
    }
    
    /**
     * The same attribute ids as the arrays above, one named constant each; they must stay equal to
     * the array entries for index lookups to match these names.
     */
    public static final class AttrIds {
        public static final int brand = 0x7f0101a0;
        public static final int coverAnimDuration = 0x7f01019c;
        public static final int coverBackgroundColor = 0x7f01019b;
        public static final int coverColor = 0x7f01019a;
        public static final int coverIcon = 0x7f010197;
        public static final int coverIconHeight = 0x7f010199;
        public static final int coverIconWidth = 0x7f010198;
        public static final int manufacturer = 0x7f0101a1;
        public static final int name = 0x7f01019e;
        public static final int packageName = 0x7f01019d;
        public static final int previewCoverAnimDuration = 0x7f010194;
        public static final int previewCoverAnimInterpolator = 0x7f010195;
        public static final int previewCoverColor = 0x7f010193;
        public static final int previewCoverIcon = 0x7f010190;
        public static final int previewCoverIconHeight = 0x7f010192;
        public static final int previewCoverIconWidth = 0x7f010191;
        public static final int surfaceCoverColor = 0x7f010196;
        public static final int type = 0x7f01019f;
        public static final int value = 0x7f0101a2;
    }
}
