/*
 * Keeps a static reference to the process's Application, set in onCreate or by setApplication, so
 * code without a Context can reach it; the getters return null before either runs.
 */
package com.renvozo.library.application;

import android.app.Application;

public class BaseApplication extends Application {
    private static Application sApplication = null;

    public static void setApplication(Application application) {
        BaseApplication.sApplication = application;
    }

    public static Application getApplication() {
        return sApplication;
    }

    public static Application getApplicationInstance() {
        return getApplication();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = this;
    }
}
