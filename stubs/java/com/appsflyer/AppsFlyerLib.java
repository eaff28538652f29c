// Stand-in for the AppsFlyer attribution SDK (com.appsflyer): keeps what the app hands it, sends nothing.
package com.appsflyer;

import android.app.Application;

/**
 * Only stores what it is given; unlike the real SDK, startTracking sends nothing to any server.
 */
public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private String imei;
    private String androidId;
    private String currencyCode;
    private String senderId;
    private boolean tracking;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setImeiData(String imei) {
        this.imei = imei;
    }

    public void setAndroidIdData(String androidId) {
        this.androidId = androidId;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void enableUninstallTracking(String senderId) {
        this.senderId = senderId;
    }

    public void startTracking(Application application, String devKey) {
        tracking = true;
    }
}
