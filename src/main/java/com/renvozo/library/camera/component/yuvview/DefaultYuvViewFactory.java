/*
 * Chooses the adapter for every YuvView from the device API level, read once when the class loads;
 * both createView overloads take the same branch, so views built in code and views built from XML
 * match.
 */
package com.renvozo.library.camera.component.yuvview;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

final class DefaultYuvViewFactory extends YuvViewFactory {

    // Below API 18 the STYUVView10 based view is used.
    private static final boolean legacy = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2;

    /**
     * The JVM loads this holder on the first getInstance call, so the single factory is built
     * lazily and without locking.
     */
    private static class SingletonHolder {
        private static final YuvViewFactory INSTANCE = new DefaultYuvViewFactory();
    }

    public static YuvViewFactory getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public @NonNull YuvView createView(@Nullable Context context) {
        return legacy ? new LegacyYuvViewAdapter(context) : new YuvViewAdapter(context);
    }

    @Override
    public @NonNull YuvView createView(@Nullable Context context, AttributeSet attrs) {
        return legacy ? new LegacyYuvViewAdapter(context, attrs) : new YuvViewAdapter(context, attrs);
    }
}
