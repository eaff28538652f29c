package com.renvozo.beautyplusme.flipped.cache;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.renvozo.beautyplusme.home.widget.GlideHelper;

import java.util.WeakHashMap;

/**
 * Singleton of the glide photo loader.
 */
public class PhotoImageLoader {

    /**
     * Target for setting up resources.
     */
    private WeakHashMap<String, Target> targets = new WeakHashMap<>();
    /**
     * Image loader instance.
     */
    private static PhotoImageLoader instance;


    private PhotoImageLoader() {

    }

    /**
     * Get a singleton of {@link PhotoImageLoader}.
     *
     * @return loader instance.
     */
    public static PhotoImageLoader getInstance() {

        // The instance is created on the first call, and later calls return that same instance.
        if (instance == null) {
            instance = new PhotoImageLoader();
        }

        return instance;
    }

    /**
     * Synchronous bitmap loading.
     *
     * @param context cxt.
     * @param url url path..
     */
    public static Bitmap loadBitmap(Context context, String url) {

        // Any exception during loading is swallowed, and the method returns null.
        Bitmap bitmap = null;
        try {
            bitmap = Glide.with(context).asBitmap().load(url).submit(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }

        return bitmap;
    }

    /**
     * Load resource with cxt and id of drawable.
     *
     * @param context cxt reference
     * @param id      drawable id
     */
    public static void loadResource(Context context, int id, ImageView image) {
        Glide.with(context).load(Integer.valueOf(id)).into(image);
    }

    /**
     * Load target image path with cxt ref and path of image source.
     *
     * @param img  img to be set
     * @param path path of the img
     */
    public static void loadImage(Context context, String path, final ImageView img) {
        GlideHelper.getRequestManager(context)
                .load(path)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(img);
    }

    /**
     * Load target image path with cxt ref and path of image source.
     *
     * @param img  img to be set
     * @param path path of the img
     */
    public static void loadImageWithSize(Context context, String path, final ImageView img, int size) {
        GlideHelper.getRequestManager(context)
                .load(path)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(size)
                .into(img);
    }

    /**
     * Load a photo.
     *
     * @param activity activity reference.
     * @param view     target image view.
     * @param path     target image url path.
     */
    public void loadPhoto(Activity activity, final ImageView view,
                          final View loadingView,
                          final String path
            , final boolean showOnFailure) {

        // loadingView may be null; every branch below checks it before use.
        Glide.with(activity).load(path).into(new ImageViewTarget(view) {

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
                super.onLoadCleared(placeholder);
            }

            @Override
            public void onResourceReady(Object resource, @Nullable com.bumptech.glide.request.transition.Transition transition) {
                onDrawableReady((Drawable) resource, transition);
            }

            public void onDrawableReady(Drawable drawable,
                                        @Nullable com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                super.onResourceReady(drawable, transition);
            }

            @Override
            protected void setResource(@Nullable Object resource) {
                showDrawable((Drawable) resource);
            }

            // The loading indicator is hidden once the drawable is set on the view.
            protected void showDrawable(@Nullable Drawable drawable) {
                ((ImageView) getView()).setImageDrawable(drawable);
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {

                // loadingView is hidden here too, so it does not stay visible after this callback.
                super.onLoadFailed(errorDrawable);
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoadStarted(@Nullable Drawable placeholder) {
                super.onLoadStarted(placeholder);

                // The loading indicator is made visible here only when showOnFailure is true.
                if (showOnFailure && loadingView != null) {
                    loadingView.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
