/*
 * Lazily created single instance that starts Glide image loads through GlideHelper and offers
 * cache helpers around them. The Activity and Fragment overloads get their request manager from
 * GlideHelper.with, and the Context overloads from GlideHelper.getRequestManager. Some variants
 * add asBitmap, so their results are decoded as bitmaps, while the others use the default drawable
 * type. preload, downloadOnly and clearMemoryCache use the BeautyPlusMeApplication instance
 * instead of a caller's context. stopGifAnimation and createRoundedDrawable work on drawables
 * directly.
 */
package com.renvozo.beautyplusme.album.loader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.DrawableRes;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.renvozo.beautyplusme.app.BeautyPlusMeApplication;
import com.renvozo.beautyplusme.home.widget.GlideHelper;
import com.renvozo.library.util.bitmap.BitmapUtil2;
import com.renvozo.library.util.locale.DisplayUtils;

import java.io.File;

/**
 * Shared entry point for GlideHelper requests. Every load and load2 variant catches any Throwable
 * and hands it to ThrowableExtension.printStackTrace, so a failed load never reaches the caller.
 */
public class ImageLoaderProxy {
    public static final String TAG = "ImageLoaderProxy";
    public static final String DRAWABLE_SCHEME = "drawable://";
    public static final String ASSET_SCHEME = "file:///android_asset/";
    /**
     * Set once by getInstance and then shared by every caller.
     */
    private static ImageLoaderProxy instance = null;

    private RequestOptions listener = null;

    private ImageLoaderProxy() {

    }

    /**
     * Center-crops the bitmap of a drawable resource to the width:height ratio, scales it to the
     * given width, and wraps it with 15dp rounded corners. Example: a 400x200 source with a
     * 100x100 target keeps the full height 200 and takes a 200 wide crop at x=100, y=0. Scaling by
     * 100/200=0.5 then gives 100x100. Returns null if any step throws, for instance when the
     * resource is not a BitmapDrawable and the cast fails.
     */
    private RoundedBitmapDrawable createRoundedDrawable(int width, int height, @DrawableRes int drawableResId) {
        RoundedBitmapDrawable drawable;
        try {
            Bitmap source = ((BitmapDrawable) BeautyPlusMeApplication.getAppInstance().getResources().getDrawable(drawableResId)).getBitmap();
            // The ratios are computed in float, because integer division would make 400/300 and
            // 300/300 look equal.
            float sourceScale = source.getWidth() * 1.0f / source.getHeight();
            float targetScale = width * 1.0f / height;
            int cropWidth;
            int cropHeight;
            // A source wider than the target keeps its full height and trims the sides; otherwise
            // it keeps its full width and trims the top and bottom.
            if (sourceScale > targetScale) {
                cropHeight = source.getHeight();
                cropWidth = (int) (cropHeight * width * 1.0f / height);
            } else {
                cropWidth = source.getWidth();
                cropHeight = (int) (cropWidth * height * 1.0f / width);
            }
            // Halving the leftover width and height centers the crop window.
            Bitmap cropped = BitmapUtil2.cropRegion(source, (source.getWidth() - cropWidth) / 2, (source.getHeight() - cropHeight) / 2, cropWidth, cropHeight);
            // The crop already has the target ratio, so one width factor brings the height close
            // to the target too, give or take the int truncation above.
            source = BitmapUtil2.scaleByFactor(cropped, width * 1.0f / cropped.getWidth(), true);
            drawable = RoundedBitmapDrawableFactory.create(BeautyPlusMeApplication.getAppInstance().getResources(), source);
            drawable.setCornerRadius(DisplayUtils.dip2px(15.0f));
        } catch (Throwable throwable) {
            ThrowableExtension.printStackTrace(throwable);
            drawable = null;
        }
        return drawable;
    }

    /**
     * The second null check, inside the class lock, stops two threads that both passed the first
     * check from each creating an instance.
     */
    public static ImageLoaderProxy getInstance() {
        if (instance == null) {
            synchronized (ImageLoaderProxy.class) {
                if (instance == null) {
                    instance = new ImageLoaderProxy();
                }
            }
        }
        return instance;
    }

    public void load(Activity activity, ImageView imageView, int res) {
        try {
            GlideHelper.with(activity).load(res).into(imageView);
        } catch (Throwable throwable) {
            ThrowableExtension.printStackTrace(throwable);
        }
    }

    public void load(Activity activity, ImageView imageView, String url) {
        try {
            GlideHelper.with(activity).load(url).into(imageView);
        } catch (Throwable throwable) {
            ThrowableExtension.printStackTrace(throwable);
        }
    }

    /**
     * Unlike the three-argument Activity overload, this chains asBitmap, so an animated GIF
     * arrives as a still bitmap.
     */
    public void load(Activity activity, ImageView imageView, String url, RequestOptions requestOption) {
        try {
            GlideHelper.with(activity).asBitmap().load(url).apply(requestOption).into(imageView);
        } catch (Throwable throwable) {
            ThrowableExtension.printStackTrace(throwable);
        }
    }

    /**
     * Glide notifies the listener when the load succeeds or fails, before the ImageView is set.
     */
    public void load(Activity activity, ImageView imageView, String url, RequestOptions requestOption, RequestListener listener) {
        try {
            GlideHelper.with(activity).load(url).apply(requestOption).listener(listener).into(imageView);
        } catch (Throwable throwable) {
            ThrowableExtension.printStackTrace(throwable);
        }
    }

    /**
     * Sends the result to a caller-supplied Target rather than an ImageView, so the caller decides
     * what to do with the loaded resource.
     */
    public void load(Activity activity, String url, RequestOptions requestOption, Target target) {
        try {
            GlideHelper.with(activity).load(url).apply(requestOption).into(target);
        } catch (Throwable throwable) {
            ThrowableExtension.printStackTrace(throwable);
        }
    }

    /**
     * Context overloads go through GlideHelper.getRequestManager instead of GlideHelper.with.
     */
    public void load(Context context, ImageView imageView, int res) {
        try {
            GlideHelper.getRequestManager(context).load(res).into(imageView);
        } catch (Throwable throwable) {
            ThrowableExtension.printStackTrace(throwable);
        }
    }

    public void load(Context context, ImageView imageView, int res, RequestOptions requestOption) {
        try {
            GlideHelper.getRequestManager(context).load(res).apply(requestOption).into(imageView);
        } catch (Throwable throwable) {
            ThrowableExtension.printStackTrace(throwable);
        }
    }

    public void load(Context context, ImageView imageView, String url) {
        try {
            GlideHelper.getRequestManager(context).load(url).into(imageView);
        } catch (Throwable throwable) {
            ThrowableExtension.printStackTrace(throwable);
        }
    }

    public void load(Context context, ImageView imageView, String url, RequestOptions requestOption) {
        try {
            GlideHelper.getRequestManager(context).load(url).apply(requestOption).into(imageView);
        } catch (Throwable throwable) {
            ThrowableExtension.printStackTrace(throwable);
        }
    }

    public void load(Context context, String url, RequestOptions requestOption, Target target) {
        try {
            GlideHelper.getRequestManager(context).load(url).apply(requestOption).into(target);
        } catch (Throwable throwable) {
            ThrowableExtension.printStackTrace(throwable);
        }
    }

    public void load(Fragment fragment, ImageView imageView, String url) {
        try {
            GlideHelper.with(fragment).load(url).into(imageView);

        } catch (Throwable throwable) {
            ThrowableExtension.printStackTrace(throwable);
        }

    }

    /**
     * Decodes as a bitmap, unlike load2(Fragment, ...), which takes the same arguments without
     * asBitmap.
     */
    public void load(Fragment fragment, ImageView imageView, String url, RequestOptions requestOption) {
        try {
            GlideHelper.with(fragment).asBitmap().load(url).apply(requestOption).into(imageView);
        } catch (Throwable throwable) {
            ThrowableExtension.printStackTrace(throwable);
        }
    }

    /**
     * 暂停GIF播放
     */
    public void stopGifAnimation(ImageView gifView) {
        // Does nothing for a null view, a view with no drawable, or a drawable that is not a GifDrawable.
        if (gifView == null || gifView.getDrawable() == null) {
            // Does nothing for these inputs and for drawables that are not GifDrawable.
            return;
        }
        if (gifView.getDrawable() instanceof GifDrawable) {
            GifDrawable gifDrawable = (GifDrawable) gifView.getDrawable();
            gifDrawable.stop();
            // Besides stopping playback, marks the drawable invisible without asking it to
            // restart.
            gifDrawable.setVisible(false, false);
        }
    }

    /**
     * Fire-and-forget download into Glide's cache. Integer.MIN_VALUE is the value of Glide's
     * Target.SIZE_ORIGINAL, so no resizing is requested. Nothing is caught here, so any exception
     * reaches the caller.
     */
    public void preload(String url, RequestOptions requestOption) {
        if (BeautyPlusMeApplication.getAppInstance() != null) {
            GlideHelper.getRequestManager(BeautyPlusMeApplication.getAppInstance()).downloadOnly().load(url).apply(requestOption).submit(Integer.MIN_VALUE, Integer.MIN_VALUE);
        }
    }

    /**
     * get() blocks the calling thread until the file is ready. Any Exception, including
     * interruption or a failed load, yields null.
     */
    public File downloadOnly(String url, RequestOptions requestOption) {
        try {
            return GlideHelper.getRequestManager(BeautyPlusMeApplication.getAppInstance()).downloadOnly().load(url).apply(requestOption).submit(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return null;
        }
    }

    /**
     * Glide's clearMemory must be called on the main thread.
     */
    public void clearMemoryCache() {
        if (BeautyPlusMeApplication.getAppInstance() != null) {
            GlideHelper.getGlide(BeautyPlusMeApplication.getAppInstance()).clearMemory();
        }
    }


    /**
     * Of the three load2 overloads, only this Context one chains asBitmap.
     */
    public void load2(Context context, ImageView imageView, String url, RequestOptions requestOption) {
        try {
            GlideHelper.getRequestManager(context).asBitmap().load(url).apply(requestOption).into(imageView);
        } catch (Throwable throwable) {
            ThrowableExtension.printStackTrace(throwable);
        }
    }


    public void load2(Fragment fragment, ImageView imageView, String url, RequestOptions requestOption) {
        try {
            GlideHelper.with(fragment).load(url).apply(requestOption).into(imageView);

        } catch (Throwable throwable) {
            ThrowableExtension.printStackTrace(throwable);
        }

    }

    public void load2(Activity activity, ImageView imageView, String url, RequestOptions requestOption) {
        try {
            GlideHelper.with(activity).load(url).apply(requestOption).into(imageView);
        } catch (Throwable throwable) {
            ThrowableExtension.printStackTrace(throwable);
        }
    }

}
