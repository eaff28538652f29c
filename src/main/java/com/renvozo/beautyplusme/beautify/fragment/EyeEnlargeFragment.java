/*
 * Enlarges eyes in two ways: automatically, with a seek bar strength applied to detected faces, or
 * manually, by tapping a circular aim area. All image work goes through an EyeEnlargeController
 * inside WaitingDialogTask background jobs. pendingTask holds the running job, and isBusy rejects
 * new jobs until it clears, so at most one job runs at a time. Jobs post their view updates back
 * to the UI thread through refreshPreview and updateUndoState. notifyPageUpdate chooses the
 * starting mode from face detection, setAutoMode swaps the seek bar and the aim-size thumb, and
 * apply or cancel commits or releases the controller before handing over to the parent.
 */
package com.renvozo.beautyplusme.beautify.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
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
import com.renvozo.beautyplusme.beautify.nativecontroller.EyeEnlargeController;
import com.renvozo.beautyplusme.beautify.nativecontroller.ImageStackModel;
import com.renvozo.beautyplusme.beautify.nativecontroller.StackedProcessor;
import com.renvozo.beautyplusme.beautify.widget.ChooseThumbView;
import com.renvozo.beautyplusme.beautify.widget.WaitingDialogTask;
import com.renvozo.beautyplusme.beautify.widget.gesturewidget.AimingImageView;
import com.renvozo.beautyplusme.settings.AppSettings;
import com.renvozo.library.util.locale.DisplayUtils;
import com.renvozo.plusme.R;

public final class EyeEnlargeFragment extends HandModeFragment implements SeekBar.OnSeekBarChangeListener,
        AimingImageView.AimPointDrawer, AimingImageView.AimingListener {

    /**
     * Non-null while a job runs; each job sets it back to null when its work is done.
     */
    private WaitingDialogTask pendingTask = null;

    private AimingImageView aimingView;
    private ChooseThumbView thumbView;
    private SeekBar autoSeekBar;

    private EyeEnlargeController controller;

    /**
     * Label for the seek bar tip; onViewCreated fills it from resources.
     */
    private String eyeTitle = "";
    /**
     * True only while notifyPageUpdate enters auto mode, so during that call setAutoMode skips
     * invalidating the aiming view.
     */
    private boolean autoRunning = false;
    private View tipHelpView;

    private boolean showHelpTip = false;
    private Handler handler = new Handler();
    /**
     * Set when the page found no face; it lets enterManualMode switch modes and keeps
     * enterAutoMode from fading tipText.
     */
    private boolean autoDisabled = false;

    private boolean isBusy() {
        // Also reports busy when the activity is gone or finishing, so no job starts for a closing
        // screen.
        return this.activity == null || this.activity.isFinishing() || pendingTask != null;
    }

    @Override
    protected StackedProcessor getNativeController() {
        // Created on the first request and reused after that; until then controller is null, and
        // every job path checks for this.
        if(controller == null){
            controller = new EyeEnlargeController();
        }
        return controller;
    }

    private void setAimSize(float size, boolean fromManual) {
        // Turns a 0..1 offset into a diameter of 20 to 60 dp, converts it to pixels and halves it
        // into a radius. An offset of 0.5 gives 40 dp, which is a 20 dp radius in pixels.
        size = 20 + size * 40;
        size = DisplayUtils.dpToPx(size) / 2.0F;
        aimingView.setAimPointRadiusAnimated(size, fromManual);
    }

    @Override
    public void onAimingStart() {

    }

    @Override
    public void onAimingEnd() {
    }

    @Override
    public void onAimingConfirmed(@Nullable Bitmap aimingArea, @NonNull final PointF center, final float radius) {

        // A tap is dropped before the controller exists or while another job is running.
        if (controller == null || isBusy()) {
            return;
        }

        pendingTask = new WaitingDialogTask(activity, false) {
            @Override
            public void doInBackground() {
                EyeEnlargeController.EyeParams eyeParams = new EyeEnlargeController.EyeParams(center, radius, 50);
                // The tapped circle is passed as a single EyeParams entry.
                controller.processAsUpdate(new EyeEnlargeController.EyeParams[]{eyeParams});
                // Cleared before the UI refresh, so isBusy reports free as soon as the work is
                // finished.
                pendingTask = null;
                refreshPreview(false);
                updateUndoState();
            }
        };
        pendingTask.startTask();
    }

    /**
     * A nonzero level is sent as level / 100, so 35 becomes 0.35f.
     */
    private void runAutoLevel(final int level) {
        if (controller == null || isBusy()) {
            return;
        }
        pendingTask = new WaitingDialogTask(activity, false) {
            @Override
            public void doInBackground() {

                // Level 0 undoes a cached auto result and clears the cache flag; level 0 with
                // nothing cached does nothing.
                if (level == 0 && controller.hasCachedResult()) {
                    controller.undo();
                    controller.resetCacheFlag();
                } else if (level != 0) {
                    controller.process(new Float[]{level / 100f});
                }

                pendingTask = null;
                refreshPreview(false);
            }
        };
        pendingTask.startTask();
    }

    private void refreshPreview(final boolean original) {
        if (activity != null) {
            // Posted to the UI thread because jobs call this from the background. original picks
            // the unprocessed image for the contrast button.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (controller != null) {
                        // Skipped until both bitmaps exist.
                        if (controller.getOriginalBitmap() != null
                                && controller.getShowBitmap() != null) {
                            aimingView.setImageBitmap(original
                                    ? controller.getOriginalBitmap().getImage()
                                    : controller.getShowBitmap().getImage());
                        }
                        // Contrast stays disabled until the controller reports a modification.
                        setContrastEnabled(controller.isModified());
                    }
                    // After a tip has been flagged, the next refresh opens it once.
                    if (showHelpTip) {
                        showHelpTip = false;
                        onHelpClicked();
                    }
                }
            });
        }
    }

    @Override
    protected void setAutoMode(boolean autoMode) {
        super.setAutoMode(autoMode);

        // In auto mode the seek bar replaces the thumb, undo is disabled, the cache flag is reset
        // and the default strength is sent to runAutoLevel.
        if (autoMode) {
            if (autoSeekBar.getVisibility() != View.VISIBLE) {
                autoSeekBar.setVisibility(View.VISIBLE);
            }
            if (thumbView.getVisibility() != View.GONE) {
                thumbView.setVisibility(View.GONE);
            }
            thumbView.setUnchecked();
            if (!autoRunning) {
                aimingView.invalidate();
            }
            if (controller != null) {
                controller.resetCacheFlag();
            }
            setUndoEnabled(false);

            autoSeekBar.setProgress(BeautyConstants.getDefaultEyesValue());
            showAdjustValue(eyeTitle, autoSeekBar.getProgress(), true);

            // If another job is still running, runAutoLevel returns and this default is not
            // applied.
            runAutoLevel(autoSeekBar.getProgress());
        } else {
            if (autoSeekBar.getVisibility() != View.GONE) {
                autoSeekBar.setVisibility(View.GONE);
            }
            if (thumbView.getVisibility() != View.VISIBLE) {
                thumbView.setVisibility(View.VISIBLE);
            }
            thumbView.setChecked();
            if (controller != null) {
                // In manual mode the undo button follows the controller's canUndo.
                updateUndoState();
            }
        }
        // Aiming, its window and the aim point are enabled only in manual mode.
        aimingView.setAimingEnabled(!autoMode);
        aimingView.setShowWindow(!autoMode);
        aimingView.setShowAimPoint(!autoMode);
    }

    @Override
    protected void onContrastPressed() {
        // Pressing contrast shows the original image; releasing it returns to the processed one.
        refreshPreview(true);
    }

    @Override
    protected void onContrastReleased() {
        refreshPreview(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.beauty_eyes_enlarge_fragment, container, false);

        aimingView = view.findViewById(R.id.iv_beauty_acne_view);
        aimingView.setOnAimingListener(this);
        aimingView.setCustomAimPointAppearanceDrawer(this);

        thumbView = view.findViewById(R.id.ctv_beauty_aiming_size);
        thumbView.setOnCheckedPositionListener(new EnlargeThumbListener());

        autoSeekBar = view.findViewById(R.id.sb_beauty_auto);
        autoSeekBar.setOnSeekBarChangeListener(this);

        // Undo starts disabled; the first refresh only draws once both controller bitmaps exist.
        setUndoEnabled(false);
        refreshPreview(false);
        return view;
    }

    @Override
    public void onDestroyView() {
        if (handler != null) {
            handler.removeCallbacks(helpAction);
            // After this, later null-guarded posts and removals are skipped.
            handler = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Dragging only updates the label; the image is processed once, on release, in
        // onStopTrackingTouch.
        if (fromUser) {
            showAdjustValue(eyeTitle, progress, false);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        int value = seekBar.getProgress();
        showAdjustValue(eyeTitle, value, false);
        logAdjustSlideOnce();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        hideSeekbarTipsAnimated();
        // runAutoLevel skips this if another job is still running.
        runAutoLevel(seekBar.getProgress());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        eyeTitle = getString(R.string.beauty_main_eyes_enlarge);
        titleView.setText(eyeTitle);
        if (AppSettings.isTipEnabled(BeautyPlusMeApplication.getApplication(), "SP_KEY_SHOW_EYES_ENLARGE_AUTO_NEW")) {
            onAutoModeChanged(true);
        }

        tipHelpView = view.findViewById(R.id.tip_help);
        tipHelpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipHelpView.setVisibility(View.GONE);
            }
        });
        setHelpVisible(true);
        // The tip is flagged only while the stored count is below 3, and each flagged entry
        // increments it.
        if (AppSettings.getIntValue(activity, "SP_KEY_SHOW_EYES_ENLARGE_HELP_TIP") < 3) {
            showHelpTip = true;
            AppSettings.incrementCounter(activity, "SP_KEY_SHOW_EYES_ENLARGE_HELP_TIP");
        }
    }

    @Override
    public void notifyPageUpdate() {
        super.notifyPageUpdate();

        // With faces, auto mode starts with autoRunning set. Without a controller or without
        // faces, the page shows a toast and falls back to manual mode.
        if (controller != null && controller.hasFaces()) {
            autoDisabled = false;
            autoRunning = true;
            logAutoUseOnce();
            setAutoMode(true);
            autoRunning = false;
        } else {
            ToastUtils.showToast(BeautyPlusMeApplication.getApplication(), R.string.beauty_main_not_auto_model);
            if (showHelpTip) {
                showHelpTip = false;
                if (handler != null) {
                    // The help tip opens after 2000 ms; onHelpClicked or onDestroyView cancels it
                    // while it is still pending.
                    handler.postDelayed(helpAction, 2000);
                }
            }
            // Makes enterManualMode switch to manual mode even when hand mode is not active.
            autoDisabled = true;
            enterManualMode();
        }
        // Both paths end with the thumb checked at position 2 of 0..4 and a 40 dp aim diameter,
        // because setAimSize receives 0.5f.
        thumbView.setChecked();
        thumbView.setmPosition(2);
        setAimSize(0.5f, false);
    }

    @Override
    public void cancelPage() {
        // The first back press only closes a visible help tip; the parent's cancel runs otherwise.
        if (tipHelpView != null && tipHelpView.getVisibility() == View.VISIBLE) {
            tipHelpView.setVisibility(View.GONE);
        } else {
            super.cancelPage();
        }
    }

    @Override
    protected void onHelpClicked() {
        // Drops any scheduled delayed tip before the tip is shown now.
        if (handler != null) {
            handler.removeCallbacks(helpAction);
        }
        if (tipHelpView != null && tipHelpView.getVisibility() != View.VISIBLE) {
            tipHelpView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void enterAutoMode() {
        // Does nothing when auto mode is already active. Without faces it only shows a toast and
        // stays in manual mode.
        if (!isAutoModeActive()) {
            // A pending manual-mode tip fades out, except when autoDisabled is set.
            if (pendingManualMode && tipText != null && !autoDisabled) {
                pendingManualMode = false;
                fadeOutView(tipText);
            }
            logAutoUseOnce();

            if (controller != null && controller.hasFaces()) {
                setAutoMode(true);
            } else {
                ToastUtils.showToast(BeautyPlusMeApplication.getApplication(), R.string.beauty_main_not_auto_model);
            }
        }
    }

    @Override
    protected void enterManualMode() {
        // Manual mode is entered when auto mode is active or auto mode is unavailable, but only
        // once a controller exists.
        if ((isAutoModeActive() || autoDisabled) && controller != null) {
            setAutoMode(false);
        }
    }

    @Override
    protected void undoLastStep() {
        // Undo is ignored while a job runs or before the controller exists.
        if (controller == null || isBusy()) {
            return;
        }

        pendingTask = new WaitingDialogTask(activity, false) {
            @Override
            public void doInBackground() {
                // Runs on the job thread; refreshPreview and updateUndoState post the view
                // changes.
                controller.undo();
                pendingTask = null;
                refreshPreview(false);
                updateUndoState();
            }
        };
        pendingTask.startTask();
    }

    @Override
    protected void updateUndoState() {
        if (activity != null && controller != null) {
            // Posted to the UI thread because jobs call this; canUndo is read when the runnable
            // runs.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setUndoEnabled(controller.canUndo());
                }
            });
        }
    }

    @Override
    protected void onReset() {
        // This only queues the undo as a job, so super.onReset runs at once, before the undo
        // completes. If a job is already running, undoLastStep returns without undoing.
        if (controller != null && controller.hasCachedResult()) {
            undoLastStep();
        }
        super.onReset();
    }

    @Override
    protected void onPrepareChange() {
        // Undo state is refreshed before the parent prepares the change.
        updateUndoState();
        super.onPrepareChange();
    }

    @Override
    protected void onCancelConfirmed() {
        // Cancel is ignored while a job runs or before the controller exists.
        if (controller == null || isBusy()) {
            return;
        }

        pendingTask = new WaitingDialogTask(activity, false) {
            @Override
            public void doInBackground() {
                // Controller resources are released in the background; afterwards the parent's
                // cancel runs on the UI thread.
                controller.releaseAll();
                pendingTask = null;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EyeEnlargeFragment.super.onCancelConfirmed();
                        aimingView.invalidate();
                    }
                });
            }
        };
        pendingTask.startTask();
    }

    @Override
    protected void onApplyConfirmed() {
        // Apply is ignored while a job runs or before the controller exists.
        if (controller == null || isBusy()) {
            return;
        }

        pendingTask = new WaitingDialogTask(activity, false) {
            @Override
            public void doInBackground() {
                ImageStackModel cached = new ImageStackModel(ImageStackModel.MODE_NULL);
                cached.setClazz(EyeEnlargeFragment.class);
                // The commit runs off the UI thread; the parent's apply runs after it, on the UI
                // thread.
                controller.commitEdit(true);
                pendingTask = null;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EyeEnlargeFragment.super.onApplyConfirmed();
                        aimingView.invalidate();
                    }
                });
            }
        };
        pendingTask.startTask();
    }

    /**
     * Each cross arm is radius long, centred on the aim point.
     */
    @Override
    public boolean onDrawAimPoint(@NonNull Canvas canvas, @NonNull Paint paint,
                                  int lineColor, float radius, float strokeWidth, float x, float y) {
        // filled area, outline, then a cross through the aim point
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.beauty_submodule_aiming_area_color));
        canvas.drawCircle(x, y, radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(lineColor);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawCircle(x, y, radius, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.beauty_submodule_aiming_cross_color));
        // Each line reaches radius / 2 on either side of the centre, so with radius 40 it spans 20
        // px each way.
        canvas.drawLine(x, y - radius / 2, x, y + radius / 2, paint);
        canvas.drawLine(x - radius / 2, y, x + radius / 2, y, paint);
        return true;

    }

    /**
     * Thumb events resize the aim circle; in auto mode a press first prepares a change.
     */
    private class EnlargeThumbListener implements ChooseThumbView.OnCheckedPositionListener {

        @Override
        public void onThumbPressed() {
            // A pending change is prepared only in auto mode.
            if(isAutoModeActive()){
                onPrepareChange();
            }
        }

        @Override
        public void onThumbReleased() {
            // Turns off the aim-point size animation once the thumb is released.
            aimingView.setShowAimPointChangeAnim(false);
        }

        @Override
        public void onOffsetChanged(float offsetPer) {
            setAimSize(offsetPer, true);
            logAdjustSlideOnce();
        }

        @Override
        public void onPositionSelected(int position) {
            // Positions 0..4 become offsets in quarters, which give diameters of 20, 30, 40, 50
            // and 60 dp.
            setAimSize(position / 4.0f, true);
        }
    }
}
