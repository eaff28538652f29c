/*
 * Draws a touch indicator overlay: while shown, a white frame around the whole view plus a
 * translucent filled circle with a white ring at a point derived from the offset passed to showAt.
 * showAt and hide only change state and request a redraw through postInvalidate, which works from
 * any thread; onDraw reads that state. setPenSize changes the radius used on the following draw.
 */
package com.renvozo.beautyplusme.beautify.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.renvozo.library.util.locale.DisplayUtils;
import com.renvozo.plusme.R;

public class MagnifierFrameView extends View {

    private float radius;
    private Paint borderPaint;
    private Paint ringPaint;
    private Paint fillPaint;

    private boolean showing = false;

    private float centerX;
    private float centerY;

    public MagnifierFrameView(Context context) {
        super(context);
        initPaints();
    }

    public MagnifierFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public MagnifierFrameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Paints and radius are only built outside the layout editor, so in edit mode they stay null
     * and onDraw draws nothing because showing is still false.
     */
    protected void initPaints() {
        if (!isInEditMode()) {
            radius = DisplayUtils.dip2px(10);

            //外围边框
            borderPaint = new Paint();
            borderPaint.setAntiAlias(true);
            borderPaint.setColor(Color.WHITE);
            borderPaint.setStyle(Paint.Style.STROKE);
            float borderSize = 0.0053333333F * DisplayUtils.getScreenWidth();
            // The stroke is centred on the view edges, so doubling it leaves about borderSize
            // visible inside the bounds.
            borderPaint.setStrokeWidth(borderSize * 2);

            ringPaint = new Paint();
            ringPaint.setAntiAlias(true);
            ringPaint.setColor(Color.WHITE);
            ringPaint.setStyle(Paint.Style.STROKE);
            ringPaint.setStrokeWidth(DisplayUtils.getDensityValue() * 2);
            //中心颜色区域
            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(getResources().getColor(R.color.color_ffffff_20));
            fillPaint.setAntiAlias(true);
        }
    }


    public void showAt(float x, float y) {
        showing = true;

        // x and y are offsets from the view centre, not view coordinates; e.g. width 400 and x =
        // -250 give 200 - 250 = -50, which the checks below clamp to 0, keeping the circle centre
        // inside the view.
        centerX = getWidth() / 2 + x;
        centerY = getHeight() / 2 + y;

        if (centerX < 0) {
            centerX = 0;
        }
        if (centerX > getWidth()) {
            centerX = getWidth();
        }
        if (centerY < 0) {
            centerY = 0;
        }

        if (centerY > getHeight()) {
            centerY = getHeight();
        }
        postInvalidate();
    }

    public void hide() {
        showing = false;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showing) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), borderPaint);

            // Fill first, then the ring on top with the same centre and radius.
            canvas.drawCircle(centerX, centerY, radius, fillPaint);
            canvas.drawCircle(centerX, centerY, radius, ringPaint);
        }
    }

    /**
     * Converts dp to pixels; no redraw is requested, so the new radius appears on the next draw.
     */
    public void setPenSize(float penSize) {
        this.radius = DisplayUtils.dip2px(penSize);
    }
}
