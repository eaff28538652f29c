package com.renvozo.beautyplusme.common.activity;

/**
 * Base of the app's screens, with a guard against repeated taps.
 */
public class BaseFragmentActivity extends BaseActivity {
    private long lastClickTime;

    /**
     * True when the previous call came less than interval ms ago.
     */
    protected boolean isFastClick(long interval) {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < interval;
        lastClickTime = now;
        return fast;
    }
}
