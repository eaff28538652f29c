/*
 * Keeps a linear undo/redo history of images by writing each step's real and show bitmaps to files
 * named by their 1-based position, such as 3_real.jpg and 3_show.jpg, in a cache directory.
 * mStepQueue holds one ImageStackModel per step at index position-1. mStatePosition is the current
 * step, mStateCount the number of recorded steps and mMaxBeginPosition the lowest step that can
 * still be undone. pushCacheImage drops any redo steps before appending, while undo and redo only
 * move the position and read files back into bitmaps the caller supplies. The statistics methods
 * scan the steps after the last updatePrevSavePosition mark, up to and including the current step.
 */
package com.renvozo.beautyplusme.beautify.nativecontroller;

import android.text.TextUtils;

import com.renvozo.beautyplusme.beautify.fragment.BeautyFilterEffectsFragment;
import com.renvozo.beautyplusme.common.utils.StoragePaths;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.core.util.CacheUtil;
import com.renvozo.library.util.io.FileUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片栈数据管理类
 *
 */
public class ImageStack implements Serializable {
    private static final String TAG = ImageStack.class.getName();
    private static final String REAL_SUFFIX = "_real.jpg";
    private static final String SHOW_SUFFIX = "_show.jpg";
    /**
     * 最大状态容量,默认值是10
     */
    private int mMaxStateCount = 10;

    /**
     * 总状态数目<br>
     * 可以取得mStepQueue的size
     */
    private int mStateCount = 0;

    /**
     * 当前状态对象
     */
    private int mStatePosition = 0;

    /**
     * 起始状态对象
     **/
    private int mMaxBeginPosition = 0;

    /**
     * Entries are not removed when old files are evicted, so get(position - 1) still maps each
     * position to its model; only redo truncation removes entries.
     */
    private List<ImageStackModel> mStepQueue = new ArrayList<>();

    /**
     * 缓存目录
     */
    private String mCacheDir = null;

    /**
     * 上次状态保存点
     **/
    private int mPrevSavePosition = 0;

    /**
     * Creates the default temp directory on first use when initStackData has not set one, and
     * appends the separator that initStackData's stored value lacks.
     */
    private String getCacheDir() {
        if (mCacheDir == null) {
            mCacheDir = StoragePaths.beautyCacheDir() + "temp";
            FileUtil.createDirectory(mCacheDir);
        }
        return mCacheDir + "/";
    }

    /**
     * At position 1 this names 0_real.jpg, a file that pushCacheImage never writes, because it
     * always writes at position 1 or higher.
     */
    private String getPrevRealCachePath() {
        return getCacheDir() + (mStatePosition - 1) + REAL_SUFFIX;
    }

    private String getPrevShowCachePath() {
        return getCacheDir() + (mStatePosition - 1) + SHOW_SUFFIX;
    }

    private String getShowCachePath() {
        return getCacheDir() + mStatePosition + SHOW_SUFFIX;
    }

    private String getShowCachePath(int position) {
        return getCacheDir() + position + SHOW_SUFFIX;
    }

    /**
     * Example: with the save mark at 3 and the current step at 5, this returns 4, so steps 4 and 5
     * are counted. After undoing to 2, below the mark, counting restarts at 1; with no mark (0) it
     * is also 1.
     */
    private int getStaticsStartPosition() {
        int position;
        if (mPrevSavePosition == 0) {
            position = 1;
        } else if (mPrevSavePosition <= mStatePosition) {
            position = mPrevSavePosition + 1;
        } else {
            position = 1;
        }
        return position;
    }

    public boolean canRedo() {
        return mStatePosition < mStateCount;
    }

    /**
     * The first push raises mMaxBeginPosition from 0 to 1, so a stack holding a single step cannot
     * undo past its first image.
     */
    public boolean canUndo() {
        return mStatePosition > mMaxBeginPosition && mStatePosition > 0;
    }

    /**
     * Counts distinct step classes other than the filter fragment, comparing by simple name; for
     * example, classes A, filter, A, B in range give 2. The size guard returns 0 when the range
     * runs past mStepQueue.
     */
    public int getBeautifyUseCount() {
        Map<Class, Class> map = new HashMap<>();
        int position = getStaticsStartPosition();
        Class clz;
        if (mStatePosition <= mStepQueue.size() && position <= mStepQueue.size()) {
            while (position <= mStatePosition) {
                clz = mStepQueue.get(position - 1).getClazz();
                if (clz != null && !clz.getSimpleName().equals(BeautyFilterEffectsFragment.class.getSimpleName())) {
                    map.put(clz, clz);
                }
                position++;
            }
        }
        return map.isEmpty() ? 0 : map.size();
    }

    public NativeBitmap getCurrentRealCacheImage() {
        return CacheUtil.cache2image(getRealCachePath());
    }

    public NativeBitmap getCurrentShowCacheImage() {
        return CacheUtil.cache2image(getShowCachePath());
    }

    public int getCurrentStatePosition() {
        return mStatePosition;
    }

    /**
     * 从上次保存状态点(saveStatePoint)到当前状态点mStatePosition 滤镜总共使用数目
     *
     * @return 滤镜使用数目
     */
    public int getFilterSelectNum() {
        // Sums the counts stored on filter-fragment steps only; steps with a null class add
        // nothing.
        int filterSelectNum = 0;
        int position = getStaticsStartPosition();
        Class clz;
        if (mStatePosition <= mStepQueue.size() && position <= mStepQueue.size()) {
            while (position <= mStatePosition) {
                clz = mStepQueue.get(position - 1).getClazz();
                if (clz != null && clz.getSimpleName().equals(BeautyFilterEffectsFragment.class.getSimpleName())) {
                    filterSelectNum += mStepQueue.get(position - 1).getFilterSelectNum();
                }
                position++;
            }
        }
        return filterSelectNum;
    }

    /**
     * 从上次保存状态点(saveStatePoint)到当前状态点mStatePosition，所有分类的使用情况
     *
     * @return 二进制 00
     */
    public int getOperationType() {
        // Any non-filter step sets bit 0x1 and any filter step sets bit 0x2, so a range containing
        // both gives 3 and an empty range gives 0.
        int type = 0;
        int position = getStaticsStartPosition();
        Class clz;
        if (mStatePosition <= mStepQueue.size() && position <= mStepQueue.size()) {
            while (position <= mStatePosition) {
                clz = mStepQueue.get(position - 1).getClazz();
                if (clz != null) {
                    if (clz.getSimpleName().equals(BeautyFilterEffectsFragment.class.getSimpleName())) {
                        type = type | 0x00000002;
                    } else {
                        type = type | 0x00000001;
                    }
                }
                position++;
            }
        }
        return type;
    }

    /**
     * 获取原始数据
     */
    public NativeBitmap getOrignalRealCacheImage() {
        // Position 1 holds the first pushed image until eviction in pushCacheImage deletes its
        // files.
        return CacheUtil.cache2image(getCacheDir() + 1 + REAL_SUFFIX);
    }

    /**
     * 获取原始数据
     */
    public NativeBitmap getOrignalShowCacheImage() {
        return CacheUtil.cache2image(getCacheDir() + 1 + SHOW_SUFFIX);
    }

    public NativeBitmap getPrevRealCacheImage() {
        return CacheUtil.cache2image(getPrevRealCachePath());
    }

    public NativeBitmap getPrevShowCacheImage() {
        return CacheUtil.cache2image(getPrevShowCachePath());
    }

    /**
     * 从第2步到当前状态点mStatePosition 各步骤统计模式的使用情况
     *
     * @return 二进制 00
     */
    public int getProcessType() {
        // Starts at step 2 to skip the first image. MODE_MANUAL steps set 0x2, and every other
        // mode, including MODE_AUTO and MODE_NULL, sets 0x1. Returns 0 when nothing can be undone.
        int type = 0;
        if (canUndo()) {
            if (mStatePosition <= mStepQueue.size()) {
                //统计操作
                for (int position = 2; position <= mStatePosition; position++) {
                    if (mStepQueue.get(position - 1).getStatisticsMode() == ImageStackModel.MODE_MANUAL) {
                        type = type | 0x00000002;
                    } else {
                        type = type | 0x00000001;
                    }
                }
            }
        }
        return type;
    }

    public String getRealCachePath() {
        return getCacheDir() + mStatePosition + REAL_SUFFIX;
    }

    public String getRealCachePath(int position) {
        return getCacheDir() + position + REAL_SUFFIX;
    }

    public void initStackData(String tempDir) {
        initStackData(tempDir, 10);
    }

    /**
     * An empty tempDir falls back to temp. Calling this after steps have been pushed switches
     * later paths to the new directory, while the files already written stay in the old one.
     */
    public void initStackData(String tempDir, int maxStateCount) {
        mMaxStateCount = maxStateCount;
        String dir = tempDir;
        if (TextUtils.isEmpty(dir)) {
            dir = "temp";
        }
        mCacheDir = StoragePaths.beautyCacheDir() + dir;
        FileUtil.createDirectory(mCacheDir);
    }

    public boolean pushCacheImage(NativeBitmap realImage, NativeBitmap showImage) {
        return pushCacheImage(realImage, showImage, new ImageStackModel(ImageStackModel.MODE_NULL));
    }

    /**
     * Returns false without changing any state when both images are null. A null image counts as a
     * successful write for its side. The position and queue advance before any file is written, so
     * a failed write still leaves the step recorded.
     */
    public boolean pushCacheImage(NativeBitmap realImage, NativeBitmap showImage, ImageStackModel item) {
        boolean ret = false;
        if (realImage != null || showImage != null) {
            // Drops redo steps from the queue. The new step then takes the next position number,
            // so its files use the same names as the first discarded step.
            while (mStateCount > mStatePosition) { // 判断个数是否状态多了
                mStepQueue.remove(mStateCount - 1);
                mStateCount--; // 多出来的个数删除
            }
            mStateCount += 1; // 最大状态个数增1
            mStatePosition += 1; // 当前状态指向最新的一步,means index.
            item.setIndex(mStatePosition);
            mStepQueue.add(item);
            // 处理image操作
            // 计算出缓存中最小的一步，移除超过mMaxStateCount的步骤
            int oldBeginPosition = Math.max(mStateCount - mMaxStateCount, 1);
            // Eviction trace with the default limit of 10: the first push moves the floor from 0
            // to 1 (deleting files for position 0), and pushes 2 to 11 keep it at 1. The 12th push
            // deletes position 1's files and sets the floor to 2, leaving 11 positions on disk.
            if (oldBeginPosition > mMaxBeginPosition) { //超过了最大缓冲池，需要删除最老的那一步
                //删除第一步
                FileUtil.deleteFile(getRealCachePath(mMaxBeginPosition));
                FileUtil.deleteFile(getShowCachePath(mMaxBeginPosition));
                //界限增1步
                mMaxBeginPosition = oldBeginPosition;
            }

            boolean realCacheRet;
            boolean showCacheRet;
            realCacheRet = realImage == null || CacheUtil.image2cache(realImage, getRealCachePath());
            showCacheRet = showImage == null || CacheUtil.image2cache(showImage, getShowCachePath());
            ret = realCacheRet && showCacheRet;
        }
        return ret;
    }

    /**
     * Moves forward one step and reads that step's files into the given bitmaps, stepping back if
     * either read fails. No canRedo check is made here, so callers check it first.
     */
    public boolean redo(NativeBitmap realImage, NativeBitmap showImage) {
        boolean ret = false;
        if (realImage != null || showImage != null) {
            boolean realCacheRet;
            boolean showCacheRet;
            mStatePosition += 1;
            realCacheRet = realImage == null || CacheUtil.cache2image(getRealCachePath(), realImage);
            showCacheRet = showImage == null || CacheUtil.cache2image(getShowCachePath(), showImage);
            if (!realCacheRet || !showCacheRet) {
                mStatePosition -= 1;
            } else {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * 替换最新的美化图像,删除后面的元素
     */
    public boolean replaceCacheImage(NativeBitmap realImage, NativeBitmap showImage) {
        // Discards redo steps and rewrites the files at the current position in place; the
        // position and the current step's model stay unchanged.
        boolean ret = false;
        if (realImage != null || showImage != null) {
            while (mStateCount > mStatePosition) {
                mStepQueue.remove(mStateCount - 1);
                mStateCount -= 1;
            }

            boolean realCacheRet = realImage == null || CacheUtil.image2cache(realImage, getRealCachePath());
            boolean showCacheRet = showImage == null || CacheUtil.image2cache(showImage, getShowCachePath());
            ret = realCacheRet && showCacheRet;
        }
        return ret;
    }

    /**
     * Moves the position only, without reading any image; returns false at the undo floor.
     */
    public boolean undo() {
        if (canUndo()) {
            mStatePosition -= 1;
            return true;
        }
        return false;
    }

    /**
     * Mirrors redo: steps back, reads the previous step's files into the bitmaps and restores the
     * position if a read fails. It does not check canUndo.
     */
    public boolean undo(NativeBitmap realImage, NativeBitmap showImage) {
        boolean ret = false;
        if (realImage != null || showImage != null) {
            boolean realCacheRet;
            boolean showCacheRet;
            mStatePosition -= 1;
            realCacheRet = realImage == null || CacheUtil.cache2image(getRealCachePath(), realImage);
            showCacheRet = showImage == null || CacheUtil.cache2image(getShowCachePath(), showImage);
            if (!realCacheRet || !showCacheRet) {
                mStatePosition += 1;
            } else {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Marks the current step as saved, so the statistics methods count only the steps after it.
     */
    public void updatePrevSavePosition() {
        mPrevSavePosition = mStatePosition;
    }
}
