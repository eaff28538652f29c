/*
 * Runs the filter-effects editing screen: a horizontal, expandable list of filter groups, a
 * vertical strength bar, and blur and dark-corner toggles over a live preview. Filter data loads
 * on loaderThread, and the screen fills only after three flags are set: dataLoaded on the loader,
 * viewCreated in onViewCreated and dataReady in onNativeReady. Each setter posts
 * MESSAGE_DATA_LOADED, so fillFilterDataToView runs once all three hold and then selects the saved
 * default filter. A selection, whether by tap, by an up or down fling or at startup, goes through
 * selectFilter, which updates the list, name and bar and calls applyFilterAsync. That method
 * rebuilds the controller parameters on a worker thread, runs filterController.process, and posts
 * the new bitmaps back through refreshPreview. applyChanges commits the edit on a worker thread
 * and cancelChanges releases it, each before handing back to the base class on the UI thread.
 */
package com.renvozo.beautyplusme.beautify.fragment;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.commsource.utils.ToastUtils;
import com.flurry.android.FlurryAgent;
import com.renvozo.beautyplusme.app.BeautyPlusMeApplication;
import com.renvozo.beautyplusme.beautify.nativecontroller.StackedProcessor;
import com.renvozo.beautyplusme.beautify.nativecontroller.FilterEffectController;
import com.renvozo.beautyplusme.beautify.nativecontroller.FilterEffectController.FilterParams;
import com.renvozo.beautyplusme.beautify.nativecontroller.ImageStackModel;
import com.renvozo.beautyplusme.beautify.utils.OperatorMenuHelper;
import com.renvozo.beautyplusme.beautify.widget.gesturewidget.GestureImageView;
import com.renvozo.beautyplusme.beautify.widget.gesturewidget.RealtimeFilterImageView;
import com.renvozo.beautyplusme.common.widget.VerticalSeekBar;
import com.renvozo.beautyplusme.filter.FilterGroupAdapter;
import com.renvozo.beautyplusme.filter.SmoothLayoutManager;
import com.renvozo.beautyplusme.filter.entity.FilterBean;
import com.renvozo.beautyplusme.filter.entity.FilterExpandableGroup;
import com.renvozo.beautyplusme.filter.loader.FilterManager;
import com.renvozo.beautyplusme.settings.AppSettings;
import com.renvozo.beautyplusme.stats.FirebaseEventLogger;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.locale.DisplayUtils;
import com.renvozo.library.util.io.SharedPreferencesUtils;
import com.renvozo.plusme.R;
import com.thoughtbot.expandablerecyclerview.listeners.GroupExpandCollapseListener;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 滤镜特效
 */
public class BeautyFilterEffectsFragment extends BaseBeautifyFragment {
    /**
     * Preference table and key that selectFilter writes every newly selected id to; the startup
     * selection reads AppSettings.getPictureFilterId instead, which applyChanges writes.
     */
    public static final String TABLE_NAME_BEAUTY_FILTER_EFFECTS = "TABLE_NAME_BEAUTY_FILTER_EFFECTS";
    public static final String SP_KEY_DEFAULT_FILTER_ID = "SP_KEY_DEFAULT_FILTER_ID";
    public static final int IS_NOT_ANIMATION = 0;

    private static final String TAG = "BeautyFilterEffects";

    /**
     * Message codes handled by handler below; the two dialog codes are posted from
     * applyFilterAsync and from the apply and cancel worker threads.
     */
    private static final int MESSAGE_DATA_LOADED = 1;     // 素材数据加载完成
    private static final int MESSAGE_HIDE_WAITING_DIALOG = 2;      // 隐藏等待框
    private static final int MESSAGE_SHOW_WAITING_DIALOG = 3;

    private static final int REQUEST_CODE_FILTER_EFFECTS = 118;

    /**
     * Range of the strength bar; dividing progress by the maximum gives the controller alpha, so
     * progress 40 becomes 0.4.
     */
    private static final int SLIM_PROGRESS_MAX = 100;
    private static final int SLIM_PROGRESS_MIN = 0;

    /**
     * Delay before the loading animation task removes its image view.
     */
    private static final int MESSAGE_DELAY_MILLIS = 1000;

    // 滤镜效果处理
    private RealtimeFilterImageView processImageView;
    private ImageButton blurButton;//模糊滤镜开关
    private ImageButton darkButton;//暗角滤镜开关

    private VerticalSeekBar levelSeekBar;   // 强度调节条
    private String currentTip;              // 提示文字
    private TextView filterNameView;        // 显示滤镜名称

    private RecyclerView filterList;    // 用于显示选择的滤镜
    private LinearLayoutManager layoutManager;

    private FilterGroupAdapter filterAdapter;           // 当前分组列表
    private List<FilterExpandableGroup> groups = new ArrayList<>();     // 实际参与显示的分组
    private ArrayList<com.renvozo.beautyplusme.filter.entity.FilterParams> categories = new ArrayList<>();    // 保存滤镜分组（不使用 flatten 操作）
    private ArrayList<FilterBean> flatFilters = new ArrayList<>();      // 保存滤镜列表（使用 flatten 操作）
    private ExpandableGroup selectedGroup;          // 当前选中的组

    private FilterEffectController filterController;
    /**
     * Shared by the UI thread and workers: the bar listeners change alpha in place,
     * applyFilterAsync replaces the whole object on its worker, and trackFilterEvent and
     * findHeadNodeName read type from it.
     */
    private FilterParams controllerParams = new FilterParams();   // 编辑参数

    /**
     * Starts at -1 so that the first selectFilter call counts as a change; id 0 is the empty
     * filter, which hides the bar and turns off vertical-drag adjustment.
     */
    private int selectedFilterId = -1;           // 当前选中的滤镜
    private FilterBean selectedFilter;    // 选中滤镜的额外数据

    /**
     * Extra gap, in pixels, added to the bottom menu height when placing toasts; set from 25 dp in
     * onCreateView.
     */
    private int tipOffset;
    private View bottomMenu;
    private RelativeLayout operatorContainer;
    private FrameLayout viewArea;
    private LoadingAnimRunnable loadingAnimTask;

    private boolean flurryLogged = false;   // 是否提交过 Flurry

    /**
     * Readiness flags for fillFilterDataToView; adapterInitialized keeps the adapter from being
     * built twice when later messages arrive.
     */
    private boolean dataLoaded = false;
    private boolean dataReady = false;          // Native Controller 准备好了
    private boolean viewCreated = false;        // 已填充视图数据。
    private boolean adapterInitialized = false;
    /**
     * Reset in onCreate and increased on each notifyPageUpdate call.
     */
    private int resumeCount = 0;

    /**
     * Set on the first toggle of each button, so trackFilterEvent can tell a user-chosen state
     * from a restored one.
     */
    private boolean blurAdjusted = false;   // 模糊是否调整过
    private boolean darkAdjusted = false;

    /**
     * Counts only selections made after loading finishes, so the automatic default selection is
     * not counted; applyChanges passes it to the ImageStackModel.
     */
    private int filterSelectNum = 0;

    /**
     * Bound to the looper of the thread that constructs the fragment, so messages posted from the
     * loader and worker threads are handled on that thread.
     */
    private Handler handler = new Handler(Looper.myLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // MESSAGE_DATA_LOADED is posted from three places: the loader thread, onViewCreated
            // and onNativeReady. Whichever arrives last passes the gate in fillFilterDataToView.
            switch (msg.what) {
                case MESSAGE_DATA_LOADED:
                    fillFilterDataToView();
                    notifyPageUpdate();
                    break;
                case MESSAGE_HIDE_WAITING_DIALOG:
                    dismissWaitingDialog();
                    break;
                case MESSAGE_SHOW_WAITING_DIALOG:
                    // Shown only while the load barrier still holds: its action dismisses it.
                    if (!isLoadFinished()) {
                        showWaitingDialog();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Started once from onCreate; it loads categories, flatFilters and groups off the UI thread
     * before signalling the handler.
     */
    private Thread loaderThread = new Thread() {

        @Override
        public void run() {
            loadFilterList();
            // 关闭第一组的自动选中
            if (categories != null && categories.size() > 0) {
                categories.get(0).autoSelect = false;
            }
            // The flag is set before the message is posted so the handler sees it when it runs
            // fillFilterDataToView; the loader and the applyFilterAsync worker are the two callers
            // of awaitLoadBarrier, which matches the count of 2 from getLoadCount.
            dataLoaded = true;
            handler.obtainMessage(MESSAGE_DATA_LOADED).sendToTarget();
            awaitLoadBarrier();
        }
    };

    /**
     * Handles drags on the bar itself; the same steps are repeated in applyProgressValue for drags
     * on the image.
     */
    private SeekBar.OnSeekBarChangeListener levelChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                // A positive value is shown as "+ 40", and zero as "0".
                if (progress > SLIM_PROGRESS_MIN) {
                    showSeekbarTips(currentTip, "+ " + progress);
                } else {
                    showSeekbarTips(currentTip, String.valueOf(progress));
                }

                // The compare button stays enabled while any effect is active: a non-zero
                // strength, blur or dark corner.
                if (progress == 0 && !blurButton.isSelected() && !darkButton.isSelected()) {
                    setContrastEnabled(false);
                } else {
                    setContrastEnabled(true);
                }

                // 设置滤镜效果
                if (seekBar.getId() == R.id.sb_beauty_filter_level) {
                    if (selectedFilter != null) {
                        selectedFilter.setFilterAlpha(progress);
                    }
                    // Only the alpha changes here, so the preview crossfades with setFilterAlpha
                    // and the controller gets the new value through setParams, without running
                    // process again; for example, progress 65 gives 0.65.
                    float value = (float) progress / SLIM_PROGRESS_MAX;
                    processImageView.setFilterAlpha(value);
                    controllerParams.alpha = value;
                    // 提交参数
                    filterController.setParams(controllerParams);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Setting the tip label when a touch starts means the first tip shown already carries
            // the right text.
            currentTip = getString(R.string.beauty_main_filter_alpha);
            int progress = seekBar.getProgress();
            if (progress > SLIM_PROGRESS_MIN) {
                showSeekbarTips(currentTip, "+ " + progress);
            } else {
                showSeekbarTips(currentTip, String.valueOf(progress));
            }
            logAdjustSlideOnce();       // 提交 flurry 统计事件
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            hideSeekbarTipsAnimated();
            currentTip = "";
        }
    };

    /**
     * Turns mostly vertical drags anywhere on the preview into strength changes; onTouch returns
     * false, so the view still gets the events and can detect flings.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        // multiTouch is set when a second finger goes down and cleared only by the next
        // ACTION_DOWN, so a two-finger move leaves strength unchanged until all fingers lift.
        boolean multiTouch = false;
        float lastY = 0;
        float lastX = 0;
        float deltaY = 0;
        float deltaX = 0;
        float deltaProgress = 0;
        int targetProgress = 0;

        // Sets the bar progress from code, so the bar listener sees fromUser as false and does not
        // apply the same value a second time.
        private void applyProgressValue(SeekBar seekBar, int progress) {
            currentTip = getString(R.string.beauty_main_filter_alpha);
            if (progress > SLIM_PROGRESS_MIN) {
                showSeekbarTips(currentTip, "+ " + progress);
            } else {
                showSeekbarTips(currentTip, String.valueOf(progress));
            }

            if (progress == 0 && !blurButton.isSelected() && !darkButton.isSelected()) {
                setContrastEnabled(false);
            } else {
                setContrastEnabled(true);
            }

            seekBar.setProgress(progress);

            // 设置滤镜效果
            if (seekBar.getId() == R.id.sb_beauty_filter_level) {
                if (selectedFilter != null) {
                    selectedFilter.setFilterAlpha(progress);
                }
                float value = (float) progress / SLIM_PROGRESS_MAX;
                processImageView.setFilterAlpha(value);
                controllerParams.alpha = value;
                // 提交参数
                filterController.setParams(controllerParams);
            }

            logAdjustSlideOnce();       // 提交 flurry 统计事件
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event == null) {
                return false;
            }
            // Masking out the pointer index lets ACTION_POINTER_DOWN match for any extra finger.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    multiTouch = true;
                    break;
                case MotionEvent.ACTION_DOWN:
                    lastY = event.getY();
                    lastX = event.getX();
                    multiTouch = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    //滤镜条为无时，不响应上下滑动调节滤镜强度的操作
                    if (selectedFilterId == 0) {
                        break;
                    }
                    deltaY = event.getY() - lastY;
                    deltaX = event.getX() - lastX;

                    // Only mostly vertical moves pass: dy 30 and dx 10 give a ratio of 3. When dx
                    // is 0 the ratio is infinite and passes; when both are 0 it is NaN, the
                    // comparison is false, and the move is skipped.
                    if (!(Math.abs(deltaY / deltaX) > 1)) {
                        break;
                    }

                    // The last point moves only on accepted moves, so rejected horizontal motion
                    // still counts in the next vertical delta.
                    lastY = event.getY();       // 记录最后一次坐标
                    lastX = event.getX();

                    // Dragging up raises strength: with a bar height of 500 px, dy of -50 adds 10;
                    // moves under 5 px truncate to 0 yet still reset the last point.
                    deltaProgress = -(deltaY * SLIM_PROGRESS_MAX) / levelSeekBar.getHeight();
                    targetProgress = levelSeekBar.getProgress() + (int) deltaProgress;
                    // 忽略两手指同时按下的时候
                    if (multiTouch || targetProgress < SLIM_PROGRESS_MIN || targetProgress > SLIM_PROGRESS_MAX) {
                        if (targetProgress > SLIM_PROGRESS_MAX) {
                            applyProgressValue(levelSeekBar, SLIM_PROGRESS_MAX);
                        } else if (targetProgress < SLIM_PROGRESS_MIN) {
                            applyProgressValue(levelSeekBar, SLIM_PROGRESS_MIN);
                        }
                        break;
                    }

                    applyProgressValue(levelSeekBar, targetProgress);
                    break;
                case MotionEvent.ACTION_UP:
                    hideSeekbarTipsAnimated();
                    currentTip = "";
                    break;
            }
            return false;
        }
    };

    /**
     * An up fling selects the previous filter in flat order and wraps from the first to the last;
     * a down fling selects the next and wraps from the last to the first. If the current id is not
     * in flatFilters, for example -1 before loading, nothing happens.
     */
    private GestureImageView.OnDirectionFlingListener gestureListener = new GestureImageView.OnDirectionFlingListener() {

        @Override
        public void onFlingUp(GestureImageView view) {
            // The 300 ms throttle stops one fast swipe from skipping several filters.
            if (!isRapidClick(300L)) {
                for (int i = 0; i < flatFilters.size(); i++) {
                    if (selectedFilterId == flatFilters.get(i).getFilterId()) {
                        if (i == 0) {
                            selectFilter(flatFilters.get(flatFilters.size() - 1));
                        } else {
                            selectFilter(flatFilters.get(i - 1));
                        }
                        break;
                    }
                }
            }
        }

        @Override
        public void onFlingRight(GestureImageView view) {

        }

        @Override
        public void onFlingDown(GestureImageView view) {
            if (!isRapidClick(300L)) {
                for (int i = 0; i < flatFilters.size(); i++) {
                    if (selectedFilterId == flatFilters.get(i).getFilterId()) {
                        if (i == flatFilters.size() - 1) {
                            selectFilter(flatFilters.get(0));
                        } else {
                            selectFilter(flatFilters.get(i + 1));
                        }
                        break;
                    }
                }
            }
        }

        @Override
        public void onFlingLeft(GestureImageView view) {

        }

    };

    /**
     * 返回相对列表的实际位置
     *
     * @param groupId 组 id
     * @param childId 子 id
     * @return
     */
    private int positionOf(int groupId, int childId) {
        // Adapter position of a child: the sum of the item counts of earlier groups, plus the
        // child index, plus one for the group's own row. With earlier counts 4 and 1, groupId 2
        // and childId 3 give 9.
        int position = 0;
        for (int i = 0; i < groupId; i++) {
            position += filterAdapter.getItemCountAt(i);
        }
        return position + childId + 1;
    }

    /**
     * 居中显示选中的项
     *
     * @param position 项索引
     */
    private void scrollToItem(int position) {
        // Counts the fully visible items to find the centre: first 3 and last 9 give 7, so the
        // offset is 3. If no item is fully visible, both calls return -1, which gives 1 and an
        // offset of 0.
        int visibleItemCount = Math.abs(
                layoutManager.findLastCompletelyVisibleItemPosition() - layoutManager.findFirstCompletelyVisibleItemPosition()) + 1;
        smoothScrollTo(position, visibleItemCount / 2);
    }

    /**
     * 通知滤镜切换
     *
     * @param filter 新的滤镜参数
     */
    private void selectFilter(final FilterBean filter) {
        // 根据过滤器的 id 判断是否有切换
        int filterId = filter.getFilterId();

        // Selecting the id already selected does nothing, so repeated taps and the loader's
        // duplicate messages cause no extra work.
        if (selectedFilterId != filterId) {

            FirebaseEventLogger.logEvent(BaseApplication.getApplication(), "flippedfilter_beautify_show", null);
            if (filterId == 0) {
                if (levelSeekBar.getVisibility() != View.GONE) {
                    levelSeekBar.setVisibility(View.GONE);
                }
            } else {

                if (levelSeekBar.getVisibility() != View.VISIBLE) {
                    // The bar appears after one second, and only if a non-empty filter is still
                    // selected then, so quickly flipping back to id 0 keeps it hidden.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (selectedFilterId != 0) {
                                levelSeekBar.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 1000);
                }
            }

            // This has to be set before refreshSelection, which finds the matching group by
            // comparing against selectedFilterId.
            selectedFilterId = filterId;   // 记录当前选中的 id
            selectedFilter = filter;

            // The beauty level from app settings is stored on the bean; applyFilterAsync divides
            // it by 100 for the controller.
            selectedFilter.setBeautyAlpha(AppSettings.getBeautyLevel());
            // 刷新列表数据
            filterAdapter.notifyDataSetChanged();
            // Expansion is animated except when the id equals com.renvozo.beautyplusme.filter.entity.FilterParams.instanceCount.
            refreshSelection(filter, selectedFilterId != com.renvozo.beautyplusme.filter.entity.FilterParams.instanceCount);
            // 显示滤镜名称
            showFilterName(selectedFilter.getFirstTagName());
            // 设置进度条
            syncLevelSeekBar();

            // During the automatic startup selection loading is not finished, so that selection is
            // neither logged nor counted.
            if (isLoadFinished()) {
                logFlurryOnce();    // 提交 flurry 事件
                filterSelectNum++;
            }

            SharedPreferencesUtils.setInt(TABLE_NAME_BEAUTY_FILTER_EFFECTS, SP_KEY_DEFAULT_FILTER_ID, selectedFilterId);

            applyFilterAsync();     // 应用滤镜
        }
    }

    /**
     * 设置要显示的子界面
     *
     * @param filter         目标滤镜属性
     * @param smoothExpanded 是否需要执行展开动画
     */
    private void refreshSelection(FilterBean filter, boolean smoothExpanded) {
        // Every group is collapsed and only the group holding selectedFilterId is expanded again;
        // if several match, the last one wins. If none match, the indices stay 0 and the list
        // scrolls to positionOf(0, 0), which is 1, while selectedGroup keeps its old value.
        int matchChild = 0;
        int matchGroup = 0;

        // 先折叠之前展开的子界面，再展开选中滤镜分组的子界面
        for (int i = 0; i < groups.size(); i++) {
            FilterExpandableGroup group = groups.get(i);

            // 折叠展开的分组
            filterAdapter.setGroupExpanded(i, false);

            for (int j = 0; j < group.getItems().size(); j++) {

                if (group.getItems().get(j).getFilterId() == selectedFilterId) {
                    // 更新选中分组
                    selectedGroup = group;
                    // 显示分组对应的界面
                    filterAdapter.setGroupExpanded(i, smoothExpanded);
                    matchGroup = i;
                    matchChild = j;

                    Log.e(TAG, "recyclerScrollSelectedFilter: groupIndex:" + i + " childIndex" + j);
                }
            }
        }

        // 同步两个列表的选中状态
        filterAdapter.setSelectedFilter(filter);
        // Notified after the adapter's selected filter changes, so both list levels redraw with
        // the new highlight.
        filterAdapter.notifyDataSetChanged();
        scrollToItem(positionOf(matchGroup, matchChild));
    }

    /**
     * 滤镜名称淡出显示
     *
     * @param name
     */
    private void  showFilterName(String name) {
        // Skipped when the fragment is not attached, since loading the animation needs the
        // activity; when the fade ends the label is cleared and hidden.
        if (activity != null) {
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.filter_name_alpha_out);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    filterNameView.setVisibility(View.GONE);
                    filterNameView.setText("");
                }
            });
            filterNameView.setText(name);
            filterNameView.setVisibility(View.VISIBLE);
            filterNameView.startAnimation(animation);
        }
    }

    /**
     * 刷新图像预览
     *
     * @param isOriginal 是否原图
     */
    private void refreshPreview(final boolean isOriginal, final boolean bInited) {
        // Posts to the UI thread because the applyFilterAsync worker calls this. bInited is true
        // only on that path, where the last bitmap becomes the blur and dark-corner base and the
        // shown bitmap is crossfaded at filter alpha over 100. The contrast press and release pass
        // false and only switch to or from the original.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //初始化 Crossfade 中的两张图片
                    if (bInited && filterController != null) {
                        if (filterController.getLastBitmap() != null)
                            processImageView.setBlurDarkBitmap(filterController.getLastBitmap().getImage());
                        if (filterController.getShowBitmap() != null && selectedFilter != null)
                            processImageView.crossfadeFilter(filterController.getShowBitmap().getImage(), (float) selectedFilter.getFilterAlpha() / 100);
                    }
                    //更新对比按钮状态
                    if (selectedFilterId == 0) {
                        if (!AppSettings.isSettingOn(BeautyPlusMeApplication.getApplication(), "SP_KEY_BLUR_ON_OFF_AREA_D")
                                && !AppSettings.isFlagSet(BeautyPlusMeApplication.getApplication(), "SP_KEY_DARK_ON_OFF_AREA_D")) {
                            setContrastEnabled(false);
                        } else {
                            setContrastEnabled(true);
                        }
                    } else if (levelSeekBar.getProgress() == 0
                            && !AppSettings.isSettingOn(BeautyPlusMeApplication.getApplication(), "SP_KEY_BLUR_ON_OFF_AREA_D")
                            && !AppSettings.isFlagSet(BeautyPlusMeApplication.getApplication(), "SP_KEY_DARK_ON_OFF_AREA_D")) {
                        setContrastEnabled(false);
                    } else {
                        setContrastEnabled(true);
                    }
                    processImageView.setShowOriginalBitmap(isOriginal);
                }
            });
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * 滚动到滤镜
     *
     * @param position 目标位置
     * @param offset
     */
    private void smoothScrollTo(int position, int offset) {
        Debug.trace(TAG, "smoothScrollToPosition " + position + "   offset," + offset);
        // Scrolls so that the target lands offset items from the start: position 12 with offset 3
        // scrolls to 9, and position 2 with offset 3 scrolls to 0.
        if (position > offset) {
            layoutManager.smoothScrollToPosition(filterList, null, position - offset);
        } else {
            layoutManager.smoothScrollToPosition(filterList, null, 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loading starts here, before any view exists, so the list data can be ready by the time
        // onViewCreated posts its message.
        ignoreThrottle = true;
        resumeCount = 0;
        loaderThread.start();   // 加载滤镜数据
    }

    @Override
    public void onClick(View v) {
        // Clicks inside the 300 ms throttle are dropped; the button is toggled before
        // onSubmoduleToggled runs, so it reads the new state.
        if (!isRapidClick(300L)) {
            super.onClick(v);
            switch (v.getId()) {
                case R.id.cb_beauty_submodule_filter_blur:
                    blurButton.setSelected(!blurButton.isSelected());
                    onSubmoduleToggled(blurButton, blurButton.isSelected());
                    blurAdjusted = true;
                    break;
                case R.id.cb_beauty_submodule_filter_dark:
                    darkButton.setSelected(!darkButton.isSelected());
                    onSubmoduleToggled(darkButton, darkButton.isSelected());
                    darkAdjusted = true;
                    break;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.beauty_filter_effects_fragment, container, false);

        viewArea = (FrameLayout) root.findViewById(R.id.beauty_view_area);
        bottomMenu = root.findViewById(R.id.beauty_bottom_menu);

        tipOffset = DisplayUtils.dipToPx(25.0F);

        // 初始化滤镜效果处理;
        processImageView = (RealtimeFilterImageView) root.findViewById(R.id.riv_beauty_process_show);
        // Both listeners are set on the same view; the touch listener's false return keeps fling
        // detection working alongside strength dragging.
        processImageView.setOnDirectionFlingListener(gestureListener);
        processImageView.setOnTouchListener(touchListener);

        // filterController is only assigned in getNativeController, so that must have run before
        // this.
        if (filterController.getOriginalBitmap() != null) {
            Debug.e("Test", "设置一张原图，作为长按时显示");
            processImageView.setImageBitmap(filterController.getOriginalBitmap().getImage());
        }

        if (filterController.getShowBitmap() != null) {
            processImageView.setFilterBitmap(filterController.getShowBitmap().getImage());
        }

        //初始化滤镜子列表
        initFilterList(root);

        filterNameView = (TextView) root.findViewById(R.id.tv_beauty_filter_name);

        blurButton = (ImageButton) root.findViewById(R.id.cb_beauty_submodule_filter_blur);
        darkButton = (ImageButton) root.findViewById(R.id.cb_beauty_submodule_filter_dark);

        levelSeekBar = (VerticalSeekBar) root.findViewById(R.id.sb_beauty_filter_level);
        // Drags on the bar use levelChangeListener, while drags on the preview go through
        // touchListener's applyProgressValue.
        levelSeekBar.setOnSeekBarChangeListener(levelChangeListener);

        operatorContainer = (RelativeLayout) root.findViewById(R.id.ll_beauty_operator_container);
        // Restores the operator area height that OperatorMenuHelper saved.
        OperatorMenuHelper.restoreMenuHeight(operatorContainer);

        return root;
    }

    @Override
    public void onDestroy() {
        if (loadingAnimTask != null) {
            // Removes a pending loading task, so it cannot touch viewArea after the fragment is
            // destroyed.
            handler.removeCallbacks(loadingAnimTask);
        }
        super.onDestroy();
    }

    /**
     * 初始化 RecyclerView
     *
     * @param root
     */
    private void initFilterList(View root) {
        filterList = (RecyclerView) root.findViewById(R.id.rv_beauty_filter);
        filterList.setHasFixedSize(true);

        layoutManager = new SmoothLayoutManager(activity, 150);
        // Horizontal layout; scrollToItem and smoothScrollTo count positions from its visible
        // range.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        filterList.setLayoutManager(layoutManager);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView.setText(R.string.beauty_main_filter_effect);
        setHelpVisible(false);

        // Restores both toggles from the preference keys that onSubmoduleToggled writes, before
        // listeners are attached, so restoring them does not trigger a toggle.
        blurButton.setSelected(AppSettings.isSettingOn(BeautyPlusMeApplication.getApplication(), "SP_KEY_BLUR_ON_OFF_AREA_D"));
        darkButton.setSelected(AppSettings.isFlagSet(BeautyPlusMeApplication.getApplication(), "SP_KEY_DARK_ON_OFF_AREA_D"));

        blurButton.setOnClickListener(this);
        darkButton.setOnClickListener(this);

        viewCreated = true;
        // The second of three readiness messages; it does nothing unless the loader and native
        // controller are also done.
        handler.obtainMessage(MESSAGE_DATA_LOADED).sendToTarget();
    }

    @Override
    protected StackedProcessor getNativeController() {
        // Created lazily and kept, so every caller shares one controller; onCreateView reads its
        // bitmaps, so this call has to come first.
        if (filterController == null) {
            filterController = new FilterEffectController();
        }
        return filterController;
    }

    @Override
    protected void onHelpClicked() {
    }

    @Override
    protected void onContrastPressed() {
        super.onContrastPressed();
        // Holding compare shows the original image; releasing it returns to the filtered preview
        // without rebuilding the crossfade bitmaps.
        refreshPreview(true, false);
    }

    @Override
    protected void onContrastReleased() {
        super.onContrastReleased();
        refreshPreview(false, false);
    }

    private void onSubmoduleToggled(View v, boolean checked) {
        // Both toggle states are saved on every change, so a single click also stores the other
        // button's current state.
        AppSettings.setBooleanPref(BeautyPlusMeApplication.getApplication(), "SP_KEY_BLUR_ON_OFF_AREA_D", blurButton.isSelected());
        AppSettings.setBooleanOption(BeautyPlusMeApplication.getApplication(), "SP_KEY_DARK_ON_OFF_AREA_D", darkButton.isSelected());

        if (v.getId() == R.id.cb_beauty_submodule_filter_blur) {
            if (checked) {
                // The toast sits above the bottom menu: its height plus tipOffset.
                ToastUtils.showToast(BeautyPlusMeApplication.getApplication(), getString(R.string.beauty_submodule_blur_open), bottomMenu.getHeight() + tipOffset);
            } else {
                ToastUtils.showToast(BeautyPlusMeApplication.getApplication(), getString(R.string.beauty_submodule_blur_close), bottomMenu.getHeight() + tipOffset);
            }
        } else if (v.getId() == R.id.cb_beauty_submodule_filter_dark) {
            if (checked) {
                ToastUtils.showToast(BeautyPlusMeApplication.getApplication(), getString(R.string.beauty_submodule_dark_open), bottomMenu.getHeight() + tipOffset);
            } else {
                ToastUtils.showToast(BeautyPlusMeApplication.getApplication(), getString(R.string.beauty_submodule_dark_close), bottomMenu.getHeight() + tipOffset);
            }
        }

        // Re-runs the whole filter, since blur and dark corner change the processed bitmap and not
        // just the crossfade alpha.
        applyFilterAsync();
        logFlurryOnce();
    }

    /**
     * 初始化列表数据。
     */
    private void startAdapterSetup() {
        filterAdapter = new FilterGroupAdapter(activity, groups, "");
        // Keeps at most one group expanded: expanding a new group collapses the previous one
        // through toggleGroup, which raises onGroupCollapsed for it. The expanded group is then
        // scrolled to the start of the list with offset 0.
        filterAdapter.setOnGroupExpandCollapseListener(new GroupExpandCollapseListener() {

            @Override
            public void onGroupExpanded(ExpandableGroup group) {
                Debug.trace(TAG, "onGroupExpanded" + group.getTitle());

                // 新选中
                if (selectedGroup != group) {
                    // 折叠上一个分组
                    if (selectedGroup != null) {
                        if (filterAdapter.isGroupExpanded(selectedGroup)) {
                            filterAdapter.toggleGroup(selectedGroup);
                        }
                    }
                    // 切换选中分组
                    selectedGroup = group;
                }

                // 展开当前选中分组，并将其选中
                ((FilterExpandableGroup) group).setExpanded(true);
                filterAdapter.notifyItemChanged(((FilterExpandableGroup) group).getPosition());
                smoothScrollTo(((FilterExpandableGroup) group).getPosition(), 0);
            }

            @Override
            public void onGroupCollapsed(ExpandableGroup group) {
                Debug.trace(TAG, "onGroupCollapsed" + group.getTitle());
                ((FilterExpandableGroup) group).setExpanded(false);
                filterAdapter.notifyItemChanged(((FilterExpandableGroup) group).getPosition());
            }
        });
        filterAdapter.setSelectListener(new FilterGroupAdapter.FilterSelectListener() {

            @Override
            public void onFilterSelected(FilterBean filter) {
                // Taps on a child go through the same selectFilter path as flings and the startup
                // default.
                selectFilter(filter);
            }

            @Override
            public void onGroupSelected(FilterExpandableGroup group) {
            }
        });
    }

    private void fillFilterDataToView() {
        // 加载界面。如果数据没准备好，还是要等数据的…
        if (!adapterInitialized &&
                viewCreated &&
                dataLoaded &&
                dataReady &&
                categories != null &&
                !categories.isEmpty()) {
            // Set before any other step, so messages that arrive later skip this block; with empty
            // categories the list gets no adapter at all.
            adapterInitialized = true;
            startAdapterSetup();
            filterList.setAdapter(filterAdapter);

            int defaultId = AppSettings.getPictureFilterId(activity);

            // If the saved id is not among flatFilters, nothing is selected and selectedFilterId
            // stays -1 until the user picks a filter.
            for (int i = 0; i < flatFilters.size(); i++) {
                if (defaultId == flatFilters.get(i).getFilterId()) {
                    Log.e(TAG, "fillFilterDataToView: defaultFilterId:" + defaultId);
                    selectFilter(flatFilters.get(i));
                    break;
                }
            }
        }
    }

    @Override
    protected int getLoadCount() {
        // Two parties wait at the load barrier: the loader thread and the first applyFilterAsync
        // worker.
        return 2;
    }

    @Override
    protected void onNativeReady() {
        // This is the third readiness flag checked by fillFilterDataToView.
        dataReady = true;
        handler.obtainMessage(MESSAGE_DATA_LOADED).sendToTarget();
    }

    @Override
    protected void onBarrierReached() {

    }

    /**
     * 提交 flurry 事件
     */
    private void logFlurryOnce() {
        // Logs at most once per fragment instance, whether triggered by a toggle or by a selection
        // after loading.
        if (!flurryLogged) {
            FlurryAgent.logEvent(getString(R.string.flurry_switch_effect_or_vignette_blur));
            flurryLogged = true;
        }

    }

    /**
     * 显示加载动画
     */
    private void showLoadingAnimation() {
        if (activity != null) {
            ImageView imageView = new ImageView(activity);
            imageView.setImageResource(R.drawable.camera_picture_beauty);
            ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            viewArea.addView(imageView, param);
            AnimationDrawable anim = (AnimationDrawable) imageView.getDrawable();
            anim.start();

            // 设置定时任务
            loadingAnimTask = new LoadingAnimRunnable(imageView, anim);
            handler.postDelayed(loadingAnimTask, MESSAGE_DELAY_MILLIS);
        }
    }

    /**
     * 设置进度条进度
     */
    private void syncLevelSeekBar() {
        // A programmatic set, so levelChangeListener gets fromUser false and pushes no parameters;
        // applyFilterAsync applies the stored strength instead.
        if (selectedFilter != null) {
            levelSeekBar.setProgress(selectedFilter.getFilterAlpha());
        }
    }

    /**
     * 异步应用当前滤镜参数
     */
    private void applyFilterAsync() {
        // Returns when there is no controller, or when loading is finished but no dialog can be
        // shown; before loading finishes it goes on without a dialog.
        if (filterController == null || (!canShowDialog() && isLoadFinished())) {
            return;
        }

        if (isLoadFinished()) {
            showWaitingDialog();
        }

        new Thread(new Runnable() {

            @Override
            public void run() {

                // A new parameter object each time: blur comes from the button, and dark corner is
                // applied only while that button is selected. For a bean with filter alpha 70 and
                // dark-corner alpha 50, alpha is 0.7 and strength 0.5.
                controllerParams = new FilterParams();
                controllerParams.beautyLevel = 0;
                controllerParams.darkCornerRadius = 0;
                controllerParams.darkCornerStrength = 0;
                controllerParams.blur = blurButton.isSelected();//模糊
                controllerParams.type = selectedFilterId;

                controllerParams.alpha = 1.0f;

                if (selectedFilter != null) {
                    if (darkButton.isSelected()) {
                        //暗角
                        controllerParams.darkCornerRadius = selectedFilter.getDarkCornerType();
                        controllerParams.darkCornerStrength = (float) selectedFilter.getDarkCornerAlpha() / 100;
                    }
                    controllerParams.beautyLevel = (float) selectedFilter.getBeautyAlpha() / 100;
                    controllerParams.alpha = (float) selectedFilter.getFilterAlpha() / 100;//滤镜强度
                    controllerParams.filterPath = selectedFilter.getMaskPath();
                }
                // Processing is skipped when the controller has no show bitmap, but the preview
                // refresh below still runs.
                if (filterController.getShowBitmap() != null) {
                    filterController.process(controllerParams);
                    filterController.setParams(controllerParams);
                }
                // After loading, the dialog shown above is hidden; before that, a request to show
                // it is posted, and the handler shows it only if loading is still unfinished.
                if (isLoadFinished()) {
                    handler.obtainMessage(MESSAGE_HIDE_WAITING_DIALOG).sendToTarget();
                } else {
                    handler.obtainMessage(MESSAGE_SHOW_WAITING_DIALOG).sendToTarget();
                }
                // Waits for the barrier, so the first preview is drawn only after the other
                // barrier party has arrived.
                awaitLoadBarrier();
                refreshPreview(false, true);
            }
        }).start();

    }

    @Override
    protected void applyChanges() {
        if (filterController != null && canShowDialog() && activity != null) {
            showWaitingDialog();
            // The saved id becomes the default that fillFilterDataToView selects the next time
            // this screen opens.
            AppSettings.setPictureFilterId(activity, selectedFilterId);
            new Thread(new Runnable() {

                @Override
                public void run() {

                    ImageStackModel model = new ImageStackModel(ImageStackModel.MODE_NULL);
                    model.setClazz(BeautyFilterEffectsFragment.class);
                    model.setFilterSelectNum(filterSelectNum);

                    // The commit runs off the UI thread behind the waiting dialog; the base apply
                    // runs only after it, back on the UI thread.
                    filterController.commitEdit(true);
                    handler.obtainMessage(MESSAGE_HIDE_WAITING_DIALOG).sendToTarget();

                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                trackFilterEvent();
                                BeautyFilterEffectsFragment.super.applyChanges();
                            }
                        });
                    }
                }
            }).start();
        }
    }

    @Override
    protected void cancelChanges() {
        if (filterController != null && canShowDialog() && activity != null) {
            showWaitingDialog();
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Releases the controller's edits on a worker thread, then hides the bar and
                    // hands back to the base cancel on the UI thread.
                    filterController.releaseAll();
                    handler.obtainMessage(MESSAGE_HIDE_WAITING_DIALOG).sendToTarget();

                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                levelSeekBar.setVisibility(View.GONE);
                                BeautyFilterEffectsFragment.super.cancelChanges();
                            }
                        });
                    }
                }
            }).start();
        }
    }

    // 加载列表
    public void loadFilterList() {
        // Runs on loaderThread; groups are built only when empty, while categories and flatFilters
        // are replaced on every call.
        categories = FilterManager.getGroups();
        flatFilters = FilterManager.flattenFilters(categories);

        // 转换成 FilterExpandableGroup
        if (groups.isEmpty()) {
            if (!categories.isEmpty()) {
                Log.e("csm", "setFilterList: " + categories.get(0).previewRes);
            }
            groups = FilterGroupAdapter.buildGroups(categories);
        }

    }

    /**
     * 加载动画的 Runnable
     *
     */
    private class LoadingAnimRunnable implements Runnable {

        private ImageView imageView;
        private AnimationDrawable animDrawable;

        public LoadingAnimRunnable(ImageView bindImageView, AnimationDrawable bindDrawable) {
            this.imageView = bindImageView;
            this.animDrawable = bindDrawable;
        }

        @Override
        public void run() {
            animDrawable.stop();
            viewArea.removeView(imageView);

            imageView = null;
            animDrawable = null;

            if (activity != null) {
                int filterClickAgainCount = AppSettings.getFilterClickAgainCount(activity);
                if (filterClickAgainCount < 3) {
                    ToastUtils.showToast(activity, getString(R.string.beauty_submodule_click_filter_again_tip), bottomMenu.getHeight() + tipOffset);
                    AppSettings.setFilterClickAgainCount(activity, ++filterClickAgainCount);
                }
            }
            loadingAnimTask = null;
        }
    }

    private void trackFilterEvent() {

        Map<String, String> eventMap = new HashMap<String, String>();

        if (blurAdjusted) {
            eventMap.put(getString(R.string.mt_beautify_filter_blur_k), blurButton.isSelected() ? "开启（调整）" : "关闭（调整）");
        } else {
            eventMap.put(getString(R.string.mt_beautify_filter_blur_k), blurButton.isSelected() ? "开启（未调整）" : "关闭（未调整）");
        }

        if (darkAdjusted) {
            eventMap.put(getString(R.string.mt_beautify_filter_dark_k), darkButton.isSelected() ? "开启（调整）" : "关闭（调整）");
        } else {
            eventMap.put(getString(R.string.mt_beautify_filter_dark_k), darkButton.isSelected() ? "开启（未调整）" : "关闭（未调整）");
        }


        // Value combines the filter type with the strength in tenths, so type 12 at progress 47
        // gives "PFI12+4".
        eventMap.put(getString(R.string.mt_beautify_filter_process_k), "PFI" + String.valueOf(controllerParams.type) + "+" + String.valueOf(levelSeekBar.getProgress() / 10));
        eventMap.put(getString(R.string.mt_beautify_filter_filter_id), "PFI" + String.valueOf(controllerParams.type));

        String headNodeName = this.findHeadNodeName();
        if (!TextUtils.isEmpty(headNodeName)) {
            eventMap.put(getString(R.string.mt_beautify_filter_head_node), headNodeName);
        }
    }

    private String findHeadNodeName() {
        // Returns the title of the first category that contains the current type, or null when
        // there are no categories or no match.
        if (categories == null || categories.isEmpty()) {
            return null;
        }
        for (com.renvozo.beautyplusme.filter.entity.FilterParams category : categories) {
            for (FilterBean filter : category.items) {
                if (controllerParams.type == filter.getFilterId()) {
                    return category.title;
                }
            }
        }
        return null;
    }

    @Override
    public synchronized void notifyPageUpdate() {
        super.notifyPageUpdate();

        // Synchronized because it updates the shared resumeCount counter after the base update.
        resumeCount++;
        if (resumeCount != 2) {
            return;
        }
    }
}
