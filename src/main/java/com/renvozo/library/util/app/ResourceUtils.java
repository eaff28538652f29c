package com.renvozo.library.util.app;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.renvozo.library.application.BaseApplication;

/**
 * Every lookup goes through the application's Resources, so values follow the application's
 * configuration, not an activity's.
 */
public class ResourceUtils {

	/**
	 * Returns 0 when no resource matches.
	 */
	public static int getResourceId(String name, String defType, String defPackage){
		return getResources2().getIdentifier(name, defType, defPackage);
	}

	public static AssetManager getAssets2(){
		return getResources2().getAssets();
	}
	
	public static XmlResourceParser getAnimation2(int id){
		return getResources2().getAnimation(id);
	}
	
	public static DisplayMetrics getDisplayMetrics2(){
		return getResources2().getDisplayMetrics();
	}
	
	public static boolean getBoolean2(int id){
		return getResources2().getBoolean(id);
	}
	
	public static int getColor2(int id){
		return getResources2().getColor(id);
	}
	
	public static Resources getResources2(){
		return BaseApplication.getApplication().getResources();
	}
	
	public static float getDimension2(int id){
		return getResources2().getDimension(id);
	}
	
	public static Drawable getDrawable2(int id){
		return getResources2().getDrawable(id);
	}
	
	public static int getInteger2(int id){
		return getResources2().getInteger(id);
	}
	
	/**
	 * The returned parser should be closed after use, as with getAnimation2.
	 */
	public static XmlResourceParser getLayout2(int id){
		return getResources2().getLayout(id);
	}
	
	public static String getString2(int id){
		return getResources2().getString(id);
	}
	
	/**
	 * The caller must recycle the returned TypedArray.
	 */
	public static TypedArray getTypedArray(int id){
		return getResources2().obtainTypedArray(id);
	}
	
}
