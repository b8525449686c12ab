/*
 * Playback event named "adbreakend"; storage, reporting and debug output are inherited from
 * PlaybackEvent.
 */
package playback.events;

import data.ContextData;

public class AdBreakEndEvent extends PlaybackEvent {
    public AdBreakEndEvent(ContextData context) {
        super(context);
    }

    @Override
    public String getEventName() {
        return "adbreakend";
    }
}
