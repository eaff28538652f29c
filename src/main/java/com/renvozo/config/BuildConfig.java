package com.renvozo.config;

public final class BuildConfig {

    public final static boolean debug = false;

    public final static String libraryPackageName = "com.renvozo.mtSegmentLibrary";

    public final static String buildType = "release";
    public final static String flavor = "";
    public final static int versionCode = 100;
    public final static String versionName = "1.0.0";
}
