/*
 * Implements a ViewPager page transformer that pulls the pages right of the current one back over
 * the center, shrunk and slightly offset, and moves the current page as it is swiped away.
 * ViewPager calls transformPage for each page on every scroll step. applyTransform splits on the
 * sign of position: it handles the page at or left of center itself and hands pages to the right
 * to applyTranslation. Every setting comes from a TransformerBuilder, which is filled through
 * chained setters and turned into a transformer by create. The transformer keeps that builder and
 * reads its fields on each call.
 */
package com.renvozo.beautyplusme.flipped.widget;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.renvozo.beautyplusme.flipped.listener.PageTransformListener;
import com.renvozo.beautyplusme.flipped.widget.FlipConstants.EffectFlag;
import com.renvozo.beautyplusme.flipped.widget.FlipConstants.PageType;
import com.renvozo.beautyplusme.flipped.widget.FlipConstants.TransformMode;

import java.util.Set;
import java.util.TreeSet;

import static com.renvozo.beautyplusme.flipped.widget.FlipConstants.EFFECT_ALPHA;
import static com.renvozo.beautyplusme.flipped.widget.FlipConstants.EFFECT_NONE;
import static com.renvozo.beautyplusme.flipped.widget.FlipConstants.EFFECT_ROTATE;
import static com.renvozo.beautyplusme.flipped.widget.FlipConstants.MODE_DIAGONAL_LEFT;
import static com.renvozo.beautyplusme.flipped.widget.FlipConstants.MODE_DIAGONAL_LEFT_REVERSE;
import static com.renvozo.beautyplusme.flipped.widget.FlipConstants.MODE_DIAGONAL_RIGHT;
import static com.renvozo.beautyplusme.flipped.widget.FlipConstants.MODE_DIAGONAL_RIGHT_REVERSE;
import static com.renvozo.beautyplusme.flipped.widget.FlipConstants.MODE_HORIZONTAL;
import static com.renvozo.beautyplusme.flipped.widget.FlipConstants.MODE_STACK;
import static com.renvozo.beautyplusme.flipped.widget.FlipConstants.MODE_STACK_REVERSE;
import static com.renvozo.beautyplusme.flipped.widget.FlipConstants.MODE_VERTICAL;
import static com.renvozo.beautyplusme.flipped.widget.FlipConstants.PAGE_NONE;

/**
 * {@link android.support.v4.view.ViewPager.PageTransformer} 的实现，用于翻页效果 <br>
 * {@link TransformerBuilder#transformMode} 控制页面之间的过渡方式 有 @1，@2，@3，@4，@11，@12，@21，@22 共计8种过渡效果 <br>
 * {@link TransformerBuilder#effects} 辅助效果，目前只有 @97，@98，@99 三种效果
 */
public class FlipPageTransformer implements ViewPager.PageTransformer {
    /**
     * The builder itself, not a copy, so setter calls made on it after create still change how
     * later pages are transformed.
     */
    private TransformerBuilder config;

    private FlipPageTransformer(TransformerBuilder config) {
        this.config = config;
    }

    /**
     * 构建 {@link TransformerBuilder} 对象，用于设置引用的效果属性
     */
    public static TransformerBuilder builder() {
        return new TransformerBuilder();
    }

    private void applyTransform(View view, float position) {
        // Translation and scale are reset first because the same view may earlier have been shrunk
        // and offset while it was a right-hand page.
        if (position <= 0f) {//页面由中心向左移动出左边界时 position ~ (-1,0]
            view.setTranslationX(0);
            view.setTranslationY(0);
            view.setScaleX(1f);
            view.setScaleY(1f);
            // Having EFFECT_NONE in the set turns off both rotate and alpha, even if they were
            // also added.
            if (!config.effects.contains(EFFECT_NONE)) {//旋转， 页面由中间移动到左边界时旋转， position 减小， view.旋转角度 应该增大
                if (config.effects.contains(EFFECT_ROTATE)) {
                    // With the default angle -45 and position -0.5, the page is rotated by -22.5
                    // degrees, and the angle grows with the distance from center.
                    view.setRotation(config.rotationAngle * Math.abs(position));
                    // getWidth() / 3 is an integer division done before the float multiply, so a
                    // 1080 px page at position -0.5 moves 360 * -0.5 = -180 px.
                    view.setTranslationX(view.getWidth() / 3 * position);//translateX 负向增加，视觉是向左移动
                }
                if (config.effects.contains(EFFECT_ALPHA)) {
                    // Fades linearly: with alpha 1, position -0.5 gives 0.5 and position -1 gives
                    // 0.
                    view.setAlpha(config.alpha - config.alpha * Math.abs(position));
                }
            }

            if (config.listener != null) {
                // The listener runs after the built-in effects, so it can override any property
                // they set.
                config.listener.onTransform(view, position);
            }
            // A page that was made unclickable while it sat to the right becomes clickable again
            // once it reaches center or moves left.
            view.setClickable(true);
        } else {//页面位于中心右侧，position > 0
            applyTranslation(view, position);
            view.setClickable(false);
        }
    }

    /**
     * 位于中心右侧的页面的过渡效果
     * @param view The page view to be transformed.
     * @param position Position of page relative to the current front-and-center
     *                 position of the pager. 0 is front and center. 1 is one full
     *                 page position to the right, and -1 is one page position to the left.
     */
    private void applyTranslation(View view, float position) {
        // Shrinks by scaleDistance pixels of width per page step. With width 1080 and the default
        // 40, position 1 gives 1040/1080 ≈ 0.963 and position 2 gives 1000/1080 ≈ 0.926.
        float newScale = (view.getWidth() - config.scaleDistance * position) / view.getWidth();
        view.setScaleX(newScale);
        view.setScaleY(newScale);
        // A mode that matches no case keeps the scale set above and whatever translation the view
        // already had.
        switch (config.transformMode) {
            // Translating by -width * position cancels the pager's own offset of position page
            // widths, so every right-hand page sits over the center and only the extra terms below
            // shift it.
            case MODE_HORIZONTAL:
                //页面向左水平移动，也就是 translateX 负方向增加
                view.setTranslationX(-view.getWidth() * position);
                //translateY 始终为0
                view.setTranslationY(0);
                break;
            case MODE_VERTICAL:
                view.setTranslationX(-view.getWidth() * position);
                // With translateDistance 40, the page at position 1 is lifted 60 px (negative Y is
                // up) and the page at position 2 by 120 px.
                view.setTranslationY(-1.5f * config.translateDistance * position);
                break;
            case MODE_DIAGONAL_LEFT:
                // At position 1 with the default 40, X is +60 px and Y is -60 px, so each deeper
                // page sits further right and up.
                view.setTranslationX(-view.getWidth() * position + 1.5f * config.translateDistance * position);
                view.setTranslationY(-1.5f * config.translateDistance * position);
                break;
            case MODE_DIAGONAL_LEFT_REVERSE:
                // Same as the left mode with the X term negated: at position 1, X is -60 px and Y
                // is -60 px.
                view.setTranslationX(-view.getWidth() * position - 1.5f * config.translateDistance * position);
                view.setTranslationY(-1.5f * config.translateDistance * position);
                break;
            case MODE_DIAGONAL_RIGHT:
                // At position 1 with the default 40, X is +60 px and Y is +60 px, so each deeper
                // page sits further right and down.
                view.setTranslationX(-view.getWidth() * position + 1.5f * config.translateDistance * position);
                view.setTranslationY(1.5f * config.translateDistance * position);
                break;
            case MODE_DIAGONAL_RIGHT_REVERSE:
                // At position 1, X is -60 px and Y is +60 px.
                view.setTranslationX(-view.getWidth() * position - 1.5f * config.translateDistance * position);
                view.setTranslationY(1.5f * config.translateDistance * position);
                break;
            case MODE_STACK:
                //由前后固定顺序，变成错位堆叠效果，和 MODE_STACK_REVERSE 相反
                float mainTranslation = -view.getWidth() * position;
                // Only a horizontal offset: with the default 40, the pages at positions 1 and 2
                // sit 60 and 120 px right of center.
                float disTranslation = 1.5f * config.translateDistance * position;
                view.setTranslationX(mainTranslation + disTranslation);
                view.setTranslationY(0);
                break;
            case MODE_STACK_REVERSE:
                // Mirror of MODE_STACK: the pages at positions 1 and 2 sit 60 and 120 px left of
                // center.
                view.setTranslationX(-view.getWidth() * position - 1.5f * config.translateDistance * position);
                view.setTranslationY(0F);
                break;
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void transformPage(View page, float position) {
        if (config.pageType == PAGE_NONE) {
            applyTransform(page, position);
        } else {
            applyTransform(page, position);
        }
    }

    /**
     * 效果配置类，设置页面切换过渡效果，包括缩放，偏移，旋转，页面效果由 {@link #transformMode} 控制
     */
    public static class TransformerBuilder {
        //页面缩小尺寸大小
        private int scaleDistance = 40;
        //偏移尺寸大小
        private int translateDistance = 40;
        //过渡旋转的角度大小，默认为-45度
        private int rotationAngle = -45;
        //页面 View 的初始透明度
        private float alpha = 1f;
        //页面过渡效果
        private int transformMode = MODE_HORIZONTAL;
        //辅助效果
        private Set<Integer> effects = new TreeSet<>();

        private int pageType = PAGE_NONE;
        /**
         * Null unless setListener is called; applyTransform checks for null before calling it.
         */
        private PageTransformListener listener;

        public int getPageType() {
            return pageType;
        }

        /**
         * 设置页面的初始透明度
         */
        public TransformerBuilder setAlpha(float alpha) {
            this.alpha = alpha;
            return this;
        }

        /**
         * 设置页面的类型 PAGE_NONE or PAGE_UNSET
         */
        public TransformerBuilder setPageType(@PageType int pageType) {
            this.pageType = pageType;
            return this;
        }

        /**
         * 页面变换时的回调
         */
        public TransformerBuilder setListener(@NonNull PageTransformListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * 设置页面的过渡辅助效果
         */
        public TransformerBuilder addEffects(@EffectFlag int... iEffectFlags) {
            // Flags go into a TreeSet, so adding the same flag twice has no extra effect, and no
            // method here removes one.
            for (int iEffect : iEffectFlags) {
                effects.add(iEffect);
            }
            return this;
        }

        public int getScaleDistance() {
            return scaleDistance;
        }

        /**
         * 设置页面的缩放尺寸
         */
        public TransformerBuilder setScaleDistance(int scaleDistance) {
            this.scaleDistance = scaleDistance;
            return this;
        }

        public int getTranslateDistance() {
            return translateDistance;
        }

        /**
         * 设置页面的偏移尺寸
         */
        public TransformerBuilder setTranslateDistance(int translateDistance) {
            this.translateDistance = translateDistance;
            return this;
        }

        public int getTransformMode() {
            return transformMode;
        }

        /**
         * 设置页面的过渡效果
         * @param transformMode  MODE_HORIZONTAL, MODE_DIAGONAL_RIGHT, MODE_DIAGONAL_RIGHT_REVERSE, MODE_VERTICAL,
         *                       MODE_DIAGONAL_LEFT, MODE_DIAGONAL_LEFT_REVERSE, MODE_STACK, MODE_STACK_REVERSE
         */
        public TransformerBuilder setTransformMode(@TransformMode int transformMode) {
            this.transformMode = transformMode;
            return this;
        }

        public TransformerBuilder setRotationAngle(int rotationAngle) {
            this.rotationAngle = rotationAngle;
            return this;
        }

        /**
         * Returns the live set, so changes made through it affect every transformer built from
         * this builder.
         */
        public Set<Integer> getEffects() {
            return effects;
        }

        /**
         * Passes this builder itself, so several transformers created from one builder all follow
         * its later changes.
         */
        public ViewPager.PageTransformer create() {
            return new FlipPageTransformer(this);
        }

        public int getRotationAngle() {
            return rotationAngle;
        }

        public float getAlpha() {
            return alpha;
        }
    }
}
