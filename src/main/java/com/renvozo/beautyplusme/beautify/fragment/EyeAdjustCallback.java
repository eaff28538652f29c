/*
 * Callback contract for an eye-adjust submodule: shows a label and value, and reports readiness,
 * apply, cancel and closing.
 */
package com.renvozo.beautyplusme.beautify.fragment;

public interface EyeAdjustCallback {

    void showLabelValue(String label, String value);

    void onSubmoduleCancelled();

    void onSubmoduleApplied();

    void onSubmoduleClosing();

    void onSubmoduleReady();
}
