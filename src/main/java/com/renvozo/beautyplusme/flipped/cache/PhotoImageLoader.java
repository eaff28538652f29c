package com.renvozo.beautyplusme.flipped.cache;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.e_2;
import com.bumptech.glide.load.engine.h;
import com.bumptech.glide.request.a.n;
import com.renvozo.beautyplusme.home.widget.GlideHelper;

import java.util.WeakHashMap;

/**
 * Singleton of the glide photo loader.
 */
public class PhotoImageLoader {

    /**
     * Target for setting up resources.
     */
    private WeakHashMap<String, n> targets = new WeakHashMap<>();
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
            bitmap = e_2.c(context).j().b(url).a(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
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
        e_2.c(context).b(Integer.valueOf(id)).a(image);
    }

    /**
     * Load target image path with cxt ref and path of image source.
     *
     * @param img  img to be set
     * @param path path of the img
     */
    public static void loadImage(Context context, String path, final ImageView img) {
        GlideHelper.getRequestManager(context)
                .c(path)
                .a(h.a)
                .a(img);
    }

    /**
     * Load target image path with cxt ref and path of image source.
     *
     * @param img  img to be set
     * @param path path of the img
     */
    public static void loadImageWithSize(Context context, String path, final ImageView img, int size) {
        GlideHelper.getRequestManager(context)
                .c(path)
                .a(h.a)
                .a(size)
                .a(img);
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
        e_2.a(activity).b(path).a(new com.bumptech.glide.request.a.h(view) {

            @Override
            public void a(@Nullable Drawable placeholder) {
                super.a(placeholder);
            }

            @Override
            public void a(Object resource, @Nullable com.bumptech.glide.request.b.f transition) {
                onDrawableReady((Drawable) resource, transition);
            }

            public void onDrawableReady(Drawable drawable,
                                        @Nullable com.bumptech.glide.request.b.f<? super Drawable> transition) {
                super.a(drawable, transition);
            }

            @Override
            protected void a(@Nullable Object resource) {
                showDrawable((Drawable) resource);
            }

            // The loading indicator is hidden once the drawable is set on the view.
            protected void showDrawable(@Nullable Drawable drawable) {
                ((ImageView) e()).setImageDrawable(drawable);
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
            }

            @Override
            public void c(@Nullable Drawable errorDrawable) {

                // loadingView is hidden here too, so it does not stay visible after this callback.
                super.c(errorDrawable);
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
            }

            @Override
            public void b(@Nullable Drawable placeholder) {
                super.b(placeholder);

                // The loading indicator is made visible here only when showOnFailure is true.
                if (showOnFailure && loadingView != null) {
                    loadingView.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
