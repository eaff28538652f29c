/*
 * Reads a raw resource as text with the platform default charset and returns its lines joined with
 * '\n'.
 */
package com.renvozo.beautyplusme.beautify.utils;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 从raw文件夹里读取文本资源
 */
public class RawResourceReader {
    public static String readRawResource(final Context context, final int resId) {
        final StringBuilder body = new StringBuilder();

        try (InputStream inputStream =
                     context.getResources().openRawResource(resId);
             InputStreamReader inputStreamReader =
                     new InputStreamReader(inputStream);
             BufferedReader textReader = new BufferedReader(inputStreamReader)) {

            String nextLine;

            while ((nextLine = textReader.readLine()) != null) {
                // readLine strips line terminators, so every line, including the last, ends in a
                // single '\n'.
                body.append(nextLine);
                body.append('\n');
            }
        } catch (IOException e) {
            // A read failure is printed, and whatever was read so far, possibly empty, is
            // returned.
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        } catch (Resources.NotFoundException nfe) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(nfe);
            // A missing resource id is rethrown unchecked instead.
            throw new RuntimeException("Resource not found" + resId, nfe);
        }

        return body.toString();
    }
}
