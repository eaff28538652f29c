package com.renvozo.beautyplusme.flipped.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Like / unlike mark on a card, shown while the card is dragged to its side.
 */
public class SwipeIndicatorView extends ImageView {

    public SwipeIndicatorView(Context context) {
        super(context);
    }

    public SwipeIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Hides the mark, so a recycled card starts without it.
     */
    public void reset() {
        setAlpha(0f);
    }
}
