/*
 * Holds the image being edited for the whole process: a full-resolution real bitmap, a show bitmap
 * scaled by scaleRatio, a copy of the first show image, the undo/redo ImageStack and the
 * face-detection results. loadImage or initSession must run first, because updateBitmap does
 * nothing while no stack exists. Each updateBitmap rebuilds the show bitmap, may re-detect faces,
 * pushes both bitmaps onto the stack and writes the faces to a cache file keyed by stack position.
 * Undo and redo read that file back. Controllers reach the singleton through getInstance and
 * commit their work through updateBitmap.
 */
package com.renvozo.beautyplusme.beautify.nativecontroller;

import android.content.Context;
import android.text.TextUtils;

import com.renvozo.beautyplusme.app.BeautyPlusMeApplication;
import com.renvozo.beautyplusme.common.utils.BitmapSaver;
import com.renvozo.beautyplusme.common.utils.StoragePaths;
import com.renvozo.beautyplusme.settings.PictureQualitySettings;
import com.renvozo.core.face.InterPoint;
import com.renvozo.core.facedetect.FaceDetector;
import com.renvozo.core.imageloader.MteImageLoader;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.core.util.CacheUtil;
import com.renvozo.library.util.io.FileUtil;

import java.io.File;

public class EditSession {
    private static final String TAG = EditSession.class.getName();
    /**
     * Built lazily by getInstance with the application context; destroy clears it so the next call
     * starts a new session.
     */
    private static EditSession instance = null;

    protected NativeBitmap realBitmap = null;
    protected NativeBitmap showBitmap = null;
    protected NativeBitmap originalShowBitmap = null;

    protected ImageStack imageStack = null;
    protected boolean modified = false;
    protected String stackName;
    private FaceData faceData;
    private InterPoint interPoint;
    /**
     * Factor from real size to show size, set by loadImage.
     */
    private float scaleRatio;
    private Context context;

    private EditSession(Context context){
        this.context = context;
    }

    /**
     * Replaces the faces with those cached for the stack's current position, so after undo or redo
     * the faces match the restored image. interPoint is dropped here and rebuilt lazily by
     * getInterPoint.
     */
    private void reloadFaceData() {
        if (faceData != null) {
            faceData.clear();
        }
        faceData = CacheUtil.cache2FaceData(getFaceCachePath());
        interPoint = null;
    }

    /**
     * The cache path is built from the stack position, so without a stack nothing is written.
     */
    private void saveFaceData() {
        if (imageStack != null) {
            CacheUtil.faceData2Cache(faceData, getFaceCachePath());
        }
    }

    /**
     * Creates the face folder if needed and names the file after the stack position; for example,
     * position 3 gives 3_face.data.
     */
    private String getFaceCachePath() {
        String folder = StoragePaths.beautyCacheDir() + ".face/";
        if (!FileUtil.exists(folder)) {
            FileUtil.createDir(folder);
        }
        return folder + imageStack.getCurrentStatePosition() + "_face.data";
    }

    public static EditSession getInstance(){
        if(instance == null){
            instance = new EditSession(BeautyPlusMeApplication.getApplication());
        }
        return instance;
    }

    /**
     * Replaces any existing stack, and only loadImage calls it, so each newly loaded image starts
     * a fresh history.
     */
    private void initStack(){
        imageStack = new ImageStack();
        stackName = ".BeautyMain";
        imageStack.initStackData(stackName, 10);
    }

    public void setImageStack(ImageStack imageStack){
        this.imageStack = imageStack;
    }

    /**
     * 设置新的bitmap信息，bitmap入栈
     * @param imageStackModel 附加的操作信息
     */
    public void setBitmap(NativeBitmap realBitmap, ImageStackModel imageStackModel){
        // Pushes without face detection, so the faces detected for the previous image are filed
        // under the new position.
        updateBitmap(realBitmap, false);
    }

    public void updateBitmap(NativeBitmap realBitmap, boolean detectFace){
        // With no stack there is nowhere to push, so the call is ignored and nothing is recycled.
        if(imageStack == null){
            return;
        }
        modified = true;
        // The caller may pass the session's own bitmap (CropController cuts in place), so it is
        // recycled only when a different object replaces it.
        if(this.realBitmap != null && this.realBitmap != realBitmap){
            this.realBitmap.recycle();
        }
        this.realBitmap = realBitmap;
        if(showBitmap != null){
            showBitmap.recycle();
        }
        showBitmap = this.realBitmap.scale(getScaledWidth(), getScaledHeight());
        // saveFaceData runs after the push, so these faces are filed under the new stack position.
        if (detectFace){
            detectFaces();
        }
        imageStack.pushCacheImage(this.realBitmap, showBitmap);
        saveFaceData();
    }

    /**
     * 初始化imageStack参数
     */
    public void initSession(String path, ImageStack imageStack){
        // A null stack means a new image: the whole cache folder is wiped and the image is loaded
        // from path.
        if(imageStack == null){  // 新图
            clearCache();
            loadImage(path);
        }else{  // 不是新图
            stackName = ".BeautyMain";
            if(this.imageStack == null){
                this.imageStack = imageStack;
            }
            if(realBitmap == null){
                realBitmap = this.imageStack.getCurrentRealCacheImage();
            }
            if(showBitmap == null){
                showBitmap = this.imageStack.getCurrentShowCacheImage();
            }
            if(originalShowBitmap == null){
                originalShowBitmap = this.imageStack.getOrignalShowCacheImage();
            }
        }
    }

    public boolean loadImage(String path){
        // An empty path fails before anything changes. A failed load after initStack leaves a new,
        // empty stack in place.
        if(TextUtils.isEmpty(path)){
            return false;
        }
        initStack();
        realBitmap = MteImageLoader.loadImageFromFileToNativeBitmap(path, PictureQualitySettings.getSavedResolution(context));
        if (realBitmap == null) {
            return false;
        }
        // Example: with a saved resolution of 3000 and a maximum of 1500, an image 3000 pixels
        // wide gets a ratio of 0.5 and a show width of 1500. The ratio divides by the saved
        // resolution, not by the image's own size. An image whose longer side is at most 1500
        // keeps a ratio of 1.0.
        final int realSize = Math.max(realBitmap.getWidth(), realBitmap.getHeight());
        final int maxSize = PictureQualitySettings.getMaxResolution();
        if (realSize <= maxSize) {
            scaleRatio = 1.0f;
        } else {
            scaleRatio = (float)maxSize / (float)PictureQualitySettings.getSavedResolution(context);
        }
        showBitmap = realBitmap.scale(getScaledWidth(), getScaledHeight());
        if (originalShowBitmap != null) {
            originalShowBitmap.recycle();
        }
        originalShowBitmap = showBitmap.copy();
        // Faces are found on the full-resolution image before the first push, so the initial state
        // gets its own face cache file.
        detectFaces();
        boolean result = imageStack.pushCacheImage(realBitmap, showBitmap);

        saveFaceData();
        return result;
    }

    public void detectFaces(){
        faceData = FaceDetector.instance().faceDetect_NativeBitmap(realBitmap);

        // The InterPoint is built only when at least one face is found; otherwise it is cleared,
        // and getInterPoint can then return null.
        if (faceData != null && faceData.getFaceCount() > 0) {
            interPoint = new InterPoint();
            interPoint.run(realBitmap, faceData);
        } else {
            interPoint = null;
        }
    }

    public boolean saveImage(String path){
        return BitmapSaver.saveNativeBitmap(realBitmap, path);
    }

    public boolean canUndo(){
        return imageStack != null && imageStack.canUndo();
    }

    public boolean canRedo(){
        return imageStack != null && imageStack.canRedo();
    }

    public boolean undo(){
        if(imageStack != null && canUndo()){
            modified = true;
            // Faces are restored from the cache file of the new position rather than detected
            // again.
            boolean result = imageStack.undo(realBitmap, showBitmap);
            reloadFaceData();
            return result;
        }
        return false;
    }

    public boolean redo(){
        if(imageStack != null && canRedo()){
            modified = true;
            boolean result = imageStack.redo(realBitmap, showBitmap);
            reloadFaceData();
            return result;
        }
        return false;
    }

    public boolean isModified(){
        return modified;
    }

    /**
     * Recycles both held bitmaps and adopts the stack's current images;
     * TallerProcessor.refreshBitmaps calls this before taking its copies.
     */
    public void syncFromStack(){
        if (imageStack != null){
            if (realBitmap != null){
                realBitmap.recycle();
            }
            if (showBitmap != null){
                showBitmap.recycle();
            }
            realBitmap = imageStack.getCurrentRealCacheImage();
            showBitmap = imageStack.getCurrentShowCacheImage();
        }
    }

    public void reset(){
        clearCache();
    }

    public void clearCache(){
        // The stack object itself is kept; only the files and bitmaps are released.
        modified = false;
        FileUtil.deleteFile(new File(StoragePaths.beautyCacheDir()), true);
        if(showBitmap != null){
            showBitmap.recycle();
        }
        if(realBitmap != null) {
            realBitmap.recycle();
        }
        if(originalShowBitmap != null) {
            originalShowBitmap.recycle();
            originalShowBitmap = null;
        }
    }

    public void destroy(){
        clearCache();
        // With the instance cleared, the next getInstance builds a fresh session.
        instance = null;
    }

    public InterPoint getInterPoint(){
        // Rebuilt here after reloadFaceData has cleared it, and it stays null when there are no
        // faces.
        if(interPoint == null){
            if(faceData != null && faceData.getFaceCount() > 0){
                interPoint = new InterPoint();
                interPoint.run(realBitmap, faceData);
            }
        }
        return interPoint;
    }

    public FaceData getFaceData(){
        return faceData;
    }

    public boolean hasFaces(){
        return faceData != null && faceData.getFaceCount() > 0;
    }

    public int getScaledWidth() {
        // The cast truncates: a width of 1001 at ratio 0.5 gives 500.
        return (int)(realBitmap.getWidth() * scaleRatio);
    }

    public int getScaledHeight() {
        return (int)(realBitmap.getHeight() * scaleRatio);
    }

    public NativeBitmap getRealBitmap() {
        // Falls back to the stack's current image when no bitmap is held.
        return realBitmap == null && imageStack != null ? imageStack.getCurrentRealCacheImage() : realBitmap;
    }

    public NativeBitmap getShowBitmap() {
        return showBitmap == null && imageStack != null ? imageStack.getCurrentShowCacheImage() : showBitmap;
    }

    public NativeBitmap getOriginalShowBitmap() {
        return originalShowBitmap == null && imageStack != null ? imageStack.getOrignalShowCacheImage() : originalShowBitmap;
    }

    public ImageStack getImageStack() {
        return imageStack;
    }

    public boolean isAtInitialState(){
        // Position 1 counts as the unedited state, both here and in NativeControllerBase.undo.
        return imageStack != null && imageStack.getCurrentStatePosition() == 1;
    }

    public int getOperationType() {
       // This and the following getters call the stack directly, so a stack must exist.
       return imageStack.getOperationType();
    }

    public int getBeautifyUseCount() {
        return imageStack.getBeautifyUseCount();
    }

    public int getFilterSelectNum() {
        return imageStack.getFilterSelectNum();
    }

    public void markPrevSavePosition() {
        imageStack.updatePrevSavePosition();
    }
}
