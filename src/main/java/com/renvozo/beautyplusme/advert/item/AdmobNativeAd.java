/*
 * Wraps an AdMob native ad of either the app-install or the content kind; the one-argument
 * constructors leave the other field null.
 */
package com.renvozo.beautyplusme.advert.item;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

/**
 * @Description: 此类用于存放 google admob native ad.
 * 留有2个可为 null 的字段, 不一定2个都有.
 */
public class AdmobNativeAd {
    public NativeAppInstallAd installAd;
    public NativeContentAd contentAd;


    public AdmobNativeAd(NativeAppInstallAd installAd) {
        this(installAd, null);
    }

    public AdmobNativeAd(NativeContentAd contentAd) {
        this(null, contentAd);
    }

    /**
     * Neither argument is checked, so both fields may end up null.
     */
    public AdmobNativeAd(NativeAppInstallAd installAd, NativeContentAd contentAd) {
        this.installAd = installAd;
        this.contentAd = contentAd;
    }


}
