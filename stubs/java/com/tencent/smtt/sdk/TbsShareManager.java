// Stand-in for the Tencent X5 TbsShareManager: no app shares an X5 core here.
package com.tencent.smtt.sdk;

import android.content.Context;

public class TbsShareManager {
    public static int getSharedTbsCoreVersion(Context context, String packageName) {
        return 0;
    }
}
