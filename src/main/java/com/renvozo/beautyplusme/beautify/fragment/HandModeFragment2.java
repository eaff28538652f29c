/*
 * Brush page with two modes: in auto mode a seek bar sets a strength for the controller, and in
 * manual mode the user paints with undo. isAutoMode records the active mode and decides whether
 * undo may be enabled. switchToAutoMode and switchToManualMode update the labels, the seek bar and
 * the undo button, while a click on a mode label only calls the onAutoModeSelected or
 * onManualModeSelected hooks. resetAutoAndSwitch and applyAutoAndSwitch finish or commit the
 * controller's auto work in a waiting-dialog task, then switch the UI to manual mode on the main
 * thread.
 */
package com.renvozo.beautyplusme.beautify.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvozo.beautyplusme.beautify.brush.ScrawlController;
import com.renvozo.beautyplusme.beautify.brush.StackEffectController;
import com.renvozo.beautyplusme.beautify.opengl.MTGLSurfaceView;
import com.renvozo.beautyplusme.beautify.utils.OperatorMenuHelper;
import com.renvozo.beautyplusme.beautify.widget.WaitingDialogTask;
import com.renvozo.plusme.R;

/**
 * <p/>
 * 自动/手动模式切换的涂抹页面
 */
public class HandModeFragment2 extends ScrawlFragment implements SeekBar.OnSeekBarChangeListener {
	protected TextView autoModeView;
	protected TextView manualModeView;
	protected ImageView modeIcon;
	protected SeekBar autoSeekBar;
	/**
	 * This is the same object as openGLController, kept with the narrower type that
	 * attachController enforces.
	 */
	protected StackEffectController handController;
	/**
	 * Auto mode and manual mode is changed.
	 */
	private boolean isAutoMode = true;
	private TextView autoTipView;
	/**
	 * Set when the user leaves auto mode, so the tip is shown and faded out once on the next click
	 * back to auto.
	 */
	private boolean autoTipShown = false;

	@Override
	protected void attachController(ScrawlController openGLController) {
		super.attachController(openGLController);
		// A controller that is not a StackEffectController is rejected with ClassCastException,
		// after the parent has already stored it and registered as its listener.
		if (openGLController instanceof StackEffectController) {
			handController = (StackEffectController) openGLController;
		} else {
			throw new ClassCastException("openGLController must be a AbsOpenGLAutoHandController");
		}
	}

	/**
	 * 切换到自动模式，渲染完成后按进度预览强度
	 */
	public void applyAutoProgress(final int progress) {
		if (handController != null) {
			switchToAutoMode(progress);
			// The strength preview waits for the GL view's next animation end, then runs in a
			// waiting-dialog task; progress 70 becomes strength 0.7f.
			handController.setGLViewListener(new MTGLSurfaceView.AnimationEndListener() {
				@Override
				public void onAnimationEnd() {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							new WaitingDialogTask(getActivity(), false) {
								@Override
								public void doInBackground() {
									handController.previewStrength(progress / 100.0f);
								}
							}.startTask();
						}
					});

				}
			});

		}

	}

	protected void onModeToggled(boolean isEraserUsed) {
	}

	/**
	 * This is used to switch to auto mode whatever the current mode is.<br>
	 *
	 * @param strength 自动手绘显示的强度
	 */
	public void switchToAutoMode(int strength) {
		if (autoSeekBar.getVisibility() != View.VISIBLE) {
			autoSeekBar.setVisibility(View.VISIBLE);
		}
		autoModeView.getPaint().setFakeBoldText(true);
		manualModeView.getPaint().setFakeBoldText(false);
		autoModeView.postInvalidate();
		manualModeView.postInvalidate();
		isAutoMode = true;
		setUndoEnabled(false);
		setContrastEnabled(true);//手绘模式切换至自动模式后， contrast按钮默认为enable
		// This setProgress is not from the user, so onProgressChanged ignores it and the
		// controller strength stays unchanged.
		autoSeekBar.setProgress(strength);
		// INVISIBLE keeps the undo button's space in the layout, unlike the seek bar, which manual
		// mode sets to GONE.
		undoButton.setVisibility(View.INVISIBLE);
	}

	@Override
	public void cancelPage() {
		cancelChanges();
	}

	/**
	 * Called after changes are applied.
	 */
	protected void onApplied(int processType) {
	}

	protected void onReverted(int processType) {
	}

	@Override
	protected void onContrastPressed() {
		if (handController != null) {
			handController.showOriginal();
		}
	}

	@Override
	protected void onContrastReleased() {
		if (handController != null) {
			handController.showRedraw();
		}
	}

	protected void onManualModeSelected() {
	}

	protected void onAutoModeSelected() {

	}

	protected boolean isAutoProcessing() {
		return false;
	}

	/**
	 * Whether auto mode is active.
	 */
	protected boolean isAutoModeActive() {
		return isAutoMode;
	}

	/**
	 * 是否已有自动处理结果
	 */
	protected boolean hasAutoResult() {
		return handController.isEraserUsed();
	}

	/**
	 * This method is used to switch to manual mode.
	 */
	public void switchToManualMode() {
		if (autoSeekBar.getVisibility() != View.GONE) {
			autoSeekBar.setVisibility(View.GONE);
		}
		autoModeView.getPaint().setFakeBoldText(false);
		manualModeView.getPaint().setFakeBoldText(true);
		autoModeView.postInvalidate();
		manualModeView.postInvalidate();
		isAutoMode = false;
		updateUndoState();
		undoButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Reset auto drawing result before switching to manual mode.
	 */
	protected void resetAutoAndSwitch() {
		new WaitingDialogTask(getActivity(), false) {

			@Override
			public void doInBackground() {
				if (handController != null) {
					// This runs off the main thread; if the fragment has detached by then,
					// getActivity is null and the UI stays in auto mode.
					handController.finishAdjust();
				}
				Activity activity = getActivity();
				if (activity == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						switchToManualMode();
					}
				});
			}

		}.startTask();
	}

	/**
	 * Apply auto result before switching to manual mode.
	 */
	protected void applyAutoAndSwitch() {
		new WaitingDialogTask(getActivity(), false) {

			@Override
			public void doInBackground() {
				if (handController != null) {
					handController.commit();
				}
				// The flag is cleared on the background thread right after commit, before the
				// posted switchToManualMode updates the UI.
				isAutoMode = false;
				Activity activity = getActivity();
				if (activity == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						switchToManualMode();
					}
				});
			}

		}.startTask();
	}

	@Override
	protected boolean hasChanges() {
		return (handController != null && handController.isApplied())
				|| (handController != null && handController.isAdjusted());
	}

	@Override
	public void onClick(View v) {
		// The parent chain handles apply, cancel, help and undo; the mode labels below are handled
		// on every click, with no click throttle.
		super.onClick(v);
		switch (v.getId()) {
			case R.id.tv_auto_hand_mode:
				if (!isAutoMode) {//如果当前不是自动模式
					if (autoTipShown) {//如果需要显示提示
						fadeOutView(autoTipView);
						autoTipShown = false;
					}
					logAutoUseOnce();// 记录自动使用一次
					onAutoModeSelected();
				}
				break;

			case R.id.tv_manual_hand_mode:
				if (isAutoMode) {//如果当前是自动模式
					// This only flags the tip; fadeOutView shows it the next time the auto label
					// is clicked.
					autoTipShown = true;//切回自动模式时显示提示
					onManualModeSelected();
				}
				break;

			default:
				break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags update the controller; 50 on the bar becomes strength 0.5f.
		if (fromUser && handController != null) {
			handController.setStrength(progress / 100f);
			updateUndoState();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		hideSeekbarTipsAnimated();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		View menuView = view.findViewById(R.id.cl_beauty_hand_mode);
		OperatorMenuHelper.restoreMenuHeight(menuView);
		autoSeekBar = (SeekBar) view.findViewById(R.id.sb_beauty_auto);
		autoSeekBar.setOnSeekBarChangeListener(this);

		manualModeView = (TextView) view.findViewById(R.id.tv_manual_hand_mode);
		autoModeView = (TextView) view.findViewById(R.id.tv_auto_hand_mode);
		manualModeView.setOnClickListener(this);
		autoModeView.setOnClickListener(this);
		autoTipView = (TextView) view.findViewById(R.id.auto_tip);

	}

	@Override
	protected void onBeforeApply() {
		// Runs inside the background task started by GlPreviewFragment.applyChanges, before the
		// model is applied; only auto mode cancels the controller first.
		if (isAutoModeActive() && handController != null) {
			handController.cancel();
		}
	}

	@Override
	protected void onAfterApply() {
		if (handController != null) {
			onApplied(handController.getProcessType());
		}
	}

	@Override
	protected void updateUndoState() {
		if (handController != null) {
			// Undo stays off in auto mode even when the controller could undo; contrast follows
			// whether anything is applied or adjusted.
			if (handController.canUndo() && !isAutoMode) {//如果能够撤销
				setUndoEnabled(true);
			} else {
				setUndoEnabled(false);
			}
			if (handController.isApplied() || handController.isAdjusted()) {
				setContrastEnabled(true);
			} else {
				setContrastEnabled(false);
			}
		}
	}

	@Override
	protected void applyChanges() {
		super.applyChanges();
	}

	@Override
	protected void cancelChanges() {
		if (handController != null) {
			// The controller is reverted and subclasses are told before the parent waits for the
			// render and plays the close animation.
			handController.revertToOriginal();
		}
		if (handController != null) {
			onReverted(handController.getProcessType());
		}
		super.cancelChanges();
	}

}
