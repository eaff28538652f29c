/*
 * Tries the configured location types one after another until one succeeds or all of them fail.
 * start posts a LocationTask. For the type at currentIndex, the task builds that type's localizer
 * by reflection, giving it a cloned config with the remaining time budget, and listens to it. A
 * failure advances currentIndex and reposts the task, and after the last type a timeout is
 * reported. Success and coordinate updates are forwarded to this object's own callbacks.
 * currentIndex is shared with fallbackToTimeZone, which looks only at types after it.
 */
package com.renvozo.countrylocation;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * 按配置顺序逐个尝试定位方式，直到定位成功或者全部失败
 */
public class FallbackLocalizer extends Localizer {

  /**
   * Holds the order of attempts, copied from the constructor argument so that later writes to the
   * caller's array have no effect here.
   */
  private Type[] types;

  /**
   * Maps each type to the class that run instantiates by reflection. A type not in this map gives
   * null there, which makes that attempt fail.
   */
  private Map<Type, Class<?>> providers = new HashMap<Type, Class<?>>();

  /**
   * Index of the attempt in progress, shared by LocationTask and fallbackToTimeZone. It only ever
   * increases.
   */
  private int currentIndex = 0;

  public FallbackLocalizer(Context context, LocalizerConfig config, Type[] types) {

    super(context, config);

    // Rejecting an empty list here guarantees that types[0] exists when run first executes.
    if (types == null || types.length < 1) {
      throw new NullPointerException("types == null or types.length < 1");
    }

    this.types = new Type[types.length];
    for (int i = 0, size = types.length; i < size; i++) {
      final Type type = types[i];
      // GPS and IP results are uploaded, so a non-empty server URL is required up front rather
      // than discovered mid-chain.
      if (Type.GPS.equals(type) || Type.IP.equals(type)) {
        // 需要上传定位数据
        if (TextUtils.isEmpty(this.config.getUrl())) {
          throw new NullPointerException("url == null");
        }
      }
      this.types[i] = type;
    }
    providers.put(Type.GPS, GpsLocalizer.class);
    providers.put(Type.IP, IpLocalizer.class);
    providers.put(Type.TIMEZONE, TimeZoneLocalizer.class);
    providers.put(Type.SIM, SimLocalizer.class);
  }

  @Override
  public void start() {
    super.start();
    this.handler.post(new LocationTask());
  }

  @Override
  protected void fallbackToTimeZone() {
    // 剩余的配置项中如有时区定位，则使用时区定位
    if (currentIndex < this.types.length - 1) {
      try {
        // Only types after the current one are scanned. The first TIMEZONE entry starts a new
        // TimeZoneLocalizer with the shared config and the outer listener, not the task, so its
        // results bypass the chain.
        int i = currentIndex + 1;
        boolean hasItem = false;
        for (int size = this.types.length; i < size; i++) {
          final Type type = this.types[i];
          if (Type.TIMEZONE.equals(type)) {
            // 配置项里存在时区定位
            hasItem = true;
            final Localizer timeZoneLocalizer = new TimeZoneLocalizer(this.context, this.config);
            timeZoneLocalizer.setListener(this.listener);
            timeZoneLocalizer.start();
            break;
          }
        }
        // This branch, the catch block and the else branch all defer to the base class: the
        // current type is the last, no later TIMEZONE entry exists, or starting it threw.
        if (!hasItem) {
          // 配置项里不存在时区定位
          super.fallbackToTimeZone();
        }
      }
      catch (Exception e) {
        ThrowableExtension.printStackTrace(e);
        super.fallbackToTimeZone();
      }
    }
    else {
      super.fallbackToTimeZone();
    }
  }

  private class LocationTask implements LocationListener, Runnable {
    private long startTime;
    private int remainingTimeout;

    /**
     * The total budget is read once, when start creates the task, and is then spent across all
     * attempts.
     */
    public LocationTask() {
      this.remainingTimeout = config.getTimeout();
    }

    @Override
    public void onFailed() {
      Log.v("CountryLocation", "LocationTask onFailed = ");
      // Moves to the next type and reposts run. Once the last type fails, a timeout is reported
      // for the whole chain.
      if (currentIndex < types.length - 1) {
        currentIndex++;
        handler.post(this);
      }
      else {
        FallbackLocalizer.this.onTimeOut();
      }
    }

    @Override
    public void onLocationChanged(double lon, double lat) {
      Log.v("CountryLocation", "onLocationChanged longitude = " + lon + " latitude = " + lat);
      FallbackLocalizer.this.onLocationChanged(lon, lat);
    }

    @Override
    public void onSuccessed(Type type, String result, LocationBean bean) {
      Log.v("CountryLocation", "LocationTask onSuccessed = " + bean);
      FallbackLocalizer.this.onSuccessed(type, result, bean);
    }

    @Override
    public void onTimeOut() {
      // Only logs; the chain moves on only through onFailed.
      Log.v("CountryLocation", "LocationTask onTimeOut = ");
    }

    @Override
    public void run() {
      if (currentIndex == 0) {
        this.startTime = System.currentTimeMillis();
      }
      else {
        // Example: with a 10000 ms budget, a first attempt that fails after 3000 ms leaves 7000
        // here. The clock then restarts, so each later attempt subtracts only its own time. The
        // result is clamped at 0 and also written back to the shared config.
        final int used = (int) (System.currentTimeMillis() - this.startTime);
        this.remainingTimeout -= used;
        if (this.remainingTimeout < 0) {
          this.remainingTimeout = 0;
        }
        config.setTimeout(this.remainingTimeout);
        // 从本次定位开始重新计时
        this.startTime = System.currentTimeMillis();
      }
      try {
        final Type type = types[currentIndex];
        final Class<?> localizerClass = providers.get(type);
        final Constructor<?> localizerConstructor = localizerClass.getDeclaredConstructor(Context.class,
            LocalizerConfig.class);
        // 每个定位方式使用一份独立的配置对象
        final LocalizerConfig localizerConfig = (LocalizerConfig) config.clone();
        localizerConfig.setTimeout(this.remainingTimeout);
        final Localizer localizer = (Localizer) localizerConstructor.newInstance(context, localizerConfig);
        // The task is the listener, so a child's failure drives onFailed and its success is passed
        // straight through.
        localizer.setListener(this);
        localizer.start();
      }
      catch (Exception e) {
        // A reflection error, a missing mapping or a start error counts as a failed attempt and
        // moves on to the next type.
        ThrowableExtension.printStackTrace(e);
        onFailed();
      }
    }
  }
}
