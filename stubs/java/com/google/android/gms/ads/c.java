// Stand-in for Google Mobile Ads (play-services-ads, not served): AdRequest (c) and its builder (c.a_2) under the obfuscated names the code uses.
package com.google.android.gms.ads;

public class c extends AdRequest {
    public static class a_2 {
        public c a() {
            return new c();
        }
    }
}
