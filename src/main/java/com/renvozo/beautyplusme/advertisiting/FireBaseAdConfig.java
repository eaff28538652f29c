/*
 * Serializable holder for one position's remote ad settings: mode, show interval, on/off switch
 * and the list of platforms with their show counts.
 */
package com.renvozo.beautyplusme.advertisiting;

import java.io.Serializable;
import java.util.List;

public class FireBaseAdConfig implements Serializable {

    public int mode;
    /**
     * 动态广告间隔参数 按多少次展示
     */
    public int interval_times;

    public boolean ad_switch;

    public List<FireBasePlatformData> platforms;
}
