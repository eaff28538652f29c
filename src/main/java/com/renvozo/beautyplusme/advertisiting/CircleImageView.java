/*
 * ImageView that draws its image and then lays a mask over it: on an offscreen layer it fills
 * white and clears a rounded rectangle covering the whole view, so only the corners outside the
 * curve stay white. onSizeChanged supplies the rectangle, and onDraw skips the mask until that
 * exists and the view is at least twice the radius in width and height.
 */
package com.renvozo.beautyplusme.advertisiting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.renvozo.library.util.locale.DisplayUtils;

/**
 * 广告圆角
 */
public class CircleImageView extends ImageView {

    private static final int BORDER_DP = 6;

    private int viewWidth = 0;
    private int viewHeight = 0;
    private Paint paint;
    private RectF rect;
    private float cornerRadius = 0;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Paint uses CLEAR mode, so drawing with it erases pixels on the layer instead of adding
     * color.
     */
    public void init(Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Radius is converted from BORDER_DP to pixels once, at construction.
        cornerRadius = DisplayUtils.dpToPx(context, (float) BORDER_DP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // rect stays null until the first onSizeChanged, and a view too small for two corners
        // draws the image without a mask.
        if (viewHeight < cornerRadius * 2 || viewWidth < cornerRadius * 2 || paint == null || rect == null) {
            return;
        }
        // 创建需要的图层
        int saveCount = canvas.saveLayer(0, 0, viewWidth, viewHeight, null, Canvas.ALL_SAVE_FLAG);
        // 绘制背景
        canvas.drawColor(Color.WHITE);
        // 绘制圆角
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        // Restoring composites the layer onto the canvas, so the cleared interior shows the image
        // and the white corners cover it.
        canvas.restoreToCount(saveCount);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = h;
        viewWidth = w;
        // Rebuilt on each resize so the mask matches the current bounds.
        rect = new RectF(0, 0, viewWidth, viewHeight);
    }
}
