/*
 * Keeps, for one ad network, the load state, loaded ad object and load time of each position, and
 * forwards load results and clicks to an AdEventListener. load marks a position STATE_LOADING and
 * hands off to the subclass's doLoad, which reports back through notifyAdLoaded or onAdFailed.
 * reset clears a position once its ad has been handed out.
 */
package com.renvozo.beautyplusme.advert;

import android.app.Activity;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.renvozo.beautyplusme.advert.AdCallbacks.AdEventListener;
import com.renvozo.beautyplusme.advert.AdCallbacks.AdSource;
import com.renvozo.beautyplusme.advert.config.AdvertConfig;
import com.renvozo.beautyplusme.advert.config.AdvertConstants;
import com.renvozo.library.util.net.NetworkInfoUtils;

/**
 * @Description: 广告平台 (facebook, admob 等) 实例的基类, 按位置管理加载状态、广告对象和加载时间.
 */
public abstract class AdPlatform<T> implements AdSource {
    protected AdEventListener listener;
    /**
     * A position with no entry reads 0, which is STATE_FAILED.
     */
    private SparseIntArray loadStates = new SparseIntArray();
    private SparseArray<T> adObjects = new SparseArray<>();
    private SparseArray<Long> loadTimes = new SparseArray<>();
    protected AdvertConfig config;

    public AdPlatform(AdEventListener listener, AdvertConfig config) {
        this.listener = listener;
        this.config = config;
    }

    /**
     * Should end in notifyAdLoaded or onAdFailed so the position leaves STATE_LOADING.
     */
    protected abstract void doLoad(Activity activity, int position);

    protected void notifyAdLoaded(final Activity activity, final String platformId, final int position, T adObj) {
        // These are stored before the listener runs, so AdvertManager.onAdLoaded, which may look
        // up a loaded platform right away, already sees this one.
        loadStates.put(position, AdvertConstants.STATE_LOADED);
        adObjects.put(position, adObj);
        loadTimes.put(position, System.currentTimeMillis());
        if (listener != null) {
            listener.onAdLoaded(activity, platformId, position);
        }
    }

    protected void onAdFailed(final Activity activity, String platformId, int position, String msg) {
        // Set before the listener runs, because the listener may start a new load here, and that
        // load's STATE_LOADING must survive.
        loadStates.put(position, AdvertConstants.STATE_FAILED);
        if (listener != null) {
            listener.onAdFailed(activity, platformId, position, msg);
        }
    }

    protected void notifyAdClicked(String platformId, int position) {
        if (listener != null) {
            listener.onAdClicked(platformId, position);
        }
    }

    private boolean isExpired(int position) {
        Long time = loadTimes.get(position);
        if (time != null) {
            return System.currentTimeMillis() - time > AdvertConstants.LOAD_EXPIRY_MILLIS;
        }
        // No load time counts as expired, so before the first successful load every state other than
        // STATE_LOADING reads as STATE_FAILED.
        return true;
    }

    @Override
    public int getLoadState(int position) {
        int state = loadStates.get(position);
        // Apart from STATE_LOADING, a state older than an hour reads STATE_FAILED: an ad loaded 30
        // minutes ago gives STATE_LOADED, one loaded 61 minutes ago gives STATE_FAILED.
        return (state != AdvertConstants.STATE_LOADING && isExpired(position)) ? AdvertConstants.STATE_FAILED : state;
    }

    public Object getAdObject(int position) {
        return adObjects.get(position);
    }

    protected String getPlacementId(String platFormId, int position) {
        return config.getPlacementId(platFormId, position);
    }

    @Override
    public void load(Activity activity, int position) {
        // Nothing changes unless the network check returns 1.
        if (NetworkInfoUtils.getNetState(activity) != 1){
            return;
        }
        // Set before doLoad so that a synchronous report from doLoad is not overwritten back to
        // STATE_LOADING.
        loadStates.put(position, AdvertConstants.STATE_LOADING);
        doLoad(activity, position);
    }

    protected void reset(int position) {
        // With all three entries gone the position reads STATE_FAILED, so the next loadAd can
        // fetch again.
        loadStates.delete(position);
        adObjects.remove(position);
        loadTimes.remove(position);
    }
}
