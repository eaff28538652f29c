/*
 * Callback reporting whether an operation succeeded, along with a message.
 */
package com.renvozo.webcore.http;

public interface ResultCallback {
    void onResult(boolean isSuccess, String message);
}
