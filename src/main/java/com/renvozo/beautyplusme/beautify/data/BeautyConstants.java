/*
 * Defines the integer type ids for the beautify modules and a single-quoted, JSON-style array of
 * the main beauty modules, where each entry has a title key, a drawable name, a type id and a
 * new-icon flag. It also provides a type check that returns its input and fixed default slider
 * values. The array lists tones, smooth, acne, slim, taller, eyes enlarge, eyes brighten, dark
 * circles, teeth and crop, in that order. The concatenated false becomes the text false in every
 * entry. BeautyModuleEntity has fields with the same names as the array's keys.
 */
package com.renvozo.beautyplusme.beautify.data;

public class BeautyConstants {

    /**
     * TYPE_EDIT_CROP is the only id that MODULES_JSON takes by reference, so the crop entry's type
     * is 0. This matches the module entity's note that 0 is the crop module.
     */
    public static final int TYPE_EDIT_CROP = 0;
    public static final int TYPE_ORIGINAL = 1;

    public static final int TYPE_EFFECT_11 = 11;
    public static final int TYPE_EFFECT_12 = 12;
    public static final int TYPE_EFFECT_13 = 13;
    public static final int TYPE_EFFECT_14 = 14;
    public static final int TYPE_EFFECT_15 = 15;
    public static final int TYPE_EFFECT_16 = 16;
    public static final int TYPE_EFFECT_17 = 17;
    public static final int TYPE_EFFECT_18 = 18;
    public static final int TYPE_EFFECT_19 = 19;

    /**
     * MODULES_JSON writes 20 to 23 and 25 to 29 as literal numbers, so changing any of these ids
     * also means editing that string to keep its entries matched.
     */
    public static final int TYPE_SMOOTH = 20;
    public static final int TYPE_TONES = 21;
    public static final int TYPE_ACNE = 22;
    public static final int TYPE_SLIM = 23;
    public static final int TYPE_SHAPE_4 = 4;
    public static final int TYPE_SHAPE_5 = 5;
    public static final int TYPE_SHAPE_6 = 6;
    public static final int TYPE_SHAPE_2 = 2;
    public static final int TYPE_FACE_LIFT = 7;
    public static final int TYPE_SHARPEN = 8;
    public static final int TYPE_TALLER = 25;
    public static final int TYPE_EYES_ENLARGE = 26;
    public static final int TYPE_EYES_BRIGHTEN = 27;
    public static final int TYPE_DARK_CIRCLES = 28;
    public static final int TYPE_TEETH_WHITEN = 29;
    /**
     * TYPE_ONE_KEY has no entry in MODULES_JSON.
     */
    public static final int TYPE_ONE_KEY = 30;

    /**
     * 美化美颜模块JSON串
     */
    public static final String MODULES_JSON =
            "["
            + "{'title':'beauty_main_tones', 'drawable':'beauty_tones_btn_icon_sel', 'type':21, 'showNewIcon':" + false + "}"
            + ",{'title':'beauty_main_smooth', 'drawable':'beauty_skin_btn_icon_sel', 'type':20, 'showNewIcon':" + false + "}"
            + ", {'title':'beauty_main_acne', 'drawable':'beauty_acne_btn_icon_sel', 'type':22, 'showNewIcon':" + false + "}"
            + ", {'title':'beauty_main_slim', 'drawable':'beauty_slim_btn_icon_sel', 'type':23, 'showNewIcon':" + false + "}"
            + ",{'title':'beauty_main_taller', 'drawable':'beauty_taller_btn_icon_sel', 'type':25, 'showNewIcon':" + false + "}"
            + ", {'title':'beauty_main_eyes_enlarge', 'drawable':'beauty_eyes_enlarge_btn_icon_sel', 'type':26, 'showNewIcon':" + false + "}"
            + ", {'title':'beauty_main_eyes_brighten', 'drawable':'beauty_eyes_brighten_btn_icon_sel', 'type':27, 'showNewIcon':" + false + "}"
            + ", {'title':'beauty_main_dark_circles', 'drawable':'beauty_dark_cricles_btn_icon_sel', 'type':28, 'showNewIcon':" + false + "}"
            + ", {'title':'beauty_main_beauty_teeth', 'drawable':'beauty_teeth_whiten_btn_icon_sel', 'type':29, 'showNewIcon':" + false + "}"
            + ", {'title':'beauty_main_edit_crop', 'drawable':'beauty_crop_btn_icon_sel', 'type':"+ TYPE_EDIT_CROP + ", 'showNewIcon':" + false + "}"
            + "]";

    /**
     * 类型校验，原样返回传入的类型
     */
    public static int checkType(int type) {
        // Every branch, default included, returns the input unchanged. For example, 7 returns 7
        // through the shape group, 1 returns TYPE_ORIGINAL (which is 1), and 99 falls through to
        // the final return.
        switch (type) {
            case TYPE_SHAPE_4:
            case TYPE_SHAPE_5:
            case TYPE_SHAPE_6:
            case TYPE_SHAPE_2:
            case TYPE_FACE_LIFT:
            case TYPE_SHARPEN:
            case TYPE_EFFECT_11:
            case TYPE_EFFECT_12:
            case TYPE_EFFECT_13:
            case TYPE_EFFECT_14:
            case TYPE_EFFECT_15:
            case TYPE_EFFECT_16:
            case TYPE_EFFECT_17:
            case TYPE_EFFECT_18:
            case TYPE_EFFECT_19:
                return type;
            case TYPE_ORIGINAL:
                return TYPE_ORIGINAL;
            default:
                break;
        }
        return type;
    }

    /**
     * 美颜磨皮默认值
     */
    public static int getDefaultSmoothValue() {
        // Smooth, acne, tones, dark circles, teeth, eraser and brush all default to the int 50.
        // The eyes value is 60, and slim, taller and eyes ratio are float ratios instead.
        return 50;
    }

    /**
     * 美颜祛痘默认值
     */
    public static int getDefaultAcneValue() {
        return 50;
    }

    /**
     * 增高默认比例
     **/
    public static float getDefaultTallerRatio() {
        return 0.6f;
    }

    /**
     * 瘦脸大小默认值
     */
    public static float getDefaultSlimRatio() {
        return 0.65f;
    }

    public static int getDefaultTonesValue() {
        return 50;
    }

    /**
     * 美眼默认百分比
     **/
    public static int getDefaultEyesValue() {
        // Read as a percentage, 60 corresponds to the 0.6f returned by getDefaultEyesRatio.
        return 60;
    }

    /**
     * 美眼默认值
     */
    public static float getDefaultEyesRatio() {
        return 0.6f;
    }


    public static int getDefaultDarkCirclesValue() {
        return 50;
    }

    public static int getDefaultTeethValue() {
        return 50;
    }

    public static int getDefaultEraserValue() {
        return 50;
    }

    public static int getDefaultBrushValue() {
        return 50;
    }
}
