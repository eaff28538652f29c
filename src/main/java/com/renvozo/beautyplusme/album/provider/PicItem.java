/*
 * Holds one image row from MediaQuery.getImageList: a content URI built from its _ID, and its DATA
 * file path.
 */
package com.renvozo.beautyplusme.album.provider;

import android.net.Uri;

public class PicItem {

    private Uri uri;

    private String path;

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
