// Stand-in for Facebook Audience Network (audience-network-sdk 4.x, not served): AdError.
package com.facebook.ads;

/**
 * Holds an error code and message for ad listeners.
 */
public class AdError {
    public static final AdError NO_FILL = new AdError(1001, "No fill");

    private final int mErrorCode;
    private final String mErrorMessage;

    public AdError(int errorCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
