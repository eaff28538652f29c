// Stand-in for Google Mobile Ads (play-services-ads, not served): AdLoader (b) and its builder (b.a_2) under the obfuscated names the code uses.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.e;
import com.google.android.gms.ads.formats.f;

public class b extends AdLoader {

    b(AdListener adListener) {
        super(adListener);
    }

    /** The mediation adapter's class name; none, as no ad is served. */
    public String a() {
        return null;
    }

    public void a(c adRequest) {
        loadAd(adRequest);
    }

    public static class a_2 {
        private AdListener mAdListener;

        public a_2(Context context, String adUnitId) {
        }

        public a_2 a(e.a_2 listener) {
            return this;
        }

        public a_2 a(f.a_2 listener) {
            return this;
        }

        public a_2 a(AdListener adListener) {
            mAdListener = adListener;
            return this;
        }

        public a_2 a(com.google.android.gms.ads.formats.c options) {
            return this;
        }

        public b a() {
            return new b(mAdListener);
        }
    }
}
