/*
 * Draws a filled block with a centered label. onLayout reads the view size, centers the text
 * horizontally, shrinking the text size when it is too wide, and sets the baseline; onDraw paints
 * the background color and, when the block is tall enough, the text. initPaint loads the text
 * size, color and minimum height from resources, and setBounds moves and resizes the block through
 * its margin layout params.
 */
package com.renvozo.beautyplusme.beautify.taller;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.plusme.R;

public class RectIndicateBlock extends View {

    private static final String TAG = RectIndicateBlock.class.getSimpleName();

    private int blockHeight;
    private int textX, textY;
    private boolean initialized = false;
    private String indicateText = "";
    private Paint.FontMetrics fontMetrics;
    private Paint paint;
    private float textSize;
    private int minTextHeight;
    private int backgroundColor = Color.WHITE;

    public RectIndicateBlock(Context context) {
        super(context);
        initPaint();
    }

    public RectIndicateBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    /**
     * Lowers the text size one step at a time until half the spare width is at least 2 px or the
     * size drops below 5; the first step reapplies the starting size, and 5 is the smallest size
     * ever set. Example: in a 100 px block the loop keeps shrinking while the text is wider than
     * 96 px.
     */
    private void fitTextSize(int blockWidth, float fitTextSize) {

        int moveX = (blockWidth - getTextLen()) / 2;

        while (moveX < 2 && fitTextSize >= 5){
            paint.setTextSize(fitTextSize--);
            moveX = (blockWidth - getTextLen()) / 2;
        }
    }

    private int getTextLen() {
        if (!initialized){
            initPaint();
        }
        return (int) paint.measureText(indicateText);
    }

    /**
     * The paint and font metrics are created only once, at the resource text size; later calls
     * only reload the size, color and minimum height values.
     */
    public void initPaint(){

        Resources resources = getContext().getResources();
        textSize = resources.getDimensionPixelSize(R.dimen.indicate_text_size);

        if (paint == null){
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTextSize(textSize);
        }

        if (fontMetrics == null){
            fontMetrics = paint.getFontMetrics();
        }

        backgroundColor = resources.getColor(R.color.indicate_block_bg);
        minTextHeight = resources.getDimensionPixelSize(R.dimen.indicate_show_text_min_height);

        initialized = true;
    }

    public void setBounds(int offsetLeft, int offsetTop, int width, int height) {

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        layoutParams.topMargin = offsetTop;
        layoutParams.leftMargin = offsetLeft;
        // Negative sizes become 0, because -1 and -2 would be read as MATCH_PARENT and
        // WRAP_CONTENT.
        layoutParams.width = width < 0 ? 0 : width;
        layoutParams.height = height < 0 ? 0 : height;

        setLayoutParams(layoutParams);

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(backgroundColor);

        // text show condition
        if (blockHeight > minTextHeight){
            // Text is drawn only when the block is strictly taller than minTextHeight.
            canvas.drawText(indicateText, textX, textY, paint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int w = getWidth();
        blockHeight = getHeight();

        if (w > 0 && blockHeight > 0){

            // Restoring the resource size first lets a block that has grown wider show the text at
            // full size again after an earlier shrink.
            paint.setTextSize(textSize);
            textX = (w - getTextLen()) / 2;

            if (textX < 2){
                fitTextSize(w, textSize);
                textX = (w - getTextLen()) / 2;
            }

            // Sets the baseline so the ascent is centered: a height of 60 with an ascent of -20
            // gives textY 40.
            textY = (int)((blockHeight + Math.abs(fontMetrics.ascent)) / 2);

        }
    }

    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setIndicateText(String indicateText) {
        // The text position is computed in onLayout, so new text is centered from the next layout
        // pass.
        this.indicateText = indicateText;
    }

}
