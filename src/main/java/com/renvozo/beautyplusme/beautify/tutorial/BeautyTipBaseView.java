/*
 * Provides the base for the tutorial overlays: a translucent SurfaceView stacked above its window,
 * plus an optional caption read from XML attributes. Creating the surface stores its holder and
 * starts a draw thread that calls advanceFrame and then drawOverlay on a locked canvas, about
 * every 16 ms. Destroying the surface calls stop and joins that thread. Subclasses load drawables
 * in initViews, position them in buildLayout on each non-zero size change, animate in advanceFrame
 * and paint in drawOverlay, while the volatile drawing and active flags are shared between the UI
 * and draw threads.
 */
package com.renvozo.beautyplusme.beautify.tutorial;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.renvozo.beautyplusme.AppResources;
import com.renvozo.library.util.locale.DisplayUtils;

public class BeautyTipBaseView extends SurfaceView {

    private static final String threadName = "DRAW_THREAD";
    private static final int defaultTextSize = DisplayUtils.dpToPx(10.0F);
    private static final int textPadding = DisplayUtils.dpToPx(25.0F);

    private final String tag = this.getClass().getSimpleName();

    /**
     * Set only by surfaceCreated, and also the monitor each frame is drawn under. The draw loop
     * exits while it is null.
     */
    private SurfaceHolder holder;
    private DrawThread drawThread;
    private Paint clearPaint;

    private String text;
    private TextPaint textPaint;
    private StaticLayout textLayout;

    /**
     * drawing keeps the draw loop running; active is set by start and cleared by stop.
     */
    private volatile boolean drawing = false;
    private volatile boolean active = false;

    public BeautyTipBaseView(Context context) {
        super(context);
        init(context, null);
    }

    public BeautyTipBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BeautyTipBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * initViews runs inside the base constructor, before subclass field initializers. Any subclass
     * field it assigns must have no initializer, or that initializer would overwrite the value
     * afterwards.
     */
    private void init(Context context, AttributeSet attrs) {
        initViews(context, attrs);
        readAttributes(context, attrs);

        // CLEAR-mode paint that drawOverlay uses to wipe the whole surface to transparent each
        // frame.
        clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        SurfaceHolder holder = getHolder();
        holder.addCallback(new SurfaceCallback());

        // A translucent format with the surface on top lets cleared areas show the window content
        // beneath.
        holder.setFormat(PixelFormat.TRANSLUCENT);
        setZOrderOnTop(true);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if(attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, AppResources.styleable.BeautyTipsView);
            // Text size defaults to 10 dp and color to white when absent. The text and paint are
            // kept only for non-empty text, so otherwise buildLayout builds no layout and drawText
            // draws nothing.
            int textSize = ta.getDimensionPixelSize(2, defaultTextSize);
            int textColor = ta.getColor(1, Color.WHITE);
            String text = ta.getString(0);

            // Subclasses read their attributes here, before the array is recycled.
            readExtraAttributes(ta);
            ta.recycle();

            if(!TextUtils.isEmpty(text)) {
                this.text = text;
                textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                textPaint.setTextSize(textSize);
                textPaint.setColor(textColor);
            }
        }
    }

    protected void readExtraAttributes(TypedArray ta) {

    }

    protected void initViews(Context context, AttributeSet attrs) {

    }

    private void startDrawThread() {
        drawing = true;
        drawThread = new DrawThread();
        drawThread.start();
    }

    private void stopDrawThread() {
        // The loop sees drawing = false and ends after its current frame. The thread is joined
        // before the surface goes away.
        drawing = false;
        DrawThread thread = drawThread;
        drawThread = null;
        if (thread != null) {
            boolean interrupted = false;
            // Keeps joining until the thread is dead, even if interrupted, then restores the
            // interrupt flag for the caller.
            while (thread.isAlive()) {
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
            if (interrupted) Thread.currentThread().interrupt();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero sizes are skipped, so buildLayout gets a real width and height.
        if(w != 0 && h != 0){
            buildLayout(w, h);
        }
    }

    protected void buildLayout(int w, int h) {
        if(!TextUtils.isEmpty(text) && textPaint != null) {
            // The StaticLayout is built only on the first call, so later size changes keep the
            // first wrapping width, w minus textPadding on each side; 1080 - 2 * 75 = 930 px when
            // 25 dp is 75 px.
            if(textLayout == null)
                textLayout = new StaticLayout(text, textPaint, w - 2 * textPadding, Layout.Alignment.ALIGN_CENTER, 1F, 0F, false);

        }
    }

    protected void drawOverlay(Canvas canvas) {
        canvas.drawPaint(clearPaint);
    }

    protected void drawText(Canvas canvas, int y) {
        if(!TextUtils.isEmpty(text)) {
            // Shifting right by textPadding centers the layout, whose width is w - 2 *
            // textPadding; callers wrap this call in save/restore to undo the translate.
            canvas.translate(textPadding, y);
            textLayout.draw(canvas);
        }
    }

    protected int centerX(int w) {
        return w / 2;
    }

    protected int centerY(int h, int contentH) {
        // The contentH terms cancel, leaving (h - max(0, textHeight + adjust)) / 2: the middle of
        // the space above the caption block. h 800, text 60 and adjust 60 give 340, and a negative
        // adjust larger than the text height reserves nothing.
        return (h - contentH - Math.max(0, getTextHeight() + getTextAdjustPadding()) + contentH) / 2;
    }

    public void start() {
        active = true;
    }

    public void stop() {
        active = false;
    }

    /**
     * Called on the draw thread before each drawOverlay; the base does nothing.
     */
    protected void advanceFrame() {}

    public boolean isActive() {
        return active;
    }

    protected int getTextAdjustPadding() {
        return 0;
    }

    protected int getTextHeight() {
        return textLayout != null ? textLayout.getHeight() : 0;
    }

    private final class DrawThread extends Thread {

        public DrawThread() {
            setName(threadName);
        }

        @Override
        public void run() {
            // Runs until stopDrawThread clears drawing, drawing each frame while holding the
            // holder's monitor.
            while(drawing && holder != null) {
                synchronized (holder) {
                    long startTime = System.currentTimeMillis();
                    try {
                        Surface surface = holder.getSurface();
                        if (surface != null && surface.isValid()) {
                            Canvas canvas = holder.lockCanvas();
                            // advanceFrame runs only when a canvas is obtained, so frames skipped
                            // for an invalid surface do not advance the animation.
                            if(canvas != null) {
                                advanceFrame();
                                drawOverlay(canvas);
                                if (holder != null) {
                                    holder.unlockCanvasAndPost(canvas);
                                } else {
                                    Log.e(tag, getName() + ": mSurfaceHolder == null");
                                }
                            } else {
                                Log.e(tag, getName() + ": canvas == null");
                            }
                        } else {
                            Log.e(tag, getName() + ": surface == null || surface is invalid");
                        }

                        // Frames that take longer than 16 ms get no sleep and are not shortened,
                        // so the animation slows instead of skipping frames.
                        long time = System.currentTimeMillis() - startTime;
                        if (time < 16) { // keep each frame at about 16 ms
                            sleep(16 - time);
                        }
                    } catch (Exception e) {
                        // Any exception in a frame, including an interrupted sleep, is printed and
                        // the loop continues with the next frame.
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }
                }
            }
        }
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // start is called only when the view is not already active, which leaves a running
            // animation's state alone. holder is assigned before startDrawThread because the loop
            // exits at once on a null holder.
            if(!isActive()) start();

            BeautyTipBaseView.this.holder = holder;
            startDrawThread();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // stop resets the animation, then stopDrawThread blocks until the draw thread has
            // finished its last frame.
            stop();
            stopDrawThread();
        }
    }
}
