package com.renvozo.beautyplusme.common.utils.plist;

/** An &lt;integer&gt; of a property list. */
public class Integer {
    private final int value;

    public Integer(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
