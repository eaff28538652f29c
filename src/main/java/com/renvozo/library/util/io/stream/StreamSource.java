package com.renvozo.library.util.io.stream;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * Somewhere a stream can be opened again, once per read.
 */
public interface StreamSource {
    InputStream openStream(Context context) throws IOException;
}
