// Stand-in for Google Mobile Ads (play-services-ads, not served): AdListener under the obfuscated name the code uses.
package com.google.android.gms.ads;

public abstract class a_2 extends AdListener {
}
