/*
 * Chooses camera picture and preview sizes from the lists a device reports. Size bounds come from
 * getPreviewTargetSize and getFallbackSize, which pick larger sizes when getTotalMemoryMb reports
 * at least 1024 MB; each of those calls reads /proc/meminfo again. pickPictureSize prunes the
 * preview list in place by area and sorts the picture list largest first. It then returns the
 * largest picture whose width/height is close to previewRatio and that some remaining preview
 * shares. chooseSupportedSize separately picks one preview size, preferring 16-aligned sizes
 * inside both bounds.
 */
package com.renvozo.beautyplusme.camera.size;

import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.util.locale.DisplayUtils;
import com.renvozo.beautyplusme.util.math.GeometryUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CameraSizeUtils {
    public static final String TAG = CameraSizeUtils.class.getSimpleName();

    public @interface CameraMode {
    }

    public static final int MODE_PHOTO = 0;
    public static final int MODE_VIDEO = 1;

    /**
     * 选择现有相机设备支持的最优拍照尺寸，并剔除不合适的预览尺寸
     * 根据屏幕和设备内存选择合适参数
     */
    public static MTCamera.PictureSize pickPictureSize(
            List<MTCamera.PictureSize> pictureSizes,
            List<MTCamera.PreviewSize> previewSizes,
            float previewRatio, float levelRatio, @CameraMode int mode) {
        // Both lists are modified in place: previewSizes loses entries and pictureSizes is
        // reordered. levelRatio only reaches sortByAreaDesc, where it has no effect.
        if (pictureSizes == null || pictureSizes.isEmpty()) {
            return null;
        }

        MTCamera.PreviewSize previewTarget = getPreviewTargetSize(previewRatio, mode);
        MTCamera.PreviewSize previewFallback = getFallbackSize(mode);

        List<MTCamera.PreviewSize> unavailablePreviewSizes = new ArrayList<>();
        for (MTCamera.PreviewSize previewSize : previewSizes) {
            // Removes from the caller's list every preview size larger in area than the screen, larger than the target, or smaller than the fallback.
            if (previewSize.width * previewSize.height > DisplayUtils.getScreenWidth() * DisplayUtils.getScreenHeight()
                    || previewSize.height * previewSize.width > previewTarget.height * previewTarget.width
                    || previewSize.height * previewSize.width < previewFallback.height * previewFallback.width) {
                unavailablePreviewSizes.add(previewSize);
            }
        }
        if (!unavailablePreviewSizes.isEmpty()) {
            previewSizes.removeAll(unavailablePreviewSizes);
        }
        sortByAreaDesc(pictureSizes, previewRatio, levelRatio);
        MTCamera.PictureSize pictureSize = null;
        // epsilon starts at 0.0001 and grows by 0.0005 per pass (0.0006, 0.0011, ...). A nearest
        // ratio 0.01 away is therefore accepted only after about 20 extra passes.
        float epsilon = 0.0001F;
        float pictureRatio;
        // widen the ratio tolerance until a picture size with a matching preview ratio is found
        while (pictureSize == null) {
            boolean ratioFiltered = false;
            for (MTCamera.PictureSize ps : pictureSizes) {
                // Sizes are tried largest first, so the first one passing both checks is the
                // largest acceptable size.
                pictureSize = ps;
                pictureRatio = pictureSize.width / (1.0F * pictureSize.height);
                if (Math.abs(previewRatio - pictureRatio) >= epsilon) {
                    pictureSize = null;
                    ratioFiltered = true;
                    continue;
                }
                boolean containPreviewRatioSize = false;
                for (MTCamera.PreviewSize previewSize : previewSizes) {
                    // Both ratios here are height / width, unlike the width / height comparison against previewRatio
                    // above.
                    float prRatio = previewSize.height / (1.0F * previewSize.width);
                    pictureRatio = pictureSize.height / (1.0F * pictureSize.width);
                    if (isRatioEqual(prRatio, pictureRatio)) {
                        containPreviewRatioSize = true;
                        break;
                    }
                }
                if (containPreviewRatioSize) {
                    break;
                }
                pictureSize = null;
            }
            // A pass that rejected nothing on ratio had every size within epsilon but none with a
            // matching preview; widening cannot change that, so null is returned. Otherwise
            // epsilon grows, and once it exceeds every ratio gap the next pass rejects nothing, so
            // the loop always ends.
            if (pictureSize == null && !ratioFiltered) {
                break;
            }
            epsilon = (float) (epsilon + 0.0005);
        }
        return pictureSize;

    }

    private static final int MODE_PHOTO_BASE_MEMORY_SIZE = 1024;

    /**
     * 获取此设备的预览尺寸上限
     */
    public static MTCamera.PreviewSize getPreviewTargetSize(float previewRatio, @CameraMode int mode) {
        // Photo mode picks the 4:3 or 16:9 ceiling by whichever of the two ratios previewRatio is
        // nearer. For example, 1.5 is 0.167 from 4:3 and 0.278 from 16:9, so it gets 800x600 or
        // 960x720. Video mode ignores the ratio.
        if (MODE_PHOTO == mode) {
            if (Math.abs(previewRatio - 1.3333334F) < Math.abs(previewRatio - 1.7777778F)) {
                if (getTotalMemoryMb() < MODE_PHOTO_BASE_MEMORY_SIZE) {
                    return new MTCamera.PreviewSize(800, 600);
                } else {
                    return new MTCamera.PreviewSize(960, 720);
                }
            } else {
                if (getTotalMemoryMb() < MODE_PHOTO_BASE_MEMORY_SIZE) {
                    return new MTCamera.PreviewSize(864, 480);
                } else {
                    return new MTCamera.PreviewSize(960, 540);
                }
            }
        } else {
            if (getTotalMemoryMb() < MODE_PHOTO_BASE_MEMORY_SIZE) {
                return new MTCamera.PreviewSize(960, 720);
            } else {
                return new MTCamera.PreviewSize(1440, 1080);
            }
        }
    }

    /**
     * 获取此设备的预览尺寸下限
     */
    public static MTCamera.PreviewSize getFallbackSize(@CameraMode int mode) {
        // pickPictureSize drops previews whose area is below this, while the second pass of
        // chooseSupportedSize ignores this bound.
        if (MODE_PHOTO == mode) {
            if (getTotalMemoryMb() < MODE_PHOTO_BASE_MEMORY_SIZE) {
                return new MTCamera.PreviewSize(480, 360);
            } else {
                return new MTCamera.PreviewSize(640, 480);
            }
        } else {
            if (getTotalMemoryMb() < MODE_PHOTO_BASE_MEMORY_SIZE) {
                return new MTCamera.PreviewSize(540, 420);
            } else {
                return new MTCamera.PreviewSize(640, 480);
            }
        }
    }

    /**
     * 选择一个被相机设备支持的尺寸，尽可能以16对齐
     *
     * @param previewSizes 相机设别支持的所有预览尺寸
     * @param previewRatio 尺寸比例
     * @return 最好的尺寸
     */
    public static MTCamera.PreviewSize chooseSupportedSize(List<MTCamera.PreviewSize> previewSizes, float previewRatio, @CameraMode int mode) {
        // previewSizes must be non-empty, since the last fallback reads element 0. Both passes
        // walk from the last index down, so among several matches the one nearest the end of the
        // list is returned.
        MTCamera.PreviewSize previewTarget = getPreviewTargetSize(previewRatio, mode);
        MTCamera.PreviewSize previewFallback = getFallbackSize(mode);

        boolean foundPreview = false;
        MTCamera.PreviewSize preview = null;
        for (int index = previewSizes.size() - 1; index >= 0; index--) {
            preview = previewSizes.get(index);
            if (preview.height * preview.width
                    <= previewTarget.height * previewTarget.width
                    && preview.height * preview.width
                    >= previewFallback.height * previewFallback.width && preview.height * preview.width <= DisplayUtils.getScreenWidth() * DisplayUtils.getScreenHeight()) {
                float ratio = preview.width / (1.0F * preview.height);
                if (isRatioEqual(ratio, previewRatio) && isAligned16(preview)) {
                    foundPreview = true;
                    break;
                }
            }
        }
        // Second pass: keeps only the upper bound and the ratio, and drops the lower bound, the
        // screen limit and 16-alignment.
        if (!foundPreview)
            for (int index = previewSizes.size() - 1; index >= 0; index--) {
                preview = previewSizes.get(index);
                if (preview.height * preview.width <= previewTarget.height * previewTarget.width) {
                    float ratio = preview.width / (1.0F * preview.height);
                    if (isRatioEqual(ratio, previewRatio)) {
                        foundPreview = true;
                        break;
                    }
                }
            }
        // preview is reassigned on every iteration, so after a scan without a match it already
        // holds element 0; foundPreview is what decides the result.
        if (preview != null && foundPreview) {
            return preview;
        } else {
            return previewSizes.get(0);
        }
    }

    /**
     * 获取当前设备总内存
     *
     * @return 当前设备内存mb
     */
    public static long getTotalMemoryMb() {
        String firstLine = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/meminfo"), Charset.defaultCharset()), 8);
            String line;
            line = reader.readLine();
            if (line != null) firstLine = line;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // the value between ':' and 'k' of the first line, in kB
        return Integer.parseInt(firstLine.substring(firstLine.indexOf(':') + 1, firstLine.indexOf(107)).trim()) / 1024L;
    }

    // the ratio arguments do not affect the ordering
    private static void sortByAreaDesc(List<MTCamera.PictureSize> list, final float ratio, final float levelRatio) {
        // Orders by width times height, largest first, with null entries placed after all sizes.
        // For example, 4000x3000 (12,000,000) comes before 1920x1080 (2,073,600).
        Collections.sort(list, (lhs, rhs) -> lhs == null || rhs == null ? (lhs == null ? (rhs == null ? 0 : 1) : -1) : Integer.compare(rhs.width * rhs.height, lhs.width * lhs.height));
    }


    /**
     * Uses a tolerance of 0.001: 1920x1080 (1.7778) matches 16/9, but 1920x1088 (1.7647) does not.
     */
    private static boolean isRatioEqual(float a, float b) {
        return Math.abs(a - b) < 0.001D;
    }

    /**
     * 960x720 passes with 60 and 45 blocks of 16, while 960x540 fails because 540 % 16 is 12. A
     * null size also fails.
     */
    private static boolean isAligned16(MTCamera.Size2 size) {
        return size != null && size.width % 16 == 0 && size.height % 16 == 0;
    }

    /**
     * Crops size first to standardRatio and then to fallbackRatio, each time shrinking whichever
     * side is too long, and returns the longer side. For 1920x1080 with standard 16/9 and fallback
     * 4/3, the first step changes nothing. The second sets width to round(1080 x 4/3) = 1440, and
     * 1440 is returned.
     */
    private static int clampToAspect(MTCamera.Size2 size, float standardRatio, float fallbackRatio) {
        int width = size.width;
        int height = size.height;

        float ratio = width / (1.0F * height);
        if (!GeometryUtils.floatEquals(ratio, standardRatio)) {
            if (width > standardRatio * height) {
                width = Math.round(height * standardRatio);
            } else {
                height = Math.round(width / standardRatio);
            }
        }
        ratio = width / (1.0F * height);
        if (!GeometryUtils.floatEquals(ratio, fallbackRatio)) {
            if (width > fallbackRatio * height) {
                width = Math.round(height * fallbackRatio);
            } else {
                height = Math.round(width / fallbackRatio);
            }
        }
        return Math.max(width, height);
    }
}
