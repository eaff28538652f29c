/*
 * Holds the DCIM Camera folder path, resolved once when the class loads, plus the prefix and
 * suffix used for picture file names.
 */
package com.renvozo.beautyplusme.common.constant;

import android.os.Environment;

/**
 * 应用内文件存储地址
 */
public class AppPaths {

	//图片存储文件夹
	public static final String CAMERA_DIR;
	//图片名前缀
	public static final String FILE_PREFIX = "MTCAMERA_";
	//图片文件后缀
	public static final String FILE_SUFFIX = ".jpg";

	static {
		CAMERA_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/";
	}
}
