/*
 * Holds fixed integer resource ids grouped by kind, with styleable arrays listing attribute ids
 * and index constants giving each attribute's position in its array.
 */
package com.renvozo.library.camera.res;

public final class CameraResIds {
    /**
     * As compile-time constants these values are inlined into every class that reads them, so
     * changing one needs those classes recompiled.
     */
    public static final class AttrIds {
        public static final int brand = 2130772384;
        public static final int coverAnimDuration = 2130772380;
        public static final int coverBackgroundColor = 2130772379;
        public static final int coverColor = 2130772378;
        public static final int coverIcon = 2130772375;
        public static final int coverIconHeight = 2130772377;
        public static final int coverIconWidth = 2130772376;
        public static final int manufacturer = 2130772385;
        public static final int name = 2130772382;
        public static final int packageName = 2130772381;
        public static final int previewCoverAnimDuration = 2130772372;
        public static final int previewCoverAnimInterpolator = 2130772373;
        public static final int previewCoverColor = 2130772371;
        public static final int previewCoverIcon = 2130772368;
        public static final int previewCoverIconHeight = 2130772370;
        public static final int previewCoverIconWidth = 2130772369;
        public static final int surfaceCoverColor = 2130772374;
        public static final int type = 2130772383;
        public static final int value = 2130772386;
    }

    public static final class SecurityProgramRes {
        public static final int mtcamera_security_programs = 2131099650;
    }

    public static final class StyleableIds {
        /**
         * Each index constant below points at the entry equal to the AttrIds field of the same
         * name; for example MTCameraLayout_coverIcon is 7 and MTCameraLayout[7] is 2130772375,
         * which is AttrIds.coverIcon. Reordering the array requires updating the indexes.
         */
        public static final int[] MTCameraLayout = {2130772368, 2130772369, 2130772370, 2130772371, 2130772372, 2130772373, 2130772374, 2130772375, 2130772376, 2130772377, 2130772378, 2130772379, 2130772380};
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
         * Same layout as above: MTCameraSecurityProgram_value is 5 and element 5 is 2130772386,
         * matching AttrIds.value; the entries are in ascending order.
         */
        public static final int[] MTCameraSecurityProgram = {2130772381, 2130772382, 2130772383, 2130772384, 2130772385, 2130772386};
        public static final int MTCameraSecurityProgram_brand = 3;
        public static final int MTCameraSecurityProgram_manufacturer = 4;
        public static final int MTCameraSecurityProgram_name = 1;
        public static final int MTCameraSecurityProgram_packageName = 0;
        public static final int MTCameraSecurityProgram_type = 2;
        public static final int MTCameraSecurityProgram_value = 5;
    }

    /**
     * Like SecurityProgramRes, these ids stand alone and are not referenced by any array in this
     * class.
     */
    public static final class SystemBrandRes {
        public static final int mtcamera_system_htc = 2131296458;
        public static final int mtcamera_system_huawei = 2131296459;
        public static final int mtcamera_system_meizu = 2131296460;
        public static final int mtcamera_system_samsung = 2131296461;
        public static final int mtcamera_system_xiaomi = 2131296462;
    }
}
