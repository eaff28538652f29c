package com.renvozo.b.a.net;

import java.io.File;

/**
 * Keyed storage: each file, string or byte entry is addressed by a string key.
 */
public interface TaskStore {
    void remove(String key);

    void putFile(String key, File file);

    void putString(String key,String value);

    void putBytes(String key,byte[] data);

    void updateString(String key, String value);

    void appendString(String key, String value);

    void replaceString(String key,String value);


    void clear();
}
