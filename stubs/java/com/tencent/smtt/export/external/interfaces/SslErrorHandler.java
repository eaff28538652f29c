// Stand-in for the Tencent X5 SslErrorHandler (the system handler behind it).
package com.tencent.smtt.export.external.interfaces;

public interface SslErrorHandler {
    void cancel();
}
