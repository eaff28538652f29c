/*
 * Gson fills these fields from the server's data object by their names, so each field name is the
 * JSON key it reads. Only the country code has a getter, and toString shows the code, the English
 * country name and the continent.
 */
package com.renvozo.countrylocation;

/**
 * 定位结果：所在洲与国家（英文、中文名称）
 */
public class LocationBean {

  private int continent_id;
  private String continent_en;
  private String continent_zh;
  private String country_code;
  private String country_en;
  private String country_zh;
  private String city;

  public LocationBean(int continent_id, String continent_en, String continent_zh, String country_code,
      String country_en, String country_zh, String city) {
    this.continent_id = continent_id;
    this.continent_en = continent_en;
    this.continent_zh = continent_zh;
    this.country_code = country_code;
    this.country_en = country_en;
    this.country_zh = country_zh;
    this.city = city;
  }

  public String getCountry_code() {
    return country_code;
  }

  @Override
  public String toString() {
    return country_code + " " + country_en + " (" + continent_en + ")";
  }
}
