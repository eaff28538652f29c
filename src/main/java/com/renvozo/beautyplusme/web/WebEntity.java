/*
 * Holds the share and launch parameters read from a protocol URI's query string. generateWebEntity
 * fills the raw fields first and then derives two more from them: the share text and the app
 * package for the requested platform. The derived fields depend on the raw ones being set first.
 * The object is Serializable so that it can be passed between screens.
 */
package com.renvozo.beautyplusme.web;

import android.app.Application;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.beautyplusme.app.BeautyPlusMeApplication;
import com.renvozo.beautyplusme.share.ShareHelper;

import java.io.Serializable;

public class WebEntity implements Serializable {

    private String mPlatform = null;
    private String mText = null;
    private String mTitle = null;
    private String mImage = null;
    private String mDescription = null;
    private String mLink = null;
    private String mPlatformPackage = null;
    private String mCopyWriting = null;
    private String mItem = null;
    private boolean mHasPush = false;
    private String mMode = null;
    private String mTheme;

    /**
     * A null URI still returns an entity, with every raw field null, an empty copy text and no
     * platform package.
     */
    public static WebEntity generateWebEntity(Uri uri) {
        WebEntity entity = new WebEntity();

        if (uri != null) {
            entity.setPlatform(uri.getQueryParameter(WebConstants.KEY_PLATFORM));
            entity.setImage(uri.getQueryParameter(WebConstants.KEY_IMAGE));

            entity.setItem(uri.getQueryParameter(WebConstants.KEY_ITEM));
            entity.setText(uri.getQueryParameter(WebConstants.KEY_TEXT));

            entity.setTitle(uri.getQueryParameter(WebConstants.KEY_TITLE));
            entity.setDescription(uri.getQueryParameter(WebConstants.KEY_DESCRIPTION));
            entity.setLink(uri.getQueryParameter(WebConstants.KEY_LINK));
            //模式
            entity.setMode(uri.getQueryParameter(WebConstants.KEY_MODE));
            entity.setTheme(uri.getQueryParameter(WebConstants.KEY_THEME));
        }

        // set copy writing
        handleCopyWriting(entity);
        // 处理protocol中的 platform
        handlePlatform(entity);

        return entity;
    }

    /**
     * share copy writing scheme
     * text != null -> text
     * text == null -> title, description and link joined by spaces
     */

    private static void handleCopyWriting(WebEntity entity) {
        if (!TextUtils.isEmpty(entity.getText())) {
            entity.setCopyWriting(entity.getText());
        } else {
            String text = "";
            if (!TextUtils.isEmpty(entity.getTitle())) {
                text += entity.getTitle() + " ";
            }
            if (!TextUtils.isEmpty(entity.getDescription())) {
                text += entity.getDescription() + " ";
            }
            if (!TextUtils.isEmpty(entity.getLink())) {
                text += entity.getLink();
            }
            entity.setCopyWriting(text);
        }
    }

    /**
     * Sets the package only for a known platform whose app is installed, so the package stays null
     * for an unknown platform or a missing app. The installed-app check uses the application
     * context from BeautyPlusMeApplication, because this method has no caller context.
     */
    private static void handlePlatform(WebEntity entity) {
        if (!TextUtils.isEmpty(entity.getPlatform())) {
            String platform = entity.getPlatform();
            Application app = BeautyPlusMeApplication.getAppInstance();
            switch (platform) {
                case WebConstants.PLATFORM_FACEBOOK:
                    if (ShareHelper.isAppInstalled(app, "com.facebook.katana")) {
                        entity.setPlatformPackage("com.facebook.katana");
                    }
                    break;
                case WebConstants.PLATFORM_TWITTER:
                    if (ShareHelper.isAppInstalled(app, "com.twitter.android")) {
                        entity.setPlatformPackage("com.twitter.android");
                    }
                    break;
                case WebConstants.PLATFORM_INSTAGRAM:
                    if (ShareHelper.isAppInstalled(app, "com.instagram.android")) {
                        entity.setPlatformPackage("com.instagram.android");
                    }
                    break;
            }
        }
    }

    public String getCopyWriting() {
        return mCopyWriting;
    }

    public void setCopyWriting(String copyWriting) {
        mCopyWriting = copyWriting;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getImage() {
        return mImage;
    }

    public void setImage(String image) {
        mImage = image;
    }

    public String getItem() {
        return mItem;
    }

    public void setItem(String item) {
        mItem = item;
    }

    public String getLink() {
        return mLink;
    }

    public void setLink(String link) {
        mLink = link;
    }

    public String getPlatform() {
        return mPlatform;
    }

    public void setPlatform(String platform) {
        mPlatform = platform;
    }

    public String getPlatformPackage() {
        return mPlatformPackage;
    }

    public void setPlatformPackage(String platformPackage) {
        mPlatformPackage = platformPackage;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public boolean isHasPush() {
        return mHasPush;
    }

    public void setHasPush(boolean hasPush) {
        mHasPush = hasPush;
    }

    public String getMode() {
        return mMode;
    }

    public void setMode(String mode) {
        mMode = mode;
    }

    public String getTheme() {
        return mTheme;
    }

    public void setTheme(String theme) {
        mTheme = theme;
    }

}
