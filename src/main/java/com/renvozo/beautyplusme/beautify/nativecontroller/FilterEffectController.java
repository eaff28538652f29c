/*
 * Runs a filter effect as a stacked edit. The image is first built into a base from skin
 * smoothing, optional blur and dark corners, and then gets a final filter pass at a given alpha.
 * doProcess previews onto showBitmap at full strength, and commitResult pushes that preview onto
 * the image stack. commitEdit then replays the last previewed parameters on realBitmap with their
 * own alpha. Intermediate images are kept on disk, in a per-type folder and a shared beauty folder
 * under one temp directory, and in memory as skinBitmap and lastBitmap. initHistory fills the
 * faceData and interPoint fields that the filter calls use.
 */
package com.renvozo.beautyplusme.beautify.nativecontroller;

import com.renvozo.beautyplusme.common.utils.StoragePaths;
import com.renvozo.core.face.InterPoint;
import com.renvozo.core.processor.BeautyProcessor;
import com.renvozo.core.processor.BlurProcessor;
import com.renvozo.core.processor.DarkCornerProcessor;
import com.renvozo.core.processor.FilterProcessor;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.core.util.CacheUtil;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.io.FileUtil;

import java.io.File;

public class FilterEffectController extends StackedProcessor<FilterEffectController.FilterParams, Void> {

    private static final String TAG = FilterEffectController.class.getName();
    private static final int TYPE_ID = 5;

    private static final String EFFECT_DIR = ".FilterEffects";
    private static final String TMP_DIR = ".FilterTmp";
    public static final int MAX_ONLINE_FILTER_ID = 538;

    /**
     * Holds the parameters of the last applyFilter call, or the ones given to setParams.
     * applyFilter compares against them to decide whether lastBitmap can be reused, and commitEdit
     * replays them.
     */
    private FilterParams params;
    private SkinBeautyProcessor.SkinBeautyParameter skinParam;
    /**
     * Holds a copy of the base image taken before the final filter pass. It is reused when the
     * next call has the same base key.
     */
    private NativeBitmap lastBitmap;
    /**
     * Holds whole-image skin smoothing at strength 1. It is computed once, from the first bitmap
     * that reaches that branch, and kept until releaseAll.
     */
    private NativeBitmap skinBitmap;
    /**
     * Set in initHistory. interPoint stays null when no face was found.
     */
    private FaceData faceData;
    private InterPoint interPoint;


    public FilterEffectController() {
        super(EFFECT_DIR, TYPE_ID);
    }

    /**
     * The per-type folder sits inside the temp directory, so wiping the temp directory also drops
     * every type's cached images.
     */
    private String getCacheDir(String filterType) {
        String cacheDir = StoragePaths.beautyCacheDir() + EFFECT_DIR + "/" + TMP_DIR + "/" + filterType;
        FileUtil.createDir(cacheDir);
        return cacheDir + "/";
    }

    private void applyFilter(NativeBitmap bitmap, FilterParams params, float alpha, boolean ignoreCache, FaceData faceData, InterPoint interPoint) {
        String cacheDir = getCacheDir(String.valueOf(params.type));
        StringBuilder cacheNamePrefix = buildCacheKey(params);
        String cacheName = cacheDir + cacheNamePrefix.toString();
        boolean getLastFilterBeautyDarkBlurBitmap = false;
        // The in-memory base is reused only when its key matches the previous call's and neither
        // call is type MAX_ONLINE_FILTER_ID, whose base includes a filter stage. For example,
        // switching from filter 12 to filter 15 with the same beauty settings skips all base work.
        if (this.params != null && ignoreCache
                && this.params.type != MAX_ONLINE_FILTER_ID && params.type != MAX_ONLINE_FILTER_ID
                && buildCacheKey(this.params).toString().equals(cacheNamePrefix.toString()) && lastBitmap != null) {
            getLastFilterBeautyDarkBlurBitmap = true;
            NativeBitmap.drawBitmap(lastBitmap, bitmap);
            // The base came from memory but its file is missing, for instance after commitEdit
            // cleared the temp directory, so it is rewritten into a freshly emptied folder.
            if (!FileUtil.exists(cacheName)) {
                FileUtil.deleteDir(new File(cacheDir), true);//先清空文件夹
                FileUtil.createDir(cacheDir);
                CacheUtil.image2cache(bitmap, cacheName);
            }
        }
        Debug.log(TAG, ">>>getLastFilterBeautyDarkBlurBitmap = " + getLastFilterBeautyDarkBlurBitmap);
        if (!getLastFilterBeautyDarkBlurBitmap) {
            // On a disk hit the base loads straight into bitmap and every base step below is
            // skipped.
            if (!CacheUtil.cache2image(cacheName, bitmap)) {
                if (ignoreCache) {
                    if (skinBitmap == null) {
                        skinBitmap = bitmap.copy();
                        BeautyProcessor.skinBeauty(skinBitmap, getFaceData(), interPoint, false, 1f);
                    }
                    NativeBitmap.drawBitmap(skinBitmap, bitmap);
                    // Extra smoothing at beautyLevel is applied on top and cached as
                    // beauty_level_<level>. That folder is the temp directory and is emptied
                    // before writing, which also deletes the per-type folders.
                    if (params.beautyLevel > 0) {
                        String tmpDir = getTmpDir();
                        String beautyName = tmpDir + "beauty_level_" + params.beautyLevel;
                        if (!CacheUtil.cache2image(beautyName, bitmap)) {
                            skinParam = SkinBeautyProcessor.createParameter(0, params.beautyLevel);
                            SkinBeautyProcessor.processBeauty(bitmap, faceData, interPoint, skinParam, 0, params.beautyLevel);
                            if (ignoreCache) {
                                FileUtil.deleteDir(new File(tmpDir), true);//先清空文件夹
                                FileUtil.createDir(tmpDir);
                                CacheUtil.image2cache(bitmap, beautyName);
                            }
                        }
                    }
                } else {
                    // Without caching, a single skinBeauty call at beautyLevel takes the place of
                    // the strength-1 copy plus the extra pass.
                    BeautyProcessor.skinBeauty(bitmap, getFaceData(), interPoint, false, params.beautyLevel);
                }

                if (params.blur) {
                    BlurProcessor.filmFocus(bitmap, getFaceData(), 0);
                }

                if (params.darkCornerRadius > 0) {
                    DarkCornerProcessor.darkCorner(bitmap, params.darkCornerRadius, params.darkCornerStrength);
                }

                // Type MAX_ONLINE_FILTER_ID applies the .1 stage of its filter as part of the
                // base; its .2 stage runs in the final pass.
                if (params.type == MAX_ONLINE_FILTER_ID) {
                    FilterProcessor.renderProc_online(bitmap, faceData, interPoint, params.filterPath + ".1", true, 1.0f);
                }

                // Emptying the type folder first leaves only the current base there, joined later
                // by its final result.
                if (ignoreCache) {
                    FileUtil.deleteDir(new File(cacheDir), true);//先清空文件夹
                    FileUtil.createDir(cacheDir);
                    CacheUtil.image2cache(bitmap, cacheName);
                }
            } else {
                Debug.log(TAG, ">>>cache util is true ... ");
            }
            if (lastBitmap != null) {
                lastBitmap.recycle();
            }
            // This snapshot of the base feeds the next reuse check, while bitmap itself goes on to
            // receive the filter.
            lastBitmap = bitmap.copy();
        }

        // The final-result key adds the type: BBDF_0.5_1_30_0.4 becomes BBDF_0.5_1_30_0.4_12. The
        // append changes the builder, but cacheNamePrefix is not read after this.
        String filtersBeautyCacheName = cacheDir + cacheNamePrefix.append("_").append(params.type).toString();
        if (!CacheUtil.cache2image(filtersBeautyCacheName, bitmap)) {
            // The non-online branch reads the faceData and interPoint fields rather than the
            // arguments. Both callers in this class pass those same fields.
            if (params.type == MAX_ONLINE_FILTER_ID)
                FilterProcessor.renderProc_online(bitmap, faceData, interPoint, params.filterPath + ".2", true, alpha);
            else
                FilterProcessor.renderProc_online(bitmap, this.faceData, this.interPoint, params.filterPath, true, alpha);
            if (ignoreCache) {
                CacheUtil.image2cache(bitmap, filtersBeautyCacheName);
            }
        }
        // The parameters are stored last so that the next call and commitEdit see the latest ones.
        this.params = params;
    }

    private void applyBeautyBlur(NativeBitmap bitmap, FaceData faceData, InterPoint interPoint, FilterParams params, float alpha, boolean ignoreCache) {
        if (params.beautyLevel > 0) {
            String tmpDir = getTmpDir();
            String cacheName = tmpDir + "beauty_level_" + params.beautyLevel;
            if (!CacheUtil.cache2image(cacheName, bitmap)) {
                skinParam = SkinBeautyProcessor.createParameter(0, params.beautyLevel);
                SkinBeautyProcessor.processBeauty(bitmap, faceData, interPoint, skinParam, 0, params.beautyLevel);
                if (ignoreCache) {
                    FileUtil.deleteDir(new File(tmpDir), true);//先清空文件夹
                    FileUtil.createDir(tmpDir);
                    CacheUtil.image2cache(bitmap, cacheName);
                }
            }
        }

        if (params.blur) {
            BlurProcessor.filmFocus(bitmap, getFaceData(), 0);
        }

        if (params.darkCornerRadius > 0) {
            DarkCornerProcessor.darkCorner(bitmap, params.darkCornerRadius, params.darkCornerStrength);
        }

        if (lastBitmap != null) {
            lastBitmap.recycle();
        }
        lastBitmap = bitmap.copy();
        FilterProcessor.renderProc(bitmap, params.type, alpha);
    }

    /**
     * Builds the key for the base image from beauty level, blur flag, dark-corner radius and
     * strength. For example, level 0.5, blur on, radius 30 and strength 0.4 give
     * BBDF_0.5_1_30_0.4, and null params give just BBDF_. Type, alpha and filterPath are not part
     * of it.
     */
    private StringBuilder buildCacheKey(FilterParams params) {
        StringBuilder builder = new StringBuilder();
        builder.append("BBDF_");
        if (params != null) {
            builder.append(params.beautyLevel);
            builder.append("_");
            builder.append(params.blur ? "1" : "0");
            builder.append("_");
            builder.append(params.darkCornerRadius);
            builder.append("_");
            builder.append(params.darkCornerStrength);
        }
        return builder;
    }

    private String getTmpDir() {
        String cacheDir = StoragePaths.beautyCacheDir() + EFFECT_DIR + "/" + TMP_DIR;
        FileUtil.createDir(cacheDir);

        return cacheDir + "/";
    }

    public void setParams(FilterParams params) {
        this.params = params;
    }

    @Override
    public void commitEdit(boolean needCache) {
        boolean modified = this.modified;
        // Commits only when something was changed and the parameters do some work. Otherwise it
        // drops every cache without touching realBitmap.
        if (this.params != null
                && (this.params.beautyLevel > 0 || this.params.blur || this.params.darkCornerRadius > 0 || this.params.darkCornerStrength > 0
                || (this.params.type > 0 && this.params.alpha > 0) || this.params.type == MAX_ONLINE_FILTER_ID)
                && modified) {

            // Clearing the temp directory removes every cached base and final image. As a result,
            // the final pass below is rendered again with the real alpha instead of loading a
            // preview that was rendered at 1.0.
            FileUtil.deleteDir(new File(getTmpDir()), true); //清空beauty存储文件
            applyFilter(realBitmap, params, this.params.alpha, true, faceData, interPoint);
            if (lastBitmap != null) {
                lastBitmap.recycle();
            }
            super.commitEdit(needCache);
        } else {
            releaseAll();
        }
    }

    protected boolean restoreCache(FilterParams... params) {
        // Only after a preview was pushed is showBitmap swapped for the stack's previous show
        // image, so the next filter starts from that image.
        if (cacheValid) {
            if (showBitmap != null) {
                showBitmap.recycle();
            }
            showBitmap = imageStack.getPrevShowCacheImage();
        }
        return true;
    }

    @Deprecated
    protected boolean processVoid(Void... params) {
        return false;
    }

    /**
     * Previews always render at alpha 1.0. applyFilter also records params[0], which commitEdit
     * later replays with its own alpha.
     */
    protected boolean runFilter(FilterParams... params) {
        applyFilter(showBitmap, params[0], 1.0f, true, faceData, interPoint);
        return true;
    }

    @Deprecated
    @Override
    public boolean processAsUpdate(Void... params) {
        return super.processAsUpdate(params);
    }

    protected boolean pushCache(FilterParams... params) {
        // The first push adds an entry and later pushes replace it, so repeated previews take one
        // stack slot. Setting modified lets commitEdit go ahead.
        if (cacheValid) {
            imageStack.replaceCacheImage(null, showBitmap);
        } else {
            imageStack.pushCacheImage(null, showBitmap);
        }
        modified = true;
        cacheValid = true;
        return true;
    }

    @Override
    protected boolean restorePrevResult(FilterParams[] params) {
        return restoreCache(params);
    }

    @Override
    protected boolean doProcess(FilterParams[] params) {
        return runFilter(params);
    }

    @Override
    protected boolean commitResult(FilterParams[] params) {
        return pushCache(params);
    }

    @Override
    public void releaseAll() {
        // Recycles both in-memory images and deletes the temp directory, including every per-type
        // cache, before the base release runs.
        if (lastBitmap != null) {
            lastBitmap.recycle();
        }

        if (skinBitmap != null) {
            skinBitmap.recycle();
        }

        FileUtil.deleteDir(new File(getTmpDir()), true);
        super.releaseAll();
    }

    @Deprecated
    @Override
    protected boolean doProcessUpdate(Void[] params) {
        return processVoid(params);
    }

    @Override
    public void initHistory() {
        if (imageStack != null) {
            imageStack.initStackData(cacheName, stackType);
            faceData = getFaceData();
            // InterPoint is built only when at least one face is found.
            if (faceData != null && faceData.getFaceCount() > 0) {
                interPoint = new InterPoint();
                interPoint.run(showBitmap, faceData);
            }
            // Pushes the unedited image as the stack's first entry.
            imageStack.pushCacheImage(null, showBitmap);
        }
    }

    public NativeBitmap getLastBitmap() {
        return lastBitmap;
    }

    /**
     * type picks the filter, and MAX_ONLINE_FILTER_ID selects the two-stage path with filterPath
     * plus .1 and .2. alpha reaches the final pass only at commit. beautyLevel, blur and the
     * dark-corner pair build the base.
     */
    public static class FilterParams {
        public int type;
        public float alpha;
        public float beautyLevel;
        public boolean blur;
        public int darkCornerRadius;
        public float darkCornerStrength;
        public String filterPath;
    }
}
