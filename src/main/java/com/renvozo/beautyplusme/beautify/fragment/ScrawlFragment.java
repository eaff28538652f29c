/*
 * Base page for brush edits on the GL preview: a ScrawlController passed to attachController
 * becomes the preview controller and reports stroke start and end back here. The undo and contrast
 * buttons start disabled and are disabled again while a stroke is drawn. When the stroke ends,
 * updateUndoState re-evaluates them. Undo runs in a waiting-dialog task and then refreshes the
 * buttons on the main thread.
 */
package com.renvozo.beautyplusme.beautify.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.renvozo.beautyplusme.beautify.brush.ScrawlController;
import com.renvozo.beautyplusme.beautify.tune.AbsBaseScrawlGroup;
import com.renvozo.beautyplusme.beautify.tune.BaseTuneGroup;
import com.renvozo.beautyplusme.beautify.widget.MagnifierFrameView;
import com.renvozo.beautyplusme.beautify.widget.WaitingDialogTask;
import com.renvozo.plusme.R;

/**
 * 涂抹类美化页面的基础Fragment
 */
public class ScrawlFragment extends GlPreviewFragment implements ScrawlController.ScrawlListener {
	protected ImageButton undoButton;
	protected ScrawlController openGLController;
	protected MagnifierFrameView magnifierView;

	/**
	 * 如果当前是橡皮模式则重置模式，返回值表示当前是否为橡皮模式
	 */
	public boolean handleEraserUndo() {
		// Returns false with no change when no controller is attached or another mode is active.
		if (openGLController != null
				&& openGLController.getScrawlMode() == AbsBaseScrawlGroup.ScrawlMode.ERASER) {
			openGLController.resetMode();
			return true;
		}
		return false;
	}

	/**
	 * 开始涂抹时禁用撤销和对比按钮
	 */
	@Override
	public void onStrokeBegin() {
		setUndoEnabled(false);
		setContrastEnabled(false);
	}

	@Override
	public void onStrokeEnd() {
		updateUndoState();

	}

	/**
	 * 撤销按钮 撤销一次
	 */
	protected void undoScrawl() {
		new WaitingDialogTask(getActivity(), false) {

			@Override
			public void doInBackground() {
				if (openGLController != null) {
					// Undo runs on the task's background thread; the buttons are refreshed on the
					// UI thread only while the fragment is still attached.
					openGLController.undo();
				}
				Activity activity = getActivity();
				if (activity == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateUndoState();
					}
				});
			}
		}.startTask();
	}

	protected void attachController(ScrawlController openGLController) {
		// Must run before any strokes: it sets the controller that GlPreviewFragment waits on and
		// registers this page for stroke callbacks.
		super.attachPreviewController(openGLController);
		this.openGLController = openGLController;
		this.openGLController.setListener(this);
	}

	/**
	 * 设置处理类型 修补或者手绘
	 */
	public void setScrawlMode(AbsBaseScrawlGroup.ScrawlMode mode) {
		if (openGLController != null) {
			openGLController.setScrawlMode(mode);
		}
	}

	protected void setUndoEnabled(boolean enabled) {
		if (undoButton != null) {//设置undo按钮
			undoButton.setEnabled(enabled);
		}
	}

	@Override
	protected void onContrastPressed() {
		if (openGLController != null) {
			openGLController.showOriginal();
		}
	}

	@Override
	protected void onContrastReleased() {
		if (openGLController != null) {
			openGLController.showRedraw();
		}
	}

	@Override
	public void onClick(View v) {
		// The parent handles apply, cancel and help; undo here bypasses the click throttle.
		super.onClick(v);
		switch (v.getId()) {
			case R.id.ibtn_beauty_undo:
				undoScrawl();
				break;
			default:
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (openGLController != null) {
			// On resume the page shows the edited image, whatever show mode was left before.
			openGLController.setShowMode(BaseTuneGroup.ShowMode.SHOW_REDRAW);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		magnifierView = (MagnifierFrameView) view.findViewById(R.id.view_magnifier_frame);
		undoButton = (ImageButton) view.findViewById(R.id.ibtn_beauty_undo);
		undoButton.setOnClickListener(this);

		// Both buttons stay off until a stroke ends or a subclass enables them.
		setUndoEnabled(false);
		setContrastEnabled(false);
	}

	/**
	 * Only the undo button is set here; HandModeFragment2 overrides this to also set contrast.
	 */
	protected void updateUndoState() {
		if (openGLController != null) {
			if (openGLController.canUndo()) {//如果可以撤销
				setUndoEnabled(true);
			} else {
				setUndoEnabled(false);
			}
		}

	}

}
