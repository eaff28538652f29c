/*
 * Builds the capability description of one Camera2 device from its CameraCharacteristics. Facing,
 * orientation, focus, metering, flash, exposure and zoom are read once in the constructor. Preview
 * and picture sizes are computed on first request and cached in the inherited lists. Focus and
 * flash data are filtered through the compat helpers by facing, and preview sizes must also be
 * available as ImageReader output.
 */
package com.renvozo.library.camera.basecamera;

import android.annotation.TargetApi;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.os.Build;
import android.util.Range;
import android.util.Size;

import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.compat.FlashCompat;
import com.renvozo.library.camera.compat.FocusCompat;
import com.renvozo.library.camera.compat.PictureSizeBlacklist;
import com.renvozo.library.camera.compat.PreviewSizeBlacklist;

import java.util.Collections;
import java.util.List;

@TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
public class Camera2CameraInfo extends AbsCameraInfo {

    private CameraCharacteristics characteristics;
    /**
     * Output target class whose supported sizes define the preview candidates, passed to
     * StreamConfigurationMap.getOutputSizes(Class).
     */
    private Class streamClass;

    public Camera2CameraInfo(String cameraId, CameraCharacteristics characteristics,
            Class streamClass) {
        this.cameraId = cameraId;
        this.characteristics = characteristics;
        this.streamClass = streamClass;
        // Order matters here. Facing is read before the focus and flash steps that filter by it.
        // Focus support is set before readAfModes, which returns early without it. Flash support
        // is set before readAeModesAsFlash, which adds modes only when flash is supported.
        readLensFacing();
        readSensorOrientation();
        readMaxAfRegions();
        updateFocusSupport();
        readAfModes();
        readMaxAeRegions();
        updateMeteringSupportFromAe();
        readFlashSupport();
        readAeModesAsFlash();
        readAeCompensationRange();
        readMaxDigitalZoom();
    }

    private void readLensFacing() {
        // A null characteristic leaves facing at its inherited value; any value other than BACK or
        // FRONT maps to EXTERNAL.
        Integer facingValue = characteristics.get(CameraCharacteristics.LENS_FACING);

        if (facingValue != null) {
            if (facingValue == CameraCharacteristics.LENS_FACING_BACK) {
                facing = MTCamera.Facing.BACK;
            } else if (facingValue == CameraCharacteristics.LENS_FACING_FRONT) {
                facing = MTCamera.Facing.FRONT;
            } else {
                facing = MTCamera.Facing.EXTERNAL;
            }
        }
    }

    private void readSensorOrientation() {
        Integer sensorOrientation = characteristics
                .get(CameraCharacteristics.SENSOR_ORIENTATION);

        if (sensorOrientation != null) {
            orientation = sensorOrientation;
        }
    }

    private void readMaxAfRegions() {
        Integer maxRegions = characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);

        if (maxRegions != null) {
            maxFocusAreas = maxRegions;
        }
    }

    private void updateFocusSupport() {
        // Focus counts as supported only with at least one AF region; for example,
        // CONTROL_MAX_REGIONS_AF of 0 makes readAfModes return early and leaves focusModes empty.
        focusSupported = getMaxFocusAreas() > 0;
    }

    private void readAfModes() {
        if (!isFocusSupported()) {
            return;
        }
        int[] afModes = characteristics
                .get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);

        if (afModes != null) {
            for (int afMode : afModes) {
                MTCamera.FocusMode mode = FocusModes.modeFromValue(afMode);
                // AF values without a FocusMode mapping are skipped, and EXTERNAL cameras skip
                // both compat checks and keep every mapped mode.
                if (mode != null) {

                    if (getFacing() == MTCamera.Facing.FRONT && !FocusCompat.isFrontFocusModeSupported(mode)) {
                        continue;
                    }

                    if (getFacing() == MTCamera.Facing.BACK && !FocusCompat.isBackFocusModeSupported(mode)) {
                        continue;
                    }

                    focusModes.add(mode);
                }
            }
        }
    }

    private void readMaxAeRegions() {
        Integer maxRegions = characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE);

        if (maxRegions != null) {
            maxMeteringAreas = maxRegions;
        }
    }

    private void updateMeteringSupportFromAe() {
        meteringSupported = getMaxMeteringAreas() > 0;
    }

    private void readAeCompensationRange() {
        Range<Integer> compensationRange = characteristics
                .get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);

        if (compensationRange != null && compensationRange.getLower() != null
                && compensationRange.getLower() != null) {
            // Exposure compensation counts as supported only when the range spans more than one
            // value; for example, [0,0] gives false and [-12,12] gives true.
            exposureSupported = !compensationRange.getLower()
                    .equals(compensationRange.getUpper());
            minExposure = compensationRange.getLower();
            maxFocusAreas = compensationRange.getUpper();
        }
    }

    private void readMaxDigitalZoom() {
        Float maxDigitalZoom = characteristics
                .get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);

        // A value of 1.0 or less means no digital zoom. The float is truncated, so 4.0 gives
        // maxZoom 4 and 2.5 gives 2.
        if (maxDigitalZoom != null && maxDigitalZoom > 1.0f) {
            zoomSupported = true;
            maxZoom = (int) (float) maxDigitalZoom;
        }
    }

    private void readFlashSupport() {
        // A front camera disallowed by FlashCompat is marked unsupported without reading
        // FLASH_INFO_AVAILABLE; otherwise a null value leaves the inherited default.
        if (getFacing() == MTCamera.Facing.FRONT && !FlashCompat.isFlashAllowed()) {
            flashSupported = false;
        } else {
            Boolean flashAvailable = characteristics
                    .get(CameraCharacteristics.FLASH_INFO_AVAILABLE);

            if (flashAvailable != null) {
                flashSupported = flashAvailable;
            }
        }
    }

    private void readAeModesAsFlash() {
        if (isFlashSupported()) {
            // ON and OFF are added up front whenever flash is supported, before any modes mapped
            // from the AE modes. AE values without a FlashMode mapping are ignored.
            flashModes.add(MTCamera.FlashMode.ON);
            flashModes.add(MTCamera.FlashMode.OFF);
            int[] aeModes = characteristics
                    .get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES);

            if (aeModes != null) {
                for (int aeMode : aeModes) {
                    MTCamera.FlashMode flashMode = FlashModes.modeFromValue(aeMode);

                    if (flashMode != null) {
                        flashModes.add(flashMode);
                    }
                }
            }
        }
    }

    public CameraCharacteristics getCameraCharacteristics() {
        return characteristics;
    }

    @Override
    public List<MTCamera.PreviewSize> getSupportedPreviewSizes() {
        // The cache is refilled only while empty, so if no size qualifies, the map is queried
        // again on every call.
        if (previewSizes.isEmpty()) {
            StreamConfigurationMap map = characteristics
                    .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

            if (map != null) {
                Size[] targetSizes = map.getOutputSizes(streamClass);
                Size[] readerSizes = map.getOutputSizes(ImageReader.class);

                // A size qualifies only when it is among both the target class's outputs and the
                // ImageReader outputs and passes the blacklist. For example, targets 1920x1080 and
                // 1280x720 with reader sizes 1280x720 and 640x480 leave only 1280x720.
                if (targetSizes != null && readerSizes != null) {
                    for (Size previewSize : targetSizes) {
                        MTCamera.PreviewSize localPreviewSize = new MTCamera.PreviewSize(
                                previewSize.getWidth(), previewSize.getHeight());
                        if (PreviewSizeBlacklist.isPreviewSizeAllowed(localPreviewSize)) {
                            for (Size internalSize : readerSizes) {
                                if (internalSize.equals(previewSize)) {
                                    previewSizes.add(localPreviewSize);
                                    break;
                                }
                            }
                        }
                    }
                }
                // Sorted with SizeComparator, so callers get an order that does not depend on how
                // the map reports sizes.
                Collections.sort(previewSizes, new SizeComparator());
            }
        }
        return previewSizes;
    }

    @Override
    public List<MTCamera.PictureSize> getSupportedPictureSizes() {
        if (pictureSizes.isEmpty()) {
            StreamConfigurationMap map = characteristics
                    .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

            if (map != null) {
                // Only JPEG output sizes become picture sizes; they are filtered by the blacklist
                // and sorted like the preview sizes.
                for (Size size : map.getOutputSizes(ImageFormat.JPEG)) {
                    MTCamera.PictureSize pictureSize = new MTCamera.PictureSize(size.getWidth(),
                            size.getHeight());
                    if (PictureSizeBlacklist.isPictureSizeAllowed(pictureSize)) {
                        pictureSizes.add(pictureSize);
                    }
                }
                Collections.sort(pictureSizes, new SizeComparator());
            }
        }
        return pictureSizes;
    }

    @Override
    public MTCamera.Size2 getSize() {
        // Reads the sensor pixel array size on every call and returns a new Size2, or null when
        // the characteristic is absent.
        Size pixelArraySize = characteristics
                .get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE);

        return pixelArraySize != null ? new MTCamera.Size2(pixelArraySize.getWidth(),
                pixelArraySize.getHeight()) : null;
    }
}
