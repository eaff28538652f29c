/*
 * Sizes a menu view to the screen height left after a top space and an image scaled to screen
 * width, and keeps that height in shared preferences. adjustMenuHeight clears the stored height,
 * then stores and applies a new one only when it falls in the given range; restoreMenuHeight
 * reapplies any positive stored height.
 */
package com.renvozo.beautyplusme.beautify.utils;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.library.util.locale.DisplayUtils;
import com.renvozo.library.util.io.SharedPreferencesUtils;

/**
 * 调整操作菜单高度
 */

public class OperatorMenuHelper {

    public static void restoreMenuHeight(View view) {
        int realSavedHeight = SharedPreferencesUtils.getInt("BeautyMainActivity", "SHAREPREFERENCE_KEY_OPERATOR_MENU_HEIGHT");
        // Zero or less, as left by the reset in adjustMenuHeight, keeps the view's current height.
        if (realSavedHeight > 0) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = realSavedHeight;
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * sizeArr holds the image width at index 0 and height at index 1; topSpace is used as pixels,
     * while maxSpace and minSpace are dp.
     */
    public static void adjustMenuHeight(final @NonNull int[] sizeArr, final int topSpace, @NonNull final View view, final int maxSpace, final int minSpace) {
        //重置选项面板（高度）默认值
        SharedPreferencesUtils.setInt("BeautyMainActivity", "SHAREPREFERENCE_KEY_OPERATOR_MENU_HEIGHT", 0);
        int realScreenWidth = DisplayUtils.getScreenWidth();
        int realScreenHeight = DisplayUtils.getScreenHeight();
        int realImageWidth = sizeArr[0];
        int realImageHeight = sizeArr[1];
        // Square and landscape images leave the stored height at 0.
        if (realImageHeight > realImageWidth) {
            //计算图片显示高度
            int realImageDrawHeight = (int) (realScreenWidth / (float) realImageWidth * realImageHeight);
            //我们需要获取真实的顶部安全区域
            int realTopMenuHeight = realScreenHeight - topSpace - realImageDrawHeight;
            // Example: a 1080×1920 screen and a 1000×1200 image give a draw height of 1296;
            // topSpace 200 leaves 424 px, which is kept only if it lies between the two converted
            // bounds.
            if (
                    realTopMenuHeight >= DisplayUtils.dip2px(maxSpace)
                            && realTopMenuHeight <= DisplayUtils.dip2px(minSpace)
                    ) {
                SharedPreferencesUtils.setInt("BeautyMainActivity", "SHAREPREFERENCE_KEY_OPERATOR_MENU_HEIGHT", realTopMenuHeight);
                // Reads back the value just stored, so it must follow the write.
                restoreMenuHeight(view);
            }
        }
    }

}
