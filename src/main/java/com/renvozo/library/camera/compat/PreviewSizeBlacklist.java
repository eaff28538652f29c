/*
 * Rejects preview sizes listed for the running device model, checking every entry with
 * case-sensitive equality on Build.MODEL.
 */
package com.renvozo.library.camera.compat;

import android.os.Build;

import com.renvozo.library.camera.MTCamera;

import java.util.IdentityHashMap;
import java.util.Map;

public class PreviewSizeBlacklist {

    // Keys are compared by identity so one model can list several sizes; lookups use equals().
    private static final Map<String, MTCamera.PreviewSize> blacklist = new IdentityHashMap<String, MTCamera.PreviewSize>();

    static {
        // new String is required: equal literals are the same interned object, so a second put
        // with a literal would replace the first size instead of adding one.
        blacklist.put(new String("ASUS_T00F"), new MTCamera.PreviewSize(640, 480));
        blacklist.put(new String("ASUS_T00F"), new MTCamera.PreviewSize(320, 240));
    }

    public static boolean isPreviewSizeAllowed(MTCamera.PreviewSize previewSize) {
        for(Map.Entry<String, MTCamera.PreviewSize> entry: blacklist.entrySet()) {
            final String deviceName = entry.getKey();
            final MTCamera.PreviewSize blacklistedPreviewSize = entry.getValue();
            if (deviceName.equals(Build.MODEL) && blacklistedPreviewSize.equals(previewSize)) {
                return false;
            }
        }
        return true;
    }
}
