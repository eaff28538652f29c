/*
 * Wraps Glide for three jobs: fire-and-forget download of a URL into Glide's cache, a blocking
 * check on a worker thread that a URL's file can be obtained, and loading a URL into an ImageView
 * with a placeholder, thumbnail and cross-fade. Overloads without a Context use the application
 * from BaseApplication. When no listener is passed, a default one logs through TestLog.logGlide
 * and returns false, so Glide still carries out its normal success and failure handling.
 */
package com.renvozo.hwbusinesskit.core.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.renvozo.hwbusinesskit.core.R;
import com.renvozo.library.application.BaseApplication;

import java.io.File;
import java.util.concurrent.ExecutionException;

public class GlideUtil {

    /**
     * Starts a file request and returns at once. The FutureTarget from submit is not kept, so the
     * caller learns the outcome only through the listener. skipMemoryCache(false) leaves Glide's
     * memory cache enabled for this request.
     */
    public static void downloadOnly(Context context, String url, RequestListener<File> listener) {
        TestLog.logGlide("GlideUtil", "downloadOnly():url = " + url);
        Glide.with(context)
                .asFile()
                .apply(new RequestOptions().skipMemoryCache(false))
                .listener(listener == null ? new RequestListener<File>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                        TestLog.logGlide("GlideUtil", "downloadOnly()->onLoadFailed(): e = " + e);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                        TestLog.logGlide("GlideUtil", "downloadOnly()->onResourceReady():file = " + resource);
                        return false;
                    }
                } : listener)
                .load(url)
                .submit();
    }

    /**
     * 说明：仅下载指定URL对应的资源，不做展示。
     *
     * @param url 指定url
     */
    public static void downloadOnly(String url) {
        // Passing null selects the default logging listener.
        downloadOnly(url, null);
    }

    /**
     * 说明：仅下载指定URL对应的资源，不做展示。
     *
     * @param url 指定url
     */
    public static void downloadOnly(String url, RequestListener<File> listener) {
        // Uses the application context, so the request is not tied to any Activity's lifecycle.
        GlideUtil.downloadOnly(BaseApplication.getApplication(), url, listener);
    }

    /**
     * 说明：判断指定URL对应的资源是否可获取到，需在子线程中调用，主线程中直接返回false。
     *
     * @param url 指定url
     */
    public static boolean hasCached(Context context, String url) {
        boolean hasCached = false;
        TestLog.logGlide("GlideUtil", "hasCached():url = " + url);
        // future.get below blocks until the load ends, so on the main thread the method returns
        // false at once instead of waiting.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            TestLog.logGlide("GlideUtil", "hasCached():不在子线程中");
        } else {
            FutureTarget<File> future = null;
            try {
                // The request fetches the file through Glide, so true means Glide produced it,
                // either from its disk cache or by downloading it now. A failed load surfaces as
                // ExecutionException and leaves the result false.
                future = Glide.with(context).downloadOnly().load(url)
                        .apply(new RequestOptions().skipMemoryCache(true))
                        .listener(new RequestListener<File>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                                TestLog.logGlide("GlideUtil", "hasCached()->onLoadFailed(): e = " + e);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                                TestLog.logGlide("GlideUtil", "hasCached()->onResourceReady():file =" + resource);
                                return false;
                            }
                        })
                        .submit();
                File file = future.get();
                hasCached = file != null;
                TestLog.logGlide("GlideUtil", "hasCached():有缓存 file =" + file);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching InterruptedException cleared, so
                // callers further up can still see it.
                Thread.currentThread().interrupt();
                e.printStackTrace();
                TestLog.logGlide("GlideUtil", "hasCached():无缓存 e =" + e);
            } catch (ExecutionException e) {
                e.printStackTrace();
                TestLog.logGlide("GlideUtil", "hasCached():无缓存 e =" + e);
            } finally {
                // Clearing the target releases the request's resources whether get succeeded or
                // threw.
                if (future != null) {
                    Glide.with(context).clear(future);
                }
            }
        }
        return hasCached;
    }

    /**
     * 说明：判断指定URL对应的资源是否可获取到，需在子线程中调用，主线程中直接返回false。
     *
     * @param url 指定url
     */
    public static boolean hasCached(String url) {
        return hasCached(BaseApplication.getApplication(), url);
    }

    /**
     * 说明：展示指定URL对应的图片。
     *
     * @param url       指定url
     * @param imageView 指定imageView
     */
    public static void show(Context context, String url, ImageView imageView, RequestListener<Drawable> listener) {
        TestLog.logGlide("GlideUtil", "load():url = " + url);
        RequestManager requestManager = null;
        if (context instanceof Activity) {//Activity上下文时绑定其生命周期
            requestManager = Glide.with((Activity) context);
        } else {
            requestManager = Glide.with(context);
        }
        // The main request keeps only the original source data in the disk cache
        // (DiskCacheStrategy.DATA) and shows the transparent placeholder until an image arrives.
        // Meanwhile it runs a thumbnail request for the same URL decoded as a Bitmap; the
        // cross-fade animates the change to the final image.
        requestManager.load(url)
                .load(url)
                .thumbnail(Glide.with(context).load(url).apply(new RequestOptions().decode(Bitmap.class)))
                .apply(
                        new RequestOptions()
                                .skipMemoryCache(false)
                                .diskCacheStrategy(DiskCacheStrategy.DATA)
                                .placeholder(R.drawable.transparent_bg)
                )
                .transition(DrawableTransitionOptions.withCrossFade())
                .listener(listener == null ? new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        TestLog.logGlide("GlideUtil", "load()->onLoadFailed(): e = " + e);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        TestLog.logGlide("GlideUtil", "load()->onResourceReady():drawable =" + resource);
                        return false;
                    }
                } : listener)
                .into(imageView);
    }
}
