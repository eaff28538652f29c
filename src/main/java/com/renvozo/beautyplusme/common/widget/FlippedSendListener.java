/*
 * Callbacks for FlippedSendDialog's two buttons; each runs after the dialog is dismissed.
 */
package com.renvozo.beautyplusme.common.widget;

public interface FlippedSendListener {
    void onSend();
    void onCancel();
}
