/*
 * Holds one camera's capabilities and its current settings, exposed through the
 * MTCamera.CameraInfo getters. Subclasses fill the protected capability fields and supported
 * lists, the setters record the settings chosen for the session, and closeCamera clears those
 * choices while leaving the capabilities in place. Getters return the stored references directly,
 * so the supported lists handed out are the same objects this instance holds. SizeComparator gives
 * subclasses an area ordering for sorting size lists.
 */
package com.renvozo.library.camera.basecamera;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renvozo.library.camera.MTCamera;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public abstract class AbsCameraInfo implements MTCamera.CameraInfo {

    protected String cameraId;
    protected int orientation;
    protected MTCamera.Facing facing;
    protected boolean focusSupported;
    protected boolean flashSupported;
    protected boolean meteringSupported;
    protected boolean zoomSupported;
    protected boolean exposureSupported;
    protected int minExposure;
    protected int maxMeteringAreas;
    protected int maxZoom;
    protected int maxFocusAreas;
    protected int maxFaces;
    protected List<MTCamera.PreviewSize> previewSizes;
    protected List<MTCamera.PictureSize> pictureSizes;
    protected List<MTCamera.FlashMode> flashModes;
    protected List<MTCamera.FocusMode> focusModes;
    protected MTCamera.FlashMode flashMode;
    protected MTCamera.FocusMode focusMode;
    protected MTCamera.PictureSize pictureSize;
    protected MTCamera.PreviewSize previewSize;
    protected MTCamera.AspectRatio aspectRatio;
    protected int zoom;
    protected int rotation;
    protected int exposureCompensation;

    /**
     * The four supported lists start empty, so their getters and toString yield an empty list
     * rather than null until a subclass adds entries.
     */
    public AbsCameraInfo() {
        previewSizes = new ArrayList<MTCamera.PreviewSize>();
        pictureSizes = new ArrayList<MTCamera.PictureSize>();
        focusModes = new ArrayList<MTCamera.FocusMode>();
        flashModes = new ArrayList<MTCamera.FlashMode>();
    }

    @Override
    public String getCameraId() {
        return cameraId;
    }

    @Override
    public int getOrientation() {
        return orientation;
    }

    @Override
    public MTCamera.Facing getFacing() {
        return facing;
    }

    @Override
    public boolean isFocusSupported() {
        return focusSupported;
    }

    @Override
    public boolean isFlashSupported() {
        return flashSupported;
    }

    @Override
    public boolean isMeteringSupported() {
        return meteringSupported;
    }

    @Override
    public boolean isExposureSupported() {
        return exposureSupported;
    }

    @Override
    public int getMaxFocusAreas() {
        return maxFocusAreas;
    }

    @Override
    public boolean isZoomSupported() {
        return zoomSupported;
    }

    @Override
    public int getMaxFaces() {
        return maxFaces;
    }

    @Override
    public int getMinExposure() {
        return minExposure;
    }

    @Override
    public int getMaxZoom() {
        return maxZoom;
    }

    @Override
    public int getMaxMeteringAreas() {
        return maxMeteringAreas;
    }

    /**
     * Returns the internal list, not a copy, so adding to or sorting the result changes what this
     * object reports.
     */
    @Override
    public List<MTCamera.PreviewSize> getSupportedPreviewSizes() {
        return previewSizes;
    }

    @Override
    public List<MTCamera.PictureSize> getSupportedPictureSizes() {
        return pictureSizes;
    }

    @Override
    public List<MTCamera.FlashMode> getSupportedFlashModes() {
        return flashModes;
    }

    @Override
    public List<MTCamera.FocusMode> getSupportedFocusModes() {
        return focusModes;
    }

    /**
     * Null until a flash mode is set, and null again after closeCamera clears it.
     */
    @Override
    @Nullable
    public MTCamera.FlashMode getCurrentFlashMode() {
        return flashMode;
    }

    @Override
    public MTCamera.FocusMode getCurrentFocusMode() {
        return focusMode;
    }

    @Override
    public MTCamera.PreviewSize getCurrentPreviewSize() {
        return previewSize;
    }

    /**
     * Dumps capabilities and current choices one per line; zoom, rotation, exposure values, aspect
     * ratio and the area limits are not included.
     */
    @Override
    public String toString() {
        return "\n" +
               "{" + "\n" +
               "   " + "Camera ID: " + cameraId + "\n" +
               "   " + "Orientation: " + orientation + "\n" +
               "   " + "Facing: " + facing + "\n" +
               "   " + "Is focus supported: " + focusSupported + "\n" +
               "   " + "Is flash supported: " + flashSupported + "\n" +
               "   " + "Supported flash modes: " + flashModes + "\n" +
               "   " + "Current flash mode: " + flashMode + "\n" +
               "   " + "Supported focus modes: " + focusModes + "\n" +
               "   " + "Current focus mode: " + focusMode + "\n" +
               "   " + "Supported picture sizes: " + pictureSizes + "\n" +
               "   " + "Current picture size: " + pictureSize + "\n" +
               "   " + "Supported preview sizes: " + previewSizes + "\n" +
               "   " + "Current preview size: " + previewSize + "\n" +
               "}";
    }

    @Override
    public MTCamera.PictureSize getCurrentPictureSize() {
        return pictureSize;
    }

    @Override
    public int getZoom() {
        return zoom;
    }

    @Override
    public int getRotation() {
        return rotation;
    }

    @Override
    public MTCamera.AspectRatio getAspectRatio() {
        return aspectRatio;
    }

    @Override
    public int getExposureCompensation() {
        return exposureCompensation;
    }

    /**
     * Always returns null in this class.
     */
    @Override
    public MTCamera.Size2 getSize() {
        return null;
    }

    // Orders sizes by their area.
    protected static class SizeComparator implements Serializable, Comparator<MTCamera.Size2> {
        @Override
        public int compare(MTCamera.Size2 lhs, MTCamera.Size2 rhs) {
            // Returns the difference of areas, so only its sign matters: 1920x1080 against
            // 1280x720 gives 2073600 - 921600 = 1152000, which is positive, so sorting with it
            // puts smaller areas first. Different shapes with equal area, such as 1600x900 and
            // 1200x1200 (both 1440000), compare as equal.
            return lhs.width * lhs.height - rhs.width * rhs.height;
        }
    }

    /**
     * Clears the per-session choices: sizes, aspect ratio, flash and focus mode become null and
     * zoom returns to 0. Capability fields, supported lists, rotation and exposure compensation
     * are kept.
     */
    public void closeCamera() {
        previewSize = null;
        pictureSize = null;
        aspectRatio = null;
        flashMode = null;
        focusMode = null;
        zoom = 0;
    }

    public void setFocusMode(@NonNull MTCamera.FocusMode focusMode) {
        this.focusMode = focusMode;
    }

    public void setFlashMode(@NonNull MTCamera.FlashMode flashMode) {
        this.flashMode = flashMode;
    }

    public void setAspectRatio(@NonNull MTCamera.AspectRatio aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setPictureSize(@NonNull MTCamera.PictureSize pictureSize) {
        this.pictureSize = pictureSize;
    }

    public void setPreviewSize(@NonNull MTCamera.PreviewSize previewSize) {
        this.previewSize = previewSize;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setExposureCompensation(int exposureCompensation) {
        this.exposureCompensation = exposureCompensation;
    }

}
