// Stand-in for Google Mobile Ads (play-services-ads, not served): NativeContentAd's members under the obfuscated names the code uses:
// b headline, c images, d body, e logo, f call to action, i extras, l destroy; a_2 is
// OnContentAdLoadedListener. NativeContentAd extends f, so either name holds the same ad.
package com.google.android.gms.ads.formats;

import android.os.Bundle;

import java.util.List;

public abstract class f extends NativeAd {
    public abstract CharSequence b();

    public abstract List<NativeAd.Image> c();

    public abstract CharSequence d();

    public abstract NativeAd.Image e();

    public abstract CharSequence f();

    public abstract Bundle i();

    public abstract void l();

    public interface a_2 {
        void a(NativeContentAd ad);
    }
}
