/*
 * Camera strategy for the MTCamera library that picks facing, picture size, preview size, preview
 * layout and flash mode from stored camera settings. The picture and preview sizes it chooses are
 * also kept in public fields. selectPreviewSize derives its target ratio from the picture size it
 * is given. Layout follows the stored picture ratio setting, while picture sizing follows the
 * aspect ratio reported by cameraInfo.
 */
package com.renvozo.beautyplusme.camera.params;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renvozo.beautyplusme.settings.CameraConfig;
import com.renvozo.beautyplusme.app.BeautyPlusMeApplication;
import com.renvozo.beautyplusme.camera.size.CameraSizeUtils;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.util.app.ResourceUtils;
import com.renvozo.library.util.locale.DisplayUtils;
import com.renvozo.plusme.R;

import java.util.ArrayList;

public class CameraConfigurator extends MTCamera.DefaultStrategy {
    Context context;
    public MTCamera.PreviewSize previewSize;//默认选出的预览尺寸
    public MTCamera.PictureSize pictureSize;//默认的拍照尺寸

    public CameraConfigurator(Context context) {
        this.context = context;
    }

    /**
     * 相机ID为1且有前置摄像头时使用前置，否则使用后置
     */
    @Override
    protected MTCamera.Facing selectFacing(boolean hasFront, boolean hasBack) {
        // A stored id of 1 means front; any other id, or id 1 on a device without a front camera,
        // falls back to the back camera.
        int cameraId = CameraConfig.getCameraId(context);
        if (cameraId == 1 && hasFront) {
            return MTCamera.Facing.FRONT;
        } else {
            return MTCamera.Facing.BACK;
        }
    }

    /**
     * 选择拍照尺寸
     */
    @Override
    protected MTCamera.PictureSize selectPictureSize(@NonNull MTCamera.CameraInfo cameraInfo) {
        float targetAspectRatio;
        // Full screen targets the screen's height-to-width ratio, so a 2340 by 1080 screen gives
        // about 2.17; every other aspect ratio targets 4:3.
        if (cameraInfo.getAspectRatio() == MTCamera.AspectRatio.FULL_SCREEN) {
            targetAspectRatio = ((float) DisplayUtils.getScreenHeight()) / DisplayUtils.getScreenWidth();
        } else {
            targetAspectRatio = MTCamera.AspectRatio.RATIO_4_3.value();
        }

        // Only in 1:1 mode do the two ratios differ: the picture ratio passed on is 1, while
        // targetAspectRatio still holds the 4:3 value.
        float pictureAspectRatio = cameraInfo.getAspectRatio() == MTCamera.AspectRatio.RATIO_1_1 ? 1 : targetAspectRatio;
        // The supported lists are copied into new ArrayLists before they are handed to the size
        // picker.
        ArrayList<MTCamera.PreviewSize> supportRatio = new ArrayList(cameraInfo.getSupportedPreviewSizes());
        ArrayList<MTCamera.PictureSize> supportPicSize = new ArrayList(cameraInfo.getSupportedPictureSizes());

        pictureSize = CameraSizeUtils.pickPictureSize(supportPicSize, supportRatio, targetAspectRatio, pictureAspectRatio, CameraSizeUtils.MODE_PHOTO);
        return pictureSize;
    }

    @Override
    protected MTCamera.PreviewParams adjustPreviewParams(@NonNull MTCamera.PreviewParams captureParams) {
        int pictureRatio = CameraConfig.getPictureRatio(BeautyPlusMeApplication.getApplication());
        // Setting 1 selects 4:3 and 2 selects 1:1; any other value returns the params unchanged.
        switch (pictureRatio) {
            case 1:
                applyAspectRatio(captureParams, MTCamera.AspectRatio.RATIO_4_3);
                break;
            case 2:
                applyAspectRatio(captureParams, MTCamera.AspectRatio.RATIO_1_1);
                break;
            default:
                break;
        }
        return captureParams;
    }

    private void applyAspectRatio(MTCamera.PreviewParams captureParams, MTCamera.AspectRatio aspectRatio) {
        // Both ratios push the preview down by the top bar height in pixels and set the same
        // alignment, differing only in aspectRatio.
        int height = ResourceUtils.getResources().getDimensionPixelOffset(R.dimen.camera_top_bar_height);
        switch (aspectRatio) {
            case RATIO_4_3:
                captureParams.aspectRatio = MTCamera.AspectRatio.RATIO_4_3;
                captureParams.previewMarginTop = height;
                captureParams.previewAlign = 1;
                break;
            case RATIO_1_1:
                captureParams.aspectRatio = MTCamera.AspectRatio.RATIO_1_1;
                captureParams.previewMarginTop = height;
                captureParams.previewAlign = 1;
                break;
            default:
                break;
        }
    }

    @Override
    protected MTCamera.PreviewSize selectPreviewSize(@NonNull MTCamera.CameraInfo cameraInfo, @Nullable MTCamera.PictureSize pictureSize) {
        // Previews follow the picture's width-to-height ratio, so 1280x720 gives 1.78. Without a
        // picture size, 4:3 is used.
        float ratio = pictureSize != null
                ? (float) pictureSize.width / pictureSize.height
                : 4f / 3f;

        previewSize = CameraSizeUtils.chooseSupportedSize(new ArrayList(cameraInfo.getSupportedPreviewSizes()), ratio, CameraSizeUtils.MODE_VIDEO);
        return previewSize;
    }

    @Override
    protected MTCamera.FlashMode defaultFlashMode(@NonNull MTCamera.CameraInfo cameraInfo) {
        // flashMode must be non-null because equals is called on it; it is matched against each
        // mode's toString(), and anything unmatched gives AUTO.
        String flashMode = CameraConfig.getCameraFlashMode(context);
        if (flashMode.equals(MTCamera.FlashMode.ON.toString())) {
            return MTCamera.FlashMode.ON;
        } else if (flashMode.equals(MTCamera.FlashMode.OFF.toString())) {
            return MTCamera.FlashMode.OFF;
        } else if (flashMode.equals(MTCamera.FlashMode.TORCH.toString())) {
            return MTCamera.FlashMode.TORCH;
        }
        return MTCamera.FlashMode.AUTO;
    }
}
