/*
 * Playback event named "adended"; storage, reporting and debug output are inherited from
 * PlaybackEvent.
 */
package playback.events;

import data.ContextData;

public class AdEndedEvent extends PlaybackEvent {
    public AdEndedEvent(ContextData context) {
        super(context);
    }

    @Override
    public String getEventName() {
        return "adended";
    }
}
