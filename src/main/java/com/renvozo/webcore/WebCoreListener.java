package com.renvozo.webcore;

public interface WebCoreListener {

    /**
     * A saved report, such as a crash of the X5 core, handed to the app to send on.
     */
    void onReport(String key, String message);
}
