package com.renvozo.hwbusinesskit.core.listener;

import com.renvozo.hwbusinesskit.core.bean.AdData;

/**
 * Hears every slot's ads, set once through HWBusinessSDK.setGlobalAdListener. Each callback has an
 * empty body, so the app overrides only what it logs.
 */
public class GlobalAdListener {

    public void onStartRequest(AdData adData) {
    }

    public void onLoaded(AdData adData) {
    }

    public void onShowed(AdData adData) {
    }

    public void onClick(AdData adData) {
    }
}
