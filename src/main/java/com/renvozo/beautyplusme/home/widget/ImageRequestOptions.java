/*
 * Wraps Glide's request options in a subclass whose own builder methods return this subclass, so
 * chained calls keep the narrower type. The static factories come in two kinds. Preset ones (fit
 * center, center inside, center crop, circle crop, no animation, no transform) build a configured
 * instance once, store it in a static field and return that same object on later calls. The others
 * build a fresh instance and set one value on it. Each instance method delegates to the matching
 * base method through super and casts the result back to this class.
 */
package com.renvozo.beautyplusme.home.widget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

/**
 * 上层图片加载RequestOptions的配置
 */
public final class ImageRequestOptions extends com.bumptech.glide.request.RequestOptions implements Cloneable {

    // Shared instances, created on first use and then reused.
    private static ImageRequestOptions fitCenterCache;
    private static ImageRequestOptions centerInsideCache;
    private static ImageRequestOptions centerCropCache;
    private static ImageRequestOptions noTransformCache;
    private static ImageRequestOptions circleCropCache;
    private static ImageRequestOptions noAnimationCache;

    @CheckResult
    public static ImageRequestOptions fitCenterOptions() {
        // The null check succeeds only on the first call; later calls skip the building and return
        // the stored object. The stored object comes from lockedCopy(), which is Glide's
        // autoClone(), so a caller who chains more setters onto it gets a modified copy rather
        // than changing the instance every other caller shares.
        if (ImageRequestOptions.fitCenterCache == null) {
            // The base fitCenter() is applied, followed by dontAnimate().
            fitCenterCache = ((ImageRequestOptions) new ImageRequestOptions().fitCenter()).dontAnimate().lockedCopy();
        }
        return fitCenterCache;
    }

    @CheckResult
    public static ImageRequestOptions centerInsideOptions() {
        if (ImageRequestOptions.centerInsideCache == null) {
            // centerInside() is this class's typed override, so no cast is needed here.
            // fitCenter() above is the base method, so it must be cast before dontAnimate() can be
            // chained.
            centerInsideCache = new ImageRequestOptions().centerInside().lockedCopy();
        }
        return centerInsideCache;
    }

    @CheckResult
    public static ImageRequestOptions centerCropOptions() {
        // In Glide the optional variant applies the crop only where the decoded resource type can
        // be transformed and skips it otherwise, rather than requiring the transformation.
        if (ImageRequestOptions.centerCropCache == null) {
            // This uses optionalCenterCrop(), not centerCropLocked().
            centerCropCache = new ImageRequestOptions().optionalCenterCrop().lockedCopy();
        }
        return centerCropCache;
    }

    @CheckResult
    public static ImageRequestOptions noAnimationOptions() {
        if (ImageRequestOptions.noAnimationCache == null) {
            // The result equals fitCenterOptions() without the fit-center step: only animation is
            // turned off.
            noAnimationCache = new ImageRequestOptions().dontAnimate().lockedCopy();
        }
        return noAnimationCache;
    }

    @CheckResult
    public static ImageRequestOptions noTransformOptions() {
        if (ImageRequestOptions.noTransformCache == null) {
            // noTransform() calls super.dontTransform(), so this preset matches a new instance
            // with dontTransform() applied.
            noTransformCache = new ImageRequestOptions().noTransform().lockedCopy();
        }
        return noTransformCache;
    }

    @CheckResult
    public static ImageRequestOptions sizeMultiplierOf(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        // From here on, non-preset factories return a new, unlocked instance on every call, so the
        // caller can keep setting values on it. In Glide the multiplier scales the target size
        // before loading: 0.5 on a 200 by 200 target loads at 100 by 100.
        return new ImageRequestOptions().setSizeMultiplier(sizeMultiplier);
    }

    @CheckResult
    public static ImageRequestOptions frameTimeMicros(@android.support.annotation.IntRange(from = 0) long frameTimeMicros) {
        // Glide uses this as the time of the video frame to decode, in microseconds; two seconds
        // in is 2_000_000.
        return new ImageRequestOptions().setFrameTimeMicros(frameTimeMicros);
    }

    @CheckResult
    public static ImageRequestOptions circleCropOptions() {
        if (ImageRequestOptions.circleCropCache == null) {
            // Built on first use and stored like the other presets, so every caller after the
            // first gets the same auto-cloning instance.
            circleCropCache = new ImageRequestOptions().circleCrop().lockedCopy();
        }
        return circleCropCache;
    }

    @CheckResult
    public static ImageRequestOptions encodeFormatOf(@NonNull Bitmap.CompressFormat format) {
        // Sets the compression format that Glide uses when it encodes a bitmap.
        return new ImageRequestOptions().setEncodeFormat(format);
    }

    @CheckResult
    public static ImageRequestOptions timeoutMillis(@android.support.annotation.IntRange(from = 0) int timeout) {
        // The annotation on this factory limits the argument to 0 or more milliseconds; the value
        // goes to the base timeout().
        return new ImageRequestOptions().setTimeoutMillis(timeout);
    }

    @CheckResult
    public static ImageRequestOptions priorityOf(@NonNull Priority priority) {
        return new ImageRequestOptions().setPriority(priority);
    }

    @CheckResult
    public static ImageRequestOptions diskCacheStrategyOf(@NonNull com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
        return new ImageRequestOptions().setDiskCacheStrategy(strategy);
    }

    @CheckResult
    public static ImageRequestOptions quality(@android.support.annotation.IntRange(from = 0, to = 100) int value) {
        return new ImageRequestOptions().setQuality(value);
    }

    @CheckResult
    public static ImageRequestOptions decodeFormat(@NonNull DecodeFormat format) {
        return new ImageRequestOptions().setDecodeFormat(format);
    }

    @CheckResult
    public static ImageRequestOptions signatureOf(@NonNull com.bumptech.glide.load.Key signature) {
        // In Glide the signature becomes part of the cache key, so passing a different key makes
        // earlier cached results for the same model miss.
        return new ImageRequestOptions().setSignature(signature);
    }

    @CheckResult
    public static ImageRequestOptions overrideSize(@android.support.annotation.IntRange(from = 0) int width, @android.support.annotation.IntRange(from = 0) int height) {
        // Both sizes are in pixels and go to the two-argument override, so overrideSize(300, 200)
        // requests 300 wide by 200 high.
        return new ImageRequestOptions().setOverrideSize(width, height);
    }

    @CheckResult
    public static ImageRequestOptions maxDimension(@android.support.annotation.IntRange(from = 0) int maxDimension) {
        // The single value goes to the one-argument override, which uses it for both width and
        // height. maxDimension(500) therefore requests 500 by 500, the same as overrideSize(500,
        // 500).
        return new ImageRequestOptions().setMaxDimension(maxDimension);
    }

    /**
     * T ties the value to the option's own type parameter, so a mismatched pair fails to compile
     * here.
     */
    @CheckResult
    public static <T> ImageRequestOptions option(
            @NonNull com.bumptech.glide.load.Option<T> option, @NonNull T value) {
        return new ImageRequestOptions().setOption(option, value);
    }

    @CheckResult
    public static ImageRequestOptions downsampleOf(@NonNull DownsampleStrategy downsampleStrategy) {
        return new ImageRequestOptions().setDownsample(downsampleStrategy);
    }

    @CheckResult
    public static ImageRequestOptions resourceClass(@NonNull Class<?> resourceClass) {
        // Passes the class to the base decode(), which sets the resource class that the load is
        // decoded to.
        return new ImageRequestOptions().setResourceClass(resourceClass);
    }

    @CheckResult
    public static ImageRequestOptions bitmapTransform(@NonNull Transformation<Bitmap> transformation) {
        // Uses the required transform(), not optionalTransform(); compare transformSingle().
        return new ImageRequestOptions().transformBitmap(transformation);
    }

    @CheckResult
    public static ImageRequestOptions placeholderOf(@Nullable Drawable drawable) {
        // A null drawable is accepted and passed through unchanged.
        return new ImageRequestOptions().setPlaceholder(drawable);
    }

    @CheckResult
    public static ImageRequestOptions placeholderRes(@android.support.annotation.DrawableRes int resId) {
        // Sets the placeholder by resource id, the counterpart of placeholderOf(Drawable).
        return new ImageRequestOptions().setPlaceholderRes(resId);
    }

    @CheckResult
    public static ImageRequestOptions fallbackOf(@Nullable android.graphics.drawable.Drawable drawable) {
        return new ImageRequestOptions().setFallback(drawable);
    }

    @CheckResult
    public static ImageRequestOptions fallbackRes(@android.support.annotation.DrawableRes int resId) {
        return new ImageRequestOptions().setFallbackRes(resId);
    }

    @CheckResult
    public static ImageRequestOptions unlimitedSourceGeneratorsPool(boolean value) {
        return new ImageRequestOptions().setUseUnlimitedSourceGeneratorsPool(value);
    }

    // Typed variants returning this class.

    @CheckResult
    public final ImageRequestOptions copy() {
        // Every typed method calls the base method through super. The cast throws
        // ClassCastException if the base method ever returns an object of another class.
        return (ImageRequestOptions) super.clone();
    }

    /**
     * lock() and freeze() call the same base method. In Glide, a locked instance that is not
     * auto-cloning throws IllegalStateException when a setter is called, so copy() first if more
     * changes are needed.
     */
    @CheckResult
    public final ImageRequestOptions lock() {
        return (ImageRequestOptions) super.lock();
    }

    /**
     * autoClone() and lockedCopy() call the same base method. The preset factories use
     * lockedCopy() so their shared objects hand out copies when changed.
     */
    @CheckResult
    public final ImageRequestOptions autoClone() {
        return (ImageRequestOptions) super.autoClone();
    }

    @CheckResult
    public final ImageRequestOptions optionalCenterCrop() {
        // The base method returns the same object, typed as the base class; the cast restores this
        // class for further chaining.
        return (ImageRequestOptions) super.optionalCenterCrop();
    }

    @CheckResult
    public final ImageRequestOptions dontTransform() {
        return (ImageRequestOptions) super.dontTransform();
    }

    @CheckResult
    public final ImageRequestOptions dontAnimate() {
        return (ImageRequestOptions) super.dontAnimate();
    }

    @CheckResult
    public final ImageRequestOptions optionalCenterInside() {
        return (ImageRequestOptions) super.optionalCenterInside();
    }

    @CheckResult
    public final ImageRequestOptions centerInside() {
        return (ImageRequestOptions) super.centerInside();
    }

    /**
     * Delegates to the base centerCrop(), the required crop, unlike optionalCenterCrop() used by
     * centerCropOptions().
     */
    @CheckResult
    public final ImageRequestOptions centerCropLocked() {
        return (ImageRequestOptions) super.centerCrop();
    }

    /**
     * Same base call as dontTransform(); the two methods give the same result.
     */
    @CheckResult
    public final ImageRequestOptions noTransform() {
        return (ImageRequestOptions) super.dontTransform();
    }

    @CheckResult
    public final ImageRequestOptions circleCrop() {
        return (ImageRequestOptions) super.circleCrop();
    }


    public final ImageRequestOptions freeze() {
        return (ImageRequestOptions) super.lock();
    }

    public final ImageRequestOptions lockedCopy() {
        return (ImageRequestOptions) super.autoClone();
    }

    @CheckResult
    public final ImageRequestOptions setTheme(@Nullable Resources.Theme theme) {
        // In Glide the theme is used when drawables are loaded from resource ids, such as
        // placeholder or error resources.
        return (ImageRequestOptions) super.theme(theme);
    }

    @CheckResult
    public final ImageRequestOptions apply(@NonNull com.bumptech.glide.request.RequestOptions options) {
        // In Glide only values that were explicitly set on the given options are copied onto this
        // one, replacing what was there.
        return (ImageRequestOptions) super.apply(options);
    }

    @CheckResult
    public final ImageRequestOptions setSizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        return (ImageRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @CheckResult
    public final ImageRequestOptions setFrameTimeMicros(@android.support.annotation.IntRange(from = 0) long frameTimeMicros) {
        return (ImageRequestOptions) super.frame(frameTimeMicros);
    }

    @CheckResult
    public final ImageRequestOptions setEncodeFormat(@NonNull Bitmap.CompressFormat compressFormat) {
        return (ImageRequestOptions) super.encodeFormat(compressFormat);
    }

    @CheckResult
    public final ImageRequestOptions setTimeoutMillis(int timeoutMillis) {
        // Unlike the timeoutMillis factory, this method has no range annotation on its argument.
        return (ImageRequestOptions) super.timeout(timeoutMillis);
    }

    @CheckResult
    public final ImageRequestOptions setPriority(@NonNull Priority priority) {
        return (ImageRequestOptions) super.priority(priority);
    }

    @CheckResult
    public final ImageRequestOptions setDiskCacheStrategy(@NonNull com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
        return (ImageRequestOptions) super.diskCacheStrategy(strategy);
    }

    @CheckResult
    public final ImageRequestOptions setQuality(@android.support.annotation.IntRange(from = 0, to = 100) int value) {
        return (ImageRequestOptions) super.encodeQuality(value);
    }

    @CheckResult
    public final ImageRequestOptions setDecodeFormat(@NonNull DecodeFormat decodeFormat) {
        return (ImageRequestOptions) super.format(decodeFormat);
    }

    @CheckResult
    public final ImageRequestOptions setSignature(@NonNull com.bumptech.glide.load.Key signature) {
        return (ImageRequestOptions) super.signature(signature);
    }

    @CheckResult
    public final ImageRequestOptions setOverrideSize(int width, int height) {
        return (ImageRequestOptions) super.override(width, height);
    }

    @CheckResult
    public final ImageRequestOptions setMaxDimension(@android.support.annotation.IntRange(from = 0) int maxDimension) {
        // Same one-value override as maxDimension(); width and height both become maxDimension.
        return (ImageRequestOptions) super.override(maxDimension);
    }

    @CheckResult
    public final <T> ImageRequestOptions setOption(
            @NonNull com.bumptech.glide.load.Option<T> option, @NonNull T value) {
        // The shared type parameter T requires the value to match the option's declared type at
        // compile time.
        return (ImageRequestOptions) super.set(option, value);
    }

    @CheckResult
    public final ImageRequestOptions setDownsample(@NonNull DownsampleStrategy downsampleStrategy) {
        return (ImageRequestOptions) super.downsample(downsampleStrategy);
    }

    @CheckResult
    public final ImageRequestOptions setResourceClass(@NonNull Class<?> resourceClass) {
        return (ImageRequestOptions) super.decode(resourceClass);
    }

    @CheckResult
    public final ImageRequestOptions transformBitmap(@NonNull Transformation<Bitmap> transformation) {
        return (ImageRequestOptions) super.transform(transformation);
    }

    @SafeVarargs
    @CheckResult
    public final ImageRequestOptions transformMulti(@NonNull Transformation<Bitmap>... transformations) {
        // @SafeVarargs is allowed here because the method is final. The array is passed to the
        // base transforms() as given.
        return (ImageRequestOptions) super.transforms(transformations);
    }

    @CheckResult
    public final ImageRequestOptions transformSingle(@NonNull Transformation<Bitmap> transformation) {
        // Delegates to optionalTransform(), not transform(), so it differs from transformBitmap()
        // even for the same argument.
        return (ImageRequestOptions) super.optionalTransform(transformation);
    }

    @CheckResult
    public final <T> ImageRequestOptions transformClass(@NonNull Class<T> resourceClass, @NonNull Transformation<T> transformation) {
        // Registers the transformation for the given resource class through the required base
        // transform(resourceClass, transformation).
        return (ImageRequestOptions) super.transform(resourceClass, transformation);
    }

    /**
     * This calls super.optionalTransform with the class and transformation. transformClass calls
     * super.transform with the same arguments. The two are separate base methods, so they are not
     * interchangeable.
     */
    @CheckResult
    public final <T> ImageRequestOptions setTransformClass(@NonNull Class<T> resourceClass, @NonNull Transformation<T> transformation) {
        return (ImageRequestOptions) super.optionalTransform(resourceClass, transformation);
    }

    @CheckResult
    public final ImageRequestOptions setPlaceholder(@Nullable Drawable drawable) {
        return (ImageRequestOptions) super.placeholder(drawable);
    }

    @CheckResult
    public final ImageRequestOptions setUseUnlimitedSourceGeneratorsPool(boolean flag) {
        return (ImageRequestOptions) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    @CheckResult
    public final ImageRequestOptions setUseAnimationPool(boolean value) {
        // Forwards the flag unchanged to the base useAnimationPool().
        return (ImageRequestOptions) super.useAnimationPool(value);
    }

    @CheckResult
    public final ImageRequestOptions setSkipMemoryCache(boolean skip) {
        // In Glide, passing true makes the load bypass the memory cache; disk caching is governed
        // separately by setDiskCacheStrategy().
        return (ImageRequestOptions) super.skipMemoryCache(skip);
    }

    @CheckResult
    public final ImageRequestOptions setOnlyRetrieveFromCache(boolean flag) {
        // In Glide, passing true makes a load that finds nothing in the caches fail instead of
        // fetching from the source.
        return (ImageRequestOptions) super.onlyRetrieveFromCache(flag);
    }

    @CheckResult
    public final ImageRequestOptions setErrorRes(@android.support.annotation.DrawableRes int errorId) {
        // The resource-id form of setError(Drawable); both call the base error().
        return (ImageRequestOptions) super.error(errorId);
    }

    @CheckResult
    public final ImageRequestOptions setFallback(@Nullable android.graphics.drawable.Drawable drawable) {
        return (ImageRequestOptions) super.fallback(drawable);
    }

    @CheckResult
    public final ImageRequestOptions setFallbackRes(@android.support.annotation.DrawableRes int fallbackId) {
        // In Glide the fallback is shown when the requested model is null, which is separate from
        // the error image shown when a load fails.
        return (ImageRequestOptions) super.fallback(fallbackId);
    }

    @CheckResult
    public final ImageRequestOptions setError(@Nullable android.graphics.drawable.Drawable drawable) {
        return (ImageRequestOptions) super.error(drawable);
    }

    @CheckResult
    public final ImageRequestOptions setPlaceholderRes(@android.support.annotation.DrawableRes int id) {
        // Resource-id form of setPlaceholder(Drawable); both delegate to the base placeholder().
        return (ImageRequestOptions) super.placeholder(id);
    }
}
