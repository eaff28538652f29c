/*
 * Drives the acne-removal screen on top of an AcneProcessor, which is created lazily and does all
 * the image work. In auto mode a SeekBar strength is applied to the whole image. In manual mode
 * the user aims at spots on the AimingImageView, and each confirmed aim is processed as an
 * undoable update. Every processing step runs in a WaitingDialogTask held in currentTask, so
 * isBusy refuses new work until that task clears the field; results reach the screen through
 * refreshPreview and updateUndoState, which post to the UI thread. notifyPageUpdate picks the
 * starting mode from whether faces were found, and a help tip is queued on the first three visits.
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
import com.renvozo.beautyplusme.beautify.nativecontroller.AcneProcessor;
import com.renvozo.beautyplusme.beautify.nativecontroller.ImageStackModel;
import com.renvozo.beautyplusme.beautify.nativecontroller.StackedProcessor;
import com.renvozo.beautyplusme.beautify.widget.ChooseThumbView;
import com.renvozo.beautyplusme.beautify.widget.WaitingDialogTask;
import com.renvozo.beautyplusme.beautify.widget.gesturewidget.AimingImageView;
import com.renvozo.beautyplusme.settings.AppSettings;
import com.renvozo.library.util.locale.DisplayUtils;
import com.renvozo.plusme.R;

public final class AcneFragment extends HandModeFragment
    implements SeekBar.OnSeekBarChangeListener, AimingImageView.AimPointDrawer, AimingImageView.AimingListener {

    /**
     * The running background job, or null. Each task sets it back to null inside doInBackground
     * before refreshing, and isBusy reads it to keep two processing jobs from overlapping.
     */
    private WaitingDialogTask currentTask = null;

    private SeekBar seekBar; //控制滑竿

    private AimingImageView aimingImageView; //祛痘预览图


    private String acneTitle = ""; // 标题

    private ChooseThumbView thumbView; // 控制点滑动条

    private View tipView; //提示

    /**
     * Set in onViewCreated while the help-tip counter is below 3. It is consumed once, either by
     * refreshPreview opening the tip directly or by notifyPageUpdate posting helpAction with a
     * delay.
     */
    private boolean pendingTip = false; //等待提示

    /**
     * Set to null in onDestroyView, so the null checks before each post or removeCallbacks skip
     * work once the view is gone.
     */
    private Handler handler = new Handler();

    /**
     * Maps percent to a diameter of 12 to 26 dp and passes half of it as the radius in pixels. For
     * example, 0.5 gives 19 dp, so the radius is 9.5 dp; 0 gives 6 dp and 1 gives 13 dp.
     */
    private void setAimSize(float percent, boolean anim) {
        float sizeDp = 12.0f + percent * 14.0f;
        final float r = DisplayUtils.dpToPx(sizeDp / 2.0f);
        aimingImageView.setAimPointRadiusAnimated(r, anim);
    }

    /**
     * True when there is no usable activity or a task is still running; every task launcher
     * returns early on it.
     */
    private boolean isBusy() {
        return activity == null || activity.isFinishing() || currentTask != null;
    }

    @Override
    protected StackedProcessor getNativeController() {
        // Lazy creation; the other methods null-check acneProcessor because it stays null until
        // this is called.
        if (acneProcessor == null) {
            acneProcessor = new AcneProcessor();
        }
        return acneProcessor;
    }

    @Override
    protected void setAutoMode(final boolean autoMode) {
        // The base call stores the flag and restyles the mode tabs before the acne-specific views
        // are switched.
        super.setAutoMode(autoMode);

        if (autoMode) {
            if (seekBar.getVisibility() != View.VISIBLE) {
                seekBar.setVisibility(View.VISIBLE);
            }
            if (thumbView.getVisibility() != View.GONE) {
                thumbView.setVisibility(View.GONE);
            }

            thumbView.setUnchecked(); //手动调节滑动条不可见

            // autoRunning is true only while notifyPageUpdate switches modes itself, so a page
            // refresh keeps the user's zoom.
            if (!autoRunning) {
                aimingImageView.resetScale();
            }

            if (acneProcessor != null) {
                acneProcessor.resetCacheFlag();
            }

            // Auto results are replaced rather than stacked, so undo stays off in auto mode.
            setUndoEnabled(false);

            // Starting from the default strength and applying it at once means entering auto mode
            // shows a processed preview straight away.
            seekBar.setProgress(BeautyConstants.getDefaultTonesValue()); //初始自动进度值
            showAdjustValue(acneTitle, seekBar.getProgress(), true);
            applyProgress(seekBar.getProgress());
        } else {
            if (seekBar.getVisibility() != View.GONE) {
                seekBar.setVisibility(View.GONE);
            }
            if (thumbView.getVisibility() != View.VISIBLE) {
                thumbView.setVisibility(View.VISIBLE);
            }

            thumbView.setChecked(); //手动调节滑动条可见

            // In manual mode the undo button reflects the processor's own history.
            if (acneProcessor != null) {
                updateUndoState();
            }
        }

        // Aiming, the magnifier window and the aim point are only active in manual mode.
        aimingImageView.setAimingEnabled(!autoMode);
        aimingImageView.setShowWindow(!autoMode);
        aimingImageView.setShowAimPoint(!autoMode);
    }

    @Override
    public void onAimingStart() {
    }

    @Override
    public void onAimingConfirmed(@Nullable final Bitmap aimedImage, @NonNull PointF outFinalPoint, float outFinalRadius) {

        // aimedImage is handed to processAsUpdate, and the preview and undo button are refreshed
        // only after that job finishes.
        if (acneProcessor == null || isBusy()) {
            return;
        }

        currentTask = new WaitingDialogTask(activity, false) {
            @Override
            public void doInBackground() {
                acneProcessor.processAsUpdate(new Bitmap[] { aimedImage });
                currentTask = null;
                refreshPreview(false);
                updateUndoState();
            }
        };
        currentTask.startTask();
    }

    @Override
    public void onAimingEnd() {
    }

    @Override
    public boolean onDrawAimPoint(@NonNull Canvas canvas, @NonNull Paint paint, int backgroundColor,
                                  float windowRadius, float backgroundStrokeWidth, float x, float y) {
        // Fills the aim circle with the theme colour first, then strokes its outline in
        // backgroundColor so the ring sits on top; returns true after drawing both.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.beauty_submodule_aiming_area_color));
        canvas.drawCircle(x, y, windowRadius, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(backgroundColor);
        paint.setStrokeWidth(backgroundStrokeWidth);
        canvas.drawCircle(x, y, windowRadius, paint);

        return true;
    }

    /**
     * Runs the auto strength in the background. A progress of 0 undoes the last cached auto result
     * and clears the cache flag; 0 with nothing cached does no processing but still refreshes. Any
     * other value is sent as a fraction, e.g. 60 becomes 0.6f.
     */
    private void applyProgress(final int progress) {
        if (acneProcessor == null || isBusy()) {
            return;
        }

        currentTask = new WaitingDialogTask(activity, false) {
            @Override
            public void doInBackground() {
                if (progress == 0 && acneProcessor.hasCachedResult()) {
                    acneProcessor.undo();
                    acneProcessor.resetCacheFlag();
                } else if (progress != 0) {
                    acneProcessor.process(new Float[] { progress / 100f });
                }
                currentTask = null;
                refreshPreview(false);
            }
        };
        currentTask.startTask();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // While dragging, only the value label updates; the image is processed once, on release,
        // in onStopTrackingTouch.
        if (fromUser) {
            showAdjustValue(acneTitle, progress, false);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        final int value = seekBar.getProgress();
        showAdjustValue(acneTitle, value, false);

        logAdjustSlideOnce();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        hideSeekbarTipsAnimated();
        applyProgress(seekBar.getProgress());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.beauty_acne_fragment, container, false);
        aimingImageView = (AimingImageView) view.findViewById(R.id.iv_beauty_acne_view);
        aimingImageView.setOnAimingListener(this);
        aimingImageView.setCustomAimPointAppearanceDrawer(this);

        seekBar = (SeekBar) view.findViewById(R.id.sb_beauty_auto);
        seekBar.setOnSeekBarChangeListener(this);

        // undoButton is bound later, in HandModeFragment.onViewCreated, and setUndoEnabled ignores
        // it while it is null.
        setUndoEnabled(false);
        // refreshPreview returns at once if the fragment has no activity yet.
        refreshPreview(false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The base call binds the mode tabs, tipText and the undo button, which setAutoMode and
        // setUndoEnabled use later.
        super.onViewCreated(view, savedInstanceState);

        // 初始化数据
        acneTitle = getString(R.string.beauty_main_acne);
        titleView.setText(acneTitle);

        thumbView = (ChooseThumbView) view.findViewById(R.id.ctv_beauty_aiming_size);
        thumbView.setOnCheckedPositionListener(new ThumbListener());

        // onAutoModeChanged has an empty body in HandModeFragment and is not overridden here.
        if (AppSettings.isTipEnabled(BeautyPlusMeApplication.getApplication(), "SP_KEY_SHOW_ACNE_AUTO_NEW")) {
            onAutoModeChanged(true);
        }

        // Manual aiming is on by default until notifyPageUpdate chooses a mode.
        aimingImageView.setAimingEnabled(true);
        aimingImageView.setShowWindow(true);
        aimingImageView.setShowAimPoint(true);

        tipView = view.findViewById(R.id.tip_help);
        tipView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tipView.setVisibility(View.GONE);
            }
        });
        setHelpVisible(true);
        // The counter is read and then incremented, so values 0, 1 and 2 each queue the tip once;
        // from the fourth visit it stops.
        int value = AppSettings.getIntValue(activity, "SP_KEY_SHOW_ACNE_HELP_TIP");
        if (value < 3) {
            pendingTip = true;
            AppSettings.incrementCounter(activity, "SP_KEY_SHOW_ACNE_HELP_TIP");
        }

    }

    @Override
    protected void onContrastPressed() {
        refreshPreview(true);
    }

    @Override
    protected void onContrastReleased() {
        refreshPreview(false);
    }

    @Override
    protected void onHelpClicked() {
        // Cancels a delayed helpAction so the tip is not opened twice when the user asks for it
        // directly.
        if (handler != null) {
            handler.removeCallbacks(helpAction);
        }
        if (tipView != null && tipView.getVisibility() != View.VISIBLE) {
            tipView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void cancelPage() {
        // A visible help tip takes the back action first; the page itself is cancelled only once
        // the tip is hidden.
        if (tipView != null && tipView.getVisibility() == View.VISIBLE) {
            tipView.setVisibility(View.GONE);
        } else {
            super.cancelPage();
        }
    }

    @Override
    public void onDestroyView() {
        // Removing helpAction before dropping the handler stops a delayed tip from firing after
        // the view is destroyed.
        if (handler != null) {
            handler.removeCallbacks(helpAction);
            handler = null;
        }
        super.onDestroyView();
    }

    @Override
    protected void enterAutoMode() {
        // isAutoModeActive returns the auto-mode flag, so this runs only when auto mode is not
        // already on.
        if (!isAutoModeActive()) {
            if (pendingManualMode && tipText != null && !autoModeUnavailable) {
                pendingManualMode = false;
                fadeOutView(tipText);
            }
            logAutoUseOnce();
            // Auto mode needs detected faces; without them a toast is shown and the mode is left
            // unchanged.
            if (acneProcessor != null && acneProcessor.hasFaces()) {
                setAutoMode(true);
            } else {
                ToastUtils.showToast(BeautyPlusMeApplication.getApplication(), R.string.beauty_main_not_auto_model);
            }
        }
    }

    @Override
    protected void enterManualMode() {
        // The autoModeUnavailable case lets notifyPageUpdate force the manual layout on a page
        // without faces, even though auto mode was never on.
        if ((isAutoModeActive() || autoModeUnavailable) && acneProcessor != null) {
            setAutoMode(false);
        }
    }

    @Override
    protected void undoLastStep() {
        if (acneProcessor == null || isBusy()) {
            return;
        }

        // The undo runs off the UI thread, then the preview and the enabled state of the undo
        // button are refreshed from the processor's new history.
        currentTask = new WaitingDialogTask(activity, false) {
            @Override
            public void doInBackground() {
                acneProcessor.undo();
                currentTask = null;
                refreshPreview(false);
                updateUndoState();
            }
        };
        currentTask.startTask();
    }

    @Override
    protected void updateUndoState() {
        if (activity == null || acneProcessor == null) {
            return;
        }

        // Posted to the UI thread because it is called from background tasks.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setUndoEnabled(acneProcessor.canUndo());
            }
        });
    }

    @Override
    protected void onReset() {
        // A cached auto result is undone before the base switches to manual mode.
        if (acneProcessor != null && acneProcessor.hasCachedResult()) {
            undoLastStep();
        }
        super.onReset();
    }

    @Override
    protected void onPrepareChange() {
        // The undo state is refreshed before the base leaves auto mode, so the button matches the
        // processor when it reappears.
        updateUndoState();
        super.onPrepareChange();
    }

    @Override
    protected void onCancelConfirmed() {
        if (acneProcessor == null || isBusy()) {
            return;
        }

        // release(true) runs in the background; the base cancel and the zoom reset must then run
        // on the UI thread.
        currentTask = new WaitingDialogTask(activity, false) {
            @Override
            public void doInBackground() {
                acneProcessor.release(true);
                currentTask = null;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AcneFragment.super.onCancelConfirmed();
                        aimingImageView.resetScale();
                    }
                });
            }
        };
        currentTask.startTask();
    }

    @Override
    protected void onApplyConfirmed() {
        if (acneProcessor == null || isBusy()) {
            return;
        }

        currentTask = new WaitingDialogTask(activity, false) {
            @Override
            public void doInBackground() {
                // Marks the image stack with this fragment class before commitEdit(true) writes
                // the result.
                new ImageStackModel(ImageStackModel.MODE_NULL).setClazz(AcneFragment.class);
                acneProcessor.commitEdit(true);
                currentTask = null;
                // The base apply and the zoom reset touch views, so they are posted to the UI
                // thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AcneFragment.super.onApplyConfirmed();
                        aimingImageView.resetScale();
                    }
                });
            }
        };
        currentTask.startTask();
    }

    private AcneProcessor acneProcessor;

    /**
     * True after a page update found no faces. enterManualMode and enterAutoMode read it, and it
     * is cleared again when faces are found.
     */
    private boolean autoModeUnavailable = false;

    // 页面刷新时自动切换模式，期间不重置缩放
    private boolean autoRunning = false;

    @Override
    public void notifyPageUpdate() {
        super.notifyPageUpdate();
        // With faces the page opens in auto mode without resetting the zoom. Without faces it
        // shows a toast, schedules the queued help tip after 2000 ms and falls back to manual
        // mode.
        if (acneProcessor != null && acneProcessor.hasFaces()) {
            autoRunning = true;
            autoModeUnavailable = false;
            logAutoUseOnce();

            setAutoMode(true);

            autoRunning = false;
        } else {
            autoModeUnavailable = true;
            ToastUtils.showToast(BeautyPlusMeApplication.getApplication(), R.string.beauty_main_not_auto_model);

            if (pendingTip) {
                pendingTip = false;
                if (handler != null) {
                    handler.postDelayed(helpAction, 2000);
                }
            }

            enterManualMode();
        }

        // In both cases the size slider is centred: position 2 maps to 0.5 in setAimSize, a 19 dp
        // aim.
        thumbView.setChecked(); //手动调节滑动条可见默认居中
        thumbView.setmPosition(2);
        setAimSize(0.5F, false);
    }

    private class ThumbListener implements ChooseThumbView.OnCheckedPositionListener {

        @Override
        public void onPositionSelected(int position) {
            // A selected step is scaled by 4, e.g. position 2 gives 0.5 and position 4 gives 1.0.
            setAimSize(position / 4f, true);
        }

        @Override
        public void onThumbPressed() {
        }

        @Override
        public void onOffsetChanged(float offset) {
            // The drag offset is used directly as setAimSize's percent.
            setAimSize(offset, true);
            logAdjustSlideOnce();
        }

        @Override
        public void onThumbReleased() {
            aimingImageView.setShowAimPointChangeAnim(false);
        }
    }

    /**
     * Always runs on the UI thread. original selects the unprocessed bitmap, used while the
     * contrast button is held; the image is replaced only when both bitmaps exist. It also enables
     * the contrast button once the image is modified, and it consumes a queued help tip.
     */
    private void refreshPreview(final boolean original) {
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (acneProcessor != null) {

                    if (acneProcessor.getOriginalBitmap() != null && acneProcessor.getShowBitmap() != null) {
                        aimingImageView.setImageBitmap(original ? acneProcessor.getOriginalBitmap().getImage() : acneProcessor.getShowBitmap().getImage());
                    }

                    setContrastEnabled(acneProcessor.isModified());
                }

                if (pendingTip) {
                    pendingTip = false;
                    onHelpClicked();
                }
            }
        });
    }
}
