/*
 * Base for effects that edit a private copy of the session image and keep their own history. The
 * constructor copies the session's real and show bitmaps, and initHistory must then seed the stack
 * with that starting state. process applies an automatic effect with argument type A. While
 * cacheValid is set, it first swaps the real bitmap back to the stack's previous image and then
 * replaces the top entry, so repeated calls rework a single state. processAsUpdate applies a
 * manual effect with type M on top of the current bitmap and always pushes a new entry.
 */
package com.renvozo.beautyplusme.beautify.nativecontroller;

import com.renvozo.core.types.NativeBitmap;
import com.renvozo.library.util.Debug.Debug;

public abstract class StackedProcessor<A, M> extends NativeControllerBase {
    public StackedProcessor(String cacheName, int stackType){
        session = EditSession.getInstance();
        NativeBitmap tmpReal = session.getRealBitmap();
        NativeBitmap tmpShow = session.getShowBitmap();
        // With no session image only a log line is written, and the cache name, bitmaps and
        // imageStack stay unset.
        if(tmpReal == null || tmpShow == null){
            Debug.log(StackedProcessor.class.getName(), ">>>real or show is null ? ");
        }else{
            this.realBitmap = tmpReal.copy();
            this.showBitmap = tmpShow.copy();
            // Copied from the show bitmap, so the original has the scaled size.
            this.originalBitmap = this.showBitmap.copy();
            this.cacheName = cacheName;
            this.stackType = stackType;
            imageStack = new ImageStack();
            cacheValid = false;
        }
    }

    public boolean process(A ...params){
        boolean result = restorePrevResult(params);
        if(result) {
            result = doProcess(params);
        }
        return result ? commitResult(params) : result;
    }

    /**
     * 已准备好的数据，进行处理，不需要reset即可
     */
    public boolean processAsUpdate(M ...params){
        boolean result = checkPrepared(params);
        if(result) {
            result = doProcessUpdate(params);
        }
        return result ? commitUpdate(params) : result;
    }

    protected boolean restorePrevResult(A ...params){
        if(cacheValid){
            if(realBitmap != null){
                realBitmap.recycle();
            }
            // Restores the base from before the last automatic result. For example, a call with
            // 0.8 after one with 0.5 applies 0.8 to that base, not on top of the 0.5 result.
            realBitmap = imageStack.getPrevRealCacheImage();
        }
        return true;
    }

    protected abstract boolean doProcess(A ...params);

    protected boolean commitResult(A ...params){
        showBitmap = realBitmap.scale(session.getScaledWidth(), session.getScaledHeight());
        if (cacheValid) {
            imageStack.replaceCacheImage(realBitmap, showBitmap);
        } else {
            imageStack.pushCacheImage(realBitmap, showBitmap, new ImageStackModel(ImageStackModel.MODE_AUTO));
        }
        this.cacheValid = true;
        this.modified = true;
        return true;
    }

    protected boolean checkPrepared(M ...params){
        return true;
    }

    protected abstract boolean doProcessUpdate(M ...params);

    protected boolean commitUpdate(M ...params){
        showBitmap = realBitmap.scale(session.getScaledWidth(), session.getScaledHeight());
        // Clearing cacheValid makes the next automatic call push a fresh entry instead of
        // overwriting this manual one.
        this.cacheValid = false;
        imageStack.pushCacheImage(realBitmap, showBitmap, new ImageStackModel(ImageStackModel.MODE_MANUAL));
        this.modified = true;
        return true;
    }

    public void initHistory(){
        if(imageStack != null) {
            // cacheName names the history and stackType is passed through; the starting bitmaps
            // become the first entry, the one undo returns to.
            imageStack.initStackData(cacheName, stackType);
            imageStack.pushCacheImage(realBitmap, showBitmap);
        }
    }

    public int getProcessType() {
        return imageStack.getProcessType();
    }
}
