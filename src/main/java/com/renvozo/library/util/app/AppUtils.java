/*
 * Static helpers for the host app: package lookups through PackageManager, launcher shortcut
 * broadcasts, starting apps and opening files through intents, manifest meta-data reads, and a
 * memory summary string. Most methods take their context from BaseApplication.getApplication(), so
 * the application object must exist before they are called; the others take a Context argument.
 * Package and meta-data lookups catch their exceptions and return a fallback (null, "", 0 or
 * false), so callers must check the result. getCurrentPackageInfo feeds getCurrentPackageName,
 * getVersionCode and getVersionName, and getCurrentPackageName in turn feeds isAppOnTop.
 */
package com.renvozo.library.util.app;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.io.FileUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

public class AppUtils {
    private static final String TAG = "AppUtils";

    /**
     * Returns a Context for another installed package, created with CONTEXT_IGNORE_SECURITY; when
     * the package is not installed the stack trace is printed and null is returned.
     */
    public static Context getPackageContext(Context cxt,String packageName) {
        Context pkgContext = null;
        try {
        	pkgContext = cxt.createPackageContext(packageName,
                    Context.CONTEXT_IGNORE_SECURITY);
		} catch (NameNotFoundException e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}
		return pkgContext;
    }

    /**
     * Reads the running app's own PackageInfo with flags 0, so optional sections such as
     * activities or signatures are not filled in; a NameNotFoundException is dropped and null is
     * returned.
     */
    public static PackageInfo getCurrentPackageInfo() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = BaseApplication.getApplication().getPackageManager().getPackageInfo(BaseApplication.getApplication().getPackageName(), 0);

        } catch (NameNotFoundException e) {
        }
        return packageInfo;
    }

    /**
     * Same lookup as getCurrentPackageInfo but for any package name; null means the package is not
     * installed, with the exception dropped silently.
     */
    public static PackageInfo getPackageInfo(String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = BaseApplication.getApplication().getPackageManager().getPackageInfo(packageName, 0);
        } catch (NameNotFoundException e) {
        }
        return packageInfo;
    }

    /**
     * Asks the launcher to add a home-screen shortcut that starts cls as a MAIN/LAUNCHER activity,
     * labelled with string resource nameId and using iconId from context's package. The request is
     * a broadcast, so nothing reports whether the launcher acted on it.
     */
    public static void createDeskShortCut(Context context, Class<?> cls, int nameId, int iconId) {
        Debug.d(TAG, " createDeskShortCut !!!");
        final Intent shortcutIntent = new Intent();
        shortcutIntent.setClass(context, cls);
        shortcutIntent.setAction(Intent.ACTION_MAIN);
        shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        final Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        final Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(context, iconId);

        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, BaseApplication.getApplication().getResources().getString(nameId));
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        // Asks the launcher not to add a second shortcut when one with the same name and intent
        // already exists.
        intent.putExtra("duplicate", false);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        context.sendBroadcast(intent);
    }

    /**
     * @param className
     *            快捷方式启动的 Activity 类名
     * @param shortCutNameId
     *            快捷方式名称的字符串资源 id
     */
    public static void removeDeskShortCut(String className, int shortCutNameId) {
        Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        Intent shortcutIntent = new Intent();
        // Builds the same MAIN/LAUNCHER intent shape as createDeskShortCut, with className
        // resolved inside the current package, so that name and intent can match the shortcut that
        // was added.
        shortcutIntent.setComponent(new ComponentName(BaseApplication.getApplication().getPackageName(), className));
        shortcutIntent.setAction(Intent.ACTION_MAIN);
        shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, ResourceUtils.getString(shortCutNameId));
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

        BaseApplication.getApplication().sendBroadcast(shortcut);
    }

    /**
     * Compares the package of the top activity of the most recent task, as reported by
     * getRunningTasks(1), with getCurrentPackageName; an empty top package name gives false.
     */
    public static boolean isAppOnTop(Context context) {
        String topActivityPackageName = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .getRunningTasks(1).get(0).topActivity.getPackageName();
        if (!TextUtils.isEmpty(topActivityPackageName) && topActivityPackageName.equals(AppUtils.getCurrentPackageName())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns "" when the package info cannot be read, so a comparison against it, as in
     * isAppOnTop, gives false instead of throwing.
     */
    public static String getCurrentPackageName() {
        String packageName = "";
        PackageInfo packageInfo = getCurrentPackageInfo();
        if (packageInfo != null) {
            packageName = packageInfo.packageName;
        }
        return packageName;
    }

    /**
     * 根据包名获取应用程序的名称
     * 
     * @return 应用程序的名称
     */
    public static String getAppLabel(Context context, String packageName) {
        String appLabel = null;
        try {
            // Finds the label by querying activities that handle ACTION_MAIN in packageName and
            // loading the label of the first result. If the package has none, iterator().next()
            // throws, the exception is logged and null is returned.
            Intent filter = new Intent(Intent.ACTION_MAIN, null);
            filter.setPackage(packageName);
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> resolveInfos = pm.queryIntentActivities(filter, 0);
            ResolveInfo resolveInfo = resolveInfos.iterator().next();
            appLabel = resolveInfo.loadLabel(pm).toString();
        } catch (Exception e) {
            Debug.w(e);
        }
        return appLabel;
    }

    public static boolean getMetaBoolean(String key) {
        boolean boolValue = false;
        try {
            ApplicationInfo appInfo = BaseApplication.getApplication().getPackageManager()
                    .getApplicationInfo(BaseApplication.getApplication().getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data; the resulting
            // NullPointerException is caught by the generic handler and false is returned, the
            // same as for a missing key.
            boolValue = appInfo.metaData.getBoolean(key);
        } catch (NameNotFoundException e) {
            Debug.e(e);
        } catch (Exception e) {
            Debug.e(e);
        }
        return boolValue;
    }

    // 获取版本号
    public static int getVersionCode() {
        PackageInfo packageInfo = getCurrentPackageInfo();
        // 0 stands in for an unreadable package info, so callers cannot tell it apart from a real
        // versionCode of 0.
        if (packageInfo == null)
            return 0;
        return packageInfo.versionCode;
    }

    /**
     * Returns the package's default launch intent, or null when it has no launcher entry or the
     * lookup throws.
     */
    public static Intent getLaunchIntent(final Context context, final String packageName) {
        Intent marketIntent = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            marketIntent = packageManager.getLaunchIntentForPackage(packageName);
        } catch (final Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        return marketIntent;
    }

    public static String getMetaString(String key) {
        String value = null;
        try {
            ApplicationInfo appInfo = BaseApplication.getApplication().getPackageManager()
                    .getApplicationInfo(BaseApplication.getApplication().getPackageName(), PackageManager.GET_META_DATA);
            // null when the key is absent, its value is not a String, or metaData is null (that
            // last case via the caught NullPointerException).
            value = appInfo.metaData.getString(key);
        } catch (NameNotFoundException e) {
            Debug.e(e);
        } catch (Exception e) {
            Debug.e(e);
        }
        return value;
    }

    /**
     * Same lookup as getPackageInfo, but the not-found exception is handed to ThrowableExtension
     * instead of being dropped.
     */
    public static PackageInfo getPackageInfoOrLog(String pname) {
        PackageInfo pInfo = null;

        try {
            pInfo = BaseApplication.getApplication().getPackageManager().getPackageInfo(pname, 0);
        } catch (final NameNotFoundException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        return pInfo;
    }

    // 获取版本名称
    public static String getVersionName() {
        PackageInfo packageInfo = getCurrentPackageInfo();
        if (packageInfo == null)
            return "";
        return packageInfo.versionName;

    }

    /**
     * 启动app
     * 
     * @return true : 启动成功, false : 启动失败
     */
    public static boolean launchApp(Context context, String packageName) {
        boolean launchApp = false;
        if (context != null) {
            // A null intent means the package is not installed or has no launcher activity.
            // Exceptions from startActivity reach the caller, so true only means the intent was
            // handed over.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                context.startActivity(intent);
                launchApp = true;
            } else {
                Debug.w("launch App, the get Intent is null. Make sure the app has installed.");
            }
        } else {
            Debug.w("launch App context is null");
        }
        return launchApp;
    }

    /**
     * 获取app运行时内存状况
     */
    public static String getMemoryState() {
        // Sizes are turned into MiB by dividing by 1024*1024. "used" is the Java heap in use
        // (totalMemory minus freeMemory), and native heap allocation is added for the total.
        // Example: totalMemory 64 MiB, freeMemory 16 MiB and native 10 MiB give used 48.000 and
        // totalUsed 58.000, with DecimalFormat "0.000" keeping three decimals.
        double M = 1024 * 1024.0;
        double used = Runtime.getRuntime().totalMemory() / M;
        double free = Runtime.getRuntime().freeMemory() / M;
        double max = Runtime.getRuntime().maxMemory() / M;
        double external = android.os.Debug.getNativeHeapAllocatedSize() / 1024.0 / 1024.0;
        DecimalFormat df = new DecimalFormat("0.000");
        return "[Memery State] [used]=" + df.format((used - free)) + "[exernalMem]=" + df.format(external) + " [totalUsed]="
                + df.format((used - free) + external) + " [maxMem]=" + df.format(max);
    }

    /**
     * 根据属性打开系统关联的程序
     */
    public static void openFile(String path) {
        try {
            String typeName = "";
            // With no extension typeName stays ""; for an unknown extension
            // getMimeTypeFromExtension returns null, and either value is passed to setDataAndType
            // as the MIME type.
            String extensionName = FileUtil.getExtension(path);
            if (!TextUtils.isEmpty(extensionName)) {
                MimeTypeMap m = MimeTypeMap.getSingleton();
                typeName = m.getMimeTypeFromExtension(extensionName);
            }
            Intent i = new Intent(Intent.ACTION_VIEW);
            // From Android 7 a file: URI may not leave the app, so the file goes through the
            // app's FileProvider there, with read permission for the viewer.
            Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? FileProvider.getUriForFile(BaseApplication.getApplication(), "com.commsource.beautyplusme.fileprovider", new File(path))
                    : Uri.fromFile(new File(path));
            i.setDataAndType(uri, typeName);
            // NEW_TASK is required because the activity is started from the application context,
            // not from an Activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            BaseApplication.getApplication().startActivity(i);
        } catch (Exception e) {
            // Any failure, such as no app handling the type (ActivityNotFoundException) or a path
            // outside the FileProvider's configured roots, is only logged; the caller gets no
            // signal.
            Debug.e(e);
        }
    }
    
    /**
     * Same lookup as getPackageInfo; true exactly when that method would return non-null.
     */
    public static boolean isPackageInstalled(String packageName){
        PackageInfo pi = null;
        try {
            pi = BaseApplication.getApplication().getPackageManager().getPackageInfo(packageName, 0);
        } catch (NameNotFoundException e) {
        }
        if (pi != null) {
            return true;
        }else {
            return false;
        }
    }
}
