/*
 * Playback event named "pause"; storage, reporting and debug output are inherited from
 * PlaybackEvent.
 */
package playback.events;

import data.ContextData;

public class PauseEvent extends PlaybackEvent {
    public PauseEvent(ContextData context) {
        super(context);
    }

    @Override
    public String getEventName() {
        return "pause";
    }
}
