/*
 * Playback event named "adresponse"; storage, reporting and debug output are inherited from
 * PlaybackEvent.
 */
package playback.events;

import data.ContextData;

public class AdResponseEvent extends PlaybackEvent {
    public AdResponseEvent(ContextData context) {
        super(context);
    }

    @Override
    public String getEventName() {
        return "adresponse";
    }
}
