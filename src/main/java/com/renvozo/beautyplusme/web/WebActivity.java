/*
 * Hosts the full-screen web page and acts as the view half of the web contract. It reads a URL
 * from the launching intent and wires a WebPresenterImpl into the web view through its script and
 * navigation listeners. From then on the presenter calls back into this activity to load URLs,
 * open external apps or in-app screens, and run the share flow. That flow runs showSharePopup,
 * then the popup listener, then presenter.prepareShare on a worker thread, and finally
 * onExtraEvent back on the UI thread. When the intent carries no URL, setup stops early and both
 * webView and presenter stay null, which is why the lifecycle methods check webView first.
 */
package com.renvozo.beautyplusme.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.commsource.utils.ToastUtils;
import com.renvozo.beautyplusme.common.activity.BaseActivity;
import com.renvozo.beautyplusme.common.widget.CommonProgressDialog;
import com.renvozo.beautyplusme.home.activity.HomeActivity;
import com.renvozo.beautyplusme.share.ShareHelper;
import com.renvozo.beautyplusme.web.WebContract.WebActivityView;
import com.renvozo.beautyplusme.web.WebContract.WebPresenter;
import com.renvozo.plusme.R;

import java.net.URISyntaxException;

public class WebActivity extends BaseActivity implements View.OnClickListener, WebActivityView {

    /**
     * Built lazily on first use and reused after that. It is shown when a share target is picked
     * and hidden when the shared file is ready or the activity is destroyed.
     */
    protected CommonProgressDialog loadingDialog = null;
    private BeautyPlusWebView webView;
    /**
     * Created on the first showSharePopup call and reused for every later one.
     */
    private SharePopupWindow sharePopup = null;  // 分享窗口
    /**
     * Set when the user picks a target in the popup and read in onExtraEvent once the file is
     * ready.
     */
    private String sharePackage = null;  // 分享目标包名
    private WebPresenter presenter;

    /**
     * The explicit url extra takes priority. The url query parameter of the intent's data URI is
     * used only when that extra is empty.
     */
    private void loadUrlFromIntent() {
        Intent intent = getIntent();
        String url = intent.getStringExtra(WebConstants.KEY_URL);
        if (TextUtils.isEmpty(url) && intent.getData() != null) {
            url = intent.getData().getQueryParameter(WebConstants.KEY_URL); // beautyplusme://webview?url=
        }
        // Without a URL, none of the listeners, the presenter or the page are set up.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        View goHomeButton = findViewById(R.id.ibtn_go_home);
        goHomeButton.setOnClickListener(this);

        String fromTag = intent.getStringExtra(WebConstants.KEY_FROM);
        // The follow-on-Facebook link is shown only when the activity was opened from the home_ad4
        // source.
        if (!TextUtils.isEmpty(fromTag) && fromTag.equals(WebConstants.FROM_HOME_AD4)) {
            findViewById(R.id.tv_follow_us_on_facebook).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_follow_us_on_facebook).setOnClickListener(this);
        }
        String title = intent.getStringExtra(WebConstants.KEY_TITLE_ALT);
        if (!TextUtils.isEmpty(title)) {
            ((TextView) findViewById(R.id.advert_title)).setText(title);
        }
        // The ad id defaults to 0 when no id extra is present. The presenter uses it only to tag
        // its analytics event.
        int advertId = intent.getIntExtra(WebConstants.KEY_ID, 0);
        presenter = new WebPresenterImpl(this, this, advertId, fromTag);

        webView = (BeautyPlusWebView) findViewById(R.id.advert_web);
        // Both listeners are inner classes of WebPresenterImpl, so they need the cast to create
        // instances bound to this presenter.
        webView.setMTCommandScriptListener(((WebPresenterImpl) presenter).new ScriptCommandListener());
        webView.setCommonWebViewListener(((WebPresenterImpl) presenter).new WebViewListener(WebConstants.MODE_ACTIVITY));
        webView.loadUrl(url);

    }

    private void showLoading() {
        if (loadingDialog == null) {
            CommonProgressDialog.CommonProgressDialogBuilder builder = new CommonProgressDialog.CommonProgressDialogBuilder(
                    WebActivity.this);
            builder.setTheme(R.style.waitingDialog).setCancelable(false).setCanceledOnTouchOutside(false);
            loadingDialog = builder.create();
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onLoadStart() {
    }

    @Override
    public void openEntity(int type, Uri intentUri, WebEntity entity) {
        WebRouter.openByType(this, type, intentUri, entity);
        finish();
    }

    @Override
    public void loadUri(Uri uri) {
        webView.loadUrl(uri.toString());
    }

    @Override
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }


    @Override
    public void openInApp(String packageName, Uri intentUri, String fallBackUrl) {
        Intent appIntent = new Intent(Intent.ACTION_VIEW, intentUri);
        appIntent.setPackage(packageName);
        try {
            startActivity(appIntent);
        } catch (Exception e) {
            loadUrl(fallBackUrl);
        }
    }


    @Override
    public void onExtraEvent(final String url, String extra) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                try {
                    ShareHelper.shareImage(WebActivity.this, sharePackage, url);
                } catch (ActivityNotFoundException ex) {
                    // The localized message is formatted with the target package name.
                    ToastUtils.showToast(WebActivity.this, String.format(getString(R.string.share_app_not_installed), sharePackage));
                } catch (NullPointerException ex) {
                    ToastUtils.showToast(WebActivity.this, R.string.download_failed);
                }
            }
        });
    }

    @Override
    public void showSharePopup() {
        if (sharePopup == null) {
            sharePopup = new SharePopupWindow(this, new SharePopupWindow.ShareTargetListener() {
                @Override
                public void onShareTarget(String targetPackage) {
                    showLoading();
                    sharePackage = targetPackage;
                    presenter.prepareShare();
                }
            });
        }
        sharePopup.showAtLocation((View) findViewById(R.id.rl_advert_web), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void openExternal(Uri uri) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            ToastUtils.showToast(this, R.string.open_failed);
        }

    }

    @Override
    public void openIntentUri(Uri uri) {
        try {
            Intent intent = Intent.getIntent(uri.toString());
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
            startActivity(intent);
        } catch (URISyntaxException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        } catch (ActivityNotFoundException e) {
            String uriString = uri.toString();
            if (!uriString.contains(WebConstants.INSTAGRAM_NAME) && uriString.contains(WebConstants.INSTAGRAM_LOWER)) {
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_go_home:
                // A non-empty data string means the activity was opened through a deep link. In
                // that case Home is started with CLEAR_TOP and SINGLE_TOP so that it ends up under
                // this page, or is brought forward if it already exists. Otherwise the activity
                // just finishes.
                if (!TextUtils.isEmpty(getIntent().getDataString())) {
                    Intent goHomeIntent = new Intent(this, HomeActivity.class);
                    goHomeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(goHomeIntent);
                }
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advert_web);
        loadUrlFromIntent();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (webView != null) {
            // Forwards results so the web view can complete requests it started for the page.
            webView.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            ((RelativeLayout) findViewById(R.id.rl_advert_web)).removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }
        hideLoading();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the page history first and leaves the activity only when there is no
        // history.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

}
