package com.renvozo.webview.utils;

/**
 * Marks a data class that is filled by reflection from the page's JSON, so its names must stay.
 */
public interface UnProguard {
}
