/*
 * Listens for screen-off broadcasts, and for close-system-dialogs broadcasts whose reason is
 * homekey. On the first such event it records the current time through
 * StartUpAdvertConfig.setLastBackTime. A flag then latches, so later broadcasts are ignored.
 * Callers read the flag with isInvoke and must call resetInvoke to arm the receiver again.
 */
package com.renvozo.hwbusinesskit.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.renvozo.hwbusinesskit.core.config.StartUpAdvertConfig;
import com.renvozo.hwbusinesskit.core.utils.TestLog;

/**
 * Home键及熄屏监听广播
 *
 */
public class InvokeBroadcastReceiver extends BroadcastReceiver {

    /**
     * 是否已触发熄屏或Home键
     */
    private boolean mIsInvoke = false;

    public boolean isInvoke() {
        return mIsInvoke;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Once the flag is set, every broadcast does nothing. Only the first screen-off or Home
        // event after a reset updates the stored time.
        if (!mIsInvoke) {
            final String intentAction = intent.getAction();

            if (Intent.ACTION_SCREEN_OFF.equalsIgnoreCase(intentAction)) {
                TestLog.log("屏幕熄灭");
                mIsInvoke = true;
                StartUpAdvertConfig.setLastBackTime(System.currentTimeMillis());

            } else if (intentAction.equalsIgnoreCase(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                // The reason extra is compared without regard to case. A missing or empty reason
                // is skipped, so other dialog-close broadcasts leave the flag unset.
                if (!TextUtils.isEmpty(reason) && reason.equalsIgnoreCase("homekey")) {
                    TestLog.log("Home键");
                    mIsInvoke = true;
                    StartUpAdvertConfig.setLastBackTime(System.currentTimeMillis());
                }
            }
        }
    }

    public void resetInvoke(){
        mIsInvoke = false;
    }
}
