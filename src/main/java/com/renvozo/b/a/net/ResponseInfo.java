/*
 * Read access to a response's status code and to its headers, either all at once or by key.
 */
package com.renvozo.b.a.net;

import java.util.List;
import java.util.Map;

public interface ResponseInfo {

    int getStatusCode();

    Map<String, List<String>> getHeaders();

    String getHeader(String key);
}
