// Stand-in for the IMA SDK's Ad: one ad of a VAST/VMAP response (the stand-in SDK never returns one).
package com.google.ads.interactivemedia.v3.api;

public interface Ad {
    String getAdId();

    double getDuration();

    double getSkipTimeOffset();

    boolean isSkippable();

    AdPodInfo getAdPodInfo();
}
