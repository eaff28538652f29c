/*
 * Wraps the TBS SDK WebView so that every constructor hides both scrollbars and, when the X5 core
 * is active, sends video playback parameters through the X5 extension. isSystemWebView decides
 * which core is in use by whether getX5WebViewExtension returns null, and the proxy and
 * description methods branch on that test. setHttpProxy and revertHttpProxy each pick one of three
 * routes: ProxyHelper on the underlying system WebView, ProxyHelper on the application context for
 * API levels above KitKat, or the X5 extension's setHttpSystemProxy misc method otherwise.
 */
package com.renvozo.webcore;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.renvozo.webcore.log.LogFacade;
import com.renvozo.webcore.proxy.ProxyHelper;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebView;

import java.util.Map;

public class MTWebView extends WebView{

    public MTWebView(Context context){
        // Delegating here means the scrollbar and video setup runs once, inside the two-argument
        // constructor.
        this(context, null);
    }

    public MTWebView(Context context, AttributeSet attr){
        super(context, attr);
        initScrollBars(context, attr);
    }

    public MTWebView(Context context, AttributeSet attr, int defStyle){
        super(context, attr, defStyle);
        initScrollBars(context, attr);
    }

    public MTWebView(Context context, AttributeSet attr, int defStyle, Map<String, Object> options, boolean newInstance){
        super(context, attr, defStyle, options, newInstance);
        initScrollBars(context, attr);
    }

    public MTWebView(Context context, AttributeSet attr, int defStyle, boolean newInstance){
        super(context, attr, defStyle, newInstance);
        initScrollBars(context, attr);
    }

    /**
     * Called from each constructor after super has built the view. Scrollbars are turned off on
     * the view returned by getView() rather than on this wrapper.
     */
    private void initScrollBars(Context context, AttributeSet attr){
        getView().setVerticalScrollBarEnabled(false);
        getView().setHorizontalScrollBarEnabled(false);

        applyVideoParams();
    }

    /**
     * Acts on the activity's window, not on any MTWebView instance, so it needs no view and can be
     * called before one exists.
     */
    public static void setTransparent(Activity activity){
        activity.getWindow().setFormat(PixelFormat.TRANSLUCENT);
    }

    /**
     * Does nothing when there is no X5 extension, that is, on the system core.
     */
    private void applyVideoParams(){
        IX5WebViewExtension x5WebViewExtension = getX5WebViewExtension();

        if (x5WebViewExtension != null){
            Bundle data = new Bundle();
            data.putInt("DefaultVideoScreen", 1);
            data.putBoolean("standardFullScreen", false);
            x5WebViewExtension.invokeMiscMethod("setVideoParams", data);
        }
    }

    /**
     * Returns false without touching any proxy when host is null or empty or when port is
     * negative; a port of 0 passes the check. Any Throwable from the chosen route is caught and
     * logged at debug level, and the result becomes false.
     */
    public boolean setHttpProxy(String host, int port){
        LogFacade.debug("set http proxy : " + host + ":" + port);
        boolean success = true;

        if (TextUtils.isEmpty(host) || port < 0){
            LogFacade.error("http proxy is invalid: " + host + ":" + port);
            return false;
        }

        try{
            // On the system core the proxy goes onto the underlying android.webkit.WebView, with
            // the application class name passed along to ProxyHelper.
            if (isSystemWebView() && getView() instanceof android.webkit.WebView){
                android.webkit.WebView systemWebView = (android.webkit.WebView) getView();
                success = ProxyHelper.setProxy(systemWebView, host, port
                        , systemWebView.getContext().getApplicationContext().getApplicationInfo().className);
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT){
                // Above KitKat (API 19), that is API 20 and up, the proxy is set through the
                // application context instead of the view.
                success = ProxyHelper.setProxy(getContext().getApplicationContext()
                        , host, port, getContext().getApplicationInfo().className);
            } else{
                IX5WebViewExtension x5WebViewExtension = getX5WebViewExtension();

                // The extension can still be null here when isSystemWebView was true but getView
                // was not an android.webkit.WebView on KitKat or below, so this path returns
                // false.
                if (x5WebViewExtension == null){
                    return false;
                }

                Bundle data = new Bundle();
                data.putString("address", host + ":" + port);
                x5WebViewExtension.invokeMiscMethod("setHttpSystemProxy", data);
            }
        } catch (Throwable t){
            success = false;
            LogFacade.debug(t, "set tbs http proxy error!");
        }

        return success;
    }

    /**
     * Mirrors setHttpProxy's three routes and its catch-all, with no input to validate.
     */
    public boolean revertHttpProxy(){
        boolean success = true;

        try{
            if (isSystemWebView() && getView() instanceof android.webkit.WebView){
                android.webkit.WebView systemWebView = (android.webkit.WebView) getView();
                success = ProxyHelper.revertProxy(systemWebView
                        , systemWebView.getContext().getApplicationContext().getApplicationInfo().className);
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT){
                Context applicationContext = getContext().getApplicationContext();
                success = ProxyHelper.revertProxy(applicationContext
                        , applicationContext.getApplicationInfo().className);
            } else{
                IX5WebViewExtension x5WebViewExtension = getX5WebViewExtension();

                if (x5WebViewExtension == null){
                    return false;
                }

                Bundle data = new Bundle();
                // Sends the address ":-1", an empty host with port -1, through the same misc
                // method that setHttpProxy uses.
                data.putString("address", ":-1");
                x5WebViewExtension.invokeMiscMethod("setHttpSystemProxy", data);
            }
        } catch (Throwable t){
            success = false;
            LogFacade.debug(t, "revert http proxy error.");
        }

        return success;
    }

    /**
     * Returns a fixed label for the system core, or the X5 label followed by the TBS version QbSdk
     * reports for this context.
     */
    public String getWebCoreDes(){
        String des;

        if (isSystemWebView()){
            des = "TBS-SYSTEM";
        } else{
            des = "TBS-X5_36840_" + QbSdk.getTbsVersion(getContext());
        }

        return des;
    }

    /**
     * Every core-dependent branch in this class rests on this test: a null X5 extension is taken
     * to mean the system WebView is rendering.
     */
    public boolean isSystemWebView(){
        return getX5WebViewExtension() == null;
    }
}
