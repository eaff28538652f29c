package com.renvozo.beautyplusme;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.renvozo.plusme";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "plusme";
    public static final int VERSION_CODE = 101040103;
    public static final String VERSION_NAME = "1.4.1.3";
}
