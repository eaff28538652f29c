// Stand-in for the Tencent X5 web view extension; only an X5 core has one, so none exists here.
package com.tencent.smtt.export.external.extension.interfaces;

import android.os.Bundle;

public interface IX5WebViewExtension {
    Object invokeMiscMethod(String method, Bundle data);
}
