package com.renvozo.beautyplusme.advert.item;

import com.google.android.gms.ads.formats.e;
import com.google.android.gms.ads.formats.f;

/**
 * @Description: 此类用于存放 google admob native ad.
 * 留有2个可为 null 的字段, 不一定2个都有.
 */
public class AdmobNativeAd {
    /**
     * Either field may be null; each one-argument constructor leaves the other null, so check both
     * before use.
     */
    public e installAd;
    public f contentAd;


    public AdmobNativeAd(e installAd) {
        this(installAd, null);
    }

    public AdmobNativeAd(f contentAd) {
        this(null, contentAd);
    }

    public AdmobNativeAd(e installAd, f contentAd) {
        this.installAd = installAd;
        this.contentAd = contentAd;
    }


}
