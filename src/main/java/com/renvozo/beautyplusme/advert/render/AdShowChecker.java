/*
 * Decides whether an ad position may be shown by reading its show limit from the AdvertManager
 * singleton's config; only the limits 1 and 2 pass.
 */
package com.renvozo.beautyplusme.advert.render;

import com.renvozo.beautyplusme.advert.AdvertManager;

public class AdShowChecker {
    public static boolean isShowable(int position) {
        // 展示模式为 2 或 1 时可展示
        return AdvertManager.getInstance().getConfig().getShowLimit(position) == 2
                || AdvertManager.getInstance().getConfig().getShowLimit(position) == 1;
    }
}
