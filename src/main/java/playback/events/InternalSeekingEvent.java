/*
 * Playback event named "internalseeking"; storage, reporting and debug output are inherited from
 * PlaybackEvent.
 */
package playback.events;

import data.ContextData;

public class InternalSeekingEvent extends PlaybackEvent {
    public InternalSeekingEvent(ContextData context) {
        super(context);
    }

    @Override
    public String getEventName() {
        return "internalseeking";
    }
}
