// Stand-in for the Tencent X5 WebResourceError (the system error behind it).
package com.tencent.smtt.export.external.interfaces;

public interface WebResourceError {
    int getErrorCode();

    CharSequence getDescription();
}
