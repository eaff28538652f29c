// Stand-in for Google Mobile Ads (play-services-ads, not served): VideoOptions (i) and its builder (i.a_2) under the obfuscated names the code uses.
package com.google.android.gms.ads;

public class i {
    public static class a_2 {
        public a_2 a(boolean startMuted) {
            return this;
        }

        public i a() {
            return new i();
        }
    }
}
