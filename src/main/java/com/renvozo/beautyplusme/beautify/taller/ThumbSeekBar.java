/*
 * Keeps the thumb drawable last given to setThumb so getSeekBarThumb can return it; it returns
 * null until setThumb has been called.
 */
package com.renvozo.beautyplusme.beautify.taller;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * 可取回所设游标的SeekBar。
 */
public class ThumbSeekBar extends SeekBar {
    /**
     * No initializer, so a value stored by setThumb while a superclass constructor runs is not
     * cleared afterwards.
     */
    Drawable thumb;
    
    public ThumbSeekBar(Context context) {
        super(context);
    }
    
    public ThumbSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public ThumbSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public Drawable getSeekBarThumb(){
        return thumb;
    }
    
    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        this.thumb = thumb;
    }
    
}
