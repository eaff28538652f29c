/*
 * Defines the two sides that the web page screen is split into. WebActivityView lists the UI
 * actions that the presenter may request. WebPresenter adds the share step that the view triggers.
 */
package com.renvozo.beautyplusme.web;

import android.net.Uri;

import com.renvozo.beautyplusme.AppCallback;
import com.renvozo.beautyplusme.AppMarker;

public class WebContract {

    public interface WebActivityView extends AppMarker {

        void onExtraEvent(String url, String subject);

        void loadUrl(String url);

        void onLoadStart();

        void openExternal(Uri intentUri);

        void openEntity(int type, Uri uri, WebEntity entity);

        void openIntentUri(Uri intentUri);

        void openInApp(String packageName, Uri intentUri, String fallBackUrl);

        void loadUri(Uri intentUri);

        void showSharePopup();

    }


    /**
     * Implemented by WebPresenterImpl. prepareShare reports its result through
     * WebActivityView.onExtraEvent.
     */
    public interface WebPresenter extends AppCallback {
        void prepareShare();
    }

}
