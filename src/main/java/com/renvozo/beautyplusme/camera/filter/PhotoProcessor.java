/*
 * Holds one captured photo as a set of native bitmaps and turns it into a beautified, filtered
 * preview and a saved result. setSourceImage keeps the source, copies it to originalBitmap and
 * runs face detection, while setInputBitmap seeds beautyBitmap. setSkinLighten runs skin beauty in
 * place and snapshots the result as lastBeautyBitmap. updateFilter copies that snapshot and
 * applies a filter in two stages, each cached on disk under the camera beauty cache directory.
 * saveResult replays skin beauty and lastFilter on a fresh copy of originalBitmap, and callers
 * share one instance from getInstance until recycleBitmaps recycles the bitmaps and drops it.
 */
package com.renvozo.beautyplusme.camera.filter;

import android.content.Context;

import com.renvozo.beautyplusme.settings.CameraConfig;
import com.renvozo.beautyplusme.settings.SettingsStore;
import com.renvozo.beautyplusme.app.BeautyPlusMeApplication;
import com.renvozo.beautyplusme.beautify.nativecontroller.SkinBeautyProcessor;
import com.renvozo.beautyplusme.common.utils.StoragePaths;
import com.renvozo.core.face.InterPoint;
import com.renvozo.core.facedetect.FaceDetector;
import com.renvozo.core.imageloader.MteImageLoader;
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

public class PhotoProcessor {

    private static final String TAG = PhotoProcessor.class.getName();

    /**
     * Created lazily by getInstance and reset to null by recycleBitmaps, so the next getInstance
     * call builds a new processor with empty state.
     */
    private static PhotoProcessor instance = null;

    protected NativeBitmap sourceBitmap = null;
    protected NativeBitmap beautyBitmap = null;//中间处理的结果，或者是设置磨皮之后的结果
    protected NativeBitmap originalBitmap = null;//保存到本地的原始数据
    protected NativeBitmap inputBitmap = null;//默认的输入，没有磨皮，没有应用滤镜，没有检测人脸等
    /**
     * Snapshot of the stage-one filter output (blur, dark corner and, for filter 538, its first
     * pass), copied back instead of recomputed when the next preview call has the same key.
     */
    private NativeBitmap filterBitmap;//滤镜，暗角等效果的
    private NativeBitmap tempBitmap;
    protected NativeBitmap lastBeautyBitmap = null;//磨皮之后的结果，切换滤镜的时候使用

    private Context context = null;
    private boolean skinLighten = false;


    /**
     * Rebuilt by buildSkinParameter on each setSkinLighten; null when smart beauty is off, and
     * passed as is to both skin beauty calls.
     */
    SkinBeautyProcessor.SkinBeautyParameter skinParameter = null;

    private FaceData faceData;
    private InterPoint faceInterPoint;//处理后
    private InterPoint faceInterPointOrig;//处理前

    /**
     * Holds the value applySkinBeauty returned on the last setSkinLighten call.
     */
    private int skinBeautyResult = 0;
    /**
     * Params of the last applyFilter or setLastFilter call; they drive the preview cache-hit check
     * and are the filter saveResult applies, so they must be set before saving.
     */
    private FilterParams lastFilter;

    private static final String FILTER_TMP_DIR_NAME = ".FilterTmp";
    private static final String LEVEL_TMP_DIR_NAME = ".LevelTmp";

    private PhotoProcessor(Context context) {
        this.context = context;
    }

    /**
     * Runs the pre-process pass, then the main skin beauty pass with the value it returned, and
     * hands that same value back.
     */
    private int applySkinBeauty(NativeBitmap bitmap, FaceData faceData, InterPoint faceInterPoint) {
        int normalizeFlag = applyBeautyProcessing(bitmap, faceData, faceInterPoint);
        // Maps the stored default count onto 0.2..1.0 in steps of 0.8/6: a count of 1 gives 0.2, 4
        // gives 0.6 and 7 gives 1.0.
        float level = (float) (0.2 + 0.8 / 6.0 * (CameraConfig.getDefaultCount(context) - 1));
        SkinBeautyProcessor.applyBeauty(bitmap, faceData, faceInterPoint, normalizeFlag, skinParameter, getDefaultFlag(), level);
        return normalizeFlag;
    }

    /**
     * Matching is exact and case-sensitive; null or an unknown name keeps Cream, and "Deep" maps
     * to the Mahogany type.
     */
    private static SkinBeautyProcessor.SkinBeautyParameter.SkinType getSkinType(Context context) {
        String skinColour = SettingsStore.getSkinColour(context);
        SkinBeautyProcessor.SkinBeautyParameter.SkinType skinType = SkinBeautyProcessor.SkinBeautyParameter.SkinType.SkinTypeCream;
        if (skinColour != null) {
            if (skinColour.equals("Cream")) {
                skinType = SkinBeautyProcessor.SkinBeautyParameter.SkinType.SkinTypeCream;
            } else if (skinColour.equals("Fair")) {
                skinType = SkinBeautyProcessor.SkinBeautyParameter.SkinType.SkinTypeFair;
            } else if (skinColour.equals("Golden")) {
                skinType = SkinBeautyProcessor.SkinBeautyParameter.SkinType.SkinTypeGolden;
            } else if (skinColour.equals("Tan")) {
                skinType = SkinBeautyProcessor.SkinBeautyParameter.SkinType.SkinTypeTan;
            } else if (skinColour.equals("Bronze")) {
                skinType = SkinBeautyProcessor.SkinBeautyParameter.SkinType.SkinTypeBronze;
            } else if (skinColour.equals("Deep")) {
                skinType = SkinBeautyProcessor.SkinBeautyParameter.SkinType.SkinTypeMahogany;
            }
        }
        return skinType;
    }

    /**
     * Created on first use with the application object as its context.
     */
    public static PhotoProcessor getInstance() {
        if (instance == null) {
            instance = new PhotoProcessor(BeautyPlusMeApplication.getApplication());
        }
        return instance;
    }

    /**
     * Returns the builder rather than a string so applyFilter can append the stage-two suffix.
     * With forSave false, blur on, dark corner 50 and range 0.5 the key is "BBDF_0_1_50_0.5"; null
     * params give just "BBDF_". The filter id is left out because it already names the cache
     * directory.
     */
    private StringBuilder buildCacheKey(FilterParams filterParams, boolean forSave) {
        StringBuilder builder = new StringBuilder();
        builder.append("BBDF_");
        if (filterParams != null) {//创建本地预览或者保存的缓存的key
            builder.append(forSave ? "1" : "0");
            builder.append("_");
            builder.append(filterParams.blurEnabled ? "1" : "0");
            builder.append("_");
            builder.append(filterParams.darkCornerValue);
            builder.append("_");
            builder.append(filterParams.darkCornerRange);
        }
        return builder;
    }

    /**
     * Runs in two cached stages. The first applies blur and dark corner, plus a ".1" pass for
     * filter 538. The second applies the named filter and is cached under the same key plus "_" +
     * filterId + "_" + renderStrength. Only preview runs write cache files; the save path reads
     * them but never writes.
     */
    private void applyFilter(NativeBitmap bitmap, FilterParams filterParams, boolean preview, boolean forSave) {
        // Each filter id gets its own subdirectory, created here if missing.
        String filterPath = getFilterCachePath(String.valueOf(filterParams.filterId));
        StringBuilder cacheKey = buildCacheKey(filterParams, forSave);
        String cachePath = filterPath + cacheKey.toString();
        //缓存的作用主要是：切换到相同的滤镜加暗角、景深可直接使用缓存的复制过的图，不用再重新计算
        boolean hitCache = false;

        // In preview, the stage-one output of the previous call is copied instead of recomputed
        // when its key matches this one and both or neither are filter 538.
        if (lastFilter != null && preview && buildCacheKey(lastFilter, forSave).toString()
                .equals(cacheKey.toString()) && filterBitmap != null
                && (lastFilter.filterId == 538) == (filterParams.filterId == 538)) {//上一次filterBitmap和这次的值相同，就拷贝一份
            // On a hit the file is rebuilt only when missing, and the directory is wiped first,
            // which also drops that filter's stage-two files.
            hitCache = true;
            NativeBitmap.drawBitmap(filterBitmap, bitmap);
            if (!FileUtil.exists(cachePath)) {
                FileUtil.delete(new File(filterPath), true);
                FileUtil.createDir(filterPath);//先判断是否有目录，没就创建一个
                CacheUtil.image2cache(bitmap, cachePath);//写到这个目录下
            }

        }
        Debug.d(TAG, ">>>getLastFilterBeautyDarkBlurBitmap = " + hitCache);
        if (!hitCache) {
            // cache2image fills bitmap from the file and returns true on success; the effects are
            // computed only when no file could be read.
            if (!CacheUtil.cache2image(cachePath, bitmap)) {
                if (filterParams.blurEnabled) {
                    BlurProcessor.filmFocus(bitmap, getFaceData(), 0);
                }
                if (filterParams.darkCornerValue > 0) {
                    DarkCornerProcessor.darkCorner(bitmap, filterParams.darkCornerValue, filterParams.darkCornerRange);
                }
                if (filterParams.filterId == 538) {
                    // Filter 538 renders in two passes: ".1" here at full strength, so it is
                    // cached with stage one, and ".2" later at renderStrength.
                    FilterProcessor.renderProc_online(bitmap, faceData, faceInterPoint, filterParams.filterName + ".1", true, 1.0f);
                }
                // Preview runs wipe the filter's directory before writing, leaving only the
                // current stage-one file in it.
                if (preview) {
                    FileUtil.delete(new File(filterPath), true);
                    FileUtil.createDir(filterPath);
                    CacheUtil.image2cache(bitmap, cachePath);
                }
            }
            // Save runs leave filterBitmap alone, so the preview snapshot survives a save; preview
            // runs recycle the old snapshot before copying.
            if (!forSave) {
                if (filterBitmap != null) {
                    filterBitmap.recycle();
                }
                filterBitmap = bitmap.copy();//把暗角，景深之后的值复制一份到FilterBitmap
            }
        }
        // Appends to the same builder, so filter 538 at strength 0.8 gives
        // "BBDF_0_1_50_0.5_538_0.8".
        cachePath = filterPath + cacheKey.append("_").append(filterParams.filterId)
                .append("_").append(filterParams.renderStrength).toString();
        if (!CacheUtil.cache2image(cachePath, bitmap)) {
            if (filterParams.filterId == 538) {
                FilterProcessor.renderProc_online(bitmap, faceData, faceInterPoint, filterParams.filterName + ".2", true, filterParams.renderStrength);
            } else {
                FilterProcessor.renderProc_online(bitmap, faceData, faceInterPoint, filterParams.filterName, true, filterParams.renderStrength);
            }
            if (preview) {
                CacheUtil.image2cache(bitmap, cachePath);
            }
        }
        // Stored by reference, so later edits to the same params object also change what the next
        // cache check and saveResult see.
        lastFilter = filterParams;
    }


    /**
     * Optional skin lightening runs before the pre-process pass; the int this returns is what
     * applySkinBeauty forwards to the main beauty pass.
     */
    private int applyBeautyProcessing(NativeBitmap bitmap, FaceData faceData, InterPoint faceInterPoint) {

        if (skinLighten) {
            BeautyProcessor.skinLighten(bitmap, faceData, 1, 0.5f);
        }
        return SkinBeautyProcessor.applyBeautyPreProcess(bitmap, faceData, faceInterPoint, skinParameter, getDefaultFlag());

    }

    /**
     * Each directory getter creates its folder and returns the path with a trailing slash, so file
     * names can be appended directly.
     */
    private String getFilterCachePath(String path) {
        String dir = getFilterDir() + path;
        FileUtil.createDir(dir);
        return dir + "/";
    }

    private String getTempDir() {
        String dir = StoragePaths.cameraBeautyCacheDir();
        FileUtil.createDir(dir);
        return dir + "/";
    }


    private String getLevelDir() {
        String dir = getTempDir() + LEVEL_TMP_DIR_NAME;
        FileUtil.createDir(dir);
        return dir + "/";
    }

    private String getFilterDir() {
        String dir = getTempDir() + FILTER_TMP_DIR_NAME;
        FileUtil.createDir(dir);
        return dir + "/";
    }

    /**
     * Returns null when smart beauty is off; otherwise each beauty toggle is read fresh from
     * CameraConfig, so settings changes take effect on the next setSkinLighten.
     */
    private SkinBeautyProcessor.SkinBeautyParameter buildSkinParameter() {
        if (CameraConfig.isCameraSettingSmartBeauty(context)) {
            return SkinBeautyProcessor.createParameterForSkinType(
                    0,
                    getSkinType(this.context),
                    CameraConfig.isCameraSettingSmartBeauty(context),
                    CameraConfig.isCameraSettingSkinWhitening(context),
                    CameraConfig.isCameraSettingDesaltDarkCircle(context),
                    CameraConfig.isCameraSettingAcneSpot(context),
                    CameraConfig.isCameraSettingSmartEmbellishLip(context));
        } else {
            return null;
        }
    }

    /**
     * Always 0; the pre-process and main beauty calls both receive it.
     */
    private int getDefaultFlag() {
        return 0;
    }

    /**
     * Requires lastBeautyBitmap from an earlier setSkinLighten. Each call starts from that
     * snapshot, so switching filters never stacks one filter on another or reruns skin beauty.
     */
    public void updateFilter(FilterParams filterParams) {//传进来一个filterID和名称
        if (this.beautyBitmap != null) {
            this.beautyBitmap.recycle();
        }
        this.beautyBitmap = this.lastBeautyBitmap.copy();//磨皮的结果copy一下，磨完皮就存起来了，换滤镜不用再磨了的感觉
        applyFilter(this.beautyBitmap, filterParams, true, false);//加滤镜
    }

    /**
     * 美白
     */
    public void setSkinLighten(boolean isSet) {
        // Requires beautyBitmap from setInputBitmap. Skin beauty runs in place on beautyBitmap
        // using faceInterPointOrig, which was taken from inputBitmap.
        this.skinLighten = isSet;
        this.skinParameter = buildSkinParameter();
        this.skinBeautyResult = applySkinBeauty(this.beautyBitmap, this.faceData, this.faceInterPointOrig);
        // Cached stage-one images were built from the old beauty result, so both the in-memory
        // snapshot and the filter cache directory are discarded.
        if (this.filterBitmap != null) {
            this.filterBitmap.recycle();
            this.filterBitmap = null;
        }
        FileUtil.delete(new File(getFilterDir()), true);
        if (this.lastBeautyBitmap != null) {
            this.lastBeautyBitmap.recycle();
        }
        // updateFilter copies this snapshot on every filter switch.
        this.lastBeautyBitmap = this.beautyBitmap.copy();//存起来
    }

    public boolean setInputBitmap(NativeBitmap bitmap) {

        if (bitmap == null) {
            return false;
        }
        // inputBitmap keeps the caller's object, which recycleBitmaps later recycles; beautyBitmap
        // is a separate copy that the beauty passes change. A null argument returns false and
        // leaves state as it was.
        this.inputBitmap = bitmap;
        this.beautyBitmap = this.inputBitmap.copy();

        return true;
    }

    /**
     * Save the original image
     */
    public boolean saveDisplayImage(String filename) {
        // Writes the untouched copy made in setSourceImage at quality 100; returns false when no
        // source image was set.
        if (originalBitmap != null) {
            return MteImageLoader.saveImageToDisk(originalBitmap, filename, 100);
        }

        return false;
    }


    public void detectFaces() {

        // Detection runs on sourceBitmap, and faceData keeps whatever the detector returned,
        // possibly null.
        this.faceData = FaceDetector.instance().faceDetect_NativeBitmap(sourceBitmap);

        if ((faceData != null) && (faceData.getFaceCount() > 0)) {
            // Both point sets share faceData but are built from different bitmaps,
            // faceInterPointOrig from inputBitmap as it stands now; without a face both become
            // null.
            faceInterPointOrig = new InterPoint();
            faceInterPointOrig.run(inputBitmap, faceData);//faceInterPointOrig用于美白

            faceInterPoint = new InterPoint();
            faceInterPoint.run(sourceBitmap, faceData);//faceInterPoint用于其他效果

        } else {
            faceInterPointOrig = null;
            faceInterPoint = null;
        }
    }

    public void setLastFilter(FilterParams filterParams) {
        lastFilter = filterParams;
    }


    public boolean setSourceImage(NativeBitmap bitmap) {

        if (bitmap == null) {
            return false;
        }
        // The caller's bitmap is kept and later recycled by saveResult or recycleBitmaps, while
        // originalBitmap is a private copy that saveResult and saveDisplayImage read.
        this.sourceBitmap = bitmap;
        this.originalBitmap = this.sourceBitmap.copy();//保存原始图
        detectFaces();//做人脸检测

        return true;
    }

    public boolean saveResult(String filename) {

        boolean ret = false;
        File fileDir = new File(StoragePaths.CAMERA_DIR); // Ensure the output folder exists
        // If mkdirs fails, ret stays false and the method returns false without processing.
        if (!fileDir.exists()) {
            ret = fileDir.mkdirs();
        } else {
            ret = true;
        }
        if (ret) {
            // Each save replaces sourceBitmap with a fresh copy of originalBitmap, so repeated
            // saves always start from unprocessed pixels.
            if (this.sourceBitmap != null) {
                this.sourceBitmap.recycle();
            }

            sourceBitmap = originalBitmap.copy();
            // Uses faceInterPoint, built from sourceBitmap, whereas setSkinLighten uses
            // faceInterPointOrig.
            applySkinBeauty(sourceBitmap, faceData, faceInterPoint);

            // Passing forSave as true puts a "1" save flag in the key, keeping save-path cache
            // names apart from preview ones.
            applyFilter(sourceBitmap, lastFilter, false, true);//暗角景深也在这里添加上

            ret = MteImageLoader.saveImageToDisk(sourceBitmap, filename, 100);

        }
        return ret;
    }

    public NativeBitmap getFilteredBitmap() {


        return this.filterBitmap; //暗角，景深之后的结果
    }

    public void release() {
        recycleBitmaps();
    }

    public void recycleBitmaps() {

        // Deletes the whole camera beauty cache folder, filter and level directories included,
        // then recycles each non-null bitmap, including the caller-supplied input and source. The
        // fields keep their references.
        File cacheDir = new File(StoragePaths.cameraBeautyCacheDir());
        FileUtil.delete(cacheDir, true);
        if (this.inputBitmap != null) {
            this.inputBitmap.recycle();
        }
        if (this.beautyBitmap != null) {
            this.beautyBitmap.recycle();
        }
        if (this.sourceBitmap != null) {
            this.sourceBitmap.recycle();
        }
        if (this.filterBitmap != null) {
            this.filterBitmap.recycle();
        }
        if (this.originalBitmap != null) {
            this.originalBitmap.recycle();
        }
        if (this.tempBitmap != null) {
            this.tempBitmap.recycle();
        }
        if (this.lastBeautyBitmap != null) {
            this.lastBeautyBitmap.recycle();
        }

        // Dropping the singleton makes the next getInstance start from empty state.
        instance = null;
    }

    public FaceData getFaceData() {
        return faceData;
    }

    public boolean hasFace() {
        // True only when detection returned data with at least one face.
        if (faceData != null && faceData.getFaceCount() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public NativeBitmap getSourceBitmap() {
        return sourceBitmap;
    }

    public NativeBitmap getBeautyBitmap() {
        return beautyBitmap;
    }

    public NativeBitmap getInputBitmap() {
        return inputBitmap;
    }

    /**
     * Settings for one filter application. A darkCornerValue above 0 turns on the dark corner;
     * blurEnabled, darkCornerValue and darkCornerRange form the stage-one cache key, and filterId
     * plus renderStrength form the stage-two suffix.
     */
    public static class FilterParams {
        public int filterId;
        public float renderStrength;
        public String filterName;
        public boolean blurEnabled;
        public int darkCornerValue;
        public float darkCornerRange;
        public float intensity;
    }
}
