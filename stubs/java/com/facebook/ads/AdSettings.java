// Stand-in for Facebook Audience Network (audience-network-sdk 4.x, not served): AdSettings, which keeps the test device hashes.
package com.facebook.ads;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class AdSettings {
    private static final Set<String> sTestDevices = new HashSet<>();

    public static void addTestDevices(Collection<String> deviceHashes) {
        sTestDevices.addAll(deviceHashes);
    }
}
