/*
 * Finds files under the app-private "tbs" directory and loads and saves a Properties file at
 * tbs/share/core_info. On failure, createPackageContext and getShareDir return null,
 * loadProperties returns empty Properties and saveProperties writes nothing, all without throwing,
 * so callers must check the result.
 */
package com.renvozo.webcore.proxy;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class CoreFiles {
    public static Context createPackageContext(Context context, String pkg) {
        Context ctx = null;
        try {
            // Any failure, such as the package not being installed, leaves ctx null.
            ctx = context.createPackageContext(pkg, Context.CONTEXT_IGNORE_SECURITY);
        }
        catch (Exception ex) {}

        return ctx;
    }

    public static File getShareDir(Context context) {
        File retval = null;

        if (context != null) {
            File dir = context.getDir("tbs", Context.MODE_PRIVATE);
            retval = new File(dir, "core_share");

            // Returns the directory only if it already exists, because this method never creates
            // it; a null context also gives null.
            if (!retval.isDirectory()) {
                retval = null;
            }
        }

        return retval;
    }

    public static File getInfoFile(Context context) {
        File root = context.getDir("tbs", Context.MODE_PRIVATE);
        File shareDir = new File(root, "share");
        // getDir creates "tbs" when needed, but nothing here creates "share", so saveProperties
        // writes nothing while that directory is missing.
        return new File(shareDir, "core_info");
    }

    public static Properties loadProperties(Context context) {
        File fileInfo = getInfoFile(context);
        Properties properties = new Properties();
        FileInputStream infoInput = null;

        try {
            // A missing file is not treated as an error, and the empty Properties object is
            // returned.
            if (fileInfo.exists()) {
                infoInput = new FileInputStream(fileInfo);
                properties.load(infoInput);
            }
        }
        catch (Throwable th) {
        }
        finally {
            if (null != infoInput) {
                try {
                    infoInput.close();
                }
                catch (IOException e) {
                }
            }
        }

        return properties;
    }

    public static void saveProperties(Context context, Properties properties) {
        FileOutputStream output = null;
        try {
            File fileInfo = getInfoFile(context);
            // Replaces the whole file with the given properties.
            output = new FileOutputStream(fileInfo);
            properties.store(output, "");
        }
        catch (Throwable th) {
        }
        finally {
            if (null != output) {
                try {
                    output.close();
                }
                catch (IOException e) {
                }
            }
        }
    }
}
