/*
 * Builds a settings-guide URL string for a SecurityProgram from an app key, the program's raw
 * package name and its vendor key.
 */
package com.renvozo.library.camera;

import android.support.annotation.Keep;

@Keep
public class MTCameraCompat {

    public static String getPermissionGuideUrl(String appKey, MTCamera.SecurityProgram program) {
        StringBuilder builder = new StringBuilder();
        builder.append("https://api.sdk-vendor.example/");
        builder.append(appKey);
        builder.append("/setting/");
        builder.append(program.getRawPackageName());
        builder.append("/");
        builder.append(program.getVendorKey());
        // A versionCode of 0, the int default, omits the '#' suffix; a null part is appended as
        // the text null.
        if (program.getVersionCode() != 0) {
            builder.append("#");
            builder.append(program.getVersionCode());
        }

        return builder.toString();
    }
}
