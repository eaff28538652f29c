package com.renvozo.beautyplusme.beautify.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.renvozo.beautyplusme.beautify.nativecontroller.StackedProcessor;
import com.renvozo.beautyplusme.common.widget.CommonProgressDialog;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.ui.ViewGroupUtils;
import com.renvozo.plusme.R;

import java.util.concurrent.CyclicBarrier;

/**
 * 美化模块的子页面的基础Fragment类 <p/>
 * 封装了一些美化页面的共同操作： <br> 1.设置子View是否可用 <br> 2.加载中，对话框提示 <br> 3.底部菜单显示动画 <br> 4.确定/取消按钮事件响应
 * <p/>
 */
public abstract class BaseBeautifyFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {
	/**
	 * 设置参数 是否显示seekbar tip view
	 */
	public static final String KEY_SEEKBAR_TIPS_VIEW = "EXTRA_SUPPORT_SEEKBAR_TIPS_VIEW";
	public static final String KEY_CONTRAST_VIEW = "EXTRA_SUPPORT_CONTRAST_VIEW";
	private static final int MSG_NATIVE_READY = 0x01;
	protected EyeAdjustCallback listener;
	protected Activity activity;
	protected TextView titleView;
	/**
	 * 是否忽略快速点击保护。
	 */
	protected boolean ignoreThrottle;
	private boolean supportSeekbarTips = false;
	private boolean supportContrast = false;
	private boolean slideEventLogged = false;

	private boolean autoUseLogged = false;
	private RelativeLayout helpLayout;

	private LinearLayout seekbarTipContainer;

	private TextView adjustNameView;

	private TextView adjustValueView;

	/**
	 * Handler to switch to UI thread
	 */
	private Handler uiHandler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_NATIVE_READY:
					onNativeReady();
					break;
			}
		}
	};

	/**
	 * Runs when all loaders have reached the load barrier.
	 */
	private Runnable barrierAction = new Runnable() {
		@Override
		public void run() {
			// Runs on the thread that reaches the barrier last, which may be the native load
			// thread rather than the UI thread. Nulling the barrier first makes isLoadFinished()
			// return true and makes later awaitLoadBarrier() calls do nothing.
			loadBarrier = null;
			dismissWaitingDialog();
			onBarrierReached();
		}
	};
	/**
	 * Help button's click runnable
	 */
	protected Runnable helpAction = new Runnable() {

		@Override
		public void run() {
			onHelpClicked();
		}
	};
	/**
	 * Native controller whose history is initialized on load
	 */
	private StackedProcessor nativeController;
	/**
	 * Dialog to wait loader finished
	 */
	private Dialog waitingDialog;
	/**
	 * A CyclicBarrier to run {@link #barrierAction} when all data is loaded.
	 */
	private CyclicBarrier loadBarrier;
	/**
	 * View contains all buttons from bottom.<br>
	 */
	private View bottomMenuView;
	/**
	 * Animation to hide and show bottom menu view.
	 */
	private Animation menuDownAnim;
	/**
	 * Animation to hide and show bottom menu view.
	 */
	private Animation menuUpAnim;
	/**
	 * Whether it's cancelling current module.
	 */
	private boolean isCancelling;
	private View beautyViewArea;
	private ImageButton cancelButton;
	private ImageButton applyButton;
	private ImageButton contrastButton;

	/**
	 * Thread-safe way to check whether it's rapidly click *
	 */
	public static synchronized boolean isRapidClick(long millis) {
		// Every call updates the shared lastClickTime, even a rejected one, so steady fast tapping
		// keeps being rejected. With millis = 300, clicks at 0, 200 and 450 ms are accepted,
		// rejected, rejected (450 - 200 = 250 < 300).
		boolean rapidClick = System.currentTimeMillis() - lastClickTime < millis;
		lastClickTime = System.currentTimeMillis();
		return rapidClick;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		// When the activity does not implement EyeAdjustCallback, listener stays null and every
		// listener call in these classes is skipped.
		if (activity instanceof EyeAdjustCallback) {
			try {
				this.listener = (EyeAdjustCallback) activity;
			} catch (ClassCastException e) {
				throw new ClassCastException(activity.toString()
						+ "must implement IOnSubmoduleGlobalEventListener");
			}
		}
	}

	@Override
	public void onClick(View v) {
		// 对点击做300ms的保护。
		if (ignoreThrottle || !isRapidClick(300)) {
			// With ignoreThrottle set, isRapidClick() is not called, so lastClickTime is not
			// updated by this click.
			switch (v.getId()) {
				case R.id.ibtn_beauty_apply:
					applyChanges();
					break;
				case R.id.ibtn_beauty_cancel:
					cancelChanges();
					break;
				case R.id.rl_btn_help:
					onHelpClicked();
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The barrier must exist before startNativeLoad(), which decides from it whether to show
		// the waiting dialog. The load thread it starts also awaits this barrier as one party.
		createLoadBarrier();
		startNativeLoad();
		Bundle arguments = getArguments();

		if (arguments != null) {// 如果参数不为空，则获取参数
			supportSeekbarTips = arguments.getBoolean(KEY_SEEKBAR_TIPS_VIEW, false);
			supportContrast = arguments.getBoolean(KEY_CONTRAST_VIEW, false);
		}
		// Logged only on first creation, not when the fragment is restored from saved state.
		if (savedInstanceState == null) {// 如果是第一次初始化
			logPageEvent();
		}
		// The animations are created once per fragment instance, so hasStarted() below stays true
		// after the first play.
		menuDownAnim = AnimationUtils.loadAnimation(activity, R.anim.beauty_bottom_menu_down);
		menuDownAnim.setAnimationListener(new BottomMenuDownListener());
		menuUpAnim = AnimationUtils.loadAnimation(activity, R.anim.beauty_bottom_menu_up);
		menuUpAnim.setAnimationListener(new BottomMenuUpListener());
	}

	@Override
	public void onDestroy() {
		if (waitingDialog != null && waitingDialog.isShowing()) {
			waitingDialog.dismiss();
			waitingDialog = null;
		}
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		listener = null;
		activity = null;
		super.onDetach();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Consumes every touch on the root view so it does not reach views underneath the page.
		return true;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Children start disabled until onPageReady.
		setChildrenEnabled(view, false);
		view.setOnTouchListener(this);
		cancelButton = (ImageButton) view.findViewById(R.id.ibtn_beauty_cancel);
		cancelButton.setOnClickListener(this);

		applyButton = (ImageButton) view.findViewById(R.id.ibtn_beauty_apply);
		applyButton.setOnClickListener(this);

		// add for help button
		helpLayout = (RelativeLayout) view.findViewById(R.id.rl_btn_help);
		helpLayout.setOnClickListener(this);

		titleView = (TextView) view.findViewById(R.id.tv_beauty_title);

		bottomMenuView = view.findViewById(R.id.beauty_bottom_menu);

		beautyViewArea = view.findViewById(R.id.beauty_view_area);
		if (beautyViewArea != null) {
			beautyViewArea.setVisibility(View.GONE);
		}

		// The menu-up animation plays at most once per fragment instance. Its end listener shows
		// beautyViewArea and notifies the listener.
		if (bottomMenuView != null && !menuUpAnim.hasStarted()) {
			bottomMenuView.startAnimation(menuUpAnim);
		}
		if (supportSeekbarTips) {// 如果支持显示seekbartips
			initSeekbarTips(view);
		}

		if (supportContrast) {// 如果支持对比
			initContrastButton(view);
		}
	}

	/**
	 * 这个方法提供initSeekbarTips方法的选择性使用 <br>
	 * 如果args 中 支持 KEY_SEEKBAR_TIPS_VIEW 则可以生效 *
	 */
	private void initSeekbarTips(View view) {
		seekbarTipContainer = (LinearLayout) view
				.findViewById(R.id.ll_beauty_seekbar_adjust_tip_container);
		seekbarTipContainer.setVisibility(View.GONE);
		adjustNameView = (TextView) view.findViewById(R.id.tv_beauty_adjust_name);
		adjustValueView = (TextView) view.findViewById(R.id.tv_beauty_adjust_value);
	}

	/**
	 * 这个方法提供有初始化对比按钮 的选择性使用 <br>
	 * 如果args 中 支持 KEY_CONTRAST_VIEW 则可以生效 *
	 */
	private void initContrastButton(View view) {
		contrastButton = (ImageButton) view.findViewById(R.id.ibtn_beauty_contrast);
		setContrastEnabled(false);
		contrastButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only DOWN, UP and CANCEL change the pressed state. Returning true keeps the button's own
				// click handling from running.
				int actionMasked = event.getAction();
				switch (actionMasked) {
					case MotionEvent.ACTION_DOWN:
						v.setPressed(true);
						onContrastPressed();
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						v.setPressed(false);
						onContrastReleased();
						break;
					default:
						break;
				}
				return true;
			}
		});
	}

	/**
	 * Create a CyclicBarrier to listen all loaders together
	 */
	private void createLoadBarrier() {
		// Parties = getLoadCount() plus one for the native controller. For example, 2 loaders plus
		// a controller gives 3 parties, and each must call awaitLoadBarrier(). With 0 parties no
		// barrier is made, barrierAction never runs and no waiting dialog is shown.
		int loadCount = getLoadCount();
		if (getNativeController() != null) {
			loadCount++;
		}
		if (loadCount > 0) {
			loadBarrier = new CyclicBarrier(loadCount, barrierAction);
		}

	}

	/**
	 * 加载native, 初始化历史
	 */
	private void startNativeLoad() {
		nativeController = getNativeController();
		if (loadBarrier != null && loadBarrier.getParties() > 0) {
			showWaitingDialog();
		}
		if (nativeController != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Runs off the UI thread. The ready message sends onNativeReady() to
					// uiHandler's looper, then this thread counts as one barrier party.
					// onNativeReady() and the barrier action may run in either order.
					nativeController.initHistory();
					uiHandler.obtainMessage(MSG_NATIVE_READY).sendToTarget();
					awaitLoadBarrier();
				}
			}).start();
		}
	}

	/**
	 * 根据页面的不同 记录页面点击事件
	 */
	private void logPageEvent() {
		if (this instanceof BeautyFilterEffectsFragment) {// 如果是美颜滤镜面板
			FlurryAgent.logEvent(getString(R.string.flurry_beautify_filters_page));
		} else if (this instanceof CropFragment) {// 如果是裁剪面板
			FlurryAgent.logEvent(getString(R.string.flurry_crop_page));
		} else if (this instanceof SmoothFragment) {//如果是美肤 磨皮
			FlurryAgent.logEvent(getString(R.string.flurry_smooth_page));
		} else if (this instanceof TonesFragment) {//如果是肤色
			FlurryAgent.logEvent(getString(R.string.flurry_skin_tone_page));
		} else if (this instanceof AcneFragment) {//如果是祛斑祛痘
			FlurryAgent.logEvent(getString(R.string.flurry_acne_page));
		} else if (this instanceof SlimFragment) {//如果是瘦脸
			FlurryAgent.logEvent(getString(R.string.flurry_slim_page));
		} else if (this instanceof EyeEnlargeFragment) {//如果是大眼
			FlurryAgent.logEvent(getString(R.string.flurry_enlarge_eyes_page));
		} else if (this instanceof EyeBrightenFragment) {// 如果是眼珠
			FlurryAgent.logEvent(getString(R.string.flurry_brighten_eyes_page));
		} else if (this instanceof DarkCirclesFragment) {// 如果是黑眼圈
			FlurryAgent.logEvent(getString(R.string.flurry_dark_circle_page));
		} else if (this instanceof TeethWhitenFragment) {// 如果是亮牙齿
			FlurryAgent.logEvent(getString(R.string.flurry_brighten_teeth_page));
		} else if (this instanceof BeautyOneKeyFragment) {// 如果是一键美颜
			FlurryAgent.logEvent(getString(R.string.flurry_auto_retouch_page));
		}
	}

	/**
	 * dismiss wait dialog
	 */
	protected synchronized void dismissWaitingDialog() {
		// Synchronized because the barrier action may call this from a background thread.
		if (waitingDialog != null && waitingDialog.isShowing()) {
			waitingDialog.dismiss();
			waitingDialog = null;
		}
	}

	/**
	 * Whether current fragment can show a dialog, such as wait dialog.
	 */
	protected boolean canShowDialog() {
		boolean canShow = activity != null && !activity.isFinishing();
		boolean isOtherShowing = waitingDialog != null ? waitingDialog.isShowing() : false;
		return canShow && !isOtherShowing;
	}

	/**
	 * Set child views of this fragment enabled/disabled.
	 *
	 * @param enable whether to enable
	 */
	protected void setChildrenEnabled(View view, boolean enable) {
		try {
			// A view that is not a ViewGroup throws ClassCastException here, which is only logged.
			ViewGroupUtils.setChildrenEnabled((ViewGroup) view, enable);
		} catch (Exception e) {
			Debug.printStackTrace(e);
		}
	}

	/**
	 * Hook for the bottom menu's animation, empty by default.
	 *
	 * @param animation 底部动画
	 */
	protected void onBottomMenuAnimation(Animation animation) {

	}

	/**
	 * Called once the page is shown: enables its controls.
	 */
	public void onPageReady() {
		setChildrenEnabled(getView(), true);
	}

	/**
	 * Show data on seekbar tip with a prefix sometimes.
	 *
	 * @param prefix   数据的名字 例如：亮度、色调
	 * @param value    数据值
	 * @param showTips 是否显示动画
	 */
	protected void showAdjustValue(String prefix, int value, boolean showTips) {
		String showValue = String.valueOf(value);
		// 5 becomes "+ 5", -5 becomes "- 5", and 0 stays "0".
		if (value > 0) {
			showValue = "+ " + value;
		} else if (value < 0) {
			showValue = "- " + Math.abs(value);
		}
		if (showTips) {
			showSeekbarTipsDelayed(prefix, showValue);
		} else {
			showSeekbarTips(prefix, showValue);
		}
	}

	/**
	 * Send data to listener to show.
	 */
	protected void notifyAdjustValue(String prefix, String value) {
		if (listener != null) {
			listener.showLabelValue(prefix, value);
		}
	}

	public void notifyPageUpdate() {
		if (listener != null) {
			listener.onSubmoduleReady();
		}
	}

	// 显示调节提示信息
	protected void showSeekbarTips(String label, String valueString) {
		// Does nothing unless initSeekbarTips() ran, which needs KEY_SEEKBAR_TIPS_VIEW set to true
		// in the arguments.
		if (seekbarTipContainer != null && adjustNameView != null && adjustValueView != null) {
			adjustNameView.setText(label);
			adjustValueView.setText(String.valueOf(valueString));
			seekbarTipContainer.setVisibility(View.VISIBLE);
		}
	}

	public void cancelPage() {
		cancelChanges();
	}

	protected void hideSeekbarTipsAnimated() {
		if (seekbarTipContainer != null && adjustNameView != null && adjustValueView != null
				&& activity != null) {
			Animation fadeOut = AnimationUtils.loadAnimation(activity, android.R.anim.fade_out);
			fadeOut.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					seekbarTipContainer.setVisibility(View.GONE);
					adjustNameView.setText("");
					adjustValueView.setText("");
				}
			});
			seekbarTipContainer.startAnimation(fadeOut);
		}

	}

	/**
	 * 显示数据，100毫秒后开始淡出动画。
	 */
	protected void showSeekbarTipsDelayed(String label, String valueString) {
		showSeekbarTips(label, valueString);// 显示提示
		// The tip is shown at once, and 100 ms later it starts fading out.
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				hideSeekbarTipsAnimated();
			}
		}, 100l);// 默认100毫秒开始播动画。
	}

	/**
	 * 开始对比，通常应该覆盖
	 */
	protected void onContrastPressed() {
	}

	/**
	 * 设置对比按钮状态
	 */
	protected void setContrastEnabled(boolean enabled) {
		if (contrastButton != null) {
			contrastButton.setEnabled(enabled);
		}
	}

	/**
	 * 停止对比，通常应该覆盖
	 */
	protected void onContrastReleased() {
	}

	/**
	 * 帮助按钮被点击
	 */
	protected void onHelpClicked() {
	}

	/**
	 * Set visibility of help button.
	 *
	 * @param visible if visible
	 */
	protected void setHelpVisible(boolean visible) {
		if (helpLayout != null) {
			helpLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 当确认美化时调用。<br>
	 * 子类覆盖此方法，实现具体确认美化操作
	 */
	protected void applyChanges() {
		// isCancelling is read when the menu-down animation ends to choose onSubmoduleApplied or
		// onSubmoduleCancelled.
		isCancelling = false;
		if (bottomMenuView != null && !menuDownAnim.hasStarted()) {
			bottomMenuView.startAnimation(menuDownAnim);
		} else if (listener != null) {
			listener.onSubmoduleApplied();
		}
	}

	/**
	 * 取消当前美化操作。<br> 子类覆盖此方法，实现具体取消美化操作
	 */
	protected void cancelChanges() {
		isCancelling = true;
		if (bottomMenuView != null && !menuDownAnim.hasStarted()) {
			bottomMenuView.startAnimation(menuDownAnim);
		} else if (listener != null) {
			listener.onSubmoduleCancelled();
		}
	}

	/**
	 * Load count for load barrier to listen.
	 */
	protected int getLoadCount() {
		return 0;
	}

	/**
	 * Generate a native context controller if needed. <br>
	 * It will be monitor by {@link #loadBarrier} to initiate the history
	 */
	protected StackedProcessor getNativeController() {
		return null;
	}

	/**
	 * Called on the UI thread when the native controller has initialized its history.
	 */
	protected void onNativeReady() {

	}

	/**
	 * Wait the loader done.
	 */
	protected void awaitLoadBarrier() {
		// Blocks the caller until every party arrives. If the wait is interrupted or the barrier
		// breaks, the dialog is dismissed and onBarrierReached() is never called.
		if (loadBarrier != null && !loadBarrier.isBroken()) {
			try {
				loadBarrier.await();
			} catch (Exception e) {
				loadBarrier = null;
				dismissWaitingDialog();
			}
		}
	}

	/**
	 * 当load 界面初始化完成之后 这个方法可以被继承
	 */
	protected void onBarrierReached() {

	}

	/**
	 * If other threads awaiting on barrier has been finished.
	 *
	 * @return whether all other threads has been done waiting for barrier
	 */
	protected boolean isLoadFinished() {
		// True when no barrier was created, or after barrierAction has cleared it.
		return loadBarrier == null || loadBarrier.getParties() == 0;
	}

	/**
	 * show dialog with loading message
	 */
	protected void showWaitingDialog() {
		if (null != activity) {
			// dismissWaitingDialog() nulls the field, so a new dialog is built after each
			// dismissal.
			if (null == waitingDialog) {
				waitingDialog = new CommonProgressDialog.CommonProgressDialogBuilder(activity).setCancelable(false)
						.setTheme(R.style.waitingDialog).setCanceledOnTouchOutside(false).create();
			}
			waitingDialog.show();
		}
	}

	/**
	 * log slide seekbar onece time.
	 */
	protected void logAdjustSlideOnce() {
		// Logged at most once per fragment instance. autoUseLogged works the same way.
		if (!slideEventLogged) {
			FlurryAgent.logEvent(getString(R.string.flurry_adjust_slidebar));
			slideEventLogged = true;
		}
	}

	/**
	 * log auto use onece time to flurry.
	 */
	protected void logAutoUseOnce() {
		if (!autoUseLogged) {
			FlurryAgent.logEvent(getString(R.string.flurry_auto_use));
			autoUseLogged = true;
		}
	}

	protected void fadeOutView(final View target) {
		// Makes the target visible first so the fade-out is seen, then sets it GONE at the end.
		// Needs activity to be non-null.
		target.setVisibility(View.VISIBLE);
		Animation viewAnimation = AnimationUtils.loadAnimation(activity, R.anim.alpha_out_2000);
		viewAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				target.setVisibility(View.GONE);
			}
		});
		target.startAnimation(viewAnimation);
	}

	private class BottomMenuDownListener implements Animation.AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {
			// Fires at the start of the menu-down animation, before the stop/start call made when
			// it ends.
			if (listener != null) {
				listener.onSubmoduleClosing();
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (listener != null) {
				if (isCancelling) {
					listener.onSubmoduleCancelled(); // 通知美化页面重新启动。
				} else {
					listener.onSubmoduleApplied(); // 通知美化页面停止。
				}
			}
		}

	}

	private class BottomMenuUpListener implements Animation.AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (beautyViewArea != null) {
				beautyViewArea.setVisibility(View.VISIBLE);
			}
			onPageReady();
			notifyPageUpdate();
		}

	}

	/**
	 * Static, so the click throttle is shared by every fragment instance of every subclass.
	 */
	private static long lastClickTime;
}
