package model;

import java.util.List;

/**
 * One ad tracking event: its beacon URLs fire when playback reaches its start second.
 */
public class TrackingEvent {
    private final String id;
    private final List<String> beaconUrls;
    private final long timeSeconds;

    public TrackingEvent(String id, List<String> beaconUrls, long timeSeconds) {
        this.id = id;
        this.beaconUrls = beaconUrls;
        this.timeSeconds = timeSeconds;
    }

    public long getTimeSeconds() {
        return timeSeconds;
    }

    public List<String> getBeaconUrls() {
        return beaconUrls;
    }
}
