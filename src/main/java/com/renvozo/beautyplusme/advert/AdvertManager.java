/*
 * Singleton that chooses which ad network loads each position, tracks whether any network holds a
 * ready ad, and hands ready ads to callers. init stores the config and creates the platforms,
 * which report back through the AdEventListener methods here. The choice rotates by weight using a
 * per-position counter in AdvertPreferences: tryShow advances it after each show, and onAdFailed
 * jumps it to the next network's range before retrying. showOrLoad either shows at once or parks a
 * weak callback that onAdLoaded later uses. Before init, config is null and loading and showing do
 * nothing.
 */
package com.renvozo.beautyplusme.advert;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.renvozo.beautyplusme.advert.AdCallbacks.AdEventListener;
import com.renvozo.beautyplusme.advert.AdShowContracts.AdShowCallback;
import com.renvozo.beautyplusme.advert.AdShowContracts.AdShower;
import com.renvozo.beautyplusme.advert.config.AdvertConfig;
import com.renvozo.beautyplusme.advert.config.AdvertConstants;
import com.renvozo.beautyplusme.advert.config.AdvertPreferences;
import com.renvozo.beautyplusme.advert.listener.AdvertCallback;
import com.renvozo.beautyplusme.advert.render.AdShowChecker;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdvertManager implements AdEventListener, AdShower {
    private static AdvertManager instance;

    /**
     * Keyed by the platform constants, whatever the case of the ids in the config.
     */
    private Map<String, AdPlatform> platforms = new HashMap<>();
    private AdvertCallback showCallback;
    /**
     * Held weakly so a parked callback does not keep its owner alive; there is one per position,
     * and a later showOrLoad replaces it.
     */
    private SparseArray<WeakReference<AdShowCallback>> pendingCallbacks = new SparseArray<>();
    private AdvertConfig config;

    private AdvertManager() {

    }

    public static AdvertManager getInstance() {
        if (instance == null) {
            synchronized (AdvertManager.class) {
                if (instance == null) {
                    instance = new AdvertManager();
                }
            }
        }
        return instance;
    }

    /**
     * Picks the first platform whose running weight total exceeds the show counter: with weights
     * {3, 3}, counters 0 to 2 pick facebook and 3 to 5 pick admob. Returns null when the position
     * has no platforms or weights, when the counter reaches the total, or when the chosen id has
     * no created platform.
     */
    private AdPlatform selectPlatform(Context context, int position) {
        AdPlatform selected = null;
        SparseArray<String> platforms = config.getPlatformsAt(position);
        SparseIntArray weights = config.getWeights(position);
        if (platforms == null
                || weights == null
                || (platforms == null && weights == null)) {
            return null;
        }
        int step = AdvertPreferences.getShowTimes(context, position);
        int count = 0;
        for (int i = 0, size = platforms.size(); i < size; i++) {
            count += weights.valueAt(i);
            if (step < count) {
                String selectedKey = platforms.valueAt(i);
                selected = this.platforms.get(selectedKey);
                break;
            }
        }
        return selected;

    }

    private void recordShow(Context context, int position, AdPlatform selected) {
        if (config == null) {
            return;
        }
        int count = config.getTotalWeight(position);
        if (count == 0) {
            return;
        }
        int step = AdvertPreferences.getShowTimes(context, position);
        // Cycles the counter modulo the total weight, 0 to 5 for the defaults, so over one cycle
        // selectPlatform picks each platform as often as its weight.
        AdvertPreferences.setShowTimes(context, position, (step + 1) % config.getTotalWeight(position));
        // Removes the ad from the platform so getState reads STATE_FAILED and the next loadAd can
        // fetch again; the caller keeps the object it got in onAdReady.
        selected.reset(position);
        if (showCallback != null) {
            String platformId = "null";
            if (selected instanceof FacebookAdPlatform) {
                platformId = AdvertConstants.PLATFORM_FACEBOOK;
            } else if (selected instanceof AdmobLoader) {
                platformId = AdvertConstants.PLATFORM_ADMOB;
            }
            showCallback.onAdShown(platformId, position);
        }
    }

    private AdPlatform findLoadedPlatform(int position) {
        // HashMap order decides the winner when several platforms hold a loaded ad.
        for (String key : platforms.keySet()) {
            AdPlatform platform = platforms.get(key);
            if (platform != null
                    && platform.getLoadState(position) == AdvertConstants.STATE_LOADED) {
                return platform;
            }
        }
        return null;
    }

    private void createPlatforms() {
        String[] platformIDs = config.getPlatformIds();
        if (platformIDs != null && platformIDs.length > 0) {
            for (String id : platformIDs) {
                if (id.equalsIgnoreCase(AdvertConstants.PLATFORM_FACEBOOK)) {
                    FacebookAdPlatform facebookAdLoader = new FacebookAdPlatform(this, config);
                    platforms.put(AdvertConstants.PLATFORM_FACEBOOK, facebookAdLoader);
                } else if (id.equalsIgnoreCase(AdvertConstants.PLATFORM_ADMOB)) {
                    AdmobLoader admobLoader = new AdmobLoader(this, config);
                    platforms.put(AdvertConstants.PLATFORM_ADMOB, admobLoader);
                }
            }
        }
    }

    public int getState(int position) {
        if (config == null) {
            return AdvertConstants.STATE_FAILED;
        }
        for (String key : platforms.keySet()) {
            AdPlatform platform = platforms.get(key);
            // The first non-failed state wins, so STATE_LOADING or STATE_LOADED on any network
            // keeps loadAd from starting another request.
            if (platform != null && platform.getLoadState(position) != AdvertConstants.STATE_FAILED) {
                return platform.getLoadState(position);
            }
        }
        return AdvertConstants.STATE_FAILED;
    }

    @Override
    public void loadAd(Activity activity, int position) {
        if (config != null
                && config.isEnabled(position)
                && getState(position) == AdvertConstants.STATE_FAILED
                && AdShowChecker.isShowable(position)) {
            AdPlatform selected = selectPlatform(activity, position);
            if (selected != null) {
                selected.load(activity, position);
            }
        }

    }

    @Override
    public void showOrLoad(Activity activity, int position, AdShowCallback callback) {
        if (config != null
                && config.getShowLimit(position) == AdvertConstants.STATE_CLICKED) {
            // STATE_CLICKED shares the value 2 with STATE_LOADED, so this branch runs when
            // getState reports a loaded ad.
            if (getState(position) == AdvertConstants.STATE_CLICKED) {
                tryShow(activity, callback, position);
            } else {
                // onAdLoaded later takes this callback and shows through it.
                WeakReference<AdShowCallback> showCallback = new WeakReference<>(callback);
                pendingCallbacks.put(position, showCallback);
                loadAd(activity, position);
            }
        }
    }

    @Override
    public void onAdLoaded(Activity activity, String platformId, int position) {
        Log.v(AdvertConstants.TAG_LOG, "广告拉取成功---" + " 平台:" + platformId + " 位置:" + position);
        // Only a callback parked by showOrLoad and still reachable triggers a show; it is removed
        // afterwards, so it fires once.
        if (config != null
                && config.getShowLimit(position) == AdvertConstants.STATE_CLICKED
                && pendingCallbacks.get(position) != null && pendingCallbacks.get(position).get() != null) {
            tryShow(activity, pendingCallbacks.get(position).get(), position);
            pendingCallbacks.remove(position);
        }
    }

    @Override
    public void onAdFailed(final Activity activity, String platformId, int position, String msg) {
        Log.v(AdvertConstants.TAG_LOG, "广告拉取失败---" + " 平台:" + platformId + " 位置:" + position
                + " 错误信息:" + msg);
        if (config == null) {
            return;
        }
        SparseArray<String> platformsArray = config.getPlatformsAt(position);
        SparseIntArray weights = config.getWeights(position);
        // When the failed network is the position's last one, the counter returns to 0 and no
        // retry follows, so the next rotation starts at the first network.
        if (platformsArray == null || weights == null || platformId.equalsIgnoreCase(platformsArray.valueAt(platformsArray
                .size() - 1))) {
            AdvertPreferences.setShowTimes(activity, position, 0);
            return;
        }
        // Moves the counter to the end of the range that holds it, which is the start of the next
        // network's range. With weights {3, 3}, counter 1 gives limit 3 and selectPlatform then
        // picks admob; counter 4 gives 6, which matches no platform, so nothing loads.
        int step = AdvertPreferences.getShowTimes(activity, position);
        int limit = 0;
        for (int i = 0, size = platformsArray.size(); i < size; i++) {
            limit += weights.valueAt(i);
            if (limit > step) {
                break;
            }
        }
        AdvertPreferences.setShowTimes(activity, position, limit);
        AdPlatform selected = selectPlatform(activity, position);
        if (selected != null) {
            selected.load(activity, position);
        }
    }

    public void init(@NonNull AdvertConfig config, AdvertCallback callback) {
        if (config == null) {
            return;
        }
        this.config = config;
        this.showCallback = callback;
        // Platforms are added to the existing map, so a second init replaces those with the same
        // id.
        createPlatforms();
    }

    public void setCallback(AdvertCallback callback) {
        this.showCallback = callback;
    }

    @Override
    public void onAdClicked(String platformId, int position) {
        Log.v(AdvertConstants.TAG_LOG, "广告点击事件发生--- 平台:" + platformId + " 位置:" + position);
        if (showCallback != null) {
            showCallback.onAdClicked(platformId, position);
        }
    }

    /**
     * Works only after init has created the facebook platform; the list takes effect on that
     * platform's next load.
     */
    public void setTestDevices(List<String> deviceIds) {
        if (deviceIds != null && deviceIds.size() > 0) {
            AdPlatform platform = platforms.get(AdvertConstants.PLATFORM_FACEBOOK);
            if (platform != null) {
                ((FacebookAdPlatform) platform).setTestDevices(deviceIds);
            }
        }
    }

    @Override
    public boolean tryShow(Context context, AdShowCallback callback, int position) {
        if (config == null || !config.isEnabled(position)) {
            return false;
        }
        boolean success = false;
        // Shows whichever platform holds a loaded ad, which may differ from the one selectPlatform
        // would pick; the counter advances either way.
        AdPlatform selected = findLoadedPlatform(position);
        if (selected != null) {
            Log.v(AdvertConstants.TAG_LOG, "广告成功展示--- 位置=" + position);
            callback.onAdReady(selected.getAdObject(position), position);
            recordShow(context, position, selected);
            success = true;
        }
        return success;
    }

    public AdvertConfig getConfig() {
        return config;
    }

    public void release() {
        platforms.clear();
        showCallback = null;
        config = null;
        // The next getInstance then builds a fresh manager, which needs init again.
        instance = null;
    }
}
