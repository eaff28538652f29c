/*
 * Static shortcuts that read resources through the application's Resources, fetched on every call
 * from BaseApplication.getApplication() by getResources, so results follow the application's
 * current configuration. The accessors that take an int id pass it straight through, so an unknown
 * id throws Resources.NotFoundException to the caller.
 */
package com.renvozo.library.util.app;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.renvozo.library.application.BaseApplication;

public class ResourceUtils {

	/**
	 * Looks the resource up by name at runtime, which is slower than a compiled id; returns 0 when
	 * no such resource exists.
	 */
	public static int getResourceId(String name, String defType, String defPackage){
		return getResources().getIdentifier(name, defType, defPackage);
	}

	public static AssetManager getAssets(){
		return getResources().getAssets();
	}
	
	public static XmlResourceParser getAnimation(int id){
		return getResources().getAnimation(id);
	}
	
	public static DisplayMetrics getDisplayMetrics(){
		return getResources().getDisplayMetrics();
	}
	
	public static boolean getBoolean(int id){
		return getResources().getBoolean(id);
	}
	
	public static int getColor(int id){
		return getResources().getColor(id);
	}
	
	public static Resources getResources(){
		return BaseApplication.getApplication().getResources();
	}
	
	public static float getDimension(int id){
		return getResources().getDimension(id);
	}
	
	public static Drawable getDrawable(int id){
		return getResources().getDrawable(id);
	}
	
	public static int getInteger(int id){
		return getResources().getInteger(id);
	}
	
	/**
	 * The returned parser should be closed after use, as with getAnimation.
	 */
	public static XmlResourceParser getLayout(int id){
		return getResources().getLayout(id);
	}
	
	public static String getString(int id){
		return getResources().getString(id);
	}
	
	/**
	 * The TypedArray comes from a shared pool and should be recycled by the caller after use.
	 */
	public static TypedArray getTypedArray(int id){
		return getResources().obtainTypedArray(id);
	}
	
}
