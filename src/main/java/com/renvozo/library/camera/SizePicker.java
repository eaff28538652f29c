/*
 * Chooses one camera size from a candidate list by running it through user-added filters and then
 * picking by position. filterSizes applies the filters in the order they were added, each
 * narrowing the previous result, and stops with null as soon as one yields an empty or null list.
 * pickSize then maps a 0 to 100 percentage onto an index in what is left, and returns the caller's
 * default when nothing survives. The nested filters compare each size with screen metrics, fixed
 * bounds, aspect ratios or area, in MODE_MIN or MODE_MAX.
 */
package com.renvozo.library.camera;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;

import com.renvozo.library.camera.util.CameraLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 尺寸选择器
 */
public class SizePicker {

    /**
     * Log tag used by AspectRatioFilter when it reports which sizes matched.
     */
    private static final String TAG = "MTCameraSizePicker";

    /**
     * The filters check only for MODE_MIN; any other mode value, not just MODE_MAX, is handled as
     * a maximum bound.
     */
    public static final int MODE_MIN = 0;//保留不小于给定值的尺寸
    public static final int MODE_MAX = 1;//保留不大于给定值的尺寸

    /**
     * Applied in insertion order by filterSizes; every filter sees only what the previous one
     * kept.
     */
    private List<SizeFilter> filters = new ArrayList<>();

    /**
     * Clamps minRatio to 0..100 and picks index ceil(minRatio * n / 100) - 1. For n = 4: 50 gives
     * ceil(2.0) - 1 = 1, 1 gives ceil(0.04) - 1 = 0, and 100 gives 3. Because of the clamp the int
     * product cannot overflow, and a one-element list returns its only size whatever the ratio.
     */
    private <Size extends MTCamera.Size2> Size selectSize(List<Size> sizes, int minRatio) {
        Size selected = null;
        if (sizes == null || sizes.isEmpty()) {
            return selected;
        }
        if (sizes.size() == 1) {
            selected = sizes.get(0);
        } else {
            if (minRatio > 100) {
                minRatio = 100;
            } else if (minRatio < 0) {
                minRatio = 0;
            }
            int index = minRatio == 0 ? 0 : (int) Math.ceil(minRatio * sizes.size() / 100f) - 1;
            selected = sizes.get(index);
        }
        return selected;
    }

    /**
     * 选择尺寸
     *
     * @param sizes        尺寸列表，可以进行过滤
     * @param minRatio     在过滤后列表中的位置百分比，取值0到100，0表示列表中的第一个尺寸
     * @param defaultValue 找不到尺寸时的默认值
     * @param <Size>       尺寸泛型，可扩展为支持其他格式的尺寸类，但所有尺寸都需要继承MTCamera.Size2
     * @return 返回选中的尺寸
     */
    @Nullable
    public <Size extends MTCamera.Size2> Size pickSize(List<Size> sizes, int minRatio, @Nullable Size defaultValue) {
        // The default is kept when the input is null or empty or when a filter removes every size.
        Size selected = defaultValue;
        List<Size> filterSizes = filterSizes(sizes);
        if (filterSizes != null && !filterSizes.isEmpty()) {
            Size size = selectSize(filterSizes, minRatio);
            if (size != null) {
                selected = size;
            }
        }
        return selected;
    }

    /**
     * 对尺寸列表进行过滤
     *
     * @param sizes 尺寸列表，可以进行过滤
     * @param <Size> 尺寸泛型，可扩展为支持其他格式的尺寸类，但所有尺寸都需要继承MTCamera.Size2
     * @return 返回过滤之后的尺寸列表
     */
    @Nullable
    public <Size extends MTCamera.Size2> List<Size> filterSizes(List<Size> sizes) {
        // With no filters added, a non-empty input comes back as the same list object.
        List<Size> filterSizes = sizes;
        if (sizes != null && !sizes.isEmpty()) {
            for (SizeFilter sizeFilter : filters) {
                filterSizes = sizeFilter.filter(filterSizes);
                // An empty result ends the chain at once and becomes null, so later filters never
                // get an empty list.
                if (filterSizes == null || filterSizes.isEmpty()) {
                    filterSizes = null;
                    break;
                }
            }
        } else {
            filterSizes = null;
        }
        return filterSizes;
    }

    /**
     * Duplicates are not checked; adding the same filter twice makes it run twice.
     */
    public void addFilter(SizeFilter filter) {
        filters.add(filter);
    }

    /**
     * Implementations may return an empty or null list; filterSizes treats both as "nothing fits".
     */
    public interface SizeFilter {
        <Size extends MTCamera.Size2> List<Size> filter(List<Size> sizes);
    }

    /**
     * Compares size width with screen height and size height with screen width. With a 1080x1920
     * screen, MODE_MIN keeps 1920x1080 and 2560x1440 and drops 1280x720.
     */
    public static class ScreenSizeFilter implements SizeFilter {

        private int screenWidth;
        private int screenHeight;
        private int mode;

        public ScreenSizeFilter(Context context, int mode) {
            // Screen metrics are read once at construction, so later display changes are not
            // reflected.
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
            this.mode = mode;
        }

        @Override
        public <Size extends MTCamera.Size2> List<Size> filter(List<Size> sizes) {
            List<Size> selected = new ArrayList<>();
            for (Size size : sizes) {
                if (mode == MODE_MIN) {
                    if (size.width >= screenHeight && size.height >= screenWidth) {
                        selected.add(size);
                    }
                } else {
                    if (size.width <= screenHeight && size.height <= screenWidth) {
                        selected.add(size);
                    }
                }
            }
            return selected;
        }
    }

    public static class ScreenRatioFilter implements SizeFilter {

        private float screenRatio;

        public ScreenRatioFilter(Context context) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Screen ratio is height over width while sizes use width over height; a 1080x2160
            // screen gives 2.0, so 2048x1024 is kept and 1920x1080 (about 1.78) is dropped.
            screenRatio = (float) metrics.heightPixels / (float) metrics.widthPixels;
        }

        private boolean isRatioClose(float ratio, float compare) {
            final float maxDpi = 0.05f;
            // Strict comparison: a difference of exactly 0.05 does not count as close.
            return Math.abs(ratio - compare) < maxDpi;
        }

        @Override
        public <Size extends MTCamera.Size2> List<Size> filter(List<Size> sizes) {
            List<Size> selected = new ArrayList<>();
            for (Size size : sizes) {
                final float ratio = (float) size.width / (float) size.height;
                if (isRatioClose(ratio, screenRatio)) {
                    selected.add(size);
                }
            }
            return selected;
        }
    }

    /**
     * Tries the ratios in the order given and stops at the first one that matches any size. Each
     * ratio first gets an exact-match pass and then, only if that found nothing, a pass allowing a
     * 0.05 difference either way. With null ratios the result is empty, so pickSize falls back to
     * its default.
     */
    public static class AspectRatioFilter implements SizeFilter {

        private float[] ratios;

        public AspectRatioFilter(float... ratios) {
            this.ratios = ratios;
        }

        private boolean isRatioWithin(float ratio, float compare, float dpi) {
            return Math.abs(ratio - compare) <= dpi;
        }

        @Override
        public <Size extends MTCamera.Size2> List<Size> filter(List<Size> sizes) {
            List<Size> selected = new ArrayList<>();
            if (ratios != null) {
                float dpi;
                for (float ratio : ratios) {
                    // Reset to zero for each ratio so the exact pass always runs before the
                    // tolerant one.
                    dpi = 0f;
                    for (Size size : sizes) {
                        final float sizeRatio = (float) size.width / (float) size.height;
                        if (isRatioWithin(sizeRatio, ratio, dpi)) {
                            selected.add(size);
                        }
                    }
                    CameraLogger.log(TAG, "Filter exact sizes by aspect ratio: " + selected);
                    // selected can only be non-empty here if this ratio's exact pass matched,
                    // because an earlier ratio's match would already have ended the loop.
                    if (selected.isEmpty()) {
                        dpi = 0.05f;//0.05的误差
                        for (Size size : sizes) {
                            final float sizeRatio = (float) size.width / (float) size.height;
                            if (isRatioWithin(sizeRatio, ratio, dpi)) {
                                selected.add(size);
                            }
                        }
                        CameraLogger.log(TAG, "Filter near sizes by aspect ratio: " + selected);
                    }
                    if (!selected.isEmpty()) {
                        break;
                    }
                }
            }
            return selected;
        }
    }

    /**
     * Like ScreenSizeFilter but with fixed bounds: size width is compared with minHeight and size
     * height with minWidth, inclusive on both sides.
     */
    public static class SizeRangeFilter implements SizeFilter {

        private int minWidth;
        private int minHeight;
        private int mode;

        public SizeRangeFilter(int minWidth, int minHeight, int mode) {
            this.minWidth = minWidth;
            this.minHeight = minHeight;
            this.mode = mode;
        }

        @Override
        public <Size extends MTCamera.Size2> List<Size> filter(List<Size> sizes) {
            List<Size> selected = new ArrayList<>();
            for (Size size : sizes) {
                if (mode == MODE_MIN) {
                    if (size.width >= minHeight && size.height >= minWidth) {
                        selected.add(size);
                    }
                } else {
                    if (size.width <= minHeight && size.height <= minWidth) {
                        selected.add(size);
                    }
                }
            }
            return selected;
        }
    }

    public static class AreaFilter implements SizeFilter {

        private int area;
        private int mode;

        public AreaFilter(int area, int mode) {
            this.area = area;
            this.mode = mode;
        }

        @Override
        public <Size extends MTCamera.Size2> List<Size> filter(List<Size> sizes) {
            List<Size> selected = new ArrayList<>();
            for (Size size : sizes) {
                if (mode == MODE_MIN) {
                    // The int product of width and height is compared inclusively; with area
                    // 2000000, MODE_MIN keeps 1920x1080 (2073600) and drops 1600x1200 (1920000).
                    if (size.width * size.height >= area) {
                        selected.add(size);
                    }
                } else {
                    if (size.width * size.height <= area) {
                        selected.add(size);
                    }
                }
            }
            return selected;
        }
    }
}
