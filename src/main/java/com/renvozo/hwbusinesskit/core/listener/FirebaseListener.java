package com.renvozo.hwbusinesskit.core.listener;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Told when a remote config fetch has succeeded and been activated.
 */
public interface FirebaseListener {
    void onRemoteConfigFetched(FirebaseRemoteConfig firebaseRemoteConfig);
}
