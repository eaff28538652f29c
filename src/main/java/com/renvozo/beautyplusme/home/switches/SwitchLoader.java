/*
 * Fetches a JSON map of feature switches over OkHttp and applies the entries it recognizes to
 * settings. requestSwitches picks the test or production URL from the feature flag and enqueues
 * the call. The response's "switch" list is then passed entry by entry to handleSwitch, which acts
 * only on software_update entries whose version rule matches the installed version code.
 */
package com.renvozo.beautyplusme.home.switches;

import android.app.Activity;

import com.commsource.net.NetworkUtils;
import com.commsource.net.ResponseUtils;
import com.commsource.utils.AppVersionUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvozo.beautyplusme.common.utils.AppUtils;
import com.renvozo.beautyplusme.home.data.SwitchBean;
import com.renvozo.beautyplusme.settings.SettingsStore;
import com.renvozo.plusme.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Switch加载器
 *
 */

public class SwitchLoader {

    private Activity mActivity;

    private static final String SOURCE_TAG = "SwitchLoader";

    private static final String SOFTWARE_UPDATE_TYPE = "software_update";

    public SwitchLoader(Activity activity) {
        mActivity = activity;
    }

    /**
     * Runs on OkHttp's callback thread and writes the update switch to SettingsStore; entries of
     * any other type are ignored.
     */
    private void handleSwitch(SwitchBean switchBean) {
        if (mActivity != null) {
            switch (switchBean.getType()) {
                case SOFTWARE_UPDATE_TYPE:
                    if (isVersionMatch(AppVersionUtil.getVersionCode(mActivity), switchBean)) {
                        SettingsStore.setUpdateSwitch(mActivity,switchBean.isopen());
                    }
                    break;
            }
        }
    }

    /**
     * Returns true when the entry needs no version or targets all versions. For example, with a
     * ">=" rule and version 120, app code 125 matches. With the less-than rule, the absolute value
     * is compared, so version -130 also matches 125. Any other rule type returns false.
     */
    public static boolean isVersionMatch(int appVersionCode,SwitchBean switchBean) {
        if (switchBean.getNeed_version()!=SwitchBean.NOTNEEDVERSION && switchBean.getVertype()!=SwitchBean.ALL) {
            if(switchBean.getVertype() == SwitchBean.MORE_THAN_AND_EQUAL){
                return appVersionCode >= switchBean.getVersion();
            }else if(switchBean.getVertype() == SwitchBean.LESS_TAHN){
                return appVersionCode < Math.abs(switchBean.getVersion());
            }
            return false;
        }
        return true;
    }

    public String getSwitchUrl() {
        if (mActivity == null) {
            return null;
        }
        // Returns null when there is no activity; otherwise the feature flag chooses between the
        // test and the production switch URL.
        return AppUtils.isFeatureEnabled() ? mActivity.getString(R.string.app_test_switch_url) : mActivity.getString(R.string.app_switch_url);
    }

    public void requestSwitches() {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        // Without a usable network, no request is made and the stored switches are left as they
        // are.
        if (NetworkUtils.getNetworkType(mActivity) == NetworkUtils.NETWORK_OK) {

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS);

            OkHttpClient mOkHttpClient = builder.build();

            Request request = new Request.Builder().url(getSwitchUrl()).build();
            mOkHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read once as a string. A valid response that fails Gson parsing
                    // is caught and printed, so none of its switches are applied.
                    String responseString = response.body().string();
                    if (ResponseUtils.isValid(responseString)) {
                        try {
                            Gson gson = new Gson();
                            Map<String, ArrayList<SwitchBean>> modelMap = gson.fromJson(responseString, new TypeToken<Map<String, ArrayList<SwitchBean>>>() {
                            }.getType());
                            if (modelMap != null) {
                                ArrayList<SwitchBean> switches = modelMap.get("switch");
                                if (switches != null) {
                                    for (SwitchBean switchBean : switches) {
                                        handleSwitch(switchBean);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }
}
