// Stand-in for Google Mobile Ads (play-services-ads, not served): VideoController; i() is hasVideoContent under its obfuscated name.
package com.google.android.gms.ads;

public abstract class VideoController {
    public abstract boolean i();
}
