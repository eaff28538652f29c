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
import com.bumptech.glide.load.i;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

/**
 * 上层图片加载RequestOptions的配置
 */
public final class ImageRequestOptions extends com.bumptech.glide.request.f implements Cloneable {

    // Shared instances, created on first use and then reused.
    private static ImageRequestOptions fitCenterCache;
    private static ImageRequestOptions centerInsideCache;
    private static ImageRequestOptions centerCropCache;
    private static ImageRequestOptions noTransformCache;
    private static ImageRequestOptions circleCropCache;
    private static ImageRequestOptions noAnimationCache;

    /**
     * Each no-argument factory builds its instance once and hands the same object to every later
     * caller. A change made through one caller's reference is therefore visible to all the others.
     * Factories that take an argument never cache.
     */
    @CheckResult
    public static ImageRequestOptions fitCenterOptions() {
        if (ImageRequestOptions.fitCenterCache == null) {
            // The only builder call here is dontAnimate(). No transform method of this class is
            // called for this instance.
            fitCenterCache = new ImageRequestOptions().dontAnimate().lockedCopy();
        }
        return fitCenterCache;
    }

    @CheckResult
    public static ImageRequestOptions centerInsideOptions() {
        if (ImageRequestOptions.centerInsideCache == null) {
            centerInsideCache = new ImageRequestOptions().centerInside().lockedCopy();
        }
        return centerInsideCache;
    }

    @CheckResult
    public static ImageRequestOptions centerCropOptions() {
        if (ImageRequestOptions.centerCropCache == null) {
            // This uses optionalCenterCrop(), the method m() routes to. It does not use
            // centerCropLocked(), which r() routes to.
            centerCropCache = new ImageRequestOptions().optionalCenterCrop().lockedCopy();
        }
        return centerCropCache;
    }

    @CheckResult
    public static ImageRequestOptions noAnimationOptions() {
        if (ImageRequestOptions.noAnimationCache == null) {
            // noAnimation() is the method u() routes to. It is a separate call from dontAnimate(),
            // which fitCenterOptions uses.
            noAnimationCache = new ImageRequestOptions().noAnimation().lockedCopy();
        }
        return noAnimationCache;
    }

    @CheckResult
    public static ImageRequestOptions noTransformOptions() {
        if (ImageRequestOptions.noTransformCache == null) {
            noTransformCache = new ImageRequestOptions().noTransform().lockedCopy();
        }
        return noTransformCache;
    }

    /**
     * Each argument-taking factory returns a new instance on every call, because the value differs
     * between callers. The range annotations are lint checks only. Nothing here rejects 1.5 or a
     * negative value at run time.
     */
    @CheckResult
    public static ImageRequestOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        return new ImageRequestOptions().setSizeMultiplier(sizeMultiplier);
    }

    @CheckResult
    public static ImageRequestOptions frameTimeMicros(@android.support.annotation.IntRange(from = 0) long frameTimeMicros) {
        return new ImageRequestOptions().setFrameTimeMicros(frameTimeMicros);
    }

    @CheckResult
    public static ImageRequestOptions circleCropOptions() {
        if (ImageRequestOptions.circleCropCache == null) {
            circleCropCache = new ImageRequestOptions().circleCrop().lockedCopy();
        }
        return circleCropCache;
    }

    @CheckResult
    public static ImageRequestOptions encodeFormat(@NonNull Bitmap.CompressFormat format) {
        return new ImageRequestOptions().setEncodeFormat(format);
    }

    @CheckResult
    public static ImageRequestOptions timeoutMillis(@android.support.annotation.IntRange(from = 0) int timeout) {
        return new ImageRequestOptions().setTimeoutMillis(timeout);
    }

    @CheckResult
    public static ImageRequestOptions priority(@NonNull Priority priority) {
        return new ImageRequestOptions().setPriority(priority);
    }

    @CheckResult
    public static ImageRequestOptions diskCacheStrategy(@NonNull com.bumptech.glide.load.engine.h strategy) {
        return new ImageRequestOptions().setDiskCacheStrategy(strategy);
    }

    /**
     * Lint flags a literal outside 0 to 100 at the call site. A computed value such as 120 passes
     * through unchecked.
     */
    @CheckResult
    public static ImageRequestOptions quality(@android.support.annotation.IntRange(from = 0, to = 100) int value) {
        return new ImageRequestOptions().setQuality(value);
    }

    @CheckResult
    public static ImageRequestOptions decodeFormat(@NonNull DecodeFormat format) {
        return new ImageRequestOptions().setDecodeFormat(format);
    }

    @CheckResult
    public static ImageRequestOptions signature(@NonNull com.bumptech.glide.load.c signature) {
        return new ImageRequestOptions().setSignature(signature);
    }

    @CheckResult
    public static ImageRequestOptions overrideSize(@android.support.annotation.IntRange(from = 0) int width, @android.support.annotation.IntRange(from = 0) int height) {
        return new ImageRequestOptions().setOverrideSize(width, height);
    }

    @CheckResult
    public static ImageRequestOptions maxDimension(@android.support.annotation.IntRange(from = 0) int maxDimension) {
        return new ImageRequestOptions().setMaxDimension(maxDimension);
    }

    /**
     * T ties the value to the option's own type parameter, so a mismatched pair fails to compile
     * here. The raw b(e, Object) override below gives no such check.
     */
    @CheckResult
    public static <T> ImageRequestOptions option(
            @NonNull com.bumptech.glide.load.e<T> option, @NonNull T value) {
        return new ImageRequestOptions().setOption(option, value);
    }

    @CheckResult
    public static ImageRequestOptions downsample(@NonNull DownsampleStrategy downsampleStrategy) {
        return new ImageRequestOptions().setDownsample(downsampleStrategy);
    }

    @CheckResult
    public static ImageRequestOptions resourceClass(@NonNull Class<?> resourceClass) {
        return new ImageRequestOptions().setResourceClass(resourceClass);
    }

    @CheckResult
    public static ImageRequestOptions transform(@NonNull i<Bitmap> transformation) {
        return new ImageRequestOptions().transformBitmap(transformation);
    }

    @CheckResult
    public static ImageRequestOptions placeholder(@Nullable Drawable drawable) {
        return new ImageRequestOptions().setPlaceholder(drawable);
    }

    @CheckResult
    public static ImageRequestOptions placeholderRes(@android.support.annotation.DrawableRes int resId) {
        return new ImageRequestOptions().setPlaceholderRes(resId);
    }

    @CheckResult
    public static ImageRequestOptions fallback(@Nullable android.graphics.drawable.Drawable drawable) {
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

    @CheckResult
    @Override
    public Object clone() {
        return copy();
    }

    // Overrides of the base options class; each delegates to the typed method below.

    @CheckResult
    @Override
    public com.bumptech.glide.request.f a(@Nullable Resources.Theme theme) {
        // Every override in this block forwards to a typed method, and each typed method calls the
        // super version explicitly. Callers therefore get the same behaviour whether they go
        // through the base signature or the typed one.
        return setTheme(theme);
    }

    @CheckResult
    @Override
    public com.bumptech.glide.request.f a(@NonNull com.bumptech.glide.request.f options) {
        return apply(options);
    }

    @CheckResult
    @Override
    public com.bumptech.glide.request.f a(@NonNull Class resourceClass, @NonNull i transformation) {
        // The raw Class and transformation are passed to the generic transformClass. The compiler
        // gives only an unchecked warning, so a transformation that does not fit the class is not
        // caught here.
        return transformClass(resourceClass, transformation);
    }

    @CheckResult
    @Override
    public com.bumptech.glide.request.f a(@NonNull i[] transformations) {
        // The raw array is handed to the varargs transformMulti as i<Bitmap>[], with only an
        // unchecked warning. An empty array is passed on as is.
        return transformMulti(transformations);
    }

    @CheckResult
    @Override
    public com.bumptech.glide.request.f g() {
        return copy();
    }

    @CheckResult
    @Override
    public com.bumptech.glide.request.f k() {
        return lock();
    }

    @CheckResult
    @Override
    public com.bumptech.glide.request.f l() {
        return autoClone();
    }

    @CheckResult
    @Override
    public com.bumptech.glide.request.f m() {
        return optionalCenterCrop();
    }

    @CheckResult
    @Override
    public com.bumptech.glide.request.f n() {
        return dontTransform();
    }

    @CheckResult
    @Override
    public com.bumptech.glide.request.f o() {
        return dontAnimate();
    }

    @CheckResult
    @Override
    public com.bumptech.glide.request.f p() {
        return optionalCenterInside();
    }

    @CheckResult
    @Override
    public com.bumptech.glide.request.f q() {
        return centerInside();
    }

    @CheckResult
    @Override
    public com.bumptech.glide.request.f r() {
        // r() routes to centerCropLocked(), not to optionalCenterCrop(). m() is the one that
        // routes to optionalCenterCrop().
        return centerCropLocked();
    }

    @CheckResult
    @Override
    public com.bumptech.glide.request.f s() {
        return noTransform();
    }

    @CheckResult
    @Override
    public com.bumptech.glide.request.f t() {
        return circleCrop();
    }

    @CheckResult
    @Override
    public com.bumptech.glide.request.f u() {
        return noAnimation();
    }

    @Override
    public com.bumptech.glide.request.f v() {
        return freeze();
    }

    @Override
    public com.bumptech.glide.request.f w() {
        return lockedCopy();
    }

    @CheckResult
    @Override
    public com.bumptech.glide.request.f b(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        return setSizeMultiplier(sizeMultiplier);
    }

    @CheckResult
    @Override
    public com.bumptech.glide.request.f b(int width, int height) {
        // This signature has no range annotation, unlike the static overrideSize factory. Lint
        // does not check width or height passed through here.
        return setOverrideSize(width, height);
    }

    @CheckResult
    @Override
    public com.bumptech.glide.request.f b(@IntRange(from = 0L) long frameTimeMicros) {
        return setFrameTimeMicros(frameTimeMicros);
    }

    @CheckResult
    @Override
    public com.bumptech.glide.request.f b(@NonNull Bitmap.CompressFormat format) {
        return setEncodeFormat(format);
    }

    @CheckResult
    @Override
    public com.bumptech.glide.request.f b(@NonNull Priority priority) {
        return setPriority(priority);
    }

    @CheckResult
    @Override
    public com.bumptech.glide.request.f b(@NonNull DecodeFormat format) {
        return setDecodeFormat(format);
    }

    @CheckResult
    @Override
    public com.bumptech.glide.request.f b(@NonNull com.bumptech.glide.load.c signature) {
        return setSignature(signature);
    }

    @CheckResult
    @Override
    public com.bumptech.glide.request.f b(@NonNull com.bumptech.glide.load.e option, @NonNull Object value) {
        // Option and value are both raw here, so the pairing between them is not checked at
        // compile time.
        return setOption(option, value);
    }

    @CheckResult
    @Override
    public com.bumptech.glide.request.f b(@NonNull com.bumptech.glide.load.engine.h strategy) {
        return setDiskCacheStrategy(strategy);
    }

    @CheckResult
    @Override
    public com.bumptech.glide.request.f b(@NonNull i transformation) {
        return transformBitmap(transformation);
    }

    @CheckResult
    @Override
    public com.bumptech.glide.request.f b(@NonNull DownsampleStrategy strategy) {
        return setDownsample(strategy);
    }

    @CheckResult
    @Override
    public com.bumptech.glide.request.f b(@NonNull Class resourceClass) {
        return setResourceClass(resourceClass);
    }

    @CheckResult
    @Override
    public com.bumptech.glide.request.f b(@NonNull Class resourceClass, @NonNull i transformation) {
        return setTransformClass(resourceClass, transformation);
    }

    @CheckResult
    @Override
    public com.bumptech.glide.request.f b(boolean flag) {
        // The boolean overloads b, c, d and e each map to a different setting. Changing the order
        // or type of a parameter would rebind calls to another overload.
        return setOnlyRetrieveFromCache(flag);
    }

    @CheckResult
    @Override
    public com.bumptech.glide.request.f c(@Nullable Drawable drawable) {
        return setPlaceholder(drawable);
    }

    @CheckResult
    @Override
    public com.bumptech.glide.request.f c(@NonNull i transformation) {
        return transformSingle(transformation);
    }

    @CheckResult
    @Override
    public com.bumptech.glide.request.f c(boolean flag) {
        return setUseAnimationPool(flag);
    }

    @CheckResult
    @Override
    public com.bumptech.glide.request.f d(@Nullable Drawable drawable) {
        return setError(drawable);
    }

    @CheckResult
    @Override
    public com.bumptech.glide.request.f d(boolean flag) {
        return setSkipMemoryCache(flag);
    }

    @CheckResult
    @Override
    public com.bumptech.glide.request.f e(@Nullable Drawable drawable) {
        return setFallback(drawable);
    }

    @CheckResult
    @Override
    public com.bumptech.glide.request.f e(boolean flag) {
        return setUseUnlimitedSourceGeneratorsPool(flag);
    }

    @CheckResult
    @Override
    public com.bumptech.glide.request.f f(@DrawableRes int resId) {
        return setPlaceholderRes(resId);
    }

    @CheckResult
    @Override
    public com.bumptech.glide.request.f g(@DrawableRes int resId) {
        return setErrorRes(resId);
    }

    @CheckResult
    @Override
    public com.bumptech.glide.request.f h(@DrawableRes int resId) {
        return setFallbackRes(resId);
    }

    @CheckResult
    @Override
    public com.bumptech.glide.request.f i(int timeoutMillis) {
        return setTimeoutMillis(timeoutMillis);
    }

    @CheckResult
    @Override
    public com.bumptech.glide.request.f j(@IntRange(from = 0L, to = 100L) int value) {
        return setQuality(value);
    }

    @CheckResult
    @Override
    public com.bumptech.glide.request.f k(@IntRange(from = 0L) int maxDimension) {
        return setMaxDimension(maxDimension);
    }

    // Typed variants returning this class.

    @CheckResult
    public final ImageRequestOptions copy() {
        // This must stay super.g(), not g(). The g() override forwards to copy(), so an
        // unqualified call would recurse until the stack overflows. The same holds for every typed
        // method below. The cast throws ClassCastException if the base method ever returns an
        // object of another class.
        return (ImageRequestOptions) super.g();
    }

    @CheckResult
    public final ImageRequestOptions lock() {
        return (ImageRequestOptions) super.k();
    }

    @CheckResult
    public final ImageRequestOptions autoClone() {
        return (ImageRequestOptions) super.l();
    }

    @CheckResult
    public final ImageRequestOptions optionalCenterCrop() {
        return (ImageRequestOptions) super.m();
    }

    @CheckResult
    public final ImageRequestOptions dontTransform() {
        return (ImageRequestOptions) super.n();
    }

    @CheckResult
    public final ImageRequestOptions dontAnimate() {
        return (ImageRequestOptions) super.o();
    }

    @CheckResult
    public final ImageRequestOptions optionalCenterInside() {
        return (ImageRequestOptions) super.p();
    }

    @CheckResult
    public final ImageRequestOptions centerInside() {
        return (ImageRequestOptions) super.q();
    }

    @CheckResult
    public final ImageRequestOptions centerCropLocked() {
        return (ImageRequestOptions) super.r();
    }

    @CheckResult
    public final ImageRequestOptions noTransform() {
        return (ImageRequestOptions) super.s();
    }

    @CheckResult
    public final ImageRequestOptions circleCrop() {
        return (ImageRequestOptions) super.t();
    }

    @CheckResult
    public final ImageRequestOptions noAnimation() {
        return (ImageRequestOptions) super.u();
    }

    public final ImageRequestOptions freeze() {
        return (ImageRequestOptions) super.v();
    }

    public final ImageRequestOptions lockedCopy() {
        return (ImageRequestOptions) super.w();
    }

    @CheckResult
    public final ImageRequestOptions setTheme(@Nullable Resources.Theme theme) {
        return (ImageRequestOptions) super.a(theme);
    }

    @CheckResult
    public final ImageRequestOptions apply(@NonNull com.bumptech.glide.request.f options) {
        return (ImageRequestOptions) super.a(options);
    }

    @CheckResult
    public final ImageRequestOptions setSizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        return (ImageRequestOptions) super.b(sizeMultiplier);
    }

    @CheckResult
    public final ImageRequestOptions setFrameTimeMicros(@android.support.annotation.IntRange(from = 0) long frameTimeMicros) {
        return (ImageRequestOptions) super.b(frameTimeMicros);
    }

    @CheckResult
    public final ImageRequestOptions setEncodeFormat(@NonNull Bitmap.CompressFormat compressFormat) {
        return (ImageRequestOptions) super.b(compressFormat);
    }

    @CheckResult
    public final ImageRequestOptions setTimeoutMillis(int timeoutMillis) {
        // Unlike the static timeoutMillis factory, this has no IntRange. A negative value passed
        // here is not flagged by lint.
        return (ImageRequestOptions) super.i(timeoutMillis);
    }

    @CheckResult
    public final ImageRequestOptions setPriority(@NonNull Priority priority) {
        return (ImageRequestOptions) super.b(priority);
    }

    @CheckResult
    public final ImageRequestOptions setDiskCacheStrategy(@NonNull com.bumptech.glide.load.engine.h strategy) {
        return (ImageRequestOptions) super.b(strategy);
    }

    @CheckResult
    public final ImageRequestOptions setQuality(@android.support.annotation.IntRange(from = 0, to = 100) int value) {
        return (ImageRequestOptions) super.j(value);
    }

    @CheckResult
    public final ImageRequestOptions setDecodeFormat(@NonNull DecodeFormat decodeFormat) {
        return (ImageRequestOptions) super.b(decodeFormat);
    }

    @CheckResult
    public final ImageRequestOptions setSignature(@NonNull com.bumptech.glide.load.c signature) {
        return (ImageRequestOptions) super.b(signature);
    }

    @CheckResult
    public final ImageRequestOptions setOverrideSize(int width, int height) {
        return (ImageRequestOptions) super.b(width, height);
    }

    @CheckResult
    public final ImageRequestOptions setMaxDimension(@android.support.annotation.IntRange(from = 0) int maxDimension) {
        return (ImageRequestOptions) super.k(maxDimension);
    }

    @CheckResult
    public final <T> ImageRequestOptions setOption(
            @NonNull com.bumptech.glide.load.e<T> option, @NonNull T value) {
        return (ImageRequestOptions) super.b(option, value);
    }

    @CheckResult
    public final ImageRequestOptions setDownsample(@NonNull DownsampleStrategy downsampleStrategy) {
        return (ImageRequestOptions) super.b(downsampleStrategy);
    }

    @CheckResult
    public final ImageRequestOptions setResourceClass(@NonNull Class<?> resourceClass) {
        return (ImageRequestOptions) super.b(resourceClass);
    }

    @CheckResult
    public final ImageRequestOptions transformBitmap(@NonNull i<Bitmap> transformation) {
        return (ImageRequestOptions) super.b(transformation);
    }

    @SafeVarargs
    @CheckResult
    public final ImageRequestOptions transformMulti(@NonNull i<Bitmap>... transformations) {
        // The array is passed to the base method as it stands, including when it is empty.
        return (ImageRequestOptions) super.a(transformations);
    }

    @CheckResult
    public final ImageRequestOptions transformSingle(@NonNull i<Bitmap> transformation) {
        return (ImageRequestOptions) super.c(transformation);
    }

    @CheckResult
    public final <T> ImageRequestOptions transformClass(@NonNull Class<T> resourceClass, @NonNull i<T> transformation) {
        return (ImageRequestOptions) super.a(resourceClass, transformation);
    }

    /**
     * This calls super.b with the class and transformation. transformClass calls super.a with the
     * same arguments. The two are separate base methods, so they are not interchangeable.
     */
    @CheckResult
    public final <T> ImageRequestOptions setTransformClass(@NonNull Class<T> resourceClass, @NonNull i<T> transformation) {
        return (ImageRequestOptions) super.b(resourceClass, transformation);
    }

    @CheckResult
    public final ImageRequestOptions setPlaceholder(@Nullable Drawable drawable) {
        return (ImageRequestOptions) super.c(drawable);
    }

    @CheckResult
    public final ImageRequestOptions setUseUnlimitedSourceGeneratorsPool(boolean flag) {
        return (ImageRequestOptions) super.e(flag);
    }

    @CheckResult
    public final ImageRequestOptions setUseAnimationPool(boolean value) {
        return (ImageRequestOptions) super.c(value);
    }

    @CheckResult
    public final ImageRequestOptions setSkipMemoryCache(boolean skip) {
        return (ImageRequestOptions) super.d(skip);
    }

    @CheckResult
    public final ImageRequestOptions setOnlyRetrieveFromCache(boolean flag) {
        return (ImageRequestOptions) super.b(flag);
    }

    @CheckResult
    public final ImageRequestOptions setErrorRes(@android.support.annotation.DrawableRes int errorId) {
        return (ImageRequestOptions) super.g(errorId);
    }

    @CheckResult
    public final ImageRequestOptions setFallback(@Nullable android.graphics.drawable.Drawable drawable) {
        return (ImageRequestOptions) super.e(drawable);
    }

    @CheckResult
    public final ImageRequestOptions setFallbackRes(@android.support.annotation.DrawableRes int fallbackId) {
        return (ImageRequestOptions) super.h(fallbackId);
    }

    @CheckResult
    public final ImageRequestOptions setError(@Nullable android.graphics.drawable.Drawable drawable) {
        return (ImageRequestOptions) super.d(drawable);
    }

    @CheckResult
    public final ImageRequestOptions setPlaceholderRes(@android.support.annotation.DrawableRes int id) {
        return (ImageRequestOptions) super.f(id);
    }
}
