/*
 * Playback event named "adpause"; storage, reporting and debug output are inherited from
 * PlaybackEvent.
 */
package playback.events;

import data.ContextData;

public class AdPauseEvent extends PlaybackEvent {
    public AdPauseEvent(ContextData context) {
        super(context);
    }

    @Override
    public String getEventName() {
        return "adpause";
    }
}
