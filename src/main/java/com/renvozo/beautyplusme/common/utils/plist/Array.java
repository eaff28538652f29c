package com.renvozo.beautyplusme.common.utils.plist;

import java.util.ArrayList;
import java.util.List;

/** An &lt;array&gt; of a property list; its items are Dict, Array, Integer or String. */
public class Array {
    private final List<Object> items = new ArrayList<>();

    void add(Object item) {
        items.add(item);
    }

    public int size() {
        return items.size();
    }

    public Object get(int index) {
        return items.get(index);
    }
}
