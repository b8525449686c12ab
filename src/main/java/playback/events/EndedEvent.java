/*
 * Playback event named "ended"; storage, reporting and debug output are inherited from
 * PlaybackEvent.
 */
package playback.events;

import data.ContextData;

public class EndedEvent extends PlaybackEvent {
    public EndedEvent(ContextData context) {
        super(context);
    }

    @Override
    public String getEventName() {
        return "ended";
    }
}
