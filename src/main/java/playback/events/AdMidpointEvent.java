/*
 * Playback event named "admidpoint"; storage, reporting and debug output are inherited from
 * PlaybackEvent.
 */
package playback.events;

import data.ContextData;

public class AdMidpointEvent extends PlaybackEvent {
    public AdMidpointEvent(ContextData context) {
        super(context);
    }

    @Override
    public String getEventName() {
        return "admidpoint";
    }
}
