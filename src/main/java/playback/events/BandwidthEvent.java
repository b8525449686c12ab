/*
 * Playback event named "bandwidth"; storage, reporting and debug output are inherited from
 * PlaybackEvent.
 */
package playback.events;

import data.ContextData;

public class BandwidthEvent extends PlaybackEvent {
    public BandwidthEvent(ContextData context) {
        super(context);
    }

    @Override
    public String getEventName() {
        return "bandwidth";
    }
}
