/*
 * Applies a dark-circle correction through DarkCirclesProcessor in two modes. In auto mode a
 * SeekBar sets the strength; in hand mode the mask the user paints on DrawMaskImageView drives it.
 * Both modes, as well as undo, cancel and apply, hand their work to the shared processor inside a
 * WaitingDialogTask. The task is stored in processingDialog and cleared at the end of its
 * background work, so isBusy drops new requests while one runs. Results reach the screen through
 * refreshImage, which posts to the UI thread and picks the original or the processed bitmap.
 * notifyPageUpdate picks the starting mode: auto mode when the processor finds faces, otherwise a
 * toast and hand mode.
 */
package com.renvozo.beautyplusme.beautify.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.commsource.utils.ToastUtils;
import com.renvozo.beautyplusme.app.BeautyPlusMeApplication;
import com.renvozo.beautyplusme.beautify.data.BeautyConstants;
import com.renvozo.beautyplusme.beautify.nativecontroller.DarkCirclesProcessor;
import com.renvozo.beautyplusme.beautify.nativecontroller.ImageStackModel;
import com.renvozo.beautyplusme.beautify.nativecontroller.StackedProcessor;
import com.renvozo.beautyplusme.beautify.widget.ChooseThumbView;
import com.renvozo.beautyplusme.beautify.widget.WaitingDialogTask;
import com.renvozo.beautyplusme.beautify.widget.gesturewidget.DrawMaskImageView;
import com.renvozo.beautyplusme.settings.AppSettings;
import com.renvozo.library.util.locale.DisplayUtils;
import com.renvozo.plusme.R;

public final class DarkCirclesFragment extends HandModeFragment implements
        SeekBar.OnSeekBarChangeListener, DrawMaskImageView.CustomPaintAppearanceDrawer,
        DrawMaskImageView.OnDrawMaskListener {
    /**
     * Non-null while a task runs. isBusy treats that as busy, and each task's background body sets
     * it back to null.
     */
    private WaitingDialogTask processingDialog = null;
    private ChooseThumbView thumbView;
    private SeekBar seekBar;
    private DrawMaskImageView maskImageView;
    private DarkCirclesProcessor autoController;
    private View tipView;
    private boolean autoRunning = false;

    private String title = "";
    private boolean autoModeUnavailable = false; //  不支持自动去黑眼圈时，是否自动进入手动模式，自动进入手动模式后失效

    /**
     * Set on the first three openings; it is used up by the next refreshImage, or by the delayed
     * helpAction when no faces are found.
     */
    private boolean showHelpTip = false;

    private Handler handler = new Handler();

    /*
     * Check whether status is invalid or a DIALOG is showing
     */
    private boolean isBusy() {
        return (activity == null || activity.isFinishing() || processingDialog != null);
    }


    @Override
    protected StackedProcessor getNativeController() {
        // autoController stays null until this runs, and the other methods check for null before
        // they use it.
        if (autoController == null)
            autoController = new DarkCirclesProcessor();
        return autoController;
    }

    @Override
    public boolean drawCustomPaint(@NonNull Canvas canvas, @NonNull Paint maskPaint,
                                   int strokeColor, float outerRadius, float strokeWidth, float centerX, float centerY) {
        // The brush preview is drawn as a stroked ring of outerRadius in strokeColor, not as a
        // filled disc.
        maskPaint.setColor(strokeColor);
        maskPaint.setStyle(Paint.Style.STROKE);
        maskPaint.setStrokeWidth(strokeWidth);
        canvas.drawCircle(centerX, centerY, outerRadius, maskPaint);
        return true;
    }

    /**
     * 画笔修改
     * Draw new bitmap to update when mask is changed
     *
     * @param bitmap source bitmap of mask
     */
    @Override
    public void onMaskChanged(@Nullable final Bitmap bitmap) {
        // Mask edits are dropped while another task runs or while the activity is gone or
        // finishing.
        if (autoController == null || isBusy())
            return;
        processingDialog = new WaitingDialogTask(activity, false) {
            @Override
            public void doInBackground() {
                autoController.processAsUpdate(new Bitmap[]{bitmap});
                // The dialog reference is cleared before the refresh, so the next request is
                // accepted as soon as the new image is posted.
                processingDialog = null;
                refreshImage(false);
                updateUndoState();
            }
        };
        processingDialog.startTask();
    }


    /**
     * 对比原图或黑眼圈图，图像统一在这里设置
     *
     * @param showOriginal true to show the original image for comparison
     */
    private void refreshImage(final boolean showOriginal) {
        if (null != activity) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (autoController != null) {
                        // When either bitmap is missing, the view keeps its current image, but the
                        // contrast state is still updated.
                        if (autoController.getOriginalBitmap() != null && autoController.getShowBitmap() != null)
                            maskImageView.setImageBitmap(showOriginal
                                    ? autoController.getOriginalBitmap().getImage()
                                    : autoController.getShowBitmap().getImage());

                        // Comparison with the original is offered only once the processor reports
                        // a modification.
                        setContrastEnabled(autoController.isModified());
                    }
                    // The help tip appears once, after the first refresh that follows
                    // onViewCreated.
                    if (showHelpTip) {
                        showHelpTip = false;
                        onHelpClicked();
                    }
                }
            });
        }
    }

    // 自动去黑眼圈程度, 0 为不处理
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // Dragging only updates the shown value; the processing waits for onStopTrackingTouch.
            showAdjustValue(title, progress, false);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        showAdjustValue(title, progress, false);
        logAdjustSlideOnce();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        hideSeekbarTipsAnimated();
        // The processor runs once per drag, at the final position.
        applyAutoLevel(seekBar.getProgress());
    }

    private void applyAutoLevel(final int seekBarLevel) {
        if (autoController == null || isBusy()) return;

        processingDialog = new WaitingDialogTask(activity, false) {
            @Override
            public void doInBackground() {
                // Level 0 with a cached result undoes it and clears the cache. Level 0 with no
                // cached result does nothing.
                if (0 == seekBarLevel && autoController.hasCachedResult()) {
                    autoController.undo();  // 撤销
                    autoController.resetCacheFlag(); //如果progress为0 则不处理
                } else {
                    if (0 != seekBarLevel) {
                        Float[] params = new Float[1];
                        // The processor takes a fraction: a SeekBar level of 60 becomes 0.6.
                        params[0] = ((float) seekBarLevel / 100.0f);
                        autoController.process(params);
                    }
                }
                processingDialog = null;
                refreshImage(false); //显示 预览图
            }
        };
        processingDialog.startTask();
    }

    @Override
    protected void enterAutoMode() {
        if (isAutoModeActive())
            return;

        // A pending manual-mode mask in tipText is applied first, but not while autoModeUnavailable is
        // set.
        if (pendingManualMode && tipText != null && !autoModeUnavailable) {
            pendingManualMode = false;
            fadeOutView(tipText);
        }

        logAutoUseOnce();
        // Auto mode needs faces from the processor. Without them only a toast is shown, and the
        // current mode stays.
        if (autoController != null && autoController.hasFaces()) {
            setAutoMode(true);
        } else {
            ToastUtils.show(BeautyPlusMeApplication.getApplication(), R.string.beauty_main_not_auto_model);
        }
    }

    @Override
    protected void enterManualMode() {
        // Switches to hand mode when auto mode is active, or when autoModeUnavailable is set.
        if (isAutoModeActive() || autoModeUnavailable) {
            // autoModeUnavailable lets this switch run even when auto mode was never active, which
            // is the case in notifyPageUpdate's no-face branch.
            if (autoController != null) setAutoMode(false);
        }
    }

    @Override
    protected void onHelpClicked() {
        // Removing the pending delayed helpAction keeps the tip from being opened a second time.
        if (null != handler) handler.removeCallbacks(helpAction);
        if (null != tipView && tipView.getVisibility() != View.VISIBLE)
            tipView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onContrastPressed() {
        refreshImage(true);
    }

    @Override
    protected void onContrastReleased() {
        refreshImage(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle bundle) {
        View view = inflater.inflate(R.layout.beauty_dark_circles_fragment,
                container, false);
        maskImageView = (DrawMaskImageView) view
                .findViewById(R.id.iv_beauty_acne_view);
        maskImageView.setOnDrawMaskListener(this);
        maskImageView.setCustomPaintAppearanceDrawer(this);
        // The painted mask is drawn at 40% opacity over the image.
        maskImageView.setMaskAlpha(0.4f);
        thumbView = (ChooseThumbView) view
                .findViewById(R.id.ctv_beauty_aiming_size);
        thumbView.setOnCheckedPositionListener(new ThumbCallback());
        seekBar = (SeekBar) view.findViewById(R.id.sb_beauty_auto);
        seekBar.setOnSeekBarChangeListener(this);
        setUndoEnabled(false);
        // Shows whatever the processor currently holds. This does nothing until the fragment has
        // an activity.
        refreshImage(false);
        return view;
    }

    @Override
    public void onDestroyView() {
        if (null != handler) {
            // With the handler set to null, later postDelayed and removeCallbacks calls are
            // skipped.
            handler.removeCallbacks(helpAction);
            handler = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        title = getString(R.string.beauty_main_dark_circles);
        titleView.setText(title);

        if (AppSettings.isTipEnabled(BeautyPlusMeApplication.getApplication(), "SP_KEY_SHOW_DARK_CIRCLES_AUTO_NEW")) {
            onAutoModeChanged(true);
        }

        tipView = view.findViewById(R.id.tip_help);
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipView.setVisibility(View.GONE);
            }
        });

        setHelpVisible(true);
        // The counter allows the tip on the first three openings, at stored values 0, 1 and 2, and
        // then stops it.
        if (AppSettings.getIntValue(activity, "SP_KEY_SHOW_DARK_CIRCLES_HELP_TIP") < 3) {
            showHelpTip = true;
            AppSettings.incrementCounter(activity, "SP_KEY_SHOW_DARK_CIRCLES_HELP_TIP");
        }
    }

    @Override
    protected void setAutoMode(boolean isAuto) {
        super.setAutoMode(isAuto);
        if (isAuto) {
            if (seekBar.getVisibility() != View.VISIBLE)
                seekBar.setVisibility(View.VISIBLE);

            if (thumbView.getVisibility() != View.GONE)
                thumbView.setVisibility(View.GONE);
            // The brush-size picker is hidden and unchecked in auto mode.
            thumbView.setUnchecked();
            // autoRunning is true only during the setAutoMode call from notifyPageUpdate. The
            // first entry into auto mode therefore keeps the mask, and later switches clear it.
            if (!autoRunning) {
                maskImageView.clearMask();
            }

            // The cache flag is reset, so that the default level starts without a cached result
            // that a later level 0 would undo.
            if (autoController != null)
                autoController.resetCacheFlag();

            setUndoEnabled(false);
            // Entering auto mode applies the default strength at once, without waiting for the
            // user to move the SeekBar.
            seekBar.setProgress(BeautyConstants.getDefaultDarkCirclesValue());
            showAdjustValue(title, seekBar.getProgress(), true);
            applyAutoLevel(seekBar.getProgress());
        } else {
            if (seekBar.getVisibility() != View.GONE)
                seekBar.setVisibility(View.GONE);

            if (thumbView.getVisibility() != View.VISIBLE)
                thumbView.setVisibility(View.VISIBLE);

            thumbView.setChecked();

            if (autoController != null)
                updateUndoState();
        }
        // Painting, the magnifier window and the brush preview are enabled only in hand mode.
        maskImageView.setDrawEnabled(!isAuto);
        maskImageView.setShowWindow(!isAuto);
        maskImageView.setShowPaint(!isAuto);
    }

    @Override
    public void onDrawStart() {
    }

    @Override
    public void onDrawEnd() {
    }

    @Override
    public void notifyPageUpdate() {
        super.notifyPageUpdate();
        if (autoController != null && autoController.hasFaces()) {
            // With an auto model, the page opens in auto mode. Otherwise autoModeUnavailable is set, a
            // toast is shown, the help tip is delayed by 2000 ms, and enterManualMode switches to
            // hand mode.
            autoModeUnavailable = false;
            // autoRunning is true only for this call.
            autoRunning = true;
            logAutoUseOnce();
            setAutoMode(true);
            autoRunning = false;
        } else {
            // Setting the flag before enterManualMode is what lets that method switch to hand mode
            // here.
            autoModeUnavailable = true;
            ToastUtils.show(BeautyPlusMeApplication.getApplication(), R.string.beauty_main_not_auto_model);
            if (showHelpTip) {
                showHelpTip = false;
                if (null != handler)
                    handler.postDelayed(helpAction, 2000);
            }
            enterManualMode();
        }

        // Thumb position 2 and radius percent 0.5 agree, because onPositionSelected maps position
        // 2 to 2/4 = 0.5.
        thumbView.setChecked();
        thumbView.setmPosition(2);
        setMaskRadius(.5f, false);
    }

    @Override
    public void cancelPage() {
        // Back closes an open help tip first, and cancels the page only when no tip is showing.
        if (null != tipView && tipView.getVisibility() == View.VISIBLE)
            tipView.setVisibility(View.GONE);
        else
            super.cancelPage();
    }

    @Override
    protected void undoLastStep() {
        // Undo runs as a task like the other edits, so it is ignored while another task is
        // pending.
        if (autoController == null || isBusy()) return;

        processingDialog = new WaitingDialogTask(activity, false) {
            @Override
            public void doInBackground() {
                autoController.undo(); //  撤销
                processingDialog = null;
                refreshImage(false); //  调用refreshImage，预览 或撤销
                updateUndoState();
            }
        };
        processingDialog.startTask();
    }

    @Override
    protected void updateUndoState() {
        if (activity == null || autoController == null) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The undo state is posted to the UI thread because background task bodies call
                // this method.
                setUndoEnabled(autoController.canUndo());
            }
        });
    }

    @Override
    protected void onReset() {
        // An undo is queued only when an auto result is cached; super.onReset is called either
        // way.
        if (null != autoController && autoController.hasCachedResult()) {
            undoLastStep();
        }
        super.onReset();
    }

    @Override
    protected void onPrepareChange() {
        updateUndoState();
        super.onPrepareChange();
    }

    @Override
    protected void onCancelConfirmed() {
        if (autoController == null || isBusy()) return;

        processingDialog = new WaitingDialogTask(activity, false) {
            @Override
            public void doInBackground() {
                // Cancelling releases the processor's work with true before the base cancel runs
                // on the UI thread.
                autoController.release(true);     // 确认
                processingDialog = null;
                //  刷新ui
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DarkCirclesFragment.super.onCancelConfirmed();
                        maskImageView.clearMask();
                    }
                });
            }
        };
        processingDialog.startTask();
    }

    @Override
    protected void onApplyConfirmed() {
        if (autoController == null || isBusy()) return;

        processingDialog = new WaitingDialogTask(activity, false) {
            @Override
            public void doInBackground() {
                ImageStackModel imageStackModel = new ImageStackModel(ImageStackModel.MODE_NULL);
                imageStackModel.setClazz(DarkCirclesFragment.class);
                // Applying commits the processor's edit before the base apply and the mask
                // clearing run on the UI thread.
                autoController.commitEdit(true);
                processingDialog = null;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DarkCirclesFragment.super.onApplyConfirmed();
                        //  刷新ui
                        maskImageView.clearMask();
                    }
                });
            }
        };
        processingDialog.startTask();
    }

    private void setMaskRadius(float percent, boolean animated) {
        // The value is a brush diameter in dp, from 12 at percent 0 to 26 at percent 1, and it is
        // halved to a radius. For example, percent 0.5 gives 19 dp, and so a radius of 9.5 dp
        // converted to pixels.
        float radius = 14f * percent + 12f;
        radius = DisplayUtils.dpToPx(radius / 2);
        maskImageView.setPaintRadiusAnimated(radius, animated);
    }

    private class ThumbCallback implements ChooseThumbView.OnCheckedPositionListener {

        @Override
        public void onOffsetChanged(float percent) {
            // A drag on the thumb resizes the brush continuously, with animation.
            setMaskRadius(percent, true);
            logAdjustSlideOnce();
        }

        @Override
        public void onPositionSelected(int position) {
            // Positions are scaled by one quarter, so position 4 gives percent 1.0 and a radius of
            // 13 dp.
            setMaskRadius(position / 4f, true);
        }

        @Override
        public void onThumbPressed() {
            // Pressing the thumb in auto mode runs onPrepareChange, which also refreshes the undo
            // state.
            if (isAutoModeActive())
                onPrepareChange();
        }

        @Override
        public void onThumbReleased() {
            // The brush-size change animation is turned off once the thumb is released.
            maskImageView.setShowPaintChangeAnim(false);
        }
    }
}
