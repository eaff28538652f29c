/*
 * Holds one native ad from AdMob in whichever of two format-specific fields matches its type. The
 * one-argument constructors leave the other field null, so a reader has to check which field is
 * set before using it.
 */
package com.renvozo.hwbusinesskit.admob;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

/**
 * admob 广告返回的类型不一致，需要做一个model接收
 */
public class AdMobModelContainer {
    public NativeAppInstallAd appInstallAd;
    public NativeContentAd contentAd;

    public AdMobModelContainer(NativeAppInstallAd AppInstallAd, NativeContentAd contentAd) {
        this.appInstallAd = AppInstallAd;
        this.contentAd = contentAd;
    }


    public AdMobModelContainer(NativeAppInstallAd AppInstallAd) {
        this(AppInstallAd, null);
    }

    public AdMobModelContainer(NativeContentAd contentAd) {
        this(null, contentAd);
    }


}
