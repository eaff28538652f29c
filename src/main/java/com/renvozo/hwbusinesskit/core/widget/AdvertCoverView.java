/*
 * Extends ImageView with custom drawable placement once a FitScaleType is set, either from the
 * mthwb_fitScaleType XML attribute or from setFitScaleType. With a type set and a drawable
 * present, onMeasure may derive the height from the drawable's ratio. In the same case, onDraw
 * sets the drawable's bounds itself and draws it, bypassing ImageView's own matrix. Otherwise both
 * methods fall back to ImageView. mForceFitScaleType and mMinAspect affect measuring only under
 * FIT_WIDTH_START.
 */
package com.renvozo.hwbusinesskit.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.renvozo.hwbusinesskit.core.R;

public class AdvertCoverView extends ImageView {

    // 自定义的位图显示方式
    public enum FitScaleType {
        // 默认自定义的位图显示方式
        UNDEFINED(-1),
        // 宽度适配，高度缩放
        FIT_WIDTH_START(0),
        // 按较大比例等比放大，从左上角开始裁剪
        FIT_CROP_START(1);

        private int mType;

        FitScaleType(int type) {
            mType = type;
        }

        /**
         * Scans the constants in order; any unknown code, including the default -1, maps to
         * UNDEFINED, which the view treats as no custom scaling.
         */
        public static FitScaleType fromType(int type) {
            FitScaleType[] values = FitScaleType.values();
            for (FitScaleType value : values) {
                if (value.mType == type) {
                    return value;
                }
            }
            return FitScaleType.UNDEFINED;
        }

        public int getType() {
            return this.mType;
        }
    }

    // 最小宽高比,当宽度适配，高度缩放的显示方式时使用
    private float mMinAspect = UNDEFINE_ASPECT;
    /**
     * Zero marks the absence of a minimum aspect, so setMinAspect(0) turns the cap off.
     */
    private static final float UNDEFINE_ASPECT = 0f;
    // 图片的显示方式
    private FitScaleType mFitScaleType;
    // 高度测量模式不是AT_MOST时，是否仍强制按FIT_WIDTH_START的宽高比计算高度
    private boolean mForceFitScaleType;

    public AdvertCoverView(Context context) {
        this(context, null);
    }

    public AdvertCoverView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdvertCoverView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Without attributes, mFitScaleType stays null and mForceFitScaleType stays false, so
        // hasSetFitScaleType returns false until setFitScaleType is called.
        if(attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HWBusinessCoverView);
            mFitScaleType = FitScaleType.fromType(typedArray.getInt(R.styleable.HWBusinessCoverView_mthwb_fitScaleType, FitScaleType.UNDEFINED.getType()));
            mForceFitScaleType = typedArray.getBoolean(R.styleable.HWBusinessCoverView_mthwb_forceFitScaleType, false);
            typedArray.recycle();
        }
    }

    private boolean hasSetFitScaleType() {
        return mFitScaleType != null && mFitScaleType != FitScaleType.UNDEFINED;
    }

    /**
     * Works from the content box (view size minus padding) and the scale factor of each side. It
     * assumes getDrawable is non-null, which onDraw checks before calling it.
     */
    private Drawable updateDrawable() {
        Drawable d = getDrawable();
        Rect drawableRect = d.getBounds();
        int drawableWidth = d.getIntrinsicWidth();
        int drawableHeight = d.getIntrinsicHeight();
        int paddingWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int paddingHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float widthRatio = paddingWidth / (float)drawableWidth;
        float heightRatio = paddingHeight / (float)drawableHeight;

        switch(mFitScaleType) {
            case FIT_CROP_START:
                // 根据长宽比率,计算需要被放大的位置和长宽
                float ratio = Math.max(widthRatio, heightRatio);
                drawableRect.left = getPaddingLeft();
                drawableRect.right = getPaddingLeft() + (int)(drawableWidth * ratio);
                drawableRect.top = getPaddingTop();
                drawableRect.bottom = getPaddingTop() + (int)(drawableHeight * ratio);
                break;
            case FIT_WIDTH_START:
            default:
                // 根据长宽比率,计算需要被放大的位置和长宽
                drawableRect.left = getPaddingLeft();
                drawableRect.right = getPaddingLeft() + paddingWidth;
                drawableRect.top = getPaddingTop();
                drawableRect.bottom = getPaddingTop() + (int)(drawableHeight * widthRatio);
                break;

        }
        d.setBounds(drawableRect);
        return d;
    }

    public FitScaleType getFitScaleType() {
        return mFitScaleType;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(hasSetFitScaleType() && getDrawable() != null) {
            Drawable drawable = updateDrawable();
            drawable.draw(canvas);
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(hasSetFitScaleType() && getDrawable() != null) {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            // Only FIT_WIDTH_START changes measuring, and only when the height mode is AT_MOST or
            // forcing is on; FIT_CROP_START measures as a plain ImageView. The width is the spec
            // size in any mode.
            if((mForceFitScaleType || heightMode == MeasureSpec.AT_MOST) && mFitScaleType == FitScaleType.FIT_WIDTH_START) {
                // 宽度固定不变，按图片宽高比计算高度
                float drawableWidth = getDrawable().getIntrinsicWidth();
                float drawableHeight = getDrawable().getIntrinsicHeight();
                float height = widthSize / drawableWidth * drawableHeight;
                int newHeight = (int)height;
                // Caps the height of a tall image. Width 300 and a 100x200 drawable give height
                // 600, an aspect of 0.5; with mMinAspect 1 the height becomes 300/1 = 300.
                if(mMinAspect != UNDEFINE_ASPECT && widthSize / height < mMinAspect) {
                    newHeight = (int)(widthSize / mMinAspect);
                }
                setMeasuredDimension(widthSize, newHeight);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Skips redraws when the type is unchanged. It only invalidates and does not request a layout,
     * so a height change caused by the new type applies at the next layout pass.
     */
    public void setFitScaleType(FitScaleType fitScaleType) {
        if(mFitScaleType != fitScaleType) {
            mFitScaleType = fitScaleType;
            invalidate();
        }
    }

    /**
     * Stores the ratio without redrawing or remeasuring; onMeasure reads it on its next run.
     */
    public void setMinAspect(float minAspect) {
        this.mMinAspect = minAspect;
    }
}
