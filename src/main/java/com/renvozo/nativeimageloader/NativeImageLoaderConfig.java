/*
 * Constants for the native image loader module's build: version code and name, release build type,
 * debug off, package name and an empty suffix.
 */
package com.renvozo.nativeimageloader;

public final class NativeImageLoaderConfig {
    public static final int VERSION_CODE = 100;
    public static final String VERSION_NAME = "1.0.0";
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.renvozo.nativeimageloader";
    public static final String BUILD_TYPE = "release";
    public static final String SUFFIX = "";
}
