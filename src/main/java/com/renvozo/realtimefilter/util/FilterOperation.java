/*
 * Holds three mutable flags, set in the constructor and changed through setters;
 * EffectFilterGroup.getChain reads them each time it builds a chain, which happens on every
 * drawFrame.
 */
package com.renvozo.realtimefilter.util;

/** The three render switches of a filter chain: beauty, focus blur and dark corner. */
public class FilterOperation {
    private boolean beautyEnabled;
    private boolean focusBlurEnabled;
    private boolean darkCornerEnabled;

    /**
     * Arguments come in the order beauty, focus blur, dark corner; all three are booleans, so
     * swapped arguments still compile.
     */
    public FilterOperation(boolean beautyEnabled, boolean focusBlurEnabled, boolean darkCornerEnabled) {
        this.beautyEnabled = beautyEnabled;
        this.focusBlurEnabled = focusBlurEnabled;
        this.darkCornerEnabled = darkCornerEnabled;
    }

    public boolean isBeautyEnabled() {
        return beautyEnabled;
    }

    public void setBeautyEnabled(boolean beautyEnabled) {
        this.beautyEnabled = beautyEnabled;
    }

    public boolean isFocusBlurEnabled() {
        return focusBlurEnabled;
    }

    public void setFocusBlurEnabled(boolean focusBlurEnabled) {
        this.focusBlurEnabled = focusBlurEnabled;
    }

    public boolean isDarkCornerEnabled() {
        return darkCornerEnabled;
    }

    public void setDarkCornerEnabled(boolean darkCornerEnabled) {
        this.darkCornerEnabled = darkCornerEnabled;
    }
}
