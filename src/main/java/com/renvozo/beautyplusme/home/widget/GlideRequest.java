/*
 * Extends Glide's RequestBuilder so that option setters and chained calls hand back a GlideRequest
 * instead of the base type. Most option setters ask getMutableOptions for the current options.
 * They change them through ImageRequestOptions when they already have that type, and otherwise
 * copy requestOptions into a fresh ImageRequestOptions first. In both cases the result is stored
 * back in the inherited requestOptions field. The other methods pass straight to the base
 * builder's transition, listener, thumbnail, load, apply or clone and cast what it returns back to
 * GlideRequest. Builders come from GlideRequests.as or from the copying constructor, which asFile
 * uses.
 */
package com.renvozo.beautyplusme.home.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import com.bumptech.glide.Priority;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import java.io.File;
import java.net.URL;

/**
 * Request builder whose option setters work on {@link ImageRequestOptions}; options of any
 * other type are first copied into a new {@link ImageRequestOptions}.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * GlideRequests.as calls this with its own glide and context fields, and itself as
     * the request manager.
     */
    GlideRequest(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Builds a builder for transcodeClass from another builder through the base copying
     * constructor; asFile calls it with File.class and this builder.
     */
    GlideRequest(Class<TranscodeType> transcodeClass, RequestBuilder<?> other) {
        super(transcodeClass, other);
    }

    /**
     * Pattern shared by the option setters in this class. If the current options are already
     * ImageRequestOptions, they are updated through that type. Otherwise requestOptions is first
     * copied into a new ImageRequestOptions. Either way requestOptions is overwritten with the setter's result and this same
     * builder is returned, so calls chain. The 0 to 1 range is a lint annotation only, and no
     * range check is made here.
     */
    @CheckResult
    public GlideRequest<TranscodeType> setSizeMultiplier(@FloatRange(from = 0.0D, to = 1.0D) float sizeMultiplier) {
        // This test guards the cast on the next line, so the first branch runs only when the
        // options already offer the ImageRequestOptions setters.
        if (getMutableOptions() instanceof ImageRequestOptions) {
            this.requestOptions = ((ImageRequestOptions) getMutableOptions()).setSizeMultiplier(sizeMultiplier);
        } else {
            // The copy is made before the setter runs. Reversing the order would let values copied
            // from requestOptions overwrite the new setting.
            this.requestOptions = (new ImageRequestOptions()).apply(this.requestOptions).setSizeMultiplier(sizeMultiplier);
        }
        // Returning this rather than a copy means a builder shared between callers carries every
        // setting made through any of them.
        return this;
    }

    /**
     * The resource id reaches setErrorRes with no check, so 0 or an id that does not exist is not
     * rejected here.
     */
    @CheckResult
    public GlideRequest<TranscodeType> setErrorResource(@DrawableRes int resourceId) {
        if (getMutableOptions() instanceof ImageRequestOptions) {
            this.requestOptions = ((ImageRequestOptions) getMutableOptions()).setErrorRes(resourceId);
        } else {
            this.requestOptions = (new ImageRequestOptions()).apply(this.requestOptions).setErrorRes(resourceId);
        }
        return this;
    }

    /**
     * The transition is set on the base builder.
     */
    @CheckResult
    public GlideRequest<TranscodeType> setTransitionOptions(@NonNull TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        // Unlike the option setters, this leaves requestOptions alone, and the cast back to
        // GlideRequest holds only while the base transition returns this builder.
        return (GlideRequest<TranscodeType>) super.transition(transitionOptions);
    }

    /**
     * This goes through transformSingle, while setTransformation goes through transformBitmap, so
     * the two are not interchangeable by name alone.
     */
    @CheckResult
    public GlideRequest<TranscodeType> addTransformation(@NonNull Transformation<Bitmap> transformation) {
        if (getMutableOptions() instanceof ImageRequestOptions) {
            this.requestOptions = ((ImageRequestOptions) getMutableOptions()).transformSingle(transformation);
        } else {
            this.requestOptions = (new ImageRequestOptions()).apply(this.requestOptions).transformSingle(transformation);
        }
        return this;
    }

    @CheckResult
    public GlideRequest<TranscodeType> setRequestListener(@Nullable com.bumptech.glide.request.RequestListener<TranscodeType> requestListener) {
        // The @Nullable annotation allows a null listener, and it is passed on as given.
        return (GlideRequest<TranscodeType>) super.listener(requestListener);
    }

    @CheckResult
    public GlideRequest<TranscodeType> applyRequestOptions(@NonNull com.bumptech.glide.request.RequestOptions options) {
        // Options go through the base apply rather than the copy-then-set pattern above; asFile
        // relies on this to add DOWNLOAD_ONLY_OPTIONS to a new builder.
        return (GlideRequest<TranscodeType>) super.apply(options);
    }

    /**
     * This calls setTransformClass, while setTransformationForClass further down calls
     * transformClass, and both take the same class and transformation pair.
     */
    @CheckResult
    public <Y> GlideRequest<TranscodeType> addTransformationForClass(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
        if (getMutableOptions() instanceof ImageRequestOptions) {
            this.requestOptions = ((ImageRequestOptions) getMutableOptions()).setTransformClass(resourceClass, transformation);
        } else {
            this.requestOptions = (new ImageRequestOptions()).apply(this.requestOptions).setTransformClass(resourceClass, transformation);
        }
        return this;
    }

    /**
     * skipMemoryCache() passes true to the same setter, so calling this with false is the only way
     * in this class to turn the flag back off.
     */
    @CheckResult
    public GlideRequest<TranscodeType> setSkipMemoryCache(boolean skipMemoryCache) {
        if (getMutableOptions() instanceof ImageRequestOptions) {
            this.requestOptions = ((ImageRequestOptions) getMutableOptions()).setSkipMemoryCache(skipMemoryCache);
        } else {
            this.requestOptions = (new ImageRequestOptions()).apply(this.requestOptions).setSkipMemoryCache(skipMemoryCache);
        }
        return this;
    }

    @SafeVarargs
    @CheckResult
    public final GlideRequest<TranscodeType> setThumbnails(@Nullable RequestBuilder<TranscodeType>... thumbnailRequests) {
        // A null array or null entries are handed to the base thumbnail unchanged.
        return (GlideRequest<TranscodeType>) super.thumbnail(thumbnailRequests);
    }

    @CheckResult
    public GlideRequest<TranscodeType> setThumbnailMultiplier(float multiplier) {
        // The multiplier is passed on with no range check here.
        return (GlideRequest<TranscodeType>) super.thumbnail(multiplier);
    }

    /**
     * Sets the fallback by resource id through setFallbackRes, and setFallbackDrawable is the
     * Drawable form that goes through setFallback.
     */
    @CheckResult
    public GlideRequest<TranscodeType> setFallbackResource(@DrawableRes int resourceId) {
        if (getMutableOptions() instanceof ImageRequestOptions) {
            this.requestOptions = ((ImageRequestOptions) getMutableOptions()).setFallbackRes(resourceId);
        } else {
            this.requestOptions = (new ImageRequestOptions()).apply(this.requestOptions).setFallbackRes(resourceId);
        }
        return this;
    }

    /**
     * This is the Drawable counterpart of setErrorResource and goes through setError instead of
     * setErrorRes.
     */
    @CheckResult
    public GlideRequest<TranscodeType> setErrorDrawable(@Nullable Drawable drawable) {
        if (getMutableOptions() instanceof ImageRequestOptions) {
            this.requestOptions = ((ImageRequestOptions) getMutableOptions()).setError(drawable);
        } else {
            this.requestOptions = (new ImageRequestOptions()).apply(this.requestOptions).setError(drawable);
        }
        return this;
    }

    /**
     * Because Bitmap, Uri, File, Integer, String, URL, byte[], RequestBuilder and Object all have setThumbnail
     * overloads, a bare null argument does not compile without a cast to pick one.
     */
    @CheckResult
    public GlideRequest<TranscodeType> setThumbnail(@Nullable Bitmap thumbnail) {
        // The bitmap is handed to the base load, so it becomes what this request loads rather than
        // a separate thumbnail request.
        return (GlideRequest<TranscodeType>) super.load(thumbnail);
    }

    @CheckResult
    public GlideRequest<TranscodeType> setThumbnail(@Nullable Uri thumbnail) {
        // Like the other setThumbnail overloads that take a model, this passes the Uri to the base
        // load.
        return (GlideRequest<TranscodeType>) super.load(thumbnail);
    }

    /**
     * The thumbnail request is set on the base builder.
     */
    public GlideRequest<TranscodeType> setThumbnail(@Nullable RequestBuilder<TranscodeType> thumbnailRequest) {
        // This makes the same call as setThumbnailBuilder, and both hand the builder to the base
        // thumbnail.
        return (GlideRequest<TranscodeType>) super.thumbnail(thumbnailRequest);
    }

    @CheckResult
    public GlideRequest<TranscodeType> setThumbnail(@Nullable File file) {
        // The file is passed to the base load, and a null file goes through as null.
        return (GlideRequest<TranscodeType>) super.load(file);
    }

    @CheckResult
    public GlideRequest<TranscodeType> setThumbnail(@RawRes @DrawableRes @Nullable Integer resourceId) {
        // The parameter is Integer, not int, but an int argument still lands here: Java picks
        // Integer over Object once boxing is needed, so setThumbnail(5) resolves to this overload.
        return (GlideRequest<TranscodeType>) super.load(resourceId);
    }

    @CheckResult
    public GlideRequest<TranscodeType> setThumbnail(@Nullable Object o) {
        // Object is the widest overload, so any argument whose static type fits no narrower
        // setThumbnail ends up here. For example, setThumbnail(someDrawable) resolves to this
        // method, not to setThumbnailDrawable.
        return (GlideRequest<TranscodeType>) super.load(o);
    }

    @CheckResult
    public GlideRequest<TranscodeType> setThumbnail(@Nullable String string) {
        // The string is passed to the base load with no parsing or checks here.
        return (GlideRequest<TranscodeType>) super.load(string);
    }

    @Deprecated
    @CheckResult
    public GlideRequest<TranscodeType> setThumbnail(@Nullable URL url) {
        // Because it is marked deprecated, calls through a URL argument produce a compiler
        // warning.
        return (GlideRequest<TranscodeType>) super.load(url);
    }

    @CheckResult
    public GlideRequest<TranscodeType> setOnlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        // onlyRetrieveFromCache() passes true to the same setter, so calling this with false is
        // how this class clears it.
        if (getMutableOptions() instanceof ImageRequestOptions) {
            this.requestOptions = ((ImageRequestOptions) getMutableOptions()).setOnlyRetrieveFromCache(onlyRetrieveFromCache);
        } else {
            this.requestOptions = (new ImageRequestOptions()).apply(this.requestOptions).setOnlyRetrieveFromCache(onlyRetrieveFromCache);
        }
        return this;
    }

    @CheckResult
    public GlideRequest<TranscodeType> setThumbnail(@Nullable byte[] bytes) {
        // The byte array goes to the base load as is, and a null array is passed through as null.
        return (GlideRequest<TranscodeType>) super.load(bytes);
    }

    /**
     * A single int goes to setMaxDimension, the same setter setMaxSize uses, so whichever of the
     * two is called last decides the value. Width and height together go through
     * setOverrideDimensions.
     */
    @CheckResult
    public GlideRequest<TranscodeType> setOverrideSize(int overrideWidth) {
        if (getMutableOptions() instanceof ImageRequestOptions) {
            this.requestOptions = ((ImageRequestOptions) getMutableOptions()).setMaxDimension(overrideWidth);
        } else {
            this.requestOptions = (new ImageRequestOptions()).apply(this.requestOptions).setMaxDimension(overrideWidth);
        }
        return this;
    }

    /**
     * This is the Drawable counterpart of setFallbackResource, and a null drawable is passed to
     * setFallback as given.
     */
    @CheckResult
    public GlideRequest<TranscodeType> setFallbackDrawable(@Nullable Drawable drawable) {
        if (getMutableOptions() instanceof ImageRequestOptions) {
            this.requestOptions = ((ImageRequestOptions) getMutableOptions()).setFallback(drawable);
        } else {
            this.requestOptions = (new ImageRequestOptions()).apply(this.requestOptions).setFallback(drawable);
        }
        return this;
    }

    /**
     * The thumbnail request is set on the base builder.
     */
    @CheckResult
    public GlideRequest<TranscodeType> setThumbnailBuilder(@Nullable RequestBuilder<TranscodeType> thumbnailRequest) {
        // This is the same call as setThumbnail(RequestBuilder), and a null builder is passed to
        // the base thumbnail unchanged.
        return (GlideRequest<TranscodeType>) super.thumbnail(thumbnailRequest);
    }

    /**
     * The flag goes to setUseUnlimitedSourceGeneratorsPool, the same setter
     * useUnlimitedSourceGeneratorsPool() calls with true.
     */
    @CheckResult
    public GlideRequest<TranscodeType> setUseCache(boolean useUnlimitedSourceGeneratorsPool) {
        if (getMutableOptions() instanceof ImageRequestOptions) {
            this.requestOptions = ((ImageRequestOptions) getMutableOptions()).setUseUnlimitedSourceGeneratorsPool(useUnlimitedSourceGeneratorsPool);
        } else {
            this.requestOptions = (new ImageRequestOptions()).apply(this.requestOptions).setUseUnlimitedSourceGeneratorsPool(useUnlimitedSourceGeneratorsPool);
        }
        return this;
    }

    /**
     * The 0 to 100 range is a lint annotation only, so a value such as 150 reaches setQuality
     * unchecked.
     */
    @CheckResult
    public GlideRequest<TranscodeType> setQuality(@IntRange(from = 0L, to = 100L) int value) {
        if (getMutableOptions() instanceof ImageRequestOptions) {
            this.requestOptions = ((ImageRequestOptions) getMutableOptions()).setQuality(value);
        } else {
            this.requestOptions = (new ImageRequestOptions()).apply(this.requestOptions).setQuality(value);
        }
        return this;
    }

    /**
     * Width and height are passed together to setOverrideSize, with no sign or zero check made
     * here.
     */
    @CheckResult
    public GlideRequest<TranscodeType> setOverrideDimensions(int width, int height) {
        if (getMutableOptions() instanceof ImageRequestOptions) {
            this.requestOptions = ((ImageRequestOptions) getMutableOptions()).setOverrideSize(width, height);
        } else {
            this.requestOptions = (new ImageRequestOptions()).apply(this.requestOptions).setOverrideSize(width, height);
        }
        return this;
    }

    /**
     * This is the Drawable counterpart of setPlaceholderResource, and a null drawable reaches
     * setPlaceholder as given.
     */
    @CheckResult
    public GlideRequest<TranscodeType> setPlaceholderDrawable(@Nullable Drawable drawable) {
        if (getMutableOptions() instanceof ImageRequestOptions) {
            this.requestOptions = ((ImageRequestOptions) getMutableOptions()).setPlaceholder(drawable);
        } else {
            this.requestOptions = (new ImageRequestOptions()).apply(this.requestOptions).setPlaceholder(drawable);
        }
        return this;
    }

    /**
     * Builds a File-typed copy of this builder first, then applies the download-only options on
     * top of it.
     */
    @CheckResult
    protected GlideRequest<File> asFile() {
        // DOWNLOAD_ONLY_OPTIONS is a constant inherited from the base builder. The caller receives
        // the new File builder that applyRequestOptions returns.
        return new GlideRequest<>(File.class, this).applyRequestOptions(DOWNLOAD_ONLY_OPTIONS);
    }

    /**
     * The from = 0 bound is lint-only; this writes the same setMaxDimension value as
     * setOverrideSize.
     */
    @CheckResult
    public GlideRequest<TranscodeType> setMaxSize(@IntRange(from = 0L) int size) {
        if (getMutableOptions() instanceof ImageRequestOptions) {
            this.requestOptions = ((ImageRequestOptions) getMutableOptions()).setMaxDimension(size);
        } else {
            this.requestOptions = (new ImageRequestOptions()).apply(this.requestOptions).setMaxDimension(size);
        }
        return this;
    }

    @CheckResult
    public GlideRequest<TranscodeType> setThumbnailDrawable(@Nullable Drawable drawable) {
        // The drawable is passed to the base load. A Drawable passed to setThumbnail resolves to
        // the Object overload instead, not to this method.
        return (GlideRequest<TranscodeType>) super.load(drawable);
    }

    /**
     * Only this crop mode goes through a differently named setter, centerCropLocked; fitCenter,
     * centerInside and circleCrop call setters of their own name.
     */
    @CheckResult
    public GlideRequest<TranscodeType> centerCrop() {
        if (getMutableOptions() instanceof ImageRequestOptions) {
            this.requestOptions = ((ImageRequestOptions) getMutableOptions()).centerCropLocked();
        } else {
            this.requestOptions = (new ImageRequestOptions()).apply(this.requestOptions).centerCropLocked();
        }
        return this;
    }

    @CheckResult
    public GlideRequest<TranscodeType> fitCenter() {
        if (getMutableOptions() instanceof ImageRequestOptions) {
            this.requestOptions = ((ImageRequestOptions) getMutableOptions()).fitCenter();
        } else {
            this.requestOptions = (new ImageRequestOptions()).apply(this.requestOptions).fitCenter();
        }
        return this;
    }

    @CheckResult
    public GlideRequest<TranscodeType> centerInside() {
        if (getMutableOptions() instanceof ImageRequestOptions) {
            this.requestOptions = ((ImageRequestOptions) getMutableOptions()).centerInside();
        } else {
            this.requestOptions = (new ImageRequestOptions()).apply(this.requestOptions).centerInside();
        }
        return this;
    }

    @CheckResult
    public GlideRequest<TranscodeType> circleCrop() {
        if (getMutableOptions() instanceof ImageRequestOptions) {
            this.requestOptions = ((ImageRequestOptions) getMutableOptions()).circleCrop();
        } else {
            this.requestOptions = (new ImageRequestOptions()).apply(this.requestOptions).circleCrop();
        }
        return this;
    }

    /**
     * This is shorthand for setSkipMemoryCache(true).
     */
    @CheckResult
    public GlideRequest<TranscodeType> skipMemoryCache() {
        if (getMutableOptions() instanceof ImageRequestOptions) {
            this.requestOptions = ((ImageRequestOptions) getMutableOptions()).setSkipMemoryCache(true);
        } else {
            this.requestOptions = (new ImageRequestOptions()).apply(this.requestOptions).setSkipMemoryCache(true);
        }
        return this;
    }

    @CheckResult
    public GlideRequest<TranscodeType> dontAnimate() {
        if (getMutableOptions() instanceof ImageRequestOptions) {
            this.requestOptions = ((ImageRequestOptions) getMutableOptions()).dontAnimate();
        } else {
            this.requestOptions = (new ImageRequestOptions()).apply(this.requestOptions).dontAnimate();
        }
        return this;
    }

    @CheckResult
    public GlideRequest<TranscodeType> dontTransform() {
        if (getMutableOptions() instanceof ImageRequestOptions) {
            this.requestOptions = ((ImageRequestOptions) getMutableOptions()).dontTransform();
        } else {
            this.requestOptions = (new ImageRequestOptions()).apply(this.requestOptions).dontTransform();
        }
        return this;
    }

    /**
     * This is shorthand for setOnlyRetrieveFromCache(true).
     */
    @CheckResult
    public GlideRequest<TranscodeType> onlyRetrieveFromCache() {
        if (getMutableOptions() instanceof ImageRequestOptions) {
            this.requestOptions = ((ImageRequestOptions) getMutableOptions()).setOnlyRetrieveFromCache(true);
        } else {
            this.requestOptions = (new ImageRequestOptions()).apply(this.requestOptions).setOnlyRetrieveFromCache(true);
        }
        return this;
    }

    /**
     * It uses the same setter as setBooleanOption, but this form always passes true.
     */
    @CheckResult
    public GlideRequest<TranscodeType> useAnimationPool() {
        if (getMutableOptions() instanceof ImageRequestOptions) {
            this.requestOptions = ((ImageRequestOptions) getMutableOptions()).setUseAnimationPool(true);
        } else {
            this.requestOptions = (new ImageRequestOptions()).apply(this.requestOptions).setUseAnimationPool(true);
        }
        return this;
    }

    /**
     * This is shorthand for setUseCache(true), since both call
     * setUseUnlimitedSourceGeneratorsPool.
     */
    @CheckResult
    public GlideRequest<TranscodeType> useUnlimitedSourceGeneratorsPool() {
        if (getMutableOptions() instanceof ImageRequestOptions) {
            this.requestOptions = ((ImageRequestOptions) getMutableOptions()).setUseUnlimitedSourceGeneratorsPool(true);
        } else {
            this.requestOptions = (new ImageRequestOptions()).apply(this.requestOptions).setUseUnlimitedSourceGeneratorsPool(true);
        }
        return this;
    }

    @CheckResult
    public GlideRequest<TranscodeType> disallowHardwareConfig() {
        if (getMutableOptions() instanceof ImageRequestOptions) {
            this.requestOptions = ((ImageRequestOptions) getMutableOptions()).disallowHardwareConfig();
        } else {
            this.requestOptions = (new ImageRequestOptions()).apply(this.requestOptions).disallowHardwareConfig();
        }
        return this;
    }

    /**
     * Sets the placeholder by resource id through setPlaceholderRes, and an id of 0 passes through
     * unchecked.
     */
    @CheckResult
    public GlideRequest<TranscodeType> setPlaceholderResource(@DrawableRes int resourceId) {
        if (getMutableOptions() instanceof ImageRequestOptions) {
            this.requestOptions = ((ImageRequestOptions) getMutableOptions()).setPlaceholderRes(resourceId);
        } else {
            this.requestOptions = (new ImageRequestOptions()).apply(this.requestOptions).setPlaceholderRes(resourceId);
        }
        return this;
    }

    /**
     * The value is passed to setFrameTimeMicros, and the from = 0 bound is a lint annotation only.
     */
    @CheckResult
    public GlideRequest<TranscodeType> setFrameTime(@IntRange(from = 0L) long value) {
        if (getMutableOptions() instanceof ImageRequestOptions) {
            this.requestOptions = ((ImageRequestOptions) getMutableOptions()).setFrameTimeMicros(value);
        } else {
            this.requestOptions = (new ImageRequestOptions()).apply(this.requestOptions).setFrameTimeMicros(value);
        }
        return this;
    }

    /**
     * A null theme is passed on to setTheme as given.
     */
    @CheckResult
    public GlideRequest<TranscodeType> setTheme(@Nullable Resources.Theme theme) {
        if (getMutableOptions() instanceof ImageRequestOptions) {
            this.requestOptions = ((ImageRequestOptions) getMutableOptions()).setTheme(theme);
        } else {
            this.requestOptions = (new ImageRequestOptions()).apply(this.requestOptions).setTheme(theme);
        }
        return this;
    }

    /**
     * The compress format is stored through setEncodeFormat.
     */
    @CheckResult
    public GlideRequest<TranscodeType> setCompressFormat(@NonNull Bitmap.CompressFormat value) {
        if (getMutableOptions() instanceof ImageRequestOptions) {
            this.requestOptions = ((ImageRequestOptions) getMutableOptions()).setEncodeFormat(value);
        } else {
            this.requestOptions = (new ImageRequestOptions()).apply(this.requestOptions).setEncodeFormat(value);
        }
        return this;
    }

    @CheckResult
    public GlideRequest<TranscodeType> setPriority(@NonNull Priority value) {
        if (getMutableOptions() instanceof ImageRequestOptions) {
            this.requestOptions = ((ImageRequestOptions) getMutableOptions()).setPriority(value);
        } else {
            this.requestOptions = (new ImageRequestOptions()).apply(this.requestOptions).setPriority(value);
        }
        return this;
    }

    @CheckResult
    public GlideRequest<TranscodeType> setDecodeFormat(@NonNull DecodeFormat value) {
        if (getMutableOptions() instanceof ImageRequestOptions) {
            this.requestOptions = ((ImageRequestOptions) getMutableOptions()).setDecodeFormat(value);
        } else {
            this.requestOptions = (new ImageRequestOptions()).apply(this.requestOptions).setDecodeFormat(value);
        }
        return this;
    }

    /**
     * Although it is named setOption, this stores the key through setSignature. setOptionValue is
     * the method that calls setOption.
     */
    @CheckResult
    public GlideRequest<TranscodeType> setOption(@NonNull com.bumptech.glide.load.Key key) {
        if (getMutableOptions() instanceof ImageRequestOptions) {
            this.requestOptions = ((ImageRequestOptions) getMutableOptions()).setSignature(key);
        } else {
            this.requestOptions = (new ImageRequestOptions()).apply(this.requestOptions).setSignature(key);
        }
        return this;
    }

    /**
     * The option and value are passed as a pair, and T ties the value's type to the option's type
     * at compile time.
     */
    @CheckResult
    public <T> GlideRequest<TranscodeType> setOptionValue(@NonNull com.bumptech.glide.load.Option<T> option, @NonNull T value) {
        if (getMutableOptions() instanceof ImageRequestOptions) {
            this.requestOptions = ((ImageRequestOptions) getMutableOptions()).setOption(option, value);
        } else {
            this.requestOptions = (new ImageRequestOptions()).apply(this.requestOptions).setOption(option, value);
        }
        return this;
    }

    @CheckResult
    public GlideRequest<TranscodeType> setDiskCacheStrategy(@NonNull com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
        if (getMutableOptions() instanceof ImageRequestOptions) {
            this.requestOptions = ((ImageRequestOptions) getMutableOptions()).setDiskCacheStrategy(strategy);
        } else {
            this.requestOptions = (new ImageRequestOptions()).apply(this.requestOptions).setDiskCacheStrategy(strategy);
        }
        return this;
    }

    /**
     * This calls transformBitmap with a single transformation; addTransformation uses
     * transformSingle and setTransformations uses transformMulti.
     */
    @CheckResult
    public GlideRequest<TranscodeType> setTransformation(@NonNull Transformation<Bitmap> transformation) {
        if (getMutableOptions() instanceof ImageRequestOptions) {
            this.requestOptions = ((ImageRequestOptions) getMutableOptions()).transformBitmap(transformation);
        } else {
            this.requestOptions = (new ImageRequestOptions()).apply(this.requestOptions).transformBitmap(transformation);
        }
        return this;
    }

    /**
     * The strategy is stored through setDownsample.
     */
    @CheckResult
    public GlideRequest<TranscodeType> setDownsampleStrategy(@NonNull DownsampleStrategy strategy) {
        if (getMutableOptions() instanceof ImageRequestOptions) {
            this.requestOptions = ((ImageRequestOptions) getMutableOptions()).setDownsample(strategy);
        } else {
            this.requestOptions = (new ImageRequestOptions()).apply(this.requestOptions).setDownsample(strategy);
        }
        return this;
    }

    @CheckResult
    public GlideRequest<TranscodeType> setResourceClass(@NonNull Class<?> resourceClass) {
        if (getMutableOptions() instanceof ImageRequestOptions) {
            this.requestOptions = ((ImageRequestOptions) getMutableOptions()).setResourceClass(resourceClass);
        } else {
            this.requestOptions = (new ImageRequestOptions()).apply(this.requestOptions).setResourceClass(resourceClass);
        }
        return this;
    }

    /**
     * This pairs with addTransformationForClass and differs only in calling transformClass instead
     * of setTransformClass.
     */
    @CheckResult
    public <T> GlideRequest<TranscodeType> setTransformationForClass(@NonNull Class<T> resourceClass, @NonNull Transformation<T> transformation) {
        if (getMutableOptions() instanceof ImageRequestOptions) {
            this.requestOptions = ((ImageRequestOptions) getMutableOptions()).transformClass(resourceClass, transformation);
        } else {
            this.requestOptions = (new ImageRequestOptions()).apply(this.requestOptions).transformClass(resourceClass, transformation);
        }
        return this;
    }

    /**
     * The flag reaches setUseAnimationPool, so calling this with false is how this class clears
     * what useAnimationPool() sets.
     */
    @CheckResult
    public GlideRequest<TranscodeType> setBooleanOption(boolean flag) {
        if (getMutableOptions() instanceof ImageRequestOptions) {
            this.requestOptions = ((ImageRequestOptions) getMutableOptions()).setUseAnimationPool(flag);
        } else {
            this.requestOptions = (new ImageRequestOptions()).apply(this.requestOptions).setUseAnimationPool(flag);
        }
        return this;
    }

    /**
     * The array is passed whole to transformMulti, and an empty array is not checked for here.
     */
    @CheckResult
    public GlideRequest<TranscodeType> setTransformations(@NonNull Transformation<Bitmap>... transformations) {
        if (getMutableOptions() instanceof ImageRequestOptions) {
            this.requestOptions = ((ImageRequestOptions) getMutableOptions()).transformMulti(transformations);
        } else {
            this.requestOptions = (new ImageRequestOptions()).apply(this.requestOptions).transformMulti(transformations);
        }
        return this;
    }

    /**
     * A copy of this builder, made by the base builder.
     */
    @CheckResult
    public GlideRequest<TranscodeType> cloneRequest() {
        // The cast holds only while the base clone keeps this builder's runtime class.
        return (GlideRequest<TranscodeType>) super.clone();
    }

}
