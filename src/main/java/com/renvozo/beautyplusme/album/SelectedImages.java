/*
 * Keeps one process-wide ordered list of image URIs behind a static instance, with list-style add,
 * remove and index lookup. MAX_COUNT sets the initial capacity and is checked by isNotFull, but
 * add and addAll don't check it, and getUris returns the live list.
 */
package com.renvozo.beautyplusme.album;

import android.net.Uri;

import java.util.ArrayList;

public class SelectedImages {

    private static SelectedImages instance = new SelectedImages();
    private static final int MAX_COUNT = 9;

    private ArrayList<Uri> uris = new ArrayList<Uri>(MAX_COUNT);

    public static SelectedImages getInstance() {
        return instance;
    }

    public void addAll(ArrayList<Uri> uris) {
        this.uris.addAll(uris);
    }

    public boolean contains(Uri uri) {
        return this.uris.contains(uri);
    }

    public Uri get(int index) {
        return this.uris.get(index);
    }

    public int size() {
        return this.uris.size();
    }

    public void remove(Uri uri) {
        this.uris.remove(uri);
    }

    public int indexOf(Uri uri) {
        return this.uris.indexOf(uri);
    }

    public boolean isNotFull() {
        return size() < MAX_COUNT;
    }

    public void clear() {
        this.uris.clear();
    }

    /**
     * @功能 删除
     */
    public void removeAt(int index) {
        // An index at or past the end is ignored; a negative index reaches ArrayList.remove
        // unchecked.
        if (index < size()) {
            uris.remove(index);
        }
    }

    public ArrayList<Uri> getUris() {
        return uris;
    }

    public void add(Uri uri) {
        uris.add(uri);
    }


}
