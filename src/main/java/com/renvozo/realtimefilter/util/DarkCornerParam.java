package com.renvozo.realtimefilter.util;

/** Dark-corner settings read from an effect's darkDict (DarkBlendstate is the corner type). */
public class DarkCornerParam {
    private int cornerType = 0;

    public int getCornerType() {
        return cornerType;
    }

    public void setCornerType(int cornerType) {
        this.cornerType = cornerType;
    }
}
