/*
 * Picks a platform for an ad slot through PlatformChooserHelper without loading any ad, returning
 * the chosen platform's name and the slot's link. The chosen index is kept in
 * mSelectedPlatformOrder so recordAdShowed can report that same platform back to the helper.
 * getCurrentPlatform must run before recordAdShowed for anything to be recorded.
 */
package com.renvozo.hwbusinesskit.core.ad;

import com.renvozo.hwbusinesskit.core.bean.AdSlot;
import com.renvozo.hwbusinesskit.core.bean.Platform;
import com.renvozo.hwbusinesskit.core.helper.PlatformChooserHelper;

import java.util.ArrayList;

/**
 * @desc 协议广告类
 */
public class ProtocolAd {
    private AdSlot mAdSlot;
    private PlatformChooserHelper mPlatformChooserHelper;
    /**
     * -1 means no platform chosen yet; recordAdShowed ignores that value.
     */
    private int mSelectedPlatformOrder = -1;

    public String getCurrentPlatform() {
        String platform = "";
        if (mPlatformChooserHelper == null || mAdSlot == null) {
            return platform;
        }
        try {
            // If the chooser throws, the empty name is returned and the field keeps its earlier
            // choice.
            mSelectedPlatformOrder = mPlatformChooserHelper.chooseAdPlatform(mAdSlot);
        } catch (Exception e) {
            return platform;
        }
        ArrayList<Platform> platformList = mAdSlot.getPlatforms();
        if (platformList != null) {
            // With platforms [a, b], index 1 gives b's name; index 2 or -1 falls through to the
            // empty string.
            if (mSelectedPlatformOrder > -1 && mSelectedPlatformOrder < platformList.size()) {
                if (platformList.get(mSelectedPlatformOrder) != null) {
                    return platformList.get(mSelectedPlatformOrder).getPlatform();
                }
            }
        }
        return platform;
    }

    public String getLink() {
        return mAdSlot != null ? mAdSlot.getLink() : null;
    }

    public void init(AdSlot pAdSlot, PlatformChooserHelper pPlatformChooserHelper) {
        mAdSlot = pAdSlot;
        mPlatformChooserHelper = pPlatformChooserHelper;
    }

    /**
     * 检查广告位开关是否开启
     */
    public boolean isOpen() {
        return mAdSlot != null && mAdSlot.isAd_switch();
    }

    /**
     * 记录广告展示
     */
    public void recordAdShowed() {
        // Records only after getCurrentPlatform has stored a valid index; the helper receives that
        // index rather than the platform name.
        if (mPlatformChooserHelper != null && mSelectedPlatformOrder > -1) {
            mPlatformChooserHelper.recordAdShowed(mAdSlot, mSelectedPlatformOrder);
        }
    }
}
