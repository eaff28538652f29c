/*
 * Sizes an ImageView from its drawable's aspect ratio. One side is taken from the measure spec,
 * and the other is derived from the drawable's intrinsic width-to-height ratio. Which side stays
 * fixed is chosen by this class's own ScaleType, which defaults to KEEP_HEIGHT.
 */
package com.renvozo.hwbusinesskit.core.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AdvertBackgroundView extends ImageView {

    public enum ScaleType {
        // 保持宽不变，高度适配
        KEEP_WIDTH,
        // 保持高度不变，宽度适配
        KEEP_HEIGHT
    }

    private ScaleType mScaleType = ScaleType.KEEP_HEIGHT;

    public AdvertBackgroundView(Context context) {
        this(context, null);
    }

    public AdvertBackgroundView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdvertBackgroundView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        if(drawable != null) {
            // Uses only the spec sizes and ignores the spec modes. With KEEP_WIDTH, a width of 300
            // and a 400x200 drawable give 300x150. With KEEP_HEIGHT, a height of 200 and a 400x100
            // drawable give ceil(200*400/100) = 800x200.
            if(mScaleType.equals(ScaleType.KEEP_WIDTH)) {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                setMeasuredDimension(width, (int)Math.ceil((float)width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth()));
            } else {
                int height = MeasureSpec.getSize(heightMeasureSpec);
                setMeasuredDimension((int)Math.ceil((float)height * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight()), height);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Overloads ImageView.setScaleType with this class's own enum. It does not request a layout,
     * so the change shows at the next measure pass.
     */
    public void setScaleType(ScaleType scaleType) {
        mScaleType = scaleType;
    }
}
