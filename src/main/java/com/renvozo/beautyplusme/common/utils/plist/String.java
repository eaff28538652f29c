package com.renvozo.beautyplusme.common.utils.plist;

/** A &lt;string&gt; of a property list, and the text of its other plain values (real, date, true, false). */
public class String {
    private final java.lang.String value;

    public String(java.lang.String value) {
        this.value = value;
    }

    public java.lang.String getValue() {
        return value;
    }
}
