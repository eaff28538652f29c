/*
 * Rejects picture sizes known to misbehave on particular device models, keyed by Build.MODEL.
 */
package com.renvozo.library.camera.compat;

import android.os.Build;

import com.renvozo.library.camera.MTCamera;

import java.util.HashMap;
import java.util.Map;

public class PictureSizeBlacklist {

    private static final Map<String, MTCamera.PictureSize> blacklist = new HashMap<String, MTCamera.PictureSize>();

    static {
        blacklist.put("GT-I9192", new MTCamera.PictureSize(1920, 1080));
        blacklist.put("HUAWEI MT7-TL10", new MTCamera.PictureSize(1920, 1080));
        blacklist.put("PRA-AL00", new MTCamera.PictureSize(1920, 1080));
    }

    public static boolean isPictureSizeAllowed(MTCamera.PictureSize pictureSize) {
        for(Map.Entry<String, MTCamera.PictureSize> entry: blacklist.entrySet()) {
            final String deviceName = entry.getKey();
            final MTCamera.PictureSize blacklistedPictureSize = entry.getValue();
            // A size is refused only when both the model, compared case-sensitively, and the size
            // match an entry; HashMap keys allow one size per model.
            if (deviceName.equals(Build.MODEL) && blacklistedPictureSize.equals(pictureSize)) {
                return false;
            }
        }
        return true;
    }

}
