/*
 * Serializable description of one MediaStore image bucket: its ID, display name, item count, a
 * sample picture path and a last-modified stamp. MediaQuery.buildBucketInfo fills it, but sets no
 * directory path.
 */
package com.renvozo.beautyplusme.album.provider;

import java.io.Serializable;

public class BucketInfo implements Serializable {

    private String mDirID;

    private String mDirName;

    private String mDirPath;

    /**
     * Number of non-WBMP images with this bucket ID. It can be 0.
     */
    private int mDirItemNum;

    /**
     * buildBucketInfo sets -1 when the bucket has rows; otherwise it stays 0.
     */
    private long mLastModified;

    /**
     * Path of the image with the highest _ID in the bucket.
     */
    private String mPicPath;

    public BucketInfo() {
    }

    public String getDirID() {
        return mDirID;
    }

    public int getDirItemNum() {
        return mDirItemNum;
    }

    public String getDirName() {
        return mDirName;
    }

    public String getDirPath() {
        return mDirPath;
    }

    public long getLastModified() {
        return mLastModified;
    }

    public String getPicPath() {
        return mPicPath;
    }

    public void setDirID(String dirID) {
        this.mDirID = dirID;
    }

    public void setDirItemNum(int dirItemNum) {
        this.mDirItemNum = dirItemNum;
    }

    public void setDirName(String dirName) {
        this.mDirName = dirName;
    }

    public void setDirPath(String dirPath) {
        this.mDirPath = dirPath;
    }

    public void setLastModified(long lastModified) {
        this.mLastModified = lastModified;
    }

    public void setPicPath(String picPath) {
        this.mPicPath = picPath;
    }
}
