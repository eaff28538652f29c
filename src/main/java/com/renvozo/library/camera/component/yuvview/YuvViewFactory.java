package com.renvozo.library.camera.component.yuvview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

/**
 * Neither createView may return null. DefaultYuvViewFactory chooses the backing view by API level.
 */
public abstract class YuvViewFactory {

    /**
     * Called to inflate a yuv view from code.
     *
     * @param context The context used to create the frame.
     */
    public abstract @NonNull YuvView createView(@Nullable Context context);

    /**
     * Called to inflate a yuv view from XML.
     *
     * @param context The context used to create the frame.
     * @param attrs attribute set.
     */
    public abstract @NonNull YuvView createView(@Nullable Context context, AttributeSet attrs);

}
