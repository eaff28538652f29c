/*
 * start arms a time-out on the main looper, while subclasses reach a result on their own threads.
 * onSuccessed, onFailed and onTimeOut all pass through the synchronized finish, so only the first
 * of them reaches the listener, and it cancels the timer. onLocationChanged bypasses that guard.
 * The listener is called without a null check, so setListener must come before start.
 */
package com.renvozo.countrylocation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * 定位方式的基类：只回调一次结果；start 之后超过配置的超时时间仍无结果则按超时处理
 */
public abstract class Localizer {

  /** 定位途径 */
  public enum Type {
    GPS, IP, TIMEZONE, SIM
  }

  protected Context context;

  protected LocalizerConfig config;

  /**
   * Bound to the main looper, so the time-out runs on the main thread whichever thread called
   * start.
   */
  protected Handler handler = new Handler(Looper.getMainLooper());

  protected LocationListener listener;

  /** Sees every answer of the location server. */
  protected LocationRequester.Callback requestCallback = new LocationRequester.Callback() {
    @Override
    public void onRequestFinished(String url, String answer) {
      Log.v("CountryLocation", "request " + url + " answer = " + answer);
    }
  };

  private boolean done = false;

  private final Runnable timeoutTask = new Runnable() {
    @Override
    public void run() {
      onTimeOut();
    }
  };

  public Localizer(Context context, LocalizerConfig config) {
    this.context = context;
    this.config = config;
  }

  public void setListener(LocationListener listener) {
    this.listener = listener;
  }

  /**
   * Starts the timer of the whole search.
   */
  public void start() {
    this.handler.postDelayed(timeoutTask, this.config.getTimeout());
  }

  public synchronized boolean isDone() {
    return done;
  }

  /**
   * True only for the first result; it also stops the timer.
   */
  private synchronized boolean finish() {
    if (done) {
      return false;
    }
    done = true;
    this.handler.removeCallbacks(timeoutTask);
    return true;
  }

  public void onSuccessed(Type type, String result, LocationBean bean) {
    if (finish()) {
      this.listener.onSuccessed(type, result, bean);
    }
  }

  public void onLocationChanged(double longitude, double latitude) {
    this.listener.onLocationChanged(longitude, latitude);
  }

  public void onFailed() {
    if (finish()) {
      this.listener.onFailed();
    }
  }

  public void onTimeOut() {
    if (finish()) {
      // A time-out goes to fallbackToTimeZone, which subclasses can override to try another
      // source.
      fallbackToTimeZone();
    }
  }

  /**
   * Nothing is left to try here, so the time-out is reported.
   */
  protected void fallbackToTimeZone() {
    this.listener.onTimeOut();
  }

  /**
   * Reports the server's answer {"data": LocationBean}; no data is a failure.
   */
  protected void onAnswer(Type type, String answer) {
    try {
      // A null or empty answer is a failure, and so is one whose data is missing or JSON null,
      // such as {"data": null}. Malformed JSON, or data Gson cannot read, is logged and also ends
      // in onFailed.
      if (!TextUtils.isEmpty(answer) && !new JSONObject(answer).isNull("data")) {
        final String data = new JSONObject(answer).getString("data");
        onSuccessed(type, data, new Gson().fromJson(data, LocationBean.class));
        return;
      }
    }
    catch (Exception e) {
      Log.v("CountryLocation", "bad answer = " + answer);
    }
    onFailed();
  }
}
