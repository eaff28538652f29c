/*
 * Callback run when a splash-stage step, such as the language dialog, finishes.
 */
package com.renvozo.beautyplusme.splash;

public interface SplashFinishListener {
    public void onFinish();
}
