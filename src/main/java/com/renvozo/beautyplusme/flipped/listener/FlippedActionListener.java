package com.renvozo.beautyplusme.flipped.listener;

/**
 * Called once the privacy policy and device id dialogs are answered.
 */
public interface FlippedActionListener {
    void onContinue();
}
