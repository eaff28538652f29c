/*
 * Runs the slimming page with two modes over a SlimController. In auto mode a seek bar sets a
 * level that applyAutoLevel turns into a whole-image process call. In manual mode, drags on
 * SlimImageView arrive in onSlim as strokes whose radius comes from the ChooseThumbView position.
 * Processing, undo, revert and commit each run in a WaitingDialogTask stored in pendingTask, and
 * isBusy refuses new work while one is stored. notifyPageUpdate chooses the starting mode by
 * whether faces were found.
 */
package com.renvozo.beautyplusme.beautify.fragment;

import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.commsource.utils.ToastUtils;
import com.renvozo.beautyplusme.app.BeautyPlusMeApplication;
import com.renvozo.beautyplusme.beautify.data.BeautyConstants;
import com.renvozo.beautyplusme.beautify.nativecontroller.ImageStackModel;
import com.renvozo.beautyplusme.beautify.nativecontroller.SlimController;
import com.renvozo.beautyplusme.beautify.nativecontroller.StackedProcessor;
import com.renvozo.beautyplusme.beautify.widget.ChooseThumbView;
import com.renvozo.beautyplusme.beautify.widget.WaitingDialogTask;
import com.renvozo.beautyplusme.beautify.widget.gesturewidget.SlimImageView;
import com.renvozo.beautyplusme.settings.AppSettings;
import com.renvozo.library.util.locale.DisplayUtils;
import com.renvozo.plusme.R;

public final class SlimFragment extends HandModeFragment implements SeekBar.OnSeekBarChangeListener,
        SlimImageView.OnSlimListener {

    private SlimImageView slimImageView;
    private ChooseThumbView thumbView;
    private SeekBar autoSeekBar;
    private SlimController slimController;
    /**
     * Non-null while a background task is queued or running, and isBusy treats it as a lock. Each
     * task nulls it before refreshing, so new requests are accepted from then on.
     */
    private WaitingDialogTask pendingTask = null;
    /**
     * Page title, filled in onViewCreated and reused as the label of every value tip.
     */
    private String title = "";
    /**
     * True only while notifyPageUpdate enters auto mode, so that first entry keeps the image
     * scale.
     */
    private boolean autoRunning = false;
    /**
     * Set when the auto model is unavailable. It forces manual mode in enterManualMode and blocks
     * restoring the last auto level.
     */
    private boolean autoModeUnavailable = false;
    /**
     * Set when the help tip should open automatically. The next refreshPreview consumes it, or it
     * is deferred by 2 seconds when no faces were found.
     */
    private boolean helpTipPending = false;
    private View helpTip;

    /**
     * Nulled in onDestroyView, and later users check it for null.
     */
    private Handler handler = new Handler();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        title = getString(R.string.beauty_main_slim);
        titleView.setText(title);
        if (AppSettings.isTipEnabled(BeautyPlusMeApplication.getApplication(), "SP_KEY_SHOW_SLIM_AUTO_NEW")) {
            onAutoModeChanged(true);
        }
        helpTip = view.findViewById(R.id.tip_help);
        helpTip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                helpTip.setVisibility(View.GONE);
            }
        });

        setHelpVisible(true);

        // The help tip opens automatically on the first three visits to this page: stored counts
        // 0, 1 and 2 pass the check, and the counter is incremented each time.
        int logCount = AppSettings.getIntValue(activity, "SP_KEY_SHOW_SLIM_HELP_TIP");
        if (logCount < 3) {
            helpTipPending = true;
            AppSettings.incrementCounter(activity, "SP_KEY_SHOW_SLIM_HELP_TIP");
        }

    }

    private boolean isBusy() {
        // Also busy when no activity is attached or it is finishing, so no task is started against
        // a finishing activity.
        return activity == null || activity.isFinishing() || pendingTask != null;
    }

    /**
     * Maps a position from 0 to 1 to a radius in dp, then converts to pixels: 0 gives 10 dp, 0.5
     * gives 25 dp and 1 gives 40 dp.
     */
    private void setSlimRadius(float progress, final boolean isAnimated) {
        // 按位置计算半径（dp），再换算为像素
        float radius = (60.0f * progress + 20.0f) / 2.0f;
        radius = DisplayUtils.dipToPx(radius);
        slimImageView.setSlimAreaRadiusAnimated(radius, isAnimated);
    }

    /**
     * Switching to auto shows the seek bar, disables undo, resets the bar to the default level and
     * applies that level at once. Switching to manual shows the thumb picker and refreshes undo
     * from the controller. Slim gestures, the window and the slim area outline are enabled only in
     * manual mode.
     */
    @Override
    protected void setAutoMode(boolean auto) {
        super.setAutoMode(auto);
        if (auto) {
            // 进入自动，控制ctv和seekbar的显隐
            if (autoSeekBar.getVisibility() != View.VISIBLE) {
                autoSeekBar.setVisibility(View.VISIBLE);
            }
            if (thumbView.getVisibility() != View.GONE) {
                thumbView.setVisibility(View.GONE);
            }
            thumbView.setUnchecked();
            // Skipped when called from notifyPageUpdate, which sets autoRunning.
            if (!autoRunning) {
                slimImageView.resetScale();
            }
            if (slimController != null) {
                slimController.resetCacheFlag();
            }
            setUndoEnabled(false);
            autoSeekBar.setProgress(BeautyConstants.getDefaultAcneValue());
            showAdjustValue(title, autoSeekBar.getProgress(), true);
            applyAutoLevel(autoSeekBar.getProgress());
        } else {
            if (autoSeekBar.getVisibility() != View.GONE) {
                autoSeekBar.setVisibility(View.GONE);
            }
            if (thumbView.getVisibility() != View.VISIBLE) {
                thumbView.setVisibility(View.VISIBLE);
            }
            thumbView.setChecked();
            if (slimController != null) {
                updateUndoState();
            }
        }
        slimImageView.setSlimEnabled(!auto);
        slimImageView.setShowWindow(!auto);
        slimImageView.setShowSlimArea(!auto);
    }

    /**
     * Posts to the UI thread because background tasks call it. It swaps in the original or
     * processed bitmap only when both exist, enables the contrast button once the image is
     * modified, and opens a pending help tip on the first refresh.
     */
    private void refreshPreview(final boolean showOriginal) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (slimController != null) {
                        if (slimController.getOriginalBitmap() != null && slimController.getShowBitmap() != null) {
                            slimImageView.setImageBitmap(showOriginal ? slimController
                                    .getOriginalBitmap().getImage() : slimController.getShowBitmap().getImage());
                        }
                        setContrastEnabled(slimController.isModified());
                    }
                    if (helpTipPending) {
                        helpTipPending = false;
                        onHelpClicked();
                    }
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.beauty_slim_fragment, container, false);
        slimImageView = (SlimImageView) view.findViewById(R.id.iv_beauty_slim_view);
        slimImageView.setOnSlimListener(this);
        thumbView = (ChooseThumbView) view.findViewById(R.id.ctv_beauty_aiming_size);
        thumbView.setOnCheckedPositionListener(new ThumbListener());
        autoSeekBar = (SeekBar) view.findViewById(R.id.sb_beauty_auto);
        autoSeekBar.setOnSeekBarChangeListener(this);
        // Undo starts disabled; updateUndoState later sets it from canUndo after edits.
        setUndoEnabled(false);
        refreshPreview(false);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Cancels a delayed help tip and nulls the handler, which onHelpClicked and
        // notifyPageUpdate check before use.
        if (handler != null) {
            handler.removeCallbacks(helpAction);
            handler = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags update the tip here; the setProgress call in setAutoMode shows its own
        // tip.
        if (fromUser) {
            showAdjustValue(title, progress, false);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        showAdjustValue(title, seekBar.getProgress(), false);
        logAdjustSlideOnce();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        hideSeekbarTipsAnimated();
        // The level is applied only on release, not on every progress step.
        applyAutoLevel(seekBar.getProgress());
    }

    /**
     * Level 0 undoes the auto slim, but only if auto was applied. Otherwise level
     * / 100 is used, for example 60 gives 0.6. A 0 with nothing applied only refreshes.
     */
    private void applyAutoLevel(final int value) {
        if (slimController == null || isBusy()) {
            return;
        }
        pendingTask = new WaitingDialogTask(activity, false) {

            @Override
            public void doInBackground() {
                if (value == 0 && slimController.hasCachedResult()) {
                    slimController.undo();
                    slimController.resetCacheFlag();
                } else if (value != 0) {
                    slimController.process(new Float[]{Float.valueOf(value / 100f)});
                }
                pendingTask = null;
                refreshPreview(false);
            }
        };
        pendingTask.startTask();
    }

    @Override
    protected void undoLastStep() {
        if (slimController == null || isBusy()) {
            return;
        }
        // Undoes one controller step in the background, then refreshes the preview and the undo
        // button.
        pendingTask = new WaitingDialogTask(activity, false) {

            @Override
            public void doInBackground() {
                slimController.undo();
                pendingTask = null;
                refreshPreview(false);
                updateUndoState();
            }
        };
        pendingTask.startTask();
    }

    @Override
    protected StackedProcessor getNativeController() {
        if (slimController == null) {
            slimController = new SlimController();
        }
        return slimController;
    }

    @Override
    protected void updateUndoState() {
        if (activity == null || slimController == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // canUndo is read when the runnable runs on the UI thread, not when it is posted.
                setUndoEnabled(slimController.canUndo());
            }
        });
    }

    @Override
    public void cancelPage() {
        // A visible help tip is closed first; the page is cancelled only when no tip is showing.
        if (helpTip != null && helpTip.getVisibility() == View.VISIBLE) {
            helpTip.setVisibility(View.GONE);
        } else {
            super.cancelPage();
        }
    }

    @Override
    protected void onHelpClicked() {
        // Drops a help tip still scheduled by notifyPageUpdate, so the delayed post does not run
        // after the tip has been opened here.
        if (handler != null) {
            handler.removeCallbacks(helpAction);
        }

        if (helpTip != null && helpTip.getVisibility() != View.VISIBLE) {
            helpTip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onContrastPressed() {
        // Pressing shows the original photo, and releasing goes back to the processed one.
        refreshPreview(true);
    }

    @Override
    protected void onContrastReleased() {
        refreshPreview(false);
    }

    /**
     * Does nothing in auto mode. The last auto level is restored at most once, then auto mode is
     * entered only if the model is ready.
     */
    @Override
    protected void enterAutoMode() {
        if (isAutoModeActive()) {
            return;
        }
        // 还原到之前模式
        if (pendingManualMode && tipText != null && !autoModeUnavailable) {
            pendingManualMode = false;
            fadeOutView(tipText);
        }

        // Logged even when auto mode is then refused for lack of faces.
        logAutoUseOnce();

        // 设置AutoMode
        if (slimController != null && slimController.hasFaces()) {
            setAutoMode(true);
        } else {
            ToastUtils.show(BeautyPlusMeApplication.getApplication(), R.string.beauty_main_not_auto_model);
        }
    }

    /**
     * Falls back to manual mode when auto mode is active or the auto model is unavailable.
     */
    @Override
    protected void enterManualMode() {
        // 还原到手动加载
        if (isAutoModeActive() || autoModeUnavailable) {
            // setAutoMode is not called until the controller exists.
            if (slimController != null) {
                setAutoMode(false);
            }
        }
    }

    @Override
    public void onSlim(float radius, @NonNull final PointF startPoint, @NonNull final PointF endPoint) {
        if (slimController == null || isBusy()) {
            return;
        }
        // The stroke radius reported by SlimImageView becomes the slim strength.
        final float strength = radius;

        pendingTask = new WaitingDialogTask(activity, false) {

            @Override
            public void doInBackground() {
                SlimController.SlimParams mSlimParams = new SlimController.SlimParams(startPoint, endPoint, strength, 10);
                // The stroke goes through processAsUpdate, unlike the auto level's process call,
                // and the undo state is refreshed afterwards.
                slimController.processAsUpdate(new SlimController.SlimParams[]{mSlimParams});
                pendingTask = null;
                refreshPreview(false);
                updateUndoState();
            }
        };
        pendingTask.startTask();
    }

    @Override
    public void onSlimStart() {
    }

    @Override
    public void onSlimEnd() {
    }

    private class ThumbListener implements ChooseThumbView.OnCheckedPositionListener {

        @Override
        public void onOffsetChanged(float position) {
            setSlimRadius(position, true);
            logAdjustSlideOnce();
        }

        @Override
        public void onPositionSelected(int position) {
            // Snapped positions are divided by 4 before use, so position 2 gives 0.5, which is 25
            // dp. Drag offsets are passed through unchanged.
            setSlimRadius(position / 4f, true);
        }

        @Override
        public void onThumbPressed() {
            // Touching the thumb in auto mode triggers onPrepareChange, which refreshes undo
            // before the base handling.
            if (isAutoModeActive()) {
                onPrepareChange();
            }
        }

        @Override
        public void onThumbReleased() {
            slimImageView.setShowSlimAareaChangeAnim(false);
        }
    }

    @Override
    public void notifyPageUpdate() {
        super.notifyPageUpdate();
        // Without faces, the page shows a toast, delays the help tip by 2 seconds and sets
        // autoModeUnavailable, so enterManualMode switches even outside auto mode. With faces, it
        // enters auto mode with autoRunning set, which keeps the image scale.
        if (slimController == null || !slimController.hasFaces()) {
            ToastUtils.show(BeautyPlusMeApplication.getApplication(), R.string.beauty_main_not_auto_model);
            if (helpTipPending) {
                helpTipPending = false;
                if (handler != null) {
                    handler.postDelayed(helpAction, 2000);
                }
            }
            autoModeUnavailable = true;
            enterManualMode();
        } else {
            autoModeUnavailable = false;
            autoRunning = true;
            logAutoUseOnce();
            setAutoMode(true);
            autoRunning = false;
        }
        // Both branches end with the thumb checked at position 2 and a 25 dp radius set without
        // animation.
        thumbView.setChecked();
        thumbView.setmPosition(2);
        setSlimRadius(0.5f, false);
    }

    @Override
    protected void onReset() {
        // An applied auto result is undone first; undoLastStep itself returns early while busy.
        if (slimController != null && slimController.hasCachedResult()) {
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
        if (slimController == null || isBusy()) {
            return;
        }
        pendingTask = new WaitingDialogTask(activity, false) {

            @Override
            public void doInBackground() {
                // revertAll runs in the background, and the base cancel and the scale reset follow
                // on the UI thread.
                slimController.revertAll();
                pendingTask = null;
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        SlimFragment.super.onCancelConfirmed();
                        slimImageView.resetScale();
                    }
                });
            }
        };
        pendingTask.startTask();
    }

    @Override
    protected void onApplyConfirmed() {
        if (slimController == null || isBusy()) {
            return;
        }
        pendingTask = new WaitingDialogTask(activity, false) {

            @Override
            public void doInBackground() {
                ImageStackModel stack = new ImageStackModel(ImageStackModel.MODE_NULL);
                stack.setClazz(SlimFragment.class);
                // commitEdit(true) runs in the background, and the base apply and the scale reset
                // follow on the UI thread.
                slimController.commitEdit(true);
                pendingTask = null;
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        SlimFragment.super.onApplyConfirmed();
                        slimImageView.resetScale();
                    }
                });
            }
        };
        pendingTask.startTask();
    }
}
