/*
 * Handles the "link" command by opening a url either inside the app through the host callback
 * (type 1) or in another app through a VIEW intent (type 2). openWebView picks the path, and any
 * other type value is treated as 1. Every call ends with one reply script. The reply is an error
 * code script when islocal is set but FileUtil.isLocalFile rejects the url, and the default
 * handler script otherwise. The reply does not depend on whether the page actually opened.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.library.util.io.FileUtil;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import java.util.HashMap;

public class MTCommandOpenWebViewScript extends ScriptHandler {
    public static final String LINK_COMMAND = "link";
    private static final int TYPE_LOCAL = 1;
    private static final int TYPE_EXTERNAL = 2;

    public MTCommandOpenWebViewScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }

    protected void openWebView(Model model) {
        String url = model.url;
        int type = model.type;

        // Example: a type missing from the JSON stays 0 after Gson parsing and is turned into
        // TYPE_LOCAL here.
        if (type != TYPE_LOCAL && type != TYPE_EXTERNAL) {
            type = TYPE_LOCAL;
        }

        switch (type) {
            case TYPE_LOCAL:
                // The share-button and header flags travel with the url and the data, which is
                // serialised back to JSON for the host.
                ShareOptions shareOptions = new ShareOptions();
                shareOptions.showShareButton = model.show_shareButton;
                shareOptions.hideHeader = model.hideHeader;
                openPage(model.islocal, url, toJson(model.data), shareOptions);
                break;
            case TYPE_EXTERNAL:
                Activity activity = getActivity();
                if (activity != null && !TextUtils.isEmpty(url)) {
                    Uri uri = Uri.parse(url);
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }

        // This check uses islocal even for type 2, so an external open with islocal set can still
        // get the error reply.
        if (model.islocal && (!FileUtil.isLocalFile(model.url))) {
            evaluateScript(JavaScriptFactory.getCodeScript(getHandlerId(), 110));
        } else {
            evaluateScript(getHandlerScript());
        }
    }

    /**
     * Without a callback nothing opens, and openWebView still sends its reply.
     */
    public void openPage(boolean isLocalUrl, String url, String data, ShareOptions shareOptions) {
        if (callback != null) {
            callback.showPermissionDialog(getActivity(), isLocalUrl, url, data, shareOptions);
        }
    }

    @Override
    public boolean isValid() {
        respond(new ModelCallback<Model>(Model.class) {
            @Override
            public void onModelParsed(Model model) {
                openWebView(model);
            }
        });
        return true;
    }

    @Override
    public boolean isAuthorized() {
        return true;
    }

    public static class Model implements UnProguard {
        public HashMap data;
        public boolean hideHeader;
        public boolean islocal;
        public boolean show_shareButton;
        /**
         * 1 opens inside the app, 2 opens externally; any other value acts as 1.
         */
        public int type;
        public String url;
    }
}
