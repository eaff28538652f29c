/*
 * Opens camera or album screens through ActivityNavigator, picking the screen either from a type
 * code or from a protocol URI's scheme prefix. Both entry points use the same three targets.
 * openProtocol builds its own WebEntity from the URI, while openByType uses the entity the caller
 * already parsed.
 */
package com.renvozo.beautyplusme.web;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.beautyplusme.share.ActivityNavigator;

public class WebRouter {

    /**
     * Type codes other than ZIPAI, FILTER_ZIPAI and MEIYAN do nothing.
     */
    public static void openByType(Context context, int type, Uri uri, WebEntity entity) {
        switch (type) {
            case WebConstants.TYPE_ZIPAI:  // 使用自拍滤镜
                ActivityNavigator.openCameraWithEntity(context, entity);
                break;
            case WebConstants.TYPE_FILTER_ZIPAI:  // 使用自拍滤镜带参数
                ActivityNavigator.openCameraWithUri(context, uri, entity);
                break;
            case WebConstants.TYPE_MEIYAN:
                ActivityNavigator.openAlbumWithEntity(context, entity);
                break;
            default:
                break;
        }
    }

    /**
     * 打开联动协议的zipai filter_zipai meiyan三个模块
     */
    public static void openProtocol(Context context, Uri uri) {
        // A null context or URI returns without building an entity.
        if (context == null || uri == null) {
            return;
        }
        WebEntity entity = WebEntity.generateWebEntity(uri);
        String url = uri.toString();
        // 自拍滤镜
        if (url.startsWith(WebConstants.SCHEME_ZIPAI)) {
            ActivityNavigator.openCameraWithEntity(context, entity);
        }
        // 美颜
        else if (url.startsWith(WebConstants.SCHEME_MEIYAN)) {
            ActivityNavigator.openAlbumWithEntity(context, entity);
        }
        // 自拍滤镜带参数
        else if (url.startsWith(WebConstants.SCHEME_FILTER_ZIPAI)) {
            ActivityNavigator.openCameraWithUri(context, uri, entity);
        }
    }

    public static boolean isProtocolUrl(String url) {
        return TextUtils.isEmpty(url) ? false : url.startsWith(WebConstants.SCHEME_APP);
    }
}
