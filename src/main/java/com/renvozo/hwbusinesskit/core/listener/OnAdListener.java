package com.renvozo.hwbusinesskit.core.listener;

import com.renvozo.hwbusinesskit.core.bean.AdData;

/**
 * Every callback has an empty default body, so subclasses override only the events they need.
 */
public abstract class OnAdListener {

    /**
     * 广告位请求广告成功时回调
     *
     * @param platform 广告平台
     */
    public void onLoaded(String platform) {
    }

    /**
     * 广告位展示广告成功时回调
     *
     * @param adData 广告信息
     */
    public void onShowed(AdData adData) {
    }

    /**
     * 广告展示结束（加载失败或者关闭广告）时回调
     *
     * @param platform 广告平台
     */
    public void onClosed(String platform) {
    }

    /**
     * 广告位展示时间结束时回调
     */
    public void onShowTimeUp() {
    }


    /**
     * 广告位请求数据成功时回调
     */
    public void onLoaded() {
    }

    /**
     * 广告位请求广告失败时回调
     *
     * @param errorCode 错误码
     */
    public void onFailed(int errorCode) {
    }

    public void onRewardedCompleted() {
    }

    public void onClick(AdData adData) {
    }
}
