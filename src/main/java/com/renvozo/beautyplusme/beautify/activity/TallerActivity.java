/*
 * Lets the user lengthen a horizontal band of a photo. Two draggable indicator lines mark the
 * band, and a seek bar stretches the rows between them through an EffectLinearStretch drawn on the
 * CompoundEffectPreview. Line positions are in preview coordinates and are shifted into bitmap
 * rows before they reach the stretch as slice positions. The stretch reports slice moves and its
 * length limit back through listener callbacks, which move the lines and cap the seek bar through
 * maxProgress. Each finished line drag, and each apply, commits the stretch to the TallerProcessor
 * and zeroes the seek bar; the seek bar swaps between a limit-only listener and this activity so
 * that progress changes made from code never stretch the image. Apply saves on a worker thread
 * under a progress dialog, and every exit goes through the menu-down animation, whose end finishes
 * the activity.
 */
package com.renvozo.beautyplusme.beautify.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.commsource.utils.ThreadUtil;
import com.commsource.utils.ToastUtils;
import com.flurry.android.FlurryAgent;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.renvozo.beautyplusme.beautify.nativecontroller.ImageStackModel;
import com.renvozo.beautyplusme.beautify.nativecontroller.TallerProcessor;
import com.renvozo.beautyplusme.beautify.taller.CompoundEffectActivityBase;
import com.renvozo.beautyplusme.beautify.taller.CompoundEffectPreview;
import com.renvozo.beautyplusme.beautify.taller.EffectLinearStretch;
import com.renvozo.beautyplusme.beautify.taller.RectBoundIndicateLine;
import com.renvozo.beautyplusme.beautify.taller.RectIndicateBlock;
import com.renvozo.beautyplusme.beautify.taller.ThumbSeekBar;
import com.renvozo.beautyplusme.beautify.utils.OperatorMenuHelper;
import com.renvozo.beautyplusme.common.widget.CommonProgressDialog;
import com.renvozo.beautyplusme.settings.AppSettings;
import com.renvozo.library.util.bitmap.BitmapUtil2;
import com.renvozo.plusme.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 身材长高Activity
 */
public class TallerActivity extends CompoundEffectActivityBase
        implements View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener,
        EffectLinearStretch.StretchListener, RectBoundIndicateLine.SizeChangeListener {

    /** 忽略抖动的阈值 */
    private static final int TOUCH_SLOP = 8;

    /** 显示指示线 */
    private static final int MSG_SHOW_INDICATORS = 1;

    /** 保存结果 */
    private static final int MSG_RESULT_OK = 2;

    /** 恢复seekbar监听 */
    private static final int MSG_RESTORE_SEEKBAR = 3;

    /** 刷新延迟 */
    private static final long SEEK_DELAY_MS = 150;

    /** 更新延迟 */
    private static final long UPDATE_DELAY_MS = 100;

    /** 未设置的值 */
    private static final int NO_VALUE = -1;

    /** 伸展因子 */
    private static final float MAX_STRETCH_FACTOR = 1500.0f;

    /** 未设置 */
    private static final int UNSET_PROGRESS = 101;

    /** 默认图片间距 */
    private static final int DEFAULT_PADDING_DIP = 30;

    /**
     * Progress and stretch value meaning no stretch; every reset path writes it to the seek bar
     * and to lastStretchValue.
     */
    private static final int ZERO = 0;

    private static final String TAG = TallerActivity.class.getSimpleName();

    /** 向下移动动画 */
    private Animation menuDownAnimation;

    /** 向上移动动画 */
    private Animation menuUpAnimation;
    /**
     * Bottom menu; the up animation plays on it during setup and the down animation plays on it
     * before the activity finishes.
     */
    private View mBottomMenu;

    /** 是否是取消状态 */
    private boolean cancelled = true;
    /**
     * Guards onStart so loadResultImage runs only on the first start of this instance, not again
     * after returning from the background.
     */
    private boolean hasStarted;
    /**
     * Tip bubbles stay null until showTips creates them, which happens only when shouldShowTip is
     * set; moveTips is likewise called only under that flag.
     */
    private TextView topTip, bottomTip;
    /**
     * Enabled once a stretch exists, either positive progress or a saved stretch, and disabled
     * again by reset.
     */
    private Button resetButton;
    /**
     * Hold-to-compare button; disabled until a stretch exists.
     */
    private ImageButton contrastButton;

    /** 上下指示 */
    private ArrayList<RectBoundIndicateLine> indicateLines = new ArrayList<>(2);

    /** 指示条块 */
    private RectIndicateBlock indicateBlock;
    /**
     * Stretch effect drawn on the preview; applyBitmap creates it when the first bitmap arrives.
     */
    private EffectLinearStretch stretchView;
    /**
     * Limit-only listener that just pins progress at maxProgress. It is installed whenever
     * progress is written from code; this activity is the listener only during a seek bar drag.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener;

    /** 是否未修改 */
    private boolean unmodified = true;

    /** 当前拉伸值 */
    private int lastStretchValue;

    /** 是否手动移动指示器 */
    private boolean lineMoved;

    /** 拖动开始时指示线的位置 */
    private int lineStartOffset;

    /** 拖动的指示器 */
    private RectBoundIndicateLine draggedLine;

    /** 拉伸视图容器 */
    private RelativeLayout stretchContainer;
    /**
     * Bitmap height captured in refreshStretch, used to scale between seek bar progress and
     * stretch pixels in both directions.
     */
    private int imageHeight;

    /** 伸展seekbar */
    private ThumbSeekBar heightSeekBar;

    /** 最大进度 */
    private int maxProgress = UNSET_PROGRESS;
    /**
     * Padding for the stretch's bottom limit and max height while no line height has been
     * reported; onCreate derives it from the display density.
     */
    private int minPadding = 0;
    /**
     * Default replaced in onCreate by DEFAULT_PADDING_DIP converted with the density, e.g. 90 px
     * at density 3.
     */
    private int verticalPadding = 60;
    /**
     * Indicator line height as reported by onSizeChanged; while it is NO_VALUE, padding falls back
     * to fixed dip values.
     */
    private int customPadding = NO_VALUE;

    /** 提示间隔 */
    public long stretchLimitIntervalMs = 2500 + 1000;

    /** 记录上次提示信息时间 */
    private long lastLimitToastTime = 0;

    /** 开始拖动的位置 */
    private int touchStartY = 0;

    /** 刷新 */
    private boolean needsRefresh;

    /** 请求恢复 */
    private boolean pendingRecalc = true;

    /** 是否应该显示tip */
    private boolean shouldShowTip = false;
    /**
     * Both are set when showTips creates the bubbles; a line's flag is cleared once the user
     * touches that line, which keeps its tip hidden from then on.
     */
    private boolean topTipShown = false;
    private boolean bottomTipShown = false;

    /**
     * Starting preview offsets of the two lines from setupLines, used as anchors for the tip
     * bubbles.
     */
    private int topLineOffset = 0;
    private int bottomLineOffset = 0;

    /**
     * Last progress seen by this activity's listener; moveTips uses it to push the tips apart.
     */
    private int currentProgress = 0;

    /**
     * One entry per successful commit, holding progress divided by 10 (progress 45 gives 4);
     * cleared by reset.
     */
    private ArrayList<Integer> progressHistory = new ArrayList<>();

    /** 空闲 */
    private boolean touchIdle = true;

    /** 拖动 */
    private boolean dragged = false;
    /**
     * Help overlay; a click on it or the back key hides it.
     */
    private View helpTipView;

    /** 是否已统计滑动条的使用 */
    protected boolean slidebarLogged = false;

    /** 是否在处理 */
    private boolean processing = false;

    /**
     * 处理界面消息
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The Handler is bound to the thread that built the activity, so these view changes
            // run on the UI thread even when saveAndExit sends from a worker. MSG_SHOW_INDICATORS
            // remeasures the block after a reset before the lines reappear. MSG_RESULT_OK marks
            // success and starts the exit animation. MSG_RESTORE_SEEKBAR ends a seek bar drag by
            // showing the lines and reinstalling the limit-only listener.
            switch (msg.what) {
                case MSG_SHOW_INDICATORS:
                    updateIndicateBlock();
                    setLinesVisible(true);
                    setIndicateBlockVisible(false);
                    break;
                case MSG_RESULT_OK:
                    setResult(RESULT_OK);
                    playMenuDownAnimation();
                    break;
                case MSG_RESTORE_SEEKBAR:
                    setLinesVisible(true);
                    setSeekBarListener(false);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 获取另一条线
     */
    private RectBoundIndicateLine getOtherLine(RectBoundIndicateLine line) {
        // Returns the line that is not the given one, or null if the given line is neither. As a
        // side effect it hides the given line's tip bubble and clears its shown flag, which is why
        // onTouch calls it on ACTION_DOWN and ignores the result.
        RectBoundIndicateLine otherLine = null;
        if (indicateLines != null) {
            if (line == indicateLines.get(0)) {
                if (topTipShown && topTip != null && topTip.getVisibility() == View.VISIBLE) {
                    topTip.setVisibility(View.GONE);
                    topTipShown = false;
                }

                otherLine = indicateLines.get(1);
            } else if (line == indicateLines.get(1)) {
                if (bottomTipShown && bottomTip != null && bottomTip.getVisibility() == View.VISIBLE) {
                    bottomTip.setVisibility(View.GONE);
                    bottomTipShown = false;
                }

                otherLine = indicateLines.get(0);
            }
        }

        return otherLine;
    }

    /**
     * Builds the two tip bubbles, centered horizontally and placed 55 px above the given line
     * offsets inside stretchContainer. Called only from setupLines while the one-time tip setting
     * is on; that setting is switched off right after.
     */
    private void showTips(int top, int bottom) {
        topTip = new TextView(this);
        bottomTip = new TextView(this);
        topTip.setText(getResources().getString(R.string.taller_tip_top));
        bottomTip.setText(R.string.taller_tip_bottom);
        topTip.setPadding(20, 2, 20, 2);
        bottomTip.setPadding(20, 2, 20, 2);
        topTip.setBackgroundResource(R.drawable.taller_tip_bg);
        bottomTip.setBackgroundResource(R.drawable.taller_tip_bg);
        topTip.setTextColor(getResources().getColor(R.color.color_4a4a4a));
        bottomTip.setTextColor(getResources().getColor(R.color.color_4a4a4a));
        topTip.setTextSize(14);
        bottomTip.setTextSize(14);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParams.setMargins(0, top - 55, 0, 0);

        topTip.setLayoutParams(layoutParams);

        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, bottom - 55, 0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        bottomTip.setLayoutParams(layoutParams);

        topTip.postInvalidate();
        topTip.postInvalidate();

        bottomTip.setVisibility(View.VISIBLE);
        topTip.setVisibility(View.VISIBLE);

        stretchContainer.addView(bottomTip);
        stretchContainer.addView(topTip);
    }

    /**
     * 初始化指示线
     */
    private void addIndicators(ViewGroup wrapper) {
        // Inflates the two lines and registers this activity for their size changes, so their
        // height can drive padding. It then inflates the shaded block shown between them while
        // dragging. Index 0 starts as type 1 (upper) and index 1 as type 2; all three stay hidden
        // until setupLines positions them.
        RectBoundIndicateLine topLine = (RectBoundIndicateLine) View.inflate(getApplicationContext(),
                R.layout.beauty_heighten_indicate_line2, null);
        topLine.setType(1);
        topLine.setSizeChangeListener(this);
        indicateLines.add(topLine);
        wrapper.addView(topLine);
        RectBoundIndicateLine bottomLine = (RectBoundIndicateLine) View.inflate(getApplicationContext(),
                R.layout.beauty_heighten_indicate_line2, null);
        bottomLine.setType(2);
        bottomLine.setSizeChangeListener(this);
        indicateLines.add(bottomLine);
        wrapper.addView(bottomLine);
        setLinesVisible(false);
        indicateBlock = (RectIndicateBlock) View.inflate(getApplicationContext(),
                R.layout.beauty_heighten_indicate_block2, null);
        indicateBlock.setIndicateText("");
        wrapper.addView(indicateBlock);
        setIndicateBlockVisible(false);
    }

    /**
     * 更新伸展
     *
     * @param topLine 顶部伸展线
     * @param bottomLine 底部伸展线
     */
    private void updateStretch(RectBoundIndicateLine topLine, RectBoundIndicateLine bottomLine) {
        // Converts the two line offsets to bitmap rows and hands them to the stretch as slice
        // positions. The lines may arrive in either order, because the sort picks the smaller one
        // as start.
        if (topLine == null || bottomLine == null) {
            return;
        }

        // 计算开始
        float stretchStart = 100.0f;

        // The bitmap is centered vertically in the preview, so half the spare height is the
        // bitmap's top in preview coordinates. Example: a 1200 px preview and a 900 px bitmap give
        // 150, so lines at 450 and 750 become rows 300 and 600. Without a bitmap a fixed 100 is
        // used.
        if (stretchView.getBitmap() != null) {
            stretchStart = (preview.getHeight() - stretchView.getBitmap().getHeight()) * 0.5f;
        }

        final int lineTop = (int) (topLine.getOffsetTop() - stretchStart);
        final int lineBottom = (int) (bottomLine.getOffsetTop() - stretchStart);

        int[] values = {lineTop, lineBottom};
        Arrays.sort(values);
        int start = values[0];
        int end = values[1];

        // 结束位置减去留白
        int verticalEnd = preview.getBottom() - (customPadding != NO_VALUE ? customPadding / 2 : minPadding);

        // verticalEnd is the preview bottom less half the line height, or less minPadding before a
        // height is known. Start is kept strictly above it and end at most on it, so start never
        // passes end; the equal case is handled below.
        if (start >= verticalEnd) {
            start = verticalEnd - 1;
        }

        if (end >= verticalEnd) {
            end = verticalEnd;
        }

        // 修正end
        try {
            // An empty range is widened to one pixel before it is passed to setSlicePositions.
            if (start == end) {
                end = start + 1;
            }

            stretchView.setSlicePositions(start, end);

        } catch (EffectLinearStretch.InvalidStretchParameterException ex) {
            ThrowableExtension.printStackTrace(ex);
        }
    }

    /**
     * 显示消息提示
     *
     * @param msg 消息
     */
    private void showToast(final String msg) {
        // Posts to the UI thread so that workers can call it too.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(TallerActivity.this, msg);
            }
        });
    }

    /**
     * While original is true the stretch draws from its backup instead of the current result;
     * invalidating the preview makes the switch show at once.
     */
    private void setShowOriginal(boolean original) {
        stretchView.setUseBackup(original);
        preview.invalidate();
    }

    /**
     * Repositions the tips after a seek bar release. The top tip rises and the bottom tip drops by
     * one sixth of the progress; for example, progress 60 moves each tip 10 px away from its
     * anchor. Tips hidden at the start of the drag come back only if a line touch has not cleared
     * their shown flag.
     */
    private void moveTips(int currentProgress) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParams.setMargins(0, topLineOffset - 55 - currentProgress / 6, 0, 0);
        topTip.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams bottomLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bottomLayoutParams.setMargins(0, bottomLineOffset - 55 + currentProgress / 6, 0, 0);
        bottomLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        topTip.setLayoutParams(layoutParams);
        bottomTip.setLayoutParams(bottomLayoutParams);

        bottomTip.postInvalidate();
        topTip.postInvalidate();

        if (topTipShown && topTip != null && topTip.getVisibility() == View.GONE) {
            topTip.setVisibility(View.VISIBLE);
        }

        if (bottomTipShown && bottomTip != null && bottomTip.getVisibility() == View.GONE) {
            bottomTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置还原按钮是否可用
     *
     * @param enabled 状态
     */
    private void setResetEnabled(boolean enabled) {
        resetButton.setEnabled(enabled);
    }

    /**
     * 保存并退出Activity
     */
    private void saveAndExit() {
        // Blocks input with a non-cancelable progress dialog, then commits the processor's edit on
        // a worker thread.
        final Dialog dialog = new CommonProgressDialog.CommonProgressDialogBuilder(this)
                .setCancelable(false).setTheme(R.style.waitingDialog).setCanceledOnTouchOutside(false).create();
        dialog.show();
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (tallerProcessor != null) {
                        final ImageStackModel model = new ImageStackModel(ImageStackModel.MODE_NULL);
                        model.setClazz(TallerActivity.class);
                        tallerProcessor.commitEdit(true);
                    }
                } catch (Exception ex) {
                    ThrowableExtension.printStackTrace(ex);
                } finally {
                    // The finally block runs even when the commit throws, so the processing guard
                    // is released, the result is set and the activity still leaves; the dialog is
                    // dismissed on the UI thread.
                    processing = false;
                    messageHandler.sendEmptyMessage(MSG_RESULT_OK);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });
    }

    /**
     * 设置上下线的可见性
     *
     * @param visible 是否可见
     */
    private void setLinesVisible(boolean visible) {
        for (RectBoundIndicateLine line : indicateLines) {
            // INVISIBLE rather than GONE keeps the lines in layout, so their sizes and positions
            // stay valid while they are hidden.
            line.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // Binds buttons and listeners, creates the indicator lines and starts the menu-up
        // animation. onCreate loads the animations before calling this; without them the menu
        // would not animate in and the help tip check at the end of that animation would never
        // run.
        resetButton = (Button) findViewById(R.id.button_reset);
        resetButton.setOnClickListener(this);

        // 后退
        findViewById(R.id.ibtn_beauty_cancel).setOnClickListener(this);

        // 确认
        findViewById(R.id.ibtn_beauty_apply).setOnClickListener(this);

        // 帮助
        findViewById(R.id.rl_btn_help).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_btn_help).setOnClickListener(this);

        // 标题文字
        ((TextView) findViewById(R.id.tv_beauty_title)).setText(R.string.beauty_main_taller);

        contrastButton = ((ImageButton) findViewById(R.id.ibtn_beauty_contrast));
        contrastButton.setEnabled(false);
        contrastButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Press and hold shows the original with the lines hidden; release or cancel
                // restores the result. Returning true keeps the whole gesture on this button.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setShowOriginal(true);
                        v.setPressed(true);
                        setLinesVisible(false);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        setShowOriginal(false);
                        v.setPressed(false);
                        setLinesVisible(true);
                        break;
                    default:
                        break;
                }

                return true;
            }
        });

        stretchContainer = (RelativeLayout) findViewById(R.id.stretch_view_container);
        addIndicators(stretchContainer);

        // 拉伸seekbar
        heightSeekBar = ((ThumbSeekBar) findViewById(R.id.heighten_seekbar));
        heightSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Runs before the SeekBar's own handling, which still receives every event because
                // this returns false.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // On touch down, the slice and the progress cap are recomputed with the
                        // limit-only listener installed, so the forced progress reset cannot
                        // stretch; only then does this activity become the listener for the drag.
                        setSeekBarListener(false);
                        refreshStretch();
                        setSeekBarListener(true);

                        // Lines are hidden only when the press lands on the thumb.
                        if (heightSeekBar.getSeekBarThumb().getBounds().contains((int) event.getX(), (int) event.getY())) {
                            setLinesVisible(false);
                        }

                        if (topTipShown && topTip != null && topTip.getVisibility() == View.VISIBLE) {
                            topTip.setVisibility(View.GONE);
                        }

                        if (bottomTipShown && bottomTip != null && bottomTip.getVisibility() == View.VISIBLE) {
                            bottomTip.setVisibility(View.GONE);
                        }

                        // Below the limit the stretch is notified. At the limit only the limit
                        // toast appears, at most once per stretchLimitIntervalMs (3500 ms).
                        if (!stretchView.isOverLimit()) {
                            stretchView.notifyStretchEnd();
                        } else {
                            final long nowMs = System.currentTimeMillis();

                            if (nowMs - lastLimitToastTime > stretchLimitIntervalMs) {
                                showToast(getString(R.string.beauty_heighten_stretch_reach_limit));
                                lastLimitToastTime = nowMs;
                            }
                        }

                        break;
                    case MotionEvent.ACTION_UP: {
                        // Finishes the stretch. Then, 150 ms later, the lines reappear and the
                        // limit-only listener returns. With pendingRecalc cleared, the next touch
                        // down recomputes only if a commit, reset or setup has set needsRefresh.
                        stretchView.updateStretch();

                        Message msg = Message.obtain();
                        msg.what = MSG_RESTORE_SEEKBAR;
                        messageHandler.sendMessageDelayed(msg, SEEK_DELAY_MS);

                        pendingRecalc = false;

                        // Tips follow the new progress only on a normal release, not on cancel.
                        if (shouldShowTip) {
                            moveTips(currentProgress);
                        }

                        break;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        stretchView.updateStretch();

                        Message msg = Message.obtain();
                        msg.what = MSG_RESTORE_SEEKBAR;
                        messageHandler.sendMessageDelayed(msg, SEEK_DELAY_MS);

                        pendingRecalc = false;

                        break;
                    }
                    default:
                        break;
                }

                return false;
            }
        });

        seekBarListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress at or above maxProgress is pinned to it; for example, after the limit
                // is hit maxProgress is 0 and every move snaps back to 0. This listener never
                // stretches.
                if (progress >= maxProgress) {
                    seekBar.setProgress(maxProgress);
                }

                Log.d("youhua", "progress = " + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };

        // 底部菜单
        final LinearLayout menu = (LinearLayout) findViewById(R.id.heighten_bottom_menu_bar);
        // The menu height is restored before the up animation starts on the bottom menu.
        OperatorMenuHelper.restoreMenuHeight(menu);

        mBottomMenu = findViewById(R.id.beauty_bottom_menu);
        if (menuUpAnimation != null && !menuUpAnimation.hasStarted()) {
            mBottomMenu.startAnimation(menuUpAnimation);
        }

        helpTipView = findViewById(R.id.tip_help_taller);

        helpTipView.setOnClickListener(this);
    }

    /**
     * 设置指示条块显示
     *
     * @param visible 是否显示
     */
    private void setIndicateBlockVisible(boolean visible) {
        indicateBlock.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 初始化上下指示器
     */
    private void setupLines() {
        // Places the lines at one third and two thirds of the bitmap height, shifted by the
        // bitmap's top in the preview. It returns early on an invalid bitmap, leaving the lines
        // hidden.
        final Bitmap bitmap = stretchView.getBitmap();

        if (!BitmapUtil2.isBitmapValid(bitmap)) {
            return;
        }

        final int w = bitmap.getWidth();
        final int h = bitmap.getHeight();
        int lineCount = indicateLines.size();
        int sliceCount = lineCount + 1;

        for (int i = 0; i < lineCount; i++) {
            // Both offsets center the bitmap in the preview. Example: a 1200 px preview and a 900
            // px bitmap give a top of 150, so the lines land at 450 and 750; the rectangle given
            // to each line is the bitmap area.
            int offsetTop = (preview.getHeight() - h) / 2;
            int offsetLeft = (preview.getWidth() - w) / 2;
            int lineOffsetTop = h / sliceCount * (i + 1) + offsetTop;
            RectBoundIndicateLine line = indicateLines.get(i);
            line.setRect(offsetLeft, offsetTop, offsetLeft + w, offsetTop + h);
            line.setOffsetTop(lineOffsetTop);

            if (i == 0) {
                topLineOffset = line.getOffsetTop();
            } else {
                bottomLineOffset = line.getOffsetTop();
            }

            // The default offset is where reset moves the line back to.
            line.setDefaultTopOffset(lineOffsetTop);
            line.setOnTouchListener(this);
        }

        updateIndicateBlock();

        if (shouldShowTip) {
            bottomTipShown = true;
            topTipShown = true;
            showTips(topLineOffset, bottomLineOffset);
            AppSettings.setBooleanFlag(this, "SHOULD_SHOW_STRETCH_TIP", false);
        }

        setLinesVisible(true);
        // Forces refreshStretch to pass the new lines to the stretch and reset progress and cap,
        // with the limit-only listener installed so the reset does not stretch.
        needsRefresh = true;
        setSeekBarListener(false);
        refreshStretch();
    }

    /**
     * 设置监听
     *
     * @param enabled true为本Activity的拉伸监听，否则为只限制进度的滑动条监听
     */
    private void setSeekBarListener(boolean enabled) {
        heightSeekBar.setOnSeekBarChangeListener(!enabled ? seekBarListener : this);
    }

    /**
     * 更新指示块区域
     */
    private void updateIndicateBlock() {
        // Finds the upper line by sorting the offsets and looking each up in a map keyed by
        // offset, then retypes the lines as 1 and 2 so their roles follow position after one is
        // dragged past the other. The block spans from the upper offset to the lower one and is as
        // wide as the bitmap. The drag handler steps a line off the other's offset, so the two
        // keys stay distinct during a drag.
        final int lineCount = indicateLines.size();
        final SparseArray<RectBoundIndicateLine> lineSet = new SparseArray<>();
        final int[] offsets = new int[lineCount];

        for (int i = 0; i < lineCount; i++) {
            RectBoundIndicateLine line = indicateLines.get(i);
            offsets[i] = line.getOffsetTop();
            int top = i == 0 ? offsets[0] : offsets[1];
            lineSet.append(offsets[i], line);
        }

        Arrays.sort(offsets);
        RectBoundIndicateLine topLine = lineSet.get(offsets[0]);
        RectBoundIndicateLine bottomLine = lineSet.get(offsets[1]);

        topLine.setType(1);
        bottomLine.setType(2);

        indicateBlock.setBounds(topLine.getRect().left, topLine.getOffsetTop(),
                stretchView.getBitmap().getWidth(), bottomLine.getOffsetTop() - topLine.getOffsetTop());
    }

    /**
     * 重置数据
     */
    private void reset() {
        // Restores padding, reloads the unstretched result into the stretch, moves the lines back
        // to their defaults and clears all progress and modification state.
        if (customPadding != NO_VALUE) {
            preview.setMinimalVerticalPadding(customPadding / 2 + verticalPadding / 2);
        } else {
            preview.setMinimalVerticalPaddingInDip(15);
        }

        stretchView.setBitmap(resultBitmap);
        stretchView.resetStretch();
        stretchView.resetStretch();

        for (RectBoundIndicateLine line : indicateLines) {
            line.setOffsetTop(line.getDefaultTopOffset());
        }

        setLinesVisible(false);

        // Lines reappear only after the delay, once MSG_SHOW_INDICATORS has recomputed the block
        // from the restored offsets.
        Message msg = Message.obtain();
        msg.what = MSG_SHOW_INDICATORS;
        messageHandler.sendMessageDelayed(msg, UPDATE_DELAY_MS);

        // The limit-only listener is in place before progress is zeroed, so the reset applies no
        // stretch.
        heightSeekBar.setOnSeekBarChangeListener(seekBarListener);
        heightSeekBar.setProgress(ZERO);
        lastStretchValue = ZERO;
        maxProgress = UNSET_PROGRESS;
        needsRefresh = true;
        pendingRecalc = true;

        setSeekBarListener(false);

        if (tallerProcessor != null) {
            tallerProcessor.refreshBitmaps();
        }

        resetButton.setEnabled(false);
        contrastButton.setEnabled(false);

        unmodified = true;
        progressHistory.clear();
    }

    /**
     * 提交修改
     */
    private void commitStretch() {
        // At zero progress the image is left alone, but the stretch is still marked for refresh.
        // With positive progress the stretched image is saved; on success the start ratio, end
        // ratio and scale go to the processor as one step, the live stretch is cleared and
        // progress divided by 10 is recorded. unmodified becomes false whenever progress was
        // positive, even if the save failed.
        if (heightSeekBar.getProgress() > ZERO) {
            // 保存数据
            if (stretchView.saveStretchedImage()) {
                // 按钮可用
                contrastButton.setEnabled(true);
                contrastButton.setVisibility(View.VISIBLE);
                resetButton.setEnabled(true);

                // 通知
                if (tallerProcessor != null) {
                    TallerProcessor.TallerProcessorData currentStep = new TallerProcessor.TallerProcessorData(stretchView.getStartRatio(),
                            stretchView.getEndRatio(), stretchView.getScale());
                    tallerProcessor.processAsUpdate(new TallerProcessor.TallerProcessorData[]{currentStep});
                }
                // Cleared once the processor has read the saved stretch.
                stretchView.resetStretch();

                progressHistory.add(heightSeekBar.getProgress() / 10);
            }

            unmodified = false;
        }

        // Makes the next refreshStretch reread the slice and cap from the new bitmap state.
        needsRefresh = true;
    }

    /**
     * 刷新拉伸
     */
    private void refreshStretch() {
        // Runs only when a commit, reset or setup has set needsRefresh, or while pendingRecalc is
        // still set. It pushes the current line positions, reads the bitmap height and zeroes
        // progress through the limit-only listener. maxProgress becomes 0 if the stretch is
        // already over its limit, otherwise UNSET_PROGRESS so that onStretchRatioChanged can set
        // the cap later.
        if (needsRefresh || pendingRecalc) {
            updateStretch(indicateLines.get(0), indicateLines.get(1));
            imageHeight = stretchView.getBitmap().getHeight();
            heightSeekBar.setOnSeekBarChangeListener(seekBarListener);
            heightSeekBar.setProgress(ZERO);
            lastStretchValue = ZERO;

            if (stretchView.isOverLimit()) {
                maxProgress = ZERO;
            } else {
                maxProgress = UNSET_PROGRESS;
            }

            needsRefresh = false;
        }
    }

    /**
     * 显示帮助Tip
     */
    private void showHelpTip() {
        helpTipView.setVisibility(View.VISIBLE);
    }

    /**
     * 底部菜单向下位移动画
     */
    private void playMenuDownAnimation() {
        // The hasStarted check keeps a second tap from restarting the animation; the animation's
        // end finishes the activity.
        if (menuDownAnimation != null && !menuDownAnimation.hasStarted()) {
            mBottomMenu.startAnimation(menuDownAnimation);
        }
    }

    /**
     * 统计第一次使用滑动条
     */
    private void logSlidebarUsage() {
        if (!slidebarLogged) {
            FlurryAgent.logEvent(getString(R.string.flurry_adjust_slidebar));
            slidebarLogged = true;
        }
    }

    @NonNull
    @Override
    public CompoundEffectPreview createPreview() {
        CompoundEffectPreview preview = (CompoundEffectPreview) findViewById(R.id.view_heighten);

        // Same padding rule as reset and onSizeChanged: half the line height plus half
        // verticalPadding once the height is known, otherwise 15 dip.
        if (customPadding != NO_VALUE) {
            preview.setMinimalVerticalPadding(customPadding / 2 + verticalPadding / 2);
        } else {
            preview.setMinimalVerticalPaddingInDip(15);
        }

        preview.setNeedTouchEditHelper(false);
        return preview;
    }

    @Override
    protected void applyBitmap(Bitmap source) {
        // Creates the stretch effect for the first bitmap and caps its height at the preview
        // height less the line height, or less twice minPadding plus one. Later calls only swap
        // the bitmap. setupLines then positions the lines from the preview's measured size.
        if (stretchView == null) {
            stretchView = new EffectLinearStretch(preview, 2, 3, 1);
            stretchView.setStretchListener(this);

            if (customPadding != NO_VALUE) {
                stretchView.setMaxHeight(preview.getHeight() - customPadding);
            } else {
                stretchView.setMaxHeight(preview.getHeight() - minPadding * 2 - 1);
            }

            preview.addEffect(stretchView);
        }

        stretchView.setBitmap(source);
        setupLines();
    }

    @Override
    public void onPreviewTap(CompoundEffectPreview preview) {
        // A tap shows the original and hides the lines; a long press shows the result and the
        // lines again.
        setShowOriginal(true);
        setLinesVisible(false);
    }

    @Override
    public void onStretchEnd(EffectLinearStretch stretch) {
        // Reapplies the last stretch value chosen by a seek bar drag.
        stretch.applyStretch((float) lastStretchValue);
    }

    @Override
    public void onStretchRatioChanged(EffectLinearStretch stretch, float value) {
        // Only the first report after maxProgress returns to UNSET_PROGRESS is used. It inverts
        // the drag mapping: value times 1500 over the image height, then the cube root of that
        // times 15000. Example: value 14 with imageHeight 1500 gives 14, and the cube root of
        // 210000 is about 59, so the seek bar is capped at 59. A result of 0 becomes 1, and the
        // limit toast is throttled as usual.
        if (maxProgress == UNSET_PROGRESS) {
            int progress = (int) (value * MAX_STRETCH_FACTOR / imageHeight);
            progress = (int) Math.pow(progress * 100 * 100 * 1.5, 0.3333333333333333);
            maxProgress = progress <= 0 ? 1 : progress;
            // With this activity listening, moving progress to the cap goes to the pinning branch
            // of onProgressChanged.
            heightSeekBar.setProgress(maxProgress);
            final long nowMs = System.currentTimeMillis();

            if (nowMs - lastLimitToastTime > stretchLimitIntervalMs) {
                showToast(getString(R.string.beauty_heighten_stretch_reach_limit));
                lastLimitToastTime = nowMs;
            }
        }
    }

    @Override
    public void onSliceRectChanged(EffectLinearStretch stretch, Rect bounds, int type) {
        // type indexes indicateLines, so 0 moves the first line and 1 the second; the bounds
        // bottom is clamped to the stretch's vertical end.
        if (indicateLines != null && indicateLines.size() > type) {
            int offset = bounds.bottom < stretchView.getVerticalEnd() ? bounds.bottom : stretchView.getVerticalEnd();
            indicateLines.get(type).setOffsetTop(offset);
        }
    }

    @Override
    public void onSizeChanged(RectBoundIndicateLine line, int width, int height, int oldWidth, int oldHeight) {
        // The line height becomes customPadding, and the preview keeps half of it plus half of
        // verticalPadding; for example, a 40 px line at density 3 gives 20 + 45 = 65 px.
        if (line != null && (line == indicateLines.get(0) || line == indicateLines.get(1))) {
            customPadding = height;
            if (customPadding != NO_VALUE) {
                preview.setMinimalVerticalPadding(customPadding / 2 + verticalPadding / 2);
            } else {
                preview.setMinimalVerticalPaddingInDip(15);
            }
        }
    }

    public void showHelpTipIfNeeded() {
        // Shows the help tip on at most the first three times this check runs, counted in app
        // settings; it runs when the menu finishes sliding in.
        if (AppSettings.getIntValue(this, "SP_KEY_SHOW_TALLER_HELP_TIP") < 3) {
            showHelpTip();
            AppSettings.incrementCounter(this, "SP_KEY_SHOW_TALLER_HELP_TIP");
        }
    }

    @Override
    public void onPreviewLongPress(CompoundEffectPreview preview) {
        setShowOriginal(false);
        setLinesVisible(true);
    }

    @Override
    public void onClick(View v) {
        // Clicks that isFastClick flags within 300 ms are dropped.
        if (isFastClick(300L)) return;

        switch (v.getId()) {
            // 图片恢复初始化
            case R.id.button_reset:
                setSeekBarListener(false);
                reset();
                break;
            // 帮助
            case R.id.rl_btn_help:
                showHelpTip();
                break;
            case R.id.ibtn_beauty_cancel:
                // Cancel releases the processor's state and leaves through the menu-down
                // animation, which finishes the activity when it ends.
                cancelled = true;
                if (tallerProcessor != null) {
                    tallerProcessor.releaseAll();
                }
                setSeekBarListener(false);
                playMenuDownAnimation();
                break;
            // 帮助提示
            case R.id.tip_help_taller:
                helpTipView.setVisibility(View.GONE);
                break;
            // 确认保存
            case R.id.ibtn_beauty_apply:
                cancelled = false;

                // processing blocks a second apply while the save runs; saveAndExit clears it in
                // its finally block.
                if (!processing) {
                    processing = true;
                    commitStretch();
                    setSeekBarListener(false);

                    // Read after commitStretch, which may have set unmodified to false; with no
                    // change the activity leaves at once without saving.
                    final boolean unmodified = TallerActivity.this.unmodified;

                    if (!unmodified) {
                        saveAndExit();
                    } else {
                        processing = false;
                        playMenuDownAnimation();
                    }
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beauty_heighten2);

        // Both animations are loaded before initViews, which starts the up animation on the menu.
        menuDownAnimation = AnimationUtils.loadAnimation(this, R.anim.beauty_bottom_menu_down);
        menuDownAnimation.setAnimationListener(new MenuHideListener());

        menuUpAnimation = AnimationUtils.loadAnimation(this, R.anim.beauty_bottom_menu_up);
        menuUpAnimation.setAnimationListener(new MenuShowListener());

        // One-time setting; setupLines turns it off after showing the tips.
        shouldShowTip = AppSettings.isSwitchEnabled(this, "SHOULD_SHOW_STRETCH_TIP");

        initViews();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        minPadding = (int) (displayMetrics.density * 0.0f);
        verticalPadding = (int) (displayMetrics.density * DEFAULT_PADDING_DIP);

        // The page event is logged only on a fresh create, not after recreation from saved state.
        if (savedInstanceState == null) {
            FlurryAgent.logEvent(getString(R.string.flurry_taller_page));
        }
    }

    @Override
    public void onDestroy() {
        if (stretchView != null) {
            stretchView.release();
        }

        if (messageHandler != null) {
            // Pending delayed messages are dropped so that none touches the views after destroy.
            messageHandler.removeCallbacksAndMessages(null);
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes the help tip first; otherwise it acts like cancel. Returning true skips
            // the default finish, which the exit animation performs instead.
            if (helpTipView.getVisibility() == View.VISIBLE) {
                helpTipView.setVisibility(View.GONE);
            } else {
                cancelled = true;
                if (tallerProcessor != null) {
                    tallerProcessor.releaseAll();
                }
                setSeekBarListener(false);
                playMenuDownAnimation();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Listener during seek bar drags. Any progress hides the lines and enables reset and
        // compare. At progress 0, both stay enabled only if a stretch was already saved, and
        // unmodified follows the same rule.
        setLinesVisible(false);
        currentProgress = progress;

        if (progress > ZERO) {
            setResetEnabled(true);
            contrastButton.setEnabled(true);
            contrastButton.setVisibility(View.VISIBLE);
            unmodified = false;
        } else {
            setResetEnabled(stretchView.isSaved());
            contrastButton.setEnabled(stretchView.isSaved());
            unmodified = stretchView.isSaved() ? false : true;
        }

        if (progress < maxProgress) {
            if (fromUser) {
                // 开始拉伸
                float value = progress * progress * progress / 15000.0f;
                value = (int) value * ((float) imageHeight / MAX_STRETCH_FACTOR);
                int intValue = (int) value;

                // The stretch is applied only while the bitmap is shorter than the preview, or
                // when the new value is below the last one, so shrinking is always allowed.
                if (stretchView.getBitmap().getHeight() < preview.getHeight() || lastStretchValue > intValue) {
                    lastStretchValue = intValue;
                    stretchView.applyStretch((float) intValue);
                }
            }
        } else {
            // At or above the cap, progress is pinned, and a user move gets the throttled limit
            // toast.
            seekBar.setProgress(maxProgress);

            if (fromUser) {
                final long nowMs = System.currentTimeMillis();

                if (nowMs - lastLimitToastTime > stretchLimitIntervalMs) {
                    showToast(getString(R.string.beauty_heighten_stretch_reach_limit));
                    lastLimitToastTime = nowMs;
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (!hasStarted) {
            hasStarted = true;
            loadResultImage();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Log.d(TAG, "onStartTrackingTouch");
        // Records the first seek bar use of this activity instance.
        logSlidebarUsage();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Log.d(TAG, "onStopTrackingTouch");
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touch handler for the indicator lines. Only one line is dragged at a time: while
        // draggedLine is set, touches on the other line are refused. Returning true keeps the
        // whole gesture on the line.
        if (v instanceof RectBoundIndicateLine) {
            RectBoundIndicateLine currentLine = (RectBoundIndicateLine) v;

            // 已经设置，且不是同一个
            if (draggedLine != null && draggedLine != currentLine) return false;

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // Records the start offset and raw y, brings the line above the other views
                    // and shows the block between the lines; getOtherLine is called only to hide
                    // this line's tip.
                    touchIdle = false;
                    dragged = false;

                    v.setPressed(true);

                    v.bringToFront();
                    updateIndicateBlock();
                    lineStartOffset = currentLine.getOffsetTop();

                    touchStartY = (int) event.getRawY();
                    draggedLine = currentLine;
                    lineMoved = false;
                    setIndicateBlockVisible(true);

                    // 隐藏当前线的提示
                    getOtherLine(currentLine);

                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // On release after a real move, the cap is reset from whether the stretch is
                    // over its limit, the stretch is committed and the seek bar is zeroed through
                    // the limit-only listener so the reset does not stretch. pendingRecalc is
                    // cleared because needsRefresh already forces the next refresh.
                    if (!touchIdle) {
                        lineStartOffset = 0;
                        v.setPressed(false);
                        draggedLine = null;
                        setIndicateBlockVisible(false);

                        if (lineMoved) {
                            if (stretchView.isOverLimit()) {
                                maxProgress = 0;
                            } else {
                                maxProgress = UNSET_PROGRESS;
                            }

                            commitStretch();
                            heightSeekBar.setOnSeekBarChangeListener(seekBarListener);
                            heightSeekBar.setProgress(0);
                            lastStretchValue = 0;
                            needsRefresh = true;
                            pendingRecalc = false;

                            setSeekBarListener(false);

                            setLinesVisible(true);
                            lineMoved = false;
                        }
                    }

                    break;
                case MotionEvent.ACTION_MOVE:
                    final int deltaY = (int) (event.getRawY() - touchStartY);

                    // Moves shorter than TOUCH_SLOP (8 px) are ignored until one reaches it; after
                    // that every move follows the finger.
                    if (Math.abs(deltaY) >= TOUCH_SLOP) {
                        dragged = true;
                    }

                    if (!touchIdle && dragged) {
                        int offset = deltaY + lineStartOffset;

                        // Clamps the line inside the stretched image as centered in the preview.
                        // Example: a 1200 px preview, a 900 px bitmap and no stretch give topEnd
                        // 150 and bottomEnd 1050, so offsets stay between 151 and 1049.
                        int topEnd = (preview.getHeight() - (stretchView.getBitmap().getHeight() + stretchView.getStretchLength())) / 2;

                        if (offset <= topEnd) {
                            offset = topEnd + 1;
                        }

                        int bottomEnd = stretchView.getBitmap().getHeight() + topEnd + stretchView.getStretchLength();

                        if (offset >= bottomEnd - 1) {
                            offset = bottomEnd - 1;
                        }

                        RectBoundIndicateLine secondaryLine = getOtherLine(currentLine);

                        // 与另一条线重合
                        if (secondaryLine != null && secondaryLine.getOffsetTop() == offset) {
                            // Steps one pixel off the other line so the offsets never match: up
                            // when above the lowest allowed position, otherwise down. Example: at
                            // offset 151 with topEnd 150, topEnd becomes 151 and the offset moves
                            // to 152.
                            int top = offset;

                            topEnd++;

                            if (top > topEnd) {
                                offset--;
                            } else {
                                offset++;
                            }

                            currentLine.setOffsetTop(offset);
                        } else {
                            currentLine.setOffsetTop(offset);
                        }

                        // 更新指示区域
                        updateIndicateBlock();
                        // A commit happens on release only when this is set.
                        lineMoved = true;
                    }

                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // Lifting the first pointer of a multi-touch ends the drag like a normal
                    // release, marks the line idle again and, at the limit, counts the drag as a
                    // change.
                    if (event.getActionIndex() == 0) {
                        lineStartOffset = 0;
                        v.setPressed(false);
                        draggedLine = null;
                        setIndicateBlockVisible(false);
                        touchIdle = true;

                        if (lineMoved) {
                            if (stretchView.isOverLimit()) {
                                maxProgress = 0;
                                unmodified = false;
                            } else {
                                maxProgress = UNSET_PROGRESS;
                            }

                            commitStretch();
                            heightSeekBar.setOnSeekBarChangeListener(seekBarListener);
                            heightSeekBar.setProgress(0);
                            lastStretchValue = 0;
                            needsRefresh = true;
                            pendingRecalc = false;

                            setSeekBarListener(false);

                            setLinesVisible(true);
                            lineMoved = false;
                        }
                    }

                    break;
                default:
                    break;
            }
        }

        return true;
    }

    /**
     * 隐藏菜单监听
     */
    private class MenuHideListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Finishes with a fade once the menu has slid out; cancel, back and both apply paths
            // end here.
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            mBottomMenu.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * 显示菜单监听
     */
    private class MenuShowListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The help tip check waits until the menu has finished sliding in.
            showHelpTipIfNeeded();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }
}
