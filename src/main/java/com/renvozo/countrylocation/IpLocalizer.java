/*
 * After super.start arms the time-out, a new thread posts only the base device parameters to the
 * configured URL and passes the reply to onAnswer as an IP result.
 */
package com.renvozo.countrylocation;

import android.content.Context;

import com.renvozo.countrylocation.util.DeviceInfo;

/**
 * 由服务器根据请求的IP地址判断国家的定位方式
 */
public class IpLocalizer extends Localizer {

  public IpLocalizer(Context context, LocalizerConfig config) {
    super(context, config);
  }

  @Override
  public void start() {
    super.start();
    new Thread(new Runnable() {
      @Override
      public void run() {
        onAnswer(Type.IP, new LocationRequester().request(config.getUrl(), DeviceInfo.getBaseParams(context),
            requestCallback));
      }
    }).start();
  }
}
