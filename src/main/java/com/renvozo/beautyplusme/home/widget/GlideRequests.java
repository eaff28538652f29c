/*
 * Extends Glide's RequestManager so that the requests it starts come back typed as GlideRequest
 * and its default options are held as ImageRequestOptions. The as method builds a GlideRequest
 * directly from the inherited glide and context and this manager. The as-prefixed and named load
 * methods call the base methods and cast the result. The overridden load and download methods
 * route each call to its named counterpart.
 */
package com.renvozo.beautyplusme.home.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

public class GlideRequests extends RequestManager {

    public GlideRequests(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode requestManagerTreeNode,
                         Context context) {
        super(glide, lifecycle, requestManagerTreeNode, context);
    }

    /**
     * Stores default options as {@link ImageRequestOptions}, copying them into one when needed.
     */
    @Override
    protected void setRequestOptions(@NonNull RequestOptions defaultOptions) {
        // Options that already are ImageRequestOptions are stored as given, and others are first
        // copied into a fresh instance through apply. Either way, what this override passes to the
        // base is an ImageRequestOptions.
        if (defaultOptions instanceof ImageRequestOptions) {
            super.setRequestOptions(defaultOptions);
        } else {
            super.setRequestOptions(new ImageRequestOptions().apply(defaultOptions));
        }
    }

    /**
     * This narrows the return type, and the cast holds while the base returns this manager.
     */
    public GlideRequests applyDefaultRequestOptions(RequestOptions requestOptions) {
        return (GlideRequests) super.applyDefaultRequestOptions(requestOptions);
    }

    public GlideRequests setDefaultRequestOptions(RequestOptions requestOptions) {
        return (GlideRequests) super.setDefaultRequestOptions(requestOptions);
    }

    @CheckResult
    public GlideRequest<Bitmap> asBitmap() {
        // The cast relies on the base asBitmap building its request through as, which this class
        // overrides to return a GlideRequest; asGif, asDrawable, asFile and asDownloadOnly rely on
        // the same thing.
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    @CheckResult
    public GlideRequest<GifDrawable> asGif() {
        return (GlideRequest<GifDrawable>) super.asGif();
    }

    @CheckResult
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) super.asDrawable();
    }

    @CheckResult
    public GlideRequest<File> asFile() {
        return (GlideRequest<File>) super.asFile();
    }

    @CheckResult
    public GlideRequest<File> asDownloadOnly() {
        return (GlideRequest<File>) super.downloadOnly();
    }

    @CheckResult
    public GlideRequest<Drawable> loadBitmap(@Nullable Bitmap bitmap) {
        return (GlideRequest<Drawable>) super.load(bitmap);
    }

    @CheckResult
    public <ResourceType> GlideRequest<ResourceType> as(Class<ResourceType> resourceType) {
        // Builds the GlideRequest directly, passing the inherited glide and context fields and
        // this manager to its constructor.
        return new GlideRequest<>(glide, this, resourceType, context);
    }

    @CheckResult
    public GlideRequest<Drawable> loadDrawable(@Nullable Drawable drawable) {
        return (GlideRequest<Drawable>) super.load(drawable);
    }

    @CheckResult
    public GlideRequest<Drawable> loadUri(@Nullable Uri uri) {
        return (GlideRequest<Drawable>) super.load(uri);
    }

    @CheckResult
    public GlideRequest<Drawable> loadFile(@Nullable File file) {
        return (GlideRequest<Drawable>) super.load(file);
    }

    @CheckResult
    public GlideRequest<Drawable> loadResourceId(@Nullable Integer resourceId) {
        return (GlideRequest<Drawable>) super.load(resourceId);
    }

    @CheckResult
    public GlideRequest<Drawable> loadString(@Nullable String string) {
        return (GlideRequest<Drawable>) super.load(string);
    }

    @Deprecated
    @CheckResult
    public GlideRequest<Drawable> loadUrl(@Nullable URL url) {
        return (GlideRequest<Drawable>) super.load(url);
    }

    @CheckResult
    public GlideRequest<Drawable> loadByteArray(@Nullable byte[] byteArray) {
        return (GlideRequest<Drawable>) super.load(byteArray);
    }

    @CheckResult
    public GlideRequest<Drawable> loadGeneric(@Nullable Object object) {
        return (GlideRequest<Drawable>) super.load(object);
    }

    /**
     * This download counterpart takes a model and calls the base download, while asDownloadOnly
     * wraps the base downloadOnly with no argument.
     */
    @CheckResult
    public GlideRequest<File> downloadOnly(@Nullable Object obj) {
        return (GlideRequest<File>) super.download(obj);
    }

    /**
     * The overrides below route each inherited load to its named counterpart, so callers using the
     * base type still get a GlideRequest back.
     */
    @Override
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable File file) {
        // loadFile calls super.load, not load, so an override and its named counterpart never call
        // each other in a loop. Each pair below keeps that split.
        return loadFile(file);
    }

    @Override
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable Integer resourceId) {
        return loadResourceId(resourceId);
    }

    @Override
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable Bitmap bitmap) {
        return loadBitmap(bitmap);
    }

    @Override
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable Drawable drawable) {
        return loadDrawable(drawable);
    }

    @Override
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable Uri uri) {
        return loadUri(uri);
    }

    @Deprecated
    @Override
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable URL url) {
        return loadUrl(url);
    }

    @Override
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable String string) {
        return loadString(string);
    }

    @Override
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable Object obj) {
        return loadGeneric(obj);
    }

    @Override
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable byte[] byteArray) {
        return loadByteArray(byteArray);
    }

    @Override
    @CheckResult
    public GlideRequest<File> download(@Nullable Object obj) {
        // downloadOnly(Object) calls super.download, so this forward ends after one hop rather
        // than recursing.
        return downloadOnly(obj);
    }
}
