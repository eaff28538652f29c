/*
 * Holds the parsed content of one effect: its items, its metadata, its id and two derived flags.
 * setItems scans the items to turn hasFace on, setHasFace can set or clear it afterwards, and
 * setAnimated reduces a count to a flag.
 */
package com.renvozo.realtimefilter.parse;

import java.util.ArrayList;
import java.util.Iterator;

public class EffectData {
    /**
     * Null until setItems runs; getItems returns the stored list itself.
     */
    private ArrayList<FilterItem> items = null;
    private EffectInfo info = null;
    private int filterId = 0;
    private boolean hasFace = false;
    private boolean animated = false;

    public ArrayList<FilterItem> getItems() {
        return this.items;
    }

    /**
     * Sets hasFace when any item has priority above 10 or a fragment shader path containing "Face"
     * (case-sensitive). It only ever sets the flag and never clears it. items2 must not be null.
     */
    public void setItems(ArrayList<FilterItem> items2) {
        // The scan runs before the list is stored, so a null list throws NullPointerException and
        // leaves items unchanged.
        Iterator<FilterItem> it = items2.iterator();
        while (it.hasNext()) {
            FilterItem item = it.next();
            if (item.getPriority() > 10) {
                this.hasFace = true;
            }
            if (item.getFragmentShaderPath() != null && item.getFragmentShaderPath().indexOf("Face") != -1) {
                this.hasFace = true;
            }
        }
        this.items = items2;
    }

    public void setInfo(EffectInfo info2) {
        this.info = info2;
    }

    public void setHasFace(boolean hasFace2) {
        this.hasFace = hasFace2;
    }

    public void setFilterId(int filterId2) {
        this.filterId = filterId2;
    }

    public EffectInfo getInfo() {
        return this.info;
    }

    /**
     * Counts above zero mean animated; zero or a negative count gives false.
     */
    public void setAnimated(int animatedTrackCount) {
        this.animated = animatedTrackCount > 0;
    }

    public int getFilterId() {
        return this.filterId;
    }

    public boolean isHasFace() {
        return this.hasFace;
    }

    public boolean isAnimated() {
        return this.animated;
    }
}
