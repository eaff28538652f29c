/*
 * Draws the camera button as a filled rectangle with a centred camera icon. startAnimation shrinks
 * it frame by frame into a shape of side 2*radius, centred horizontally at the bottom and raised
 * by paddingBottom, while the icon fades and shrinks. onSizeChanged must run before any drawing
 * because it creates the rectangle and records the size. setRadius and setPaddingBottom define the
 * end shape. At the end the view hides itself (GONE) and calls the AnimListener.
 */
package com.renvozo.beautyplusme.camera.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.commsource.utils.ScreenUtils;
import com.renvozo.beautyplusme.common.utils.DeviceUtils;
import com.renvozo.plusme.R;

/*
* 拍照按钮动画
* */
public class CameraAnimationView extends View{
    private RectF rect;
    private int viewWidth;
    private int viewHeight;
    private Paint paint;

    private Matrix matrix;
    private Paint iconPaint;
    private Bitmap icon;

    /**
     * Length of the animation in the 16-per-frame time units used by onDraw.
     */
    private static final long ANIMATION_DURATION = 160;
    private boolean animating = false;
    private long startTime = -1;
    private int paddingBottom = 0;

    private int radius;

    private AnimListener animListener;

    public CameraAnimationView(Context context) {
        this(context,null);
    }

    public CameraAnimationView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public CameraAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        setBackgroundColor(Color.TRANSPARENT);
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.color_fe6390));
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        matrix = new Matrix();
        iconPaint = new Paint();
        iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        iconPaint.setFilterBitmap(true);
        icon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_camera);

        // The icon is scaled to twice the dimension resources, or to 2 × 160 dp on large screens,
        // and later drawn at 0.8 of that size.
        int width = 2 * getResources().getDimensionPixelSize(R.dimen.home_feature_icon_width);
        int height = 2 * getResources().getDimensionPixelSize(R.dimen.home_feature_icon_height);

        if (DeviceUtils.isLargeScreen(getContext())) {
            width = 2 * ScreenUtils.dip2px(getContext(), 160f);
            height = 2 * ScreenUtils.dip2px(getContext(), 160f);
        }

        icon = Bitmap.createScaledBitmap(icon, width, height, true);
    }

    /**
     * Ignored while an animation runs. postInvalidate allows a call from any thread; the first
     * frame drawn uses t = 0.
     */
    public void startAnimation(){
        if(!animating) {
            animating = true;
            startTime = 0;
            postInvalidate();
        }
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(animating){
            // Time advances a fixed 16 per drawn frame, not by the clock, so the 160 duration
            // covers 11 frames (t = 0, 16, …, 160). It lasts about 160 ms only at about 60 frames
            // per second.
            long t = startTime;
            startTime += 16;
            if(t <= ANIMATION_DURATION ){
                // At time t the rect has shrunk by t/160 of (size − 2*radius). E.g. a 200×200 view
                // with radius 40 at t = 80 gives rectnewWidth 60, so before the padding shift the
                // rect spans x 30..170 and y 60..200 with corner radius 20. The top moves down, so
                // the shape shrinks toward the bottom centre.
                float rectnewWidth = t *  (viewWidth - 2f*radius)/ANIMATION_DURATION;
                float rectnewHeight = t *  (viewHeight - 2f*radius)/ANIMATION_DURATION;
                float newWidth = viewWidth - rectnewWidth;
                float newHeight = viewHeight - rectnewHeight;
                float newRadius = t  * radius / ANIMATION_DURATION;
                float bottomPadding = t *  paddingBottom / ANIMATION_DURATION;
                rect.set(rectnewWidth / 2,rectnewHeight - bottomPadding ,rectnewWidth/2+newWidth,rectnewHeight+newHeight - bottomPadding);
                canvas.drawRoundRect(rect,newRadius,newRadius,paint);

                if (icon != null) {
                    // Icon alpha and scale both fall linearly to 0 at t = 160; the scale is also
                    // multiplied by 0.8, and the icon stays centred in the current rect.
                    float alpha = 1.0f - t * 1.0f / ANIMATION_DURATION;
                    iconPaint.setAlpha((int) (255 * alpha));
                    matrix.reset();
                    float scale = 1 * alpha;
                    scale *= 0.8f;
                    matrix.postScale(scale, scale);
                    float offsetX = (newWidth - icon.getWidth() * scale) / 2;
                    float offsetY = (newHeight - icon.getHeight() * scale) / 2;
                    matrix.postTranslate(rect.left + offsetX, rect.top + offsetY);
                    canvas.drawBitmap(icon, matrix, iconPaint);
                }
                // Requests the next frame, which advances t again.
                invalidate();
            }else{
                // Draws the end shape once, hides the view and clears animating, so a later
                // startAnimation can run again from t = 0 once the view is shown again.
                animating = false;
                float rectnewWidth = viewWidth - 2f*radius;
                float rectnewHeight = viewHeight - 2f*radius;
                float newWidth = viewWidth - rectnewWidth;
                float newHeight = viewHeight - rectnewHeight;
                rect.set(rectnewWidth / 2,rectnewHeight - paddingBottom ,rectnewWidth/2+newWidth,rectnewHeight+newHeight - paddingBottom);
                canvas.drawRoundRect(rect,radius,radius,paint);
                setVisibility(GONE);
                if(animListener != null){
                    animListener.onAnimationFinished();
                }
            }
        }else{
            // When not animating: while rect is wider than 2*radius, as with the full-size rect
            // from onSizeChanged, it draws a square-cornered fill with the 0.8-scale icon centred
            // in the whole view. After an animation the rect is exactly 2*radius wide, so only the
            // rounded end shape is drawn.
            if((rect.width()) > radius * 2){
                canvas.drawRoundRect(rect,0,0,paint);
                if (icon != null) {
                    iconPaint.setAlpha(255);
                    matrix.reset();
                    float scale = 1.0f;
                    scale *= 0.8f;
                    matrix.postScale(scale, scale);
                    float offsetX = (viewWidth - icon.getWidth() * scale) / 2;
                    float offsetY = (viewHeight - icon.getHeight() * scale) / 2;
                    matrix.postTranslate(offsetX, offsetY);
                    canvas.drawBitmap(icon, matrix, iconPaint);
                }
            }else{
                canvas.drawRoundRect(rect,radius,radius,paint);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Resets rect to the full view, so a resize after an animation brings back the full
        // square-cornered button.
        rect = new RectF(0,0,w,h);
        viewWidth = w;
        viewHeight = h;
    }

    /**
     * Uses the decoded resource at its own size, without the scaling done in init, and does not
     * request a redraw.
     */
    public void setCameraIcon(int resid){
        icon = BitmapFactory.decodeResource(getResources(),resid);
    }

    public void setOnAnimListener(AnimListener animListener){
        this.animListener = animListener;
    }

    public void setPaddingBottom(int paddingBottom){
        this.paddingBottom = paddingBottom;
    }

    public void setRadius(int radius){
        this.radius = radius;
    }

    public interface AnimListener{
        void onAnimationFinished();
    }
}
