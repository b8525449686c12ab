/*
 * Playback event reported under the short name "hb"; everything else is inherited from
 * PlaybackEvent.
 */
package playback.events;

import data.ContextData;

public class HeartbeatEvent extends PlaybackEvent {
    public HeartbeatEvent(ContextData context) {
        super(context);
    }

    @Override
    public String getEventName() {
        return "hb";
    }
}
