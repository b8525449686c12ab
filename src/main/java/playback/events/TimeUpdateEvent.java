/*
 * Playback event named "timeupdate"; storage, reporting and debug output are inherited from
 * PlaybackEvent.
 */
package playback.events;

import data.ContextData;

public class TimeUpdateEvent extends PlaybackEvent {
    public TimeUpdateEvent(ContextData context) {
        super(context);
    }

    @Override
    public String getEventName() {
        return "timeupdate";
    }
}
