/*
 * Adds a mixed undo stack to the brush flow. Each step is either an OpenGL brush step recorded
 * with its scrawl mode or a native bitmap step produced by the automatic strength slider. The
 * slider runs as previewStrength, then any number of setStrength calls, then commit, cancel or
 * finishAdjust, and touch stays disabled in between. pendingBitmap is the slider's base image: a
 * fresh GL capture when the top step is OpenGL (openGLPending), otherwise the stack's last native
 * bitmap. Undo and the restore methods rebuild the brush layer from a native bitmap, then either
 * call the group's undo or show the original.
 */
package com.renvozo.beautyplusme.beautify.brush;

import android.content.Context;

import com.renvozo.beautyplusme.beautify.nativecontroller.MixImageStack;
import com.renvozo.beautyplusme.beautify.opengl.MTGLSurfaceView;
import com.renvozo.beautyplusme.beautify.opengl.TouchInfo;
import com.renvozo.beautyplusme.beautify.tune.AbsBaseScrawlGroup;
import com.renvozo.beautyplusme.beautify.tune.BaseTuneGroup;
import com.renvozo.beautyplusme.beautify.tune.StrengthTuneGroup;
import com.renvozo.beautyplusme.beautify.widget.UpShowView;
import com.renvozo.core.types.NativeBitmap;

public abstract class StackEffectController extends ScrawlController {
    protected MixImageStack imageStack;
    protected StrengthTuneGroup autoGroup;
    /**
     * This becomes true once setStrength receives a nonzero value, and it decides whether commit
     * records a native step.
     */
    private boolean adjusted = false;

    //最后一步是否为OpenGL效果
    private boolean openGLPending = false;
    private NativeBitmap pendingBitmap;

    public StackEffectController(Context context, AbsBaseScrawlGroup scrawlGroup,
                                 MTGLSurfaceView glView, UpShowView upShowView) {
        super(context, scrawlGroup, glView, upShowView);
        if (scrawlGroup instanceof StrengthTuneGroup) {
            autoGroup = (StrengthTuneGroup) scrawlGroup;
        } else {
            throw new ClassCastException("baseScrawlGroup must be a AbsAutoProgressMixGroup");
        }
        imageStack = new MixImageStack(sourceBitmap);
        // The group's texture history is handed to the stack as its OpenGL stack.
        imageStack.setOpenGLStack(scrawlGroup.getTextureHistory());
    }

    /**
     * Clears the slider session so the next previewStrength starts from a new base.
     */
    private void resetPending() {
        if (pendingBitmap != null) {
            pendingBitmap.recycle();
            pendingBitmap = null;
        }
        adjusted = false;
        openGLPending = false;
    }

    //在混合堆栈中添加一个OpenGL涂抹步骤
    private void addScrawlStep(AbsBaseScrawlGroup.ScrawlMode pendingMode) {
        imageStack.addOpenGLStep(pendingMode);
    }

    private void replayBitmap(NativeBitmap targetBitmap) {
        // targetBitmap becomes the renderer's base and pending GL state is cleared. It is then
        // processed in place, so after the call it holds the processed image.
        renderer.replaceBitmap(targetBitmap.getImage(), true);
        autoGroup.resetPending();

        processBitmap(targetBitmap);
        autoGroup.loadScrawlBitmap(targetBitmap.getImage(), true);
    }

    public void restoreLastOpenGLStep() {
        NativeBitmap lastBitmap = imageStack.getLastNativeBitmap();
        renderer.replaceBitmap(lastBitmap.getImage(), true);
        autoGroup.resetPending();

        processBitmap(lastBitmap);
        autoGroup.loadScrawlBitmap(lastBitmap.getImage(), true);

        // With an OpenGL step on top the group's undo is called; with a native step on top the
        // group shows the original.
        if (imageStack.isLastStepOpenGL()) {
            autoGroup.undo();
        } else {
            autoGroup.showOriginal();
        }
        glView.requestRender();
    }

    /**
     * Unlike restoreLastOpenGLStep, this leaves the renderer's base alone and only rebuilds the
     * brush layer, because a native-based slider session never replaced the base.
     */
    private void restoreLastNativeStep() {
        NativeBitmap lastBitmap = imageStack.getLastNativeBitmap();
        processBitmap(lastBitmap);
        autoGroup.loadScrawlBitmap(lastBitmap.getImage(), true);

        if (imageStack.isLastStepOpenGL()) {
            autoGroup.undo();
        } else {
            autoGroup.showOriginal();
        }
        glView.requestRender();
    }

    protected abstract void applyNativeEffect(NativeBitmap nativeBitmap, float progress);

    public void previewStrength(float progress) {
        disableTouch();

        // After a brush stroke the top step is OpenGL, so the strokes are baked into a captured
        // bitmap first. After a previous committed slider step the top is native, and that bitmap
        // is reused. The capture path calls renderBitmapSync, so it must run off the UI thread.
        if (imageStack.isLastStepOpenGL()) {
            //最后一步是OpenGL效果，先同步渲染当前画面作为基础图
            pendingBitmap = NativeBitmap.createBitmap();
            renderBitmapSync(pendingBitmap);
            renderer.replaceBitmap(pendingBitmap.getImage(), true);
            autoGroup.resetPending();
            openGLPending = true;
        } else {
            //最后一步是Native效果，直接以最后的Native图为基础
            pendingBitmap = imageStack.getLastNativeBitmap();
        }

        NativeBitmap previewBitmap = pendingBitmap.copy();
        // The preview is always built at full strength 1.0f; the slider value reaches the GL group
        // only through setBlurStrength.
        applyNativeEffect(previewBitmap, 1.0f);
        autoGroup.loadScrawlBitmap(previewBitmap.getImage(), true);
        previewBitmap.recycle();
        setStrength(progress);
    }

    public void setStrength(float progress) {
        autoGroup.setBlurStrength(progress);
        glView.requestRender();
        // For example, 0.0f leaves adjusted false, so commit restores instead of adding a step,
        // while 0.3f marks the session adjusted.
        adjusted = (progress != 0);
    }

    public void commit() {
        enableTouch();
        if (adjusted) {
            //需要同步渲染，否则直接使用当前Renderer可能没画完
            renderBitmapSync(pendingBitmap);
            imageStack.addNativeStep(pendingBitmap);
            replayBitmap(pendingBitmap);
            glView.requestRender();
        } else {
            //什么都没点？没关系
            if (openGLPending) {
                restoreLastOpenGLStep();
            } else {
                restoreLastNativeStep();
            }
        }
        resetPending();
    }

    public void cancel() {
        // Cancel still records a nonzero adjustment as a native step, but it neither replays it
        // nor re-enables touch.
        if (adjusted) {
            //需要同步渲染，否则直接使用当前Renderer可能没画完
            renderBitmapSync(pendingBitmap);
            imageStack.addNativeStep(pendingBitmap);
        }
        resetPending();
    }

    public boolean isLastStepOpenGL() {
        return imageStack.isLastStepOpenGL();
    }

    @Override
    protected void beginScrawl(TouchInfo  touchInfo) {
        autoGroup.setShowMode(BaseTuneGroup.ShowMode.SHOW_SCRAWL);
        // restoreTexture receives true only when the top step is native.
        if (imageStack.isLastStepOpenGL()) {
            autoGroup.restoreTexture(false);
        } else {
            autoGroup.restoreTexture(true);
        }
        // Each beginScrawl pushes a new OpenGL step, so one drag becomes one undo step. drawStroke
        // then goes straight to beginStroke because the mode is already SHOW_SCRAWL.
        addScrawlStep(scrawlMode);
        drawStroke(touchInfo);
    }

    @Override
    protected boolean canDraw() {
        // Drawing requires applyScrawl first. The eraser is refused when the top step is native,
        // for example right after a slider commit, and allowed after a brush step.
        return scrawled && (imageStack.isLastStepOpenGL() ||
                scrawlMode != AbsBaseScrawlGroup.ScrawlMode.ERASER);
    }

    @Override
    public void showOriginal() {
        // The renderer's base is switched to the source only when it holds something else, either
        // a native step or the pending capture.
        if (!imageStack.isNativeStackOri() || openGLPending) {
            renderer.replaceBitmap(sourceBitmap.getImage(), true);
        }
        super.showOriginal();
    }

    @Override
    public void showRedraw() {
        // The base is restored to the last native bitmap when the stack has native steps,
        // otherwise to the pending capture during a GL-based slider session.
        if (!imageStack.isNativeStackOri()) {
            renderer.replaceBitmap(imageStack.getLastNativeBitmap().getImage(), true);
        } else if (openGLPending) {
            renderer.replaceBitmap(pendingBitmap.getImage(), true);
        }
        super.showRedraw();
    }

    @Override
    public boolean isApplied() {
        return !imageStack.isCurrentStepOri();
    }

    public void finishAdjust() {
        enableTouch();
        if (openGLPending) {
            restoreLastOpenGLStep();
        } else {
            restoreLastNativeStep();
        }
        resetPending();
    }

    /**
     * The renderer is reset only when native steps exist, and no redraw is requested here.
     */
    public void revertToOriginal() {
        if (!imageStack.isNativeStackOri()) {
            renderer.replaceBitmap(sourceBitmap.getImage(), true);
            autoGroup.resetPending();
        }
    }

    @Override
    public boolean canUndo() {
        return imageStack.canUndo();
    }

    @Override
    public void undo() {
        // An OpenGL undo pops only the OpenGL stack. The group then undoes as well if another
        // OpenGL step is on top, otherwise it shows the original.
        if (imageStack.isLastStepOpenGL()) {
            //OpenGL步骤只需回退OpenGL堆栈
            imageStack.openGLUndo();

            if (imageStack.isLastStepOpenGL()) {
                autoGroup.undo();
            } else {
                autoGroup.showOriginal();
            }
        } else {
            //Native步骤需要回退Bitmap，无法回退时使用原图
            NativeBitmap targetBitmap = NativeBitmap.createBitmap();
            // A native undo writes the previous native bitmap into targetBitmap. When it returns
            // false, a copy of the source is used instead. replayBitmap rebuilds the renderer and
            // the brush layer from it, and the bitmap is then recycled.
            if (!imageStack.nativeUndo(targetBitmap)) {
                targetBitmap.recycle();
                targetBitmap = sourceBitmap.copy();
            }

            replayBitmap(targetBitmap);
            if (imageStack.isLastStepOpenGL()) {
                autoGroup.undo();
            }
            targetBitmap.recycle();
        }

        glView.requestRender();

    }

    public boolean isAdjusted() {
        return adjusted;
    }

    public int getProcessType() {
        return imageStack.getProcessType();
    }

    public boolean isEraserUsed() {
        return imageStack.isEraserUsed();
    }
}
