package com.renvozo.beautyplusme.beautify.nativecontroller;

public class CacheStackState {
    private boolean enabled;
    private int index;
    private int count;

    /**
     * value becomes index when enabled and count when disabled, and the other field stays 0.
     */
    public CacheStackState(boolean enable, int value) {
        this.enabled = enable;
        if (enable)
            this.index = value;
        else
            this.count = value;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setEnabled(boolean enable) {
        this.enabled = enable;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public int getIndex() {
        return this.index;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return this.count;
    }
}
