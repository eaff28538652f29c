/*
 * Static facade over Glide: each method forwards to the matching Glide call. The with and
 * getRequestManager methods cast the returned request manager to GlideRequests, and that cast
 * throws ClassCastException unless the Glide setup in use produces GlideRequests instances. The
 * private constructor prevents instances.
 */
package com.renvozo.beautyplusme.home.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

import java.io.File;

public final class GlideHelper {

	private GlideHelper() {}

	public static GlideRequests with(Activity activity) {
		return (GlideRequests) Glide.with(activity);
	}

	public static GlideRequests with(Fragment fragment) {
		return (GlideRequests) Glide.with(fragment);
	}

	public static GlideRequests with(android.support.v4.app.Fragment fragment) {
		return (GlideRequests) Glide.with(fragment);
	}

	public static GlideRequests with(FragmentActivity activity) {
		return (GlideRequests) Glide.with(activity);
	}

	public static GlideRequests with(View view) {
		return (GlideRequests) Glide.with(view);
	}

	/**
	 * Returns Glide's photo cache directory, or null as the Nullable annotation allows. The
	 * overload below takes the cache name to use.
	 */
	@Nullable
	public static File getPhotoCacheDir(Context context) {
		return Glide.getPhotoCacheDir(context);
	}

	@Nullable
	public static File getPhotoCacheDir(Context context, String cacheName) {
		return Glide.getPhotoCacheDir(context, cacheName);
	}

	/**
	 * tearDown and both init overloads are marked VisibleForTesting and only pass through to
	 * Glide's global setup and teardown.
	 */
	@SuppressLint("VisibleForTests")
	@VisibleForTesting
	public static void tearDown() {
		Glide.tearDown();
	}

	@SuppressLint("VisibleForTests")
	@VisibleForTesting
	public static void init(Context context, GlideBuilder options) {
		Glide.init(context, options);
	}

	@Deprecated
	@SuppressLint("VisibleForTests")
	@VisibleForTesting
	public static void init(Glide glide) {
		Glide.init(glide);
	}

	public static Glide getGlide(Context context) {
		return Glide.get(context);
	}

	/**
	 * Same as the with overloads but keyed on a plain Context, with the same cast.
	 */
	public static GlideRequests getRequestManager(Context context) {
		return (GlideRequests) Glide.with(context);
	}
}
