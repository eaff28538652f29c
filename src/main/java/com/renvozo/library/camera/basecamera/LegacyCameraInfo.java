/*
 * Describes one legacy android.hardware.Camera device. The constructor records only the numeric id
 * as a string, plus orientation and facing from Camera.CameraInfo. Sizes, focus, flash, metering,
 * exposure and zoom data are loaded from the first Camera.Parameters passed to setParameters;
 * later calls only replace the stored Parameters. Mode lists are filtered through the compat
 * helpers by facing, and size lists through the blacklists.
 */
package com.renvozo.library.camera.basecamera;

import android.hardware.Camera;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.text.TextUtils;

import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.compat.FlashCompat;
import com.renvozo.library.camera.compat.FocusCompat;
import com.renvozo.library.camera.compat.PictureSizeBlacklist;
import com.renvozo.library.camera.compat.PreviewSizeBlacklist;

import java.util.Collections;
import java.util.List;

public class LegacyCameraInfo extends AbsCameraInfo {

    private Camera.Parameters parameters;

    public LegacyCameraInfo(int cameraId, Camera.CameraInfo info) {
        // The camera index becomes the string id used elsewhere; for example, camera 1 gets "1".
        this.cameraId = String.valueOf(cameraId);
        readOrientation(info);
        readFacing(info);
    }

    private void updateFocusSupport() {
        // Reads maxZoom, which at this point in setParameters holds the focus-area count from
        // loadMaxFocusAreas. Support also requires AUTO among the filtered focus modes.
        focusSupported = maxZoom > 0 && focusModes.contains(MTCamera.FocusMode.AUTO);
    }

    private void updateFlashSupport() {
        // True as soon as one flash mode survived the filtering in loadFlashModes.
        flashSupported = !flashModes.isEmpty();
    }

    /**
     * Reads maxMeteringAreas, which loadMaxMeteringAreas sets.
     */
    private void updateMeteringSupport() {
        meteringSupported = maxMeteringAreas > 0;
    }

    private void updateExposureSupport() {
        // Reads maxFocusAreas, which loadExposureCompensation sets to the maximum compensation.
        // For example, max 0 and min 0 give false, while max 12 and min -12 give true.
        exposureSupported = maxFocusAreas != 0 || minExposure != 0;
    }

    private void readOrientation(Camera.CameraInfo cameraInfo) {
        orientation = cameraInfo.orientation;
    }

    private void readFacing(Camera.CameraInfo cameraInfo) {
        // Any facing other than FRONT or BACK maps to EXTERNAL.
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            facing = MTCamera.Facing.FRONT;
        } else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            facing = MTCamera.Facing.BACK;
        } else {
            facing = MTCamera.Facing.EXTERNAL;
        }
    }

    private void readFocusMode(Camera.Parameters parameters) {
        String focusModeString = parameters.getFocusMode();
        // A null or empty string leaves focusMode unchanged; otherwise focusMode takes whatever
        // FocusModes.modeFromName maps the name to.
        if (!TextUtils.isEmpty(focusModeString)) {
            focusMode = FocusModes.modeFromName(focusModeString);
        }
    }

    private void loadPreviewSizes(Camera.Parameters parameters) {
        // Fills the cache only while it is empty, filtering through PreviewSizeBlacklist and
        // sorting with SizeComparator; loadPictureSizes follows the same rule with the picture
        // blacklist.
        if (previewSizes.isEmpty()) {
            for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                MTCamera.PreviewSize previewSize = new MTCamera.PreviewSize(size.width, size.height);
                if (PreviewSizeBlacklist.isPreviewSizeAllowed(previewSize)) {
                    previewSizes.add(previewSize);
                }
            }
            Collections.sort(previewSizes, new SizeComparator());
        }
    }

    private void loadPictureSizes(Camera.Parameters parameters) {
        if (pictureSizes.isEmpty()) {
            for (Camera.Size size : parameters.getSupportedPictureSizes()) {
                MTCamera.PictureSize pictureSize = new MTCamera.PictureSize(size.width, size.height);
                if (PictureSizeBlacklist.isPictureSizeAllowed(pictureSize)) {
                    pictureSizes.add(pictureSize);
                }
            }
            Collections.sort(pictureSizes, new SizeComparator());
        }
    }

    private void loadMaxFocusAreas(Camera.Parameters parameters) {
        // The focus-area count is stored in maxZoom, where updateFocusSupport reads it before
        // loadZoom may overwrite it.
        maxZoom = parameters.getMaxNumFocusAreas();
    }

    private void loadFocusModes(Camera.Parameters parameters) {
        if (focusModes.isEmpty()) {
            List<String> focusModesString = parameters.getSupportedFocusModes();
            if (focusModesString != null) {
                for (String name : focusModesString) {
                    MTCamera.FocusMode mode = FocusModes.modeFromName(name);
                    if (mode != null) {
                        // Front and back cameras drop modes their FocusCompat check rejects,
                        // EXTERNAL cameras keep every mapped mode, and unknown names are skipped.
                        boolean allowed = true;
                        if (getFacing() == MTCamera.Facing.FRONT && !FocusCompat.isFrontFocusModeSupported(mode)) {
                            allowed = false;
                        }
                        if (getFacing() == MTCamera.Facing.BACK && !FocusCompat.isBackFocusModeSupported(mode)) {
                            allowed = false;
                        }
                        if (allowed) {
                            focusModes.add(mode);
                        }
                    }
                }
            }
        }
    }

    private void loadFlashModes(Camera.Parameters parameters) {
        if (flashModes.isEmpty()) {
            List<String> flashModesString = parameters.getSupportedFlashModes();
            if (flashModesString != null) {
                for (String name : flashModesString) {
                    MTCamera.FlashMode mode = FlashModes.modeFromName(name);
                    if (mode != null) {
                        boolean allowed = true;
                        // Front and back cameras use the same FlashCompat check, so facing matters
                        // only in that EXTERNAL cameras skip it.
                        if (getFacing() == MTCamera.Facing.FRONT
                                && !FlashCompat.isFlashModeSupported(mode)) {
                            allowed = false;
                        }
                        if (getFacing() == MTCamera.Facing.BACK
                                && !FlashCompat.isFlashModeSupported(mode)) {
                            allowed = false;
                        }
                        if (allowed) {
                            flashModes.add(mode);
                        }
                    }
                }
            }
        }
    }

    private void loadMaxMeteringAreas(Camera.Parameters parameters) {
        maxMeteringAreas = parameters.getMaxNumMeteringAreas();
    }

    private void loadExposureCompensation(Camera.Parameters parameters) {
        maxFocusAreas = parameters.getMaxExposureCompensation();
        minExposure = parameters.getMinExposureCompensation();
    }

    /**
     * When zoom is unsupported, maxZoom keeps its previous value.
     */
    private void loadZoom(Camera.Parameters parameters) {
        zoomSupported = parameters.isZoomSupported();
        if (zoomSupported) {
            maxZoom = parameters.getMaxZoom();
        }
    }

    @Nullable
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public Camera.Parameters getParameters() {
        // Null until setParameters has been called.
        return parameters;
    }

    void setParameters(Camera.Parameters parameters) {
        // Capabilities load only from the first Parameters; later calls refresh the stored
        // reference but leave every list and flag as first computed. The order below matters
        // because each update* step reads values set by a preceding load step. updateFocusSupport
        // must also run before loadZoom replaces maxZoom.
        if (this.parameters == null) {
            loadPreviewSizes(parameters);
            loadPictureSizes(parameters);
            loadFocusModes(parameters);
            loadMaxFocusAreas(parameters);
            loadMaxMeteringAreas(parameters);
            updateFocusSupport();
            updateMeteringSupport();
            loadFlashModes(parameters);
            updateFlashSupport();
            loadExposureCompensation(parameters);
            updateExposureSupport();
            loadZoom(parameters);
            readFocusMode(parameters);
        }
        // Stored after loading, so a null here before the call is what triggers the one-time load
        // above.
        this.parameters = parameters;
    }
}
