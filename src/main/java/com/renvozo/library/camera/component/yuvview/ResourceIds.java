/*
 * Holds fixed integer ids for attributes, styleable index tables, strings and a raw resource,
 * grouped by kind in nested classes. The two styleable arrays list attribute ids. Each index
 * constant gives a position in its array, so a value read by index from attributes obtained with
 * one of these arrays belongs to the attribute that the constant names.
 */
package com.renvozo.library.camera.component.yuvview;

/**
 * Resource ids used by the yuvview component.
 */
public final class ResourceIds {

    /**
     * Each attribute id here appears again, in this declaration order, as an entry of one of the
     * styleable arrays below.
     */
    public static final class AttrIds {

        public static final int previewCoverIcon = 2130772368;

        public static final int previewCoverIconWidth = 2130772369;

        public static final int previewCoverIconHeight = 2130772370;

        public static final int previewCoverColor = 2130772371;

        public static final int previewCoverAnimDuration = 2130772372;

        public static final int previewCoverAnimInterpolator = 2130772373;

        public static final int surfaceCoverColor = 2130772374;

        public static final int coverIcon = 2130772375;

        public static final int coverIconWidth = 2130772376;

        public static final int coverIconHeight = 2130772377;

        public static final int coverColor = 2130772378;

        public static final int coverBackgroundColor = 2130772379;

        public static final int coverAnimDuration = 2130772380;

        public static final int packageName = 2130772381;

        public static final int name = 2130772382;

        public static final int type = 2130772383;

        public static final int brand = 2130772384;

        public static final int manufacturer = 2130772385;

        public static final int value = 2130772386;

    }

    public static final class StyleableIds {

        /**
         * The entries equal AttrIds from previewCoverIcon through coverAnimDuration, in order and
         * rising by one, so the MTCameraLayout_ index constants below run from 0 to 12 along the
         * same sequence.
         */
        public static final int[] MTCameraLayout = {
                2130772368, 2130772369, 2130772370, 2130772371, 2130772372, 2130772373, 2130772374,
                2130772375, 2130772376, 2130772377, 2130772378, 2130772379, 2130772380 };

        /**
         * Index into MTCameraLayout: for example, position 0 holds the id of previewCoverIcon, and
         * coverAnimDuration at position 12 is the last entry.
         */
        public static final int MTCameraLayout_previewCoverIcon = 0;

        public static final int MTCameraLayout_previewCoverIconWidth = 1;

        public static final int MTCameraLayout_previewCoverIconHeight = 2;

        public static final int MTCameraLayout_previewCoverColor = 3;

        public static final int MTCameraLayout_previewCoverAnimDuration = 4;

        public static final int MTCameraLayout_previewCoverAnimInterpolator = 5;

        public static final int MTCameraLayout_surfaceCoverColor = 6;

        public static final int MTCameraLayout_coverIcon = 7;

        public static final int MTCameraLayout_coverIconWidth = 8;

        public static final int MTCameraLayout_coverIconHeight = 9;

        public static final int MTCameraLayout_coverColor = 10;

        public static final int MTCameraLayout_coverBackgroundColor = 11;

        public static final int MTCameraLayout_coverAnimDuration = 12;

        /**
         * The entries equal AttrIds from packageName through value, in order, so the
         * MTCameraSecurityProgram_ constants index this array from 0 to 5.
         */
        public static final int[] MTCameraSecurityProgram = {
                2130772381, 2130772382, 2130772383, 2130772384, 2130772385, 2130772386 };

        public static final int MTCameraSecurityProgram_packageName = 0;

        public static final int MTCameraSecurityProgram_name = 1;

        public static final int MTCameraSecurityProgram_type = 2;

        public static final int MTCameraSecurityProgram_brand = 3;

        public static final int MTCameraSecurityProgram_manufacturer = 4;

        public static final int MTCameraSecurityProgram_value = 5;

    }

    /**
     * String resource ids with consecutive values.
     */
    public static final class StringIds {

        public static final int mtcamera_system_htc = 2131296458;

        public static final int mtcamera_system_huawei = 2131296459;

        public static final int mtcamera_system_meizu = 2131296460;

        public static final int mtcamera_system_samsung = 2131296461;

        public static final int mtcamera_system_xiaomi = 2131296462;

    }

    public static final class RawIds {

        /**
         * The single raw resource id this class exposes.
         */
        public static final int mtcamera_security_programs = 2131099650;

    }

}
