// Stand-in for Google Mobile Ads (play-services-ads, not served): NativeAdOptions (c) and its builder (c.b) under the obfuscated names
// the code uses: a(videoOptions), b(adChoicesPlacement), a() build.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.i;

public class c extends NativeAdOptions {
    public static class b {
        public b a(i videoOptions) {
            return this;
        }

        public b b(int adChoicesPlacement) {
            return this;
        }

        public c a() {
            return new c();
        }
    }
}
