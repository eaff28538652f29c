/*
 * Extends MTWebView into a ready-configured browser view. Every constructor runs initWebView,
 * which sets the user agent and WebSettings, installs a download listener and the common web and
 * chrome clients, and logs the active core. Pages load through loadUrlWithParams: it stores the
 * target in redirectUrl and either loads it at once, or asks CacheUtils to prepare a cached
 * package, whose progress returns through onStateChanged and ends in reloadPage. Scripts run
 * through evaluateJavascript on KitKat and later, and through a javascript: URL or
 * CommonJsExecutor before that. Static fields hold process-wide flags, the soft id and the shared
 * WebH5Config, while onPause, onResume and destroy track pause state, run the resume script and
 * clean up.
 */
package com.renvozo.webview.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;

import com.renvozo.library.util.net.NetworkInfoUtils;
import com.renvozo.webcore.MTWebConst;
import com.renvozo.webcore.MTWebView;
import com.renvozo.webcore.WebCoreCallback;
import com.renvozo.webcore.WebCoreManager;
import com.renvozo.webview.WebViewResources;
import com.renvozo.webview.download.DownloadUtils;
import com.renvozo.webview.listener.CommonWebViewListener;
import com.renvozo.webview.listener.WebViewScriptListener;
import com.renvozo.webview.mtscript.JavaScriptFactory;
import com.renvozo.webview.mtscript.MTCommandDispatcher;
import com.renvozo.webview.mtscript.MTCommandSharePhotoScript;
import com.renvozo.webview.mtscript.WebH5Config;
import com.renvozo.webview.utils.CacheUtils;
import com.renvozo.webview.utils.LogUtils;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * WebView的通用类
 */
public class CommonWebView extends MTWebView implements CacheUtils.CacheCallback {

    private static final String TAG = "CommonWebView";

    /**
     * Process-wide value shared by every instance; this class only stores it through setSoftId and
     * returns it from getSoftId.
     */
    private static int softId = 0;

    /**
     * Process-wide switch exposed through isWriteLog and setWriteLog; nothing in this class reads
     * it.
     */
    private static boolean writeLog;

    /**
     * 是否是开发版
     */
    private static boolean isForDeveloper = false;

    /**
     * 是否是测试版
     */
    private static boolean isForTest = false;

    /**
     * Read by canGoBack for the load-failure state; replaced whenever setWebViewClient is called.
     */
    private CommonWebViewClient webViewClient;
    /**
     * Receives the results forwarded by handleActivityResult; replaced whenever setWebChromeClient
     * is called.
     */
    private CommonWebChromeClient webChromeClient;
    /**
     * Shared by all instances; getWebH5Config creates a default one when nothing was set.
     */
    private static WebH5Config webH5Config;
    /**
     * Overwritten by every loadUrlWithParams call, including with null, and returned by
     * getExtraData.
     */
    private String extraData;

    /**
     * True from onPause until the next onResume; read through isPaused.
     */
    private boolean paused;
    /**
     * 记录重定向地址
     */
    private String redirectUrl;

    /**
     * 是否能下载APK文件，默认能下载
     */
    private boolean isCanDownloadApk = true;

    /**
     * Off by default; when on, addContextMenuItems offers a save entry for long-pressed images.
     */
    private boolean isCanSaveImageOnLongPress = false;

    /**
     * Optional, so every use is null-checked; onStateChanged reports cache-unpacking progress to
     * it as loading on or off.
     */
    private WebViewScriptListener mtCommandScriptListener;
    /**
     * Asked first by the download listener; returning true from shouldStartDownload stops the
     * built-in download.
     */
    private CommonWebViewListener commonWebViewListener;
    /**
     * Holds the headers map from the last loadUrlWithParams call, overwritten even with null, and
     * returned by getExtraJsInitParams.
     */
    private Map<String, String> extraJsInitParams;

    /**
     * Lets onResume skip the resume script on the first resume after creation.
     */
    private boolean firstResume = true;

    /**
     * Each constructor lets MTWebView build the view first and then runs initWebView, so every
     * instance gets the same settings, listener and clients.
     */
    public CommonWebView(Context context) {
        super(context);
        initWebView();
    }

    public CommonWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView();
    }

    public CommonWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebView();
    }

    /**
     * 不带回调初始化Web环境
     */
    public static void initEnvironmentDefault(Context context) {
        // Passes a null callback; otherwise behaves exactly like initEnvironment, including moving
        // the work to a background thread on the main thread.
        initEnvironment(context, null);
    }

    /**
     * 强制使用系统内核初始化Web环境
     */
    public static void initEnvironmentWithSystemCore(Context context) {
        LogUtils.logDebug(TAG, "initEnvironmentWithSystemCore");

        // Failures are only printed, so the method returns normally either way.
        try {
            WebCoreManager.forceWebType(context, MTWebConst.WebType.SYSTEM);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Initializes the web core through WebCoreManager. On the main thread it starts a new named
     * thread that uses the application context, so the caller never waits; on any other thread it
     * runs inline with the context as given.
     */
    public static void initEnvironment(final Context context, final WebCoreCallback callback) {
        // True only when called on the main looper's thread.
        final boolean willBlock = Looper.getMainLooper() == Looper.myLooper();

        // 不允许阻塞主线程
        if (willBlock) {
            LogUtils.logDebug(TAG, "initEnvironment async");

            final Context appContext = context.getApplicationContext();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        WebCoreManager.initWithCallback(appContext, callback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, "CommonWebView-initEnvironment").start();
        } else {
            LogUtils.logDebug(TAG, "initEnvironment sync");

            try {
                WebCoreManager.initWithCallback(context, callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
        // The base menu is built first, and the save-image item is appended after it.
        super.onCreateContextMenu(menu);
        addContextMenuItems(menu);
    }

    /**
     * do some custom menu operation
     */
    private void addContextMenuItems(ContextMenu menu) {
        // Does nothing unless save-on-long-press was enabled through setIsCanSaveImageOnLongPress.
        if (isCanSaveImageOnLongPress) {
            final WebView.HitTestResult hitTestResult = getHitTestResult();
            if (hitTestResult != null) {
                final int type = hitTestResult.getType();
                // Only plain images and images inside links get the entry; other hit types add
                // nothing.
                if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    MenuItem.OnMenuItemClickListener handler = new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            try {
                                // The hit extra is parsed as a URL first, so a malformed address
                                // is printed instead of reaching the downloader; the click counts
                                // as handled in both cases.
                                DownloadUtils.downloadImage(new URL(hitTestResult.getExtra()).toString());
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }
                            return true;
                        }
                    };

                    final String saveImage = getContext().getString(WebViewResources.StringResIds.meitu_webview_pic_save_pop);
                    // The item goes in group 0 at order 0 and uses this view's id as its item id.
                    menu.add(0, getId(), 0, saveImage).setOnMenuItemClickListener(handler);
                }
            }
        }
    }

    private void configWebSettings() {
        final WebSettings settings = getSettings();
        final String originUserAgent = settings.getUserAgentString();
        final String currentLanguage = getWebLanguage();
        // The suffix, built from the context and the current language, is joined to the core's
        // default user agent with one space.
        final String userAgent = originUserAgent + " " + LogUtils.getUserAgentSuffix(getContext(), currentLanguage);
        settings.setUserAgentString(userAgent);
        LogUtils.logInfo(TAG, "current userAgent is:" + userAgent);

        // An exception from enabling JavaScript is swallowed so that the remaining settings are
        // still applied.
        try {
            settings.setJavaScriptEnabled(true); // 支持js
        } catch (Exception e) {
        }

        settings.setPluginState(WebSettings.PluginState.ON); // 支持插件
        settings.setSupportZoom(true); // 支持缩放
        settings.setBuiltInZoomControls(true);
        settings.setAllowFileAccess(true); // 用于打开本地H5页面
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true); // 缩放至屏幕大小
        settings.setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过 JS打开新窗口
        settings.setDatabaseEnabled(true); // 打开数据库本地存储权限
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setDisplayZoomControls(false); // 不显示自带的缩放控件
        settings.setTextZoom(100); // 不缩放文字

        settings.setAppCacheEnabled(true);

        // 网络不可用，CommonWebView优先加载本地缓存
        if (!NetworkInfoUtils.isNetworkAvailable(getContext())) {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        // 系统内核下允许混合内容 (MIXED_CONTENT_COMPATIBILITY_MODE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isSystemWebView()) {
            settings.setMixedContentMode(2);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false); // 允许自动播放
        }

    }

    private void setupDownloadListener() {
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // An APK URL is refused, with only a log, once APK downloads are disabled; any
                // other download goes to DownloadUtils unless the external listener claims it.
                if (!isCanDownloadApk && LogUtils.isApkFile(url)) {
                    LogUtils.logError(TAG, "current can not download apk file!");
                } else {
                    // 外部监听未处理时才自行下载
                    if (commonWebViewListener == null || !commonWebViewListener.shouldStartDownload(url, userAgent, contentDisposition, mimetype, contentLength)) {
                        DownloadUtils.downloadFile(url);
                    }
                }
            }
        });
    }

    private void setupWebViewClient() {
        // 设置Web视图
        webViewClient = new CommonWebViewClient();
        webViewClient.setWebView(this);
        setWebViewClient(webViewClient);
    }

    private void setupWebChromeClient() {
        // 设置Chrome视图
        webChromeClient = new CommonWebChromeClient();
        webChromeClient.setWebView(this);
        setWebChromeClient(webChromeClient);
    }

    /**
     * 获取WebCore支持的语言
     */
    public String getWebLanguage() {
        // Delegates to LogUtils.getLanguage; configWebSettings puts the same value into the
        // user-agent suffix.
        return LogUtils.getLanguage();
    }

    /**
     * 初始化WebView设置
     */
    private void initWebView() {
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // A failure in configWebSettings is printed and initialization goes on, so the download
        // listener and both clients are still installed.
        try {
            configWebSettings();
        } catch (Exception e) {
            e.printStackTrace();
        }
        setupDownloadListener();
        setupWebViewClient();
        setupWebChromeClient();

        // Logged at error level, whatever the writeLog setting is.
        Log.e(TAG, "current web core: " + getWebCoreDes());
    }

    /**
     * 处理WebView返回值
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        // Does nothing when no chrome client is set; otherwise the result is passed on unchanged.
        if (webChromeClient != null) {
            LogUtils.logDebug(TAG, "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
            webChromeClient.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onStateChanged(int state, final boolean reload) {
        // Progress is dropped unless the context is a live Activity; otherwise it is handled on
        // that Activity's UI thread.
        if (isActivityAlive()) {
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (state) {
                        // Unpacking has begun, so the script listener is told that loading is on.
                        case CacheUtils.MODULAR_UNCOMPRESS_ZIPPING:
                            LogUtils.logDebug(TAG, "MODULAR_UNCOMPRESS_ZIPPING");

                            if (mtCommandScriptListener != null)
                                mtCommandScriptListener.onLoadingStateChanged(getContext(), true);
                            break;
                        // Unpacking succeeded: redirectUrl is reloaded, clearing the cache first
                        // when reload is true, and then loading is reported as off.
                        case CacheUtils.MODULAR_UNCOMPRESS_SUCCESS:
                            LogUtils.logInfo(TAG, "MODULAR_UNCOMPRESS_SUCCESS");

                            reloadPage(reload);

                            if (mtCommandScriptListener != null)
                                mtCommandScriptListener.onLoadingStateChanged(getContext(), false);
                            break;
                        // A failure only ends the loading indication; no page is loaded.
                        case CacheUtils.MODULAR_UNCOMPRESS_FAILED:
                            LogUtils.logWarn(TAG, "MODULAR_UNCOMPRESS_FAILED");

                            if (mtCommandScriptListener != null)
                                mtCommandScriptListener.onLoadingStateChanged(getContext(), false);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * True only for an Activity context that is not finishing and, on API 17 and later, is not
     * destroyed; an application context or any other context gives false.
     */
    private boolean isActivityAlive() {
        boolean isActivityAlive = false;
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            if (!activity.isFinishing()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) { // the activity is not destroyed
                    isActivityAlive = !activity.isDestroyed();
                } else {
                    isActivityAlive = true;
                }
            }
        }
        return isActivityAlive;
    }

    /**
     * 重新加载网页
     */
    private void reloadPage(boolean needClear) {
        // Needs a non-empty redirectUrl and a live Activity, so a view built on a non-Activity
        // context never loads through this path.
        if (!TextUtils.isEmpty(redirectUrl) && isActivityAlive()) {
            if (needClear) {
                // The cache is cleared with includeDiskFiles set to false before the reload.
                clearCache(false);
            }

            loadUrl(redirectUrl);
        }
    }

    /**
     * 以重定向方式加载给定内容，不使用缓存
     */
    public void executeJavascript(String script) {
        // Passes the argument to loadUrlWithRedirect with no cache key, so it replaces
        // redirectUrl, clears extraData and the headers, and is loaded through reloadPage.
        loadUrlWithRedirect(script, null, null, null);
    }

    /**
     * 执行JavaScript，在4.4（Build.VERSION_CODES.KITKAT）及以上通过WebView.evaluateJavascript执行，
     * 之前的版本使用javascript协议执行
     *
     * @param script
     * @param callback
     */
    public void executeJavascriptWithCallback(final String script, final JsResultCallback callback) {
        LogUtils.logDebug(TAG, "executeJavascript: " + script);
        // From KitKat on, the result arrives through the ValueCallback after evaluation rather
        // than being returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            evaluateJavascript(script, new ValueCallback() {
                private void handleResult(String rs) {
                    if (callback != null) {
                        // After decoding, one pair of enclosing quotes is removed and then every
                        // backslash is removed; for example, the text "a\"b" with its outer quotes
                        // becomes a"b.
                        String result = LogUtils.decodeJsValue(rs);
                        // remove quot
                        if (result != null && result.startsWith("\"") && result.endsWith("\""))
                            result = result.substring(1, result.length() - 1).replaceAll("\\\\", "");

                        LogUtils.logDebug(TAG, "onReceiveValue: " + result);

                        callback.onResult(result);
                    }
                }

                @Override
                public void onReceiveValue(Object value) {
                    handleResult((String) value);
                }
            });
        } else {
            // Before KitKat, returning a value needs CommonJsExecutor; without a callback the
            // script runs as a javascript: URL and its result is not kept.
            if (callback != null) {
                CommonJsExecutor.getInstance().executeJs(this, script, callback);
            } else {
                loadUrl("javascript:" + script);
            }
        }
    }

    /**
     * 执行JavaScript
     *
     * @param script javaScript内容
     */
    public void executeJavascriptSimple(String script) {
        executeJavascriptWithCallback(script, null);
    }

    public void setCommonWebViewListener(final CommonWebViewListener listener) {
        commonWebViewListener = listener;
    }

    public CommonWebViewListener getCommonWebViewListener() {
        return commonWebViewListener;
    }

    /**
     * 加载Url
     *
     * @see WebView#loadUrl(String url, Map additionalHttpHeaders)
     */
    public void loadUrlWithHeaders(String url, Map<String, String> headers) {
        // Uses no cache key, so the page loads at once through reloadPage; the headers map is
        // stored as extraJsInitParams, and loading goes through loadUrl(String).
        loadUrlWithParams(url, null, null, null, headers);
    }

    /**
     * 重定向加载方法
     *
     * @param url       重定向地址
     * @param cacheKey  缓存KEY（为空时直接加载重定向地址）
     * @param cacheDir  缓存文件夹
     * @param extraData 附加参数
     */
    public void loadUrlWithRedirect(String url, String cacheKey, String cacheDir, String extraData) {
        loadUrlWithParams(url, cacheKey, cacheDir, extraData, null);
    }

    /**
     * 重定向加载方法
     *
     * @param url       重定向地址
     * @param cacheKey  缓存KEY（为空时直接加载重定向地址）
     * @param cacheDir  缓存文件夹
     * @param extraData 附加参数
     * @param headers   JS初始化附加参数
     */
    public void loadUrlWithParams(String url, final String cacheKey, String cacheDir, String extraData, Map<String, String> headers) {
        // All three fields are overwritten on each call, even with null, before any loading takes
        // place.
        this.redirectUrl = url;
        this.extraData = extraData;
        this.extraJsInitParams = headers;


        if (!TextUtils.isEmpty(redirectUrl)) {
            if (!TextUtils.isEmpty(cacheKey)) {
                CacheUtils.loadCachedUrl(cacheKey, cacheDir, CommonWebView.this);
            } else {
                reloadPage(false);
            }
        }
    }

    @Override
    public void loadUrl(String url) {
        // Exceptions from the core are printed rather than passed to the caller.
        try {
            LogUtils.logDebug(TAG, "loadUrl : " + url);
            super.loadUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        try {
            LogUtils.logDebug(TAG, "loadUrl : " + url + "\nheaders : " + additionalHttpHeaders);
            super.loadUrl(url, additionalHttpHeaders);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //----------------------get set方法--------------------//

    public String getRedirectUrl() {
        return redirectUrl;
    }

    /**
     * 返回是否能下载APK文件
     */
    public boolean getIsCanDownloadApk() {
        return isCanDownloadApk;
    }

    /**
     * 加载默认脚本
     */
    public void loadDefaultScript() {
        loadUrl(JavaScriptFactory.getClearBodyScript());
    }

    /**
     * 设置是否能下载APK文件
     *
     * @param isCanDownloadApk
     */
    public void setIsCanDownloadApk(boolean isCanDownloadApk) {
        this.isCanDownloadApk = isCanDownloadApk;
    }

    /**
     * 设置是否长按图片保存
     *
     * @param isCanSaveImageOnLongPress
     */
    public void setIsCanSaveImageOnLongPress(boolean isCanSaveImageOnLongPress) {
        this.isCanSaveImageOnLongPress = isCanSaveImageOnLongPress;
    }

    /**
     * 是否是开发版
     */
    public static void setIsForDeveloper(boolean isForDeveloper) {
        CommonWebView.isForDeveloper = isForDeveloper;
    }

    /**
     * 获取是否是开发版
     */
    public static boolean getIsForDeveloper() {
        return isForDeveloper;
    }

    /**
     * 是否是测试版
     */
    public static void setIsForTest(boolean isForTest) {
        CommonWebView.isForTest = isForTest;
    }

    /**
     * 是否是测试版
     */
    public static boolean getIsForTest() {
        return isForTest;
    }

    public WebViewScriptListener getMTCommandScriptListener() {
        return mtCommandScriptListener;
    }

    public void setMTCommandScriptListener(WebViewScriptListener scriptListener) {
        mtCommandScriptListener = scriptListener;
    }

    public Map<String, String> getExtraJsInitParams() {
        return extraJsInitParams;
    }

    public String getExtraData() {
        return extraData;
    }

    public static void setWebH5Config(WebH5Config config) {
        webH5Config = config;
    }

    public static WebH5Config getWebH5Config() {
        // Created on first access when none was set, so the method does not return null.
        if (webH5Config == null)
            webH5Config = new WebH5Config();

        return webH5Config;
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        // Any client that is not a CommonWebViewClient causes IllegalArgumentException; an
        // accepted client is linked to this view before the core receives it.
        if (!(client instanceof CommonWebViewClient))
            throw new IllegalArgumentException("client must instanceof CommonWebViewClient");

        webViewClient = (CommonWebViewClient) client;
        webViewClient.setWebView(this);
        super.setWebViewClient(client);
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        // Same rule for chrome clients: only CommonWebChromeClient is accepted, and it is linked
        // to this view before the core gets it.
        if (!(client instanceof CommonWebChromeClient))
            throw new IllegalArgumentException("client must instanceof CommonWebChromeClient");

        webChromeClient = (CommonWebChromeClient) client;
        webChromeClient.setWebView(this);
        super.setWebChromeClient(client);
    }

    @Override
    public boolean canGoBack() {
        // With a client, back navigation is refused after a failed load even when history exists;
        // without a client, the core's answer is used.
        return webViewClient != null ? !webViewClient.isLoadFailed() && super.canGoBack() : super.canGoBack();
    }

    public static boolean isWriteLog() {
        return writeLog;
    }

    public static void setWriteLog(boolean isWriteLog) {
        CommonWebView.writeLog = isWriteLog;
    }

    public static void setSoftId(int softIdArg) {
        CommonWebView.softId = softIdArg;
    }

    public static int getSoftId() {
        return softId;
    }

    /**
     * if webview is pause
     */
    public boolean isPaused() {
        return paused;
    }

    @Override
    public void setDrawingCacheEnabled(boolean enabled) {
        // A non-system core ignores a request to enable the drawing cache and only logs it; a
        // request to disable it always passes through.
        if (isSystemWebView() == false && enabled) {
            LogUtils.logError(TAG, "X5 CORE can not call webview.setDrawingCacheEnabled(true). Ignore this invoke.");
        } else {
            super.setDrawingCacheEnabled(enabled);
        }
    }

    @Override
    public void setLayerType(int layerType, Paint paint) {
        // Only the system core accepts layer-type changes; other cores ignore them and log an
        // error.
        if (isSystemWebView()) {
            super.setLayerType(layerType, paint);
        } else {
            LogUtils.logError(TAG, "X5 CORE can not call webview.setLayerType(). Ignore this invoke.");
        }
    }

    @Override
    public void reload() {
        // Does nothing when no network is available.
        if (NetworkInfoUtils.isNetworkAvailable(getContext())) {
            final String oldUrl = getUrl();
            // 系统内核下直接重新加载当前地址
            if (isSystemWebView() && !TextUtils.isEmpty(oldUrl) && !"null".equals(oldUrl)) {
                loadUrl(oldUrl);
            } else {
                super.reload();
            }
        }
    }

    @Override
    public void destroy() {
        // Order matters: pending share-photo state is cleared first, then the view is detached and
        // its listeners released, then the shared JS executor is cleared, and only then is the
        // core destroyed.
        MTCommandSharePhotoScript.clearPending();

        releaseSystemCoreLeak();

        CommonJsExecutor.getInstance().clear();
        super.destroy();
    }

    /**
     * Fix leaks for AccessibilityManager
     */
    protected void releaseSystemCoreLeak() {
        LogUtils.logDebug(TAG, "releaseSystemCoreLeak");

        // Children are removed and the view leaves its parent first. On the system core,
        // reflection then empties the AccessibilityManager's private listener collection. A
        // missing field, a parent that is not a ViewGroup or any other exception is logged and
        // skips the steps that remain.
        try {
            removeAllViews();
            ViewGroup rootGroup = (ViewGroup) getParent();
            if (null != rootGroup)
                rootGroup.removeView(this);

            if (isSystemWebView()) {
                // 防止使用系统WebView时  Accessibility引起的泄漏
                AccessibilityManager manager = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
                Field accessibilityStateListenersField = manager.getClass().getDeclaredField("mAccessibilityStateChangeListeners");
                if (null != accessibilityStateListenersField) {
                    accessibilityStateListenersField.setAccessible(true);
                    Object listeners = accessibilityStateListenersField.get(manager);
                    if (null != listeners) {
                        // The collection is cleared whether it is a List or a Map; any other type
                        // is left alone.
                        if (listeners instanceof List) {
                            ((List) listeners).clear();
                        } else if (listeners instanceof Map) {
                            ((Map) listeners).clear();
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "releaseSystemCoreLeak interrupt\n" + e.toString());
        }

    }

    @Override
    public void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;

        // 第一次resume时不需要执行JS
        if (firstResume) {
            firstResume = false;
            return;
        }

        // On later resumes, MTCommandDispatcher gets the resume script first, and it runs in the
        // page only when the dispatcher does not handle it.
        final String script = JavaScriptFactory.getResumeScript();
        if (!MTCommandDispatcher.tryHandle(script)) {
            executeJavascriptSimple(script);
        }
    }
}
