/*
 * Playback event named "adrequest"; storage, reporting and debug output are inherited from
 * PlaybackEvent.
 */
package playback.events;

import data.ContextData;

public class AdRequestEvent extends PlaybackEvent {
    public AdRequestEvent(ContextData context) {
        super(context);
    }

    @Override
    public String getEventName() {
        return "adrequest";
    }
}
