/*
 * ImageView that draws its image cropped into a circle, optionally with a stroked ring, or into a
 * rounded rectangle in feedback mode. Each image setter turns the drawable into a Bitmap and calls
 * updateShader. updateShader wraps the bitmap in a BitmapShader, sizes the ring and image circles
 * from the current view size, and has updateMatrix scale the shader so the bitmap center-crops
 * into the inner bounds. onSizeChanged reruns that step, and onDraw only paints the precomputed
 * shapes. The scale type is fixed at CENTER_CROP and adjustViewBounds is refused.
 */
package com.renvozo.beautyplusme.home.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleImageView extends ImageView {

    private static final ScaleType DEFAULT_SCALE_TYPE = ScaleType.CENTER_CROP;

    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    private static final int DEFAULT_BORDER_WIDTH = 0;
    private static final int DEFAULT_BORDER_COLOR = Color.BLACK;
    private static final int DEFAULT_BORDER_STYLE = 2;

    private final RectF viewBounds = new RectF();
    private final RectF imageBounds = new RectF();
    private final Matrix shaderMatrix = new Matrix();
    private final Paint imagePaint = new Paint();
    private final Paint borderPaint = new Paint();
    /**
     * 圆环色&宽
     */
    private int borderColor = DEFAULT_BORDER_COLOR;
    private int borderWidth = DEFAULT_BORDER_WIDTH;

    /**
     * When feedbackMode is set, onDraw fills roundRect with corner radius feedbackRadius instead
     * of drawing the circle.
     */
    private boolean feedbackMode = false;
    private int feedbackRadius = 0;

    /**
     * bitmap is the source for shader. bitmapWidth, bitmapHeight, imageRadius and borderRadius are
     * derived from it and the view size in updateShader, and they stay stale until it runs again.
     */
    private Bitmap bitmap;
    private BitmapShader shader;
    private int bitmapWidth;
    private int bitmapHeight;
    private float imageRadius;
    private float borderRadius;

    private ColorFilter colorFilter;

    /**
     * Setters called from the superclass constructor run before this class's field initializers
     * and before setup. At that point updateShader only records pendingUpdate, and setup replays
     * it later.
     */
    private boolean isReady;
    private boolean pendingUpdate;

    private RectF roundRect;

    public CircleImageView(Context context) {
        super(context);
        this.setup();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Index 0 of the styleable is read as the border width in pixels and index 1 as its color.
        // They fall back to 0 and black.
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, com.renvozo.beautyplusme.AppResources.AdvertStyleable.CircleImageView, defStyleAttr, 0);
        this.borderWidth = styledAttributes.getDimensionPixelSize(0, DEFAULT_BORDER_WIDTH);
        this.borderColor = styledAttributes.getColor(1, DEFAULT_BORDER_COLOR);
        this.borderColor = styledAttributes.getColor(1, DEFAULT_BORDER_COLOR);
        styledAttributes.recycle();
        this.setup();
    }

    /**
     * Returns the drawable's own bitmap when it is a BitmapDrawable, otherwise renders it into a
     * new ARGB_8888 bitmap. Null input or a failed conversion gives null, which updateShader
     * treats as having no image.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            } else {
                try {
                    Bitmap converted;
                    if (drawable instanceof ColorDrawable) {
                        // A ColorDrawable has no intrinsic size, so it is drawn into a 2x2 bitmap,
                        // and the shader's CLAMP mode then spreads that color across the circle.
                        converted = Bitmap.createBitmap(2, 2, BITMAP_CONFIG);
                    } else {
                        // Drawables with no intrinsic size report -1, which makes createBitmap
                        // throw the IllegalArgumentException caught below.
                        converted = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
                    }

                    Canvas canvas = new Canvas(converted);
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);
                    bitmap = converted;
                } catch (IllegalArgumentException | OutOfMemoryError ignored) {
                    // 转换失败时返回 null
                }
            }
        }

        return bitmap;
    }

    private void setup() {
        // super is called directly because this class's own setScaleType only validates and never
        // forwards.
        super.setScaleType(DEFAULT_SCALE_TYPE);
        this.isReady = true;
        if (this.pendingUpdate) {
            this.updateShader();
            this.pendingUpdate = false;
        }
    }

    private void updateShader() {
        if (!this.isReady) {
            this.pendingUpdate = true;
        } else if (this.bitmap != null) {
            this.shader = new BitmapShader(this.bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            this.imagePaint.setAntiAlias(true);
            this.imagePaint.setShader(this.shader);
            this.borderPaint.setStyle(Paint.Style.STROKE);
            this.borderPaint.setAntiAlias(true);
            this.borderPaint.setColor(this.borderColor);
            this.borderPaint.setStrokeWidth((float) this.borderWidth);
            this.bitmapHeight = this.bitmap.getHeight();
            this.bitmapWidth = this.bitmap.getWidth();
            // getWidth and getHeight are 0 before the first layout, and onSizeChanged calls this
            // method again once real sizes exist.
            this.viewBounds.set(0.0F, 0.0F, (float) this.getWidth(), (float) this.getHeight());
            // For a 100x80 view with a 4 px border: borderRadius = min((80-4)/2, (100-4)/2) = 38,
            // imageBounds = (4,4,96,76), which is 92x72, and imageRadius = min(36, 46) = 36.
            this.borderRadius = Math.min((this.viewBounds.height() - (float) this.borderWidth) / 2.0F, (this.viewBounds.width() - (float) this.borderWidth) / 2.0F);
            this.imageBounds.set((float) this.borderWidth, (float) this.borderWidth, this.viewBounds.width() - (float) this.borderWidth, this.viewBounds.height() - (float) this.borderWidth);
            this.imageRadius = Math.min(this.imageBounds.height() / 2.0F, this.imageBounds.width() / 2.0F);
            this.updateMatrix();
            this.invalidate();
        } else {
            // With no bitmap the shader is dropped, and onDraw then skips drawing entirely, ring
            // included.
            this.shader = null;
            this.imagePaint.setShader(null);
            this.invalidate();
        }
    }

    private void updateMatrix() {
        float scale;
        float dx = 0.0F;
        float dy = 0.0F;
        this.shaderMatrix.set(null);
        // Compares aspect ratios by cross-multiplying. A bitmap that is relatively wider than the
        // bounds is scaled to the bounds' height and centered horizontally. Otherwise it is scaled
        // to the width and centered vertically, so the bounds are covered either way.
        if ((float) this.bitmapWidth * this.imageBounds.height() > this.imageBounds.width() * (float) this.bitmapHeight) {
            scale = this.imageBounds.height() / (float) this.bitmapHeight;
            dx = (this.imageBounds.width() - (float) this.bitmapWidth * scale) * 0.5F;
        } else {
            scale = this.imageBounds.width() / (float) this.bitmapWidth;
            dy = (this.imageBounds.height() - (float) this.bitmapHeight * scale) * 0.5F;
        }

        this.shaderMatrix.setScale(scale, scale);
        // A 200x100 bitmap in 92x72 bounds with a 4 px border gives scale 0.72 and dx = (92 - 144)
        // * 0.5 = -26. (int)(dx + 0.5) truncates toward zero to -25, so the translation is (-21,
        // 4).
        this.shaderMatrix.postTranslate((float) ((int) (dx + 0.5F)) + (float) this.borderWidth, (float) ((int) (dy + 0.5F)) + (float) this.borderWidth);
        this.shader.setLocalMatrix(this.shaderMatrix);
    }

    /**
     * 获取圆圈颜色
     *
     * @return int 颜色值
     */
    public int getBorderColor() {
        return this.borderColor;
    }

    /**
     * 获取圆环宽度
     *
     * @return int 圆环宽度
     */
    public int getBorderWidth() {
        return this.borderWidth;
    }

    @Override
    public ScaleType getScaleType() {
        return DEFAULT_SCALE_TYPE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws only when the view has a drawable and updateShader produced a shader. The circle
        // uses imageRadius and sits inside the ring drawn next with borderRadius.
        if (this.getDrawable() != null && this.shader != null) {
            if (!feedbackMode) {
                canvas.drawCircle(this.getWidth() / 2.0F, this.getHeight() / 2.0F, this.imageRadius, this.imagePaint);
            } else {
                // roundRect covers the whole view and is null until the first onSizeChanged.
                if (null != roundRect) {
                    canvas.drawRoundRect(roundRect, feedbackRadius, feedbackRadius, imagePaint);
                }
            }
            // The ring is drawn over the image as a circle, even in feedback mode.
            if (this.borderWidth != 0) {
                canvas.drawCircle((float) (this.getWidth() / 2), (float) (this.getHeight() / 2), this.borderRadius, this.borderPaint);
            }
        }

    }

    /**
     * view大小改变时调用
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Geometry is recomputed because the radii and the shader matrix depend on the view size.
        this.roundRect = new RectF(0, 0, w, h);
        updateShader();
    }

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        if (adjustViewBounds) {
            // Only true is rejected; false is ignored and never forwarded to ImageView.
            throw new IllegalArgumentException("adjustViewBounds not supported.");
        }
    }

    /**
     * 设置圆环颜色
     *
     * @param borderColor 颜色值
     */
    public void setBorderColor(int borderColor) {
        // Only the paint color changes, so a redraw is enough. A width change instead needs
        // updateShader to recompute the radii and matrix.
        if (borderColor != this.borderColor) {
            this.borderColor = borderColor;
            this.borderPaint.setColor(this.borderColor);
            this.invalidate();
        }
    }

    /**
     * 设置圆环宽度
     *
     * @param borderWidth 宽度
     */
    public void setBorderWidth(int borderWidth) {
        if (borderWidth != this.borderWidth) {
            this.borderWidth = borderWidth;
            this.updateShader();
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // The filter applies to the image paint only, not to the ring.
        if (cf != this.colorFilter) {
            this.colorFilter = cf;
            this.imagePaint.setColorFilter(this.colorFilter);
            this.invalidate();
        }
    }

    /**
     * Neither rebuilds nor invalidates, so the mode appears on the next draw, using roundRect from
     * onSizeChanged.
     */
    public void setForFeedback(int radius) {
        feedbackMode = true;
        feedbackRadius = radius;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        this.bitmap = bitmap;
        this.updateShader();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // ImageView stores the drawable first, then bitmap is rebuilt from it so the shader
        // matches what getDrawable returns.
        super.setImageDrawable(drawable);
        this.bitmap = this.drawableToBitmap(drawable);
        this.updateShader();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        this.bitmap = this.drawableToBitmap(this.getDrawable());
        this.updateShader();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        this.bitmap = this.drawableToBitmap(this.getDrawable());
        this.updateShader();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Only CENTER_CROP is accepted, and passing it does nothing because setup already applied
        // it.
        if (scaleType != DEFAULT_SCALE_TYPE) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", new Object[]{scaleType}));
        }
    }
}
