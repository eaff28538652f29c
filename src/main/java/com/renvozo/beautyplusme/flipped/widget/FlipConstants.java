/*
 * Integer constants for the flip pager: page types, extra effect flags and transform modes, each
 * group next to an empty annotation used to mark int parameters in
 * FlipPageTransformer.TransformerBuilder. Mode values in the 1x range move pages sideways and
 * those in the 2x range also move them vertically, while 3 and 4 are the stack layouts.
 */
package com.renvozo.beautyplusme.flipped.widget;

public class FlipConstants {

    //=============页面类型==================
    /**
     * 页面类型
     */
    public @interface PageType {
    }

    /**
     * Default pageType of TransformerBuilder, which transformPage compares against.
     */
    public static final int PAGE_NONE = -1;

    /**
     * The other value setPageType is meant to take.
     */
    public static final int PAGE_UNSET = -2;

    //================效果配置类======================
    /**
     * 部分控制辅助效果
     */
    public @interface EffectFlag {
    }

    /**
     * 辅助效果- 无
     */
    public static final int EFFECT_NONE = 99;

    /**
     * 辅助效果- 旋转
     */
    public static final int EFFECT_ROTATE = 98;

    /**
     * 辅助效果- 透明
     */
    public static final int EFFECT_ALPHA = 97;

    /**
     * 这部分效果控制页面View跟随滑动方位进入滑动
     */
    public @interface TransformMode {
    }

    /**
     * 水平滑动 1
     */
    public static final int MODE_HORIZONTAL = 1;

    /**
     * 两个方向滑动 11
     */
    public static final int MODE_DIAGONAL_RIGHT = 11;

    /**
     * 两个方向滑动 12
     */
    public static final int MODE_DIAGONAL_RIGHT_REVERSE = 12;

    /**
     * 垂直方向滑动 2
     */
    public static final int MODE_VERTICAL = 2;

    /**
     * 两个方向滑动 21
     */
    public static final int MODE_DIAGONAL_LEFT = 21;

    /**
     * 两个方向滑动 22
     */
    public static final int MODE_DIAGONAL_LEFT_REVERSE = 22;

    /**
     * 页面堆叠方式 3
     */
    public static final int MODE_STACK = 3;

    /**
     * 页面堆叠方式，偏移方向与 {@link #MODE_STACK} 相反 4
     */
    public static final int MODE_STACK_REVERSE = 4;
}
