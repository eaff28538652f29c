/*
 * Describes one filter category through public fields that callers read and write directly: its
 * index and title, its display flags and colours, and the FilterBean items it contains.
 */
package com.renvozo.beautyplusme.filter.entity;

import java.util.ArrayList;

public class FilterParams {
    /**
     * The id of the plain (no effect) filter.
     */
    public static final int DEFAULT_FILTER_ID = 0;
    public static int instanceCount = 0;
    public final int categoryIndex;
    public final String title;
    public boolean visible = true;
    public boolean enabled = true;
    public boolean selected = false;
    public boolean clickable = true;
    public boolean autoSelect = true;

    public int strokeColor;

    public int textColor;
    public int selectedColor;
    public int groupId;

    public String previewRes;

    /**
     * Starts as an empty list rather than null, so callers can add beans straight away.
     */
    public ArrayList<FilterBean> items = new ArrayList<>();


    public FilterParams(int category, String title) {
        // Sets both the stroke and text colour to 0xff000000, which as an Android ARGB colour int
        // is opaque black.
        this(category, title, 0xff000000, 0xff000000);
    }

    public FilterParams(int category, String title, int strokeColor, int textColor) {
        categoryIndex = category;
        this.title = title;
        this.strokeColor = strokeColor;
        this.textColor = textColor;
    }


}
