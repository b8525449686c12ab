/*
 * Playback event named "adbreakstart"; storage, reporting and debug output are inherited from
 * PlaybackEvent.
 */
package playback.events;

import data.ContextData;

public class AdBreakStartEvent extends PlaybackEvent {
    public AdBreakStartEvent(ContextData context) {
        super(context);
    }

    @Override
    public String getEventName() {
        return "adbreakstart";
    }
}
