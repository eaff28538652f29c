/*
 * Tells a return from the background ("hot startup") apart from other activity starts by counting
 * started activities. The count uses lifecycle callbacks that the constructor registers on the
 * application. A start adds one and a stop subtracts one. When a stop brings the count to zero,
 * the background time is stored in StartUpAdvertConfig. A later start with a zero count, after a
 * stop, with a MAIN or empty intent action, marks a hot startup if the config enables it. Stops
 * caused by configuration changes or by a foreground sub-process are not counted, and the next
 * start skips its increment to match.
 */
package com.renvozo.hwbusinesskit.core.manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.renvozo.hwbusinesskit.core.MTHWBusinessConfig;
import com.renvozo.hwbusinesskit.core.config.StartUpAdvertConfig;
import com.renvozo.hwbusinesskit.core.utils.TestLog;
import com.renvozo.library.application.BaseApplication;

import java.util.List;

public class StartupLifecycleManager {
    /**
     * Cleared by the first activity creation and set again when an activity is destroyed while the
     * count is zero.
     */
    private boolean mIsColdStartup = true;
    private boolean mIsHotStartup = false;
    private int mActivityCount;
    /**
     * Set by any stop. It keeps the very first launch from counting as a hot startup, since the
     * count is also zero then.
     */
    private boolean mIsCallbackStop;
    private ActivityManager mActivityManager;
    private String mPackageName;

    private boolean mIsStopCausedBySameApp = false;

    /**
     * Each instance registers its own callbacks on the application, so each instance counts
     * independently.
     */
    public StartupLifecycleManager() {
        this.mActivityManager = (ActivityManager) BaseApplication.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        this.mPackageName = BaseApplication.getApplication().getPackageName();
        BaseApplication.getApplication().registerActivityLifecycleCallbacks(new MyActivityLifecycleCallbacks());
    }

    public boolean isHotStartup() {
        return mIsHotStartup;
    }

    private final class MyActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (mIsColdStartup) {
                mIsColdStartup = false;
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            TestLog.log("onActivityStarted: " + activity.getClass().getSimpleName());
            String action = activity.getIntent().getAction();
            // An intent with no action or the MAIN action qualifies, as with a launcher tap;
            // activities opened with other actions never trigger a hot startup.
            boolean isMainAction = TextUtils.isEmpty(action) || "android.intent.action.MAIN".equalsIgnoreCase(action);
            // Example: pressing Home stops the only activity, the count goes from 1 to 0 and the
            // flag is set. Tapping the launcher icon then starts with count 0 and the MAIN action,
            // so this is true.
            boolean isForeground = (mActivityCount == 0 && mIsCallbackStop && isMainAction);
            if (isForeground && MTHWBusinessConfig.isEnableHotStartup()) {
                mIsHotStartup = true;
                TestLog.log("热启动");
            } else {
                mIsHotStartup = false;
            }
            // A stop seen while another process of this app was in the foreground, or during a
            // configuration change, did not decrement the count. The next start therefore skips the
            // increment to keep the count balanced.
            if (mIsStopCausedBySameApp) {
                mIsStopCausedBySameApp = false;
            } else {
                mActivityCount++;
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            mIsCallbackStop = true;
            // A skipped decrement must be balanced by the skipped increment in onActivityStarted,
            // otherwise the count would drift and never reach zero again.
            if (activity.isChangingConfigurations() || isCurrentProcessFromSameApp()) {
                mIsStopCausedBySameApp = true;
            } else {
                mActivityCount--;
            }
            TestLog.log("onActivityStopped: " + activity.getClass().getSimpleName());
            // Only the stop that empties the count records the background time, so switching
            // between activities does not.
            if (mActivityCount == 0) {
                TestLog.log("应用回到后台");
                StartUpAdvertConfig.setLastBackTime(System.currentTimeMillis());
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Resets the flags once everything is destroyed at zero count, so a later launch is
            // treated as cold rather than hot.
            if (mActivityCount == 0) {
                mIsCallbackStop = false;
                mIsColdStartup = true;
            }
        }
    }

    // True when another foreground process of this app (a sub-process) is running
    private boolean isCurrentProcessFromSameApp() {
        // getRunningAppProcesses can return null, which is treated as no sub-process.
        List<ActivityManager.RunningAppProcessInfo> appProcesses = mActivityManager.getRunningAppProcesses();
        if (appProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // The main process is named exactly the package and fails the length test, while a
                // name such as the package followed by ":remote" passes it.
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && appProcess.processName.startsWith(mPackageName)
                        && appProcess.processName.length() > mPackageName.length()) {
                    return true;
                }
            }
        }
        return false;
    }
}
