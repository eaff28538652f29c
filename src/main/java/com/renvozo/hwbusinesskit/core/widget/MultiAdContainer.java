/*
 * Adds nothing to RelativeLayout except its type; the two constructors allow creating it from code
 * and from an XML layout with attributes.
 */
package com.renvozo.hwbusinesskit.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Holds the carousel's MultiNativeAdViews, one child per ad.
 */
public class MultiAdContainer extends RelativeLayout {

    public MultiAdContainer(Context context) {
        super(context);
    }

    public MultiAdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
