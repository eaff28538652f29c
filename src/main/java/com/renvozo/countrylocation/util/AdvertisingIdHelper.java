/*
 * A single instance per process holds the application context. The first successful lookup is
 * cached, while a lookup that throws caches nothing, so the next call tries again. Both methods
 * are synchronized, so concurrent callers wait for one lookup.
 */
package com.renvozo.countrylocation.util;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Google 广告ID，取到后缓存；需在子线程调用
 */
public final class AdvertisingIdHelper {

  private static AdvertisingIdHelper instance;

  private final Context context;

  private String advertisingId;

  private AdvertisingIdHelper(Context context) {
    this.context = context.getApplicationContext();
  }

  public static synchronized AdvertisingIdHelper getInstance(Context context) {
    if (instance == null) {
      instance = new AdvertisingIdHelper(context);
    }
    return instance;
  }

  public synchronized String getAdvertisingId() throws Exception {
    if (advertisingId == null) {
      advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
    }
    return advertisingId;
  }
}
