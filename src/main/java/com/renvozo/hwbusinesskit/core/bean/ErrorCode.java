/*
 * Integer codes passed with load, show and preload failures: 1001 to 1013 are show failures, 1200
 * to 1209 load failures and 1300 to 1301 preload failures. The load range is declared in two
 * blocks, 1201 to 1204 first and then 1200 with 1205 to 1209, so a new code must be checked
 * against both blocks to avoid a duplicate value. RewardedVideoAd.show reports
 * SHOW_FAILED_AD_SLOT_NOT_FOUND, SHOW_FAILED_AD_CLOSED and SHOW_FAILED_AD_PLATFORM_NOT_FOUND from
 * its own checks.
 */
package com.renvozo.hwbusinesskit.core.bean;

/**
 * Plain int constants rather than an enum, so any int can be passed where a code is expected;
 * nothing here checks that a value is a known code.
 */
public class ErrorCode {

    //////////////////////////////////////////////////////

    /**
     * 加载超时
     */
    public static final int LOAD_FAILED_OVERTIME = 1201;

    /**
     * 加载数据返回异常
     */
    public static final int LOAD_FAILED_RESULT_ERROR = 1202;

    /**
     * 加载数据返回网络异常
     */
    public static final int LOAD_FAILED_RESULT_NETWORK_ERROR = 1203;

    /**
     * 加载数据返回空
     */
    public static final int LOAD_FAILED_RESULT_NO_FILL = 1204;

    //////////////////////////////////////////////////////

    /**
     * 展示失败：展示广告时，广告view为空
     */
    public static final int SHOW_FAILED_AD_VIEW_NULL = 1001;

    /**
     * 展示失败：数据加载失败
     */
    public static final int SHOW_FAILED_LOAD_ERROR = 1002;

    /**
     * 展示失败：网络错误
     */
    public static final int SHOW_FAILED_NETWORK_ERROR = 1003;

    /**
     * 展示失败：广告位关闭了
     */
    public static final int SHOW_FAILED_AD_CLOSED = 1004;

    /**
     * 展示失败：展示数据错误
     */
    public static final int SHOW_FAILED_DATA_ERROR = 1005;

    /**
     * 展示失败：代码执行过程中出现严重错误
     */
    public static final int SHOW_FAILED_CODE_EXCEPTION = 1006;

    /**
     * 展示失败：找不到对应广告位
     */
    public static final int SHOW_FAILED_AD_SLOT_NOT_FOUND = 1007;

    /**
     * 展示失败：找不到对应平台
     */
    public static final int SHOW_FAILED_AD_PLATFORM_NOT_FOUND = 1008;

    /**
     * 展示失败：没有图片数据可使用
     */
    public static final int SHOW_FAILED_NO_IMAGE_DATA = 1009;

    /**
     * 展示失败：图片加载失败
     */
    public static final int SHOW_FAILED_IMAGE_LOAD_FAILED = 1010;

    /**
     * 展示失败：图片加载被取消
     */
    public static final int SHOW_FAILED_IMAGE_LOAD_CANCELLED = 1011;

    /**
     * 展示失败：展示类型不支持
     */
    public static final int SHOW_FAILED_NOT_SUPPORT = 1012;

    /**
     * 展示失败：广告源没有准备好
     */
    public static final int SHOW_FAILED_NOT_PREPARE = 1013;
    //////////////////////////////////////////////////////

    /**
     * 加载失败：加载数据失败
     */
    public static final int LOAD_FAILED = 1200;


    /**
     * 加载失败：无缓存数据
     */
    public static final int LOAD_FAILED_NO_CACHE = 1205;

    /**
     * 加载失败：在线数据为空
     */
    public static final int LOAD_FAILED_ONLINE_EMPTY = 1206;

    /**
     * 加载失败：图片加载失败
     */
    public static final int LOAD_FAILED_IMAGE_LOAD_FAILED = 1207;

    /**
     * 加载失败：图片加载被取消
     */
    public static final int LOAD_FAILED_IMAGE_LOAD_CANCELLED = 1208;

    /**
     * 加载失败：数据类型不支持
     */
    public static final int LOAD_FAILED_NOT_SUPPORT = 1209;

    //////////////////////////////////////////

    /**
     * 预加载失败
     */
    public static final int PRELOAD_FAILED = 1300;

    /**
     * 预加载超时
     */
    public static final int PRELOAD_FAILED_OVERTIME = 1301;

}
