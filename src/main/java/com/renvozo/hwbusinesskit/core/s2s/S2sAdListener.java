/*
 * Callback pair through which S2sAdController reports a ready ad or a failure message.
 */
package com.renvozo.hwbusinesskit.core.s2s;

import com.renvozo.hwbusinesskit.core.s2s.bean.S2sAd;

/**
 * 服务器相关广告回调
 *
 */
public interface S2sAdListener {
    /**
     * 广告图片的获取成功
     */
    void onLoaded(S2sAd ad);

    void onFailed(String error);
}
