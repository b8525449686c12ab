/*
 * Playback event named "playing"; storage, reporting and debug output are inherited from
 * PlaybackEvent.
 */
package playback.events;

import data.ContextData;

public class PlayingEvent extends PlaybackEvent {
    public PlayingEvent(ContextData context) {
        super(context);
    }

    @Override
    public String getEventName() {
        return "playing";
    }
}
