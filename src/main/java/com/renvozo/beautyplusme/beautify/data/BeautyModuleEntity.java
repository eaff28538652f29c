package com.renvozo.beautyplusme.beautify.data;

import java.io.Serializable;

/**
 * 美化第一模块，如效果，美颜，瘦脸
 *
 */
public class BeautyModuleEntity implements Serializable {

    /**
     * 模块标题
     */
    public String title;

    /**
     * 模块图标
     */
    public String drawable;

    /**
     * 模块类型，0 为切图模块
     */
    public int type;

    /**
     * 是否为最新
     */
    public boolean showNewIcon;
    /**
     * 是否显示应用状态
     **/
    public boolean showApplyState = false;

}
