/*
 * Base layout for views that display a native ad. It keeps the Context from construction and a
 * flag that turns true once onAdReady has passed the ad to AdViewBinder. Subclasses must supply
 * one binding for a Facebook NativeAd and one for an AdmobNativeAd.
 */
package com.renvozo.beautyplusme.advert;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.facebook.ads.NativeAd;
import com.renvozo.beautyplusme.advert.item.AdmobNativeAd;
import com.renvozo.beautyplusme.advert.render.AdViewBinder;

public abstract class BaseAdView extends RelativeLayout implements AdShowContracts.AdShowCallback {
    //广告展示是否成功
    protected boolean loaded = false;

    public BaseAdView(Context context) {
        this(context, null);
    }

    public BaseAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    protected Context context;

    public BaseAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public abstract void bindNativeAd(Context context, NativeAd nativeAd);

    public abstract void bindAdData(Context context, AdmobNativeAd admobAd);

    @Override
    public void onAdReady(Object ad, int positionId) {
        // The flag is set only after the binder call returns, so an exception thrown while binding
        // leaves isLoaded false.
        AdViewBinder.bindAdView(context, this, positionId, ad);
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }
}
