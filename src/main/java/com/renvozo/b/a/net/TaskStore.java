package com.renvozo.b.a.net;

import java.io.File;

/**
 * What a request is built from: its URL, and query, header, form, part, file and byte parameters,
 * each addressed by its key; cancel stops the call.
 */
public interface TaskStore {
    void setUrl(String url);

    void putFile(String key, File file);

    void addQueryParam(String key,String value);

    void putBytes(String key,byte[] data);

    void addHeader(String key, String value);

    void addFormParam(String key, String value);

    void addPartParam(String key,String value);


    void cancel();
}
