/*
 * An ImageView whose opacity follows its pressed state; nothing else differs from a plain
 * ImageView.
 */
package com.renvozo.beautyplusme.flipped.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Emoji button of a card; dims while pressed.
 */
public class EmojiClickImageView extends ImageView {

    public EmojiClickImageView(Context context) {
        super(context);
    }

    public EmojiClickImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // Set after the super call on each press change, so the view reads 0.6 while held and goes
        // back to 1 when released or cancelled.
        setAlpha(pressed ? 0.6f : 1f);
    }
}
