/*
 * Shared state and lifecycle for controllers that edit their own copies of the session image. Each
 * holds a real bitmap, a scaled show bitmap, an original copy and, optionally, a private
 * ImageStack for local undo and redo. commitEdit hands the edited real bitmap back to EditSession
 * if anything changed, and release then frees the local bitmaps and deletes the controller's cache
 * folder. The modified flag follows the local stack position, and cacheValid tells subclasses
 * whether the top stack entry may be replaced instead of pushed.
 */
package com.renvozo.beautyplusme.beautify.nativecontroller;

import android.text.TextUtils;

import com.renvozo.beautyplusme.common.utils.StoragePaths;
import com.renvozo.core.face.InterPoint;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.library.util.io.FileUtil;

import java.io.File;

public abstract class NativeControllerBase {
    protected EditSession session;
    protected String cacheName;
    protected int stackType;
    protected NativeBitmap realBitmap;
    protected NativeBitmap showBitmap;
    protected NativeBitmap originalBitmap;
    protected ImageStack imageStack;
    protected boolean modified = false;
    protected boolean cacheValid = false;

    public void resetCacheFlag(){
        this.cacheValid = false;
    }

    public void commitEdit(boolean saveImage){
        // When modified, the real bitmap now belongs to the session, so release is told to keep it
        // alive; when unmodified, it is recycled with the rest. saveImage becomes updateBitmap's
        // detect-faces flag.
        if(modified){
            session.updateBitmap(realBitmap, saveImage);
        }
        release(!modified);
    }

    public void release(boolean includeBitmap){
        modified = false;
        if(originalBitmap != null){
            originalBitmap.recycle();
        }
        if(includeBitmap){
            if(realBitmap != null){
                realBitmap.recycle();
            }
        }
        if(showBitmap != null){
            showBitmap.recycle();
        }
        // Deletes beautyCacheDir() plus cacheName, for example the .Acne folder; skipped for
        // controllers that set no cache name.
        if(!TextUtils.isEmpty(cacheName)){
            FileUtil.deleteFile(new File(StoragePaths.beautyCacheDir() + cacheName), true);
        }
    }

    public boolean hasFaces(){
        return session.hasFaces();
    }

    public boolean canUndo(){
        return imageStack.canUndo();
    }

    public boolean canRedo(){
        return imageStack.canRedo();
    }

    public boolean undo(){
        if(canUndo()){
            // Any undo invalidates the cached result, so the next automatic process pushes a new
            // entry rather than replacing one.
            cacheValid = false;
            boolean result = imageStack.undo(realBitmap, showBitmap);
            // Back at position 1, the local history is at its starting state, so commitEdit has
            // nothing to hand over.
            if(imageStack.getCurrentStatePosition() == 1){
                modified = false;
            }
            return result;
        }
        return false;
    }

    public boolean redo(){
        if(canRedo()){
            cacheValid = false;
            boolean result = imageStack.redo(realBitmap, showBitmap);
            // Any position past 1 again holds an edit that commitEdit must pass to the session.
            if(imageStack.getCurrentStatePosition() != 1){
                modified = true;
            }
            return result;
        }
        return false;
    }

    /**
     * Steps back to the unedited state.
     */
    public void revertAll(){
        // Loops until canUndo is false or the stack reports a failed undo.
        while(undo()){
        }
    }

    public void releaseAll(){
        release(true);
    }

    public boolean isModified() {
        return modified;
    }

    public NativeBitmap getRealBitmap() {
        return realBitmap;
    }

    public NativeBitmap getShowBitmap() {
        return showBitmap;
    }

    public NativeBitmap getOriginalBitmap() {
        return originalBitmap;
    }

    public FaceData getFaceData(){
        return session == null ? null : session.getFaceData();
    }

    public InterPoint getInterPoint(){
        return session.getInterPoint();
    }

    public int getScaledWidth() {
        return session.getScaledWidth();
    }

    public int getScaledHeight() {
        return session.getScaledHeight();
    }

    public boolean hasCachedResult(){
        return cacheValid;
    }
}
