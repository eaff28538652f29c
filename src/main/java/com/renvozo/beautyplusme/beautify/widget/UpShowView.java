/*
 * Overlay that previews the brush: a translucent filled circle with a white ring, drawn either at
 * a touch point in view coordinates or at the view centre. showAt, showCenter and hide each set
 * both mode flags so at most one is true, then request a redraw through postInvalidate; onDraw
 * draws according to whichever flag is set. The radius comes from setPenSize in dp.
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

public class UpShowView extends View {

    /**
     * pointShown and centerShown are kept mutually exclusive by each method that sets them; with
     * both false nothing is drawn.
     */
    private boolean pointShown = false;
    private boolean centerShown = false;

    private float touchX;
    private float touchY;

    private Paint ringPaint;
    private Paint fillPaint;

    private float radius;

    public UpShowView(Context context) {
        super(context);
        initPaints();
    }

    public UpShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public UpShowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private float getCenterX() {
        return getWidth() / 2;
    }

    private float getCenterY() {
        return getHeight() / 2;
    }

    protected void initPaints() {
        if (!isInEditMode()) {

            radius = DisplayUtils.dip2px(10);

            //内圈边框
            ringPaint = new Paint();
            ringPaint.setAntiAlias(true);
            ringPaint.setColor(Color.WHITE);
            ringPaint.setStyle(Paint.Style.STROKE);
            ringPaint.setStrokeWidth(2 * DisplayUtils.getDensityValue());

            //中心颜色区域
            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(getResources().getColor(R.color.color_ffffff_20));
            fillPaint.setAntiAlias(true);
        }
    }

    /**
     * Unlike MagnifierFrameView.showAt, x and y are used directly as view coordinates with no
     * clamping, so a point near an edge draws a partly clipped circle.
     */
    public void showAt(float x, float y) {
        pointShown = true;
        centerShown = false;

        this.touchX = x;
        this.touchY = y;
        postInvalidate();
    }

    public void showCenter() {
        pointShown = false;
        centerShown = true;
        postInvalidate();
    }

    public void hide() {
        pointShown = false;
        centerShown = false;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pointShown) { //显示触点
            canvas.drawCircle(touchX, touchY, radius, fillPaint);
            canvas.drawCircle(touchX, touchY, radius, ringPaint);
        } else if (centerShown) { //中心点
            canvas.drawCircle(getCenterX(), getCenterY(), radius, fillPaint);
            canvas.drawCircle(getCenterX(), getCenterY(), radius, ringPaint);
        }
    }

    public void setPenSize(float penSize) {
        this.radius = DisplayUtils.dip2px(penSize);
    }


    /**
     * Applies the new size and shows it at the centre, so changing the pen size gives an immediate
     * preview.
     */
    public void setPenSizeAndShow(float penSize) {
        setPenSize(penSize);
        showCenter();
    }
}
