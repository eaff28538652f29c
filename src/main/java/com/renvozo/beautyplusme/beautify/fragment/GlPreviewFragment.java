/*
 * Runs GL-rendered effect pages on top of the shared beautify page, using a controller set by
 * attachPreviewController. Apply and cancel wait until the GL view reports the end of its render
 * animation, and only then does the parent's menu-down animation and listener callback run. When
 * the controller reports an applied effect, apply first pushes an ImageStackModel through it
 * inside a waiting-dialog task.
 */
package com.renvozo.beautyplusme.beautify.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.renvozo.beautyplusme.beautify.brush.BaseEffectController;
import com.renvozo.beautyplusme.beautify.nativecontroller.ImageStackModel;
import com.renvozo.beautyplusme.beautify.opengl.MTGLSurfaceView;
import com.renvozo.beautyplusme.beautify.widget.UpShowView;
import com.renvozo.beautyplusme.beautify.widget.WaitingDialogTask;
import com.renvozo.plusme.R;

/**
 * 美颜美型模块的基础UI fragment类 <p/>
 * 封装了美颜美型页面的共有操作：<br> 1.等待渲染完成后回调 <br> 2.设置基础UI等
 */
public class GlPreviewFragment extends BaseBeautifyFragment {
	protected MTGLSurfaceView glView;
	protected UpShowView upShowView;
	protected BaseEffectController beautyController;

	/**
	 * 同步OpengGL的渲染 当渲染完成后回调runnable
	 */
	private void runAfterRender(final Runnable action) {
		// With no controller there is nothing to wait for, so the action runs at once on the
		// calling thread.
		if (beautyController == null) {
			action.run();
		} else {
			beautyController.setGLViewListener(new MTGLSurfaceView.AnimationEndListener() {
				@Override
				public void onAnimationEnd() {
					// The action is dropped if the activity is gone or finishing; isDestroyed
					// exists only from API 17, so older devices skip that check.
					if (activity != null && !activity.isFinishing()
							&& (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed())) {
						activity.runOnUiThread(action);
					}
				}
			});
		}
	}

	/**
	 * 设置一个渲染控制器
	 */
	protected void attachPreviewController(BaseEffectController beautyController) {
		this.beautyController = beautyController;
	}

	/**
	 * 给一个OpenGl的SurfaceView
	 *
	 * @param glView opengl 显示图片的view
	 */
	public void setGlView(MTGLSurfaceView glView) {
		this.glView = glView;
	}

	/**
	 * This chooses which branch applyChanges takes: the model is built only when a controller is
	 * attached and reports an applied effect.
	 */
	protected boolean hasChanges() {
		return beautyController != null && beautyController.isApplied();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		upShowView = (UpShowView) view.findViewById(R.id.up_show_view);
	}

	/**
	 * 在应用美化之前的动作
	 */
	protected void onBeforeApply() {
	}

	/**
	 * 在渲染完成之后的动作
	 */
	protected void onAfterApply() {
	}

	@Override
	protected void applyChanges() {
		if (listener != null) {
			listener.onSubmoduleClosing();
		}
		if (hasChanges()) {//如果用户尝试过美化
			new WaitingDialogTask(activity, false) {

				@Override
				public void doInBackground() {
					onBeforeApply();
					ImageStackModel model = new ImageStackModel(ImageStackModel.MODE_NULL);
					// Teeth, eye-brighten and tone pages tag the model with their own class; every
					// other subclass is tagged as SmoothFragment.
					if (GlPreviewFragment.this instanceof TeethWhitenFragment) {// 如果是亮牙齿
						model.setClazz(TeethWhitenFragment.class);
					} else if (GlPreviewFragment.this instanceof EyeBrightenFragment) {// 如果是亮眼
						model.setClazz(EyeBrightenFragment.class);
					} else if (GlPreviewFragment.this instanceof TonesFragment) {// 如果是肤色
						model.setClazz(TonesFragment.class);
					} else {// 其他
						model.setClazz(SmoothFragment.class);
					}
					beautyController.applyModel(model);// 通过控制器添加一个model
					runAfterRender(new Runnable() {

						@Override
						public void run() {
							onAfterApply();// 渲染完成
							// This calls BaseBeautifyFragment.applyChanges, which plays the
							// menu-down animation and tells the listener the module was applied
							// when it ends.
							GlPreviewFragment.super.applyChanges();
						}
					});
				}
			}.startTask();
		} else {// 用户没有试过美化 那就只是应用
			runAfterRender(new Runnable() {
				@Override
				public void run() {
					onAfterApply();// 渲染完成
					GlPreviewFragment.super.applyChanges();
				}
			});
		}
	}

	@Override
	protected void cancelChanges() {
		if (listener != null) {
			listener.onSubmoduleClosing();
		}
		// Cancel sends no model; it only waits for the current render before the parent's close
		// animation starts.
		runAfterRender(new Runnable() {
			@Override
			public void run() {
				GlPreviewFragment.super.cancelChanges();
			}
		});
	}
}
