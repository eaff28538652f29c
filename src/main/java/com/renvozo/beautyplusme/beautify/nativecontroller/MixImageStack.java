/*
 * Merges two histories into one ordered timeline. Native bitmap steps are saved through an inner
 * ImageStack under the .OpenGL directory with a limit of five, and scrawl steps are pushed to a
 * ScrawlHistory. Each combined step is a CacheStackState that records which stack it belongs to
 * and its index there, and mStatePosition counts combined steps from 1. The constructor records
 * the starting bitmap as step 1, and setOpenGLStack must be called before any OpenGL method
 * because mOpenGLStack is set nowhere else. Undo removes the current combined entry, so there is
 * no redo.
 */
package com.renvozo.beautyplusme.beautify.nativecontroller;

import com.renvozo.beautyplusme.beautify.opengl.ScrawlHistory;
import com.renvozo.beautyplusme.beautify.tune.AbsBaseScrawlGroup;
import com.renvozo.core.types.NativeBitmap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 混合数据集合类
 *
 */
public class MixImageStack implements Serializable{

    public static final int MAX_STEPS = 5;

    private List<CacheStackState> mStepQueue = new ArrayList<CacheStackState>();
    private int mStatePosition = 0;
    private int mBeginPosition = 0;

    /**
     * C++层栈对象
     **/
    private ImageStack mImageStack;
    /**
     * java层栈对象
     **/
    private ScrawlHistory mOpenGLStack;

    public MixImageStack(NativeBitmap nativeBitmap) {
        mImageStack = new ImageStack();
        mImageStack.initStackData(".OpenGL", MAX_STEPS);
        addNativeStep(nativeBitmap);
    }

    /**
     * Floor trace with MAX_STEPS of 5: step 1 sets mBeginPosition to 1, so the original cannot be
     * undone, and step 7 raises it to 2.
     */
    public void addNativeStep(NativeBitmap nativeBitmap) {
        mStatePosition++;
        int oldPosition = Math.max(mStatePosition - MAX_STEPS, 1);
        if (oldPosition > mBeginPosition) {
            mBeginPosition = oldPosition;
        }
        mImageStack.pushCacheImage(nativeBitmap, null);
        mStepQueue.add(new CacheStackState(false, mImageStack.getCurrentStatePosition()));
    }

    public void addOpenGLStep(AbsBaseScrawlGroup.ScrawlMode drawLineMode) {
        mStatePosition++;
        int oldPosition = Math.max(mStatePosition - MAX_STEPS, 1);
        if (oldPosition > mBeginPosition) {
            mBeginPosition = oldPosition;
        }
        mOpenGLStack.push(drawLineMode);
        mStepQueue.add(new CacheStackState(true, mOpenGLStack.getCurrentIndex()));
    }

    public boolean canUndo() {
        return mStatePosition > mBeginPosition;
    }

    public NativeBitmap getLastNativeBitmap() {
        return mImageStack.getCurrentRealCacheImage();
    }

    /**
     * Starts at step 2 to skip the original. OpenGL steps set 0x2 and native steps set 0x1, and
     * the result is 0 while at the original.
     */
    public int getProcessType() {
        int type = 0;
        if (!isCurrentStepOri()) {
            if (mStatePosition <= mStepQueue.size()) {
                int position = 2;
                while (position <= mStatePosition) {
                    if (mStepQueue.get(position - 1).isOpenGL()) {
                        type = type | 0x00000002;
                    } else {
                        type = type | 0x00000001;
                    }
                    position++;
                }
            }
        }
        return type;
    }

    public boolean isCurrentStepOri() {
        return mStatePosition == 1;
    }

    /**
     * 检测橡皮擦使用
     *
     */
    public boolean isEraserUsed() {
        return mOpenGLStack.hasMode(AbsBaseScrawlGroup.ScrawlMode.ERASER);
    }

    public boolean isLastStepOpenGL() {
        boolean isOpenGL = false;
        if (!mStepQueue.isEmpty() && mStatePosition <= mStepQueue.size()) {
            isOpenGL = mStepQueue.get(mStatePosition - 1).isOpenGL();
        }
        return isOpenGL;
    }

    public boolean isNativeStackOri() {
        return mImageStack.getCurrentStatePosition() == 1;
    }

    public boolean isOpenGLStackOri() {
        return mOpenGLStack.isAtStart();
    }

    /**
     * Removes the current combined entry whatever its kind, so use it only when isLastStepOpenGL
     * is false. The inner undo changes only the position and loads no bitmap.
     */
    public boolean nativeUndo() {
        boolean result = false;
        if (mImageStack.canUndo() && mImageStack.undo()) {
            mStepQueue.remove(mStatePosition - 1);
            mStatePosition--;
            result = true;
        }
        return result;
    }

    /**
     * Also loads the previous native real image into realImage, passing null for the show side.
     */
    public boolean nativeUndo(NativeBitmap realImage) {
        boolean result = false;
        if (mImageStack.canUndo() && mImageStack.undo(realImage, null)) {
            mStepQueue.remove(mStatePosition - 1);
            mStatePosition--;
            result = true;
        }
        return result;
    }

    /**
     * Drops the current combined entry only when the ScrawlHistory undo succeeds.
     */
    public void openGLUndo() {
        if (mOpenGLStack.canUndo() && mOpenGLStack.undo()) {
            mStepQueue.remove(mStatePosition - 1);
            mStatePosition -= 1;
        }
    }

    public void setOpenGLStack(ScrawlHistory openGLStack) {
        mOpenGLStack = openGLStack;
    }

    /**
     * Refuses while the inner stack is at its floor, so the starting image is never overwritten.
     * Otherwise it rewrites the current native files without adding a combined step.
     */
    public boolean replaceNativeStep(NativeBitmap realImage) {
        if (!mImageStack.canUndo()) {
            return false;
        }
        return mImageStack.replaceCacheImage(realImage, null);
    }
}
