/*
 * Has no setters: the constructor sets all three values, so each instance records exactly one
 * platform's failure.
 */
package com.renvozo.hwbusinesskit.core.statistics;

/**
 * One platform's load failure, kept for the failure report of a slot.
 */
public class StatisticsData {
    private String platform;
    private String subPlatform;
    /**
     * The platform's error code, passed through as given.
     */
    private int loadFailedErrorCode;

    public StatisticsData(String platform, String subPlatform, int loadFailedErrorCode) {
        this.platform = platform;
        this.subPlatform = subPlatform;
        this.loadFailedErrorCode = loadFailedErrorCode;
    }

    public String getPlatform() {
        return platform;
    }

    public String getSubPlatform() {
        return subPlatform;
    }

    public int getLoadFailedErrorCode() {
        return loadFailedErrorCode;
    }
}
