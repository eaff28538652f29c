// Stand-in for Facebook Audience Network (audience-network-sdk 4.x, not served): Ad, what every ad format is.
package com.facebook.ads;

public interface Ad {
    void destroy();
}
