/*
 * Base RelativeLayout for a native ad slot; it holds references to the common ad widgets and swaps
 * third-party ad views in and out of the hierarchy. Subclasses supply inflateContentView, and this
 * class only reads the widget fields. Each add method first detaches the previous view it tracks
 * and then attaches the new one, because a View that already has a parent cannot be added again.
 * removeOldAdContentView clears both third-party views and leaves mRlContainer in place.
 */
package com.renvozo.hwbusinesskit.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public abstract class BaseAdView extends RelativeLayout{

    public BaseAdView(Context context) {
        this(context, null);
    }

    public BaseAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * These fields are never assigned in this class, so each getter returns null until a subclass
     * sets the field.
     */
    protected RelativeLayout mRlContainer;
    protected ImageView mIvIcon;
    protected ImageView mIvAdChoices;
    protected TextView mTvTitle;
    protected TextView mTvContent;
    protected TextView mTvButton;

    // 默认的广告标识
    protected View mViewPlatformAdChoices;
    // 已添加的Google原生广告布局
    protected ViewGroup mGoogleNativeAdView;
    // 已添加的Facebook广告标识布局
    protected View mFacebookAdChoicesView;

    public RelativeLayout getRlContainer() {
        return mRlContainer;
    }

    public ImageView getIvIcon() {
        return mIvIcon;
    }

    public ImageView getIvAdChoices() {
        return mIvAdChoices;
    }

    public TextView getTvTitle() {
        return mTvTitle;
    }

    public TextView getTvContent() {
        return mTvContent;
    }

    public TextView getTvButton() {
        return mTvButton;
    }

    public View getViewPlatformAdChoices() {
        return mViewPlatformAdChoices;
    }

    public abstract void inflateContentView();

    /**
     * add HH广告容器
     */
    public void addContentView() {
        // Does nothing while mRlContainer is null. Detaching first also covers a container that is
        // already a child of this view: it is removed and then re-added as the last child.
        if(mRlContainer != null) {
            // if adView has parent, remove it
            separateContentView();
            addView(mRlContainer);
        }
    }

    /**
     * 移除HH广告容器
     */
    public void separateContentView() {
        if(mRlContainer != null) {
            ViewGroup container = (ViewGroup)mRlContainer.getParent();
            if(container != null) {
                container.removeView(mRlContainer);
            }
        }
    }

    /**
     * add Google广告容器
     */
    public void addGoogleNativeAdView(ViewGroup viewGroup) {
        // 先移除老的Google广告
        removeGoogleNativeAdView();
        // 再添加自己的
        addView(viewGroup);
        // Tracked so that the next add or removeOldAdContentView can detach it.
        mGoogleNativeAdView = viewGroup;
    }

    /**
     * 移除Google广告容器
     */
    private void removeGoogleNativeAdView() {
        // The reference is cleared only when the view had a parent. A view without a parent stays
        // referenced until the next add replaces it.
        if(mGoogleNativeAdView != null) {
            ViewGroup container = (ViewGroup)mGoogleNativeAdView.getParent();
            if(container != null) {
                container.removeView(mGoogleNativeAdView);
                mGoogleNativeAdView = null;
            }
        }
    }

    /**
     * add Facebook广告标志容器
     */
    public void addFacebookAdChoices(View view, ViewGroup parent, ViewGroup.LayoutParams params) {
        // 先移除老的Facebook广告标识
        removeFacebookAdChoices();
        // 添加Facebook广告标识容器
        if(params == null) {
            // The parent can be any ViewGroup, not only this view. The view is tracked wherever it
            // was added, so removal goes through its actual parent.
            parent.addView(view);
        } else {
            parent.addView(view, params);
        }
        mFacebookAdChoicesView = view;
    }

    /**
     * 移除Facebook广告标志容器
     */
    public void removeFacebookAdChoices() {
        // As with the native ad view, the reference stays set when the view has no parent, and the
        // next add overwrites it.
        if(mFacebookAdChoicesView != null) {
            ViewGroup container = (ViewGroup)mFacebookAdChoicesView.getParent();
            if(container != null) {
                container.removeView(mFacebookAdChoicesView);
                mFacebookAdChoicesView = null;
            }
        }
    }

    /**
     * 移除老的广告容器
     */
    public void removeOldAdContentView() {
        // remove old facebook ad choice view
        removeFacebookAdChoices();
        // remove old google ad view
        removeGoogleNativeAdView();
    }
}
