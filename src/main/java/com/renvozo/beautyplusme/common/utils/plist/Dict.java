package com.renvozo.beautyplusme.common.utils.plist;

import java.util.HashMap;
import java.util.Map;

/** A &lt;dict&gt; of a property list. A getter gives null for a key that is absent or of another type. */
public class Dict {
    private final Map<java.lang.String, Object> entries = new HashMap<>();

    void put(java.lang.String key, Object value) {
        entries.put(key, value);
    }

    private <T> T get(java.lang.String key, Class<T> type) {
        Object value = entries.get(key);
        return type.isInstance(value) ? type.cast(value) : null;
    }

    public String getConfiguration(java.lang.String key) {
        return get(key, String.class);
    }

    public Integer getConfigurationInteger(java.lang.String key) {
        return get(key, Integer.class);
    }

    public Array getConfigurationArray(java.lang.String key) {
        return get(key, Array.class);
    }
}
