/*
 * Runs the one-tap beauty screen. Three buttons pick a beauty intensity of 0.3, 0.525 or 0.775,
 * and a FilterEffectController re-renders the photo with that level on a worker thread.
 * notifyPageUpdate polls every 50 ms until onNativeReady sets ready, then calls applyBeautyLevel.
 * applyBeautyLevel builds FilterParams, processes them and posts messages back to handler: one
 * dismisses the waiting dialog and, on the first pass after onCreate, another plays a one-second
 * overlay animation. applyChanges stores the chosen mode and commits the edit, while cancelChanges
 * reverts it; both then call the base implementation on the UI thread.
 */
package com.renvozo.beautyplusme.beautify.fragment;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.renvozo.beautyplusme.beautify.nativecontroller.FilterEffectController;
import com.renvozo.beautyplusme.beautify.nativecontroller.ImageStackModel;
import com.renvozo.beautyplusme.beautify.nativecontroller.StackedProcessor;
import com.renvozo.beautyplusme.beautify.widget.gesturewidget.RealtimeFilterImageView;
import com.renvozo.beautyplusme.settings.SettingsStore;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.app.ResourceUtils;
import com.renvozo.library.util.locale.DisplayUtils;
import com.renvozo.plusme.R;

public class BeautyOneKeyFragment extends BaseBeautifyFragment {
  //模式
  private static final int MODE_OFF = 0;
  /**
   * These mode values are the integers stored by SettingsStore.setAutoBeautyLevel in applyChanges
   * and read back in restoreSavedLevel, where MODE_OFF is displayed as normal.
   */
  private static final int MODE_MILD = 1;
  private static final int MODE_NORMAL = 2;
  private static final int MODE_EXTREME = 3;
  //消息handler
  private static final int MSG_APPLY_EFFECT = 2;
  /**
   * Message codes sent from worker threads: MSG_APPLY_EFFECT only closes the waiting dialog, and
   * MSG_SHOW_ANIMATION starts the overlay.
   */
  private static final int MSG_SHOW_ANIMATION = 3;
  private Button mildButton;
  private Button normalButton;
  private Button extremeButton;
  private View leftLine;
  private View rightLine;
  private View bottomMenu;
  private Activity hostActivity;
  private FilterEffectController controller;
  private FilterEffectController.FilterParams params = new FilterEffectController.FilterParams();
  private FrameLayout animationArea;
  private RealtimeFilterImageView filterImageView;
  private int topMargin;
  /**
   * Bound to the looper of the thread that builds the fragment, so dialog and animation work sent
   * from the workers runs on that thread instead of on the worker.
   */
  private Handler handler = new Handler(Looper.myLooper()) {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case MSG_APPLY_EFFECT:
          dismissWaitingDialog();
          break;
        case MSG_SHOW_ANIMATION:
          playBeautyAnimation();
          break;
      }
    }
  };
  /**
   * Current level passed to FilterParams.beautyLevel. Its default equals the normal level, and
   * onClick compares it before and after a click to decide whether to reprocess.
   */
  private float intensity = 0.525f;
  /**
   * Limits the level-switch analytics event to one per fragment instance.
   */
  private boolean flurryLogged = false;
  /**
   * Set in onCreate and cleared by the first applyBeautyLevel worker, so the overlay animation
   * plays only on that first pass.
   */
  private boolean needsAnimation = false;
  /**
   * Started in onCreate; its run does nothing but block in the base class's awaitLoadBarrier.
   */
  private Thread loaderThread = new Thread() {
    @Override
    public void run() {
      awaitLoadBarrier();
    }
  };
  /**
   * Pending overlay-removal runnable. It is kept so onDestroy can cancel it, and the task nulls it
   * once it has run.
   */
  private RemoveAnimationTask animationTask;
  private int currentMode = MODE_NORMAL;
  /**
   * Written by onNativeReady and read by the polling runnable in notifyPageUpdate.
   */
  private boolean ready = false;
  /**
   * Token passed to every postAtTime poll, so that onDestroy can drop all pending polls with one
   * removeCallbacksAndMessages call.
   */
  private final Object pollToken = new Object();

  /**
   * Styles one button as selected or not, and the selected branch also sets the divider lines.
   * Mild shows only the right line, normal hides both, and any other button gets the extreme
   * styling, which shows only the left line.
   */
  private void updateButtonStyle(Button button, boolean checked) {
    if (checked) {
      if (button == mildButton) {
        button.setBackgroundResource(R.drawable.beauty_one_key_mild_selected);
        leftLine.setVisibility(View.GONE);
        rightLine.setVisibility(View.VISIBLE);
      } else if (button == normalButton) {
        button.setBackgroundResource(R.drawable.beauty_one_key_normal_selected);
        leftLine.setVisibility(View.GONE);
        rightLine.setVisibility(View.GONE);
      } else {
        button.setBackgroundResource(R.drawable.beauty_one_key_extreme_selected);
        leftLine.setVisibility(View.VISIBLE);
        rightLine.setVisibility(View.GONE);
      }
      button.setTextColor(getContext().getResources().getColor(R.color.white));
    } else {
      button.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
      button.setTextColor(getContext().getResources().getColor(R.color.color_fb5986));
    }
  }

  /**
   * Posted to the UI thread because the load worker calls it. It does nothing before onAttach has
   * set hostActivity.
   */
  private void showOriginalImage(final boolean original) {
    if (hostActivity != null) {
      hostActivity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (controller != null) {
            if (controller.getLastBitmap() != null) {
              filterImageView.setBlurDarkBitmap(controller.getLastBitmap().getImage());
            }
            if (controller.getShowBitmap() != null) {
              filterImageView.crossfadeFilter(controller.getShowBitmap().getImage(), 1);
            }
          }
          filterImageView.setShowOriginalBitmap(original);
        }
      });
    }
  }

  /**
   * Must run after the buttons exist, because updateButtonStyle dereferences them. A saved
   * MODE_OFF is shown as normal. A saved value outside 0 to 3 matches no case, so intensity and
   * currentMode keep their values and no button is restyled.
   */
  private void restoreSavedLevel() {
    int currentLevel = SettingsStore.getAutoBeautyLevel(hostActivity);
    //设置UI界面
    switch (currentLevel) {
      case MODE_OFF:
      case MODE_NORMAL:
        intensity = 0.525f;
        updateButtonStyle(mildButton, false);
        updateButtonStyle(normalButton, true);
        updateButtonStyle(extremeButton, false);
        currentMode = MODE_NORMAL;
        break;
      case MODE_MILD:
        intensity = 0.3f;
        updateButtonStyle(mildButton, true);
        updateButtonStyle(normalButton, false);
        updateButtonStyle(extremeButton, false);
        currentMode = MODE_MILD;
        break;
      case MODE_EXTREME:
        intensity = 0.775f;
        updateButtonStyle(mildButton, false);
        updateButtonStyle(normalButton, false);
        updateButtonStyle(extremeButton, true);
        currentMode = MODE_EXTREME;
        break;
    }
  }

  /**
   * Work goes ahead when loading has finished or when no dialog can be shown, and the dialog
   * appears only where allowed. For example, if loading is unfinished and a dialog is allowed, the
   * call returns without processing.
   */
  private void applyBeautyLevel() {
    if (controller == null) return;
    if (isLoadFinished() || !canShowDialog()) {
      if (canShowDialog()) {
        showWaitingDialog();
      }
      //开线程处理加
      new Thread(new Runnable() {
        @Override
        public void run() {
          // The field gets a fresh FilterParams each time. Only beautyLevel varies; dark corner,
          // blur and type are zeroed and alpha is full.
          params = new FilterEffectController.FilterParams();
          params.beautyLevel = intensity;
          params.darkCornerRadius = 0;
          params.darkCornerStrength = 0;
          params.blur = false;
          params.type = 0;
          params.alpha = 1;

          //处理一般图像更新
          if (controller.getShowBitmap() != null) {
            controller.process(params);
            controller.setParams(params);
          }
          handler.obtainMessage(MSG_APPLY_EFFECT).sendToTarget();
          //动画的处理
          if (needsAnimation) {
            handler.obtainMessage(MSG_SHOW_ANIMATION).sendToTarget();
            //重置动画需要显示标志，下次不需要显示
            needsAnimation = false;
          }
          // Blocks on the base load barrier before the filtered image is crossfaded in.
          awaitLoadBarrier();
          //显示经过滤镜的图像
          showOriginalImage(false);
        }
      }).start();
    }
  }

  /**
   * Overlays an animation on the image area and schedules RemoveAnimationTask to remove it after
   * 1000 ms. The cast requires camera_picture_beauty to be an AnimationDrawable. Nothing happens
   * before onAttach.
   */
  private void playBeautyAnimation() {
    if (hostActivity != null) {
      ImageView imageView = new ImageView(hostActivity);
      imageView.setImageResource(R.drawable.camera_picture_beauty);
      ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT);
      animationArea.addView(imageView, params);
      AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
      animationDrawable.start();
      animationTask = new RemoveAnimationTask(imageView, animationDrawable);
      handler.postDelayed(animationTask, 1000);
    }
  }

  private void reportModeSwitch() {
    if (!flurryLogged) {
      FlurryAgent.logEvent(ResourceUtils.getString(R.string.flurry_switch_beautification_level));
      flurryLogged = true;
    }
  }

  @Override
  protected StackedProcessor getNativeController() {
    // Created lazily and then reused, so every call returns the same controller instance.
    if (controller==null){
      controller=new FilterEffectController();
    }
    return controller;
  }

  @Override
  public void notifyPageUpdate() {
    super.notifyPageUpdate();
    //原生层未就绪时每50ms轮询一次
    if (!ready) {
      // Reposts the same runnable every 50 ms with pollToken until ready flips, then applies the
      // level once. For example, if ready is set 120 ms in, polls run at 50, 100 and 150 ms, and
      // the third one applies.
      handler.postAtTime(new Runnable() {
        @Override
        public void run() {
          if (!ready) {
            handler.postAtTime(this, pollToken, SystemClock.uptimeMillis() + 50);
          } else {
            applyBeautyLevel();
          }
        }
      }, pollToken, SystemClock.uptimeMillis() + 50);
    } else {
      applyBeautyLevel();
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Used for UI-thread posting and settings access; the null checks elsewhere cover the time
    // before attach.
    this.hostActivity = activity;
  }

  @Override
  public void onClick(View v) {
    // A click within 300 ms of the previous one is dropped before any state changes.
    if (isRapidClick(300)) {
      return;
    }
    super.onClick(v);
    // Saved so that clicking the level already selected skips reprocessing, although the styles
    // and mode are still reapplied.
    float lastIntensity = intensity;

    switch (v.getId()) {
      case R.id.btn_beauty_mild:
        intensity = 0.3f;
        updateButtonStyle(mildButton, true);
        updateButtonStyle(normalButton, false);
        updateButtonStyle(extremeButton, false);
        currentMode = MODE_MILD;
        break;
      case R.id.btn_beauty_nor:
        intensity = 0.525f;
        updateButtonStyle(mildButton, false);
        updateButtonStyle(normalButton, true);
        updateButtonStyle(extremeButton, false);
        currentMode = MODE_NORMAL;
        break;
      case R.id.btn_beauty_extreme:
        intensity = 0.775f;
        updateButtonStyle(mildButton, false);
        updateButtonStyle(normalButton, false);
        updateButtonStyle(extremeButton, true);
        currentMode = MODE_EXTREME;
        break;
    }
    // Logged even when the level did not change.
    reportModeSwitch();
    if (lastIntensity != intensity) {
      applyBeautyLevel();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ignoreThrottle = true;
    // The loader thread starts as soon as the fragment is created, before any view exists.
    loaderThread.start();
    needsAnimation = true;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.beauty_one_key_fragment, container, false);
    animationArea = (FrameLayout) v.findViewById(R.id.beauty_view_area);
    bottomMenu = v.findViewById(R.id.beauty_bottom_menu);
    topMargin = DisplayUtils.dipToPx(25f);
    filterImageView = (RealtimeFilterImageView) v.findViewById(R.id.riv_beauty_process_show);
    // controller is read here without a null check, so getNativeController must have created it
    // before the view is inflated. The original bitmap backs the press-to-compare view and the
    // show bitmap backs the filtered layer.
    if (controller.getOriginalBitmap() != null) {
      Debug.e("Test", "设置一张原图，作为长按时显示");
      filterImageView.setImageBitmap(controller.getOriginalBitmap().getImage());
    }
    if (controller.getShowBitmap() != null) {
      filterImageView.setFilterBitmap(controller.getShowBitmap().getImage());
    }

    // Holding the contrast button shows the original, and release or cancel shows the filtered
    // result. Returning true consumes the down event, so the up and cancel events reach this
    // listener.
    v.findViewById(R.id.ibtn_beauty_contrast).setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
            showOriginalImage(true);
            break;
          case MotionEvent.ACTION_UP:
          case MotionEvent.ACTION_CANCEL:
            showOriginalImage(false);
            break;
        }
        return true;
      }
    });

    leftLine = v.findViewById(R.id.v_left_line);
    rightLine = v.findViewById(R.id.v_right_line);
    mildButton = (Button) v.findViewById(R.id.btn_beauty_mild);
    normalButton = (Button) v.findViewById(R.id.btn_beauty_nor);
    extremeButton = (Button) v.findViewById(R.id.btn_beauty_extreme);
    mildButton.setOnClickListener(this);
    normalButton.setOnClickListener(this);
    extremeButton.setOnClickListener(this);
    // Must follow the button and line lookups above, because it restyles those views.
    restoreSavedLevel();
    return v;
  }

  @Override
  public void onDestroy() {
    // Cancels the overlay removal and any pending readiness polls, so none of them runs after
    // destroy.
    if (animationTask != null) {
      handler.removeCallbacks(animationTask);
    }
    handler.removeCallbacksAndMessages(pollToken);
    super.onDestroy();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    titleView.setText(R.string.beauty_main_one_key_beauty);
    setHelpVisible(false);
  }

  @Override
  protected void applyChanges() {
    // The chosen mode is saved even when the commit below is skipped.
    if (hostActivity!=null&&!hostActivity.isFinishing()){
      SettingsStore.setAutoBeautyLevel(hostActivity,currentMode);
    }
    if (controller==null||!isLoadFinished()||hostActivity==null)return;
    showWaitingDialog();
    //开线程处理加
    new Thread(new Runnable() {
      @Override
      public void run() {
        ImageStackModel markerNode = new ImageStackModel(ImageStackModel.MODE_NULL);
        markerNode.setClazz(BeautyOneKeyFragment.class);
        // commitEdit runs off the UI thread, and the base applyChanges runs back on the UI thread
        // only after it returns.
        controller.commitEdit(true);
        handler.obtainMessage(MSG_APPLY_EFFECT).sendToTarget();
        if (hostActivity != null) {
          hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              BeautyOneKeyFragment.super.applyChanges();
            }
          });
        }
      }
    }).start();
  }

  @Override
  protected void cancelChanges() {
    if (controller==null||!isLoadFinished()||hostActivity==null)return;
    showWaitingDialog();
    //开线程处理回退
    new Thread(new Runnable() {
      @Override
      public void run() {
        // revertAll discards the edits on the worker, and the base cancelChanges follows on the UI
        // thread.
        controller.revertAll();
        handler.obtainMessage(MSG_APPLY_EFFECT).sendToTarget();
        if (hostActivity != null) {
          hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              BeautyOneKeyFragment.super.cancelChanges();
            }
          });
        }
      }
    }).start();
  }

  @Override
  protected int getLoadCount() {
    return 2;
  }

  @Override
  protected void onNativeReady() {
    super.onNativeReady();
    // Lets the notifyPageUpdate poll go on to applyBeautyLevel.
    ready = true;
  }

  /**
   * Run by handler one second after playBeautyAnimation. It stops and removes the overlay, then
   * clears animationTask so the fragment no longer holds the removed view.
   */
  private class RemoveAnimationTask implements Runnable {
    private ImageView imageView;
    private AnimationDrawable animationDrawable;

    public RemoveAnimationTask(ImageView imageView, AnimationDrawable animationDrawable) {
      this.imageView = imageView;
      this.animationDrawable = animationDrawable;
    }

    @Override
    public void run() {
      animationDrawable.stop();
      animationArea.removeView(imageView);
      imageView = null;
      animationDrawable = null;
      animationTask = null;
    }
  }
}
