/*
 * Builds the javascript: URL strings that the native side loads into a CommonWebView to talk to
 * the page's MTJs bridge. The bridge script defines MTJs on window, and the other builders emit
 * calls to MTJs.postMessage or MTJs.dispatchEvent, so the bridge must be loaded first for them to
 * take effect. Replies to a page request go back by the numeric handler id the page passed.
 * Page-wide notices such as _init_, _onResume_ and _getCameraData_ go out as named events. The
 * image builders may downscale a picture and write the smaller JPEG beside the original, then
 * report that copy's path or its Base64 content.
 */
package com.renvozo.webview.mtscript;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.renvozo.library.util.app.AppUtils;
import com.renvozo.library.util.bitmap.BitmapUtil2;
import com.renvozo.library.util.locale.DisplayUtils;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.Base64Utils;
import com.renvozo.webview.utils.CacheUtils;
import com.renvozo.webview.utils.LogUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 构造js脚本 
 *
 */
public class JavaScriptFactory {

    /**
     * 分享页面获取分享信息时,可传3个参数
     * -width: 图片可接受的最小宽度
     *      示例  width:140
     * -height: 图片可接受的最小高度
     *      示例  height:140
     * -byte:  描述内容最小文字
     *      示例  byte:80
     * 例： MTJs.callSharePageInfo({width:140, height:140, byte:80});
     * */
    private static final String bridgeScript = "!function(a,b){function c(a,b){b=b?f(JSON.stringify(b)):\"\",a=y(a)?w(a,null,\"://\"):\"mtcommand://\"+a;var c=a+(b?\"?\"+b:\"\"),e=d(c,b);return a+=\"?handler=\"+e,{scheme:a,cmd:c,params:b,handler:e}}function d(a,b){var c=F[a];return c||(c=C++),F[a]=c,F[\"__\"+c]=b,c}function e(a){return\"MTJsWebviewConnect\"+a}function f(a){try{a=decodeURIComponent(a)}catch(b){}return a}function g(a){return a&&x(a)&&(a=encodeURIComponent(f(a))),a}function h(b,c){i(b);var d=e(b);c&&(E[d]=c,a.addEventListener(d,c,!1))}function i(b){var c=e(b),d=E[c];d&&(delete E[c],a.removeEventListener(c,d,!1))}function j(a,b,d){var e=c(a,b);return z(d)&&h(e.handler,function(a){var b=a.data,c=b.handler;i(c),d.call(MTJs,b)}),m(e.scheme),e}function k(a){var b=e(a.handler);return l(b,a),this}function l(c,d){var e=D[c];return e||(z(b.CustomEvent)?e=new b.CustomEvent(c,{bubbles:!0,cancelable:!0}):z(b.createEvent)&&(e=b.createEvent(\"Event\"),e.initEvent(c,!0,!0)),D[c]=e),d&&e&&(e.data=d),e?a.dispatchEvent(e):alert(\"MTJs Error: dispatchEvent\"),this}function m(a){return setTimeout(function(){var c=b.createElement(\"iframe\");c.src=a,c.style.display=\"none\",b.body.appendChild(c),setTimeout(function(){c.parentNode.removeChild(c)},300)},0),this}function n(a){if(!a)return\"\";a=\"__\"+a;var b;return b=F[a]?F[a]:\"\"}function o(a){if(!y(a))return this;var b={img_url:\"image\",content:\"description\",url:\"link\"};return Object.keys(b).forEach(function(c){if(a[c]){var d=a[c];delete a[c],a[b[c]]=d}}),G=a,this}function p(a){if(H)return H;var c=200,d=200,e=10;return y(a)&&(a.width&&(c=parseInt(a.width,10)||c),a.height&&(d=parseInt(a.height,10)||d),a[\"byte\"]&&(e=parseInt(a[\"byte\"],10)||e)),H={title:G.title||q(\"title\")||b.title,image:G.image||q(\"image\")||r(c,d),description:G.description||q(\"description\")||s(e),link:G.link||q(\"link\")||location.href}}function q(a){var c=b.querySelector('meta[property=\"og:'+a+'\"]');return c?c.getAttribute(\"content\")||\"\":\"\"}function r(a,c){var d=b.querySelectorAll(\"img\");if(d.length)for(var e=0,f=d.length;e<f;e++){var g=d[e],h=g.width,i=g.height;if(h>=a&&i>=c)return g.src}return\"\"}function s(a){var c=b.querySelector('meta[name=\"description\"]');if(c)return c.getAttribute(\"content\")||\"\";for(var d=\"h1,h2,h3,h4,h5,p\".split(\",\"),e=0,f=d.length;e<f;e++){var g=b.querySelectorAll(d[e]);if(g.length)for(var h=0,i=g.length;h<i;h++){var j=g[h],k=j.innerText;if(A(k)>=a)return k}}return\"\"}function t(a){var b={},c=\"sharePageInfo\",d=p(a);for(var e in d)d.hasOwnProperty(e)&&(G[e]?b[e]=encodeURIComponent(f(G[e])):b[e]=encodeURIComponent(d[e]));return z(G.success)?j(c,b,function(a){G.success(a)}):j(c,b),this}function u(b){return a.postImageData=function(){return I?b:void androidPostImageData.saveShareImage(b)},this}function v(b){return I?(a.postImageData=function(){return b},j(\"postImageData\")):(androidresult.saveToClient(b),this)}function w(a,b,c,d,e){return a?(b=b||\"&\",c=c||\"=\",y(a)?Object.keys(a).map(function(b){return!d&&e&&Array.isArray(a[b])&&(a[b]=a[b].map(function(a){return JSON.stringify(a)}).join(\",\")),d?b+c+g(\"\"+(y(a[b])||Array.isArray(a[b])?JSON.stringify(a[b]):a[b])):b+c+g(\"\"+(y(a[b])?JSON.stringify(a[b]):a[b]))}).join(b):a):\"\"}function x(a){return\"string\"==typeof a}function y(a){return\"[object Object]\"==Object.prototype.toString.call(a)}function z(a){return\"function\"==typeof a}function A(a){a=a.toString().trim();for(var b=0,c=0,d=a.length;c<d;c++)b+=a.charCodeAt(c)>0&&a.charCodeAt(c)<128?1:2;return Math.ceil(b/2)}var B=573,C=1,D={},E={},F={},G={},H=null,I=/(iPhone|iPad|iPod|iOS)/gi.test(navigator.userAgent),J=a.androidPostImageData;J=y(J)?J:{},J.saveShareImage=function(a){return prompt(\"MTJs:saveShareImage\",a)},a.androidPostImageData=J;var K=a.androidresult;K=y(K)?K:{},K.saveToClient=function(a){return prompt(\"MTJs:saveToClient\",a)},a.androidresult=K;var L={v:B,nativeCall:j,postMessage:k,dispatchEvent:l,send:m,getParams:n,onSharePageInfo:o,getSharePageInfo:p,callSharePageInfo:t,saveShareImage:u,saveToClient:v,stringify:w,isString:x,isObject:y,isFn:z,getByte:A};a.MTJs=L,a.WebviewJsBridge=L,a.MPJs=L,[\"Webview\",\"Meipai\"].forEach(function(a,b){L.dispatchEvent(a+\"JsBridgeReady\")})}(window,document);";

    /**
     * Adds the javascript: scheme so the bridge can be passed to loadUrl. The script installs one
     * object as window.MTJs, WebviewJsBridge and MPJs, then fires two events whose names end in
     * JsBridgeReady.
     */
    public static String getBridgeScript() {
        return "javascript:" + bridgeScript;
    }

    /**
     * Takes the extra data, extra init params and language from the given view. Unlike
     * getInitScript, it uses the view's own language rather than the one from LogUtils.
     */
    public static String getWebViewInitScript(final CommonWebView webView) {
        return buildInitScript(webView.getExtraData() ,webView.getExtraJsInitParams(), webView.getWebLanguage());
    }

    /**
     * The handler is inserted unquoted, so it must be a JS expression such as the numeric id from
     * getHandlerId. For example, handler "3" with code 0 gives
     * javascript:MTJs.postMessage({handler: 3, data: { code:0}});.
     */
    public static String getCodeScript(String handler, int code) {
        return "javascript:MTJs.postMessage({handler: " + handler + ", data: { code:" + code + "}});";
    }

    /**
     * data is inserted as raw JavaScript, so it must already be a valid literal such as a JSON
     * object. Null or empty data becomes an empty string literal, which keeps the object
     * well-formed.
     */
    public static String getDataScript(String handler, String data) {
        return "javascript:MTJs.postMessage({handler: " + handler + ", data: " + (TextUtils.isEmpty(data) ? " '' " : data) + "});";
    }

    /**
     * Fires the same _init_ event as getWebViewInitScript, for callers without a view, and takes
     * the language from LogUtils.
     */
    public static String getInitScript(String jsonStr, Map<String, String> initParams) {
        return buildInitScript(jsonStr ,initParams, LogUtils.getLanguage());

    }

    /**
     * Builds one object literal of device and app facts and fires it as the _init_ event. Extra
     * data is added under the key data only when it is non-empty. Keys and values from initParams
     * and from the global WebH5Config params are appended raw, so string values must carry their
     * own quotes. Entries come in map iteration order.
     */
    public static String buildInitScript(String jsonStr, Map<String, String> initParams, String language) {
        StringBuilder scriptBuilder = new StringBuilder();
        scriptBuilder.append("javascript:MTJs.dispatchEvent('_init_', {");
        scriptBuilder.append("width:").append(CacheUtils.getScreenWidth());
        scriptBuilder.append(", appVersion: '").append(AppUtils.getVersionName()).append("'");
        scriptBuilder.append(", language: '").append(language).append("'");
        // istest is sent as 1 or 0, while lowMachine and h5debug below are sent as true or false.
        scriptBuilder.append(", istest:").append(CommonWebView.getIsForTest() ? 1 : 0);  // 默认为0
        scriptBuilder.append(", platform:2");
        scriptBuilder.append(", device:'").append(DisplayUtils.getDeviceModel()).append("'");
        // RAM size is read once and reused, so the reported ram and the lowMachine flag come from
        // the same value.
        int ram = CacheUtils.getRamSize();
        scriptBuilder.append(", ram:").append(ram);
        scriptBuilder.append(", lowMachine:").append(CacheUtils.isLowMachine(ram)?"true":"false");
        scriptBuilder.append(", softid:").append(CommonWebView.getSoftId());
        scriptBuilder.append(", h5debug:").append(CommonWebView.getIsForDeveloper()?"true":"false");

        if (!TextUtils.isEmpty(jsonStr)) {
            scriptBuilder.append(", data: ").append(jsonStr);
        }

        if (initParams != null && initParams.size() > 0) {
            for (Map.Entry<String, String> entry : initParams.entrySet()) {
                scriptBuilder.append(", ").append(entry.getKey()).append(":").append(entry.getValue());
            }
        }

        // Config params are appended after initParams. A key present in both therefore appears
        // twice in the literal, and the later config value is the one the page sees.
        WebH5Config webH5Config = CommonWebView.getWebH5Config();
        if (webH5Config != null) {
            HashMap<String, String> params= webH5Config.getParams();
            if (params != null && params.size()>0) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    scriptBuilder.append(", ").append(entry.getKey()).append(":").append(entry.getValue());
                }
            }
        }

        scriptBuilder.append("});");
        return scriptBuilder.toString();
    }

    /**
     * Optionally downscales the image at filePath and returns two scripts: a _getCameraData_ event
     * and a handler reply, both carrying the same one-element array of width, height and path. A
     * zero target dimension means unconstrained. When both targets are set, the longer side
     * decides the factor, with width winning ties. Example: a 4000x3000 image with scaleWidth 1000
     * and scaleHeight 0 gives factor 0.25, and a scaled copy is saved as filePath plus _WxH.
     */
    public static String[] getCameraDataScripts(String handler, String filePath, int scaleWidth,
            int scaleHeight) {

        int[] imageSize = BitmapUtil2.getImageSize(filePath);
        String result;
        float scaleFactor = 1f;
        if (scaleWidth > 0 && scaleHeight == 0) {
            scaleFactor = scaleWidth / (float) imageSize[0];
        } else if (scaleHeight > 0 && scaleWidth == 0) {
            scaleFactor = scaleHeight / (float) imageSize[1];
        } else if (scaleHeight > 0 && scaleWidth > 0) {
            // Landscape or square images fit by width, portrait ones by height.
            if (imageSize[0] >= imageSize[1]) {
                scaleFactor = scaleWidth / (float) imageSize[0];
            } else {
                scaleFactor = scaleHeight / (float) imageSize[1];
            }
        }

        // Any factor other than 1, including one above 1, triggers a decode and re-encode. The
        // factor stays 1 when none of the branches above applies, such as when neither target is
        // positive.
        if (scaleFactor != 1f) {
            Bitmap original = BitmapUtil2.decodeFileFullSize(filePath);
            Bitmap bitmap = BitmapUtil2.scaleByFactor(original, scaleFactor, true);
            // If scaling returns null, the original path and size are reported unchanged.
            if (bitmap != null) {
                LogUtils.log("MTJavaScriptFactory", "scale image from " + imageSize[0] + "x" + imageSize[1]);
                imageSize[0] = bitmap.getWidth();
                imageSize[1] = bitmap.getHeight();
                // The new size doubles as a file suffix, so repeated calls that reach the same
                // size write to the same path.
                result = imageSize[0] + "x" + imageSize[1];
                String csPath = filePath + "_" + result;
                BitmapUtil2.saveBitmap(bitmap, csPath, Bitmap.CompressFormat.JPEG);
                bitmap.recycle();
                // From here on, the reply points at the scaled JPEG rather than the source file.
                filePath = csPath;
                LogUtils.log("MTJavaScriptFactory", "scale image to " + result);
            }
        }

        // result is rebuilt as a JS array literal, replacing the WxH text used above for the file
        // name.
        result = "[{width:" + imageSize[0] + ",height:" + imageSize[1] + ",img:'"
                + filePath + "'}]";
        String onGetCameraData =
                "javascript:MTJs.dispatchEvent('_getCameraData_'," + result + ");";
        String callback = getDataScript(handler, result);
        return new String[] {onGetCameraData, callback};
    }

    /**
     * Unlike the other builders, this one has no javascript: prefix, so the caller must add one or
     * run it through a path that evaluates plain script.
     */
    public static String getResumeScript() {
        return "MTJs.dispatchEvent('_onResume_');";
    }

    /**
     * Returns the image as Base64 inside {"img":...} through the handler reply. Images over
     * 1600*1200 = 1,920,000 pixels are first decoded down by pixel count and saved as a JPEG copy,
     * and that copy is what gets encoded. For example, 4000x3000 (12,000,000 pixels) is reduced,
     * while exactly 1600x1200 is kept. IOException is declared for the caller to handle.
     */
    public static String getImageDataScript(String handler, String filePath)
            throws IOException {
        String result;
        int[] imageSize = BitmapUtil2.getImageSize(filePath);
        if (imageSize[0] * imageSize[1] > 1600 * 1200) {
            // 最多只处理1600*1200
            Bitmap bitmap = BitmapUtil2.decodeFileByPixelCount(filePath, 1600, 1200);
            // If decoding fails, the full-size original is encoded instead.
            if (bitmap != null) {
                LogUtils.log("MTJavaScriptFactory", "scale image from " + imageSize[0] + "x" + imageSize[1]);
                imageSize[0] = bitmap.getWidth();
                imageSize[1] = bitmap.getHeight();
                result = imageSize[0] + "x" + imageSize[1];
                String csPath = filePath + "_" + result;
                BitmapUtil2.saveBitmap(bitmap, csPath, Bitmap.CompressFormat.JPEG);
                bitmap.recycle();
                filePath = csPath;
                LogUtils.log("MTJavaScriptFactory", "scale image to " + result);
            }
        }

        String base64ImageData = Base64Utils.encodeFileToBase64(filePath);
        return getDataScript(handler, "{\"img\":\"" + base64ImageData + "\"}");
    }

    /**
     * Replaces the page body with an empty string without reloading the page.
     */
    public static String getClearBodyScript() {
        return "javascript:document.body.innerHTML=\"\";";
    }
}
