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
import com.bumptech.glide.e_2;
import com.bumptech.glide.j;
import com.bumptech.glide.k;
import com.bumptech.glide.l;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.i;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import java.io.File;
import java.net.URL;

/**
 * Request builder whose option setters work on {@link ImageRequestOptions}; options of any
 * other type are first copied into a new {@link ImageRequestOptions}.
 */
public class GlideRequest<TranscodeType> extends j<TranscodeType> implements Cloneable {
    /**
     * GlideRequests.as calls this with its own fields a and b as glide and context, and itself as
     * the request manager.
     */
    GlideRequest(e_2 glide, k requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Copies the state of other into a builder with a different transcode class. asFile uses it
     * with File.class.
     */
    GlideRequest(Class<TranscodeType> transcodeClass, j<?> other) {
        super(transcodeClass, other);
    }

    /**
     * Pattern shared by the option setters in this class. If the current options are already
     * ImageRequestOptions, they are updated through that type. Otherwise b is first copied into a
     * new ImageRequestOptions. Either way b is overwritten with the setter's result and this same
     * builder is returned, so calls chain. The 0 to 1 range is a lint annotation only, and no
     * range check is made here.
     */
    @CheckResult
    public GlideRequest<TranscodeType> setSizeMultiplier(@FloatRange(from = 0.0D, to = 1.0D) float sizeMultiplier) {
        if (super.a() instanceof ImageRequestOptions) {
            this.b = ((ImageRequestOptions) super.a()).sizeMultiplier(sizeMultiplier);
        } else {
            // The copy is made before the setter runs. Reversing the order would let values copied
            // from b overwrite the new setting.
            this.b = (new ImageRequestOptions()).applyOptions(this.b).sizeMultiplier(sizeMultiplier);
        }
        return this;
    }

    @CheckResult
    public GlideRequest<TranscodeType> setErrorResource(@DrawableRes int resourceId) {
        if (super.a() instanceof ImageRequestOptions) {
            this.b = ((ImageRequestOptions) super.a()).setErrorRes(resourceId);
        } else {
            this.b = (new ImageRequestOptions()).applyOptions(this.b).setErrorRes(resourceId);
        }
        return this;
    }

    /**
     * This calls super directly because the override a(l) below routes back here, so calling
     * a(...) on this would recurse.
     */
    @CheckResult
    public GlideRequest<TranscodeType> setTransitionOptions(@NonNull l<?, ? super TranscodeType> transitionOptions) {
        // The cast throws ClassCastException if super returns a builder that is not a
        // GlideRequest.
        return (GlideRequest<TranscodeType>) super.a(transitionOptions);
    }

    @CheckResult
    public GlideRequest<TranscodeType> addTransformation(@NonNull i<Bitmap> transformation) {
        if (super.a() instanceof ImageRequestOptions) {
            this.b = ((ImageRequestOptions) super.a()).transformSingle(transformation);
        } else {
            this.b = (new ImageRequestOptions()).applyOptions(this.b).transformSingle(transformation);
        }
        return this;
    }

    @CheckResult
    public GlideRequest<TranscodeType> setRequestListener(@Nullable com.bumptech.glide.request.e<TranscodeType> requestListener) {
        return (GlideRequest<TranscodeType>) super.a(requestListener);
    }

    @CheckResult
    public GlideRequest<TranscodeType> applyRequestOptions(@NonNull com.bumptech.glide.request.f options) {
        return (GlideRequest<TranscodeType>) super.a(options);
    }

    @CheckResult
    public <Y> GlideRequest<TranscodeType> addTransformationForClass(@NonNull Class<Y> resourceClass, @NonNull i<Y> transformation) {
        if (super.a() instanceof ImageRequestOptions) {
            this.b = ((ImageRequestOptions) super.a()).setTransformClass(resourceClass, transformation);
        } else {
            this.b = (new ImageRequestOptions()).applyOptions(this.b).setTransformClass(resourceClass, transformation);
        }
        return this;
    }

    @CheckResult
    public GlideRequest<TranscodeType> setSkipMemoryCache(boolean skipMemoryCache) {
        if (super.a() instanceof ImageRequestOptions) {
            this.b = ((ImageRequestOptions) super.a()).setUseAnimationPool(skipMemoryCache);
        } else {
            this.b = (new ImageRequestOptions()).applyOptions(this.b).setUseAnimationPool(skipMemoryCache);
        }
        return this;
    }

    @SafeVarargs
    @CheckResult
    public final GlideRequest<TranscodeType> setThumbnails(@Nullable j<TranscodeType>... thumbnailRequests) {
        // Calling super keeps this out of the a(j[]) override below, which routes back here.
        return (GlideRequest<TranscodeType>) super.a(thumbnailRequests);
    }

    @CheckResult
    public GlideRequest<TranscodeType> setThumbnailMultiplier(float multiplier) {
        return (GlideRequest<TranscodeType>) super.a(multiplier);
    }

    @CheckResult
    public GlideRequest<TranscodeType> setFallbackResource(@DrawableRes int resourceId) {
        if (super.a() instanceof ImageRequestOptions) {
            this.b = ((ImageRequestOptions) super.a()).setFallbackRes(resourceId);
        } else {
            this.b = (new ImageRequestOptions()).applyOptions(this.b).setFallbackRes(resourceId);
        }
        return this;
    }

    @CheckResult
    public GlideRequest<TranscodeType> setErrorDrawable(@Nullable Drawable drawable) {
        if (super.a() instanceof ImageRequestOptions) {
            this.b = ((ImageRequestOptions) super.a()).setPlaceholder(drawable);
        } else {
            this.b = (new ImageRequestOptions()).applyOptions(this.b).setPlaceholder(drawable);
        }
        return this;
    }

    /**
     * Because Bitmap, Uri, File, Integer, String, URL, byte[], j and Object all have setThumbnail
     * overloads, a bare null argument does not compile without a cast to pick one.
     */
    @CheckResult
    public GlideRequest<TranscodeType> setThumbnail(@Nullable Bitmap thumbnail) {
        return (GlideRequest<TranscodeType>) super.b(thumbnail);
    }

    @CheckResult
    public GlideRequest<TranscodeType> setThumbnail(@Nullable Uri thumbnail) {
        return (GlideRequest<TranscodeType>) super.b(thumbnail);
    }

    /**
     * The override a(j) routes here, so super.a must be used to avoid recursion.
     */
    public GlideRequest<TranscodeType> setThumbnail(@Nullable j<TranscodeType> thumbnailRequest) {
        return (GlideRequest<TranscodeType>) super.a(thumbnailRequest);
    }

    @CheckResult
    public GlideRequest<TranscodeType> setThumbnail(@Nullable File file) {
        return (GlideRequest<TranscodeType>) super.b(file);
    }

    @CheckResult
    public GlideRequest<TranscodeType> setThumbnail(@RawRes @DrawableRes @Nullable Integer resourceId) {
        return (GlideRequest<TranscodeType>) super.b(resourceId);
    }

    /**
     * This Object overload catches any argument whose static type matches none of the more
     * specific overloads.
     */
    @CheckResult
    public GlideRequest<TranscodeType> setThumbnail(@Nullable Object o) {
        return (GlideRequest<TranscodeType>) super.b(o);
    }

    @CheckResult
    public GlideRequest<TranscodeType> setThumbnail(@Nullable String string) {
        return (GlideRequest<TranscodeType>) super.b(string);
    }

    @Deprecated
    @CheckResult
    public GlideRequest<TranscodeType> setThumbnail(@Nullable URL url) {
        return (GlideRequest<TranscodeType>) super.b(url);
    }

    @CheckResult
    public GlideRequest<TranscodeType> setOnlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        if (super.a() instanceof ImageRequestOptions) {
            this.b = ((ImageRequestOptions) super.a()).skipMemoryCache(onlyRetrieveFromCache);
        } else {
            this.b = (new ImageRequestOptions()).applyOptions(this.b).skipMemoryCache(onlyRetrieveFromCache);
        }
        return this;
    }

    @CheckResult
    public GlideRequest<TranscodeType> setThumbnail(@Nullable byte[] bytes) {
        return (GlideRequest<TranscodeType>) super.b(bytes);
    }

    @CheckResult
    public GlideRequest<TranscodeType> setOverrideSize(int overrideWidth) {
        if (super.a() instanceof ImageRequestOptions) {
            this.b = ((ImageRequestOptions) super.a()).setTimeoutMillis(overrideWidth);
        } else {
            this.b = (new ImageRequestOptions()).applyOptions(this.b).setTimeoutMillis(overrideWidth);
        }
        return this;
    }

    @CheckResult
    public GlideRequest<TranscodeType> setFallbackDrawable(@Nullable Drawable drawable) {
        if (super.a() instanceof ImageRequestOptions) {
            this.b = ((ImageRequestOptions) super.a()).setError(drawable);
        } else {
            this.b = (new ImageRequestOptions()).applyOptions(this.b).setError(drawable);
        }
        return this;
    }

    /**
     * The override b(j) routes here, so super.b must be used to avoid recursion.
     */
    @CheckResult
    public GlideRequest<TranscodeType> setThumbnailBuilder(@Nullable j<TranscodeType> thumbnailRequest) {
        return (GlideRequest<TranscodeType>) super.b(thumbnailRequest);
    }

    @CheckResult
    public GlideRequest<TranscodeType> setUseCache(boolean useUnlimitedSourceGeneratorsPool) {
        if (super.a() instanceof ImageRequestOptions) {
            this.b = ((ImageRequestOptions) super.a()).setUseUnlimitedSourceGeneratorsPool(useUnlimitedSourceGeneratorsPool);
        } else {
            this.b = (new ImageRequestOptions()).applyOptions(this.b).setUseUnlimitedSourceGeneratorsPool(useUnlimitedSourceGeneratorsPool);
        }
        return this;
    }

    /**
     * The 0 to 100 bound is a lint annotation only, and out-of-range values pass straight to
     * ImageRequestOptions.
     */
    @CheckResult
    public GlideRequest<TranscodeType> setQuality(@IntRange(from = 0L, to = 100L) int value) {
        if (super.a() instanceof ImageRequestOptions) {
            this.b = ((ImageRequestOptions) super.a()).setQuality(value);
        } else {
            this.b = (new ImageRequestOptions()).applyOptions(this.b).setQuality(value);
        }
        return this;
    }

    /**
     * Width and height are passed in that order. Swapping them at a call site still compiles,
     * since both are int.
     */
    @CheckResult
    public GlideRequest<TranscodeType> setOverrideDimensions(int width, int height) {
        if (super.a() instanceof ImageRequestOptions) {
            this.b = ((ImageRequestOptions) super.a()).setOverrideSize(width, height);
        } else {
            this.b = (new ImageRequestOptions()).applyOptions(this.b).setOverrideSize(width, height);
        }
        return this;
    }

    @CheckResult
    public GlideRequest<TranscodeType> setPlaceholderDrawable(@Nullable Drawable drawable) {
        if (super.a() instanceof ImageRequestOptions) {
            this.b = ((ImageRequestOptions) super.a()).setFallback(drawable);
        } else {
            this.b = (new ImageRequestOptions()).applyOptions(this.b).setFallback(drawable);
        }
        return this;
    }

    /**
     * Builds a File-typed copy of this builder first, then applies the options held in field a on
     * top of it. The override e() routes here.
     */
    @CheckResult
    protected GlideRequest<File> asFile() {
        return new GlideRequest<>(File.class, this).applyRequestOptions(a);
    }

    /**
     * Only a lower bound of 0 is declared, and it is not checked at run time.
     */
    @CheckResult
    public GlideRequest<TranscodeType> setMaxSize(@IntRange(from = 0L) int size) {
        if (super.a() instanceof ImageRequestOptions) {
            this.b = ((ImageRequestOptions) super.a()).setMaxDimension(size);
        } else {
            this.b = (new ImageRequestOptions()).applyOptions(this.b).setMaxDimension(size);
        }
        return this;
    }

    @CheckResult
    public GlideRequest<TranscodeType> setThumbnailDrawable(@Nullable Drawable drawable) {
        return (GlideRequest<TranscodeType>) super.b(drawable);
    }

    @CheckResult
    public GlideRequest<TranscodeType> centerCrop() {
        if (super.a() instanceof ImageRequestOptions) {
            this.b = ((ImageRequestOptions) super.a()).lock();
        } else {
            this.b = (new ImageRequestOptions()).applyOptions(this.b).lock();
        }
        return this;
    }

    @CheckResult
    public GlideRequest<TranscodeType> fitCenter() {
        if (super.a() instanceof ImageRequestOptions) {
            this.b = ((ImageRequestOptions) super.a()).autoClone();
        } else {
            this.b = (new ImageRequestOptions()).applyOptions(this.b).autoClone();
        }
        return this;
    }

    @CheckResult
    public GlideRequest<TranscodeType> centerInside() {
        if (super.a() instanceof ImageRequestOptions) {
            this.b = ((ImageRequestOptions) super.a()).dontAnimate();
        } else {
            this.b = (new ImageRequestOptions()).applyOptions(this.b).dontAnimate();
        }
        return this;
    }

    @CheckResult
    public GlideRequest<TranscodeType> circleCrop() {
        if (super.a() instanceof ImageRequestOptions) {
            this.b = ((ImageRequestOptions) super.a()).dontTransform();
        } else {
            this.b = (new ImageRequestOptions()).applyOptions(this.b).dontTransform();
        }
        return this;
    }

    @CheckResult
    public GlideRequest<TranscodeType> skipMemoryCache() {
        if (super.a() instanceof ImageRequestOptions) {
            this.b = ((ImageRequestOptions) super.a()).optionalCenterCrop();
        } else {
            this.b = (new ImageRequestOptions()).applyOptions(this.b).optionalCenterCrop();
        }
        return this;
    }

    @CheckResult
    public GlideRequest<TranscodeType> dontAnimate() {
        if (super.a() instanceof ImageRequestOptions) {
            this.b = ((ImageRequestOptions) super.a()).optionalCenterInside();
        } else {
            this.b = (new ImageRequestOptions()).applyOptions(this.b).optionalCenterInside();
        }
        return this;
    }

    @CheckResult
    public GlideRequest<TranscodeType> dontTransform() {
        if (super.a() instanceof ImageRequestOptions) {
            this.b = ((ImageRequestOptions) super.a()).centerInside();
        } else {
            this.b = (new ImageRequestOptions()).applyOptions(this.b).centerInside();
        }
        return this;
    }

    @CheckResult
    public GlideRequest<TranscodeType> onlyRetrieveFromCache() {
        if (super.a() instanceof ImageRequestOptions) {
            this.b = ((ImageRequestOptions) super.a()).centerCropLocked();
        } else {
            this.b = (new ImageRequestOptions()).applyOptions(this.b).centerCropLocked();
        }
        return this;
    }

    @CheckResult
    public GlideRequest<TranscodeType> useAnimationPool() {
        if (super.a() instanceof ImageRequestOptions) {
            this.b = ((ImageRequestOptions) super.a()).circleCrop();
        } else {
            this.b = (new ImageRequestOptions()).applyOptions(this.b).circleCrop();
        }
        return this;
    }

    @CheckResult
    public GlideRequest<TranscodeType> useUnlimitedSourceGeneratorsPool() {
        if (super.a() instanceof ImageRequestOptions) {
            this.b = ((ImageRequestOptions) super.a()).noAnimation();
        } else {
            this.b = (new ImageRequestOptions()).applyOptions(this.b).noAnimation();
        }
        return this;
    }

    @CheckResult
    public GlideRequest<TranscodeType> disallowHardwareConfig() {
        if (super.a() instanceof ImageRequestOptions) {
            this.b = ((ImageRequestOptions) super.a()).noTransform();
        } else {
            this.b = (new ImageRequestOptions()).applyOptions(this.b).noTransform();
        }
        return this;
    }

    @CheckResult
    public GlideRequest<TranscodeType> setPlaceholderResource(@DrawableRes int resourceId) {
        if (super.a() instanceof ImageRequestOptions) {
            this.b = ((ImageRequestOptions) super.a()).setPlaceholderRes(resourceId);
        } else {
            this.b = (new ImageRequestOptions()).applyOptions(this.b).setPlaceholderRes(resourceId);
        }
        return this;
    }

    /**
     * Only a lower bound of 0 is declared, and negative values are not rejected here.
     */
    @CheckResult
    public GlideRequest<TranscodeType> setFrameTime(@IntRange(from = 0L) long value) {
        if (super.a() instanceof ImageRequestOptions) {
            this.b = ((ImageRequestOptions) super.a()).setFrameTimeMicros(value);
        } else {
            this.b = (new ImageRequestOptions()).applyOptions(this.b).setFrameTimeMicros(value);
        }
        return this;
    }

    @CheckResult
    public GlideRequest<TranscodeType> setTheme(@Nullable Resources.Theme theme) {
        if (super.a() instanceof ImageRequestOptions) {
            this.b = ((ImageRequestOptions) super.a()).applyTheme(theme);
        } else {
            this.b = (new ImageRequestOptions()).applyOptions(this.b).applyTheme(theme);
        }
        return this;
    }

    @CheckResult
    public GlideRequest<TranscodeType> setCompressFormat(@NonNull Bitmap.CompressFormat value) {
        if (super.a() instanceof ImageRequestOptions) {
            this.b = ((ImageRequestOptions) super.a()).setEncodeFormat(value);
        } else {
            this.b = (new ImageRequestOptions()).applyOptions(this.b).setEncodeFormat(value);
        }
        return this;
    }

    @CheckResult
    public GlideRequest<TranscodeType> setPriority(@NonNull Priority value) {
        if (super.a() instanceof ImageRequestOptions) {
            this.b = ((ImageRequestOptions) super.a()).setPriority(value);
        } else {
            this.b = (new ImageRequestOptions()).applyOptions(this.b).setPriority(value);
        }
        return this;
    }

    @CheckResult
    public GlideRequest<TranscodeType> setDecodeFormat(@NonNull DecodeFormat value) {
        if (super.a() instanceof ImageRequestOptions) {
            this.b = ((ImageRequestOptions) super.a()).setDecodeFormat(value);
        } else {
            this.b = (new ImageRequestOptions()).applyOptions(this.b).setDecodeFormat(value);
        }
        return this;
    }

    @CheckResult
    public GlideRequest<TranscodeType> setOption(@NonNull com.bumptech.glide.load.c key) {
        if (super.a() instanceof ImageRequestOptions) {
            this.b = ((ImageRequestOptions) super.a()).setSignature(key);
        } else {
            this.b = (new ImageRequestOptions()).applyOptions(this.b).setSignature(key);
        }
        return this;
    }

    /**
     * The type parameter T ties the value to the option's type, so a mismatched value fails at
     * compile time.
     */
    @CheckResult
    public <T> GlideRequest<TranscodeType> setOptionValue(@NonNull com.bumptech.glide.load.e<T> option, @NonNull T value) {
        if (super.a() instanceof ImageRequestOptions) {
            this.b = ((ImageRequestOptions) super.a()).setOption(option, value);
        } else {
            this.b = (new ImageRequestOptions()).applyOptions(this.b).setOption(option, value);
        }
        return this;
    }

    @CheckResult
    public GlideRequest<TranscodeType> setDiskCacheStrategy(@NonNull com.bumptech.glide.load.engine.h strategy) {
        if (super.a() instanceof ImageRequestOptions) {
            this.b = ((ImageRequestOptions) super.a()).setDiskCacheStrategy(strategy);
        } else {
            this.b = (new ImageRequestOptions()).applyOptions(this.b).setDiskCacheStrategy(strategy);
        }
        return this;
    }

    @CheckResult
    public GlideRequest<TranscodeType> setTransformation(@NonNull i<Bitmap> transformation) {
        if (super.a() instanceof ImageRequestOptions) {
            this.b = ((ImageRequestOptions) super.a()).transformBitmap(transformation);
        } else {
            this.b = (new ImageRequestOptions()).applyOptions(this.b).transformBitmap(transformation);
        }
        return this;
    }

    @CheckResult
    public GlideRequest<TranscodeType> setDownsampleStrategy(@NonNull DownsampleStrategy strategy) {
        if (super.a() instanceof ImageRequestOptions) {
            this.b = ((ImageRequestOptions) super.a()).setDownsample(strategy);
        } else {
            this.b = (new ImageRequestOptions()).applyOptions(this.b).setDownsample(strategy);
        }
        return this;
    }

    @CheckResult
    public GlideRequest<TranscodeType> setResourceClass(@NonNull Class<?> resourceClass) {
        if (super.a() instanceof ImageRequestOptions) {
            this.b = ((ImageRequestOptions) super.a()).setResourceClass(resourceClass);
        } else {
            this.b = (new ImageRequestOptions()).applyOptions(this.b).setResourceClass(resourceClass);
        }
        return this;
    }

    /**
     * The class and transformation share the type parameter T, so a transformation for one
     * resource type cannot be registered for another.
     */
    @CheckResult
    public <T> GlideRequest<TranscodeType> setTransformationForClass(@NonNull Class<T> resourceClass, @NonNull i<T> transformation) {
        if (super.a() instanceof ImageRequestOptions) {
            this.b = ((ImageRequestOptions) super.a()).transformClass(resourceClass, transformation);
        } else {
            this.b = (new ImageRequestOptions()).applyOptions(this.b).transformClass(resourceClass, transformation);
        }
        return this;
    }

    @CheckResult
    public GlideRequest<TranscodeType> setBooleanOption(boolean flag) {
        if (super.a() instanceof ImageRequestOptions) {
            this.b = ((ImageRequestOptions) super.a()).setOnlyRetrieveFromCache(flag);
        } else {
            this.b = (new ImageRequestOptions()).applyOptions(this.b).setOnlyRetrieveFromCache(flag);
        }
        return this;
    }

    /**
     * The array is passed on as given. An empty array is not treated specially here, and generic
     * varargs give an unchecked warning at call sites.
     */
    @CheckResult
    public GlideRequest<TranscodeType> setTransformations(@NonNull i<Bitmap>... transformations) {
        if (super.a() instanceof ImageRequestOptions) {
            this.b = ((ImageRequestOptions) super.a()).transformMulti(transformations);
        } else {
            this.b = (new ImageRequestOptions()).applyOptions(this.b).transformMulti(transformations);
        }
        return this;
    }

    /**
     * The override b() routes here, so super.b() must be called to avoid recursion.
     */
    @CheckResult
    public GlideRequest<TranscodeType> cloneRequest() {
        return (GlideRequest<TranscodeType>) super.b();
    }

    @Override
    @CheckResult
    public Object clone() {
        return cloneRequest();
    }

    /**
     * The overrides from here on route the inherited one-letter methods to the named ones. Code
     * that holds this builder as a j still reaches the same logic and gets a GlideRequest back.
     */
    @Override
    @CheckResult
    protected j e() {
        return asFile();
    }

    @Override
    @CheckResult
    public j b(@Nullable j bVar) {
        return this.setThumbnailBuilder(bVar);
    }

    @Override
    @CheckResult
    public j a(@Nullable j bVar) {
        return this.setThumbnail(bVar);
    }

    @Override
    @CheckResult
    public j a(@Nullable j[] js) {
        return this.setThumbnails(js);
    }

    @Override
    @CheckResult
    public j a(float v) {
        return this.setThumbnailMultiplier(v);
    }

    /**
     * Both a(Integer) and b(Integer) end in the same setThumbnail, and only their declared return
     * types differ. The same holds for each a and b pair below.
     */
    @Override
    @CheckResult
    public Object a(@Nullable @RawRes @DrawableRes Integer integer) {
        return setThumbnail(integer);
    }

    @Override
    @CheckResult
    public j b(@Nullable @RawRes @DrawableRes Integer integer) {
        return setThumbnail(integer);
    }

    @Override
    @CheckResult
    public Object a(@Nullable byte[] bytes) {
        return setThumbnail(bytes);
    }

    @Override
    @CheckResult
    public j b(@Nullable byte[] bytes) {
        return setThumbnail(bytes);
    }

    @Override
    @Deprecated
    @CheckResult
    public Object a(@Nullable URL url) {
        return setThumbnail(url);
    }

    @Override
    @Deprecated
    @CheckResult
    public j b(@Nullable URL url) {
        return setThumbnail(url);
    }

    @Override
    @CheckResult
    public Object a(@Nullable String s) {
        return setThumbnail(s);
    }

    @Override
    @CheckResult
    public j b(@Nullable String s) {
        return setThumbnail(s);
    }

    @Override
    @CheckResult
    public Object a(@Nullable Uri uri) {
        return setThumbnail(uri);
    }

    @Override
    @CheckResult
    public j b(@Nullable Uri uri) {
        return setThumbnail(uri);
    }

    @Override
    @CheckResult
    public Object a(@Nullable File file) {
        return setThumbnail(file);
    }

    @Override
    @CheckResult
    public j b(@Nullable File file) {
        return setThumbnail(file);
    }

    @Override
    @CheckResult
    public Object a(@Nullable Object o) {
        return setThumbnail(o);
    }

    @Override
    @CheckResult
    public j b(@Nullable Object o) {
        return setThumbnail(o);
    }

    @Override
    @CheckResult
    public Object a(@Nullable Bitmap bitmap) {
        return setThumbnail(bitmap);
    }

    @Override
    @CheckResult
    public j b(@Nullable Bitmap bitmap) {
        return setThumbnail(bitmap);
    }

    /**
     * Drawable goes to setThumbnailDrawable rather than to a setThumbnail overload.
     */
    @Override
    @CheckResult
    public Object a(@Nullable Drawable drawable) {
        return setThumbnailDrawable(drawable);
    }

    @Override
    @CheckResult
    public j b(@Nullable Drawable drawable) {
        return setThumbnailDrawable(drawable);
    }

    /**
     * This routes to applyRequestOptions, which calls super.a, so there is no loop back through
     * this override.
     */
    @Override
    @CheckResult
    public j a(@NonNull com.bumptech.glide.request.f options) {
        return applyRequestOptions(options);
    }

    @Override
    @CheckResult
    public j a(@Nullable com.bumptech.glide.request.e requestListener) {
        return setRequestListener(requestListener);
    }

    @Override
    @CheckResult
    public j a(@NonNull l transitionOptions) {
        return setTransitionOptions(transitionOptions);
    }

    @Override
    @CheckResult
    public j b() {
        return cloneRequest();
    }
}
