// Stand-in for the Tencent X5 SslError (the code reads nothing from it).
package com.tencent.smtt.export.external.interfaces;

public interface SslError {
}
