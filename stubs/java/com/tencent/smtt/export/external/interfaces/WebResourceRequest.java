// Stand-in for the Tencent X5 WebResourceRequest (the system request behind it).
package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;

public interface WebResourceRequest {
    boolean isForMainFrame();

    Uri getUrl();
}
