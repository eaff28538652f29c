package com.renvozo.beautyplusme.home.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.e.m;
import com.bumptech.glide.e_2;
import com.bumptech.glide.j;
import com.bumptech.glide.k;

import java.io.File;
import java.net.URL;

/**
 * Request manager whose builder methods are cast to or build GlideRequest, and whose stored
 * default options are kept as ImageRequestOptions.
 */
public class GlideRequests extends k {

    public GlideRequests(e_2 glide, com.bumptech.glide.e.h lifecycle, m requestManagerTreeNode,
                         Context context) {
        super(glide, lifecycle, requestManagerTreeNode, context);
    }

    /**
     * Stores default options as {@link ImageRequestOptions}, copying them into one when needed.
     */
    @Override
    protected void a(@NonNull com.bumptech.glide.request.f defaultOptions) {
        if (defaultOptions instanceof ImageRequestOptions) {
            super.a(defaultOptions);
        } else {
            super.a(new ImageRequestOptions().applyOptions(defaultOptions));
        }
    }

    public GlideRequests applyDefaultRequestOptions(com.bumptech.glide.request.f requestOptions) {
        // This calls super rather than b(...) because the override b below routes here, so calling
        // it on this would recurse.
        return (GlideRequests) super.b(requestOptions);
    }

    public GlideRequests setDefaultRequestOptions(com.bumptech.glide.request.f requestOptions) {
        // This calls super rather than c(...) because the override c below routes here, so calling
        // it on this would recurse.
        return (GlideRequests) super.c(requestOptions);
    }

    @CheckResult
    public GlideRequest<Bitmap> asBitmap() {
        // The cast throws ClassCastException if super returns a builder that is not a
        // GlideRequest. The same applies to every cast in this class.
        return (GlideRequest<Bitmap>) super.j();
    }

    @CheckResult
    public GlideRequest<com.bumptech.glide.load.resource.d.c> asGif() {
        return (GlideRequest<com.bumptech.glide.load.resource.d.c>) super.k();
    }

    @CheckResult
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) super.l();
    }

    @CheckResult
    public GlideRequest<File> asFile() {
        return (GlideRequest<File>) super.m();
    }

    @CheckResult
    public GlideRequest<File> asDownloadOnly() {
        return (GlideRequest<File>) super.n();
    }

    @CheckResult
    public GlideRequest<Drawable> loadBitmap(@Nullable Bitmap bitmap) {
        return (GlideRequest<Drawable>) super.b(bitmap);
    }

    @CheckResult
    public <ResourceType> GlideRequest<ResourceType> as(Class<ResourceType> resourceType) {
        // Builds the GlideRequest directly instead of calling super.a, because the override
        // a(Class) routes here. Fields a and b fill the glide and context parameters.
        return new GlideRequest<>(this.a, this, resourceType, this.b);
    }

    @CheckResult
    public GlideRequest<Drawable> loadDrawable(@Nullable Drawable drawable) {
        return (GlideRequest<Drawable>) super.b(drawable);
    }

    @CheckResult
    public GlideRequest<Drawable> loadUri(@Nullable Uri uri) {
        return (GlideRequest<Drawable>) super.b(uri);
    }

    @CheckResult
    public GlideRequest<Drawable> loadFile(@Nullable File file) {
        return (GlideRequest<Drawable>) super.b(file);
    }

    @CheckResult
    public GlideRequest<Drawable> loadResourceId(@Nullable Integer resourceId) {
        return (GlideRequest<Drawable>) super.b(resourceId);
    }

    @CheckResult
    public GlideRequest<Drawable> loadString(@Nullable String string) {
        return (GlideRequest<Drawable>) super.b(string);
    }

    @Deprecated
    @CheckResult
    public GlideRequest<Drawable> loadUrl(@Nullable URL url) {
        return (GlideRequest<Drawable>) super.b(url);
    }

    @CheckResult
    public GlideRequest<Drawable> loadByteArray(@Nullable byte[] byteArray) {
        return (GlideRequest<Drawable>) super.b(byteArray);
    }

    @CheckResult
    public GlideRequest<Drawable> loadGeneric(@Nullable Object object) {
        return (GlideRequest<Drawable>) super.b(object);
    }

    /**
     * Unlike the load methods, this returns a File-typed builder for obj.
     */
    @CheckResult
    public GlideRequest<File> downloadOnly(@Nullable Object obj) {
        return (GlideRequest<File>) super.c(obj);
    }

    /**
     * The overrides below map each inherited one-letter method to its named counterpart, so
     * callers using the base type still get GlideRequests or GlideRequest back.
     */
    @Override
    public k b(com.bumptech.glide.request.f options) {
        return applyDefaultRequestOptions(options);
    }

    @Override
    public k c(com.bumptech.glide.request.f options) {
        return setDefaultRequestOptions(options);
    }

    @Override
    @CheckResult
    public <ResourceType> j<ResourceType> a(Class<ResourceType> resourceType) {
        return as(resourceType);
    }

    @Override @CheckResult
    public j j() {
        return asBitmap();
    }

    @Override @CheckResult
    public j k() {
        return asGif();
    }

    @Override @CheckResult
    public j l() {
        return asDrawable();
    }

    @Override @CheckResult
    public j m() {
        return asFile();
    }

    @Override @CheckResult
    public j n() {
        return asDownloadOnly();
    }

    @Override
    @CheckResult
    public j b(@Nullable File file) {
        return loadFile(file);
    }

    @Override
    @CheckResult
    public Object a(@Nullable File file) {
        return loadFile(file);
    }

    /**
     * Both a(Integer) and b(Integer) end in loadResourceId, and only the declared return type
     * differs. The same holds for each a and b pair below.
     */
    @Override
    @CheckResult
    public j b(@Nullable Integer resourceId) {
        return loadResourceId(resourceId);
    }

    @Override
    @CheckResult
    public Object a(@Nullable Integer resourceId) {
        return loadResourceId(resourceId);
    }

    @Override
    @CheckResult
    public Object a(@Nullable Bitmap bitmap) {
        return loadBitmap(bitmap);
    }

    @Override
    @CheckResult
    public j b(@Nullable Bitmap bitmap) {
        return loadBitmap(bitmap);
    }

    @Override
    @CheckResult
    public j b(@Nullable Drawable drawable) {
        return loadDrawable(drawable);
    }

    @Override
    @CheckResult
    public Object a(@Nullable Drawable drawable) {
        return loadDrawable(drawable);
    }

    @Override
    @CheckResult
    public Object a(@Nullable Uri uri) {
        return loadUri(uri);
    }

    @Override
    @CheckResult
    public j b(@Nullable Uri uri) {
        return loadUri(uri);
    }

    @Deprecated
    @Override
    @CheckResult
    public j b(@Nullable URL url) {
        return loadUrl(url);
    }

    @Deprecated
    @Override
    @CheckResult
    public Object a(@Nullable URL url) {
        return loadUrl(url);
    }

    @Override
    @CheckResult
    public Object a(@Nullable String string) {
        return loadString(string);
    }

    @Override
    @CheckResult
    public j b(@Nullable String string) {
        return loadString(string);
    }

    @Override
    @CheckResult
    public Object a(@Nullable byte[] byteArray) {
        return loadByteArray(byteArray);
    }

    @Override
    @CheckResult
    public j b(@Nullable Object obj) {
        return loadGeneric(obj);
    }

    @Override
    @CheckResult
    public Object a(@Nullable Object obj) {
        return loadGeneric(obj);
    }

    @Override
    @CheckResult
    public j b(@Nullable byte[] byteArray) {
        return loadByteArray(byteArray);
    }

    @Override
    @CheckResult
    public j c(@Nullable Object obj) {
        return downloadOnly(obj);
    }
}
