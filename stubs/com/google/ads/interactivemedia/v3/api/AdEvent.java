// Stand-in for the IMA SDK's AdEvent: an event of ad playback, with its type and ad.
package com.google.ads.interactivemedia.v3.api;

import java.util.Map;

public interface AdEvent {

    interface AdEventListener {
        void onAdEvent(AdEvent adEvent);
    }

    enum AdEventType {
        ALL_ADS_COMPLETED, AD_BREAK_READY, AD_BREAK_STARTED, AD_BREAK_ENDED, AD_PROGRESS, CLICKED, COMPLETED,
        CONTENT_PAUSE_REQUESTED, CONTENT_RESUME_REQUESTED, FIRST_QUARTILE, LOG, LOADED, MIDPOINT, PAUSED,
        RESUMED, SKIPPABLE_STATE_CHANGED, SKIPPED, STARTED, TAPPED, THIRD_QUARTILE
    }

    AdEventType getType();

    Ad getAd();

    Map<String, String> getAdData();
}
