/*
 * Playback event named "seeked"; storage, reporting and debug output are inherited from
 * PlaybackEvent.
 */
package playback.events;

import data.ContextData;

public class SeekedEvent extends PlaybackEvent {
    public SeekedEvent(ContextData context) {
        super(context);
    }

    @Override
    public String getEventName() {
        return "seeked";
    }
}
