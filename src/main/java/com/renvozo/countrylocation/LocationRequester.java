package com.renvozo.countrylocation;

import com.renvozo.http.client.HttpClient;
import com.renvozo.http.client.HttpRequest;
import com.renvozo.http.client.HttpResponse;

import java.util.Map;

/**
 * Posts location parameters as a form to the location server.
 */
public class LocationRequester {

  public interface Callback {
    /** answer is null when the request failed. */
    void onRequestFinished(String url, String answer);
  }

  /**
   * Blocks until the server answers; returns the answer body, or null when the request failed.
   */
  public String request(String url, Map<String, Object> params, Callback callback) {
    final HttpRequest request = new HttpRequest("POST", url);
    for (Map.Entry<String, Object> entry : params.entrySet()) {
      request.addFormParam(entry.getKey(), String.valueOf(entry.getValue()));
    }
    String answer = null;
    try {
      final HttpResponse response = HttpClient.getInstance().execute(request);
      answer = response.getBodyString();
    }
    catch (Exception e) {
      answer = null;
    }
    callback.onRequestFinished(url, answer);
    return answer;
  }
}
