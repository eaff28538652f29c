/*
 * Draws the image as ImageView does, then masks its corners in white. onSizeChanged keeps a
 * rectangle the size of the view. onDraw fills an offscreen layer with white, clears a rounded
 * rectangle out of it, and composites the layer over the image, so only the corner areas outside
 * the rounded rectangle stay white. The radius is 6 dp, converted to pixels in init.
 */
package com.renvozo.hwbusinesskit.core.widget;

import android.annotation.SuppressLint;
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

@SuppressLint("AppCompatCustomView")
public class CircleImageView extends ImageView {

    private int mTotalWidth = 0;
    private int mTotalHeight = 0;
    private Paint mPaint;
    private RectF mRoundRectF;
    // 圆角半径
    private float mCornerRound = 0f;

    private static final int ROUND_SIZE = 6;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public void init(Context context) {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLEAR mode makes drawRoundRect erase pixels in the layer instead of painting them, which
        // turns the white layer into a corner mask.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mCornerRound = DisplayUtils.dp2px(context, ROUND_SIZE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Skips the mask before the first onSizeChanged, or when either side is under twice the
        // radius; a radius of 18 px, for example, needs at least 36 px each way.
        if(mTotalHeight < 2 * mCornerRound || mTotalWidth < 2 * mCornerRound || mPaint == null || mRoundRectF == null) {
            return;
        }
        // The separate layer keeps the clear from erasing the image already drawn beneath it;
        // restoreToCount composites the layer back.
        int layer = canvas.saveLayer(0, 0, mTotalWidth, mTotalHeight, null, Canvas.ALL_SAVE_FLAG);
        canvas.drawColor(Color.WHITE);
        canvas.drawRoundRect(mRoundRectF, mCornerRound, mCornerRound, mPaint);
        canvas.restoreToCount(layer);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mTotalHeight = h;
        mTotalWidth = w;
        mRoundRectF = new RectF(0, 0, mTotalWidth, mTotalHeight);
    }
}
