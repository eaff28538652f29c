package com.renvozo.beautyplusme.flipped.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Photo of a card. setImageSize fixes the measured size (a grid cell takes the photo's aspect);
 * reset clears the press scale that a recycled card may keep.
 */
public class CardImageView extends ImageView {
    private int imageWidth;
    private int imageHeight;

    public CardImageView(Context context) {
        super(context);
    }

    public CardImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
        requestLayout();
    }

    public void reset() {
        setScaleX(1f);
        setScaleY(1f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (imageWidth > 0 && imageHeight > 0) {
            setMeasuredDimension(imageWidth, imageHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
