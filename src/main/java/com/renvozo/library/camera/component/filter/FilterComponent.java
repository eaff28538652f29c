/*
 * Applies real-time GPU filters and beauty settings to the camera preview, and can also apply the
 * current filter to a still bitmap. onContainerCreated finds the MTYuvViewAgent, registers this
 * component as its preview listener and face-frame callback, and installs FrameCallback as its
 * frame processor. onPreviewResume creates the FilterRenderer once and forces a full apply.
 * FilterBuilder collects settings on the main thread; its apply either sends new parameters or
 * rebuilds the filter on the render thread. One FilterParameter object is shared by the builder,
 * the face callback and the orientation hook, and each of them resends it whole through
 * setParameter.
 */
package com.renvozo.library.camera.component.filter;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.AnyThread;
import android.support.annotation.IntRange;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.renvozo.core.DreamFilterControl;
import com.renvozo.core.DreamFilterJNI;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.library.camera.CameraComponent;
import com.renvozo.library.camera.CameraContainer;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.MTCameraLayout;
import com.renvozo.library.camera.component.yuvview.MTYuvViewAgent;
import com.renvozo.library.camera.util.Logger;
import com.renvozo.realtimefilter.core.NativeLibrary;
import com.renvozo.realtimefilter.filter.GPUImageFilter;
import com.renvozo.realtimefilter.param.EffectParam;
import com.renvozo.realtimefilter.param.FilterParameter;
import com.renvozo.realtimefilter.parse.EffectConfigParser;
import com.renvozo.realtimefilter.parse.EffectData;
import com.renvozo.realtimefilter.render.FilterRenderer;
import com.renvozo.realtimefilter.util.FilterFactory;
import com.renvozo.realtimefilter.util.FilterOperation;

import java.io.File;
import java.util.List;

/**
 * 滤镜组件
 */
public class FilterComponent extends CameraComponent implements MTYuvViewAgent.PreviewListener, MTYuvViewAgent.FaceFrameCallback {
    private static final String TAG = FilterComponent.class.getSimpleName();    // Log tag

    /**
     * 默认美颜级别
     */
    private static final int DEFAULT_BEAUTY_LEVEL = 42;
    /**
     * 默认美白级别
     */
    private static final int DEFAULT_WHITE_LEVEL = 60;
    /**
     * 默认滤镜透明度
     */
    private static final float DEFAULT_ALPHA = 1.0f;

    /**
     * notifyFilterError, notifyFilterLoaded and onPreviewResume post through this so that
     * main-thread-only code runs on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());        // 主线程handler
    /**
     * Set by onContainerCreated or by the two-argument constructor, and used for config parsing
     * and filter creation.
     */
    private Context componentContext;                                               // 上下文
    private MTYuvViewAgent yuvViewAgent;                                                  // MTYuvViewAgent组件引用
    /**
     * Read per frame through FrameCallback.isEnabled and by isFaceDetecting; changing it does not
     * rebuild the filter.
     */
    private boolean enabled = true;                                                 // 当前组件是否启用
    /**
     * Stays zero until the render thread runs the query posted in onPreviewResume;
     * getMaxTextureSize returns this same array.
     */
    private final int[] maxTextureSize = new int[1];                                // OpenGL最大纹理大小

    /**
     * Gates the native dream init, the dream branch of the filter rebuild and applyPhotoFilter.
     */
    private boolean dreamEnabled;                                                   // 是否开启动态滤镜
    @Nullable
    private FilterRenderer filterProcessor;                                         // 滤镜处理器（主要用于实时滤镜流程）
    /**
     * One shared instance: the builder writes alpha and skin values, onFaceFrame and
     * setCameraOrientation write face values, and each write is followed by a full setParameter.
     */
    private FilterParameter filterParameter;                                        // 滤镜处理的参数配置

    /**
     * Events arrive through notifyFilterError and notifyFilterLoaded, which post to the main
     * handler.
     */
    @MainThread
    public interface FilterCallback {
        /**
         * 在Android主线程中被调用。
         *
         * @param filterId   滤镜ID
         * @param configPath 配置文件路径
         */
        void onFilterLoaded(int filterId, String configPath);

        /**
         * 在Android主线程中被调用。
         *
         * @param filterId   滤镜ID
         * @param configPath 滤镜路径
         */
        void onFilterError(int filterId, String configPath);
    }

    /**
     * Only the builder constructor sets this; with the deprecated constructors it stays null and
     * notifications are dropped.
     */
    private FilterCallback callback;                                                // 滤镜回调
    /**
     * The single builder returned by getFilterBuilder; its last* fields remember what was last
     * applied.
     */
    private FilterBuilder filterBuilder = new FilterBuilder();                      // 滤镜参数设置助手类

    /**
     * True only after a rebuild chose a config entry that needs faces.
     */
    private boolean isFilterReady() {
        return filterBuilder.filterReady;
    }

    /**
     * Installed on the agent in onContainerCreated; the agent calls mapFrame and processFrame with
     * GL texture ids and asks isEnabled first.
     */
    private class FrameCallback extends MTYuvViewAgent.FrameProcessor {
        @Override
        public int mapFrame(int inputTexture2DIds, int width, int height) {
            return filterProcessor.filterTexture(inputTexture2DIds, width, height);
        }

        @Override
        public boolean isEnabled() {
            return enabled;
        }

        @Override
        public boolean processFrame(int texture2DId, int width, int height, int textureType) {
            return filterProcessor.drawTexture(texture2DId, textureType, width, height);
        }
    }

    /**
     * 在Android主线程中调用 {@link FilterCallback#onFilterError(int, String)}。
     *
     * @param filterId   滤镜id
     * @param configPath 路径
     */
    @AnyThread
    private void notifyFilterError(final int filterId, final String configPath) {
        // The callback is read when the posted runnable runs, not when it is queued; a null
        // callback drops the event. Called from the render thread in applyFilter and from the
        // renderer listener.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFilterError(filterId, configPath);
                }
            }
        });
    }

    /**
     * 在Android主线程中调用 {@link FilterCallback#onFilterLoaded(int, String)}。
     *
     * @param filterId   滤镜id
     * @param configPath 配置文件路径
     */
    @AnyThread
    private void notifyFilterLoaded(final int filterId, final String configPath) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFilterLoaded(filterId, configPath);
                }
            }
        });
    }

    /**
     * 根据宽高比转换滤镜的显示类型
     *
     * @param aspectRatio 宽高比
     * @return 滤镜的显示大小类型
     */
    private EffectParam.RealFilterScaleType convertScaleType(MTCamera.AspectRatio aspectRatio) {
        // Null and every ratio other than FULL_SCREEN and RATIO_1_1 map to 4:3; for example
        // RATIO_1_1 gives Scale_1_1 and FULL_SCREEN gives Scale_16_9.
        EffectParam.RealFilterScaleType scaleType = EffectParam.RealFilterScaleType.Scale_4_3;
        if (aspectRatio == null) {
            return scaleType;
        }
        switch (aspectRatio) {
            case FULL_SCREEN:
                scaleType = EffectParam.RealFilterScaleType.Scale_16_9;
                break;
            case RATIO_1_1:
                scaleType = EffectParam.RealFilterScaleType.Scale_1_1;
                break;
            default:
                scaleType = EffectParam.RealFilterScaleType.Scale_4_3;
                break;
        }
        return scaleType;
    }

    @Deprecated
    public FilterComponent() {
        this(false);
    }

    /**
     * Sets context and agent directly and registers only the face callback; the preview listener
     * and frame processor are added only by onContainerCreated.
     */
    @Deprecated
    public FilterComponent(Context context, MTYuvViewAgent yuvViewAgent) {
        this(false);
        this.componentContext = context;
        this.yuvViewAgent = yuvViewAgent;
        yuvViewAgent.addFaceFrameCallback(this);
    }

    /**
     * Sets type -1, smoothing 0.42 and whitening 0.6; the callback stays null.
     */
    @Deprecated
    public FilterComponent(boolean dreamEnabled) {
        filterParameter = new FilterParameter();
        filterParameter.skin.smoothing = DEFAULT_BEAUTY_LEVEL / 100f;
        filterParameter.type = -1;
        filterParameter.skin.whitening = DEFAULT_WHITE_LEVEL / 100f;
        this.dreamEnabled = dreamEnabled;
    }

    /**
     * Same parameter defaults as the deprecated constructor, plus the callback and dream flag
     * taken from the builder.
     */
    private FilterComponent(FilterComponentBuilder builder) {
        this.dreamEnabled = builder.dreamEnabled;
        this.callback = builder.callback;
        filterParameter = new FilterParameter();
        filterParameter.skin.smoothing = DEFAULT_BEAUTY_LEVEL / 100f;
        filterParameter.type = -1;
        filterParameter.skin.whitening = DEFAULT_WHITE_LEVEL / 100f;
    }

    /**
     * 设置当前组件是否启用。
     *
     * @param enabled 是否启用该组件
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 应用照片滤镜。该方法仅在开启了动态滤镜后才能使用。
     *
     * @param nativeBitmap 目标位图
     */
    public void applyPhotoFilter(NativeBitmap nativeBitmap) {
        // currentFilter exists only after a filter rebuild has run on the render thread; a null or
        // recycled bitmap, or dreamEnabled being false, also makes this a no-op.
        if (currentFilter == null) {
            return;
        }
        if (nativeBitmap == null || nativeBitmap.isRecycled()) {
            return;
        }
        if (dreamEnabled) {
            DreamFilterControl.getPhotoDreamFilter(currentFilter, nativeBitmap);
        }
    }

    /**
     * 滤镜效果设置助手类。用于设置美颜和滤镜效果。
     * <p>
     * 在配置完滤镜效果后，调用 {@link #apply()} 方法使其在预览中生效。
     */
    @MainThread
    public class FilterBuilder {
        /**
         * Snapshot of what the last full rebuild used. lastTargetType starts null while targetType
         * starts at MT_TAKE_PHOTO, so the first apply always rebuilds.
         */
        private int lastFilterId = 0;                               // 上次滤镜ID
        private int lastRandomId = 0;                               // 上次滤镜prefab索引
        private String lastConfigPath;                              // 上次滤镜配置文件路径
        private String lastMaterialDir;                             // 上次滤镜素材目录
        private EffectParam.RealFilterTargetType lastTargetType;    // 上次滤镜类型
        private EffectParam.RealFilterMeiYanType lastMeiYanType;    // 上次滤镜美妆类型
        private EffectParam.RealFilterScaleType lastScaleType;      // 上次滤镜显示的大小类型

        /**
         * With 0, the config existence check in the rebuild is skipped.
         */
        private int filterId = 0;                                   // 选中的滤镜 id
        private int randomId = 0;                                   // 选中的滤镜 prefab 索引
        private String configPath;                                  // 滤镜配置文件路径
        private String materialDir;                                 // 滤镜素材的目标目录
        private EffectParam.RealFilterTargetType targetType = EffectParam.RealFilterTargetType.MT_TAKE_PHOTO;
                                                                    // 当前设置的滤镜类型
        private EffectParam.RealFilterMeiYanType meiYanType = EffectParam.RealFilterMeiYanType.MT_NORMAL;
                                                                    // 美妆类型

        private boolean beautyEnabled = false;                      // 是否应用美颜效果
        /**
         * Converted to a 0 to 1 smoothing only at apply time.
         */
        private int beautyLevel = DEFAULT_BEAUTY_LEVEL;             // 美颜级别，范围[0, 100]
        private int whiteLevel = DEFAULT_WHITE_LEVEL;               // 美白级别，范围[0,100]
        private boolean darkCornerEnabled = false;                  // 是否应用暗角效果
        private boolean focusBlurEnabled = false;                   // 是否应用虚焦效果
        private float alpha = DEFAULT_ALPHA;                        // 滤镜的透明度参数[0.0f, 1.0f]
        /**
         * Null until onCameraInfoReady or onAspectRatioChanged sets it.
         */
        private EffectParam.RealFilterScaleType scaleType;          // 滤镜显示的大小类型
        /**
         * Built once with the initial false flags and updated in place on each apply; the same
         * object goes to setFilterOperation and into EffectParam.
         */
        private final FilterOperation filterSettings = new FilterOperation(beautyEnabled, focusBlurEnabled, darkCornerEnabled);
                                                                    // 滤镜的配置参数
        private boolean filterReady = false;

        private FilterBuilder() {
        }

        /**
         * 设置滤镜的显示大小类型。
         *
         * @param type 滤镜显示大小类型
         * @return 支持链式调用
         */
        private FilterBuilder setScaleType(EffectParam.RealFilterScaleType type) {
            // Only stores the type; onAspectRatioChanged follows it with apply, onCameraInfoReady
            // does not.
            Logger.debug(TAG, "Set scale type: " + type);
            scaleType = type;
            return this;
        }

        /**
         * 设置滤镜模板。
         *
         * @param filterId   滤镜id
         * @param configPath 配置文件路径
         * @param materialDir    素材文件目标目录
         * @return 支持链式调用
         */
        @NonNull
        public FilterBuilder setFilter(@IntRange(from = 0) int filterId, String configPath, String materialDir) {
            return setFilter(filterId, 0, configPath, materialDir);
        }

        /**
         * 设置滤镜模板,并指定滤镜的随机id。
         *
         * @param filterId     滤镜id
         * @param randomId     滤镜随机id
         * @param configPath   配置文件路径
         * @param materialDir 素材文件目标目录
         * @return 支持链式调用
         */
        @NonNull
        public FilterBuilder setFilter(@IntRange(from = 0) int filterId, @IntRange(from = 0) int randomId, String configPath, String materialDir) {
            // A null or empty path keeps the previous value. replaceAll drops every "assets/"
            // occurrence, so "assets/filters/a.json" becomes "filters/a.json" and "x/assets/y"
            // becomes "x/y".
            Logger.debug(TAG, "Set filter: id=" + filterId + ", configPath=" + configPath + ", materialDir=" + materialDir);
            this.filterId = filterId;
            this.randomId = randomId;
            if (!TextUtils.isEmpty(configPath)) {
                this.configPath = configPath.replaceAll("assets/", "");
            }
            if (!TextUtils.isEmpty(materialDir)) {
                this.materialDir = materialDir.replaceAll("assets/", "");
            }
            return this;
        }

        /**
         * FilterParams参数设置
         *
         * @param params 滤镜模板参数
         * @return 支持链式调用
         */
        @NonNull
        public FilterBuilder setFilter(FilterParams params) {
            // Unlike the other overloads, null paths are copied as-is and "assets/" is not
            // stripped here; parseFilterParams has already stripped it.
            Logger.debug(TAG, "Set filter: " + params);
            this.filterId = params.filterId;
            this.randomId = params.randomId;
            this.configPath = params.configPath;
            this.materialDir = params.materialPath;
            return this;
        }

        /**
         * 设置美妆类型。
         *
         * @param meiYanType 美妆类型
         * @return 支持链式调用
         */
        @NonNull
        public FilterBuilder setMeiYanType(EffectParam.RealFilterMeiYanType meiYanType) {
            Logger.debug(TAG, "Set meiyan type: " + meiYanType);
            this.meiYanType = meiYanType;
            return this;
        }

        /**
         * 设置滤镜的类型。
         *
         * @param filterType 滤镜类型
         * @return 支持链式调用
         */
        @NonNull
        public FilterBuilder setTargetType(EffectParam.RealFilterTargetType filterType) {
            Logger.debug(TAG, "Set filter type: " + filterType);
            this.targetType = filterType;
            return this;
        }

        /**
         * 设置滤镜的随机值索引。
         *
         * @param randomId 滤镜的随机化索引
         * @return 支持链式调用
         */
        @NonNull
        public FilterBuilder setRandomId(@IntRange(from = 0) int randomId) {
            // A changed randomId alone is enough to make the next apply rebuild the filter.
            Logger.debug(TAG, "Set filter random id: " + randomId);
            this.randomId = randomId;
            return this;
        }

        /**
         * 设置是否应用暗角效果。
         *
         * @param darkCorner 是否应用暗角
         * @return 支持链式调用
         */
        @NonNull
        public FilterBuilder setDarkCornerEnabled(boolean darkCorner) {
            // Flags like this go into filterSettings on every apply, so toggling them needs no
            // rebuild.
            Logger.debug(TAG, "Set dark corner enabled: " + darkCorner);
            this.darkCornerEnabled = darkCorner;
            return this;
        }

        /**
         * 设置是否应用虚焦滤镜。
         *
         * @param focusBlur 是否应用虚焦滤镜
         * @return 支持链式调用
         */
        @NonNull
        public FilterBuilder setFocusBlurEnabled(boolean focusBlur) {
            Logger.debug(TAG, "Set focus blur enabled: " + focusBlur);
            this.focusBlurEnabled = focusBlur;
            return this;
        }

        /**
         * 设置美颜级别
         *
         * @param level 美颜级别，取值范围[0, 100]
         * @return 支持链式调用
         */
        @NonNull
        public FilterBuilder setBeautyLevel(@IntRange(from = 0, to = 100) int level) {
            // Bounds are inclusive: 0 and 100 pass, 101 throws.
            if (level < 0 || level > 100) {
                throw new IllegalArgumentException("Illegal beauty level: " + level);
            }
            Logger.debug(TAG, "Set beauty level: " + "level = " + level);
            this.beautyLevel = level;
            return this;
        }

        /**
         * 设置美白级别
         *
         * @param level 美白级别，取值范围[0, 100]
         * @return 支持链式调用
         */
        @NonNull
        public FilterBuilder setWhiteLevel(@IntRange(from = 0, to = 100) int level) {
            if (level < 0 || level > 100) {
                throw new IllegalArgumentException("Illegal beauty level: " + level);
            }
            Logger.debug(TAG, "Set white level: " + "level = " + level);
            this.whiteLevel = level;
            return this;
        }

        /**
         * 设置滤镜透明度。
         *
         * @param alpha 滤镜透明度，取值范围[0, 100]
         * @return 支持链式调用
         */
        @NonNull
        public FilterBuilder setAlpha(@IntRange(from = 0, to = 100) int alpha) {
            Logger.debug(TAG, "Set filter alpha: " + alpha);
            // For example, 50 becomes 0.5f.
            this.alpha = alpha / 100f;
            return this;
        }

        /**
         * 设置是否开启美颜。
         *
         * @param enabled 是否开启美颜效果
         * @return 支持链式调用
         */
        @NonNull
        public FilterBuilder setBeautyEnabled(boolean enabled) {
            Logger.debug(TAG, "Set beauty enabled: " + enabled);
            this.beautyEnabled = enabled;
            return this;
        }

        /**
         * 应用滤镜效果。
         */
        public void apply() {
            // Does nothing before the first onPreviewResume, because the renderer does not exist
            // yet; the forced apply in onPreviewResume picks up settings made earlier.
            applyFilter(false);
        }

        /**
         * 应用滤镜效果
         *
         * @param force 是否强制使其刷新
         */
        private void applyFilter(boolean force) {
            // The operation flags are always pushed. Then a full rebuild runs on the render thread
            // if force is true or any template field differs from its last* copy; otherwise only
            // alpha, smoothing and whitening are sent.
            if (filterProcessor == null || yuvViewAgent == null) {
                return;
            }
            Logger.debug(TAG, "Start apply filter changes.");

            filterSettings.setBeautyEnabled(beautyEnabled);
            filterSettings.setDarkCornerEnabled(darkCornerEnabled);
            filterSettings.setFocusBlurEnabled(focusBlurEnabled);
            filterProcessor.setFilterOperation(filterSettings);

            Logger.debug(TAG, "Apply filter operation: " + "BeautyEnabled = " + beautyEnabled
                    + "; DarkCornerEnabled=" + darkCornerEnabled
                    + "; FocusBlurEnabled=" + focusBlurEnabled);

            // String paths are compared null-safely: null against null is unchanged, and null
            // against a value counts as a change in either direction.
            boolean filterIdChanged = lastFilterId != filterId;
            boolean randomIdChanged = lastRandomId != randomId;
            boolean configPathChanged = (configPath == null && lastConfigPath != null)
                    || (configPath != null && !configPath.equals(lastConfigPath));
            boolean materialDirChanged = (materialDir == null && lastMaterialDir != null)
                    || (materialDir != null && !materialDir.equals(lastMaterialDir));
            boolean targetTypeChanged = lastTargetType != targetType;
            boolean meiYanTypeChanged = lastMeiYanType != meiYanType;
            // Example: setBeautyLevel(80).apply() with nothing else changed sends smoothing 0.8
            // with no rebuild.
            if (!(filterIdChanged || randomIdChanged || configPathChanged
                    || materialDirChanged || targetTypeChanged || meiYanTypeChanged
                    || lastScaleType != scaleType) && !force) {
                //仅需要更新滤镜参数
                filterParameter.bounds.alpha = alpha;
                filterParameter.skin.smoothing = beautyLevel / 100f;
                filterParameter.skin.whitening = whiteLevel / 100f;
                filterProcessor.setParameter(filterParameter);
                Logger.debug(TAG, "Apply filter parameters: FilterAlpha=" + alpha + "; BeautyLevel=" + beautyLevel + "; WhiteLevel=" + whiteLevel);
                return;
            }
            // The snapshot is taken before posting, so a second identical apply before the
            // runnable runs takes the fast path. The runnable reads the builder's live fields when
            // it runs.
            lastFilterId = filterId;
            lastRandomId = randomId;
            lastConfigPath = configPath;
            lastMaterialDir = materialDir;
            lastTargetType = targetType;
            lastMeiYanType = meiYanType;
            lastScaleType = scaleType;
            //保证在GL线程初始化
            yuvViewAgent.postOnRenderThread(new Runnable() {
                @Override
                public void run() {
                    //检测滤镜文件是否存在
                    if (!TextUtils.isEmpty(configPath) && filterId != 0) {
                        Context context = getContext();
                        if (context != null) {
                            boolean isAsset = false;
                            try {
                                // Opened only to test existence and closed at once; any failure
                                // means not an asset.
                                context.getAssets().open(configPath).close();
                                isAsset = true;
                            } catch (Exception ignore) {
                            }
                            boolean isFile = false;
                            File file = new File(configPath);
                            if (file.exists() && file.canRead()) {
                                isFile = true;
                            }
                            if (!(isAsset || isFile)) {
                                Logger.error(TAG, "Failed to apply filter due to config file missing.");
                                notifyFilterError(filterId, configPath);
                                return;
                            }
                        }
                    }
                    //设置当前滤镜模板参数表
                    EffectParam effectParam = new EffectParam(filterId, randomId, filterSettings, targetType, alpha);
                    EffectData data = null;
                    List<EffectData> dataList = EffectConfigParser.parseEffectList(configPath, componentContext.getAssets(), materialDir);
                    if (dataList != null && !dataList.isEmpty()) {
                        for (EffectData temp : dataList) {
                            // The entry whose getFilterId() equals filterId is chosen. With no
                            // match, or an empty or null list, data stays null. The filter is then
                            // built as non-animated, and face detection is turned off.
                            if (temp.getFilterId() == filterId) {
                                data = temp;
                                break;
                            }
                        }
                    }
                    boolean dreamFilter = data != null && data.isAnimated();
                    // False when no entry matched, which turns face detection off through
                    // isFaceDetecting.
                    filterReady = data != null && data.isHasFace(); //模板需要人脸时才进行人脸检测

                    effectParam.setFilterId(filterId); //滤镜ID
                    effectParam.setFilterData(data);
                    effectParam.setRandomId(randomId); //滤镜prefab id
                    effectParam.setTargetType(targetType); //滤镜类型
                    effectParam.setMeiYanType(meiYanType); //美妆类型

                    GPUImageFilter filter;
                    // The dream path needs both an animated entry and dreamEnabled; anything else
                    // uses FilterFactory.
                    if (dreamFilter && dreamEnabled) {
                        Logger.debug(TAG, "Apply dream filter changes: FilterId=" + filterId + "; RandomId=" + randomId + "; ScaleType=" + scaleType);
                        filter = DreamFilterControl.getFiltersByParam(componentContext, effectParam);
                    } else {
                        Logger.debug(TAG, "Apply normal filter changes: FilterId=" + filterId + "; RandomId=" + randomId + "; ScaleType=" + scaleType);
                        filter = FilterFactory.createFilter(componentContext, effectParam);
                    }
                    // Stored before installing, so applyPhotoFilter uses the filter the preview
                    // now shows.
                    currentFilter = filter;
                    filterProcessor.setFilter(filter);
                    // After the new filter is installed, the full parameter set, the scale type
                    // and the operation are sent again.
                    filterParameter.bounds.alpha = alpha;
                    filterParameter.skin.smoothing = beautyLevel / 100f;
                    filterParameter.skin.whitening = whiteLevel / 100f;
                    filterProcessor.setParameter(filterParameter);

                    filterProcessor.setScaleType(scaleType);
                    filterProcessor.setFilterOperation(filterSettings);
                    Logger.debug(TAG, "Apply filter parameters: FilterAlpha=" + alpha + "; BeautyLevel=" + beautyLevel + "; WhiteLevel=" + whiteLevel);
                }
            });
        }
    }

    /**
     * Null until the first rebuild; written on the render thread and read by applyPhotoFilter.
     */
    private GPUImageFilter currentFilter;             // OpenGL滤镜

    @Override
    public void onCameraInfoReady(@NonNull MTCamera camera, @NonNull MTCamera.CameraInfo info) {
        super.onCameraInfoReady(camera, info);
        // Stored only; it reaches the renderer at the next apply.
        filterBuilder.setScaleType(convertScaleType(info.getAspectRatio()));
    }

    @Override
    protected void onPreviewRectChanged(@NonNull Rect rect, @NonNull Rect visibleRect) {
        // Skipped while the renderer does not exist; onPreviewResume sets the display rect when it
        // creates it.
        super.onPreviewRectChanged(rect, visibleRect);
        MTCameraLayout layout = getLayout();
        if (layout != null && filterProcessor != null) {
            RectF displayRect = layout.getDisplayRectOnSurface();
            filterProcessor.setDisplayView(displayRect);
            Logger.debug(TAG, "Set filter display rect: " + displayRect);
        }
    }

    @Override
    protected void onAspectRatioChanged(@NonNull MTCamera.AspectRatio aspectRatio) {
        super.onAspectRatioChanged(aspectRatio);
        // A new scale type differs from lastScaleType, so this apply rebuilds the filter.
        filterBuilder.setScaleType(convertScaleType(aspectRatio)).apply();
    }

    @Override
    protected void setCameraOrientation(int orientation) {
        super.setCameraOrientation(orientation);
        // The renderer gets the whole shared parameter set, not just the new angle.
        if (filterProcessor != null) {
            filterParameter.face.angle = orientation;
            filterProcessor.setParameter(filterParameter);
        }
    }

    /**
     * The only non-deprecated way to create the component and the only one that sets the callback.
     */
    public static final class FilterComponentBuilder {
        private boolean dreamEnabled = false;
        private FilterCallback callback;

        public FilterComponentBuilder setCallback(FilterCallback callback) {
            this.callback = callback;
            return this;
        }

        public FilterComponentBuilder setDreamEnabled(boolean dreamEnabled) {
            this.dreamEnabled = dreamEnabled;
            return this;
        }

        public FilterComponent build() {
            return new FilterComponent(this);
        }

    }

    @Override
    protected void onPictureRectChanged(@NonNull Rect rect, @NonNull Rect visibleRect) {
        super.onPictureRectChanged(rect, visibleRect);
        MTCameraLayout layout = getLayout();
        if (layout != null && filterProcessor != null) {
            RectF displayRect = layout.getDisplayRectOnSurface();
            filterProcessor.setDisplayView(displayRect);
            Logger.debug(TAG, "Set filter display rect: " + displayRect);
        }
    }

    @Override
    public void onContainerCreated(@NonNull CameraContainer container, @Nullable Bundle savedInstanceState) {
        // The context is stored and the native libraries are initialised before the agent lookup;
        // a missing MTYuvViewAgent throws, so the component cannot run without it.
        super.onContainerCreated(container, savedInstanceState);
        Context context = container.getContext();
        assert context != null;
        componentContext = context;
        NativeLibrary.ndkInit(context);
        if (dreamEnabled) {
            DreamFilterJNI.ndkInit(context);
        }
        yuvViewAgent = findComponent(MTYuvViewAgent.class);
        if (yuvViewAgent == null) {
            throw new RuntimeException("You must add MTYuvViewAgent component to camera.");
        }
        yuvViewAgent.addPreviewListener(this);
        yuvViewAgent.addFaceFrameCallback(this);
        yuvViewAgent.setFrameProcessor(new FrameCallback());
    }

    @Override
    public void onContainerPaused(@NonNull CameraContainer container) {
        super.onContainerPaused(container);
    }


    @MainThread
    @NonNull
    public FilterBuilder getFilterBuilder() {
        return filterBuilder;
    }

    @Override
    public void onPreviewSurfaceReady(SurfaceTexture surfaceTexture) {

    }

    /**
     * 根据人脸数据和相机方向更新滤镜的人脸参数。
     */
    @Override
    public void onFaceFrame(@Nullable FaceData faceData, byte[] data, int width, int height, int orientation, MTCamera.Facing facing) {
        // Only the first face is used. A null faceData sets the count to 0. With faces present,
        // the rectangle is rotated by the camera angle; the angle defaults and a zero count leave
        // the previous x and y in place.
        if (filterProcessor != null) {
            FilterParameter.FaceParam face = filterParameter.face;
            int angle = face.angle = getCameraOrientation();
            if (faceData != null) {
                int faceCount = face.faceCount = faceData.getFaceCount();
                face.detectWidth = faceData.getDetectWidth();
                face.detectHeight = faceData.getDetectHeight();
                if (faceCount > 0) {
                    Rect faceRect = faceData.getFaceRect(0);
                    //按相机方向换算人脸区域
                    switch (angle) {
                        case 0:
                            face.x = faceRect.left;
                            face.y = faceRect.top;
                            face.width = faceRect.width();
                            face.height = faceRect.height();
                            break;
                        // Example with detect size 640x480 and rect left 100, top 50, width 200,
                        // height 200: x = 50, y = 640 - 100 - 200 = 340.
                        case 90:
                            face.x = faceRect.top;
                            face.y = faceData.getDetectWidth() - faceRect.left - faceRect.height();
                            face.width = faceRect.width();
                            face.height = faceRect.height();
                            break;
                        // Same example: x = 480 - 100 - 200 = 180, y = 640 - 50 - 200 = 390.
                        case 180:
                            face.x = faceData.getDetectHeight() - faceRect.left - faceRect.width();
                            face.y = faceData.getDetectWidth() - faceRect.top - faceRect.height();
                            face.width = faceRect.width();
                            face.height = faceRect.height();
                            break;
                        // Same example: x = 480 - 50 - 200 = 230, y = 100.
                        case 270:
                            face.x = faceData.getDetectHeight() - faceRect.top - faceRect.width();
                            face.y = faceRect.left;
                            face.width = faceRect.width();
                            face.height = faceRect.height();
                            break;
                        default:
                            break;
                    }
                }
            } else {
                face.faceCount = 0;
            }
            filterProcessor.setParameter(filterParameter);
        }
    }

    @Override
    public void onPreviewStart() {

    }

    @Override
    @WorkerThread
    public void onPreviewResume() {
        //检测gl信息
        if (yuvViewAgent != null) {
            yuvViewAgent.postOnRenderThread(new Runnable() {
                @Override
                public void run() {
                    GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
                    Logger.debug(TAG, "Init gl max texture size: " + maxTextureSize[0]);
                }
            });
        }

        // Created once and kept across stop and resume; the display rect is set only at creation
        // here.
        if (filterProcessor == null) {
            filterProcessor = new FilterRenderer();
            MTCameraLayout layout = getLayout();
            if (layout != null) {
                RectF displayRect = layout.getDisplayRectOnSurface();
                filterProcessor.setDisplayView(displayRect);
                Logger.debug(TAG, "Set filter display rect: " + displayRect);
            }
        }
        // Replaced on every resume. The error it reports carries the builder's current filterId
        // and materialDir, not the config path.
        filterProcessor.setListener(new FilterRenderer.Listener() {
            @Override
            public void onNamesReady(List<String> pathList) {
                notifyFilterError(filterBuilder.filterId, filterBuilder.materialDir);
            }
        });
        filterParameter.face.angle = getCameraOrientation();
        filterProcessor.setParameter(filterParameter);
        // FilterBuilder is main-thread code and this method runs on a worker thread. force is true
        // so the filter is rebuilt even when no setting changed, which restores it after
        // onPreviewStop reset the renderer.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                getFilterBuilder().applyFilter(true);
            }
        });
    }

    @WorkerThread
    @Override
    public void onPreviewStop() {
        // The renderer object is kept; the next onPreviewResume rebuilds its filter.
        if (filterProcessor != null) {
            filterProcessor.reset();
        }
    }

    /**
     * 获取OpenGL ES支持的最大纹理尺寸。
     *
     * @return 最大纹理尺寸
     */
    @NonNull
    @Size(1)
    public int[] getMaxTextureSize() {
        // Returns the internal array, so values written later on the render thread show through
        // it.
        return maxTextureSize;
    }

    /**
     * 获取是否正在进行人脸检测。
     *
     * @return 是否正在进行人脸检测
     */
    @Override
    public boolean isFaceDetecting() {
        // True only while the component is enabled and the applied config entry needs faces.
        return enabled && isFilterReady();
    }

    @Override
    public boolean isTracking() {
        return false;
    }


    /**
     * 获取是否开启美颜
     *
     * @return 是否开启美颜
     */
    public boolean isBeautyEnabled() {
        // These getters report the builder's stored values, which may not have been applied yet.
        return filterBuilder.beautyEnabled;
    }

    /**
     * 获取是否开启暗角
     *
     * @return 是否开启暗角
     */
    public boolean isDarkCornerEnabled() {
        return filterBuilder.darkCornerEnabled;
    }

    /**
     * 获取是否开启虚焦
     *
     * @return 是否开启虚焦
     */
    public boolean isFocusBlurEnabled() {
        return filterBuilder.focusBlurEnabled;
    }

    /**
     * 获取当前滤镜id
     *
     * @return 滤镜id
     */
    public int getFilterId() {
        return filterBuilder.filterId;
    }


    /**
     * 滤镜模板参数对象
     */
    public class FilterParams {
        /**
         * randomCount is filled only by parseFilterParams; randomId stays 0 there.
         */
        public int filterId = 0;
        public int randomId = 0;
        public int randomCount = 0;
        public String configPath;
        public String materialPath;

        @Override
        public boolean equals(Object obj) {
            // Same as Object.equals, so two instances are equal only when they are the same
            // object.
            return super.equals(obj);
        }

        @Override
        public String toString() {
            return "FilterParams{" +
                    "filterId=" + filterId +
                    ", randomId=" + randomId +
                    ", randomCount=" + randomCount +
                    ", configPath='" + configPath + '\'' +
                    ", materialPath='" + materialPath + '\'' +
                    '}';
        }
    }

    /**
     * Strips "assets/" like setFilter and reads only the first parsed entry. Any exception, such
     * as an empty list or no context yet, is logged and gives null.
     */
    @Nullable
    public FilterParams parseFilterParams(String configPath, String materialDir) {
        FilterParams params = null;
        try {
            if (!TextUtils.isEmpty(configPath)) {
                configPath = configPath.replaceAll("assets/", "");
            }

            if (!TextUtils.isEmpty(materialDir)) {
                materialDir = materialDir.replaceAll("assets/", "");
            }
            // An empty list makes get(0) throw, and the catch below turns that into a null result.
            EffectData data = EffectConfigParser.parseEffectList(configPath, componentContext.getAssets(), materialDir).get(0);
            params = new FilterParams();
            // filterId comes from the entry's getFilterId(). randomCount is the number of its
            // items, which bounds the randomId values.
            params.filterId = data.getFilterId();
            params.randomCount = data.getItems().size();
            params.configPath = configPath;
            params.materialPath = materialDir;
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            Logger.error(TAG, "Failed to parse filter params: " + e.getMessage());
            params = null;
        }
        return params;
    }

}
