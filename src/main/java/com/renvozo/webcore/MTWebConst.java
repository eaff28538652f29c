package com.renvozo.webcore;

public class MTWebConst {

    /**
     * The web core a view runs on: the system WebView or Tencent's X5 (TBS) core.
     */
    public enum WebType {
        SYSTEM, TBS
    }
}
