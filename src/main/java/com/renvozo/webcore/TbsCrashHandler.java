/*
 * Chains a default uncaught-exception handler that records crashes coming from TBS SDK code before
 * handing the exception on. installHandler wraps whatever default handler is already set, so
 * calling it more than once stacks several instances that all run. For each crash, the deepest
 * cause's stack is scanned for a frame whose class starts with one of the SDK package prefixes. On
 * a match, the core version, error text, SDK version and core package are stored as JSON through
 * CorePrefs, where WebCoreManager.reportCrash later reads them back.
 */
package com.renvozo.webcore;

import android.content.Context;

import com.renvozo.webcore.log.LogFacade;
import com.renvozo.webcore.policy.CorePrefs;
import com.renvozo.webcore.policy.PolicyManager;

import org.json.JSONObject;

public class TbsCrashHandler implements Thread.UncaughtExceptionHandler{
    private static final String sdkVersionKey = "TBS_SDK_VERSION";
    private static final String coreVersionKey = "TBS_CORE_VERSION";
    private static final String errorMessageKey = "TBS_ERROR_MESSAGE";
    private static final String coreOwnerKey = "TBS_CORE_OWNER";

    private static final String[] tbsPackagePrefixes = new String[]{
            "com.tencent.tbs",
            "com.tencent.smtt"
    };

    private Thread.UncaughtExceptionHandler previousHandler;

    /**
     * The key under which WebCoreManager.reportCrash passes the stored message to its listener.
     */
    protected static final String crashKey = "TBS_CRASH";

    public TbsCrashHandler(Thread.UncaughtExceptionHandler previousHandler){
        this.previousHandler = previousHandler;
    }

    public static void installHandler(){
        Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.UncaughtExceptionHandler newHandler = new TbsCrashHandler(oldHandler);
        Thread.setDefaultUncaughtExceptionHandler(newHandler);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e){
        Throwable throwable = e;

        // walk down to the root cause
        while (throwable.getCause() != null){
            throwable = throwable.getCause();
        }

        boolean tbsError = false;
        // Only the root cause's frames are checked, so a TBS frame that appears only in an outer
        // wrapping exception is not detected.
        StackTraceElement[] elements = throwable.getStackTrace();

        for (StackTraceElement element : elements){
            String className = element.getClassName();
            if (className == null || className.isEmpty()){
                continue;
            }

            for (String pkgPrefix : tbsPackagePrefixes){
                if (className.startsWith(pkgPrefix)){
                    tbsError = true;
                    // This break exits only the prefix loop, so tbsError is tested again below to
                    // stop scanning the remaining frames.
                    break;
                }
            }

            if (tbsError){
                break;
            }
        }

        LogFacade.debug("find error: tbs[%s],error[%s]", tbsError, throwable.toString());

        if (tbsError){
            Context context = PolicyManager.getAppContext();

            CorePrefs prefs = PolicyManager.getPrefs();
            // Nothing is recorded when PolicyManager has no prefs or app context yet.
            if (prefs != null && context != null){
                try{
                    JSONObject jObject = new JSONObject();

                    jObject.put(coreVersionKey, String.valueOf(WebCoreManager.getTbsCoreVersion(context)));
                    jObject.put(errorMessageKey, throwable.toString());
                    jObject.put(sdkVersionKey, WebCoreManager.getTbsSdkVersion(context));
                    jObject.put(coreOwnerKey, WebCoreManager.getCorePackageName(context));
                    // Any failure while building or saving the record is swallowed so that the
                    // previous handler still runs.
                    prefs.setCrashMessage(jObject.toString());
                } catch (Throwable t1){
                }
            }
        }

        // The original exception e, not its root cause, goes to the previous handler. If none was
        // set, handling ends here.
        if (previousHandler != null){
            previousHandler.uncaughtException(t, e);
        }
    }
}
