/*
 * Build constants fixed at release values, with debugging off and no flavor, for code that
 * branches on build type.
 */
package com.renvozo.library.config;

public final class BuildInfo {
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "";
    public static final String PACKAGE_NAME = "com.renvozo.library.optimus.dog";
    public static final int VERSION_CODE = 1000;
    public static final String VERSION_NAME = "1.0.0.0";
}
