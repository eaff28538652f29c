package com.renvozo.beautyplusme.advertisiting;

import java.io.Serializable;

/**
 * One platform entry; show_times is 0 when unset.
 */
public class FireBasePlatformData implements Serializable {
    /**
     * 渠道名 facebook  admob dfp mt
     */
    public String platform;

    public int show_times;
}
