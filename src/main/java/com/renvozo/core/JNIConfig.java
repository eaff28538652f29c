/*
 * Wraps a native configuration library and keeps one lazily created shared instance. Because it
 * extends NativeBaseClass, loading this class first runs the base class's static library loading,
 * so the native methods below resolve against libraries that are already loaded. ndkInit gathers
 * the asset manager and the APK path from the given Context, makes sure the temp directory exists,
 * and then hands all of them to native init. setMaterialDir follows the same directory contract.
 * getAssetManager instead reads the context held by MteApplication, so that context must already
 * be set.
 */
package com.renvozo.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.renvozo.core.types.NDebug;

import java.io.File;

public class JNIConfig extends NativeBaseClass {
    public static final String NATIVE_VERSION = "1.1";
    public static final String NATIVE_MIN_REVISION_VERSION = "1";
    /**
     * Shared instance, created by the first call to instance().
     */
    private static JNIConfig makeupJNIConfig = null;
    private static final String TAG = "JNIConfig";

    private static native boolean nInit(Context context, AssetManager assetManager, String path, String tempPath);

    private static native boolean nCheckDebug(Context context);

    private static native boolean nSetMaterialDir(String path);

    private static native String nGetNativeVersion();

    private static native boolean nCheckSecurity();

    /**
     * Checks for an existing instance without locking and creates it on the first call.
     */
    public static JNIConfig instance() {
        if (makeupJNIConfig == null) {
            makeupJNIConfig = new JNIConfig();
        }
        return makeupJNIConfig;
    }

    public String getNativeVersion() {
        return nGetNativeVersion();
    }

    /**
     * 安全检查
     * @return 合法编译的app, 返回true
     */
    public static boolean isApplicationLegal() {
        // Returns the native check result unchanged; the existing comment says true means the app
        // was built legitimately.
        return nCheckSecurity();
    }

    /**
     * Initializes the native library with the asset manager, the APK path and the temp directory.
     *
     * @param context Current context from which to fetch resources
     * @param tempPath temp directory, created if missing
     */
    public boolean ndkInit(Context context, String tempPath) {
        AssetManager assetManager = null;
        if (context == null) {
            NDebug.e(TAG, "ndkInit error: context is null");
        } else {
            assetManager = context.getAssets();
        }

        // The debug check runs only when the security check returns false, and any Throwable it
        // raises is swallowed so initialization carries on.
        if (!nCheckSecurity()) {
            try {
                nCheckDebug(context);
            } catch (Throwable e) {
            }
        }

        // A null tempPath stops init before any native call. A missing directory is created
        // together with any missing parents, and an existing one is left as it is.
        if(tempPath == null) {
            throw new RuntimeException("ndkInit error: tempPath is null");
        } else {
            File dir = new File(tempPath);
            if(!dir.exists()) {
                dir.mkdirs();
            }
        }

        PackageManager mPackageManager = context.getPackageManager();

        ApplicationInfo mApplicationInfo;
        String apkPath = null;
        try {
            // The application's sourceDir becomes the path argument of nInit; flags 0 asks for no
            // extra metadata.
            mApplicationInfo = mPackageManager.getApplicationInfo(context.getPackageName(), 0);
            if (mApplicationInfo != null) {
                apkPath = mApplicationInfo.sourceDir;
            }
        } catch (PackageManager.NameNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
            // Failing to look up our own package is treated as fatal and surfaces as a
            // RuntimeException.
            throw new RuntimeException("Unable to locate assets, aborting...");
        }

        // result stays false if nInit throws an Exception. Errors such as UnsatisfiedLinkError are
        // not caught and propagate to the caller.
        boolean result = false;
        try {
            result = nInit(context, assetManager, apkPath, tempPath);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return result;
    }

    /**
     * Same contract as the temp directory in ndkInit: null throws, a missing directory is created,
     * and the native result is returned.
     */
    public boolean setMaterialDir(String path) {
        if (path == null) {
            throw new RuntimeException("ndkInit error: dir is null");
        } else {
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }

        return nSetMaterialDir(path);
    }

    public static AssetManager getAssetManager() {
        // Depends on MteApplication having a context, either set through init or found by its
        // reflective lookup.
        return MteApplication.getInstance().getContext().getAssets();
    }

    private static void checkNativeVersion() {
        String strVersion = nGetNativeVersion();
        // Expects at least three '|'-separated fields. For example, "1.1|2|x" passes, because
        // "1.1" equals NATIVE_VERSION and 2 >= 1. "1.0|5|x" throws.
        String[] versions = strVersion.split("\\|");
        boolean isVersionOld = versions[0].equals(NATIVE_VERSION) &&
                Integer.parseInt(versions[1]) >= Integer.parseInt(NATIVE_MIN_REVISION_VERSION);
        if (!isVersionOld)
            throw new RuntimeException("Native Version ERROR:require min version:" + NATIVE_VERSION + "." +
                    NATIVE_MIN_REVISION_VERSION + " ,current is " + versions[0] + "." + versions[1] + "[" + versions[2] + "]");
        else
            NDebug.i(NDebug.TAG, "Native Version: " + versions[0] + "." + versions[1] + "[" + versions[2] + "]");
    }
}
