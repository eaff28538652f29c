/*
 * Arms the time-out through super.start, then works on a new thread. With coarse-location
 * permission it takes the last network location the system holds, and it fails at once when there
 * is none. A found location is first reported as coordinates, then posted with the base device
 * parameters to the configured URL. onAnswer turns the reply into success or failure.
 */
package com.renvozo.countrylocation;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.renvozo.countrylocation.util.DeviceInfo;

import java.util.HashMap;

/**
 * 使用设备最近一次的网络定位坐标，由服务器换算成国家的定位方式
 */
public class GpsLocalizer extends Localizer {

  public GpsLocalizer(Context context, LocalizerConfig config) {
    super(context, config);
  }

  @Override
  public void start() {
    super.start();
    new Thread(new Runnable() {
      @Override
      public void run() {
        Location location = null;
        if (DeviceInfo.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
          final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
          location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location == null) {
          onFailed();
          return;
        }
        onLocationChanged(location.getLongitude(), location.getLatitude());
        final HashMap<String, Object> params = DeviceInfo.getBaseParams(context);
        params.put("lat", location.getLatitude());
        params.put("lng", location.getLongitude());
        onAnswer(Type.GPS, new LocationRequester().request(config.getUrl(), params, requestCallback));
      }
    }).start();
  }
}
