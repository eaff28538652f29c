/*
 * Decides which web core the app uses, the TBS X5 core or the system WebView, through static state
 * shared by all callers. initWithCallback sets up PolicyManager, the crash handler and the TBS log
 * and install hooks. It then either fetches a fresh policy off the main thread when the stored one
 * has expired, or applies the core type saved in CorePrefs. A fetched policy is written to
 * CorePrefs and applied the same way; on failure the manager falls back to the system core if X5
 * has not initialized. When X5 is chosen, core initialization checks the installed core version
 * against a stored version and a server-supplied regex and forces the system core on a match,
 * while a stored crash record is reported to the listener on the PolicyManager executor.
 */
package com.renvozo.webcore;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import com.renvozo.webcore.http.HttpsRequestClient;
import com.renvozo.webcore.http.Request;
import com.renvozo.webcore.log.BaseLogger;
import com.renvozo.webcore.log.LogFacade;
import com.renvozo.webcore.policy.CorePrefs;
import com.renvozo.webcore.policy.PolicyManager;
import com.renvozo.webcore.proxy.CoreFiles;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;
import com.tencent.smtt.sdk.TbsShareManager;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.utils.TbsLogClient;

import java.net.HttpURLConnection;
import java.util.Properties;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class WebCoreManager{

    /**
     * The current core. It starts as TBS and is replaced by every applyWebType call.
     */
    private static MTWebConst.WebType webType = MTWebConst.WebType.TBS;
    protected static WebCoreListener listener = null;
    /**
     * Only ever set to true in this class, by forceWebType. Once set, syncWebType stops
     * re-applying the stored type.
     */
    private static volatile boolean forced = false;

    public static void clearCallback(){
        listener = null;
    }

    /**
     * Passed to QbSdk.setTbsLogClient so that SDK log lines are copied into LogFacade. v, d and w
     * go to debug and e goes to error, each after the super client has handled the line.
     */
    private static class TbsLogForwarder extends TbsLogClient{
        public TbsLogForwarder(Context context){
            super(context);
        }

        @Override
        public void v(String tag, String msg){
            super.v(tag, msg);
            LogFacade.debug("tbs_v: %s %s", tag, msg);
        }

        @Override
        public void i(String tag, String msg){
            // info logs are not passed on to the super client
            LogFacade.debug("tbs_i: %s %s", tag, msg);
        }

        @Override
        public void d(String tag, String msg){
            super.d(tag, msg);
            LogFacade.debug("tbs_d: %s %s", tag, msg);
        }

        @Override
        public void w(String tag, String msg){
            super.w(tag, msg);
            LogFacade.debug("tbs_w: %s %s", tag, msg);
        }

        @Override
        public void e(String tag, String msg){
            super.e(tag, msg);
            LogFacade.error("tbs_e: %s %s", tag, msg);
        }
    }

    /**
     * Turns TBS events into WebCoreCallback.onProgress calls: download progress arrives with false
     * and the SDK's progress value, and install completion with true and 100. A null callback, as
     * passed by initialize, leaves only the log lines.
     */
    private static class TbsInstallListener implements TbsListener{

        private WebCoreCallback callback;

        public TbsInstallListener(WebCoreCallback callback){
            this.callback = callback;
        }

        @Override
        public void onDownloadFinish(int v){
            LogFacade.info("tbs download finish.");
        }

        @Override
        public void onInstallFinish(int v){
            LogFacade.info("tbs install finish. You can restart now.");

            if (callback != null){
                callback.onProgress(true, 100);
            }
        }

        @Override
        public void onDownloadProgress(int progress){
            LogFacade.debug("download progress : %d ", progress);
            if (callback != null){
                callback.onProgress(false, progress);
            }
        }
    }

    public static void initialize(Context context){
        initWithCallback(context, null);
    }

    /**
     * Used by initTbsEnvironment to switch to the system core from inside the X5 init callback, so
     * no WebCoreCallback is notified of that switch.
     */
    public static void forceWebType(Context context, MTWebConst.WebType webType){
        forced = true;
        LogFacade.info("Force %s view.", webType.name());
        applyWebType(context, webType, null);
    }

    protected static void applyWebType(Context context
            , MTWebConst.WebType webType, WebCoreCallback callback){
        // The field is updated before branching, so getWebType reports the requested value even
        // for a type that is neither SYSTEM nor TBS, which triggers no SDK call.
        WebCoreManager.webType = webType;

        if (WebCoreManager.webType == MTWebConst.WebType.SYSTEM){
            QbSdk.forceSysWebView();
            if (callback != null){
                // The callback hears false at once, the same value the TBS path passes when X5 is
                // not ready, without waiting for any SDK callback.
                callback.onInitFinished(false);
            }
        } else if (WebCoreManager.webType == MTWebConst.WebType.TBS){
            QbSdk.unForceSysWebView();
            initTbsEnvironment(context, callback);
        }
    }

    public static void initWithCallback(Context context, WebCoreCallback callback){
        // The application context, not the caller's, is what goes to PolicyManager and to every
        // SDK hook and runnable below.
        final Context appContext = context.getApplicationContext();
        PolicyManager.init(appContext);
        // Each call installs another crash handler that chains to the previous one.
        TbsCrashHandler.installHandler();
        QbSdk.setTbsLogClient(new TbsLogForwarder(appContext));
        QbSdk.setTbsListener(new TbsInstallListener(callback));

        // The stored expiry is compared with the wall clock in milliseconds. Once it has passed, a
        // new policy is fetched, and its success path applies the saved type; otherwise the cached
        // type is applied at once. If PolicyManager has no prefs, this line throws
        // NullPointerException.
        if (PolicyManager.getPrefs().getExpire() < System.currentTimeMillis()){
            initOffMainThread(appContext, callback);
        } else{
            applySavedWebType(appContext, callback);
        }
    }

    public static void setWebCoreListener(WebCoreListener listener){
        WebCoreManager.listener = listener;
    }

    public static boolean setCoreDownloadEnabled(boolean enable){
        return BaseLogger.setEnabled(enable);
    }

    public static MTWebConst.WebType getWebType(){
        return webType;
    }

    /**
     * Returns an empty string, not null, when CoreFiles gives no properties or they lack
     * core_packagename.
     */
    protected static String getCorePackageName(Context context){
        String packageName = "";
        Properties properties = CoreFiles.loadProperties(context);
        if (properties != null && !properties.isEmpty()){
            packageName = properties.getProperty("core_packagename", "");
        }

        return packageName;
    }

    /**
     * Runs the HTTPS request synchronously; within this class it is called only from
     * initOffMainThread. The response must be HTTP 200 and non-empty, and its Data.App field must
     * equal this package name ignoring case. Any failure, including a JSON parse error or a
     * missing field, is caught and logged, gives false, and leads to fallbackToSystem.
     */
    protected static boolean requestPolicy(Context context, WebCoreCallback callback){
        boolean success = true;
        final String appName = context.getPackageName();
        HttpsRequestClient client = HttpsRequestClient.create();
        Request req = new Request.RequestBuilder("https://strategy.app.example/webview/strategy")
                .addParam("app", appName)
                .addParam("app_version", getAppVersionCode(context))
                .addParam("sdk_version", getSdkVersion())
                .addParam("android_version", String.valueOf(Build.VERSION.SDK_INT))
                .build();
        LogFacade.debug("Policy url: %s", req.buildUrl());
        try{
            String response = client.execute(req);
            if (client.getStatusCode() != HttpURLConnection.HTTP_OK){
                throw new Exception("Response code is not Ok! " + client.getStatusCode());
            }

            if (TextUtils.isEmpty(response)){
                throw new Exception("Response is empty or null!");
            }

            LogFacade.debug("response : %s ", response);

            JSONObject jobj = new JSONObject(response);

            jobj = jobj.getJSONObject("Data");
            String recApp = jobj.getString("App");

            if (!appName.equalsIgnoreCase(recApp)){
                throw new Exception("Server return wrong app policy! "
                        + recApp + " != " + appName);
            }

            CorePrefs prefs = PolicyManager.getPrefs();
            // ReportRatio is stored as a float, and Ttl goes unchanged to setExpire. Core is
            // upper-cased so it matches WebType names, and TBSVersion becomes the regex later
            // matched against the core version.
            float ratio = (float) jobj.getDouble("ReportRatio");
            prefs.setRatio(ratio);
            long ttl = jobj.getInt("Ttl");
            prefs.setExpire(ttl);
            prefs.setCore(jobj.getString("Core").toUpperCase());
            prefs.setCoreRegex(jobj.getString("TBSVersion"));

            applySavedWebType(context, callback);

            LogFacade.info("get policy success.");
        } catch (Throwable t){
            success = false;
            LogFacade.info(t);

            // The system core is applied only if X5 has not yet initialized. Otherwise the current
            // core stays as it is.
            fallbackToSystem(context, callback);
        }

        return success;
    }

    public static String getSdkVersion(){
        return "1.0.04";
    }

    /**
     * Falls back to "-1" if the package manager cannot find this package.
     */
    protected static String getAppVersionCode(Context context){
        String version = "-1";

        try{
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            int code = info.versionCode;
            version = String.valueOf(code);
        } catch (PackageManager.NameNotFoundException e){

        }

        return version;

    }

    /**
     * A stored type that is null or not a WebType name keeps the TBS default. For example, a
     * stored "system" is upper-cased to SYSTEM and selects the system core.
     */
    private static void applySavedWebType(Context context, WebCoreCallback callback){
        CorePrefs prefs = PolicyManager.getPrefs();
        String type = prefs.getCore();

        MTWebConst.WebType webType = MTWebConst.WebType.TBS;

        try{
            webType = MTWebConst.WebType.valueOf(type.toUpperCase());
        } catch (Throwable e){
            LogFacade.info(e);
        }

        WebCoreManager.applyWebType(context, webType, callback);
    }

    /**
     * Reads the public static field named g of TbsBuildInfo by reflection. It returns the string
     * "null", not null, when the field is missing or is not a String.
     */
    public static String getTbsSdkVersion(Context ctx){
        String version = "null";

        try{
            Class<TbsBuildInfo> clazz = TbsBuildInfo.class;
            java.lang.reflect.Field field = clazz.getField("g");
            field.setAccessible(true);
            version = (String) field.get(null);
        } catch (Throwable e){
        }

        return version;
    }

    private static void initTbsEnvironment(final Context context, final WebCoreCallback callback){
        QbSdk.initX5Environment(context, new QbSdk.PreInitCallback(){
            @Override
            public void onCoreInitFinished(){
                String packageName = getCorePackageName(context);
                LogFacade.debug(packageName == null ? "" : packageName);
                CorePrefs corePrefs = PolicyManager.getPrefs();
                // A non-zero stored version marks a core to avoid. If the installed core still has
                // that version, the system core is forced and the regex check is skipped. A
                // different version resets the stored value to 0.
                int crashVersion = corePrefs.getCoreVersion();
                int coreVersion = 0;

                LogFacade.debug("tbs crash version : " + String.valueOf(crashVersion));

                if (crashVersion != 0){
                    coreVersion = getTbsCoreVersion(context);
                    if (coreVersion == crashVersion){
                        WebCoreManager.forceWebType(context, MTWebConst.WebType.SYSTEM);
                        LogFacade.warn("Disable crash core !");
                        return;
                    } else{
                        corePrefs.setCoreVersion(0);
                    }
                }

                String regx = corePrefs.getCoreRegex();
                if (regx == null){
                    // The empty pattern matches only an empty string, and a version number never
                    // converts to one, so X5 stays enabled when no regex was saved.
                    regx = "";
                }

                LogFacade.debug("tbs core version:[%s], regx:[%s]"
                        , String.valueOf(getTbsCoreVersion(context)), regx);
                // matches() needs the whole version string to match; for example, the pattern
                // 440.* matches version 44012 but not 14401.
                if (Pattern.compile(regx).matcher(String.valueOf(getTbsCoreVersion(context)))
                        .matches()){
                    WebCoreManager.forceWebType(context, MTWebConst.WebType.SYSTEM);
                    LogFacade.warn("Server disable current core version !");
                }
            }

            @Override
            public void onViewInitFinished(boolean x5Ready){

                LogFacade.debug("x5 view init result : " + x5Ready);

                if (callback != null){
                    callback.onInitFinished(x5Ready);
                }
            }
        });

        // This is queued right after initX5Environment returns, independent of when the SDK
        // callbacks arrive.
        PolicyManager.getExecutor().execute(new Runnable(){
            @Override
            public void run(){
                WebCoreManager.reportCrash();
            }
        });
    }

    public static int getTbsCoreVersion(Context context){
        return WebView.getTbsCoreVersion(context);
    }

    /**
     * The stored message is cleared only after a listener has received it; with no listener set,
     * it stays in prefs for a later run.
     */
    private static void reportCrash(){
        CorePrefs prefs = PolicyManager.getPrefs();
        String crashMsg = prefs.getCrashMessage();
        if (!TextUtils.isEmpty(crashMsg)){
            if (listener != null){
                listener.onReport(TbsCrashHandler.crashKey, crashMsg);
                prefs.clearCrashMessage();
            }
        }
    }

    private static void fallbackToSystem(Context context, WebCoreCallback callback){
        if (!QbSdk.isTbsCoreInited()){
            WebCoreManager.applyWebType(context, MTWebConst.WebType.SYSTEM, callback);
        }
    }

    /**
     * Logs the shared core version only when the properties name a core package other than this
     * app.
     */
    private static void logSharedCoreVersion(Context context){
        Properties properties = CoreFiles.loadProperties(context);
        if (properties != null && !properties.isEmpty()){
            String officialPackageName = properties.getProperty("core_packagename", "");

            if (!context.getPackageName().equals(officialPackageName)){
                LogFacade.debug("official package name : %s , core version : %d "
                        , officialPackageName
                        , TbsShareManager.getSharedTbsCoreVersion(context, officialPackageName));
            }
        }

    }

    private static void initOffMainThread(final Context context, final WebCoreCallback callback){
        // When already off the main thread, the policy request runs directly on the calling
        // thread. Otherwise it is queued on the PolicyManager executor so the network call does
        // not block the main looper.
        if (Looper.getMainLooper() != Looper.myLooper()){
            requestPolicy(context, callback);
        } else{
            PolicyManager.getExecutor().execute(new Runnable(){
                @Override
                public void run(){

                    requestPolicy(context, callback);
                }
            });
        }
    }

    /**
     * Does nothing once a type has been forced. Otherwise it re-applies the stored type when it
     * differs from the current one, ignoring case. A null or unknown stored type makes valueOf
     * throw to the caller.
     */
    private static void syncWebType(Context context){
        CorePrefs prefs = PolicyManager.getPrefs();

        if (!forced){
            String coreType = prefs.getCore();
            if (!getWebType().name().toUpperCase().equalsIgnoreCase(coreType)){
                applyWebType(context, MTWebConst.WebType.valueOf(coreType), null);
            }
        }
    }
}
