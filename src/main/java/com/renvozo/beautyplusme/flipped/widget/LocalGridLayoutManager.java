/*
 * A GridLayoutManager that passes its four constructor arguments straight through and adds no
 * behaviour of its own.
 */
package com.renvozo.beautyplusme.flipped.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * Grid of the comment sheet.
 */
public class LocalGridLayoutManager extends GridLayoutManager {

    public LocalGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
}
