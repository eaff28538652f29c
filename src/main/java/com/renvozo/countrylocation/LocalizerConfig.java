package com.renvozo.countrylocation;

/**
 * 定位请求的所有配置信息
 */
public class LocalizerConfig implements Cloneable {

  /** 默认的服务器URL */
  private static final String DEFAULT_URL = "https://api.location.example/location";

  /** 服务器URL */
  private String url = DEFAULT_URL;

  /** 登录Token */
  private String token;

  /** 定位超时时间 */
  private int timeout = 10000;

  /** 渠道信息 */
  private String channel;

  /** 软件ID */
  private int softId;

  /** 是否以服务器返回的结果为准，缺省为false */
  private boolean secure = false;

  /** AppKey，请求加密时需要用到 */
  private String appKey;

  /** 测试模式,1表示开启 */
  private int testMode = 0;

  /**
   * @param appKey AppKey，请求加密时需要用到
   * @param softId 软件ID
   * @param timeout 定位超时时间
   */
  public LocalizerConfig(String appKey, int softId, int timeout) {
    // Every shorter constructor forwards to the full one. It uses DEFAULT_URL unless a url is
    // passed, with channel and token null, secure false and testMode 0 where not given.
    this(DEFAULT_URL, appKey, softId, null, null, timeout, false, 0);
  }

  /**
   * @param appKey AppKey，请求加密时需要用到
   * @param softId 软件ID
   * @param timeout 定位超时时间
   * @param secure 是否以服务器返回的结果为准
   */
  public LocalizerConfig(String appKey, int softId, int timeout, boolean secure) {
    this(DEFAULT_URL, appKey, softId, null, null, timeout, secure, 0);
  }

  /**
   * @param token　登录Token
   */
  public LocalizerConfig(String appKey, int softId, String token, int timeout) {
    // Overloads differ by parameter order. A String before timeout is the login token, and a
    // second String is the channel. An int after timeout is testMode, and a boolean is secure.
    this(DEFAULT_URL, appKey, softId, token, null, timeout, false, 0);
  }

  /**
   * @param token　登录Token
   * @param testMode 测试模式,1表示开启
   */
  public LocalizerConfig(String appKey, int softId, String token, int timeout, int testMode) {
    this(DEFAULT_URL, appKey, softId, token, null, timeout, false, testMode);
  }

  /**
   * @param token　登录Token
   * @param secure   是否以服务器返回的结果为准
   */
  public LocalizerConfig(String appKey, int softId, String token, int timeout, boolean secure) {
    this(DEFAULT_URL, appKey, softId, token, null, timeout, secure, 0);
  }

  /**
   * @param token　登录Token
   * @param secure   是否以服务器返回的结果为准
   * @param testMode 测试模式,1表示开启
   */
  public LocalizerConfig(String appKey, int softId, String token, int timeout, boolean secure, int testMode) {
    this(DEFAULT_URL, appKey, softId, token, null, timeout, secure, testMode);
  }

  /**
   * @param token　登录Token
   * @param channel 渠道
   * @param testMode 测试模式,1表示开启
   */
  public LocalizerConfig(String appKey, int softId, String token, String channel, int timeout, int testMode) {
    this(DEFAULT_URL, appKey, softId, token, channel, timeout, false, testMode);
  }

  /**
   * @param token　登录Token
   * @param channel 渠道
   * @param secure   是否以服务器返回的结果为准
   * @param testMode 测试模式,1表示开启
   */
  public LocalizerConfig(String appKey, int softId, String token, String channel, int timeout, boolean secure, int testMode) {
    this(DEFAULT_URL, appKey, softId, token, channel, timeout, secure, testMode);
  }

  /**
   * @param url 服务器URL
   * @param appKey AppKey，请求加密时需要用到
   * @param softId 软件ID
   * @param token　登录Token
   * @param timeout 定位超时时间
   */
  public LocalizerConfig(String url, String appKey, int softId, String token, int timeout) {
    this(url, appKey, softId, token, null, timeout, false, 0);
  }

  /**
   * @param url 服务器URL
   * @param appKey AppKey，请求加密时需要用到
   * @param softId 软件ID
   * @param token　登录Token
   * @param timeout 定位超时时间
   * @param testMode 测试模式,1表示开启
   */
  public LocalizerConfig(String url, String appKey, int softId, String token, int timeout, int testMode) {
    this(url, appKey, softId, token, null, timeout, false, testMode);
  }

  /**
   * @param url 服务器URL
   * @param appKey AppKey，请求加密时需要用到
   * @param softId 软件ID
   * @param token　登录Token
   * @param secure   是否以服务器返回的结果为准
   */
  public LocalizerConfig(String url, String appKey, int softId, String token, int timeout, boolean secure) {
    this(url, appKey, softId, token, null, timeout, secure, 0);
  }

  /**
   * @param url 服务器URL
   * @param appKey AppKey，请求加密时需要用到
   * @param softId 软件ID
   * @param token　登录Token
   * @param secure   是否以服务器返回的结果为准
   * @param testMode 测试模式,1表示开启
   */
  public LocalizerConfig(String url, String appKey, int softId, String token, int timeout, boolean secure, int testMode) {
    this(url, appKey, softId, token, null, timeout, secure, testMode);
  }

  /**
   * @param url 服务器URL
   * @param appKey AppKey，请求加密时需要用到
   * @param softId 软件ID
   * @param token　登录Token
   * @param channel 渠道
   * @param timeout 定位超时时间
   * @param testMode 测试模式,1表示开启
   */
  public LocalizerConfig(String url, String appKey, int softId, String token, String channel, int timeout, int testMode) {
    this(url, appKey, softId, token, channel, timeout, false, testMode);
  }

  /**
   * @param url 服务器URL
   * @param appKey AppKey，请求加密时需要用到
   * @param softId 软件ID
   * @param token　登录Token
   * @param channel 渠道
   * @param timeout 定位超时时间
   * @param secure   是否以服务器返回的结果为准
   * @param testMode 测试模式,1表示开启
   */
  public LocalizerConfig(String url, String appKey, int softId, String token, String channel, int timeout, boolean secure, int testMode) {
    // Values are stored as given, with no checks. A null or empty url only fails later, in
    // FallbackLocalizer, when GPS or IP is configured.
    this.url = url;
    this.appKey = appKey;
    this.softId = softId;
    this.token = token;
    this.channel = channel;
    this.timeout = timeout;
    this.secure = secure;
    this.testMode = testMode;
  }

  /**
   * Keeps the field defaults: DEFAULT_URL, timeout 10000, secure false, testMode 0 and softId 0,
   * with appKey, token and channel null.
   */
  public LocalizerConfig() {
  }

  public String getUrl() {
    return url;
  }

  public void setSoftId(int softId) {
    this.softId = softId;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  /**
   * When true, SimLocalizer reports only the server's answer instead of its bundled table.
   */
  public void setSecure(boolean secure) {
    this.secure = secure;
  }

  public String getAppKey() {
    return appKey;
  }

  /**
   * In milliseconds, since FallbackLocalizer subtracts System.currentTimeMillis readings from it
   * and lowers it as its chain proceeds.
   */
  public void setTimeout(int timeout) {
    this.timeout = timeout;
  }

  public void setAppKey(String appKey) {
    this.appKey = appKey;
  }

  public int getSoftId() {
    return softId;
  }

  /**
   * Only the value 1 adds the "istest" request parameter.
   */
  public void setTestMode(int testMode) {
    this.testMode = testMode;
  }

  public void setToken(String token) {
    this.token = token;
  }

  /**
   * Shallow copy. All fields are Strings or primitives, so setters on the copy never change the
   * original. FallbackLocalizer gives each child localizer its own copy this way.
   */
  @Override
  protected Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  public String getToken() {
    return token;
  }

  public void setChannel(String channel) {
    this.channel = channel;
  }

  public int getTimeout() {
    return timeout;
  }

  public int getTestMode() {
    return testMode;
  }

  public String getChannel() {
    return channel;
  }

  public boolean isSecure() {
    return secure;
  }
}
