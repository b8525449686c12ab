/*
 * Playback event named "seeking"; storage, reporting and debug output are inherited from
 * PlaybackEvent.
 */
package playback.events;

import data.ContextData;

public class SeekingEvent extends PlaybackEvent {
    public SeekingEvent(ContextData context) {
        super(context);
    }

    @Override
    public String getEventName() {
        return "seeking";
    }
}
