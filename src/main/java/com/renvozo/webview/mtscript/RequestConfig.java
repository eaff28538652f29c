/*
 * Request options: a 20,000 ms default timeout, and headers that stay null until set.
 */
package com.renvozo.webview.mtscript;

import java.util.HashMap;

public class RequestConfig {

    public int timeoutMillis = 20 * 1000;

    public HashMap<String, String> headers;
}
