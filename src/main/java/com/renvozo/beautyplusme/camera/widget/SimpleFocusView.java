/*
 * Draws a camera focus frame for the touch-focus component through its FocusViewCallback methods.
 * The caller arms it with startFocus(). The next onFocusStart() then moves a single ImageView to
 * the given bounds, shows it and plays a scale animation, after which a delayed task hides the
 * frame and disarms the view. The move, hide and reset callbacks only log.
 */
package com.renvozo.beautyplusme.camera.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.plusme.R;

/**
 * 这是一个简单的对焦View实现。
 */

public class SimpleFocusView extends RelativeLayout implements com.renvozo.library.camera.component.TouchFocusComponent.FocusViewCallback {


	private ImageView focusView;
	private Animation focusAnimation;
	private HideFocusTask hideTask;
	/**
	 * Set by startFocus() and cleared by stopFocus() or by the hide task. While false, onFocusStart() shows
	 * no frame.
	 */
	private boolean focusing = false;

	public SimpleFocusView(Context context) {
		this(context, null);
	}

	public SimpleFocusView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public void startFocus() {
		focusing = true;
	}

	public void initView(final Context context) {
		focusView = new ImageView(context);
		focusView.setImageResource(R.drawable.camera_focus);
		// The frame starts hidden so the isShown() check in onFocusStart() passes on the first focus request.
		focusView.setVisibility(INVISIBLE);

		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		addView(focusView, layoutParams);
	}


	@Override
	public void onFocusStart(@NonNull Rect startBounds) {
		// Returns early while the view is not armed or while a frame is still on screen, so
		// overlapping requests never restart the animation. isShown() is also false when an
		// ancestor is hidden.
		if (!focusing || focusView.isShown()) {
			return;
		}
		Debug.d("MTCameraFocuser", "onAutoFocusStart:" + startBounds);

		// The frame is placed only by its top-left margins, so startBounds.left and
		// startBounds.top become its position inside this layout.
		MarginLayoutParams marginLayoutParams = (MarginLayoutParams) focusView.getLayoutParams();
		marginLayoutParams.setMargins(startBounds.left, startBounds.top, 0, 0);
		focusView.setLayoutParams(marginLayoutParams);

		focusView.setVisibility(VISIBLE);

		// The animation and its listener are created on first use and reused for every later
		// focus.
		if (focusAnimation == null) {
			focusAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.scale_to_normal);
			focusAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The same hide task instance is reused for every delayed post.
					if (hideTask == null) {
						hideTask = new HideFocusTask();
					}
					// 动画结束1秒后隐藏对焦框
					com.renvozo.webview.utils.DelayedRunner.post(hideTask, 1000L);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
		}
		focusView.startAnimation(focusAnimation);
	}

	public void stopFocus() {
		focusing = false;
	}

	@Override
	public void onFocusMove(@NonNull Rect targetBounds) {
		Debug.d("MTCameraFocuser", "onAutoFocusSuccess:" + targetBounds);
	}

	@Override
	public int getFocusWidth() {
		// Both size methods return 40 dp converted to pixels, which gives a square frame.
		return com.renvozo.library.util.locale.DisplayUtils.dip2px(40.0f);
	}

	@Override
	public void onFocusHide(@NonNull Rect originBounds) {
		Debug.d("MTCameraFocuser", "onAutoFocusFailed:" + originBounds);
	}

	@Override
	public int getFocusHeight() {
		return com.renvozo.library.util.locale.DisplayUtils.dip2px(40.0f);
	}

	@Override
	public void onFocusReset() {
		Debug.d("MTCameraFocuser", "onAutoFocusCanceled");
	}

	private class HideFocusTask implements Runnable {
		@Override
		public void run() {
			// GONE makes isShown() false, so the next armed onFocusStart() can show the frame
			// again.
			focusView.setVisibility(GONE);
			focusing = false;
		}
	}
}
