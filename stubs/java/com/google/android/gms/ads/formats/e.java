// Stand-in for Google Mobile Ads (play-services-ads, not served): NativeAppInstallAd's members under the obfuscated names the code uses:
// b headline, c images, d body, e icon, f call to action, g star rating, j video controller,
// k extras, n destroy; a_2 is OnAppInstallAdLoadedListener. NativeAppInstallAd extends e, so either
// name holds the same ad.
package com.google.android.gms.ads.formats;

import android.os.Bundle;

import com.google.android.gms.ads.VideoController;

import java.util.List;

public abstract class e extends NativeAd {
    public abstract CharSequence b();

    public abstract List<NativeAd.Image> c();

    public abstract CharSequence d();

    public abstract NativeAd.Image e();

    public abstract CharSequence f();

    public abstract Double g();

    public abstract VideoController j();

    public abstract Bundle k();

    public abstract void n();

    public interface a_2 {
        void a(NativeAppInstallAd ad);
    }
}
