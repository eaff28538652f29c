package com.renvozo.countrylocation;

/**
 * 定位结果回调接口
 */
public interface LocationListener {

  /**
   * 定位结果回调
   * @param longitude 经度
   * @param latitude 纬度
   */
  void onLocationChanged(double longitude, double latitude);

  /**
   * 结果获取成功
   * @param type 成功获取的途径
   * @param result 原始结果字符串
   * @param location 数据对象
   */
  void onSuccessed(Localizer.Type type, String result, LocationBean location);

  /**
   * 定位失败
   */
  void onFailed();

  /**
   * 定位超时
   */
  void onTimeOut();

}
